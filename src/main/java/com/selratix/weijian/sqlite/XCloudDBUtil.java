/*
 * Gives the whole process one access point to the local SQLite database and its DAOs. getInstance
 * lazily builds one instance under a class lock, creating eight DAOs and one
 * XCloudSQLiteOpenHelper. The DAOs built with this reach the database through getWritableDatabase
 * or getReadableDatabase, which delegate to the helper. Only the context from the first
 * getInstance call is used; contexts from later calls are ignored.
 */
package com.selratix.weijian.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selratix.weijian.sqlite.dao.FenceDAO;
import com.selratix.weijian.sqlite.dao.FriendDayPositionDAO;
import com.selratix.weijian.sqlite.dao.FriendFenceBinderDAO;
import com.selratix.weijian.sqlite.dao.FriendFenceTimeDAO;
import com.selratix.weijian.sqlite.dao.FriendManagerDAO;
import com.selratix.weijian.sqlite.dao.FriendMessageDAO;
import com.selratix.weijian.sqlite.dao.FriendNewPositionDAO;
import com.selratix.weijian.sqlite.dao.UserSettingDAO;

public class XCloudDBUtil {
	
	private static XCloudDBUtil instance;
	
	UserSettingDAO mUserSettingDAO;
	FriendMessageDAO mFriendMessageDAO;
	FriendDayPositionDAO mFriendDayPositionDAO;
	FriendNewPositionDAO mFriendNewPositionDAO;
	FriendManagerDAO mFriendManagerDAO;
	FenceDAO mFenceDAO;
	FriendFenceBinderDAO mFriendFenceBinderDAO;
	FriendFenceTimeDAO mFriendFenceTimeDAO;
	
	SQLiteOpenHelper mHelper;
	
	/**
	 * Double-checked: the outer test skips locking once the instance exists, and the inner test
	 * stops two threads that both saw null from each building an instance.
	 */
	public static XCloudDBUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (XCloudDBUtil.class) {
				if (instance == null) {
					instance = new XCloudDBUtil(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Four DAOs receive this instance and four are built without it; the helper is created last
	 * but opens nothing until a database getter is called.
	 */
	private XCloudDBUtil(Context context){
		mUserSettingDAO = new UserSettingDAO(this);
		mFriendMessageDAO = new FriendMessageDAO(this);
		mFriendDayPositionDAO = new FriendDayPositionDAO(this);
		mFriendNewPositionDAO = new FriendNewPositionDAO(this);
		mFenceDAO = new FenceDAO();
		mFriendFenceBinderDAO = new FriendFenceBinderDAO();
		mFriendFenceTimeDAO = new FriendFenceTimeDAO();
		mFriendManagerDAO = new FriendManagerDAO();
		mHelper = new XCloudSQLiteOpenHelper(context);
	}
	
	
	/**
	 * The helper opens or creates the file on the first call, running onCreate or onUpgrade as
	 * needed, and reuses the open database after that.
	 */
	public SQLiteDatabase getWritableDatabase() {
		return mHelper.getWritableDatabase();
	}
	
	
	public SQLiteDatabase getReadableDatabase() {
		return mHelper.getReadableDatabase();
	}
	
	public FriendManagerDAO getFriendManagerDAO() {
		return mFriendManagerDAO;
	}
	
	
	public UserSettingDAO getUserSettingDAO() {
		return mUserSettingDAO;
	}
	
	
	public FriendMessageDAO getFriendMessageDAO() {
		return mFriendMessageDAO;
	}
	
	
	public FriendDayPositionDAO getFriendDayPositionDAO() {
		return mFriendDayPositionDAO;
	}
	
	
	public FriendNewPositionDAO getFriendNewPositionDAO(){
		return mFriendNewPositionDAO ;
	}
	
	public FenceDAO getFenceDAO(){
		return mFenceDAO ;
	}
	
	public FriendFenceBinderDAO getFriendFenceBinderDAO(){
		return mFriendFenceBinderDAO ;
	}
	
	public FriendFenceTimeDAO getFriendFenceTimeDAO(){
		return mFriendFenceTimeDAO ;
	}
}
