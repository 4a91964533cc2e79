package com.selratix.weijian.sqlite.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 旧版好友某一天的记录（表 friendDay）。
 */
public class FriendDay implements Parcelable {

	private long _id;
	private String userId;
	private String friendId;
	private String name;
	private String imgId;
	private String dayTime;

	public FriendDay() {
	}

	public FriendDay(long _id, String userId, String friendId, String name, String imgId, String dayTime) {
		this._id = _id;
		this.userId = userId;
		this.friendId = friendId;
		this.name = name;
		this.imgId = imgId;
		this.dayTime = dayTime;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getDayTime() {
		return dayTime;
	}

	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}

	/**
	 * Reads in the same order writeToParcel writes: _id as a long, then userId, friendId, name,
	 * imgId and dayTime as strings. Adding or moving a field means changing both, or every later
	 * field is read shifted.
	 */
	protected FriendDay(Parcel in) {
		this._id = in.readLong();
		this.userId = in.readString();
		this.friendId = in.readString();
		this.name = in.readString();
		this.imgId = in.readString();
		this.dayTime = in.readString();
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so there are no content flags to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this._id);
		dest.writeString(this.userId);
		dest.writeString(this.friendId);
		dest.writeString(this.name);
		dest.writeString(this.imgId);
		dest.writeString(this.dayTime);
	}

	/**
	 * Parcel uses this to rebuild a FriendDay from what writeToParcel wrote; newArray only
	 * allocates, with every slot null.
	 */
	public static final Parcelable.Creator<FriendDay> CREATOR = new Parcelable.Creator<FriendDay>() {
		@Override
		public FriendDay createFromParcel(Parcel source) {
			return new FriendDay(source);
		}

		@Override
		public FriendDay[] newArray(int size) {
			return new FriendDay[size];
		}
	};
}
