/*
 * Stores named settings for each user as setName and setValue string pairs in the userSetting
 * table. Public methods open the database from the XCloudDBUtil passed in, while the
 * package-private overloads take a database so several calls can share one caller's transaction.
 * insertOrUpdateUserSetting finds the row by userId and setName when the object's _id is -1, then
 * either updates setValue by _id or inserts a new row.
 */
package com.selratix.weijian.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.table.UserSetting;

import java.util.ArrayList;
import java.util.List;

public class UserSettingDAO extends BaseDAO {

	XCloudDBUtil mDbUtil;
	public UserSettingDAO(XCloudDBUtil dbUtil) {
		mDbUtil = dbUtil;
	}

	private static final String getAllSQL = "SELECT " +
			"_id,setName,setValue " +
			"FROM userSetting WHERE userId=?";
	public List<UserSetting> getAll(String userId) throws SQLiteException {
		List<UserSetting> list = new ArrayList<UserSetting>();
		SQLiteDatabase db = mDbUtil.getReadableDatabase();
		Cursor c = db.rawQuery(getAllSQL, new String[]{userId});
		while (c.moveToNext()) {
			int i = 0;
			list.add(new UserSetting(c.getLong(i++), userId, c.getString(i++), c.getString(i++)));
		}
		c.close();
		return list;
	}

	private static final String getBySetName = "SELECT " +
			"_id,setValue " +
			"FROM userSetting WHERE userId=? and setName=?";
	/**
	 * Returns null when the user has no setting with that name.
	 */
	public UserSetting getBySetName(String userId, String setName) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getReadableDatabase();
		return getBySetName(db, userId, setName);
	}

	UserSetting getBySetName(SQLiteDatabase db, String userId, String setName) throws SQLiteException {
		UserSetting u = null;
		Cursor c = db.rawQuery(getBySetName, new String[]{userId, setName});
		if (c.moveToFirst()) {
			int i = 0;
			// The name in the result comes from the argument, not from the row, because only _id
			// and setValue are selected.
			u = new UserSetting(c.getLong(i++), userId, setName, c.getString(i++));
		}
		c.close();
		return u;
	}

	private static final String insert = "INSERT INTO userSetting(userId, setName, setValue) values(?,?,?)";
	/**
	 * userId, setName and setValue must all be non-null, because bindString rejects null. Returns
	 * the new row id.
	 */
	long insert(SQLiteDatabase db, UserSetting userSetting) throws SQLiteException {
		SQLiteStatement stat = db.compileStatement(insert);
		int i = 0;
		stat.bindString(++i, userSetting.getUserId());
		stat.bindString(++i, userSetting.getSetName());
		stat.bindString(++i, userSetting.getSetValue());
		long result = stat.executeInsert();
		stat.close();
		return result;
	}

	private static final String updateBySetName = "UPDATE userSetting SET setValue=? WHERE _id=?";
	/**
	 * Matches only by _id, not by setName, so the caller must already have resolved the row id.
	 */
	int updateBySetName(SQLiteDatabase db, long _id, String setValue) throws SQLiteException {
		SQLiteStatement stat = db.compileStatement(updateBySetName);
		int i = 0;
		stat.bindString(++i, setValue);
		stat.bindLong(++i, _id);
		int result = stat.executeUpdateDelete();
		stat.close();
		return result;
	}

	private static final String exisSetting = "SELECT _id FROM userSetting WHERE userId=? and setName=?";
	/**
	 * The third argument is the setting name. Returns the first matching _id, or -1 when the user
	 * has no such setting.
	 */
	long exisSetting(SQLiteDatabase db, String userId, String autoLogin) throws SQLiteException {
		long _id;
		Cursor c = db.rawQuery(exisSetting, new String[]{userId, autoLogin});
		if (c.moveToFirst()) {
			_id = c.getLong(0);
		} else {
			_id = -1;
		}
		c.close();
		return _id;
	}

	/**
	 * An _id other than -1 is used as is, without a lookup. For example, an object with _id -1 and
	 * a name that is not stored yet keeps -1 after exisSetting and is inserted; the new row id is
	 * not written back, so reusing that object inserts again.
	 */
	void insertOrUpdateUserSetting(SQLiteDatabase db, UserSetting userSetting) throws SQLiteException {
		if (userSetting.get_id() == -1)
			userSetting.set_id(exisSetting(db, userSetting.getUserId(), userSetting.getSetName()));

		if (userSetting.get_id() != -1) {
			updateBySetName(db, userSetting.get_id(), userSetting.getSetValue());
		} else {
			insert(db, userSetting);
		}
	}

	/**
	 * Runs the upsert in its own transaction on the writable database.
	 */
	public void insertOrUpdateUserSetting(UserSetting userSetting) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			insertOrUpdateUserSetting(db, userSetting);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Has no transaction of its own, so the caller's transaction decides whether the whole list
	 * commits together.
	 */
	void insertOrUpdateUserSettings(SQLiteDatabase db, List<UserSetting> userSettings) throws SQLiteException {
		for (UserSetting userSetting : userSettings) {
			insertOrUpdateUserSetting(db, userSetting);
		}
	}
}
