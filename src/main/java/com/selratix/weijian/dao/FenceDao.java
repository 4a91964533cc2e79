package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.Fence;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "g".
*/
public class FenceDao extends AbstractDao<Fence, Long> {

    /**
     * Letters are per table. Here b is friendId and c is userId, while in DeviceDao b is userId.
     */
    public static final String TABLENAME = "g";

    /**
     * Properties of entity Fence.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BindId = new Property(1, String.class, "bindId", false, "a");
        public final static Property FriendId = new Property(2, String.class, "friendId", false, "b");
        public final static Property UserId = new Property(3, String.class, "userId", false, "c");
        /**
         * Lon comes before Lat in ordinal, column, bind and constructor order. Swapping them in
         * one place silently mixes up the coordinates.
         */
        public final static Property Lon = new Property(4, Double.class, "lon", false, "d");
        public final static Property Lat = new Property(5, Double.class, "lat", false, "e");
        /**
         * A Float field stored in a REAL column. It is widened to double on write and narrowed by
         * getFloat on read, so the same float comes back.
         */
        public final static Property Radius = new Property(6, Float.class, "radius", false, "f");
        public final static Property Province = new Property(7, String.class, "province", false, "g");
        public final static Property City = new Property(8, String.class, "city", false, "h");
        public final static Property District = new Property(9, String.class, "district", false, "i");
        public final static Property Addr = new Property(10, String.class, "addr", false, "j");
        public final static Property Street = new Property(11, String.class, "street", false, "k");
        public final static Property CityCode = new Property(12, String.class, "cityCode", false, "l");
        public final static Property DistrictCode = new Property(13, String.class, "districtCode", false, "m");
        /**
         * Day, time and dura are TEXT, so SQL sorts and compares them as strings, not as numbers
         * or dates.
         */
        public final static Property Day = new Property(14, String.class, "day", false, "n");
        public final static Property Time = new Property(15, String.class, "time", false, "o");
        public final static Property Dura = new Property(16, String.class, "dura", false, "p");
        public final static Property Name = new Property(17, String.class, "name", false, "q");
        public final static Property Type = new Property(18, String.class, "type", false, "r");
    };


    public FenceDao(DaoConfig config) {
        super(config);
    }
    
    public FenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix also guards both indexes.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id aliases the rowid. AUTOINCREMENT stops ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT," + // 1: bindId
                "'b' TEXT," + // 2: friendId
                "'c' TEXT," + // 3: userId
                "'d' REAL," + // 4: lon
                "'e' REAL," + // 5: lat
                "'f' REAL," + // 6: radius
                "'g' TEXT," + // 7: province
                "'h' TEXT," + // 8: city
                "'i' TEXT," + // 9: district
                "'j' TEXT," + // 10: addr
                "'k' TEXT," + // 11: street
                "'l' TEXT," + // 12: cityCode
                "'m' TEXT," + // 13: districtCode
                "'n' TEXT," + // 14: day
                "'o' TEXT," + // 15: time
                "'p' TEXT," + // 16: dura
                "'q' TEXT," + // 17: name
                "'r' TEXT);"); // 18: type
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_g_b ON g" +
                " (b);");
        // This and the index above cover b (friendId) and c (userId). No other column is indexed.
        db.execSQL("CREATE INDEX " + constraint + "IDX_g_c ON g" +
                " (c);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        // Dropping the table removes its indexes too.
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Fence entity) {
        // The statement is reused. Without clearing, a null field keeps the previous entity's
        // value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id binds NULL, so an insert gets a new rowid.
            stmt.bindLong(1, id);
        }
 
        String bindId = entity.getBindId();
        if (bindId != null) {
            stmt.bindString(2, bindId);
        }
 
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(3, friendId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        Double lon = entity.getLon();
        if (lon != null) {
            stmt.bindDouble(5, lon);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(6, lat);
        }
 
        Float radius = entity.getRadius();
        if (radius != null) {
            // The Float widens to double for binding; the read side narrows it back with getFloat.
            stmt.bindDouble(7, radius);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(8, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(10, district);
        }
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(11, addr);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(12, street);
        }
 
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(13, cityCode);
        }
 
        String districtCode = entity.getDistrictCode();
        if (districtCode != null) {
            stmt.bindString(14, districtCode);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(15, day);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(16, time);
        }
 
        String dura = entity.getDura();
        if (dura != null) {
            stmt.bindString(17, dura);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(18, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            // The bind index is ordinal + 1: type, ordinal 18, is parameter 19.
            stmt.bindString(19, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Fence readEntity(Cursor cursor, int offset) {
        // Argument order must match ordinals 0 to 18. NULL columns give null, never 0 or "".
        Fence entity = new Fence( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bindId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // lon
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // lat
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // radius
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // province
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // city
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // district
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // addr
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // street
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cityCode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // districtCode
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // day
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // time
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // dura
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // name
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Fence entity, int offset) {
        // Every field is overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBindId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLon(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLat(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setRadius(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setProvince(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDistrict(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStreet(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCityCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDistrictCode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDay(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDura(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Fence entity, long rowId) {
        // The new rowid becomes the entity's id so later updates and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Fence entity) {
        if(entity != null) {
            // A null entity gives a null key rather than an exception.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
