package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.Device;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "k".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * Table and column names are single letters. The Properties below are the only map from field
     * to column, and the same letter means a different field in other tables.
     */
    public static final String TABLENAME = "k";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal must equal the column's position in createTable and its cursor offset in
         * readEntity. The bind index is ordinal + 1, e.g. msgId, ordinal 1, is parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "a");
        public final static Property UserId = new Property(2, String.class, "userId", false, "b");
        public final static Property SendId = new Property(3, String.class, "sendId", false, "c");
        public final static Property SImgId = new Property(4, String.class, "sImgId", false, "d");
        public final static Property SName = new Property(5, String.class, "sName", false, "e");
        public final static Property FileId = new Property(6, String.class, "fileId", false, "f");
        public final static Property Time = new Property(7, String.class, "time", false, "g");
        public final static Property Length = new Property(8, Integer.class, "length", false, "h");
        public final static Property IsSend = new Property(9, Integer.class, "isSend", false, "i");
        public final static Property IsMarkReceive = new Property(10, Integer.class, "isMarkReceive", false, "j");
        public final static Property Type = new Property(11, Integer.class, "type", false, "k");
        public final static Property FilePath = new Property(12, String.class, "filePath", false, "l");
        public final static Property IsReadStatus = new Property(13, Integer.class, "isReadStatus", false, "m");
        public final static Property IsSendSuccess = new Property(14, Integer.class, "isSendSuccess", false, "n");
    };


    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so calling this again with ifNotExists true leaves
        // the table and indexes alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid. AUTOINCREMENT keeps the ids of
        // deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT," + // 1: msgId
                "'b' TEXT," + // 2: userId
                "'c' TEXT," + // 3: sendId
                "'d' TEXT," + // 4: sImgId
                "'e' TEXT," + // 5: sName
                "'f' TEXT," + // 6: fileId
                "'g' TEXT," + // 7: time
                "'h' INTEGER," + // 8: length
                "'i' INTEGER," + // 9: isSend
                "'j' INTEGER," + // 10: isMarkReceive
                "'k' INTEGER," + // 11: type
                "'l' TEXT," + // 12: filePath
                "'m' INTEGER," + // 13: isReadStatus
                "'n' INTEGER);"); // 14: isSendSuccess
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_k_b ON k" +
                " (b);");
        // This and the index above cover b (userId) and c (sendId) only. Queries on other columns
        // scan the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_k_c ON k" +
                " (c);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops its two indexes.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The statement is reused across entities. Without clearing, a null field would keep the
        // previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so an insert lets SQLite assign the rowid.
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(4, sendId);
        }
 
        String sImgId = entity.getSImgId();
        if (sImgId != null) {
            stmt.bindString(5, sImgId);
        }
 
        String sName = entity.getSName();
        if (sName != null) {
            stmt.bindString(6, sName);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(7, fileId);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(8, time);
        }
 
        Integer length = entity.getLength();
        if (length != null) {
            // Integer fields are bound as long; a null field stays NULL.
            stmt.bindLong(9, length);
        }
 
        Integer isSend = entity.getIsSend();
        if (isSend != null) {
            stmt.bindLong(10, isSend);
        }
 
        Integer isMarkReceive = entity.getIsMarkReceive();
        if (isMarkReceive != null) {
            stmt.bindLong(11, isMarkReceive);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(13, filePath);
        }
 
        Integer isReadStatus = entity.getIsReadStatus();
        if (isReadStatus != null) {
            stmt.bindLong(14, isReadStatus);
        }
 
        Integer isSendSuccess = entity.getIsSendSuccess();
        if (isSendSuccess != null) {
            stmt.bindLong(15, isSendSuccess);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Argument order must follow the property ordinals. A NULL column becomes null, never 0 or
        // "".
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sendId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sImgId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // time
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // length
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // isSend
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // isMarkReceive
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // filePath
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // isReadStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // isSendSuccess
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of an existing object, with null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSImgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLength(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsSend(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsMarkReceive(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setFilePath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsReadStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIsSendSuccess(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // Writes the new rowid back into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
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
