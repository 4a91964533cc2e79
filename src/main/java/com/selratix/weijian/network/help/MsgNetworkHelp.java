/*
 * Wraps the msg module's actions: reading the newest mark, friend-request messages, position
 * messages and history, marking messages received, and sending help and safety messages. Each call
 * builds a WebReqImpl and passes it, with a parser and the caller's callback, to the inherited
 * manager, returning the manager's future. readNewest, readHistory, sendHelp and sendSafe come in
 * pairs. In each pair the String overload resolves a parser through manager.getParser and
 * delegates to the AsyncParser overload that builds the request. friend, pos and markReceived take
 * only a parser name.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;
import com.koushikdutta.async.parser.AsyncParser;

/**
 * 消息接口
 */

public class MsgNetworkHelp extends SupperNetworkHelp {
    /**
     * Filled lazily by getInstance; the context from the creating call goes to the superclass.
     */
    private static MsgNetworkHelp mInstance = null;

    public static final MsgNetworkHelp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MsgNetworkHelp.class) {
                if (mInstance == null) {
                    mInstance = new MsgNetworkHelp(context);
                }
            }
        }
        return mInstance;
    }

    private MsgNetworkHelp(Context context) {
        super(context);
    }

    /**
     * 消息读取最新标记
     */
    public <T> SimpleFuture<T> readNewest(AsyncParser<T> parser,
                                          RequestCallback<T> reqCallback) {
        // Sends no parameters. Taking an AsyncParser directly lets a caller supply a parser that
        // is not looked up by name.
        WebReqImpl api = new WebReqImpl("msg", "readNewest", 1, false);
        return manager.exce(api, parser, reqCallback);
    }
    public <T> SimpleFuture<T> readNewest(String perserName,
                                          RequestCallback<T> reqCallback) {
        // Resolves the parser by name and delegates, so the request is built in only one place.
        return readNewest(manager.getParser(perserName), reqCallback);
    }

    /**
     * 好友请求消息
     * I:	请求ID [string]
     * F:	好友号[int]
     * N:	好友名称[string]
     * H:	好友头像[string]
     * T:	类型0好友请求、1关注、2紧急求助、3确认跟踪[int]
     * C:	时间戳[long]
     * M:	备注[string]
     */
    public <T> SimpleFuture<T> friend(String perserName,
                                          RequestCallback<T> reqCallback) {
        // No parameters are sent; the reply fields listed above come back through the chosen
        // parser.
        WebReqImpl api = new WebReqImpl("msg", "friend", 1, false);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 位置消息读取
     * I:	好友号 [int]
     * N:	好友名称[string]
     * H:	好友头像[string]
     * T:	位置时间戳[long]
     * C:	地址描述[String]
     * U:	未读位置条数[int]
     */
    public <T> SimpleFuture<T> pos(String perserName,
                                      RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("msg", "pos", 1, false);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    public <T> SimpleFuture<T> markReceived(String RL,String perserName,
                                            RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("msg", "markReceived", 2, false);
        // RL goes out as one string, so the caller must put the ids into the form the request
        // needs.
        api.setParam("RL", RL);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 历史消息读取
     * A =	消息类型
     * 字符串 （str）
     * 10000		文本框内容
     * 20000		位置	{C:描述[string];Lon:经度[int];Lat:纬度[int];Radius:半径(米）[int];Pro:省[int]; City:市[int];Dist:区县[int]; Str:街道[int]}
     */
    public <T> SimpleFuture<T> readHistory(AsyncParser<T> parser,
                                  RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("msg", "readHistory", 1, false);
        // Like readNewest, the request carries no parameters and is decoded by the supplied
        // parser.
        return manager.exce(api, parser, reqCallback);
    }
    public <T> SimpleFuture<T> readHistory(String perserName,
                                  RequestCallback<T> reqCallback) {
        return readHistory(manager.getParser(perserName), reqCallback);
    }

    /**
     * 发送求救
     */
    public <T> SimpleFuture<T> sendHelp(AsyncParser<T> parser,
                                           RequestCallback<T> reqCallback) {
        // The help request sets no parameters of its own, so this method adds no location or
        // target.
        WebReqImpl api = new WebReqImpl("msg", "sendHelp", 2, false);
        return manager.exce(api, parser, reqCallback);
    }
    public <T> SimpleFuture<T> sendHelp(String perserName,
                                        RequestCallback<T> reqCallback) {
        return sendHelp(manager.getParser(perserName), reqCallback);
    }

    /**
     * to:目标人员id[Int]
     * con:消息内容[String]
     */
    public <T> SimpleFuture<T> sendSafe(String to, String con,AsyncParser<T> parser,
                                        RequestCallback<T> reqCallback) {
        WebReqImpl api = new WebReqImpl("msg", "sendSafe", 2, false);
        // The to argument is sent under the key UFID and con under Con. These are the same keys
        // the friend calls use, not the Java parameter names.
        api.setParam("UFID", to);
        api.setParam("Con", con);
        return manager.exce(api, parser, reqCallback);
    }

    public <T> SimpleFuture<T> sendSafe(String to, String con, String perserName,
                                        RequestCallback<T> reqCallback) {
        // Resolves the parser by name and delegates to the overload that builds the request.
        return sendSafe(to, con, manager.getParser(perserName), reqCallback);
    }
}
