package com.selratix.weijian.sqlite.table;

/**
 * 旧版好友消息（表 FriendMessage）。
 */
public class FriendMessageTable {

	private long _id;
	private String msgId;
	private String userId;
	private String friendId;
	private String content;
	private int action;
	private String name;
	private String imgID;
	private String time;
	private boolean isNew;

	public FriendMessageTable() {
	}

	/**
	 * Seven of the arguments are Strings, so swapped ones such as userId and friendId still
	 * compile. No value is checked, so null and any action value are stored as given.
	 */
	public FriendMessageTable(long _id, String msgId, String userId, String friendId, String content, int action, String name, String imgID, String time, boolean isNew) {
		this._id = _id;
		this.msgId = msgId;
		this.userId = userId;
		this.friendId = friendId;
		this.content = content;
		this.action = action;
		this.name = name;
		this.imgID = imgID;
		this.time = time;
		this.isNew = isNew;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The flag's accessors are isNew and setNew, not getIsNew or setIsNew.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}
