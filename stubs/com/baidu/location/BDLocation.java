// Stand-in for Baidu's com.baidu.location.BDLocation: a fix, or by its type the reason there is none.
package com.baidu.location;

public class BDLocation {

    /** Network fix. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix: nothing to locate by. */
    public static final int TypeCriteriaException = 62;

    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    // A fix handed in as coordinates comes with no address.
    private String addrStr = "";
    private String time;

    BDLocation(int locType, double latitude, double longitude, String time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Always 0 here; the SDK gives the fix's accuracy radius.
     */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getTime() {
        return time;
    }
}
