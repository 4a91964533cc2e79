/*
 * Bundles one route entry for passing between Android components: two text fields, an int
 * position, a travel mode from TYPE, an AMap Path, a latitude/longitude pair, and start and target
 * LatLonPoint values. It is filled through the full constructor or the setters. writeToParcel and
 * the protected Parcel constructor mirror each other field for field, so both must change
 * together.
 */
package com.selratix.weijian.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;

public class RouteObject implements Parcelable {
    private String title;
    private String content;
    private int position;
    private TYPE type;
    private Path routePath;
    private double latitude;
    private double longitude;
    private LatLonPoint startPoint;
    private LatLonPoint targetPoint;

    /**
     * Parceled by ordinal, so reordering or inserting constants changes what an already written
     * parcel decodes to. For example, WALK is written as 3 now and would read back as a different
     * mode if a constant were added before it.
     */
    public enum TYPE {
        BUS,
        DRIVE,
        METRO,
        WALK,
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Path getRoutePath() {
        return routePath;
    }

    public LatLonPoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLonPoint startPoint) {
        this.startPoint = startPoint;
    }

    public LatLonPoint getTargetPoint() {
        return targetPoint;
    }

    public void setTargetPoint(LatLonPoint targetPoint) {
        this.targetPoint = targetPoint;
    }

    public void setRoutePath(Path routePath) {
        this.routePath = routePath;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Stores each argument as given; the Path and the two points are kept by reference, not
     * copied.
     */
    public RouteObject(String title, String content, int position, TYPE type, Path routePath, double latitude, double longitude, LatLonPoint startPoint, LatLonPoint targetPoint) {
        this.title = title;
        this.content = content;
        this.position = position;
        this.type = type;
        this.routePath = routePath;
        this.latitude = latitude;
        this.longitude = longitude;
        this.startPoint = startPoint;
        this.targetPoint = targetPoint;
    }

    public RouteObject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.position);
        // A null mode becomes -1, a value no ordinal can take; otherwise the ordinal is written,
        // for example DRIVE as 1.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // writeParcelable records the object's class name before its data, or a null marker, so a
        // null Path or point survives the round trip as null.
        dest.writeParcelable(this.routePath, 0);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeParcelable(this.startPoint, 0);
        dest.writeParcelable(this.targetPoint, 0);
    }

    protected RouteObject(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.position = in.readInt();
        int tmpType = in.readInt();
        // Reverses the -1 encoding. Any other int indexes TYPE.values(), so 1 gives DRIVE, and a
        // value outside 0 to 3 would throw ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : TYPE.values()[tmpType];
        // The AMap class loader is passed so the class name written by writeParcelable can be
        // resolved to Path when the parcel is read.
        this.routePath = in.readParcelable(Path.class.getClassLoader());
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.startPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        this.targetPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
    }

    public static final Parcelable.Creator<RouteObject> CREATOR = new Parcelable.Creator<RouteObject>() {
        @Override
        public RouteObject createFromParcel(Parcel source) {
            return new RouteObject(source);
        }

        @Override
        public RouteObject[] newArray(int size) {
            return new RouteObject[size];
        }
    };
}
