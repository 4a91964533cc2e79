package com.selratix.weijian.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索用户的结果；Rel：0 陌生人，1 好友，2 自己。
 */
public class SearchInfoModel implements Parcelable {

    private String uid;
    private String wid;
    private String name;
    private String imgId;
    private String tag;
    private int rel;

    public SearchInfoModel() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getRel() {
        return rel;
    }

    public void setRel(int rel) {
        this.rel = rel;
    }

    protected SearchInfoModel(Parcel in) {
        this.uid = in.readString();
        this.wid = in.readString();
        this.name = in.readString();
        this.imgId = in.readString();
        this.tag = in.readString();
        this.rel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.wid);
        dest.writeString(this.name);
        dest.writeString(this.imgId);
        dest.writeString(this.tag);
        dest.writeInt(this.rel);
    }

    public static final Parcelable.Creator<SearchInfoModel> CREATOR = new Parcelable.Creator<SearchInfoModel>() {
        @Override
        public SearchInfoModel createFromParcel(Parcel source) {
            return new SearchInfoModel(source);
        }

        @Override
        public SearchInfoModel[] newArray(int size) {
            return new SearchInfoModel[size];
        }
    };
}
