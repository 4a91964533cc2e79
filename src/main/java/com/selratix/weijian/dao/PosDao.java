package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.Pos;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "b".
*/
public class PosDao extends AbstractDao<Pos, Long> {

    /**
     * The table name is also spelled out literally in the index statements in createTable
     * ("IDX_b_a ON b"), so renaming the table means changing those statements too.
     */
    public static final String TABLENAME = "b";

    /**
     * Properties of entity Pos.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position. It must equal the column order in
         * createTable, the bind index minus one in bindValues and the cursor offset in readEntity.
         * Radius, for example, is ordinal 5, column 'e', bind index 6, read at offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FriendId = new Property(1, String.class, "friendId", false, "a");
        public final static Property UserId = new Property(2, String.class, "userId", false, "b");
        public final static Property Lon = new Property(3, Double.class, "lon", false, "c");
        public final static Property Lat = new Property(4, Double.class, "lat", false, "d");
        public final static Property Radius = new Property(5, Float.class, "radius", false, "e");
        public final static Property Province = new Property(6, String.class, "province", false, "f");
        public final static Property City = new Property(7, String.class, "city", false, "g");
        public final static Property District = new Property(8, String.class, "district", false, "h");
        public final static Property Addr = new Property(9, String.class, "addr", false, "i");
        public final static Property Street = new Property(10, String.class, "street", false, "j");
        public final static Property CityCode = new Property(11, String.class, "cityCode", false, "k");
        public final static Property DistrictCode = new Property(12, String.class, "districtCode", false, "l");
        public final static Property Ut = new Property(13, String.class, "ut", false, "m");
    };


    public PosDao(DaoConfig config) {
        super(config);
    }
    
    public PosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is used for both index statements. With true, every statement is skipped
        // for objects that already exist; with false, any existing table or index makes execSQL
        // throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT," + // 1: friendId
                "'b' TEXT," + // 2: userId
                "'c' REAL," + // 3: lon
                "'d' REAL," + // 4: lat
                "'e' REAL," + // 5: radius
                "'f' TEXT," + // 6: province
                "'g' TEXT," + // 7: city
                "'h' TEXT," + // 8: district
                "'i' TEXT," + // 9: addr
                "'j' TEXT," + // 10: street
                "'k' TEXT," + // 11: cityCode
                "'l' TEXT," + // 12: districtCode
                "'m' TEXT);"); // 13: ut
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_b_a ON b" +
                " (a);");
        // There are separate single-column indexes on a and b, so each column can be looked up on
        // its own.
        db.execSQL("CREATE INDEX " + constraint + "IDX_b_b ON b" +
                " (b);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Pos entity) {
        // The statement is reused across entities. Without clearing it, a null field would keep
        // the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite inserts NULL into the AUTOINCREMENT key and assigns a
        // new row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(2, friendId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        Double lon = entity.getLon();
        if (lon != null) {
            stmt.bindDouble(4, lon);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(5, lat);
        }
 
        // The Float widens to double exactly: 1.1f is stored as 1.100000023841858, and getFloat in
        // readEntity narrows it back to 1.1f.
        Float radius = entity.getRadius();
        if (radius != null) {
            stmt.bindDouble(6, radius);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(9, district);
        }
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(10, addr);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(11, street);
        }
 
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(12, cityCode);
        }
 
        String districtCode = entity.getDistrictCode();
        if (districtCode != null) {
            stmt.bindString(13, districtCode);
        }
 
        String ut = entity.getUt();
        if (ut != null) {
            stmt.bindString(14, ut);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id. A NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is the index of this entity's first column in the cursor, so other columns may come
     * before it. With offset 3, radius is read from column 8.
     */
    @Override
    public Pos readEntity(Cursor cursor, int offset) {
        Pos entity = new Pos( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // friendId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // lon
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // lat
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // radius
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // province
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // city
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // district
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // addr
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // street
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cityCode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // districtCode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // ut
        );
        return entity;
    }
     
    /**
     * Overwrites every field of the given instance, setting null wherever the row holds NULL.
     */
    @Override
    public void readEntity(Cursor cursor, Pos entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriendId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLon(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLat(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setRadius(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setProvince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDistrict(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStreet(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCityCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDistrictCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /**
     * Stores the row id that SQLite assigned in the entity, so later updates and deletes can find
     * the row by key.
     */
    @Override
    protected Long updateKeyAfterInsert(Pos entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(Pos entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True because Pos has setters, so the same instance can receive its generated key and be
     * refilled from a cursor.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
