/*
 * Persists friend messages for each user in the FriendMessage table, taking its database from the
 * XCloudDBUtil given to the constructor. Each write method opens the writable database and wraps
 * its work in one transaction, so the work commits only if it reaches setTransactionSuccessful and
 * is rolled back if an exception leaves earlier. Messages are read newest first and can then be
 * marked old one by one by _id or all at once for a user. They can also have their action changed
 * or be deleted.
 */
package com.selratix.weijian.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.table.FriendMessageTable;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageDAO extends BaseDAO {

	XCloudDBUtil mDbUtil;
	public FriendMessageDAO(XCloudDBUtil dbUtil) {
		mDbUtil = dbUtil;
	}

	private static final String insertAllSQL = "INSERT INTO FriendMessage(" +
			"msgId, userId,friendId,content,action,name,imgId,time,isNew) VALUES(?,?,?,?,?,?,?,?,?)";

	/**
	 * Every list entry reuses one compiled statement, rebinding all nine placeholders before each
	 * executeInsert. If any entry throws, for example because a null field reaches bindString, the
	 * transaction ends unsuccessfully and none of the list is kept. An empty list commits nothing.
	 */
	public void insertAll(String userId, List<FriendMessageTable> list) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			SQLiteStatement stat = db.compileStatement(insertAllSQL);
			for (FriendMessageTable msgTable : list) {
				int i = 0;
				stat.bindString(++i, msgTable.getMsgId());
				stat.bindString(++i, userId);
				stat.bindString(++i, msgTable.getFriendId());
				stat.bindString(++i, msgTable.getContent());
				stat.bindLong(++i, msgTable.getAction());
				stat.bindString(++i, msgTable.getName());
				stat.bindString(++i, msgTable.getImgID());
				stat.bindString(++i, msgTable.getTime());
				// The boolean flag is stored as 1 or 0, and getAllByTimeDesc reads it back by
				// comparing with 1.
				stat.bindLong(++i, msgTable.isNew()?1:0);
				stat.executeInsert();
			}
			stat.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static final String getAllByTimeDesc = "SELECT " +
			"_id,msgId,friendId,content,action,name,imgId,time,isNew " +
			"FROM FriendMessage " +
			"WHERE userId=? " +
			"ORDER BY time DESC";

	/**
	 * Columns map positionally to the constructor: _id, msgId, then userId from the argument, then
	 * friendId, content, action, name, imgId and time. The last column becomes a boolean that is
	 * true only when the stored value is exactly 1.
	 */
	public List<FriendMessageTable> getAllByTimeDesc(String userId) throws SQLiteException {
		List<FriendMessageTable> list = new ArrayList<FriendMessageTable>();
		SQLiteDatabase db = mDbUtil.getReadableDatabase();
		Cursor c = db.rawQuery(getAllByTimeDesc, new String[]{userId});
		int i;
		while (c.moveToNext()) {
			i = 0;
			list.add(new FriendMessageTable(c.getInt(i++), c.getString(i++), userId,
					c.getString(i++), c.getString(i++), c.getInt(i++),
					c.getString(i++), c.getString(i++), c.getString(i++), c.getLong(i++)==1));
		}
		c.close();
		return list;
	}

	private static final String setMsgOld = "UPDATE FriendMessage SET isNew=0 WHERE _id=?";
	/**
	 * Each id is updated separately within one transaction; ids with no matching row change
	 * nothing.
	 */
	public void setMsgOld(Iterable<Integer> _ids) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			SQLiteStatement stat = db.compileStatement(setMsgOld);
			for (int id : _ids) {
				stat.bindLong(1, id);
				stat.executeUpdateDelete();
			}
			stat.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The isNew=1 condition limits the update to messages of this user that are still new.
	 */
	private static final String setAllMsgOld = "UPDATE FriendMessage SET isNew=0 WHERE isNew=1 and userId=?";
	public void setAllMsgOld(String userId) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(setAllMsgOld, new String[]{userId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static final String deleteMsgById = "DELETE FROM FriendMessage WHERE _id=?";

	public void deleteMsgById(long _id) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			SQLiteStatement stat = db.compileStatement(deleteMsgById);
			stat.bindLong(1, _id);
			stat.executeUpdateDelete();
			stat.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static final String deleteAllMsg = "DELETE FROM FriendMessage WHERE userId=?";

	public void deleteAllMsg(String userId) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(deleteAllMsg, new String[]{userId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static final String updateMsgAction = "UPDATE FriendMessage SET action=? WHERE _id=?";
	/**
	 * The action is bound to placeholder 1 and _id to placeholder 2, matching their order in the
	 * UPDATE text.
	 */
	public void updateMsgAction(long _id, int action) throws SQLiteException {
		SQLiteDatabase db = mDbUtil.getWritableDatabase();
		db.beginTransaction();
		try {
			SQLiteStatement stat = db.compileStatement(updateMsgAction);
			stat.bindLong(1, action);
			stat.bindLong(2, _id);
			stat.executeUpdateDelete();
			stat.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
