// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress: the address of a point; without the geocoding server it is empty.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private String formatAddress = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String township = "";

    public String getFormatAddress() {
        return formatAddress;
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

    public String getTownship() {
        return township;
    }
}
