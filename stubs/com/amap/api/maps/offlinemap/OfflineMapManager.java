// Stand-in for AMap's com.amap.api.maps.offlinemap.OfflineMapManager: AMap's offline map server is not reachable and the map view draws nothing, so no map data is fetched. The provinces and cities on offer are what a test or the "amap.offline" setting hands in (else none); a download goes through the SDK's states at 10 MB a second, reported off the UI thread, and what is downloaded is kept for the process.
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

    /** The SDK's states, as getState() gives them. */
    static final int LOADING = 0;
    static final int WAITING = 2;
    static final int PAUSED = 3;
    static final int DONE = 4;
    static final int NOT_DOWNLOADED = 6;

    private static final String NO_SUCH_CITY = "无效的参数 - IllegalArgumentException";
    private static final long STEP_MS = 100;
    private static final long STEP_BYTES = 1024 * 1024;

    private static ArrayList<OfflineMapProvince> provinces = parse(System.getProperty("amap.offline"));
    /** The open manager's listener, which the download thread reports to. */
    private static OfflineMapDownloadListener current;
    private static Thread worker;

    /**
     * The catalog from now on, nothing downloaded (for tests); overrides the system property
     * "amap.offline", of the same form: province:city,code,size;city,code,size|province:..., sizes
     * in bytes.
     */
    public static synchronized void setTestCatalog(String catalog) {
        provinces = parse(catalog);
    }

    private static ArrayList<OfflineMapProvince> parse(String catalog) {
        ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
        if (catalog != null)
            for (String p : catalog.split("\\|")) {
                String[] nameCities = p.split(":", 2);
                OfflineMapProvince province = new OfflineMapProvince();
                province.setProvinceName(nameCities[0]);
                for (String c : nameCities[1].split(";")) {
                    String[] f = c.split(",");
                    OfflineMapCity city = new OfflineMapCity();
                    city.setCity(f[0]);
                    city.setCode(f[1]);
                    city.setSize(Long.parseLong(f[2]));
                    city.setState(NOT_DOWNLOADED);
                    province.getCityList().add(city);
                }
                list.add(province);
            }
        return list;
    }

    private final OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        current = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>(provinces);
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return cities(DONE, DONE);
    }

    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        return cities(LOADING, PAUSED);
    }

    /** The cities whose state lies between the two. */
    private static synchronized ArrayList<OfflineMapCity> cities(int from, int to) {
        ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince province : provinces)
            for (OfflineMapCity city : province.getCityList())
                if (city.getState() >= from && city.getState() <= to)
                    list.add(city);
        return list;
    }

    public OfflineMapCity getItemByCityName(String cityName) {
        for (OfflineMapCity city : cities(LOADING, NOT_DOWNLOADED))
            if (city.getCity().equals(cityName))
                return city;
        return null;
    }

    public OfflineMapProvince getItemByProvinceName(String provinceName) {
        for (OfflineMapProvince province : provinces)
            if (province.getProvinceName().equals(provinceName))
                return province;
        return null;
    }

    public void downloadByCityName(String cityName) throws AMapException {
        download(getItemByCityName(cityName));
    }

    public void downloadByCityCode(String cityCode) throws AMapException {
        OfflineMapCity found = null;
        for (OfflineMapCity city : cities(LOADING, NOT_DOWNLOADED))
            if (found == null && city.getCode().equals(cityCode))
                found = city;
        download(found);
    }

    public void downloadByProvinceName(String provinceName) throws AMapException {
        OfflineMapProvince province = getItemByProvinceName(provinceName);
        if (province == null)
            throw new AMapException(NO_SUCH_CITY);
        for (OfflineMapCity city : province.getCityList())
            download(city);
    }

    /** Queues the city (one download runs at a time); a paused one goes on from its percent. */
    private static synchronized void download(OfflineMapCity city) throws AMapException {
        if (city == null)
            throw new AMapException(NO_SUCH_CITY);
        if (city.getState() == NOT_DOWNLOADED || city.getState() == PAUSED)
            city.setState(WAITING);
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (step()) {
                        try {
                            Thread.sleep(STEP_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "offline map download");
            worker.start();
        }
    }

    /** Fetches one step of the loading city, or starts the first waiting one; false when none is left. */
    private static boolean step() {
        OfflineMapCity city;
        int state;
        int code;
        synchronized (OfflineMapManager.class) {
            ArrayList<OfflineMapCity> queue = cities(LOADING, LOADING);
            if (queue.isEmpty())
                queue = cities(WAITING, WAITING);
            if (queue.isEmpty()) {
                worker = null;
                return false;
            }
            city = queue.get(0);
            if (city.getState() == WAITING) {
                city.setState(LOADING);
            } else {
                int percent = (int) Math.max(1, STEP_BYTES * 100 / Math.max(1, city.getSize()));
                city.setCompleteCode(Math.min(100, city.getcompleteCode() + percent));
                if (city.getcompleteCode() == 100)
                    city.setState(DONE);
            }
            state = city.getState();
            code = city.getcompleteCode();
        }
        OfflineMapDownloadListener l = current;
        if (l != null)
            l.onDownload(state, code, city.getCity());
        return true;
    }

    /** Holds the loading city at its percent. */
    public void pause() {
        synchronized (OfflineMapManager.class) {
            for (OfflineMapCity city : cities(LOADING, LOADING))
                city.setState(PAUSED);
        }
    }

    /** Clears a downloaded or started city; reports to the listener at once. */
    public void remove(String cityName) {
        boolean removed;
        synchronized (OfflineMapManager.class) {
            OfflineMapCity city = getItemByCityName(cityName);
            removed = city != null && city.getState() != NOT_DOWNLOADED;
            if (removed) {
                city.setState(NOT_DOWNLOADED);
                city.setCompleteCode(0);
            }
        }
        listener.onRemove(removed, cityName, removed ? "" : "没有该城市");
    }

    /** The download goes on; its steps are no longer reported here. */
    public void destroy() {
        if (current == listener)
            current = null;
    }
}
