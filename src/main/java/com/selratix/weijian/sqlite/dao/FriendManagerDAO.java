/*
 * Stores and reads a user's friend rows in the FriendManager table, keyed by the owning userId and
 * the friend's fid. Every method takes its SQLiteDatabase from the caller, so the caller decides
 * which database is used and whether an enclosing transaction exists. insert first removes any row
 * with the same userId and fid through deleteByUserIdAndFid, so adding a friend again replaces the
 * earlier row instead of adding a second one. Reads go through rawQuery cursors that are closed
 * before the method returns.
 */
package com.selratix.weijian.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.bean.FriendBean;

import java.util.ArrayList;
import java.util.List;

public class FriendManagerDAO extends BaseDAO {

	/**
	 * getAll reads these columns by position, so the SELECT order must match the FriendBean
	 * constructor arguments after userId.
	 */
	private static final String getAllSQL = "SELECT " +
			"_id, fid, name, rel, pri, imgId, time " +
			"FROM " +
			"FriendManager " +
			"WHERE userId=?";

	private static final String getAllByTimeDesc = "SELECT _id,fid,name,rel,pri,time,isNew FROM FriendManager WHERE userId=? ORDER BY time DESC";

	/**
	 * Matches rows of one user whose fid occurs more than once for that same user, which is why
	 * userId is bound twice.
	 */
	private static final String exisFidByUserId = "SELECT _id FROM FriendManager WHERE userId=? AND fid in (SELECT fid FROM FriendManager WHERE userId=? GROUP BY fid HAVING COUNT(*)>1)";
	private static final String exisByFriendIdSQL = "SELECT _id FROM FriendManager WHERE fid=?";

	private static final String insertAllSQL = "INSERT INTO FriendManager(" +
			"fid,name,rel,pri,imgId,time,isNew) VALUES(?,?,?,?,?,?,?)";

	private static final String DELETE_BY_USERID_AND_FID = "DELETE FROM FriendManager WHERE userId=? AND fid=?";
	private static final String deleteFriendById = "DELETE FROM FriendManager WHERE _id=?";
	private static final String updateFriendById = "UPDATE FROM FriendManager SET fid,name,rel,pri,time WHERE _id=?";

	public List<FriendBean> getAll(SQLiteDatabase db, String userId) {
		List<FriendBean> list = new ArrayList<FriendBean>();
		Cursor c = db.rawQuery(getAllSQL, new String[]{userId});
		while (c.moveToNext()) {
			int i = 0;
			// Java evaluates arguments left to right, so i++ walks cursor columns 0 to 6 in SELECT
			// order; userId comes from the argument, not the row.
			list.add(new FriendBean(c.getLong(i++), userId, c.getString(i++), c.getString(i++), c.getString(i++), c.getString(i++), c.getString(i++), c.getString(i++)));
		}
		c.close();
		return list;
	}

	/**
	 * Returns the _id of the first duplicated-fid row found, or -1 when the user has no
	 * duplicates.
	 */
	private long exisFidByUserId(SQLiteDatabase db, String userId) {
		long _id = -1;
		Cursor c = db.rawQuery(exisFidByUserId, new String[] {userId, userId});
		if (c.moveToNext())
			_id = c.getLong(0);
		c.close();
		return _id;
	}

	/**
	 * Looks up fid across all users, not just one, and returns -1 when no row has it.
	 */
	private long exisByFriendId(SQLiteDatabase db, String fid) {
		long _id = -1;
		Cursor c = db.rawQuery(exisByFriendIdSQL, new String[] {fid});
		if (c.moveToNext())
			_id = c.getLong(0);
		c.close();
		return _id;
	}

	/**
	 * The old row is deleted only when both userId and fid are non-null, because
	 * deleteByUserIdAndFid binds them with bindString, which rejects null. Null fields are left
	 * out of the ContentValues, so those columns get their table defaults. Returns the new row id,
	 * or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(SQLiteDatabase db, FriendBean friend, String userId) {
			if (userId != null && friend.getFid() != null)
				deleteByUserIdAndFid(db, userId, friend.getFid());
			ContentValues values = new ContentValues();
			if (userId != null)
				values.put("userId", userId);
			if (friend.getFid() != null)
				values.put("fid", friend.getFid());
			if (friend.getName() != null)
				values.put("name", friend.getName());
			if (friend.getRel() != null)
				values.put("rel", friend.getRel());
			if (friend.getPri() != null)
				values.put("pri", friend.getPri());
			if (friend.getTime() != null)
				values.put("time", friend.getTime());
			if (friend.getImgId() != null)
				values.put("imgId", friend.getImgId());
			return db.insert("FriendManager", null, values);
		}

		public void deleteByUserIdAndFid(SQLiteDatabase db, String userId, String fid) {
		// Runs in its own transaction. When called from inside a caller's transaction, the delete
		// nests in the caller's transaction.
		db.beginTransaction();
		try {
			SQLiteStatement stat = db.compileStatement(DELETE_BY_USERID_AND_FID);
			int i = 0;
			stat.bindString(++i, userId);
			stat.bindString(++i, fid);
			stat.executeUpdateDelete();
			stat.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Deprecated
	public boolean deleteByFid(SQLiteDatabase db, String fid) {
		{
			// Deletes by fid for every user and returns true when at least one row was removed.
			return (0 !=  db.delete("FriendManager", "fid=?", new String[] {fid}));
		}
	}

	public void deleteById(SQLiteDatabase db, long _id) throws SQLiteException {
		db.beginTransaction();
		try {
			SQLiteStatement stat = db.compileStatement(deleteFriendById);
			stat.bindLong(1, _id);
			stat.executeUpdateDelete();
			stat.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static final String selectByUserIdAndFid = "SELECT fid FROM FriendManager WHERE userId=? AND fid=?";
	/**
	 * Returns an empty string when no row matches; otherwise it returns the fid, because every
	 * matching row carries the same fid.
	 */
	public String selectByUserIdAndFid(SQLiteDatabase db, String userId, String fid) {
		String result = "";
		Cursor c = db.rawQuery(selectByUserIdAndFid, new String[] {userId, fid});
		while (c.moveToNext()) {
			result = c.getString(c.getColumnIndex("fid"));
		}
		c.close();
		return result;
	}

	/**
	 * Removes all friend rows of the user and returns how many were deleted.
	 */
	public int clear(SQLiteDatabase db, String userId) {
		return db.delete("FriendManager", "userId=?", new String[] {userId});
	}
}
