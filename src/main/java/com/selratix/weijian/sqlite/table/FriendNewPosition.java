package com.selratix.weijian.sqlite.table;

/**
 * 旧版好友的最新位置（表 friendNewPosition），数值以文本保存。
 */
public class FriendNewPosition {

	private long _id;
	private String userId;
	private String friendId;
	/**
	 * radius, lon and lat are held as text. Whoever reads them parses them, and null or
	 * non-numeric strings are kept as given.
	 */
	private String radius;
	private String lon;
	private String lat;
	private String ct;
	private String ut;
	private String name;
	private String imgId;
	private String addr;

	public FriendNewPosition() {
	}

	/**
	 * Coordinates come lon before lat here, the reverse of PositionTable's latitude, longitude
	 * order. All arguments after _id are Strings, so a swap still compiles.
	 */
	public FriendNewPosition(long _id, String userId, String friendId, String radius, String lon, String lat, String ct, String ut, String name, String imgId, String addr) {
		this._id = _id;
		this.userId = userId;
		this.friendId = friendId;
		this.radius = radius;
		this.lon = lon;
		this.lat = lat;
		this.ct = ct;
		this.ut = ut;
		this.name = name;
		this.imgId = imgId;
		this.addr = addr;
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

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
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

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

}
