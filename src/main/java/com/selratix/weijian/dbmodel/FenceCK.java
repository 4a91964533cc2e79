package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table h.
 */
public class FenceCK {

    /**
     * All fields are boxed, so null means not set; the no-arg constructor leaves every field null,
     * including the id.
     */
    private Long id;
    private String userId;
    private String friendId;
    /**
     * A Boolean rather than a boolean, so a null reload must be checked before it is unboxed.
     */
    private Boolean reload;

    public FenceCK() {
    }

    public FenceCK(Long id) {
        this.id = id;
    }

    public FenceCK(Long id, String userId, String friendId, Boolean reload) {
        this.id = id;
        this.userId = userId;
        this.friendId = friendId;
        this.reload = reload;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Boolean getReload() {
        return reload;
    }

    public void setReload(Boolean reload) {
        this.reload = reload;
    }

}
