// Stand-in for AMap's com.amap.api.maps.offlinemap.OfflineMapProvince: a province's offline map package and its cities; its size, state and percent are its cities'.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {

    private String provinceName;
    private String url;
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
        long size = 0;
        for (OfflineMapCity city : cityList)
            size += city.getSize();
        return size;
    }

    /** Loading if a city is, else waiting, else paused; done when all are; else not downloaded. */
    public int getState() {
        int state = OfflineMapManager.NOT_DOWNLOADED;
        boolean done = !cityList.isEmpty();
        for (OfflineMapCity city : cityList) {
            if (city.getState() < OfflineMapManager.DONE)
                state = Math.min(state, city.getState());
            done &= city.getState() == OfflineMapManager.DONE;
        }
        return done ? OfflineMapManager.DONE : state;
    }

    public int getcompleteCode() {
        long size = getSize();
        long fetched = 0;
        for (OfflineMapCity city : cityList)
            fetched += city.getSize() * city.getcompleteCode();
        return size == 0 ? 0 : (int) (fetched / size);
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }
}
