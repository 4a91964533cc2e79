/*
 * Wraps the backend's HTTP API in static calls that all share one WebApiUtil client and one cookie
 * store. Loading the class restores the saved "myDB" session cookie from UserPreferences and
 * registers an HTTPS scheme on port 8888 that trusts a certificate bundled in the app assets. The
 * nested classes group calls by module: each builds an XCloudApi from a module name, an action
 * name, an int and a boolean, adds string parameters, and hands it to exce with a response
 * handler. A few calls use syncExce and return the raw HttpResponse instead, which fromResp turns
 * into an IXCloudApiBean through a parse callback. The store saves each non-empty session cookie
 * it receives and puts the saved one back when an empty one arrives.
 */
package com.selratix.weijian.network.xcloud;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.location.BDLocation;
import com.selratix.weijian.App;
import com.selratix.weijian.network.WebApiUtil;
import com.selratix.weijian.network.xcloud.callback.sync.XCloudRespCallback;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.network.xcloud.model.XCloudApi;
import com.selratix.weijian.network.xcloud.model.XCloudSetImageApi;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.util.MD5;
import com.selratix.weijian.util.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class XCloudApiUtil {
	private static final String LTAG = XCloudApiUtil.class.getName();
	/**
	 * The only MCookieStore instance the shown code creates; MCookieStore.addCookie also writes to
	 * it through this static field rather than through this, so the two must stay the same object.
	 */
	private static MCookieStore cookieStore = new MCookieStore();
	/**
	 * Every request method in the nested classes sends through this one client, so they all share
	 * its cookies and the HTTPS scheme registered below.
	 */
	private static final WebApiUtil mWebApiUtil = new WebApiUtil();
	static {
		// Static initializers run in source order, so cookieStore and mWebApiUtil already exist
		// when this block runs.
		mWebApiUtil.setCookieStore(cookieStore);
		// Restores the session across app restarts: a cookie ID saved by checkCookie is put back
		// before any request goes out. addOnChekeCookie is used so the value is stored without
		// being checked again.
		String cookieValue = UserPreferences.getInstance().getCookieID();
		if(!StringUtil.isNull(cookieValue)){
			cookieStore.addOnChekeCookie(new BasicClientCookie("myDB",cookieValue) {
									{
										this.setDomain("xcloud-host.example");
										this.setPath("/");
										this.setVersion(0);
									}
								});
		}
		
		// trust the bundled certificate for https on port 8888
		InputStream in = null;
		try {
			// Needs App.self() to be ready when the class first loads, because the certificate is
			// read from the app's assets.
			AssetManager assetManager = App.self().getAssets();
			in = assetManager.open("1_selratix.com_bundle.crt");
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, so the bundled certificate becomes its
			// only trusted entry.
			trustStore.load(null, null);
			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
		    java.security.cert.Certificate cer = cerFactory.generateCertificate(in);
		    trustStore.setCertificateEntry("trust", cer);
			
			SSLSocketFactory sf = new SSLSocketFactory(trustStore);
	        sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	        // Adds an "https" scheme on port 8888 to the client's scheme registry, so HTTPS
	        // connections to that port use the trust store built above.
	        mWebApiUtil.mAsyncHttpClient.getHttpClient().getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 8888));
	        
		} catch (Exception e) {
			// Any failure while loading or registering the certificate is only printed; the class
			// still loads, but the 8888 scheme is then never registered by this code.
			e.printStackTrace();
		} finally{
			// Closes the asset stream on both the success and the failure path; an error while
			// closing is ignored.
			if(in != null)
				try {
					in.close();
				} catch (IOException e) {}
		}
	}
	
	/**
	 * Returns false only for a "myDB" cookie with an empty or null value. A non-empty "myDB" value
	 * is saved to preferences as a side effect, and every other cookie passes unchanged.
	 */
	private static boolean checkCookie(Cookie cookie){
		if("myDB".equals(cookie.getName())){
			if(TextUtils.isEmpty(cookie.getValue())){
				return false;
			}else{
				UserPreferences.getInstance().setCookieID(cookie.getValue());
			}
		}
		return true;
	}
	
	public static WebApiUtil getWebapiutil(){
		return mWebApiUtil;
	}
	
	public static void clearCookie(){
		cookieStore.clear();
	}
	
	/**
	 * Joins every stored cookie as name=value pairs. For cookies a=1 and b=2 the builder holds
	 * "a=1; b=2; ", and the two deletes trim it to "a=1; b=2"; an empty store gives "".
	 */
	public static String getCookiesToString(){
		StringBuilder sb = new StringBuilder();
		for(Cookie c : cookieStore.getCookies()){
			sb.append(c.getName()).append('=').append(c.getValue()).append(';').append(' ');
		}
		if(sb.length() > 0){
			// Removes the trailing "; " added after the last cookie, one character per
			// deleteCharAt.
			sb.deleteCharAt(sb.length()-1).deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * Turns a response from syncExce into a bean. A null response or 204 gives
	 * IXCloudApiBean.NULL, and any status other than 200 or 204 gives ERROR. On 200 the body bytes
	 * go to callback.onParse, and the bean's status is set from the integer in the "status"
	 * response header.
	 */
	public static <T> IXCloudApiBean<T> fromResp(HttpResponse resp,XCloudRespCallback<T> callback){
		IXCloudApiBean<T> xBean = null;
		if(resp == null){
			xBean = IXCloudApiBean.NULL;
		}else{
			int code = resp.getStatusLine().getStatusCode();
			if(code == HttpStatus.SC_OK){
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				HttpEntity entity = resp.getEntity();
				try {
					// Reads the whole body into memory before parsing; a read failure returns
					// ERROR at once, without calling the callback.
					entity.writeTo(b);
				} catch (IOException e) {
					LogUtil.e(LTAG, "fromResp parse resp error!",e);
					return IXCloudApiBean.ERROR;
				}
				try {
					// The callback decides which bean type to build from the raw bytes; a
					// ParseException from it gives ERROR.
					xBean = callback.onParse(b.toByteArray());
				} catch (ParseException e) {
					LogUtil.e(LTAG, "fromResp parse resp error!",e);
					return IXCloudApiBean.ERROR;
				}
				try {
					// A "status" header that is not an integer, such as "ok", makes the result
					// ERROR even though the body parsed. A header of "0" sets the status to 0.
					xBean.setStatus(Integer.parseInt(resp.getFirstHeader("status").getValue()));
				} catch (NumberFormatException e) {
					LogUtil.e(LTAG, "fromResp parse resp error!",e);
					xBean = IXCloudApiBean.ERROR;
				}
			}else if(code == HttpStatus.SC_NO_CONTENT){
				xBean = IXCloudApiBean.NULL;
			}else{
				xBean = IXCloudApiBean.ERROR;
			}
		}
		
		return xBean;
	}
	
	private XCloudApiUtil(){}
	
	/**
	 * Cookie store that will not let an empty "myDB" value replace the session; the private
	 * constructor means only the outer class creates it.
	 */
	static class MCookieStore extends BasicCookieStore{
		private MCookieStore(){}
		
		@Override
		public synchronized void addCookie(Cookie cookie) {
			// Cookies that pass checkCookie are stored normally. A rejected empty "myDB" cookie is
			// not stored; the ID last saved in preferences is added again, if there is one.
			if(checkCookie(cookie)){
				super.addCookie(cookie);
			}else{
				String cookieValue = UserPreferences.getInstance().getCookieID();
				if(!StringUtil.isNull(cookieValue))
					cookieStore.addOnChekeCookie(new BasicClientCookie("myDB",cookieValue) {
													{
														this.setDomain("xcloud-host.example");
														this.setPath("/");
														this.setVersion(0);
													}
												});
			}
		}
		
		/**
		 * Stores a cookie without running checkCookie. Used for cookies rebuilt from preferences,
		 * which are known to be non-empty.
		 */
		public synchronized void addOnChekeCookie(Cookie cookie) {
			super.addCookie(cookie);
		}
	}
	public static class User{
		
		/**
		 * Hashes the password with MD5.getComplexMD5 and Base64-encodes the bytes. Base64.DEFAULT
		 * puts a line break at the end, which trim removes, so the server receives one line.
		 */
		public static String encodePwd(String pwd){
			return Base64.encodeToString(MD5.getComplexMD5(pwd), Base64.DEFAULT).trim();
		}
		
		public static RequestHandle login(String username,String password,ResponseHandlerInterface resp){
			return login(username, password, false, resp);
		}
		
		/**
		 * Pass isEncode as true only when password already came from encodePwd, for example a
		 * stored value; otherwise it is encoded here. The three-argument overload always passes
		 * false.
		 */
		public static RequestHandle login(String username,String password,boolean isEncode,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("user","login",2,true);
			api.setParam("SIM",username);
			api.setParam("PWD", isEncode?password:encodePwd(password));
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle logout(ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("user","logout",1,false);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle modifyPwd(String oldPwd, String newPwd,ResponseHandlerInterface resp) {
			XCloudApi api = new XCloudApi("user","modifyPwd",2,false);
			api.setParam("OldPwd",encodePwd(oldPwd));
			api.setParam("NewPwd",encodePwd(newPwd));
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle resetPwd(String username,String password,String chk,ResponseHandlerInterface resp) {
			XCloudApi api = new XCloudApi("user","resetPwd",2,true);
			api.setParam("SIM",username);
			api.setParam("PWD",encodePwd(password));
			api.setParam("CHK",chk);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle resetCheck(String username,ResponseHandlerInterface resp) {
			XCloudApi api = new XCloudApi("user","resetCheck",2,true);
			api.setParam("SIM",username);
			return mWebApiUtil.exce(api, resp);
		}
		
		/**
		 * Sends all five fields as one HashMap through the map overload of setParam, and the
		 * password is always encoded before sending.
		 */
		public static RequestHandle register(String username,String password,String chk,String fac,String mid,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("user","reg",2,true);
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("SIM",username);
			params.put("PWD",encodePwd(password));
			params.put("CHK",chk);
			params.put("FAC",fac);
			params.put("MID", mid);
			api.setParam(params);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle check(String username,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("user","check",2,true);
			api.setParam("SIM",username);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle setImage(byte[] bitmapByte,ResponseHandlerInterface resp){
			// Sends the image bytes in the request type built for uploads, together with the phone
			// number saved in UserPreferences, so a user must be stored there first.
			return mWebApiUtil.exce(new XCloudSetImageApi(bitmapByte,UserPreferences.getInstance().getUserPhone()), resp);
		}
		
		public static RequestHandle imgContent(String imgId,ResponseHandlerInterface resp) {
			XCloudApi api = new XCloudApi("user","imgContent",1,false);
			api.setParam("ImgID", imgId);
			LogUtil.d(LTAG, "imgContent imgId: "+imgId);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle setName(String name, ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("user","setName",2,false);
			api.setParam("Name", name);
			return mWebApiUtil.exce(api, resp);
		}
	}
	
	public static class Pos{
		/**
		 * Uploads a location with no response handler, so the caller gets no result callback.
		 */
		public static RequestHandle put(BDLocation location,String time){
			return put(location, time, null);
		}
		
		/**
		 * Turns the BDLocation into strings: latitude, longitude and radius through
		 * String.valueOf, and the address string as given. The time value is sent exactly as
		 * passed.
		 */
		public static RequestHandle put(BDLocation location,String time,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("pos","upload",2,false);
			api.setParam("Lat",String.valueOf(location.getLatitude()));
			api.setParam("Lon",String.valueOf(location.getLongitude()));
			api.setParam("Time", time);
			api.setParam("Radius",String.valueOf(location.getRadius()));
			api.setParam("Addr",location.getAddrStr());
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle putIdle(ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("pos","idle",1,false);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle lookOneDayPos(String friendId,String day,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("pos","lookOneDayPos",1,false);
			api.setParam("FriendID", friendId);
			api.setParam("Day",day);
			return mWebApiUtil.exce(api, resp);
		}
				
		public static RequestHandle lookOneFriend(String friendId,String posTime, ResponseHandlerInterface resp) {
			XCloudApi api = new XCloudApi("pos","lookOneFriend",1,false);
			api.setParam("FriendID", friendId);
			api.setParam("PosTime", posTime);
			return mWebApiUtil.exce(api, resp);
		}

		public static RequestHandle look(String posTime,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("pos","look",1,false);
			api.setParam("PosTime", posTime);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle lookFriends(String friendId,String pageSize,String pageNum,String time,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("pos","look",1,false);
			return mWebApiUtil.exce(api, resp);
		}
	}
	
	public static class Fence{
		public static RequestHandle modifyFence(String fenceId,String lon,String lat,String radius,String addr,ResponseHandlerInterface resp) {
			XCloudApi api = new XCloudApi("fence","modify",2,false);
			api.setParam("FenceID", fenceId);
			api.setParam("Lon",lon);
			api.setParam("Lat",lat);
			api.setParam("Radius",radius);
			api.setParam("Addr",addr);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle addFence(String lon,String lat,String radius,String addr,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","add",2,false);
			api.setParam("Lon", lon);
			api.setParam("Lat", lat);
			api.setParam("Radius",radius);
			api.setParam("Addr",addr);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle deleteFence(String fenceId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","del",2,false);
			api.setParam("FenceID", fenceId);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle bindFenceByFriendId(String friendId,String fenceId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","bind",2,false);
			api.setParam("FriendID", friendId);
			api.setParam("FenceID", fenceId);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle getBindFenceByFriendId(String friendId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","getBind",1,false);
			api.setParam("FriendID", friendId);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle getMineFence(ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","getMine",1,false);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle unBindFence(String bindId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","unbind",2,false);
			api.setParam("BindID", bindId);
			return mWebApiUtil.exce(api, resp);
		}
		
		/**
		 * Day is left out of the request when it is null; Start and Dura are always sent.
		 */
		public static RequestHandle addTimeByBindId(String bindId,String day,String start,String dura,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","addTime",2,false);
			api.setParam("BindID", bindId);
			if(day!=null)
				api.setParam("Day",day);
			api.setParam("Start", start);
			api.setParam("Dura", dura);
			return mWebApiUtil.exce(api, resp);
		}

		public static RequestHandle modifyTimeByTimeId(String bindId, String id,String day,String start,String dura,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","addTime",2,false);
			api.setParam("BindID", bindId);
			api.setParam("TimeID", id);
			if(day!=null)
				api.setParam("Day",day);
			api.setParam("Start", start);
			api.setParam("Dura", dura);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle deleteTimeById(String timeId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","deleteTime",2,false);
			api.setParam("TimeID", timeId);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle getAllFenceTimeByFriendId(String friendId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","getAllTime",1,false);
			api.setParam("FriendID", friendId);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle getBindTimeByBindId(String bindId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","getBindTime",1,false);
			api.setParam("BindID", bindId);
			return mWebApiUtil.exce(api, resp);
		}
		
		/**
		 * Sends the two lists as the OutList and InList parameters, exactly as given, with the
		 * action named "reportLeaver".
		 */
		public static RequestHandle repostLeaverFence(String outList,String inList,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","reportLeaver",2,false);
			api.setParam("OutList",outList);
			api.setParam("InList",inList);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle addAndBind(String friendId,String lon,String lat,String radius,String addr,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("fence","addAndBind",2,false);
			api.setParam("FriendID", friendId);
			api.setParam("Lon", lon);
			api.setParam("Lat", lat);
			api.setParam("Radius",radius);
			api.setParam("Addr",addr);
			return mWebApiUtil.exce(api, resp);
		}
	}
	
	public static class Group{
		
	}
	
	/**
	 * Friend calls identify the friend by phone number, sent as FriendID, and put the name or
	 * message text in Content.
	 */
	public static class Friend{
		public static RequestHandle add(String phone,String name,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("friend","add",2,false);
			api.setParam("FriendID", phone);
			api.setParam("Content", name);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle get(ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("friend","getFriends",1,false);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle delete(String phone,String name,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("friend","del",2,true);
			api.setParam("FriendID", phone);
			api.setParam("Content", name);
			return mWebApiUtil.exce(api, resp);
		}
		
		/**
		 * The action name comes from the caller, so any friend action that takes FriendID and
		 * Content can use this one method.
		 */
		public static RequestHandle msgAction(String phone,String content,String action,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("friend",action,2,false);
			api.setParam("FriendID", phone);
			api.setParam("Content", content);
			return mWebApiUtil.exce(api, resp);
		}
	}
	
	/**
	 * System messages use the module path "msg/system"; the other calls here use "msg".
	 */
	public static class Msg{
	
		public static RequestHandle msgSendHelp(String phone,String content,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg","sendHelp",2,false);
			api.setParam("FriendID", phone);
			api.setParam("Content", content);
			return mWebApiUtil.exce(api, resp);
		}
	
		//告知好友已到达安全区域
		public static RequestHandle msgsendSafe(String phone,String content,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg","sendSafe",2,false);
			api.setParam("FriendID", phone);
			api.setParam("Content", content);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle msgSystemHeadList(ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg/system","headList",1,false);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle msgSystemContent(String msgId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg/system","content",2,false);
			api.setParam("MsgID", msgId);
			return mWebApiUtil.exce(api, resp);
		}
		
		public static RequestHandle markReaded(String listId,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg","markReaded",2,false);
			api.setParam("ReadedList", listId);
			return mWebApiUtil.exce(api, resp);
		}
		
		/**
		 * Same request as markReaded, but sent through syncExce: the HttpResponse comes back to
		 * the caller instead of going to a handler, and fromResp can convert it.
		 */
		public static HttpResponse markReadedOnSync(String listId){
			XCloudApi api = new XCloudApi("msg","markReaded",2,false);
			api.setParam("ReadedList", listId);
			return mWebApiUtil.syncExce(api);
		}
		
		public static RequestHandle msgRead(ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg","read",1,false);
			return mWebApiUtil.exce(api, resp);
		}
		
		/**
		 * Same request as msgRead, sent through syncExce, and returns the raw HttpResponse for use
		 * with fromResp.
		 */
		public static HttpResponse msgReadOnSync(){
			XCloudApi api = new XCloudApi("msg","read",1,false);
			return mWebApiUtil.syncExce(api);
		}
	
		public static RequestHandle msgCheckHeartBeat(ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg","check",1,false);
			return mWebApiUtil.exce(api, resp);
		}
	
		public static RequestHandle feedback(String contact,String content,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("msg","advice",2,false);
			api.setParam("Contact", contact);
			api.setParam("Content", content);
			return mWebApiUtil.exce(api, resp);
		}
	}
	
	public static class Version{
		/**
		 * Sends both version strings unchanged to the "version" module's "check" action.
		 */
		public static RequestHandle update(String clientVer,String serverVer,ResponseHandlerInterface resp){
			XCloudApi api = new XCloudApi("version","check",2,true);
			api.setParam("ClientVer",clientVer );
			api.setParam("ServerVer",serverVer);
			return mWebApiUtil.exce(api, resp);
		}
	}
}
