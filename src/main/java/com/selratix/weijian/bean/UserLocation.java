package com.selratix.weijian.bean;

/**
 * 旧版的定位结果：经纬度、精度、时间与地址。
 */
public class UserLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String time;
	private String addrStr;

	/**
	 * A fresh instance has zero coordinates and radius and a null time and address until the
	 * setters run.
	 */
	public UserLocation() {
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

}
