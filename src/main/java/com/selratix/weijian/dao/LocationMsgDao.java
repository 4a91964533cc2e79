package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.LocationMsg;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "f".
*/
public class LocationMsgDao extends AbstractDao<LocationMsg, Long> {

    public static final String TABLENAME = "f";

    /**
     * Properties of entity LocationMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable. bindValues uses ordinal +
         * 1 as its 1-based slot, and both readEntity methods read offset + ordinal. For example,
         * lat is ordinal 8, slot 9 and column h, so all three places must shift together when a
         * property moves.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msgid = new Property(1, String.class, "msgid", false, "a");
        public final static Property FId = new Property(2, String.class, "fId", false, "b");
        public final static Property UId = new Property(3, String.class, "uId", false, "c");
        public final static Property Content = new Property(4, String.class, "content", false, "d");
        public final static Property Action = new Property(5, Integer.class, "action", false, "e");
        public final static Property Time = new Property(6, String.class, "time", false, "f");
        public final static Property Lon = new Property(7, Double.class, "lon", false, "g");
        public final static Property Lat = new Property(8, Double.class, "lat", false, "h");
        public final static Property Radius = new Property(9, Float.class, "radius", false, "i");
        public final static Property Province = new Property(10, String.class, "province", false, "j");
        public final static Property City = new Property(11, String.class, "city", false, "k");
        public final static Property District = new Property(12, String.class, "district", false, "l");
        public final static Property Street = new Property(13, String.class, "street", false, "m");
        public final static Property CityCode = new Property(14, String.class, "cityCode", false, "n");
        public final static Property DistrictCode = new Property(15, String.class, "districtCode", false, "o");
        public final static Property BindId = new Property(16, String.class, "bindId", false, "p");
        public final static Property Read = new Property(17, Boolean.class, "read", false, "q");
        public final static Property Oper = new Property(18, Integer.class, "oper", false, "r");
        public final static Property ImgId = new Property(19, String.class, "imgId", false, "s");
        public final static Property Fname = new Property(20, String.class, "fname", false, "t");
        public final static Property Addr = new Property(21, String.class, "addr", false, "u");
        public final static Property AreaId = new Property(22, String.class, "areaId", false, "v");
        public final static Property AreaName = new Property(23, String.class, "areaName", false, "w");
        public final static Property Bname = new Property(24, String.class, "bname", false, "x");
        public final static Property Blat = new Property(25, Double.class, "blat", false, "y");
        public final static Property Blon = new Property(26, Double.class, "blon", false, "z");
        /**
         * Column names run from a to z and then continue with ba. That makes bradius column ba at
         * ordinal 27 and bind slot 28.
         */
        public final static Property Bradius = new Property(27, Float.class, "bradius", false, "ba");
    };


    public LocationMsgDao(DaoConfig config) {
        super(config);
    }
    
    public LocationMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both indexes. With false, calling this on a database that already
        // has the table fails at CREATE TABLE.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT," + // 1: msgid
                "'b' TEXT," + // 2: fId
                "'c' TEXT," + // 3: uId
                "'d' TEXT," + // 4: content
                "'e' INTEGER," + // 5: action
                "'f' TEXT," + // 6: time
                "'g' REAL," + // 7: lon
                "'h' REAL," + // 8: lat
                "'i' REAL," + // 9: radius
                "'j' TEXT," + // 10: province
                "'k' TEXT," + // 11: city
                "'l' TEXT," + // 12: district
                "'m' TEXT," + // 13: street
                "'n' TEXT," + // 14: cityCode
                "'o' TEXT," + // 15: districtCode
                "'p' TEXT," + // 16: bindId
                "'q' INTEGER," + // 17: read
                "'r' INTEGER," + // 18: oper
                "'s' TEXT," + // 19: imgId
                "'t' TEXT," + // 20: fname
                "'u' TEXT," + // 21: addr
                "'v' TEXT," + // 22: areaId
                "'w' TEXT," + // 23: areaName
                "'x' TEXT," + // 24: bname
                "'y' REAL," + // 25: blat
                "'z' REAL," + // 26: blon
                "'ba' REAL);"); // 27: bradius
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_f_a ON f" +
                " (a);");
        // The index statements name table f literally rather than through TABLENAME, so renaming
        // the table means editing them too. The indexes on a and c serve lookups by msgid and uId.
        db.execSQL("CREATE INDEX " + constraint + "IDX_f_c ON f" +
                " (c);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        // SQLite drops the table's indexes along with it. With ifExists false, a missing table
        // makes this throw.
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocationMsg entity) {
        // The statement is reused across inserts, so every slot is cleared first. A null field
        // then stays unbound and is written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite assigns the next AUTOINCREMENT rowid, which
        // updateKeyAfterInsert copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(2, msgid);
        }
 
        String fId = entity.getFId();
        if (fId != null) {
            stmt.bindString(3, fId);
        }
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(4, uId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        // Integer fields such as action and oper are widened to long for binding and narrowed by
        // getInt on read. Only values in int range survive a round trip.
        Integer action = entity.getAction();
        if (action != null) {
            stmt.bindLong(6, action);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        Double lon = entity.getLon();
        if (lon != null) {
            stmt.bindDouble(8, lon);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(9, lat);
        }
 
        Float radius = entity.getRadius();
        if (radius != null) {
            // The Float is widened to double and stored as REAL, then narrowed again by getFloat
            // on read. Radius therefore keeps at most float precision, even if a double was
            // written to the column directly.
            stmt.bindDouble(10, radius);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(11, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(12, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(13, district);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(14, street);
        }
 
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(15, cityCode);
        }
 
        String districtCode = entity.getDistrictCode();
        if (districtCode != null) {
            stmt.bindString(16, districtCode);
        }
 
        String bindId = entity.getBindId();
        if (bindId != null) {
            stmt.bindString(17, bindId);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // Booleans are stored as INTEGER 1 or 0. On read, any nonzero value counts as true and
            // NULL stays null, so values written elsewhere as 2 or -1 also read as true.
            stmt.bindLong(18, read ? 1L: 0L);
        }

        Integer oper = entity.getOper();
        if (oper != null) {
            stmt.bindLong(19, oper);
        }

        String imgId = entity.getImgId();
        if (imgId != null) {
            stmt.bindString(20, imgId);
        }

        String fname = entity.getFname();
        if (fname != null) {
            stmt.bindString(21, fname);
        }

        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(22, addr);
        }

        String areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindString(23, areaId);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(24, areaName);
        }

        String bname = entity.getBname();
        if (bname != null) {
            stmt.bindString(25, bname);
        }

        Double blat = entity.getBlat();
        if (blat != null) {
            stmt.bindDouble(26, blat);
        }

        Double blon = entity.getBlon();
        if (blon != null) {
            stmt.bindDouble(27, blon);
        }

        Float bradius = entity.getBradius();
        if (bradius != null) {
            stmt.bindDouble(28, bradius);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when the row
        // comes from a join. Column offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocationMsg readEntity(Cursor cursor, int offset) {
        // The constructor takes only columns 0 to 17, ending with read. The remaining ten, oper to
        // bradius, are set afterwards through setters. A new field must be added both here and in
        // the in-place readEntity below, or one of the two read paths leaves it null.
        LocationMsg entity = new LocationMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // action
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // lon
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // lat
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // radius
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // province
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // city
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // district
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // street
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // cityCode
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // districtCode
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // bindId
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // read
        );
        entity.setOper(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setImgId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFname(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAddr(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAreaId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAreaName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setBname(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setBlat(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
        entity.setBlon(cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26));
        entity.setBradius(cursor.isNull(offset + 27) ? null : cursor.getFloat(offset + 27));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocationMsg entity, int offset) {
        // Refills an existing instance in place. All 28 fields are overwritten, with null where
        // the column is NULL, so nothing from its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAction(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLon(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLat(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setRadius(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setProvince(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCity(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDistrict(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStreet(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCityCode(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDistrictCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBindId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRead(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setOper(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setImgId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFname(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAddr(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAreaId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAreaName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setBname(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setBlat(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
        entity.setBlon(cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26));
        entity.setBradius(cursor.isNull(offset + 27) ? null : cursor.getFloat(offset + 27));
     }
    
    @Override
    protected Long updateKeyAfterInsert(LocationMsg entity, long rowId) {
        // rowId is the value SQLite chose for _id. Storing it lets a later update or delete of
        // this same instance reach the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocationMsg entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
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
