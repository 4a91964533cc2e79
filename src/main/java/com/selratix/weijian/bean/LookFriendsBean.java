package com.selratix.weijian.bean;

/**
 * 旧版“查看好友位置”的一项：好友信息加一次位置记录（位置字段与 LookOneDayPosBean 相同）。
 */
public class LookFriendsBean extends LookOneDayPosBean {

	/**
	 * A fixed serial version keeps the serialized form stable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String imgId;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgId() {
		return imgId;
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
}
