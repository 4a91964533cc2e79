/*
 * Builds device requests for the server. Each method creates a request with an action name, sets
 * the parameters that action takes and resolves the parser name through the inherited manager. It
 * then hands everything to manager.exce and returns that future. Most calls use WebReqImpl
 * directly; uploadAppAmr and setDeviceImg use request classes built from a file and from image
 * bytes. A single shared instance comes from getInstance, which keeps the Context of its first
 * call.
 */
package com.selratix.weijian.network.help;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selratix.weijian.network.core.SetAmrWebReq;
import com.selratix.weijian.network.core.WebReqImpl;
import com.selratix.weijian.network.core.part.SetDImgWebReq;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备相关网络接口,示例
 */
public class DeviceNetworkHelp extends SupperNetworkHelp {

    /**
     * Shared instance, created once by getInstance and returned on every later call.
     */
    private static DeviceNetworkHelp mInstance = null;

    /**
     * The second check inside the lock keeps concurrent first calls from building two instances;
     * the Context argument only matters on the very first call.
     */
    public static DeviceNetworkHelp getInstance(Context context){
        if(mInstance != null)
            return mInstance;
        else{
            synchronized (DeviceNetworkHelp.class) {
                if (mInstance == null)
                    mInstance = new DeviceNetworkHelp(context);
            }
            return mInstance;
        }
    }

    /**
     * Protected, unlike the account helper's private constructor, so a subclass can be built;
     * getInstance still only ever creates a DeviceNetworkHelp.
     */
    protected DeviceNetworkHelp(Context context) {
        super(context);
    }

//-----------------------------------------------------------------------
//                              设备
//-----------------------------------------------------------------------

    public <T> SimpleFuture<T> checkBind(@NonNull String imei,
                                         String parserName,
                                         RequestCallback<T> rc){

        // Looks the device up by IMEI rather than DeviceID, as identified does below; @NonNull is
        // only a build-time hint and does not stop a null at run time.
        WebReqImpl api = new WebReqImpl("device", "checkBind", 2, false);
        api.setParam("IMEI", imei);
        return manager.exce(api, manager.getParser(parserName), rc);
    }

