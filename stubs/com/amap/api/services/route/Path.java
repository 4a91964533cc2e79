// Stand-in for AMap's com.amap.api.services.route.Path: a route found by the route search, Parcelable.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Made by the RouteSearch stand-in; travels through Parcels with its distance (metres) and duration (seconds).
 */
public class Path implements Parcelable {

    private float distance;
    private long duration;

    public Path() {
    }

    protected Path(Parcel in) {
        distance = in.readFloat();
        duration = in.readLong();
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeLong(duration);
    }

    public static final Creator<Path> CREATOR = new Creator<Path>() {
        @Override
        public Path createFromParcel(Parcel in) {
            return new Path(in);
        }

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }
    };
}
