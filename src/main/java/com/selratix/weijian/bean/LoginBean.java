package com.selratix.weijian.bean;

/**
 * 旧版登录返回的一项：用户信息与上次位置。
 */
public class LoginBean {

	private String id;
	private String name;
	private String imgID;
	/**
	 * Coordinates and radius are kept as strings, so callers must parse them before any
	 * arithmetic.
	 */
	private String lon;
	private String lat;
	private String radius;
	private String addr;
	private String time;

	public LoginBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgID() {
		return imgID;
	}

	public void setImgID(String imgID) {
		this.imgID = imgID;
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

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
