/*
 * Keeps one latest-position row for each userId and friendId pair in the friendNewPosition table.
 * updateFriendNewPositions runs an upsert for every position inside a single transaction.
 * exisFriendNewPosition finds any existing row; if one is found, its _id is copied into the bean
 * and the row is updated, otherwise a new row is inserted. The package-private helpers take the
 * database from their caller and rely on it for the transaction, while the public methods open the
 * database from XCloudDBUtil themselves. The radius column is read back but never written by this
 * class.
 */
package com.selratix.weijian.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.table.FriendNewPosition;

import java.util.ArrayList;
import java.util.List;

public class FriendNewPositionDAO extends BaseDAO {

	XCloudDBUtil mDbUtil;
	public FriendNewPositionDAO(XCloudDBUtil dbUtil) {
		mDbUtil = dbUtil;
	}

	/**
	 * getAllFriendNewPosition reads these columns by position, so their order must match the
	 * FriendNewPosition constructor after userId.
	 */
	private static final String getAllFriendNewPosition = "SELECT " +
			"_id,friendId,radius,lon,lat,ct,ut,name,imgId,addr " +
			"FROM friendNewPosition WHERE userId=?";

	private static final String exisFriendNewPositionSQL = "SELECT " +
			"_id FROM friendNewPosition WHERE userId=? and friendId=?";

	private static final String insertFriendNewPosition = "INSERT INTO friendNewPosition(" +
			"userId, friendId, lon, lat, ct, ut, name, imgId, addr) VALUES(?,?,?,?,?,?,?,?,?)";

	private static final String updateFriendNewPosition = "UPDATE friendNewPosition SET" +
			" lon=?,lat=?,ct=?,ut=?,name=?,imgId=?" +
			" WHERE _id=?";

	/**
	 * An exception for any one position ends the transaction without success, so none of the batch
	 * is kept.
	 */
	public void updateFriendNewPositions(List<FriendNewPosition> friendNewPositions) {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			for (FriendNewPosition fnp : friendNewPositions) {
				updateOrInsertFriendNewPosition(db, fnp);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<FriendNewPosition> getAllFriendNewPosition(String userId) throws SQLiteException {
		List<FriendNewPosition> list = new ArrayList<FriendNewPosition>();
		SQLiteDatabase db = mDbUtil.getReadableDatabase();
		Cursor c = db.rawQuery(getAllFriendNewPosition, new String[]{userId});
		int i;
		while (c.moveToNext()) {
			i = 0;
			// Builds each object from _id, then userId from the argument, then the nine string
			// columns in SELECT order.
			list.add(new FriendNewPosition(c.getLong(i++), userId, c.getString(i++), c.getString(i++),
					c.getString(i++), c.getString(i++), c.getString(i++), c.getString(i++),
					c.getString(i++), c.getString(i++), c.getString(i++)));
		}
		c.close();
		return list;
	}

	/**
	 * When a row exists, the found _id is written into the passed object, so the caller sees the
	 * stored id afterwards.
	 */
	void updateOrInsertFriendNewPosition(SQLiteDatabase db, FriendNewPosition friendNewPosition) throws SQLiteException {
		long existId = exisFriendNewPosition(db, friendNewPosition.getUserId(), friendNewPosition.getFriendId());
		if (existId != -1) {
			friendNewPosition.set_id(existId);
			updateFriendNewPosition(db, friendNewPosition);
		} else {
			insertFriendNewPosition(db, friendNewPosition);
		}
	}

	/**
	 * Null or empty fields are bound as an empty string, because bindString rejects null. Returns
	 * the row id from executeInsert.
	 */
	long insertFriendNewPosition(SQLiteDatabase db, FriendNewPosition friendNewPosition) throws SQLiteException {
		SQLiteStatement stat = db.compileStatement(insertFriendNewPosition);
		int i = 0;
		if (TextUtils.isEmpty(friendNewPosition.getUserId())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getUserId());
		}
		if (TextUtils.isEmpty(friendNewPosition.getFriendId())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getFriendId());
		}
		if (TextUtils.isEmpty(friendNewPosition.getLon())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getLon());
		}
		if (TextUtils.isEmpty(friendNewPosition.getLat())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getLat());
		}
		if (TextUtils.isEmpty(friendNewPosition.getCt())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getCt());
		}
		if (TextUtils.isEmpty(friendNewPosition.getUt())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getUt());
		}
		if (TextUtils.isEmpty(friendNewPosition.getName())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getName());
		}
		if (TextUtils.isEmpty(friendNewPosition.getImgId())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getImgId());
		}
		if (TextUtils.isEmpty(friendNewPosition.getAddr())) {
			stat.bindString(++i, "");
		} else {
			stat.bindString(++i, friendNewPosition.getAddr());
		}
		return stat.executeInsert();
	}

	/**
	 * Rewrites lon, lat, ct, ut, name and imgId by _id, and leaves addr as stored. Unlike the
	 * insert path, fields are bound directly, so every one of these six must be non-null or
	 * bindString throws. Returns the number of rows changed.
	 */
	int updateFriendNewPosition(SQLiteDatabase db, FriendNewPosition friendNewPosition) throws SQLiteException {
		SQLiteStatement stat = db.compileStatement(updateFriendNewPosition);
		int i = 0;
		stat.bindString(++i, friendNewPosition.getLon());
		stat.bindString(++i, friendNewPosition.getLat());
		stat.bindString(++i, friendNewPosition.getCt());
		stat.bindString(++i, friendNewPosition.getUt());
		stat.bindString(++i, friendNewPosition.getName());
		stat.bindString(++i, friendNewPosition.getImgId());
		stat.bindLong(++i, friendNewPosition.get_id());
		return stat.executeUpdateDelete();
	}

	/**
	 * Returns the _id of the first matching row, or -1 when the pair has no row yet.
	 */
	long exisFriendNewPosition(SQLiteDatabase db, String userId, String friendId) throws SQLiteException {
		long _id;
		Cursor c = db.rawQuery(exisFriendNewPositionSQL, new String[]{userId, friendId});
		if (c.moveToFirst()) {
			_id = c.getLong(0);
		} else {
			_id = -1;
		}
		c.close();
		return _id;
	}

	/**
	 * Uses the caller's database and transaction and returns the number of rows removed.
	 */
	int deleteAll(SQLiteDatabase db, String userId) {
		return db.delete("friendNewPosition", "userId=?", new String[] {userId});
	}

	/**
	 * Wraps the delete in a transaction on the writable database and returns the count from the
	 * package-private overload.
	 */
	public int deleteAll(String userId) {
		int result;
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			result = deleteAll(db, userId);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}
}
