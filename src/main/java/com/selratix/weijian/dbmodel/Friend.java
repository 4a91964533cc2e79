package com.selratix.weijian.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table a.
 */
public class Friend implements Parcelable {

    /**
     * Every field is boxed or a String, so any of them may be null. Check dtype, step, unlocation,
     * auth and fauth for null before unboxing them.
     */
    private Long id;
    private String friendId;
    private String userId;
    private String name;
    private String remark;
    private String imgId;
    private String rel;
    private String pri;
    private String ft;
    private String lt;
    private String tag;
    private String battery;
    private String wid;
    private Integer dtype;
    private Integer step;
    private String sim;
    private String mid;
    private Integer unlocation;
    private Integer auth;
    private Integer fauth;

    public Friend() {
    }

    public Friend(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order. With this many String parameters, two swapped
     * arguments still compile, so match each argument to its name.
     */
    public Friend(Long id, String friendId, String userId, String name, String remark, String imgId, String rel, String pri, String ft, String lt, String tag, String battery, String wid, Integer dtype, Integer step, String sim, String mid, Integer unlocation, Integer auth, Integer fauth) {
        this.id = id;
        this.friendId = friendId;
        this.userId = userId;
        this.name = name;
        this.remark = remark;
        this.imgId = imgId;
        this.rel = rel;
        this.pri = pri;
        this.ft = ft;
        this.lt = lt;
        this.tag = tag;
        this.battery = battery;
        this.wid = wid;
        this.dtype = dtype;
        this.step = step;
        this.sim = sim;
        this.mid = mid;
        this.unlocation = unlocation;
        this.auth = auth;
        this.fauth = fauth;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getPri() {
        return pri;
    }

    public void setPri(String pri) {
        this.pri = pri;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getLt() {
        return lt;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public Integer getDtype() {
        return dtype;
    }

    public void setDtype(Integer dtype) {
        this.dtype = dtype;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Integer getUnlocation() {
        return unlocation;
    }

    public void setUnlocation(Integer unlocation) {
        this.unlocation = unlocation;
    }

    public Integer getAuth() {
        return auth;
    }

    public void setAuth(Integer auth) {
        this.auth = auth;
    }

    public Integer getFauth() {
        return fauth;
    }

    public void setFauth(Integer fauth) {
        this.fauth = fauth;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel exactly. Adding,
        // removing or moving a field on only one side shifts every later value. Boxed fields go
        // through writeValue so that a null survives the round trip, which writeLong or writeInt
        // cannot do.
        dest.writeValue(id);
        dest.writeString(friendId);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeString(imgId);
        dest.writeString(rel);
        dest.writeString(pri);
        dest.writeString(ft);
        dest.writeString(lt);
        dest.writeString(tag);
        dest.writeString(battery);
        dest.writeString(wid);
        dest.writeValue(dtype);
        dest.writeValue(step);
        dest.writeString(sim);
        dest.writeString(mid);
        dest.writeValue(unlocation);
        dest.writeValue(auth);
        dest.writeValue(fauth);
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Creator<Friend>() {
        public Friend[] newArray(int size) {
            return new Friend[size];
        }

        public Friend createFromParcel(Parcel in) {
            // Built with the no-arg constructor and filled field by field, in the same order
            // writeToParcel wrote them.
            Friend entity = new Friend();
            // readValue(null) uses the default class loader, which is enough for Long and Integer.
            // Each cast must match the type that writeValue wrote at the same position.
            entity.id = (Long) in.readValue(null);
            entity.friendId = in.readString();
            entity.userId = in.readString();
            entity.name = in.readString();
            entity.remark = in.readString();
            entity.imgId = in.readString();
            entity.rel = in.readString();
            entity.pri = in.readString();
            entity.ft = in.readString();
            entity.lt = in.readString();
            entity.tag = in.readString();
            entity.battery = in.readString();
            entity.wid = in.readString();
            entity.dtype = (Integer) in.readValue(null);
            entity.step = (Integer) in.readValue(null);
            entity.sim = in.readString();
            entity.mid = in.readString();
            entity.unlocation = (Integer) in.readValue(null);
            entity.auth = (Integer) in.readValue(null);
            entity.fauth = (Integer) in.readValue(null);
            return entity;
        }
    };

}
