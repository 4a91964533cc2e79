/*
 * Stores one friend's positions for a day across three tables. friendDay holds a header per
 * (userId, friendId, dayTime), friendPosition holds the points, and friendDayPosition links a
 * header _id to each point _id. The public methods get a writable database from the XCloudDBUtil
 * given to the constructor and hand off to package-private overloads that take a SQLiteDatabase,
 * so those steps can run inside one transaction. Saving a day first deletes everything stored for
 * the same triple, then writes the header, each point and one link row per point.
 */
package com.selratix.weijian.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.table.FriendDayPosition;
import com.selratix.weijian.sqlite.table.PositionTable;

import java.util.ArrayList;
import java.util.List;

public class FriendDayPositionDAO extends BaseDAO {
    /**
     * Set once by the constructor and used only by the public methods to open the database.
     */
    XCloudDBUtil mDbUtil;
    
    public FriendDayPositionDAO(XCloudDBUtil dbUtil) {
        this.mDbUtil = dbUtil;
    }
    
    public FriendDayPosition getFriendDayPosition(String userId, String friendId, String dayTime) throws SQLiteException {
        SQLiteDatabase db = mDbUtil.getWritableDatabase();
        
        return getFriendDayPosition(db, userId, friendId, dayTime);
    }
    
    FriendDayPosition getFriendDayPosition(SQLiteDatabase db, 
            final String userId, final String friendId, final String dayTime) 
            throws SQLiteException {
        FriendDayPosition fdp = null;
        List<PositionTable> positions;
        String sql = "SELECT _id,userId,friendId,name,imgId " +
                "FROM friendDay WHERE userId=? and friendId=? and dayTime=?";
        Cursor c = db.rawQuery(sql, new String[] {
            userId, friendId, dayTime,
        });
        // The break makes this loop run at most once, so it acts as an if: when no header matches,
        // fdp stays null.
        while (c.moveToFirst()) {
            // The list goes into the constructor empty and is filled afterwards from the link
            // query.
            positions = new ArrayList<PositionTable>();
            fdp = new FriendDayPosition(
                    c.getLong(0),
                    c.getString(1),
                    c.getString(2),
                    c.getString(3),
                    c.getString(4),
                    dayTime,
                    positions);
            // The header cursor must be closed before c is reassigned, or it would stay open. The
            // close after the loop then closes whichever cursor c points to.
            c.close();
            // The LEFT JOIN keeps a link row even when its friendPosition row is missing; the b
            // columns then come back null.
            sql = "SELECT b._id,b.latitude,b.longitude,b.radius,b.addrStr,b.ct,b.ut"
            		+ " FROM friendDayPosition a LEFT JOIN friendPosition b ON a.positionId=b._id"
            		+ " WHERE a.friendDayId=?";
            c = db.rawQuery(sql, new String[] {
                String.valueOf(fdp.get_id()),
            });
            while(c.moveToNext()) {
                PositionTable p = new PositionTable(
                        c.getLong(0),
                        c.getDouble(1),
                        c.getDouble(2),
                        c.getFloat(3),
                        c.getString(4),
                        c.getString(5),
                        c.getString(6));
                positions.add(p);
            }
            break;
        }
        c.close();
        
        return fdp;
    }
    
