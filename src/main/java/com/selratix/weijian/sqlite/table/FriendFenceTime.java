/*
 * Time slot (day, startTime, endTime) tied to a fence binding through bindId, with SQL to create
 * and drop its table and Parcelable support. Every column is TEXT except _id, so the class does no
 * parsing or range checking of the day or the times. The parcel order, _id, timeId, bindId, day,
 * startTime, endTime, is shared by writeToParcel and CREATOR and must change in both together.
 */
package com.selratix.weijian.sqlite.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：围栏绑定关系的时间记录表
 *
 * @ClassName: FriendFenceTime
 */
public class FriendFenceTime implements Parcelable {
	/**
	 * Declaring _id as INTEGER PRIMARY KEY makes SQLite assign the rowid when an insert leaves it
	 * out. timeId and bindId are plain TEXT columns with no uniqueness constraint.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE t_friendFenceTime(_id INTEGER PRIMARY KEY," +
			                                      "timeId TEXT,bindId TEXT,day TEXT,startTime TEXT,endTime TEXT)";

	public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS t_friendFenceTime";
	private long _id;// 数据库自增长ID
	private String timeId;
	private String bindId;// bindId 一条记录的唯一标识符，其他的表可以用这个id来联系起来
	private String day;
	private String startTime;
	private String endTime;

	public FriendFenceTime() {

	}

	public FriendFenceTime(long _id, String timeId, String bindId, String day,
			String startTime, String endTime) {
		this._id = _id;
		this.timeId = timeId;
		this.bindId = bindId;
		this.day = day;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match createFromParcel. Note that day is written between bindId and
		// startTime.
		dest.writeLong(_id);
		dest.writeString(timeId);
		dest.writeString(bindId);
		dest.writeString(day);
		dest.writeString(startTime);
		dest.writeString(endTime);
	}

	public static final Parcelable.Creator<FriendFenceTime> CREATOR = new Parcelable.Creator<FriendFenceTime>() {

		@Override
		public FriendFenceTime createFromParcel(Parcel in) {
			// Rebuilds the bean through the no-arg constructor, reading fields in the same order
			// writeToParcel wrote them.
			FriendFenceTime bean = new FriendFenceTime();
			bean._id = in.readLong();
			bean.timeId = in.readString();
			bean.bindId = in.readString();
			bean.day = in.readString();
			bean.startTime = in.readString();
			bean.endTime = in.readString();
			return bean;
		}

		@Override
		public FriendFenceTime[] newArray(int size) {
			return new FriendFenceTime[size];
		}
	};
}
