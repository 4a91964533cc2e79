// Stand-in for AMap's com.amap.api.maps.offlinemap.OfflineMapManager: the offline map server offers no cities here, so the lists are empty and a download is refused.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private static final String NO_SUCH_CITY = "无效的参数 - IllegalArgumentException";

    private final OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>();
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>();
    }

    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        return new ArrayList<OfflineMapCity>();
    }

    public OfflineMapCity getItemByCityName(String cityName) {
        return null;
    }

    public OfflineMapProvince getItemByProvinceName(String provinceName) {
        return null;
    }

    public void downloadByCityName(String cityName) throws AMapException {
        throw new AMapException(NO_SUCH_CITY);
    }

    public void downloadByCityCode(String cityCode) throws AMapException {
        throw new AMapException(NO_SUCH_CITY);
    }

    public void downloadByProvinceName(String provinceName) throws AMapException {
        throw new AMapException(NO_SUCH_CITY);
    }

    public void pause() {
    }

    /** Nothing is downloaded, so there is nothing to remove. */
    public void remove(String cityName) {
        listener.onRemove(false, cityName, "没有该城市");
    }

    public void destroy() {
    }
}
