package com.selratix.weijian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 旧版“一天轨迹动画”页的参数：好友、日期（毫秒）、当天的位置列表与当前选中的位置。
 */
public class AnimOneDayPosBean implements Parcelable {

	private String id;
	private String imgId;
	private String name;
	private long day;
	private int position;
	private List<LookOneDayPosBean> lookOneDayPosBeans;

	public AnimOneDayPosBean() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDay() {
		return day;
	}

	public void setDay(long day) {
		this.day = day;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public List<LookOneDayPosBean> getLookOneDayPosBeans() {
		return lookOneDayPosBeans;
	}

	public void setLookOneDayPosBeans(List<LookOneDayPosBean> lookOneDayPosBeans) {
		this.lookOneDayPosBeans = lookOneDayPosBeans;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel field for field.
		dest.writeString(id);
		dest.writeString(imgId);
		dest.writeString(name);
		dest.writeLong(day);
		dest.writeInt(position);
		// The elements must be types Parcel.writeList can write. They are read back with
		// LookOneDayPosBean's class loader.
		dest.writeList(lookOneDayPosBeans);
	}

	/**
	 * readArrayList returns a raw ArrayList, hence the unchecked assignment below.
	 */
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<AnimOneDayPosBean> CREATOR = new Parcelable.Creator<AnimOneDayPosBean>() {
		@Override
		public AnimOneDayPosBean createFromParcel(Parcel in) {
			AnimOneDayPosBean bean = new AnimOneDayPosBean();
			bean.id = in.readString();
			bean.imgId = in.readString();
			bean.name = in.readString();
			bean.day = in.readLong();
			bean.position = in.readInt();
			// A null list written here reads back as null.
			bean.lookOneDayPosBeans = in.readArrayList(LookOneDayPosBean.class.getClassLoader());
			return bean;
		}

		@Override
		public AnimOneDayPosBean[] newArray(int size) {
			return new AnimOneDayPosBean[size];
		}
	};
}
