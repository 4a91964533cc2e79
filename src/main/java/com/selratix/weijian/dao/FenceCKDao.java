package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.FenceCK;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "h".
*/
public class FenceCKDao extends AbstractDao<FenceCK, Long> {

    /**
     * Column letters here mean different fields than in other tables, e.g. b is friendId.
     */
    public static final String TABLENAME = "h";

    /**
     * Properties of entity FenceCK.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "a");
        public final static Property FriendId = new Property(2, String.class, "friendId", false, "b");
        /**
         * Stored in an INTEGER column as 1 or 0. NULL means unset.
         */
        public final static Property Reload = new Property(3, Boolean.class, "reload", false, "c");
    };


    public FenceCKDao(DaoConfig config) {
        super(config);
    }
    
    public FenceCKDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There are no indexes, so lookups by userId or friendId scan the table. _id aliases the
        // rowid, and AUTOINCREMENT stops deleted ids from being reused.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT," + // 1: userId
                "'b' TEXT," + // 2: friendId
                "'c' INTEGER);"); // 3: reload
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FenceCK entity) {
        // The statement is reused. Clearing keeps a null field from inheriting the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(3, friendId);
        }
 
        Boolean reload = entity.getReload();
        if (reload != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(4, reload ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FenceCK readEntity(Cursor cursor, int offset) {
        // Any nonzero value reads as true, and NULL reads as null, so reload has three states.
        FenceCK entity = new FenceCK( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // reload
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FenceCK entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Same three-state rule as the constructor path above.
        entity.setReload(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(FenceCK entity, long rowId) {
        // The rowid from the insert becomes id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FenceCK entity) {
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
