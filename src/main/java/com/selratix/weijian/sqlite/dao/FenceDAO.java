/*
 * Reads and writes geofence rows in t_fence through a SQLiteDatabase the caller passes in, so
 * opening the database and running transactions stay with the caller. Rows belong to a user by
 * userId and are addressed by the _id key or by the fenceId string. Each lookup builds a Fence as
 * (_id, userId, fenceId, lon, lat, radius, address). The key given as the query argument is passed
 * straight in rather than read back, and lon, lat and radius are read as strings. Inserts and
 * updates write only the fields that are non-null.
 */
package com.selratix.weijian.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selratix.weijian.sqlite.table.Fence;

import java.util.ArrayList;
import java.util.List;

public class FenceDAO extends BaseDAO
{
	/**
	 * The column positions noted beside each query must match the cursor indexes read below, and
	 * the key used in the WHERE clause is mostly left out of the select list.
	 */
	private static final String getAllSQL = "SELECT _id,fenceId,lon,lat,radius,address"		// 0,1,2,3,4,5
			+ " FROM t_fence WHERE userId=?";
	private static final String exisByIdSQL = "SELECT _id FROM t_fence WHERE _id=?";	// 0
	private static final String exisByFenceIdSQL = "SELECT _id FROM t_fence WHERE fenceId=?";		// 0
	private static final String getByIdSQL = "SELECT userId,fenceId,lon,lat,radius,address"	// 0,1,2,3,4,5
		+ " FROM t_fence WHERE _id=?";
	private static final String getByFenceIdSQL = "SELECT _id,userId,lon,lat,radius,address"	// 0,1,2,3,4,5
			+ " FROM t_fence WHERE fenceId=?";
	private static final String getByFenceIdAndUserIdSQL = "SELECT _id,lon,lat,radius,address FROM t_fence WHERE fenceId=? and userId=?";
	
	public List<Fence> getAll(SQLiteDatabase db, String userId)
	{
		ArrayList<Fence> ret = new ArrayList<Fence>();
		// Each matching row becomes one Fence in cursor order; with no rows the result is an empty
		// list, not null.
		Cursor c = db.rawQuery(getAllSQL, new String[] {
				userId,
		});
		while (c.moveToNext())
		{
			Fence f = new Fence(c.getLong(0),
					userId,
					c.getString(1),
					c.getString(2),
					c.getString(3),
					c.getString(4),
					c.getString(5));
			ret.add(f);
		}
		c.close();
		return ret;
	}
	
	/**
	 * 插入一条可用的记录
	 * @param db
	 * @param f userId, fenceId, lon, lat, radius 不能为null
	 * @return
	 */
	public long insert(SQLiteDatabase db, Fence f)
	{
		// Null fields are left out so the column defaults apply. If every field is null the values
		// are empty, and with no null-column hack db.insert returns -1 instead of a row id.
		ContentValues values = new ContentValues();
		if(f.getUserId() != null)
			values.put("userId", f.getUserId());
		if(f.getFenceId() != null)
			values.put("fenceId", f.getFenceId());
		if(f.getLon() != null)
			values.put("lon", f.getLon());
		if(f.getLat() != null)
			values.put("lat", f.getLat());
		if(f.getRadius() != null)
			values.put("radius", f.getRadius());
		if(f.getAddress() != null)
			values.put("address", f.getAddress());
		return db.insert("t_fence", null, values);
	}
	
	/**
	 * 更新记录,_id 不能为null // userId, fenceId, lon, lat, radius, address
	 * @param db
	 * @param f 更新的记录
	 * @return
	 */
	public boolean updateById(SQLiteDatabase db, Fence f)
	{
		// Null fields keep their stored values rather than being cleared. If every field is null
		// the values are empty and SQLiteDatabase.update throws IllegalArgumentException.
		ContentValues values = new ContentValues();
		if(f.getUserId() != null)
			values.put("userId", f.getUserId());
		if(f.getFenceId() != null)
			values.put("fenceId", f.getFenceId());
		if(f.getLon() != null)
			values.put("lon", f.getLon());
		if(f.getLat() != null)
			values.put("lat", f.getLat());
		if(f.getRadius() != null)
			values.put("radius", f.getRadius());
		if(f.getAddress() != null)
			values.put("address", f.getAddress());
		return db.update("t_fence", values, "_id=?", new String[]{
				String.valueOf(f.get_id()),
				}) != 0;
	}
	
