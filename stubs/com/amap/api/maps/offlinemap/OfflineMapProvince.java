// Stand-in for AMap's com.amap.api.maps.offlinemap.OfflineMapProvince: a province's offline map package and its cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {

    private String provinceName;
    private String url;
    private long size;
    private int state;
    private int completeCode;
    private final ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }
}
