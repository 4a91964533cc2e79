package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table c.
 */
public class PosDay {

    /**
     * day is stored as a String that this class neither parses nor validates. Every field may be
     * null.
     */
    private Long id;
    private String friendId;
    private String userId;
    private String day;

    public PosDay() {
    }

    public PosDay(Long id) {
        this.id = id;
    }

    public PosDay(Long id, String friendId, String userId, String day) {
        this.id = id;
        this.friendId = friendId;
        this.userId = userId;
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

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

}