	/**
	 * 更新记录,fenceId 不能为null // userId, lon, lat, radius, address
	 * @param db
	 * @param f 更新的记录
	 * @return
	 */
	public boolean updateByFenceId(SQLiteDatabase db, Fence f)
	{
		// fenceId is the match key here, so it is not written; every row sharing that fenceId gets
		// the same fields, and the result is true if any row changed.
		ContentValues values = new ContentValues();
		if(f.getUserId() != null)
			values.put("userId", f.getUserId());
		if(f.getLon() != null)
			values.put("lon", f.getLon());
		if(f.getLat() != null)
			values.put("lat", f.getLat());
		if(f.getRadius() != null)
			values.put("radius", f.getRadius());
		if(f.getAddress() != null)
			values.put("address", f.getAddress());
		return db.update("t_fence", values, "fenceId=?", new String[]{
				f.getFenceId(),
				}) != 0;
	}
	
	/**
	 * 通过_id判断记录是否存在
	 * @param db
	 * @param id _id
	 */
	public long exisById(SQLiteDatabase db, long id)
	{
		// -1 means absent; on a hit the stored _id, which equals the argument, is returned.
		long ret = -1;
	    Cursor c = db.rawQuery(exisByIdSQL, new String[] {
	    		String.valueOf(id),
	    });
	    if(c.moveToFirst())
	    {
	    	ret = c.getLong(0);
	    }
	    c.close();
	    return ret;
	}
	
	/**
	 * 通过fenceId判断记录是否存在
	 * @param db
	 * @param fenceId
	 */
	public long exisByFenceId(SQLiteDatabase db, String fenceId)
	{
		// Turns a fenceId into the _id of the first matching row, or -1 when there is none.
		long ret = -1;
	    Cursor c = db.rawQuery(exisByFenceIdSQL, new String[] {
	    		fenceId,
	    });
	    if(c.moveToFirst())
	    {
	    	ret = c.getLong(0);
	    }
	    c.close();
	    return ret;
	}
	
	/**
	 * 通过_id(primary key) 获得一条记录
	 * @param db
	 * @param _id 
	 * @return (not null)? Fence: null
	 */
	public Fence getById(SQLiteDatabase db, long _id)
	{
		Fence ret = null;
		Cursor c = db.rawQuery(getByIdSQL, new String[] {
				String.valueOf(_id),
		});
		if (c.moveToFirst()) {
			ret = new Fence(_id,
					c.getString(0),
					c.getString(1),
					c.getString(2),
					c.getString(3),
					c.getString(4),
					c.getString(5));
		}
		c.close();
		return ret;
	}
	
	/**
	 * 通过fenceId获得一条记录
	 * @param db
	 * @param fenceId 
	 * @return (not null)? Fence: null
	 */
	public Fence getByFenceId(SQLiteDatabase db, String fenceId)
	{
		Fence ret = null;
		Cursor c = db.rawQuery(getByFenceIdSQL, new String[] {
				fenceId,
		});
		// If several rows share the fenceId, only the first one the cursor returns is used.
		if (c.moveToFirst()) {
			ret = new Fence(c.getLong(0),
					c.getString(1),
					fenceId,
					c.getString(2),
					c.getString(3),
					c.getString(4),
					c.getString(5));
		}
		c.close();
		return ret;
	}
	
	public Fence getByFenceIdAndUserId(SQLiteDatabase db, String fenceId, String userId)
	{
		Fence ret = null;
		Cursor c = db.rawQuery(getByFenceIdAndUserIdSQL, new String[] {
				fenceId,
				userId,
		});
		if (c.moveToFirst()) {
			// Only five columns are selected, so the indexes sit one lower than in getByFenceId:
			// lon is at 1 and address at 4.
			ret = new Fence(c.getLong(0),
					userId,
					fenceId,
					c.getString(1),
					c.getString(2),
					c.getString(3),
					c.getString(4));
		}
		c.close();
		return ret;
	}
	
	public boolean deleteByFenceId(SQLiteDatabase db, String fenceId)
	{
		// True when at least one row was removed.
		return db.delete("t_fence", "fenceId=?", new String[] {
				fenceId,
		}) != 0;
	}
	
	/**
	 * 删除指定用户的所有围栏记录
	 * @param db
	 * @param userId
	 * @return
	 */
	public int clear(SQLiteDatabase db, String userId)
	{
		// Returns the number of rows deleted, zero when the user had no fences.
		return db.delete("t_fence", "userId=?", new String[]{
				userId,
		});
	}
}
