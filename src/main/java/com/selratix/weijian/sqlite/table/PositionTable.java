package com.selratix.weijian.sqlite.table;

/**
 * 旧版一个位置点（表 friendPosition）。
 */
public class PositionTable {

	private long _id;
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;
	private String ct;
	private String ut;

	public PositionTable() {
	}

	/**
	 * latitude comes before longitude, the reverse of FriendNewPosition's lon, lat order. Only the
	 * coordinates are doubles; radius is a float and ct and ut are text.
	 */
	public PositionTable(long _id, double latitude, double longitude, float radius, String addrStr, String ct, String ut) {
		this._id = _id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.ct = ct;
		this.ut = ut;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getUt() {
		return ut;
	}

	public void setUt(String ut) {
		this.ut = ut;
	}

}
