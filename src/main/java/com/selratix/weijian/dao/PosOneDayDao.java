/*
 * Maps PosOneDay objects to SQLite table i through greenDAO's AbstractDao, keyed by a Long row id.
 * The Properties ordinals fix one column order that createTable, bindValues and both readEntity
 * methods share: column n is cursor position offset + n when reading and statement parameter n + 1
 * when binding. A null id is left unbound so SQLite assigns the row id, which updateKeyAfterInsert
 * then writes back into the entity. Nullable columns come back as null through isNull checks.
 */
package com.selratix.weijian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.dbmodel.PosOneDay;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table i.
 */
public class PosOneDayDao extends AbstractDao<PosOneDay, Long> {

    public static final String TABLENAME = "i";

    /**
     * Properties of entity PosOneDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable and the offsets used in
         * readEntity; reordering one without the others mixes up columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FriendId = new Property(1, String.class, "friendId", false, "a");
        public final static Property UserId = new Property(2, String.class, "userId", false, "b");
        public final static Property CityNum = new Property(3, Integer.class, "cityNum", false, "c");
        public final static Property PosNum = new Property(4, Integer.class, "posNum", false, "d");
        public final static Property Day = new Property(5, String.class, "day", false, "e");
    };


    public PosOneDayDao(DaoConfig config) {
        super(config);
    }
    
    public PosOneDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and all three indexes, so a repeated call with
        // ifNotExists true leaves existing objects as they are.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'i' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'a' TEXT NOT NULL ," + // 1: friendId
                "'b' TEXT NOT NULL ," + // 2: userId
                "'c' INTEGER," + // 3: cityNum
                "'d' INTEGER," + // 4: posNum
                "'e' TEXT);"); // 5: day
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_i_a ON i" +
                " (a);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_i_b ON i" +
                " (b);");
        db.execSQL("CREATE INDEX " + constraint + "friend_pos_one_day_day_desc ON i" +
                " (e);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'i'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PosOneDay entity) {
        // Resets every parameter to NULL first, so any nullable field skipped below is stored as
        // NULL rather than keeping a value bound earlier on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL and the AUTOINCREMENT primary key supplies the next
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // friendId and userId must be non-null: their columns are NOT NULL and
        // SQLiteStatement.bindString rejects null.
        stmt.bindString(2, entity.getFriendId());
        stmt.bindString(3, entity.getUserId());
 
        Integer cityNum = entity.getCityNum();
        if (cityNum != null) {
            stmt.bindLong(4, cityNum);
        }
 
        Integer posNum = entity.getPosNum();
        if (posNum != null) {
            stmt.bindLong(5, posNum);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(6, day);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the id sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PosOneDay readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; friendId and userId skip the isNull check because
        // their columns are NOT NULL.
        PosOneDay entity = new PosOneDay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // friendId
            cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // cityNum
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // posNum
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // day
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PosOneDay entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset; nullable fields
        // become null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriendId(cursor.getString(offset + 1));
        entity.setUserId(cursor.getString(offset + 2));
        entity.setCityNum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPosNum(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDay(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PosOneDay entity, long rowId) {
        // For an INTEGER PRIMARY KEY AUTOINCREMENT column the insert's rowId equals the new _id;
        // for example, the first insert into an empty table gives 1, and the entity's id becomes
        // 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PosOneDay entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
