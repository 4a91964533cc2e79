/*
 * Wraps the friend module's actions: following, answering a follow, removing and listing friends,
 * setting remarks and trace authorisation, and reading the user's own info. Each method builds a
 * WebReqImpl with a module and action name and sets the caller's values as named parameters. It
 * then resolves the parser by name through the inherited manager and returns the future from
 * manager.exce. The helper is a shared instance created on demand by getInstance.
 */
package com.selratix.weijian.network.help;

import android.content.Context;
import android.text.TextUtils;

import com.selratix.weijian.network.core.NetWorkManager;
import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;

/**
 * 好友接口
 */

public class FriendNetworkHelp extends SupperNetworkHelp {

    /**
     * Filled by getInstance on the first call and returned from then on.
     */
    private static FriendNetworkHelp mInstance;
    public static FriendNetworkHelp getInstance(Context context) {
        if (mInstance == null) {
            // The lock taken here is on the NetWorkManager class object rather than this class.
            // First-time creation is therefore serialised with any other code that locks
            // NetWorkManager.class.
            synchronized (NetWorkManager.class) {
                if (mInstance == null) {
                    mInstance = new FriendNetworkHelp(context);
                }
            }
        }
        return mInstance;
    }

    private FriendNetworkHelp(Context context){
        super(context);
    }

    /**
     * 加号关注
     * @param UFID: 被关注朋友id [int]
     * @param Con: 留言   [string]
     */

        public <T> SimpleFuture<T> add(String UFID,String Con,
                                       String perserName, RequestCallback<T> reqCallback){
        // UFID and Con are sent unchanged as strings. agree and del below send the same pair under
        // their own action names.
        WebReqImpl api = new WebReqImpl("friend", "add", 2, false);
           api.setParam("UFID", UFID);
           api.setParam("Con", Con);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 对关注做出响应
     * @param UFID: 被关注朋友id [int]
     * @param Con: 留言   [string]
     */
    public <T> SimpleFuture<T> agree(String UFID,String Con,
                                       String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("friend", "agree", 2, false);
        api.setParam("UFID", UFID);
        api.setParam("Con", Con);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 删除好友
     * @param UFID：	被关注朋友号ID [int]
     * @param Con：	留言备注 [string]
     */
    public <T> SimpleFuture<T> del(String UFID,String Con,
                                     String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("friend", "del", 2, false);
        api.setParam("UFID", UFID);
        api.setParam("Con", Con);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 获取好友以及关注信息
     * @param FT: 好友类型：1.获取相互关注好友;2.获取所有关注好友;3.获取关注我的好友;4.获取我关注他的好友;空：全部
     */
    public <T> SimpleFuture<T> getFriends(String FT,
                                   String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("friend", "getFriends", 1, false);
        // TextUtils.isEmpty is true for both null and "". Either one leaves FT off the request
        // entirely, rather than sending an empty value.
        if (!TextUtils.isEmpty(FT)){
            api.setParam("FT", FT);
        }
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 设置好友备注
     * @param UFID: 好友ID
     * @param Remark: 备注
     */
    public <T> SimpleFuture<T> setFriendRemark(String UFID,String Remark,
                                          String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("friend", "setRemark", 2, false);
        // Both the friend id and the remark text are sent as given, with no length or empty check
        // here.
        api.setParam("UFID", UFID);
        api.setParam("Remark", Remark);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 查询用户信息
     * @param UFID: 用户ID
     */
    public <T> SimpleFuture<T> data(String UFID,
                                          String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("friend", "setRemark", 2, false);
        api.setParam("UFID", UFID);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 查询自身用户信息
     */
    public <T> SimpleFuture<T> allInfo(String perserName, RequestCallback<T> reqCallback){
        // Sends no parameters; the action alone selects the caller's own info.
        WebReqImpl api = new WebReqImpl("friend", "allInfo", 1, false);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }

    /**
     * 设置追踪授权开关
     * @param UFID: 用户ID
     */
    public <T> SimpleFuture<T> setTraceAuth(String UFID,int Auth,
                                    String perserName, RequestCallback<T> reqCallback){
        WebReqImpl api = new WebReqImpl("friend", "setTraceAuth", 2, false);
        api.setParam("UFID", UFID);
        // Auth is the only int parameter in this helper. It is handed to setParam as an int, while
        // every other value here is a string.
        api.setParam("Auth", Auth);
        return manager.exce(api, manager.getParser(perserName), reqCallback);
    }
}
