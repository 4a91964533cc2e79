package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.Friend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "a".
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    public static final String TABLENAME = "a";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable. bindValues uses ordinal +
         * 1 as its 1-based slot, and readEntity reads offset + ordinal. Moving or inserting a
         * property means shifting all three places together: dtype, for example, is ordinal 13,
         * slot 14 and column m.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FriendId = new Property(1, String.class, "friendId", false, "a");
        public final static Property UserId = new Property(2, String.class, "userId", false, "b");
        public final static Property Name = new Property(3, String.class, "name", false, "c");
        public final static Property Remark = new Property(4, String.class, "remark", false, "d");
        public final static Property ImgId = new Property(5, String.class, "imgId", false, "e");
        public final static Property Rel = new Property(6, String.class, "rel", false, "f");
        public final static Property Pri = new Property(7, String.class, "pri", false, "g");
        public final static Property Ft = new Property(8, String.class, "ft", false, "h");
        public final static Property Lt = new Property(9, String.class, "lt", false, "i");
        public final static Property Tag = new Property(10, String.class, "tag", false, "j");
        public final static Property Battery = new Property(11, String.class, "battery", false, "k");
        public final static Property Wid = new Property(12, String.class, "wid", false, "l");
        public final static Property Dtype = new Property(13, Integer.class, "dtype", false, "m");
        public final static Property Step = new Property(14, Integer.class, "step", false, "n");
        public final static Property Sim = new Property(15, String.class, "sim", false, "o");
        public final static Property Mid = new Property(16, String.class, "mid", false, "p");
        public final static Property Unlocation = new Property(17, Integer.class, "unlocation", false, "q");
        public final static Property Auth = new Property(18, Integer.class, "auth", false, "r");
        public final static Property Fauth = new Property(19, Integer.class, "fauth", false, "s");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both indexes. With false, calling this on a database that already
        // has the table fails at CREATE TABLE.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT," + // 1: friendId
                "'b' TEXT," + // 2: userId
                "'c' TEXT," + // 3: name
                "'d' TEXT," + // 4: remark
                "'e' TEXT," + // 5: imgId
                "'f' TEXT," + // 6: rel
                "'g' TEXT," + // 7: pri
                "'h' TEXT," + // 8: ft
                "'i' TEXT," + // 9: lt
                "'j' TEXT," + // 10: tag
                "'k' TEXT," + // 11: battery
                "'l' TEXT," + // 12: wid
                "'m' INTEGER," + // 13: dtype
                "'n' INTEGER," + // 14: step
                "'o' TEXT," + // 15: sim
                "'p' TEXT," + // 16: mid
                "'q' INTEGER," + // 17: unlocation
                "'r' INTEGER," + // 18: auth
                "'s' INTEGER);"); // 19: fauth
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_a_a ON a" +
                " (a);");
        // The index statements name table a literally rather than through TABLENAME, so renaming
        // the table means editing them too. The indexes on a and b serve lookups by friendId and
        // userId.
        db.execSQL("CREATE INDEX " + constraint + "IDX_a_b ON a" +
                " (b);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        // SQLite drops the table's indexes along with it. With ifExists false, a missing table
        // makes this throw.
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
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
 
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(2, friendId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
 
        String imgId = entity.getImgId();
        if (imgId != null) {
            stmt.bindString(6, imgId);
        }
 
        String rel = entity.getRel();
        if (rel != null) {
            stmt.bindString(7, rel);
        }
 
        String pri = entity.getPri();
        if (pri != null) {
            stmt.bindString(8, pri);
        }
 
        String ft = entity.getFt();
        if (ft != null) {
            stmt.bindString(9, ft);
        }
 
        String lt = entity.getLt();
        if (lt != null) {
            stmt.bindString(10, lt);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(11, tag);
        }
 
        String battery = entity.getBattery();
        if (battery != null) {
            stmt.bindString(12, battery);
        }
 
        String wid = entity.getWid();
        if (wid != null) {
            stmt.bindString(13, wid);
        }
 
        // Integer fields are widened to long for binding and narrowed by getInt on read, so only
        // values in int range survive a round trip.
        Integer dtype = entity.getDtype();
        if (dtype != null) {
            stmt.bindLong(14, dtype);
        }
 
        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(15, step);
        }
 
        String sim = entity.getSim();
        if (sim != null) {
            stmt.bindString(16, sim);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(17, mid);
        }
 
        Integer unlocation = entity.getUnlocation();
        if (unlocation != null) {
            stmt.bindLong(18, unlocation);
        }
 
        Integer auth = entity.getAuth();
        if (auth != null) {
            stmt.bindLong(19, auth);
        }
 
        Integer fauth = entity.getFauth();
        if (fauth != null) {
            stmt.bindLong(20, fauth);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when the row
        // comes from a join. Column offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the Property
        // ordinals. SQL NULL becomes a Java null, never 0 or an empty string.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // friendId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // rel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pri
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ft
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tag
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // battery
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // wid
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // dtype
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // step
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sim
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mid
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // unlocation
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // auth
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19) // fauth
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing instance in place. Every field is overwritten, with null where the
        // column is NULL, so nothing from its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriendId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPri(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBattery(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDtype(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setStep(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setSim(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUnlocation(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setAuth(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setFauth(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // rowId is the value SQLite chose for _id. Storing it lets a later update or delete of
        // this same instance reach the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Friend entity) {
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
