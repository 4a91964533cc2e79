// Stand-in for AMap's com.amap.api.services.route.Path: a route found by the route search, Parcelable.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No route search is made by the app, so a path only travels through Parcels: it holds nothing of its own to write.
 */
public class Path implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Path> CREATOR = new Creator<Path>() {
        @Override
        public Path createFromParcel(Parcel in) {
            return new Path();
        }

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }
    };
}
