package com.selratix.weijian.sqlite.table;

/**
 * 旧版用户设置项（表 userSetting）。
 */
public class UserSetting {

	private long _id;
	private String userId;
	private String setName;
	private String setValue;

	public UserSetting() {
	}

	/**
	 * One row holds one named setting for one user. The value is kept as text, so callers convert
	 * it themselves.
	 */
	public UserSetting(long _id, String userId, String setName, String setValue) {
		this._id = _id;
		this.userId = userId;
		this.setName = setName;
		this.setValue = setValue;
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

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getSetValue() {
		return setValue;
	}

	public void setSetValue(String setValue) {
		this.setValue = setValue;
	}

}
