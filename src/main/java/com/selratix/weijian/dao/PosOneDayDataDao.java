package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.PosOneDayData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "j".
*/
public class PosOneDayDataDao extends AbstractDao<PosOneDayData, Long> {

    /**
     * The table name is repeated literally in the index statement ("IDX_j_a ON j"), so both must
     * change together.
     */
    public static final String TABLENAME = "j";

    /**
     * Properties of entity PosOneDayData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal, createTable column order, bind index minus one and cursor offset must all
         * agree. cityNum, for example, is ordinal 3, column 'c', bind index 4, read at offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DayId = new Property(1, Long.class, "dayId", false, "a");
        public final static Property Tag = new Property(2, String.class, "tag", false, "b");
        public final static Property CityNum = new Property(3, Integer.class, "cityNum", false, "c");
        public final static Property PosNum = new Property(4, Integer.class, "posNum", false, "d");
        public final static Property City = new Property(5, String.class, "city", false, "e");
        public final static Property District = new Property(6, String.class, "district", false, "f");
        public final static Property Street = new Property(7, String.class, "street", false, "g");
        public final static Property Lon = new Property(8, Double.class, "lon", false, "h");
        public final static Property Lat = new Property(9, Double.class, "lat", false, "i");
        public final static Property Radius = new Property(10, Float.class, "radius", false, "j");
        public final static Property Ctime = new Property(11, String.class, "ctime", false, "k");
        public final static Property Utime = new Property(12, String.class, "utime", false, "l");
    };


    public PosOneDayDataDao(DaoConfig config) {
        super(config);
    }
    
    public PosOneDayDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // One flag for the table and the index. With false, execSQL throws if either already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' INTEGER," + // 1: dayId
                "'b' TEXT," + // 2: tag
                "'c' INTEGER," + // 3: cityNum
                "'d' INTEGER," + // 4: posNum
                "'e' TEXT," + // 5: city
                "'f' TEXT," + // 6: district
                "'g' TEXT," + // 7: street
                "'h' REAL," + // 8: lon
                "'i' REAL," + // 9: lat
                "'j' REAL," + // 10: radius
                "'k' TEXT," + // 11: ctime
                "'l' TEXT);"); // 12: utime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_j_a ON j" +
                " (a);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes IDX_j_a together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PosOneDayData entity) {
        // Without clearing, a field that is null now would inherit the previous entity's bound
        // value.
        stmt.clearBindings();
 
        // An unbound id becomes NULL, so AUTOINCREMENT assigns a new key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dayId = entity.getDayId();
        if (dayId != null) {
            stmt.bindLong(2, dayId);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(3, tag);
        }
 
        // The Integer widens to long for binding, and getInt reads it back. Every Integer fits, so
        // the value round-trips unchanged.
        Integer cityNum = entity.getCityNum();
        if (cityNum != null) {
            stmt.bindLong(4, cityNum);
        }
 
        Integer posNum = entity.getPosNum();
        if (posNum != null) {
            stmt.bindLong(5, posNum);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(6, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(7, district);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(8, street);
        }
 
        Double lon = entity.getLon();
        if (lon != null) {
            stmt.bindDouble(9, lon);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(10, lat);
        }
 
        // Widening float to double is exact, so getFloat restores the same Float on read.
        Float radius = entity.getRadius();
        if (radius != null) {
            stmt.bindDouble(11, radius);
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
        // _id is at offset + 0. NULL maps to a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is where this entity's columns start in the cursor. With offset 2, lon is read from
     * column 10.
     */
    @Override
    public PosOneDayData readEntity(Cursor cursor, int offset) {
        PosOneDayData entity = new PosOneDayData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dayId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tag
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // cityNum
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // posNum
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // city
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // district
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // street
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // lon
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // lat
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // radius
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ctime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // utime
        );
        return entity;
    }
     
    /**
     * Every field is overwritten, including with null where the row has NULL.
     */
    @Override
    public void readEntity(Cursor cursor, PosOneDayData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDayId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCityNum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPosNum(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDistrict(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStreet(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLon(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLat(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setRadius(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setCtime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUtime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /**
     * Stores the generated row id in the entity, so updates and deletes can address the inserted
     * row.
     */
    @Override
    protected Long updateKeyAfterInsert(PosOneDayData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(PosOneDayData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True because PosOneDayData has setters, so its key can be set after insert and it can be
     * refilled from a cursor.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
