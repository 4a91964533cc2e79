/*
 * Record that ties a user and one of their friends to a fence. It carries SQL to create and drop
 * its table, and Parcelable support so it can be passed between Android components. Fields map one
 * to one onto the table's columns. writeToParcel and CREATOR must keep the same field order (_id,
 * binderId, userId, friendId, fenceId), or values are read into the wrong fields.
 */
package com.selratix.weijian.sqlite.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：友圈用户与围栏的绑定信息
 * 
 * @ClassName: FriendFenceBinder
 */
public class FriendFenceBinder implements Parcelable {
	/**
	 * Declaring _id as INTEGER PRIMARY KEY makes SQLite assign the rowid when an insert leaves it
	 * out. The other ids are stored as TEXT.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE t_friendFenceBinder("
			+ "_id INTEGER PRIMARY KEY,binderId TEXT,userId TEXT,friendId TEXT,fenceId TEXT)";

	public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS t_friendFenceBinder";
	long _id;// 数据库自增长ID
	String binderId;// binderId 一条记录的唯一标识符，其他的表可以用这个id来联系起来
	String userId;// userId 创建这条记录的用户，一般为登陆用户
	String friendId;// friendId 该用户的好友编号，用作监控、轨迹查看
	String fenceId;

	public FriendFenceBinder() {

	}

	public FriendFenceBinder(long _id, String binderId, String userId, String friendId,
			String fenceId) {
		this._id = _id;
		this.binderId = binderId;
		this.userId = userId;
		this.friendId = friendId;
		this.fenceId = fenceId;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getBinderId() {
		return binderId;
	}

	public void setBinderId(String binderId) {
		this.binderId = binderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFenceId() {
		return fenceId;
	}

	public void setFenceId(String fenceId) {
		this.fenceId = fenceId;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in createFromParcel. Adding a field means adding
		// it at the same spot in both places.
		dest.writeLong(_id);
		dest.writeString(binderId);
		dest.writeString(userId);
		dest.writeString(friendId);
		dest.writeString(fenceId);
	}

	public static final Parcelable.Creator<FriendFenceBinder> CREATOR = new Parcelable.Creator<FriendFenceBinder>() {
		@Override
		public FriendFenceBinder createFromParcel(Parcel in) {
			// Uses the no-arg constructor and assigns fields directly, reading them in exactly the
			// order writeToParcel wrote them.
			FriendFenceBinder bean = new FriendFenceBinder();
			bean._id = in.readLong();
			bean.binderId = in.readString();
			bean.userId = in.readString();
			bean.friendId = in.readString();
			bean.fenceId = in.readString();
			return bean;
		}

		@Override
		public FriendFenceBinder[] newArray(int size) {
			return new FriendFenceBinder[size];
		}
	};
}
