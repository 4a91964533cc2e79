/*
 * Builds account requests for the server. Each method makes a WebReqImpl named by a module and an
 * action, fills in its parameters and passes it, with a parser and a callback, to the inherited
 * manager. It returns the future that manager.exce gives back. Where a call has both forms, the
 * parser-name overload resolves the name with manager.getParser and delegates to the AsyncParser
 * overload, so both send the same request. One instance is shared through getInstance, and OS
 * version, FAC and mobile ID are read from DeviceUtil on each call.
 */
package com.selratix.weijian.network.help;

import android.content.Context;
import android.text.TextUtils;

import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.MD5;
import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.callback.RequestCallback;
import com.koushikdutta.async.parser.AsyncParser;

/**
 * 平台账号相关网络接口,示例
 */
public class AccountNetworkHelp extends SupperNetworkHelp {

    /**
     * Set once by getInstance and then handed back on every later call.
     */
    private static AccountNetworkHelp mInstance = null;

    /**
     * The lock and the second null check keep two threads that arrive together from each building
     * an instance; only the Context of the first call is used, and later Context arguments are
     * ignored.
     */
    public static final AccountNetworkHelp getInstance(Context context){
        if(mInstance != null)
            return mInstance;
        else{
            synchronized (AccountNetworkHelp.class) {
                if (mInstance == null)
                    mInstance = new AccountNetworkHelp(context);
            }
            return mInstance;
        }
    }

    private AccountNetworkHelp(Context context){
        super(context);
    }

    public <T> SimpleFuture<T> check(String sim,
                                     String parserName,
                                     RequestCallback<T> rc){

        // Unlike the other calls here, this one is built with "user" as the module, sends only SIM
        // and has no AsyncParser overload.
        WebReqImpl api = new WebReqImpl("user", "check", 2, true);
        api.setParam("SIM", sim);
        return manager.exce(api, manager.getParser(parserName), rc);
    }

    public <T> SimpleFuture<T> reg(String sim,
                                   String pwd,
                                   boolean isEncode,
                                   String userName,
                                   String nation,
                                   String mobileId,
                                   String utag,
                                   AsyncParser<T> parser,
                                   RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("account", "reg", 2, true);
        api.setParam("SIM", sim);
        // With isEncode true the password goes through MD5.encodePwd before sending; pass false
        // when pwd is already encoded so that it is not hashed a second time.
        api.setParam("PWD", isEncode ? MD5.encodePwd(pwd) : pwd);
        api.setParam("Name", userName);
        api.setParam("OS", DeviceUtil.getOsVersion());
        api.setParam("T", utag);

        // FAC and MID are set only when non-empty, so passing null or "" leaves the parameter out
        // instead of sending a blank value.
        if(!TextUtils.isEmpty(nation)){
            api.setParam("FAC", nation);
        }
        if(!TextUtils.isEmpty(mobileId)){
            api.setParam("MID", mobileId);
        }
        return manager.exce(api, parser, rc);
    }

    public <T> SimpleFuture<T> reg(String sim,
                                   String pwd,
                                   boolean isEncode,
                                   String userName,
                                   String nation,
                                   String mobileId,
                                   String utag,
                                   String parserName,
                                   RequestCallback<T> rc){

        // Resolves the parser by name, then sends exactly the request the AsyncParser overload
        // builds.
        return reg(sim,pwd,isEncode, userName, nation, mobileId, utag,
                manager.getParser(parserName), rc);
    }

