/*
 * Keeps the time windows of a friend-fence binding in t_friendFenceTime, addressed by the timeId
 * string or by _id and grouped by bindId. Unlike the other DAOs here, it writes every field
 * unconditionally, so a null field is stored as NULL on insert and on update alike. Queries use
 * SQLiteDatabase.query and build each FriendFenceTime as (_id, timeId, bindId, day, startTime,
 * endTime).
 */
package com.selratix.weijian.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selratix.weijian.sqlite.table.FriendFenceTime;

import java.util.ArrayList;
import java.util.List;

public class FriendFenceTimeDAO extends BaseDAO {

	public FriendFenceTimeDAO() {

	}

	/**
	 * 插入一条新的围栏时间记录
	 * 
	 * @param db
	 * @param bean
	 * @return
	 */
	public long add(SQLiteDatabase db, FriendFenceTime bean) {
		ContentValues values = new ContentValues();
		// All five values are put even when null, so a null getter leaves NULL in that column.
		values.put("timeId", bean.getTimeId());
		values.put("bindId", bean.getBindId());
		values.put("day", bean.getDay());
		values.put("startTime", bean.getStartTime());
		values.put("endTime", bean.getEndTime());

		return db.insert("t_friendFenceTime", null, values);
	}

	/**
	 * 通过timeId更新一条相应的记录
	 * 
	 * @param db
	 * @param bean
	 * @return
	 */
	public boolean updateByTimeId(SQLiteDatabase db, FriendFenceTime bean) {
		ContentValues values = new ContentValues();
		// timeId is the match key and is not changed; the other four columns are overwritten, null
		// ones included.
		values.put("bindId", bean.getBindId());
		values.put("day", bean.getDay());
		values.put("startTime", bean.getStartTime());
		values.put("endTime", bean.getEndTime());

		return db.update("t_friendFenceTime", values, "timeId=?", new String[] { bean.getTimeId() }) != 0;
	}

	/**
	 * 通过timeId判断是否存在记录
	 * 
	 * @param db
	 * @param timeId
	 * @return
	 */
	public boolean exisByTimeId(SQLiteDatabase db, String timeId) {
		Cursor c = db.query("t_friendFenceTime", new String[] { "_id" }, "timeId=?", new String[] { timeId }, null, null, null);
		// True if at least one row has this timeId.
		boolean ret = c.moveToFirst();
		c.close();
		return ret;
	}

	/**
	 * 通过timeId获得相应的记录
	 * 
	 * @param db
	 * @param timeId
	 * @return FriendFenceTime
	 */
	public FriendFenceTime getByTimeId(SQLiteDatabase db, String timeId) {
		FriendFenceTime ret = null;
		Cursor c = db.query("t_friendFenceTime", new String[] { "_id", "bindId", "day", "startTime", "endTime" }, "timeId=?",
				new String[] { timeId }, null, null, null, null);
		// Only the first matching row is used; null when none.
		if (c.moveToFirst()) {
			ret = new FriendFenceTime(c.getLong(0), timeId, c.getString(1), c.getString(2), c.getString(3), c.getString(4));
		}
		c.close();
		return ret;
	}

	/**
	 * 获得所有的时间记录
	 * 
	 * @param db
	 * @param bindId
	 * @return
	 */
	public List<FriendFenceTime> getAllByBindId(SQLiteDatabase db, String bindId) {
		List<FriendFenceTime> ret = new ArrayList<FriendFenceTime>();
		// bindId is reused from the argument; an empty list means the binding has no windows.
		Cursor c = db.query("t_friendFenceTime", new String[] { "_id", "timeId", "day", "startTime", "endTime" }, "bindId=?", new String[] { bindId }, null, null, null, null);
		while (c.moveToNext()) {
			FriendFenceTime bean = new FriendFenceTime(c.getLong(0), c.getString(1), bindId, c.getString(2), c.getString(3), c.getString(4));
			ret.add(bean);
		}
		c.close();
		return ret;
	}

	/**
	 * 通过timeId删除一条相应的记录
	 * 
	 * @param db
	 * @param timeId
	 * @return
	 */
	public boolean deleteByTimeId(SQLiteDatabase db, String timeId) {
		return db.delete("t_friendFenceTime", "timeId=?", new String[] { timeId }) != 0;
	}
	
	public boolean deleteById(SQLiteDatabase db, long _id) {
	    // SQLite column names are case-insensitive, so "_Id" matches _id.
	    return db.delete("t_friendFenceTime", "_Id=?", new String[] {
	        String.valueOf(_id),
	    }) != 0;
	}

	/**
	 * 通过bindId删除多条记录
	 * 
	 * @param db
	 * @param bindId
	 * @return
	 */
	public int clearByBindId(SQLiteDatabase db, String bindId) {
		// Returns the number of windows removed for the binding, zero if none.
		return db.delete("t_friendFenceTime", "bindId=?", new String[] { bindId });
	}

}
