/*
 * Wraps the fence module's actions for geofence bindings on a followed friend, plus one call that
 * changes follow order. Each method builds a WebReqImpl for module fence with an action name and
 * copies its string arguments into named parameters. It then passes the request, with a parser and
 * the caller's callback, to the inherited manager and returns that future. modTime and InOut each
 * come in two overloads. One takes a ready AsyncParser; the other takes a parser name, resolves it
 * through manager.getParser and delegates, so each request is built in one place.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;
import com.koushikdutta.async.parser.AsyncParser;

/**
 * 围栏接口
 */

public class FenceNetworkHelp extends SupperNetworkHelp {

    /**
     * Filled lazily by getInstance and then returned for every later call.
     */
    private static FenceNetworkHelp mInstance = null;

    /**
     * Tests mInstance before and after taking the class lock. The inner test keeps a thread that
     * waited on the lock from creating a second helper. Only the context from the creating call is
     * used.
     */
    public static final FenceNetworkHelp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FenceNetworkHelp.class) {
                if (mInstance == null) {
                    mInstance = new FenceNetworkHelp(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so code outside this class can obtain the helper only through getInstance.
     */
    private FenceNetworkHelp(Context context) {
        super(context);
    }

    /**
     * 添加围栏
     * @param UFID: 被关注朋友id
     * @param Lon: 中心点经度
     * @param Lat: 中心点纬度
     * @param Radius: 半径(米）
     * @param Pro: 省
     * @param City: 市
     * @param Dist: 区县
     * @param Str: 街道
     * @param cc: 未发送
     * @param dc: 未发送
     * @param N: 地点名
     * @param Type: 类型id
     * @param Addr: 地址
     * @param Enter: 进入设置
     * @param Leave: 离开设置
     * @param Stay: 停留设置
     */

    public <T> SimpleFuture<T> add(String UFID, String Lon, String Lat, String Radius, String Pro,
                                   String City, String Dist, String Str, String cc, String dc,
                                   String N, String Type,
                                   String Addr, String Enter, String Leave, String Stay,
                                   String perserName, RequestCallback<T> reqCallback) {
        // Each value goes out as the caller's string, with no conversion or checks here.
        // Coordinates and radius must therefore already be formatted as strings before the call.
        WebReqImpl api = new WebReqImpl("fence", "add", 2, false);
        api.setParam("UFID", UFID);
        api.setParam("Lon", Lon);
        api.setParam("Lat", Lat);
        api.setParam("Radius", Radius);
        api.setParam("Pro", Pro);
        api.setParam("City", City);
        api.setParam("Dist", Dist);
        api.setParam("Str", Str);
        api.setParam("N", N);
        api.setParam("Type", Type);
        api.setParam("Addr", Addr);
        api.setParam("Enter", Enter);
        api.setParam("Leave", Leave);
        api.setParam("Stay", Stay);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 删除围栏
     * @param BindID 绑定id
     */

    public <T> SimpleFuture<T> deleteFence(String BindID, String perserName,
                                           RequestCallback<T> reqCallback){
        // Removal is addressed by BindID alone; no friend id is sent with this request.
        WebReqImpl api = new WebReqImpl("fence", "delBind", 2, false);
        api.setParam("BindID",BindID);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 获取关注用户用户地理围栏信息.
     * @param UFID 被关注人好友id
     */
    public <T> SimpleFuture<T> getBind(String UFID,String perserName,
                                       RequestCallback<T> reqCallback){
        // Looks up by the friend's UFID, whereas getOneBind below looks up a single binding by
        // BindID.
        WebReqImpl api = new WebReqImpl("fence", "getBind", 1, false);
        api.setParam("UFID",UFID);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 获取关注用户用户地理围栏信息.
     * @param BindID 绑定id
     */
    public <T> SimpleFuture getOneBind(String BindID,String perserName,
                                       RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("fence", "getOneBind", 1, false);
        api.setParam("BindID",BindID);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 获取用户地理围栏, 被关注个数.
     */
    public <T> SimpleFuture<T> getBindNum(String perserName,
                                          RequestCallback<T> reqCallback){
        // Sends no parameters of its own, only the module and action names.
        WebReqImpl api = new WebReqImpl("fence", "getBindNum", 1, false);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 修改地理围栏开关设置
     * @param BindID: 绑定id;
     * @param Enter: 进入设置;
     * @param Leave: 离开设置;
     * @param Stay: 停留设置;
     */
    public <T> SimpleFuture<T> setSwitch(String BindID,String Enter,String Leave,String Stay,
                                         String perserName, RequestCallback<T> reqCallback){
        // All three switch values are set on every call, so this method cannot send just one of
        // them.
        WebReqImpl api = new WebReqImpl("fence", "setSwitch", 2, false);
        api.setParam("BindID",BindID);
        api.setParam("Enter",Enter);
        api.setParam("Leave",Leave);
        api.setParam("Stay",Stay);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     *获取地理围栏开关设置
     */
    public <T> SimpleFuture<T> getSwitch(String BindID,
                                         String perserName, RequestCallback<T> reqCallback){
        // Reads the switches of one binding. The action name sent is switch, not getSwitch.
        WebReqImpl api = new WebReqImpl("fence", "switch", 2, false);
        api.setParam("BindID",BindID);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 修改地理围栏时间设置
     * @param BindID: 绑定id;
     * @param Day: 设置周几;
     * @param SM: 开始分钟;
     * @param Dura: 持续分钟;
     */
    public <T> SimpleFuture<T> modTime(String BindID,String Day,String SM,String Dura,
                                         AsyncParser<T> perser, RequestCallback<T> reqCallback){
        // Builds the request itself; the String overload below reaches this code after resolving
        // its parser.
        WebReqImpl api = new WebReqImpl("fence", "modTime", 2, false);
        api.setParam("BindID",BindID);
        api.setParam("Day",Day);
        api.setParam("SM",SM);
        api.setParam("Dura",Dura);
        return manager.exce(api, perser, reqCallback);
    }

    /**
     * Resolves perserName through manager.getParser and delegates, so both overloads send
     * identical requests.
     */
    public <T> SimpleFuture<T> modTime(String BindID,String Day,String SM,String Dura,
                                       String perserName, RequestCallback<T> reqCallback){
        return modTime(BindID, Day, SM, Dura, manager.getParser(perserName), reqCallback);
    }

    /**
     * 修改关注顺序
     * @param IL: 被关注对号好友id[]int;
     * @param OL:被我关注朋友号好友id[]int;
     */
    public <T> SimpleFuture<T> InOut(String IL,String OL,AsyncParser<T> perser,
                                     RequestCallback<T> reqCallback){
        // IL and OL are documented as int lists but are sent as single strings. The caller must
        // put each list into one string before the call.
        WebReqImpl api = new WebReqImpl("fence", "inOut", 2, false);
        api.setParam("IL",IL);
        api.setParam("OL",OL);
        return manager.exce(api, perser, reqCallback);
    }

    public <T> SimpleFuture<T> InOut(String IL,String OL,
                                     String perserName, RequestCallback<T> reqCallback){
        // Resolves the parser by name and delegates, so the request is built only in the
        // AsyncParser overload.
        return InOut(IL,OL, manager.getParser(perserName), reqCallback);
    }

    /**
     * 修改地理围栏名称
     * @param BindID: 绑定id;
     * @param N: 名称;
     */
    public <T> SimpleFuture<T> modBindName(String BindID,String N,
                                         String perserName, RequestCallback<T> reqCallback){
        // Renames one binding: only BindID and the new name N are sent.
        WebReqImpl api = new WebReqImpl("fence", "modBindName", 2, false);
        api.setParam("BindID",BindID);
        api.setParam("N",N);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 修改地理围栏信息
     * @param BindID: 绑定id;
     * @param Lon: 经度
     * @param Lat: 纬度
     * @param Radius 半径
     * @param Pro: 省
     * @param City: 市
     * @param Dist: 区县
     * @param Str: 街道
     * @param cc: 未发送
     * @param dc: 未发送
     * @param N: 名称
     * @param Addr: 地址
     * @param Enter: 进入设置
     * @param Leave: 离开设置
     * @param Stay: 停留设置
     */
    public <T> SimpleFuture<T> modBindinfo(String BindID,String Lon,String Lat,String Radius, String Pro,
                                           String City, String Dist, String Str, String cc, String dc,
                                           String N, String Addr,
                                           String Enter, String Leave, String Stay,
                                           String perserName, RequestCallback<T> reqCallback){
        // Sends the same location, name, address and switch fields as add, but keyed by BindID
        // instead of UFID and without Type.
        WebReqImpl api = new WebReqImpl("fence", "modBindInfo", 2, false);
        api.setParam("BindID",BindID);
        api.setParam("Lon", Lon);
        api.setParam("Lat", Lat);
        api.setParam("Radius", Radius);
        api.setParam("Pro", Pro);
        api.setParam("City", City);
        api.setParam("Dist", Dist);
        api.setParam("Str", Str);
        api.setParam("N", N);
        api.setParam("Addr", Addr);
        api.setParam("Enter", Enter);
        api.setParam("Leave", Leave);
        api.setParam("Stay", Stay);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }
}
