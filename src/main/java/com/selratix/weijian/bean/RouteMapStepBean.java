package com.selratix.weijian.bean;

/**
 * 旧版路线图上的一个点。
 */
public class RouteMapStepBean {

	/**
	 * Stays zero unless set from outside, since the class has no setters.
	 */
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
