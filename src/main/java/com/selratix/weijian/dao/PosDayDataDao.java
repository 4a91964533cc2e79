package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.PosDayData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "d".
*/
public class PosDayDataDao extends AbstractDao<PosDayData, Long> {

    /**
     * The table name also appears literally in the index statement in createTable ("IDX_d_a ON
     * d"), so a rename has to change that statement too.
     */
    public static final String TABLENAME = "d";

    /**
     * Properties of entity PosDayData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal must match the column order in createTable, the bind index minus one in
         * bindValues and the cursor offset in readEntity. dayId, for example, is ordinal 1, column
         * 'a', bind index 2, read at offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DayId = new Property(1, Long.class, "dayId", false, "a");
        public final static Property Lon = new Property(2, Double.class, "lon", false, "b");
        public final static Property Lat = new Property(3, Double.class, "lat", false, "c");
        public final static Property Radius = new Property(4, Float.class, "radius", false, "d");
        public final static Property Province = new Property(5, String.class, "province", false, "e");
        public final static Property City = new Property(6, String.class, "city", false, "f");
        public final static Property District = new Property(7, String.class, "district", false, "g");
        public final static Property Street = new Property(8, String.class, "street", false, "h");
        public final static Property CityCode = new Property(9, String.class, "cityCode", false, "i");
        public final static Property DistrictCode = new Property(10, String.class, "districtCode", false, "j");
        public final static Property Ctime = new Property(11, String.class, "ctime", false, "k");
        public final static Property Utime = new Property(12, String.class, "utime", false, "l");
    };


    public PosDayDataDao(DaoConfig config) {
        super(config);
    }
    
    public PosDayDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A single flag governs both the table and the index. With false, an existing object makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' INTEGER," + // 1: dayId
                "'b' REAL," + // 2: lon
                "'c' REAL," + // 3: lat
                "'d' REAL," + // 4: radius
                "'e' TEXT," + // 5: province
                "'f' TEXT," + // 6: city
                "'g' TEXT," + // 7: district
                "'h' TEXT," + // 8: street
                "'i' TEXT," + // 9: cityCode
                "'j' TEXT," + // 10: districtCode
                "'k' TEXT," + // 11: ctime
                "'l' TEXT);"); // 12: utime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_d_a ON d" +
                " (a);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops IDX_d_a together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PosDayData entity) {
        // Clears values left from the previous entity, so every null field below is written as
        // NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so AUTOINCREMENT assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dayId = entity.getDayId();
        if (dayId != null) {
            stmt.bindLong(2, dayId);
        }
 
        Double lon = entity.getLon();
        if (lon != null) {
            stmt.bindDouble(3, lon);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(4, lat);
        }
 
        // Bound as double and read back with getFloat. A float survives the widening and narrowing
        // unchanged.
        Float radius = entity.getRadius();
        if (radius != null) {
            stmt.bindDouble(5, radius);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(6, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(8, district);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(9, street);
        }
 
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(10, cityCode);
        }
 
        String districtCode = entity.getDistrictCode();
        if (districtCode != null) {
            stmt.bindString(11, districtCode);
        }
 
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(12, ctime);
        }
 
        String utime = entity.getUtime();
        if (utime != null) {
            stmt.bindString(13, utime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Reads columns offset through offset + 12 in table order. Adding a column in createTable
     * without shifting these offsets would read the wrong fields.
     */
    @Override
    public PosDayData readEntity(Cursor cursor, int offset) {
        PosDayData entity = new PosDayData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dayId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // lon
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // lat
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // radius
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // province
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // district
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // street
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cityCode
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // districtCode
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ctime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // utime
        );
        return entity;
    }
     
    /**
     * Overwrites every field, so NULL columns clear values already held by the instance.
     */
    @Override
    public void readEntity(Cursor cursor, PosDayData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDayId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLon(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLat(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setRadius(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setProvince(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDistrict(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStreet(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCityCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDistrictCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCtime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUtime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /**
     * Gives the entity the id that SQLite generated, so later updates and deletes address the same
     * row.
     */
    @Override
    protected Long updateKeyAfterInsert(PosDayData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(PosDayData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True because PosDayData has setters, which lets the key be set after insert and the instance
     * be refilled in place.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
