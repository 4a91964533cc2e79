/*
 * Wraps the user-module actions of the server API. Each method fills a WebReqImpl, or a
 * SetImgWebReq for image uploads, with the action's parameters and passes it, with a parser and
 * callback, to the shared NetWorkManager's exce, returning its future. Most actions have two
 * overloads: one takes an AsyncParser, and the other takes a parser name, resolves it through
 * manager.getParser and delegates. Passwords are MD5-encoded before sending, either depending on a
 * caller flag or always, per method. imgGetByUrl alone bypasses the request builder and fetches a
 * plain URL.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.common.MD5;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.network.core.SetImgWebReq;
import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;
import com.koushikdutta.async.parser.AsyncParser;

public class UserNetworkHelp extends SupperNetworkHelp {

    private static UserNetworkHelp mInstance = null;

    /**
     * Lazily creates the shared instance. The Context matters only on the first call, because the
     * constructor hands it to NetWorkManager.getInstance and keeps its application context.
     */
    public static final UserNetworkHelp getInstance(Context context) {
        if (mInstance != null) return mInstance;
        synchronized (UserNetworkHelp.class) {
            if (mInstance == null) {
                mInstance = new UserNetworkHelp(context);
            }
        }
        return mInstance;
    }

    private UserNetworkHelp(Context context) {
        super(context);
    }

    /**
     * uids is sent unchanged as AddList, so any joining of several ids must already be done by the
     * caller.
     */
    public <T> SimpleFuture<T> addContactsList(String uids, String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "addList", 2, false);
        api.setParam("AddList", uids);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    /**
     * Each flag decides on its own whether its password goes through MD5.encodePwd; pass false for
     * a value that is already encoded, or it is encoded twice. For example, isEncodeOld=false and
     * isEncodeNew=true send OldPwd as given and NewPwd encoded.
     */
    public <T> SimpleFuture<T> modifyPwd(String oldPwd, boolean isEncodeOld,
                                         String newPwd, boolean isEncodeNew, AsyncParser<T> parse,
                                         RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "modifyPwd", 2, false);
        api.setParam("OldPwd", isEncodeOld ? MD5.encodePwd(oldPwd) : oldPwd);
        api.setParam("NewPwd", isEncodeNew ? MD5.encodePwd(newPwd) : newPwd);
        return manager.exce(api, parse, callback);
    }

    /**
     * Name-based overload: it looks the parser up and delegates, so both overloads build the same
     * request.
     */
    public <T> SimpleFuture<T> modifyPwd(String oldPwd, boolean isEncodeOld,
                                         String newPwd, boolean isEncodeNew, String parse, RequestCallback<T> callback) {
        return modifyPwd(oldPwd, isEncodeOld, newPwd, isEncodeNew, manager.getParser(parse),
                callback);
    }

    public <T> SimpleFuture<T> setName(String name, AsyncParser<T> parse,
                                       RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "setName", 2, false);
        api.setParam("Name", name);
        return manager.exce(api, parse, callback);
    }

    /**
     * Resolves the parser by name and delegates to the AsyncParser version.
     */
    public <T> SimpleFuture<T> setName(String name, String parseName,
                                       RequestCallback<T> callback) {
        return setName(name, manager.getParser(parseName), callback);
    }

    public <T> SimpleFuture<T> setTag(String tag, AsyncParser<T> parse,
                                      RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "setTag", 2, false);
        api.setParam("Tag", tag);
        return manager.exce(api, parse, callback);
    }

    /**
     * Builds the setTag request itself instead of delegating, with the same action and Tag
     * parameter as the AsyncParser overload, so a change to one must be mirrored in the other.
     */
    public <T> SimpleFuture<T> setTag(String tag, String parseName,
                                      RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "setTag", 2, false);
        api.setParam("Tag", tag);
        return manager.exce(api, manager.getParser(parseName), callback);
    }

    /**
     * Uploads bytes through SetImgWebReq, passing uid, the setImg action, fileForm and false.
     * setBackImg uses the same request type with the action setBackImg, an empty third argument
     * and true.
     */
    public <T> SimpleFuture<T> setImg(String uid, String fileForm, byte[] bytes,
                                      AsyncParser<T> parse, RequestCallback<T> callback) {
        SetImgWebReq api = new SetImgWebReq(uid, "setImg", fileForm, false, bytes);
        return manager.exce(api, parse, callback);
    }

    public <T> SimpleFuture<T> setImg(String uid, String fileForm, byte[] bytes,
                                      String parserName, RequestCallback<T> callback) {
        return setImg(uid, fileForm, bytes, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> imgID(String uid, AsyncParser<T> parse,
                                     RequestCallback<T> callback) {
        // imgID sends UID and imgContent sends ImgID. Both pass 1 as the third WebReqImpl
        // argument, as do logout, bindInfo, search and getKeepPos, while the other actions in this
        // class pass 2.
        WebReqImpl api = new WebReqImpl("user", "imgID", 1, false);
        api.setParam("UID", uid);
        return manager.exce(api, parse, callback);
    }

    public <T> SimpleFuture<T> imgID(String uid, String parserName, RequestCallback<T> callback) {
        return imgID(uid, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> imgContent(String id, AsyncParser<T> parse,
                                          RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "imgContent", 1, false);
        api.setParam("ImgID", id);
        return manager.exce(api, parse, callback);
    }

    public <T> SimpleFuture<T> imgContent(String id, String parserName, RequestCallback<T> callback) {
        return imgContent(id, manager.getParser(parserName), callback);
    }

    /**
     * No user id is passed here; the first SetImgWebReq argument is filePath, where setImg passes
     * uid.
     */
    public <T> SimpleFuture<T> setBackImg(String filePath, byte[] bytes, String parseName,
                                          RequestCallback<T> callback) {
        SetImgWebReq api = new SetImgWebReq(filePath, "setBackImg", "", true, bytes);
        return manager.exce(api, manager.getParser(parseName), callback);
    }

    public <T> SimpleFuture<T> logout(AsyncParser<T> parse, RequestCallback<T> callback) {
        // logout sets no parameters; the request carries only the module and action.
        WebReqImpl api = new WebReqImpl("user", "logout", 1, false);
        return manager.exce(api, parse, callback);
    }

    public <T> SimpleFuture<T> logout(String parserName, RequestCallback<T> callback) {
        return logout(manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> updatePushID(String channelId, String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "updatePushID", 2,
                false);
        // D is always sent as the string "0"; only ChannelID depends on the caller.
        api.setParam("D", "0");
        api.setParam("ChannelID", channelId);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> imgGetByUrl(String url, String parserName, RequestCallback<T> callback) {
        // Passes url straight to manager.reqGetUrl instead of building a WebReqImpl, so none of
        // the module, action or parameters used elsewhere apply; the parser is still resolved by
        // name the same way.
        return manager.reqGetUrl(url, manager.getParser(parserName), callback);
    }

    /**
     * The SIM password follows the same flag rule as modifyPwd: it is encoded with MD5.encodePwd
     * when isEncode is true and sent as given otherwise.
     */
    public <T> SimpleFuture<T> bindSim(String id, String sim, String pwd,
                                       boolean isEncode, AsyncParser<T> whc, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "bindSIM", 2, false);
        api.setParam("UID", id);
        api.setParam("SIM", sim);
        api.setParam("PWD", isEncode ? MD5.encodePwd(pwd) : pwd);
        return manager.exce(api, whc, callback);
    }

    public <T> SimpleFuture<T> bindSim(String id, String sim, String pwd,
                                       boolean isEncode, String parserName, RequestCallback<T> callback) {
        return bindSim(id, sim, pwd, isEncode, manager.getParser(parserName),
                callback);
    }

    public <T> SimpleFuture<T> bindQQ(String openSrcId, String qqId,
                                      AsyncParser<T> whc, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "bindQQ", 2, false);
        api.setParam("QQ", qqId);
        api.setParam("OpenSrcID", openSrcId);
        return manager.exce(api, whc, callback);
    }

    public <T> SimpleFuture<T> bindQQ(String openSrcId, String qqId,
                                      String parserName, RequestCallback<T> callback) {
        return bindQQ(openSrcId, qqId, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> bindWX(String openSrcId, String wxId, String unionId,
                                      AsyncParser<T> whc, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "bindWX", 2, false);
        api.setParam("WX", wxId);
        api.setParam("OpenSrcID", openSrcId);
        api.setParam("UnionID", unionId);
        return manager.exce(api, whc, callback);
    }

    public <T> SimpleFuture<T> bindWX(String openSrcId, String wxId, String unionId,
                                      String parserName, RequestCallback<T> callback) {
        return bindWX(openSrcId, wxId, unionId, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> bindInfo(AsyncParser<T> whc, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "bindInfo", 1, false);
        return manager.exce(api, whc, callback);
    }

    public <T> SimpleFuture<T> bindInfo(String parserName, RequestCallback<T> callback) {
        return bindInfo(manager.getParser(parserName), callback);
    }


    public <T> SimpleFuture<T> search(String keyWords, String parserName,
                                      RequestCallback<T> callback) {
        // search is the only WebReqImpl in this class that passes true as the last argument, like
        // the system requests; the keywords go out as Info.
        WebReqImpl api = new WebReqImpl("user", "search", 1, true);
        api.setParam("Info", keyWords);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> getKeepPos(String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "getKeepPos", 1, false);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> setKeepPos(CollectPosition info, String parserName,
                                          RequestCallback<T> callback) {
        // Copies eight CollectPosition fields into the request, so info must be non-null. The
        // action is sent exactly as setKeeppos.
        WebReqImpl api = new WebReqImpl("user", "setKeeppos", 2, false);
        api.setParam("PosID", info.getPosId());
        api.setParam("Lon", info.getLon());
        api.setParam("Lat", info.getLat());
        api.setParam("Pro", info.getPro());
        api.setParam("City", info.getCity());
        api.setParam("Dist", info.getDist());
        api.setParam("Str", info.getStr());
        api.setParam("Name", info.getName());
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> removeKeepPos(String posId, String parserName,
                                             RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "removeKeepPos", 2,
                false);
        api.setParam("PosID", posId);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> setPosPush(int ctl, String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "setPosPush", 2, false);
        // ctl is sent unchanged as Push; unlike locStatus, no boolean-to-int mapping happens here.
        api.setParam("Push", ctl);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> setHandPwd(String pwd, String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "setHandPwd", 2,
                false);
        // HandPwd is sent exactly as given, with no MD5 encoding, whereas identifyPwd always
        // encodes.
        api.setParam("HandPwd", pwd);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> identifyPwd(String pwd, String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "identifyPwd", 2,
                false);
        // Always encodes, with no flag, so callers must pass the plain password; an already
        // encoded value would be encoded a second time.
        pwd = MD5.encodePwd(pwd);
        api.setParam("Pwd", pwd);
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    public <T> SimpleFuture<T> delBackImg(String parserName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "delBackImg", 2,
                false);
        // delBackImg carries no parameters beyond the action.
        return manager.exce(api, manager.getParser(parserName), callback);
    }

    /**
     * Returns a raw SimpleFuture rather than SimpleFuture<T>, as unBind does, so callers need an
     * unchecked cast to get a typed result.
     */
    public <T> SimpleFuture locStatus(boolean open, String parseName,
                                      RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "locStatus", 2, false);
        // true becomes 1 and false becomes 0, sent as an int.
        api.setParam("LocStatus", open ? 1 : 0);
        return manager.exce(api, manager.getParser(parseName), callback);
    }

    public <T> SimpleFuture unBind(int type, String parseName, RequestCallback<T> callback) {
        WebReqImpl api = new WebReqImpl("user", "unbind", 2, false);
        // type is forwarded as an int; the action is sent as unbind in lower case.
        api.setParam("Type", type);
        return manager.exce(api, manager.getParser(parseName), callback);
    }
}
