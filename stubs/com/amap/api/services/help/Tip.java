// Stand-in for AMap's com.amap.api.services.help.Tip: one input suggestion, Parcelable.
package com.amap.api.services.help;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class Tip implements Parcelable {

    private String name;
    private String district;
    private LatLonPoint point;

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(district);
        dest.writeParcelable(point, flags);
    }

    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel in) {
            Tip t = new Tip();
            t.name = in.readString();
            t.district = in.readString();
            t.point = in.readParcelable(LatLonPoint.class.getClassLoader());
            return t;
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
}
