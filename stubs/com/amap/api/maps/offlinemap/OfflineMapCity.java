// Stand-in for AMap's com.amap.api.maps.offlinemap.OfflineMapCity: a city's offline map package.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    private String city;
    private String code;
    private String url;
    private long size;
    private int state;
    private int completeCode;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    void setCode(String code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }
}