    /**
     * 使用手机密码登录
     * @param sim
     * @param pwd 有可能是原密码或加密后的密码.
     * @param isEncode
     * @param parser
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture<T> login(String sim,
                                     String pwd,
                                     boolean isEncode,
                                     AsyncParser<T> parser,
                                     RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("account", "login", 2, true);
        api.setParam("SIM", sim);
        api.setParam("PWD", isEncode ? MD5.encodePwd(pwd) : pwd);
        // Unlike reg, login takes FAC and MID from the device itself rather than from arguments,
        // and it sends no T or Name.
        api.setParam("FAC",DeviceUtil.getFAC());
        api.setParam("MID", DeviceUtil.getMobileID(mContext));
        api.setParam("OS",DeviceUtil.getOsVersion());
        return manager.exce(api, parser, rc);

    }

    public <T> SimpleFuture<T> login(String sim,
                                     String pwd,
                                     boolean isEncode,
                                     String parserName,
                                     RequestCallback<T> rc){

        return login(sim,pwd,isEncode, manager.getParser(parserName),rc);
    }


    /**
     * 使用第三方登录
     * @param openID
     * @param OpenSrcID 渠道参考AccountThird
     * @param unionID 微信服务登录使用
     * @param utag 注册渠道
     * @param lt 登录类型,first选参考LoginType
     * @param parser
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture<T> login(String openID,
                                     String OpenSrcID,
                                     String unionID,
                                     String utag,
                                     String lt,
                                     AsyncParser<T> parser,
                                     RequestCallback<T> rc){

        // Third-party login goes to the quickLogin action and carries the source ID and login
        // type; unlike the password login, no SIM or password is sent.
        WebReqImpl api = new WebReqImpl("account", "quickLogin", 2, true);
        api.setParam("openID", openID);
        api.setParam("OpenSrcID",OpenSrcID);
        api.setParam("LT",lt);
        api.setParam("OS",DeviceUtil.getOsVersion());
        api.setParam("T", utag);
        // lt must not be null, since equals is called on it; for any type other than "2", unionID
        // is dropped even when given.
        if(lt.equals("2"))
            api.setParam("UnionID",unionID);
        api.setParam("FAC",DeviceUtil.getFAC());
        api.setParam("MID",DeviceUtil.getMobileID(mContext));
        return manager.exce(api, parser, rc);
    }


    public <T> SimpleFuture<T> login(String openID,
                                     String openSrcID,
                                     String unionID,
                                     String utag,
                                     String lt,
                                     String parserName,
                                     RequestCallback<T> rc){

        return login(openID,openSrcID,unionID, utag,lt,
                manager.getParser(parserName),rc);
    }

    /**
     * 重置密码
     * @param sim
     * @param chk
     * @param pwd
     * @param isEncode
     * @param parser
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture<T> resetPwd(String sim,
                                        String chk,
                                        String pwd,
                                        boolean isEncode,
                                        AsyncParser<T> parser,
                                        RequestCallback<T> rc){
        // PWD follows the same isEncode rule as login and reg, while SIM and CHK are sent
        // unchanged.
        WebReqImpl api = new WebReqImpl("account", "resetPwd", 2, true);
        api.setParam("SIM", sim);
        api.setParam("CHK", chk);
        api.setParam("PWD", isEncode ? MD5.encodePwd(pwd) : pwd);
        return manager.exce(api, parser, rc);

    }

    public <T> SimpleFuture<T> resetPwd(String sim, String chk, String pwd, boolean isEncode, String parserName,
                                        RequestCallback<T> rc){

        return resetPwd(sim,chk,pwd,isEncode, manager.getParser(parserName),rc);
    }

    /**
     * 忘记密码
     * @param sim 平台身份标识
     * @param passWord 密码
     * @param isMd5 是否需要md5加密
     * @param parser
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture<T> findPwd(String sim,
                                       String passWord,
                                       boolean isMd5,
                                       AsyncParser<T> parser,
                                       RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("account", "findPwd", 2, true);
        api.setParam("SIM", sim);
        // isMd5 plays the part that isEncode plays elsewhere: true hashes passWord with
        // MD5.encodePwd before it is sent.
        api.setParam("PWD", isMd5 ?  MD5.encodePwd(passWord) : passWord);
        return manager.exce(api, parser, rc);

    }

    public <T> SimpleFuture<T> findPwd(String sim,
                                       String passWord,
                                       boolean isMd5,
                                       String parserName,
                                       RequestCallback<T> rc){

        return findPwd(sim,passWord,isMd5, manager.getParser(parserName),rc);
    }

    public <T> SimpleFuture<T> userExist(String sim,
                                         AsyncParser<T> parser,
                                         RequestCallback<T> rc){

        WebReqImpl api = new WebReqImpl("account", "userExist",2,true);
        api.setParam("SIM", sim);
        return manager.exce(api, parser, rc);

    }

    public <T> SimpleFuture<T> userExist(String sim,
                                         String parserName,
                                         RequestCallback<T> rc){

        return userExist(sim, manager.getParser(parserName),rc);

    }

    /**
     * 游客登录
     * @param parserName
     * @param rc
     * @param <T>
     * @return
     */
    public <T> SimpleFuture<T> tourist(String parserName,
                                       RequestCallback<T> rc){
        // Needs no caller data: MID, FAC, OS and T all come from DeviceUtil, with T taken from the
        // channel lookup instead of a utag argument as in reg and quickLogin.
        WebReqImpl api = new WebReqImpl("account","tourist",2,false);
        api.setParam("MID",DeviceUtil.getMobileID(mContext));
        api.setParam("FAC",DeviceUtil.getFAC());
        api.setParam("OS",DeviceUtil.getOsVersion());
        api.setParam("T",DeviceUtil.getUmengChannel(mContext));

        return manager.exce(api,manager.getParser(parserName),rc);

    }

    public <T> SimpleFuture<T> easeEccount(String parserName, RequestCallback<T> rc){
        // No parameters are set; the request is sent exactly as the constructor builds it.
        WebReqImpl api = new WebReqImpl("im", "account", 1, false);
        return manager.exce(api,manager.getParser(parserName),rc);
    }

}
