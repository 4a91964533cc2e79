/*
 * Maps PosDay entities to rows of table c with greenDAO, using the same create, bind and read
 * pattern as the other DAOs here. The table has four columns: the autoincrement _id, two required
 * text columns and an optional day string. Property ordinals, cursor offsets and bind positions
 * minus one must all keep that column order.
 */
package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.PosDay;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "c".
*/
public class PosDayDao extends AbstractDao<PosDay, Long> {

    /**
     * Joined into the create and drop statements; the index statements name table c literally.
     */
    public static final String TABLENAME = "c";

    /**
     * Properties of entity PosDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FriendId = new Property(1, String.class, "friendId", false, "a");
        public final static Property UserId = new Property(2, String.class, "userId", false, "b");
        public final static Property Day = new Property(3, String.class, "day", false, "c");
    };


    public PosDayDao(DaoConfig config) {
        super(config);
    }
    
    public PosDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS applies to the table and its three indexes together, so a repeated call on
        // an existing schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT NOT NULL ," + // 1: friendId
                "'b' TEXT NOT NULL ," + // 2: userId
                "'c' TEXT);"); // 3: day
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_c_a ON c" +
                " (a);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_c_b ON c" +
                " (b);");
        // Index on column c, the day, for lookups and ordering by day.
        db.execSQL("CREATE INDEX " + constraint + "friend_pos_day_day_desc ON c" +
                " (c);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PosDay entity) {
        // Clearing first matters because the statement is reused; day stays NULL when unset, since
        // its slot is then not bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // friendId and userId are bound unchecked, so both must be non-null: bindString throws
        // IllegalArgumentException for null, and the columns are NOT NULL.
        stmt.bindString(2, entity.getFriendId());
        stmt.bindString(3, entity.getUserId());
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(4, day);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PosDay readEntity(Cursor cursor, int offset) {
        // Reads relative to offset. For example, with offset 0 the id is column 0 and day is
        // column 3, and a NULL day becomes a null field.
        PosDay entity = new PosDay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // friendId
            cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // day
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PosDay entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriendId(cursor.getString(offset + 1));
        entity.setUserId(cursor.getString(offset + 2));
        entity.setDay(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(PosDay entity, long rowId) {
        // Writes the generated row id back into the entity; for example, the first row of a new,
        // empty table gets id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PosDay entity) {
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
