/*
 * Wraps the server's discovery and datamine actions in one shared helper. Each public method
 * builds a WebReqImpl from a module name and an action name, then sets its parameters. It passes
 * the request, a parser looked up by name, and the caller's callback to the inherited manager, and
 * returns the manager's future. Apart from the single instance held in mInstance, no state is kept
 * between calls.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;

/**
 * 发现接口
 */

public class DiscoveryNetworkHelp extends SupperNetworkHelp {
    /**
     * Filled lazily by getInstance. The context given on the call that creates it is the one
     * handed to the superclass.
     */
    private static DiscoveryNetworkHelp mInstance = null;
    /**
     * Tests mInstance once before taking the class lock and again inside it. The inner test stops
     * a thread that waited on the lock from building a second helper. Later callers get the
     * existing instance back, whatever context they pass.
     */
    public static final DiscoveryNetworkHelp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DiscoveryNetworkHelp.class) {
                if (mInstance == null) {
                    mInstance = new DiscoveryNetworkHelp(context);
                }
            }
        }
        return mInstance;
    }

    protected DiscoveryNetworkHelp(Context context) {
        super(context);
    }

    /**
     * 提醒
     * @Param D:数据集版本号  [int]
     */
    public <T> SimpleFuture roll(String perserName,
                                 RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("discovery", "roll", 1, false);
        // The dataset version D is fixed at 0 here, as it is in notice, guide and help. Callers
        // cannot pass their own value.
        api.setParam("D", 0);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 公告
     * @Param Time:	上次刷新时间 [long]
     * @Param D:数据集版本号 [int]
     */
    public <T> SimpleFuture notice(String Time,String perserName,
                                 RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("discovery", "notice", 1, false);
        // Time is passed through unchanged as the caller's string, even though the comment above
        // lists it as a long.
        api.setParam("Time", Time);
        api.setParam("D", 0);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 引导
     * @Param D:数据集版本号 [int]
     */
    public <T> SimpleFuture guide(String perserName,
                                 RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("discovery", "guide", 1, false);
        api.setParam("D", 0);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 帮助
     * @Param D:数据集版本号 [int]
     */
    public <T> SimpleFuture help(String perserName,
                                 RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("discovery", "help", 1, false);
        api.setParam("D", 0);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * R:	新订数据同步版本号 [String]
     * pinfo:    	区域列表
     * [{ProID:省编码 [String];ProPinyin:	拼音 [String];N:名称[String]}]
     */
    public <T> SimpleFuture datamineProInfo(String parser, RequestCallback<T> requestCallback){
        WebReqImpl api = new WebReqImpl("datamine", "proinfo", 1, false);
        // This method sets no parameters; the request carries only its module and action names.
        return manager.exce(api, manager.getParser(parser), requestCallback);
    }
    /**
     * 省区域请求
     * ProPinyin:	拼音 String
     */
    public <T> SimpleFuture datamineCityInfo(String proPinyin, String parser, RequestCallback<T> requestCallback){
        WebReqImpl api = new WebReqImpl("datamine", "cityinfo", 1, false);
        // The province is chosen by its pinyin string, the ProPinyin value that datamineProInfo
        // returns for each province.
        api.setParam("ProPinyin", proPinyin);
        return manager.exce(api, manager.getParser(parser), requestCallback);
    }
}
