/*
 * Plain entity for one row of table i, with the same six fields in the same order that
 * PosOneDayDao binds and reads. It is also Parcelable: writeToParcel and CREATOR must process the
 * fields in the same sequence, since a Parcel is read back by position.
 */
package com.selratix.weijian.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table i.
 */
public class PosOneDay implements Parcelable {

    /**
     * Null until set by a caller, by PosOneDayDao.updateKeyAfterInsert after an insert, or by
     * readEntity from a row.
     */
    private Long id;
    private String friendId;
    private String userId;
    private Integer cityNum;
    private Integer posNum;
    private String day;

    public PosOneDay() {
    }

    public PosOneDay(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that PosOneDayDao.readEntity passes in.
     */
    public PosOneDay(Long id, String friendId, String userId, Integer cityNum, Integer posNum, String day) {
        this.id = id;
        this.friendId = friendId;
        this.userId = userId;
        this.cityNum = cityNum;
        this.posNum = posNum;
        this.day = day;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getCityNum() {
        return cityNum;
    }

    public void setCityNum(Integer cityNum) {
        this.cityNum = cityNum;
    }

    public Integer getPosNum() {
        return posNum;
    }

    public void setPosNum(Integer posNum) {
        this.posNum = posNum;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

	@Override
	public int describeContents() {
		// 0 declares that no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id, cityNum and posNum fields are written as nullable values, so an
		// entity without an id or numbers can still be parcelled.
		dest.writeValue(id);
		dest.writeString(friendId);
        dest.writeString(userId);
        dest.writeValue(cityNum);
        dest.writeValue(posNum);
        dest.writeString(day);
	}
	
	/**
	 * Android finds this field by the name CREATOR when unparcelling a PosOneDay.
	 */
	public static final Parcelable.Creator<PosOneDay> CREATOR = new Creator<PosOneDay>() {
        public PosOneDay[] newArray(int size) {
            return new PosOneDay[size];
        }

        public PosOneDay createFromParcel(Parcel in) {
        	PosOneDay posOneDay = new PosOneDay();
        	// Reads in writeToParcel's order (id, friendId, userId, cityNum, posNum, day); a
        	// missing id or number comes back as null.
        	posOneDay.id = (Long) in.readValue(Long.class.getClassLoader());
        	posOneDay.friendId = in.readString();
        	posOneDay.userId = in.readString();
        	posOneDay.cityNum = (Integer) in.readValue(Integer.class.getClassLoader());
        	posOneDay.posNum = (Integer) in.readValue(Integer.class.getClassLoader());
        	posOneDay.day = in.readString();
        	return posOneDay;
        }
    };
    
}