    /**
     * Deletes the friendPosition rows linked to each matching friendDay, then deletes link rows by
     * friendDayId, then the matching friendDay rows.
     */
    void deleteFriendDayPosition(SQLiteDatabase db, String userId, String friendId, String dayTime) 
            throws SQLiteException {
        String[] args;
        String sql;
        Cursor c;
        SQLiteStatement stat;
        
        // args is kept for the final DELETE of the headers, which must match the same triple.
        sql = "SELECT _id FROM friendDay WHERE userId=? AND friendId=? AND dayTime=?";
        args = new String[] {
            userId, friendId, dayTime,
        };
        c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            String friendDayId = c.getString(0);
            Cursor c2;
            // The point ids are read from the link table before its rows are deleted below,
            // because afterwards nothing ties those points to the header.
            sql = "SELECT positionId FROM friendDayPosition WHERE friendDayId=?";
            c2 = db.rawQuery(sql, new String[] {
                friendDayId,
            });
            sql = "DELETE FROM friendPosition WHERE _id=?";
            // The statement is compiled once per header and rebound for each point id.
            stat = db.compileStatement(sql);
            while(c2.moveToNext()) {
                long positionId = c2.getLong(0);
                stat.bindLong(1, positionId);
                stat.executeUpdateDelete();
            }
            stat.close();
            c2.close();
            
            // Link rows are keyed by friendDayId.
            sql = "DELETE FROM friendDayPosition WHERE friendDayId=?";
            db.execSQL(sql, new String[] {
                friendDayId,
            });
        }
        c.close();
        // Headers are deleted last, after their points and links are gone.
        sql = "DELETE FROM friendDay WHERE userId=? AND friendId=? AND dayTime=?";
        db.execSQL(sql, args);
    }
    
    public long insertFriendDayPosition(FriendDayPosition friendDayPosition) 
            throws SQLiteException {
        SQLiteDatabase db = mDbUtil.getWritableDatabase();
        
        long friendDayId = -1;

        // The delete and all inserts commit together. If any step throws, setTransactionSuccessful
        // is skipped, endTransaction rolls everything back, and the exception reaches the caller.
        db.beginTransaction();
        try {
            friendDayId = insertFriendDayPosition(db, friendDayPosition);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return friendDayId;
    }
    
    long insertFriendDayPosition(SQLiteDatabase db, FriendDayPosition friendDayPosition) 
            throws SQLiteException {
        long friendDayId = -1;
        SQLiteStatement stat;
        
        // A save replaces rather than appends: an earlier save for the same user, friend and day
        // is removed first, together with its points.
        deleteFriendDayPosition(db, 
                friendDayPosition.getUserId(), 
                friendDayPosition.getFriendId(), 
                friendDayPosition.getDayTime());

        String sql;
        sql = "INSERT INTO friendDay(userId, friendId, name, imgId, dayTime) VALUES(?,?,?,?,?)";
        stat = db.compileStatement(sql);
        // bindString throws IllegalArgumentException on null, so userId, friendId, name, imgId and
        // dayTime must be non-null, and so must addrStr, ct and ut of every position below.
        stat.bindString(1, friendDayPosition.getUserId());
        stat.bindString(2, friendDayPosition.getFriendId());
        stat.bindString(3, friendDayPosition.getName());
        stat.bindString(4, friendDayPosition.getImgId());
        stat.bindString(5, friendDayPosition.getDayTime());
        // The new header's row id becomes friendDayId in every link row.
        friendDayId = stat.executeInsert();
        stat.close();

        // With a null or empty list, only the header is saved.
        if (friendDayPosition.getPositions() != null) {
            long positionId = -1;
            sql = "INSERT INTO friendPosition(latitude, longitude, radius, addrStr, ct, ut) VALUES(?,?,?,?,?,?)";
            // One compiled statement serves all points, and each pass overwrites all six bindings
            // before executing.
            stat = db.compileStatement(sql);
            for(PositionTable position : friendDayPosition.getPositions()) {
                stat.bindDouble(1, position.getLatitude());
                stat.bindDouble(2, position.getLongitude());
                stat.bindDouble(3, position.getRadius());
                stat.bindString(4, position.getAddrStr());
                stat.bindString(5, position.getCt());
                stat.bindString(6, position.getUt());

                // Each point is linked right after it is inserted, using its new row id.
                positionId = stat.executeInsert();
                db.execSQL("INSERT INTO friendDayPosition(friendDayId, positionId) VALUES(?,?)",
                        new Object[] {
                            friendDayId,
                            positionId,
                        });
            }

            stat.close();
        }
        
        return friendDayId;
    }
    
    public boolean exisFriendDayPosition(String userId, String friendId, String dayTime) 
            throws SQLiteException {
        SQLiteDatabase db = mDbUtil.getWritableDatabase();
        
        return exisFriendDayPosition(db, userId, friendId, dayTime);
    }
    
    boolean exisFriendDayPosition(SQLiteDatabase db, 
            String userId, String friendId, String dayTime) 
            throws SQLiteException {
        String sql;
        sql = "SELECT _id FROM friendDay WHERE userId=? and friendId=? and dayTime=?";
        Cursor c = db.rawQuery(sql, new String[] {
                userId, friendId, dayTime,
        });
        // True when at least one header exists for the triple; the points are not checked.
        boolean ret = c.moveToFirst();
        c.close();
        return ret;
    }
}