    public <T> SimpleFuture<T> identified(@NonNull String imei,
                                          String parserName,
                                          RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "identified", 2, false);
        api.setParam("IMEI", imei);
        return manager.exce(api, manager.getParser(parserName), rc);
    }

    public <T> SimpleFuture<T> bind(@NonNull String deviceId,
                                    @NonNull String sim,
                                    String parserName,
                                    RequestCallback<T> rc){

        // DeviceID and SIM are both sent unchanged; neither is checked for emptiness here.
        WebReqImpl api = new WebReqImpl("device", "bind", 2, false);
        api.setParam("DeviceID", deviceId);
        api.setParam("SIM", sim);
        return manager.exce(api, manager.getParser(parserName), rc);

    }

    public <T> SimpleFuture<T> unbind(@NonNull String deviceId,
                                      String parserName,
                                      RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "unbind", 2, false);
        api.setParam("DeviceID", deviceId);
        return manager.exce(api,  manager.getParser(parserName), rc);

    }

    public <T> SimpleFuture<T> unbindNotAdmin(@NonNull String userId,
                                              @NonNull String deviceId,
                                              String parserName,
                                              RequestCallback<T> rc){

    // Picks the member by user ID (UID) rather than by SIM, with the device given by DeviceID.
    WebReqImpl api = new WebReqImpl("device","unbindNotAdmin",2,false);
        api.setParam("UID",userId);
        api.setParam("DeviceID",deviceId);
        return manager.exce(api, manager.getParser(parserName), rc);
    }

    public <T> SimpleFuture<T> handoverAdmin(@NonNull String sim,
                                             @NonNull String deviceId,
                                             String parserName,
                                             RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "handoverAdmin", 2, false);
        api.setParam("SIM", sim);
        api.setParam("DeviceID", deviceId);
        return manager.exce(api, manager.getParser(parserName), rc);

    }

    /**
     * 添加亲属组平台身份标识.
     * @param deviceId
     * @param sim
     * @param userName
     */
    public <T> SimpleFuture<T> addFamilySIM(@NonNull String deviceId,
                                            @NonNull String sim,
                                            String userName,
                                            String parser,
                                            RequestCallback<T> rc){
        WebReqImpl api = new WebReqImpl("device",
                "addFamilySIM", 2, false);
        api.setParam("DeviceID",deviceId);
        api.setParam("SIM",sim);
        // userName is not marked @NonNull and is passed to setParam as given, with no empty check
        // like the one reg makes.
        api.setParam("Name",userName);
        return manager.exce(api, manager.getParser(parser), rc);
    }

    /**
     * 删除设备中某成员平台身份标识
     * @param deviceId
     * @param sim
     * @param parser
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture<T> delFamilySIM(@NonNull String deviceId,
                                            @NonNull String sim,
                                            String parser,
                                            RequestCallback<T> rc){
        WebReqImpl api = new WebReqImpl("device",
                "delFamilySIM", 2, false);
        api.setParam("DeviceID", deviceId);
        api.setParam("SIM", sim);
        return manager.exce(api, manager.getParser(parser), rc);
    }

    public <T> SimpleFuture<T> simList(@NonNull String deviceId,
                                       String parserName,
                                       RequestCallback<T> rc){

        // Passes 1 where most calls here pass 2, as setting, amrInfo, file and step also do; the
        // value goes to WebReqImpl unchanged.
        WebReqImpl api = new WebReqImpl("device", "simList", 1, false);
        api.setParam("DeviceID", deviceId);
        return manager.exce(api,manager.getParser(parserName),rc);
    }

    public <T> SimpleFuture<T> shutdown(@NonNull String deviceId,
                                        String parserName,
                                        RequestCallback<T> rs){

        WebReqImpl api = new WebReqImpl("device", "shutdown", 2, false);
        api.setParam("DeviceID", deviceId);
        return manager.exce(api,manager.getParser(parserName),rs);

    }


    public <T> SimpleFuture<T> uploadInterval(@NonNull String deviceId,
                                              int interval,
                                              String parserName,
                                              RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device","uploadInterval",
                2,false);
        api.setParam("DeviceID", deviceId);
        // Interval is passed as an int, unlike stepInfo, which turns its ints into strings first.
        api.setParam("Interval", interval);
        return manager.exce(api, manager.getParser(parserName),rc);
    }

    public <T> SimpleFuture<T> stepInfo(@NonNull String deviceId,
                                        int goal,
                                        int isOpen,
                                        String time1,
                                        String parserName,
                                        RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "stepInfo", 2, false);
        api.setParam("DeviceID", deviceId);
        // Goal and Switch are sent as decimal text, so goal 8000 and isOpen 1 become "8000" and
        // "1"; time1 is sent as given.
        api.setParam("Goal", String.valueOf(goal));
        api.setParam("Switch", String.valueOf(isOpen));
        api.setParam("Time", time1);
        return manager.exce(api,manager.getParser(parserName),rc);
    }

    public <T> SimpleFuture<T> setting(@NonNull String deviceId,
                                       String parserName,
                                       RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "setting", 1, false);
        api.setParam("DeviceID", deviceId);
        return manager.exce(api, manager.getParser(parserName),rc);

    }

    public <T> SimpleFuture<T> setSim(@NonNull String deviceId,
                                      @NonNull String sim,
                                      String parserName,
                                      RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "setSIM", 2, false);
        api.setParam("DeviceID",deviceId);
        api.setParam("SIM",sim);
        return manager.exce(api, manager.getParser(parserName),rc);
    }

    /**
     * From here to the end of the class, methods return a raw SimpleFuture, so callers get no type
     * argument from the declared result even though rc is typed.
     */
    public <T> SimpleFuture listen(@NonNull String deviceId,
                                       @NonNull String sim,
                                       String parserName,
                                       RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "listen", 2, false);
        api.setParam("DeviceID", deviceId);
        api.setParam("SIM", sim);
        return manager.exce(api, manager.getParser(parserName), rc);

    }

    /**
     * 示例上传app amr
     * @param params 需要的请求头参数
     * @param file amr文件
     * @param parserName
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture uploadAppAmr(
            Map<String, String> params,
            File file,
            String parserName,
            RequestCallback<T> rc){

        // All body and header handling comes from SetAmrWebReq, which receives params and file
        // together; nothing else is added here.
        SetAmrWebReq api = new SetAmrWebReq(params,file);
        return manager.exce(api, manager.getParser(parserName), rc);
    }

    public <T> SimpleFuture amrInfo(String parserName,
                                    RequestCallback<T> rs){
        // Sends no parameters of its own, only the device/amrInfo request.
        WebReqImpl api = new WebReqImpl("device", "amrInfo", 1, false);
        return manager.exce(api, manager.getParser(parserName), rs);
    }

    /**
     * 标记接受消息
     * @param rl
     * @param parserName
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture markReceived(@NonNull String rl,
                                         String parserName,
                                         RequestCallback<T> rc){
    WebReqImpl api = new WebReqImpl("device", "markReceived", 2, false);
        api.setParam("RL", rl);
        return manager.exce(api, manager.getParser(parserName), rc);

    }

    public <T> SimpleFuture file(@NonNull String fileId,
                                        String parserName,
                                        RequestCallback<T> rs){
        WebReqImpl api = new WebReqImpl("device", "file", 1, false);
        // FileID is the only parameter; the answer is decoded by whichever parser parserName
        // resolves to.
        api.setParam("FileID", fileId);
        return manager.exce(api, manager.getParser(parserName), rs);
    }

    /***
     * 获取计步
     */
    public <T> SimpleFuture step(@NonNull String deviceId,
                                 String parserName,
                                 RequestCallback<T> rs){

        WebReqImpl api = new WebReqImpl("device", "step", 1,false);
        // Only DeviceID is sent; this reads the step data that stepInfo sets.
        api.setParam("DeviceID",deviceId);
        return manager.exce(api,manager.getParser(parserName),rs);

    }

    /**
     * 设备名称
     * @param deviceId
     * @param deviceName
     */
    public <T> SimpleFuture setDeviceName(@NonNull String deviceId,
                                          String deviceName,
                                          String parserName,
                                          RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "setDeviceName", 2, false);
        api.setParam("DeviceID", deviceId);
        // deviceName has no empty or null check here, unlike the optional fields in the account
        // helper's reg.
        api.setParam("Name", deviceName);
        return manager.exce(api, manager.getParser(parserName), rc);
    }

    /**
     * 标签
     * @param deviceId
     * @param des
     */
    public <T> SimpleFuture setDeviceTag(@NonNull String deviceId,
                                   String des,
                                         String parserName,
                                         RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("device", "setDeviceTag", 2, false);
        api.setParam("DeviceID", deviceId);
        // des is sent under the Tag key without any check.
        api.setParam("Tag", des);
        return manager.exce(api,manager.getParser(parserName), rc);

    }

    /**
     * 设备图片
     * @param deviceId
     * @param byteImg
     */
    public <T> SimpleFuture setDeviceImg(
            @NonNull String deviceId,
            byte[] byteImg,
            String parserName,
            RequestCallback<T> rc){

        // The device is named twice: in this DeviceID header and in the image file name that
        // SetDImgWebReq builds from deviceId.
        Map<String,String> headers = new HashMap<>();
        headers.put("DeviceID", deviceId);

        // byteImg must not be null, since BytePart reads its length when getBody builds the
        // multipart body.
        SetDImgWebReq api = new SetDImgWebReq(deviceId, byteImg, headers);
        return manager.exce(api,manager.getParser(parserName), rc);

    }

}
