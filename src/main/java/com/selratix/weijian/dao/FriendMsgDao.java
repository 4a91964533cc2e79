/*
 * Maps FriendMsg entities to rows of table e with greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity's ten fields into a statement, and readKey and readEntity
 * rebuild keys and objects from a cursor. Property ordinals, cursor offsets and bind positions
 * (ordinal plus one) all follow one column order, so adding or reordering a column means changing
 * all of them together.
 */
package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.FriendMsg;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "e".
*/
public class FriendMsgDao extends AbstractDao<FriendMsg, Long> {

    /**
     * Joined into the create and drop statements; the index statements spell table e out
     * literally, so both must change together.
     */
    public static final String TABLENAME = "e";

    /**
     * Properties of entity FriendMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, key flag and column name; only
         * Id is the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msgid = new Property(1, String.class, "msgid", false, "a");
        public final static Property FId = new Property(2, String.class, "fId", false, "b");
        public final static Property UId = new Property(3, String.class, "uId", false, "c");
        public final static Property Content = new Property(4, String.class, "content", false, "d");
        public final static Property Action = new Property(5, Integer.class, "action", false, "e");
        public final static Property Time = new Property(6, String.class, "time", false, "f");
        public final static Property Read = new Property(7, Boolean.class, "read", false, "g");
        public final static Property FName = new Property(8, String.class, "fName", false, "h");
        public final static Property FImgId = new Property(9, String.class, "fImgId", false, "j");
    };


    public FriendMsgDao(DaoConfig config) {
        super(config);
    }
    
    public FriendMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the table and all four indexes get IF NOT EXISTS, so a repeated
        // call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT NOT NULL ," + // 1: msgid
                "'b' TEXT NOT NULL ," + // 2: fId
                "'c' TEXT NOT NULL ," + // 3: uId
                "'d' TEXT," + // 4: content
                "'e' INTEGER," + // 5: action
                "'f' TEXT," + // 6: time
                "'g' INTEGER," + // 7: read
                "'h' TEXT," + // 8: fName
                "'j' TEXT);"); // 9: fImgId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_e_a ON e" +
                " (a);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_e_b ON e" +
                " (b);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_e_c ON e" +
                " (c);");
        // Index on column f, which holds the message time, for queries that filter or sort by
        // time.
        db.execSQL("CREATE INDEX " + constraint + "friend_fmsg_time_desc ON e" +
                " (f);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FriendMsg entity) {
        // The statement may be reused, so old bindings are cleared first; any slot left unbound
        // below is then NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so SQLite assigns the row id through the autoincrement
            // key.
            stmt.bindLong(1, id);
        }
        // msgid, fId and uId are bound without null checks, matching their NOT NULL columns.
        // Android's bindString throws IllegalArgumentException for null, so these fields must be
        // set before an insert or update.
        stmt.bindString(2, entity.getMsgid());
        stmt.bindString(3, entity.getFId());
        stmt.bindString(4, entity.getUId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer action = entity.getAction();
        if (action != null) {
            stmt.bindLong(6, action);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // Stored as an integer, with true as 1 and false as 0; reading turns any non-zero
            // value back into true.
            stmt.bindLong(8, read ? 1L: 0L);
        }
 
        String fName = entity.getFName();
        if (fName != null) {
            stmt.bindString(9, fName);
        }
 
        String fImgId = entity.getFImgId();
        if (fImgId != null) {
            stmt.bindString(10, fImgId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FriendMsg readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so the same code works when the entity's columns
        // start later in a wider cursor. For example, with offset 3 the id is at column 3 and
        // fImgId at column 12.
        FriendMsg entity = new FriendMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // msgid
            cursor.getString(offset + 2), // fId
            cursor.getString(offset + 3), // uId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // action
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // read
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // fImgId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FriendMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgid(cursor.getString(offset + 1));
        entity.setFId(cursor.getString(offset + 2));
        entity.setUId(cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAction(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRead(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFImgId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected Long updateKeyAfterInsert(FriendMsg entity, long rowId) {
        // Copies the row id that SQLite generated into the entity, so it can later be loaded,
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FriendMsg entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base DAO run updates on existing rows.
        return true;
    }
    
}
