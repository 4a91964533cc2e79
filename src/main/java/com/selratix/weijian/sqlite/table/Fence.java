package com.selratix.weijian.sqlite.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 旧版围栏（表 t_fence），经纬度与半径以文本保存。
 */
public class Fence implements Parcelable {

	private long _id;
	private String userId;
	private String fenceId;
	private String lon;
	private String lat;
	private String radius;
	private String address;

	public Fence() {
	}

	public Fence(long _id, String userId, String fenceId, String lon, String lat, String radius, String address) {
		this._id = _id;
		this.userId = userId;
		this.fenceId = fenceId;
		this.lon = lon;
		this.lat = lat;
		this.radius = radius;
		this.address = address;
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

	public String getFenceId() {
		return fenceId;
	}

	public void setFenceId(String fenceId) {
		this.fenceId = fenceId;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	protected Fence(Parcel in) {
		this._id = in.readLong();
		this.userId = in.readString();
		this.fenceId = in.readString();
		this.lon = in.readString();
		this.lat = in.readString();
		this.radius = in.readString();
		this.address = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this._id);
		dest.writeString(this.userId);
		dest.writeString(this.fenceId);
		dest.writeString(this.lon);
		dest.writeString(this.lat);
		dest.writeString(this.radius);
		dest.writeString(this.address);
	}

	public static final Parcelable.Creator<Fence> CREATOR = new Parcelable.Creator<Fence>() {
		@Override
		public Fence createFromParcel(Parcel source) {
			return new Fence(source);
		}

		@Override
		public Fence[] newArray(int size) {
			return new Fence[size];
		}
	};
}
