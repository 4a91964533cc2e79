/*
 * Maintains t_friendFenceBinder rows, each linking a user's friend to a fence, addressed by _id or
 * by the binderId string. The caller passes the SQLiteDatabase, so connections and transactions
 * stay with the caller. Lists are fetched per user, or per user and friend. Each row becomes a
 * FriendFenceBinder built as (_id, binderId, userId, friendId, fenceId), with the query arguments
 * passed in directly instead of selected. Writes skip fields that are null or empty, so an update
 * never blanks a column.
 */
package com.selratix.weijian.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selratix.weijian.sqlite.table.FriendFenceBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * binderId userId 不为空
 */
public class FriendFenceBinderDAO extends BaseDAO
{
	@SuppressWarnings("unused")
	private static final String LTAG = "FriendFenceDAO";
	
	/**
	 * Despite its name, this query filters on binderId; exisByBinderId uses it.
	 */
	private static final String exisByFenceIdSQL = "SELECT _id FROM t_friendFenceBinder WHERE binderId=?"; // 0
	private static final String exisByIdSQL = "SELECT _id FROM t_friendFenceBinder WHERE _id=?"; // 0
	
	/**
	 * 获得改用户所有的关联记录
	 * @param db
	 * @param userId
	 * @return List<FriendFenceBinder>
	 */
	public List<FriendFenceBinder> getAll(SQLiteDatabase db, String userId)
	{
		Cursor c = db.rawQuery("SELECT _id,binderId,friendId,fenceId"	// 0,1,2,3,
				+ " FROM t_friendFenceBinder WHERE userId=?", new String[] {
				userId,
		});
		// An empty list is returned when the user has no bindings.
		List<FriendFenceBinder> ret = new ArrayList<FriendFenceBinder>();
		while (c.moveToNext())
		{
			FriendFenceBinder f = new FriendFenceBinder(c.getLong(0),
					c.getString(1),
					userId,
					c.getString(2),
					c.getString(3));
			ret.add(f);
		}
		c.close();
		return ret;
	}
	
	public List<FriendFenceBinder> getAllByFriendId(SQLiteDatabase db, String userId, String friendId)
	{
		// friendId is reused from the argument rather than selected, so fenceId moves to column 2.
		Cursor c = db.rawQuery("SELECT _id,binderId,fenceId"	// 0,1,2,
				+ " FROM t_friendFenceBinder WHERE userId=? and friendId=?", new String[] {
				userId,
				friendId,
		});
		List<FriendFenceBinder> ret = new ArrayList<FriendFenceBinder>();
		while (c.moveToNext())
		{
			FriendFenceBinder f = new FriendFenceBinder(c.getLong(0),
					c.getString(1),
					userId,
					friendId,
					c.getString(2));
			ret.add(f);
		}
		c.close();
		return ret;
	}
	
	/**
	 * 插入一条记录，返回生成的主键
	 * @param db
	 */
	public long insert(SQLiteDatabase db, FriendFenceBinder f)
	{
		// TextUtils.isEmpty skips empty strings as well as null, unlike FenceDAO, which checks
		// only for null. Skipped columns take their defaults, and the result is the new row id, or
		// -1 if the insert fails.
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(f.getBinderId()))
			values.put("binderId", f.getBinderId());
		if (!TextUtils.isEmpty(f.getUserId()))
			values.put("userId", f.getUserId());
		if (!TextUtils.isEmpty(f.getFriendId()))
			values.put("friendId", f.getFriendId());
		if (!TextUtils.isEmpty(f.getFenceId()))
			values.put("fenceId", f.getFenceId());
		return db.insert("t_friendFenceBinder", null, values);
	}
	
	/**
	 * 更新一条制定_id的记录,_id不能为null
	 * @param db
	 * @param f
	 * @return 更新成功返回true
	 */
	public boolean updateById(SQLiteDatabase db, FriendFenceBinder f)
	{
		// If every field is null or empty the values are empty and SQLiteDatabase.update throws
		// IllegalArgumentException; otherwise the result is true when at least one row changed.
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(f.getBinderId()))
			values.put("binderId", f.getBinderId());
		if (!TextUtils.isEmpty(f.getUserId()))
			values.put("userId", f.getUserId());
		if (!TextUtils.isEmpty(f.getFriendId()))
			values.put("friendId", f.getFriendId());
		if (!TextUtils.isEmpty(f.getFenceId()))
			values.put("fenceId", f.getFenceId());
		return db.update("t_friendFenceBinder", values, "_id=?", new String[] {
				String.valueOf(f.get_id()),
		}) == 0 ? false : true;
	}
	
	/**
	 * 更新一条制定FriendFenceId的记录,binderId不能为null
	 * @param db
	 * @param f
	 * @return 更新成功返回true
	 */
	public boolean updateByFriendFenceId(SQLiteDatabase db, FriendFenceBinder f)
	{
		// binderId selects the rows and is not rewritten; every row with that binderId receives
		// the same fields.
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(f.getUserId()))
			values.put("userId", f.getUserId());
		if (!TextUtils.isEmpty(f.getFriendId()))
			values.put("friendId", f.getFriendId());
		if (!TextUtils.isEmpty(f.getFenceId()))
			values.put("fenceId", f.getFenceId());
		return db.update("t_friendFenceBinder", values, "binderId=?", new String[] {
				f.getBinderId(),
		}) == 0 ? false : true;
	}
	
	/**
	 * 通过_id是否存在记录
	 * @param db - 可写
	 * @param _id
	 * @return _id? -1
	 */
	public long exisById(SQLiteDatabase db, long _id)
	{
		// -1 when absent; otherwise the stored _id, which equals the argument.
		long ret = -1;
	    Cursor c = db.rawQuery(exisByIdSQL, new String[] {
	    		String.valueOf(_id),
	    });
	    if(c.moveToFirst())
	    {
	    	ret = c.getLong(0);
	    }
	    c.close();
	    return ret;
	}
	
	/**
	 * 通过binderId是否存在记录
	 * @param db - 可写
	 * @param binderId
	 * @return _id? -1
	 */
	public long exisByBinderId(SQLiteDatabase db, String binderId)
	{
		long ret = -1;
	    // Returns the _id of the first row with this binderId, or -1.
	    Cursor c = db.rawQuery(exisByFenceIdSQL, new String[] {
	    		binderId,
	    });
	    if(c.moveToFirst())
	    {
	    	ret = c.getLong(0);
	    }
	    c.close();
	    return ret;
	}
	
	/**
	 * 通过binderId删除一条记录
	 * @param db
	 * @param binderId
	 * @return 成功删除true
	 */
	public boolean deleteByBinderId(SQLiteDatabase db, String binderId)
	{
		// True when at least one row with the binderId was deleted.
		return db.delete("t_friendFenceBinder", "binderId=?", new String[] {
				binderId,
		}) == 0 ? false : true;
	}
	
	/**
	 * 删除指定用户与好友的所有绑定记录
	 * @param db
	 * @return
	 */
	public int clearByUserIdAndFriendId(SQLiteDatabase db, String userId, String friendId)
	{
		// Returns the count deleted; the user's bindings to other friends are kept.
		return db.delete("t_friendFenceBinder", "userId=? and friendId=?", new String[] {
				userId,
				friendId,
		});
	}
}
