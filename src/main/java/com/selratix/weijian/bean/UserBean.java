package com.selratix.weijian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 旧版地图上查看的用户：id、名称、头像 id，以及（可选的）所在位置。
 * 位置只在进程内使用，不写入 Parcel。
 */
public class UserBean implements Parcelable {

	private String id;
	private String name;
	private String imgId;
	/**
	 * Null when no position is known. It is not parceled, so an instance read from a Parcel always
	 * has a null latLng.
	 */
	private LatLng latLng;

	public UserBean(String id, String name, String imgId) {
		this(id, name, imgId, null);
	}

	public UserBean(String id, String name, String imgId, LatLng latLng) {
		this.id = id;
		this.name = name;
		this.imgId = imgId;
		this.latLng = latLng;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgId() {
		return imgId;
	}

	@Override
	public String toString() {
		return "UserBean [id=" + id + ", name=" + name + ", imgId=" + imgId + ", latLng=" + latLng + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the read order in CREATOR: id, name, imgId. latLng is left out on purpose.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(imgId);
	}

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
		@Override
		public UserBean createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so the three reads match the write
			// order.
			return new UserBean(in.readString(), in.readString(), in.readString());
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};
}
