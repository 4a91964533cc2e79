// Stand-in for AMap's com.amap.api.location.AMapLocation: a fix (an android.location.Location) or the reason there is none.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    // Address fields: empty unless the fix was handed in with its address.
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String address = "";
    /**
     * City code and area code always stay empty in this stub; the SDK fills them in with the
     * address.
     */
    private String cityCode = "";
    private String adCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** Province, city, district, street (any tail may be missing); the address is them joined. */
    void setAddress(String... parts) {
        String[] f = new String[4];
        for (int i = 0; i < 4; i++)
            f[i] = i < parts.length && parts[i] != null ? parts[i].trim() : "";
        province = f[0];
        city = f[1];
        district = f[2];
        street = f[3];
        address = province + (city.equals(province) ? "" : city) + district + street;
    }

    /** 0 is a fix, anything else a failure. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The older SDK's form of the error code and text. */
    public AMapLocException getAMapException() {
        return new AMapLocException(errorCode, errorInfo);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
