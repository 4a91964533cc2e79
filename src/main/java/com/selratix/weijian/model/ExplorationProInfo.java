/*
 * Holds four instance fields, two strings and two ints, behind plain getters and setters, and lets
 * Android flatten them into a Parcel and rebuild them so an instance can be passed between
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.selratix.weijian.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExplorationProInfo implements Parcelable {
    String proName;
    String proPinyin;
    int num;
    int initColor;

    @Override
    public String toString() {
        return "ExplorationProInfo{" +
                "proName='" + proName + '\'' +
                ", proPinyin='" + proPinyin + '\'' +
                ", num=" + num +
                ", initColor=" + initColor +
                '}';
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProPinyin() {
        return proPinyin;
    }

    public void setProPinyin(String proPinyin) {
        this.proPinyin = proPinyin;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getInitColor() {
        return initColor;
    }

    public void setInitColor(int initColor) {
        this.initColor = initColor;
    }

    public ExplorationProInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes proName, proPinyin, num, initColor in that order, and the Parcel constructor reads
     * back in that same sequence. A field added or moved here must change there at the same
     * position, or every later value is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.proName);
        dest.writeString(this.proPinyin);
        dest.writeInt(this.num);
        dest.writeInt(this.initColor);
    }

    protected ExplorationProInfo(Parcel in) {
        this.proName = in.readString();
        this.proPinyin = in.readString();
        this.num = in.readInt();
        this.initColor = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling; createFromParcel hands
     * the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<ExplorationProInfo> CREATOR = new Parcelable.Creator<ExplorationProInfo>() {
        @Override
        public ExplorationProInfo createFromParcel(Parcel source) {
            return new ExplorationProInfo(source);
        }

        @Override
        public ExplorationProInfo[] newArray(int size) {
            return new ExplorationProInfo[size];
        }
    };
}
