package com.selratix.weijian.dbmodel;

/**
 * Entity mapped to table e.
 */
public class FriendMsg {

    /**
     * Boxed fields may be null; check action and read before unboxing them.
     */
    private Long id;
    private String msgid;
    private String fId;
    private String uId;
    private String content;
    private Integer action;
    /**
     * time is kept as a String and is neither parsed nor checked here.
     */
    private String time;
    private Boolean read;
    private String fName;
    private String fImgId;

    public FriendMsg() {
    }

    public FriendMsg(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order. fId and uId are both Strings, so swapping them
     * still compiles.
     */
    public FriendMsg(Long id, String msgid, String fId, String uId, String content, Integer action, String time, Boolean read, String fName, String fImgId) {
        this.id = id;
        this.msgid = msgid;
        this.fId = fId;
        this.uId = uId;
        this.content = content;
        this.action = action;
        this.time = time;
        this.read = read;
        this.fName = fName;
        this.fImgId = fImgId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getFImgId() {
        return fImgId;
    }

    public void setFImgId(String fImgId) {
        this.fImgId = fImgId;
    }

}
