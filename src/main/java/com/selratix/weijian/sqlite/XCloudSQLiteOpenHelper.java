/*
 * Defines the local database named XCloudDB and its schema. The version passed to SQLiteOpenHelper
 * decides which callback runs on first open. onCreate builds nine tables in a new file, while
 * onUpgrade, on any older stored version, drops those same nine tables and calls onCreate. An
 * upgrade therefore discards every locally stored row.
 */
package com.selratix.weijian.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XCloudSQLiteOpenHelper extends SQLiteOpenHelper {
    
    private static final String   XCLOUDSQLITE_NAME = "XCloudDB";

    private static final int XCLOUDSQLITE_VERSION_1 = 1 ;
	private static final int XCLOUDSQLITE_VERSION_2 = 2 ;
	private static final int XCLOUDSQLITE_VERSION_3 = 3 ;
    /**
     * This evaluates to 4, and raising it runs onUpgrade on installed databases, wiping their
     * data. onDowngrade is not overridden, so a stored version above this makes SQLiteOpenHelper's
     * default throw on open.
     */
    private static final int XCLOUDSQLITE_CURRENT_VERSION = XCLOUDSQLITE_VERSION_3 + 1;
    
    public XCloudSQLiteOpenHelper(Context context) {
        // A null factory makes SQLite use its default cursors.
        this(context, null);
    }
    
    public XCloudSQLiteOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, XCLOUDSQLITE_NAME, factory, XCLOUDSQLITE_CURRENT_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
		// Almost every column is TEXT, including ids, flags and times; only friendPosition stores
		// coordinates as DOUBLE, and friendDayPosition links rows by INTEGER ids.
		db.execSQL("CREATE TABLE FriendMessage(_id INTEGER PRIMARY KEY, "
				+ "msgId TEXT, userId TEXT, friendId TEXT, content TEXT, action TEXT,name TEXT, imgId TEXT, time TEXT, isNew TEXT)");

		db.execSQL("CREATE TABLE friendDay (_id INTEGER PRIMARY KEY, userId TEXT, "
				+ "friendId TEXT, name TEXT, imgId TEXT, dayTime TEXT)");
		
		db.execSQL("CREATE TABLE friendDayPosition (_id INTEGER PRIMARY KEY, friendDayId INTEGER, positionId INTEGER)");
		
		db.execSQL("CREATE TABLE friendPosition(_id INTEGER PRIMARY KEY, latitude DOUBLE, longitude DOUBLE, radius DOUBLE, "
				+ "addrStr TEXT, ct TEXT, ut TEXT)");
		db.execSQL("CREATE TABLE friendNewPosition(_id INTEGER PRIMARY KEY, userId TEXT, friendId TEXT, radius TEXT,"
				+ "lon TEXT, lat TEXT, ct TEXT, ut TEXT, name TEXT, imgId TEXT, addr TEXT)");
		db.execSQL("CREATE TABLE t_fence(_id INTEGER PRIMARY KEY,userId TEXT,fenceId TEXT,lon TEXT,lat TEXT,radius TEXT,address TEXT)");

		db.execSQL("CREATE TABLE t_friendFenceBinder(_id INTEGER PRIMARY KEY,binderId TEXT,userId TEXT,friendId TEXT,fenceId TEXT)");

		db.execSQL("CREATE TABLE t_friendFenceTime(_id INTEGER PRIMARY KEY,timeId TEXT,bindId TEXT,day TEXT,startTime TEXT,endTime TEXT)");
		
		db.execSQL("CREATE TABLE FriendManager(_id INTEGER PRIMARY KEY, userId TEXT, fid TEXT, name TEXT, rel TEXT, pri TEXT, imgId TEXT, time TEXT)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These names must match the tables in onCreate; a table left out would survive upgrades
		// and make its CREATE fail because it already exists.
		db.execSQL("DROP TABLE IF EXISTS FriendMessage");
		db.execSQL("DROP TABLE IF EXISTS friendDay");
		db.execSQL("DROP TABLE IF EXISTS friendDayPosition");
		db.execSQL("DROP TABLE IF EXISTS friendPosition");
		db.execSQL("DROP TABLE IF EXISTS friendNewPosition");
		db.execSQL("DROP TABLE IF EXISTS t_fence");
		db.execSQL("DROP TABLE IF EXISTS t_friendFenceBinder");
		db.execSQL("DROP TABLE IF EXISTS t_friendFenceTime");
		db.execSQL("DROP TABLE IF EXISTS FriendManager");
		onCreate(db);
    }
    
}
