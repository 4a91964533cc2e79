/*
 * Holds fifteen nullable fields of one record (one Long id, eight Strings and six Integers) and
 * carries them between Android components as a Parcelable. Values are set through the full
 * constructor or the setters, or rebuilt by CREATOR from a Parcel. writeToParcel and
 * createFromParcel must visit the fields in the same order, because a Parcel is read back by
 * position, not by name; a new field has to be added at the same place in both.
 */
package com.selratix.weijian.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
	private Long id;
    private String msgId;
    private String userId;
    private String sendId;
    private String sImgId;
    private String sName;
    private String fileId;
    private String time;
    private Integer length;
    private Integer isSend;
    private Integer isMarkReceive;
    private Integer type;
    private String filePath;
    private Integer isReadStatus;
    private Integer isSendSuccess;
    
    /**
     * Used by createFromParcel, which then assigns each field directly.
     */
    public Device() {
    	
    }
    
    /**
     * Sets only id; every other field stays null.
     */
    public Device(Long id) {
        this.id = id;
    }

    /**
     * Arguments are in field declaration order, which is also the order writeToParcel uses.
     */
    public Device(Long id, String msgId, String userId, String sendId, String sImgId, String sName, String fileId,
            String time, Integer length, Integer isSend, Integer isMarkReceive, Integer type, String filePath,
            Integer isReadStatus, Integer isSendSuccess) {
        this.id = id;
        this.msgId = msgId;
        this.userId = userId;
        this.sendId = sendId;
        this.sImgId = sImgId;
        this.sName = sName;
        this.fileId = fileId;
        this.time = time;
        this.length = length;
        this.isSend = isSend;
        this.isMarkReceive = isMarkReceive;
        this.type = type;
        this.filePath = filePath;
        this.isReadStatus = isReadStatus;
        this.isSendSuccess = isSendSuccess;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getSImgId() {
        return sImgId;
    }

    public void setSImgId(String sImgId) {
        this.sImgId = sImgId;
    }

    public String getSName() {
        return sName;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getIsSend() {
        return isSend;
    }

    public void setIsSend(Integer isSend) {
        this.isSend = isSend;
    }

    public Integer getIsMarkReceive() {
        return isMarkReceive;
    }

    public void setIsMarkReceive(Integer isMarkReceive) {
        this.isMarkReceive = isMarkReceive;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public Integer getIsReadStatus() {
        return isReadStatus;
    }

    public void setIsReadStatus(Integer isReadStatus) {
        this.isReadStatus = isReadStatus;
    }
    
    public Integer getIsSendSuccess() {
        return isSendSuccess;
    }

    public void setIsSendSuccess(Integer isSendSuccess) {
        this.isSendSuccess = isSendSuccess;
    }

	/**
	 * 0 declares that the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps null for id and the Integer fields, so unset fields may be parcelled.
		dest.writeValue(id);
        // writeString also accepts null, so the String fields need no null handling.
        dest.writeString(msgId);
        dest.writeString(userId);
        dest.writeString(sendId);
        dest.writeString(sImgId);
        dest.writeString(sName);
        dest.writeString(fileId);
        dest.writeString(time);
        // writeValue tags each Integer with its type, which lets createFromParcel cast the result
        // back; for example, length 5 returns as Integer 5 and a null isSend returns as null.
        dest.writeValue(length);
        dest.writeValue(isSend);
        dest.writeValue(isMarkReceive);
        dest.writeValue(type);
        dest.writeString(filePath);
        dest.writeValue(isReadStatus);
        dest.writeValue(isSendSuccess);
		
	}
	
	/**
	 * Android looks up this public static field by the name CREATOR to rebuild a Device from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Device> CREATOR = new Creator<Device>() {
        public Device[] newArray(int size) {
            // Only allocates the array; its slots start as null.
            return new Device[size];
        }

        // Reads fields in the same order writeToParcel wrote them; null numeric fields come back
        // null after a round trip.
        public Device createFromParcel(Parcel in) {
        	Device dev = new Device();
        	// The cast to Long holds because writeValue stored id with its Long type tag; reading
        	// in any other order than writeToParcel's would hand a mismatched slot to these casts
        	// and fail.
        	dev.id = (Long) in.readValue(Long.class.getClassLoader());
            dev.msgId = in.readString();
            dev.userId = in.readString();
            dev.sendId = in.readString();
            dev.sImgId = in.readString();
            dev.sName = in.readString();
            dev.fileId = in.readString();
            dev.time = in.readString();
            dev.length = (Integer) in.readValue(Integer.class.getClassLoader());
            dev.isSend = (Integer) in.readValue(Integer.class.getClassLoader());
            dev.isMarkReceive = (Integer) in.readValue(Integer.class.getClassLoader());
            dev.type = (Integer) in.readValue(Integer.class.getClassLoader());
            // filePath comes after the four Integer flags and before isReadStatus, matching its
            // place in writeToParcel.
            dev.filePath = in.readString();
            dev.isReadStatus = (Integer) in.readValue(Integer.class.getClassLoader());
            dev.isSendSuccess = (Integer) in.readValue(Integer.class.getClassLoader());
            return dev;
        }
    };
	
}
