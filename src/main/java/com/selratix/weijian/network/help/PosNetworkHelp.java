/*
 * Wraps the pos and share modules. It uploads current or failed positions, reports idle state with
 * battery level, and reads friends' positions by point, day or month. It also manages share links,
 * resends cached positions and refreshes one friend. Unlike the other helpers, it keeps the
 * Context it was built with and reads the battery level through DeviceUtil when upload and idle
 * build their requests. cachePos builds a structured parameter: list2Json turns the cached
 * positions into a JSONArray before the request goes to manager.exce. Every request uses a parser
 * looked up by name.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.model.CachePosObject;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置接口
 */

public class PosNetworkHelp extends SupperNetworkHelp {
    private static PosNetworkHelp mInstance = null;
    /**
     * The context from the getInstance call that created the helper, kept so battery level can be
     * read later. It lives as long as the shared instance does.
     */
    private Context mContext;
    public static final PosNetworkHelp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PosNetworkHelp.class) {
                if (mInstance == null) {
                    mInstance = new PosNetworkHelp(context);
                }
            }
        }
        return mInstance;
    }

    private PosNetworkHelp(Context context) {
        super(context);
        mContext = context;
    }
    /**
     * 上传我的位置
     */
    public <T> SimpleFuture<T> upload(UserLocation location,
                                      String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("pos", "upload", 2, false);
        // Longitude, latitude and radius are converted with String.valueOf. The four address parts
        // are passed straight from the location object.
        api.setParam("Lon", String.valueOf(location.getLongitude()));
        api.setParam("Lat", String.valueOf(location.getLatitude()));
        api.setParam("Radius", String.valueOf(location.getRadius()));
        api.setParam("Pro", location.getProvince());
        api.setParam("City", location.getCity());
        api.setParam("Dist", location.getDistrict());
        api.setParam("Str", location.getStreet());
        // Battery level is read when this request is built, not when the location was obtained.
        api.setParam("B", String.valueOf(DeviceUtil.getBatteryLevel(mContext)));
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 上传异常位置
     */
    public <T> SimpleFuture<T> uploadErrPos(UserLocation location,
                                      String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("pos", "uploadErrPos", 2, false);
        // Sends the same position and address fields as upload, but without the battery level B.
        api.setParam("Lon", String.valueOf(location.getLongitude()));
        api.setParam("Lat", String.valueOf(location.getLatitude()));
        api.setParam("Radius", String.valueOf(location.getRadius()));
        api.setParam("Pro", location.getProvince());
        api.setParam("City", location.getCity());
        api.setParam("Dist", location.getDistrict());
        api.setParam("Str", location.getStreet());
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 上传设备空闲状态
     * B:	电量
     */
    public <T> SimpleFuture<T> idle(
                                      String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("pos", "idle", 2, false);
        // idle sends only the battery level, read from the stored context at call time.
        api.setParam("B", String.valueOf(DeviceUtil.getBatteryLevel(mContext)));
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 获取某一好友最新几个或某一个位置
     * UFID:	朋友号 [int]
     * PT:		用，分割 [String]
     */
    public <T> SimpleFuture<T> lookOneFriend(String UFID,String PT,
                                             String perserName, RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("pos", "lookOneFriend", 1, false);
        api.setParam("UFID", UFID);
        // PT is passed through as the caller's single string.
        api.setParam("PT", PT);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * UFID:	朋友号
     * Day:	日期
     */
    public <T> SimpleFuture<T> lookOneDayPos(String UFID,String Day,
                                             String perserName, RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("pos", "lookOneDayPos", 1, false);
        api.setParam("UFID", UFID);
        api.setParam("Day", Day);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 创建分享链接
     */
    public <T> SimpleFuture<T> create(String Time,String Msg,
                                      String perserName, RequestCallback<T> reqCallback) {
        // Uses the share module rather than pos, even though it sits in this helper. Time and Msg
        // are sent as given.
        WebReqImpl api = new WebReqImpl("share", "create", 2, false);
        api.setParam("Time", Time);
        api.setParam("Msg", Msg);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 获取当前未过期的所有分享链接
     */
    public <T> SimpleFuture<T> info(String perserName, RequestCallback<T> reqCallback) {
        // Sends no parameters; the share links come back through the parser named by the caller.
        WebReqImpl api = new WebReqImpl("share", "info", 1, false);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 更新分享链接
     * ShareID: 链接Id   String
     */
    public <T> SimpleFuture<T> update(String ShareID,int Addtime,int Action,
                                      String perserName, RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("share", "update", 2, false);
        api.setParam("ShareID", ShareID);
        // The Java parameter Addtime goes out under the key AddTime. AddTime and Action are passed
        // as ints, while ShareID is a string.
        api.setParam("AddTime", Addtime);
        api.setParam("Action", Action);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 请求足迹
     * @param UID	用户id
     * @param Year:	年
     * @param Mon:	月
     */
    public <T> SimpleFuture<T> footPrint(String UID,String Year,String Mon,
                                        String perserName, RequestCallback<T> reqCallback) {
        // The footprint query takes UID, whereas oneDay and lookOneDayPos take UFID.
        WebReqImpl api = new WebReqImpl("pos", "footprint", 1, false);
        api.setParam("UID", UID);
        api.setParam("Year", Year);
        api.setParam("Mon", Mon);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 请求某一天点数据
     * UFID:	朋友号
     * Day:	日期
     */
    public <T> SimpleFuture<T> oneDay(String UFID,String Day,
                                             String perserName, RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("pos", "oneDay", 1, false);
        api.setParam("UFID", UFID);
        api.setParam("Day", Day);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }


    /**
     * 异常重传
     * PosList:		[{Lon:经度;Lat:纬度;Radius:精度;UT:时间;CT:时间}]
     */
    public <T> SimpleFuture<T> cachePos(List<CachePosObject> PosList,
                                              String perserName, RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("pos", "cachePos", 2, false);
        // PosList is converted before sending, so this parameter's value is a JSONArray, not a
        // string.
        api.setParam("PosList", list2Json(PosList));
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * Returns a new array, which is empty for null or empty input. Each non-null entry becomes an
     * object with Lon, Lat, Radius, UT and CT, and null entries are skipped. For example, input
     * [a, null, b] yields a two-element array in the original order.
     */
    private JSONArray list2Json(List<CachePosObject> PosList) {
        JSONArray output = new JSONArray();
        if (null == PosList || PosList.size() == 0) {
            return output;
        }
        int len = PosList.size();
        for (int i = 0; i < len; i++) {
            JSONObject joRoot = new JSONObject();
            Object cc = PosList.get(i);
            if (cc == null)
                continue;

            CachePosObject item = (CachePosObject) cc;
            try {
                joRoot.put("Lon", item.getLongitude());
                joRoot.put("Lat", item.getLatitude());
                joRoot.put("Radius", item.getRadius());
                joRoot.put("UT", item.getUt());
                joRoot.put("CT", item.getCt());
                // The object is appended only after all five puts succeed. If any put throws, the
                // catch drops that entry and the loop continues, so the output can be shorter than
                // the input.
                output.put(joRoot);
            } catch (Exception e) {
            }
        }
        return output;
    }

    /**
     * 下拉刷新接口
     * UFID:   好友Id
     */
    public <T> SimpleFuture<T> refresh(String fid,
                                        String perserName, RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("pos", "refresh", 2, false);
        // The fid argument is sent under the key UFID.
        api.setParam("UFID", fid);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }
}
