package com.selratix.weijian.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendBean implements Parcelable {

	/**
	 * Column order here must match the INDEX_ constants below, since cursors are read by position.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE FriendManager("
            + "_id INTEGER PRIMARY KEY, "
            + "userId TEXT, "
            + "fid TEXT, "
            + "name TEXT, "
            + "rel TEXT, "
            + "pri TEXT, "
            + "imgId TEXT, "
            + "time TEXT"
            + ")";
    
	public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS FriendManager";
	
    public static final String TABLE_NAME = "FriendManager";
    
    /**
     * Content URI for the FriendManager table; it must stay in step with TABLE_NAME.
     */
    public static final String URI = "content://com.xcloud.a.weijian/db/FriendManager";
    
    public static final String NAME_ID = "_id";
    public static final String NAME_USERID = "userId";
    public static final String NAME_FID = "fid";
	public static final String NAME_FNAME = "name";
	public static final String NAME_REL = "rel";
	public static final String NAME_PRI = "pri";
	public static final String NAME_IMGID = "imgId";
	public static final String NAME_TIME = "time";
	
    /**
     * Zero-based cursor column positions, each derived from INDEX_ID, so TIME is 0 + 7 = 7.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_USERID = INDEX_ID + 1;
	public static final int INDEX_FID = INDEX_ID + 2;
	public static final int INDEX_FNAME = INDEX_ID + 3;
	public static final int INDEX_REL = INDEX_ID + 4;
	public static final int INDEX_PRI = INDEX_ID + 5;
	public static final int INDEX_IMGID = INDEX_ID + 6;
	public static final int INDEX_TIME = INDEX_ID + 7;
	
	/**
	 * -1 marks a bean that has no database row yet.
	 */
	private long _id = -1;
	private String userId;
	private String fid;
	private String name;	
	private String rel;
	private String pri;
	private String imgId;
	private String time;
	
	public FriendBean() {
		super();
	}

	public FriendBean(long _id, String userId, String fid, String name,
			String rel, String pri, String imgId, String time) {
		super();
		this._id = _id;
		this.userId = userId;
		this.fid = fid;
		this.name = name;
		this.rel = rel;
		this.pri = pri;
		this.imgId = imgId;
		this.time = time;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFid() {
		return fid;
	}
	
	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	} 

	public String getPri() {
		return pri;
	}

	public void setPri(String pri) {
		this.pri = pri;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	@Override
	public String toString() {
		return "FriendBean [_id=" + _id + ", userId=" + userId + ", fid=" + fid
				+ ", name=" + name + ", rel=" + rel + ", pri=" + pri
				+ ", imgId=" + imgId + ", time=" + time + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order written here, with pri before rel, must match createFromParcel exactly, or
	 * values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(userId);
		dest.writeString(fid);
		dest.writeString(name);
		dest.writeString(pri);
		dest.writeString(rel);
		dest.writeString(imgId);
		dest.writeString(time);
	}
	
	/**
	 * Reads fields in the same order writeToParcel wrote them; any field added must be added to
	 * both places in the same position.
	 */
	public static final Parcelable.Creator<FriendBean> CREATOR = new Creator<FriendBean>() {

		@Override
		public FriendBean createFromParcel(Parcel source) {
			FriendBean info = new FriendBean();
			info._id = source.readLong();
			info.userId = source.readString();
			info.fid = source.readString();
			info.name = source.readString();
			info.pri = source.readString();
			info.rel = source.readString();
			info.imgId = source.readString();
			info.time = source.readString();
			return info;
		}

		@Override
		public FriendBean[] newArray(int size) {
			return new FriendBean[size];
		}
		
	};
}
