/*
 * Wraps the account and user web requests behind one process-wide controller, and mirrors their
 * results into the user and system preference stores. Each public request method passes a parser
 * name and a RequestCallbackBridge around the caller's WebCallback to a network helper, and most
 * return the helper's SimpleFuture. The bridge subclasses do local work when a reply arrives. For
 * register and login, that work runs before the caller is called back: it saves the session cookie
 * and profile fields. For edits, it runs after the caller and updates local state. Two observables
 * tell registered listeners about login, profile, binding and saved-position changes, and login
 * state is read back as whether a session cookie is stored.
 */
package com.selratix.weijian.controller.user;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.selratix.weijian.App;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.help.AccountNetworkHelp;
import com.selratix.weijian.network.help.SystemNetworkHelp;
import com.selratix.weijian.network.help.UserNetworkHelp;
import com.selratix.weijian.pref.SysPreference;
import com.selratix.weijian.pref.UserPreference;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserController extends SupperController {
	
	/**
	 * Lazily created shared instance, built from the first Context passed to getInstance.
	 */
	private static UserController mInstance = null;
	
	/**
	 * Double-checked creation: the unsynchronized read returns quickly once the instance exists,
	 * and the check inside the lock keeps two racing callers from each building one. Later calls
	 * ignore their context argument.
	 */
	public static UserController getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		}
		synchronized (UserController.class) {
			if (mInstance == null) {
				mInstance = new UserController(context);
			}
		}
		return mInstance;
	}
	
	/**
	 * Type codes passed to notifyDataChanged so profile observers can tell which field changed;
	 * setName sends NAME and setTag sends TAG.
	 */
	public static final int NAME = 1;
	public static final int LOC = 2;
	public static final int TAG = 3;
	
	private SystemNetworkHelp mSystemNetworkHelp;
	private AccountNetworkHelp mAccountNetworkHelp;
	private UserNetworkHelp mUserNetworkHelp;
	
	private SysPreference mSysPreference;
	private UserPreference mUserPreference;
	
	/**
	 * Observers of login state, profile fields and account bindings.
	 */
	private final UserObservable mUserObservable = new UserObservable();
	
	public void registerObserver(UserDataObserver observer) {
		mUserObservable.registerObserver(observer);
	}
	
	/**
	 * Observers of the saved-position list, fed by getKeepPos, setKeepPos and removeKeepPos.
	 */
	private final UserColObservable mUserColObservable = new UserColObservable();
	
	public void registerObserver(UserColDataObserver observer) {
		mUserColObservable.registerObserver(observer);
		
	}
	
	public void unRegisterObserver(UserDataObserver observer) {
		mUserObservable.unregisterObserver(observer);
	}
	
	public void unRegisterObserver(UserColDataObserver observer) {
		mUserColObservable.unregisterObserver(observer);
	}
	
	public void notifyLoginChanged(){
		mUserObservable.notifyLoginChanged();
	}
	
	public void notifyDataChanged(int type){
		mUserObservable.notifyDataChanged(type);
	}
	
	public void notifyAccountBindChanged(){
		mUserObservable.notifyAccountBindChanged();
	}
	
	/**
	 * Stores the location upload interval (ms) that selects the location mode.
	 */
	public void setLocModel(int time) {
		mUserPreference.setPutLocTime(time);
	}
	
	/**
	 * Login is judged only by a non-empty stored session cookie, which findCookie supplies after
	 * register, login or tourist replies, and clearLoginData removes.
	 */
	public boolean isLogin(){
		return !TextUtils.isEmpty(mSysPreference.getUserCookie());
	}
	
	/**
	 * The superclass keeps the context it is given, while the helpers and preference stores are
	 * fetched with the application context.
	 */
	public UserController(Context context) {
		super(context);	
		Context c = context.getApplicationContext();
		mSystemNetworkHelp = SystemNetworkHelp.getInstance(c);
		mAccountNetworkHelp = AccountNetworkHelp.getInstance(c);
		mUserNetworkHelp = UserNetworkHelp.getInstance(c);
		mSysPreference = SysPreference.getInstance(c);
		mUserPreference = UserPreference.getInstance(c);
	}
	
	/**
	 * The third constructor argument is "0", passed on as is.
	 */
	public SimpleFuture<JSONObject> checkVer(WebCallback<JSONObject> cb) {
		return mSystemNetworkHelp.checkVersion(DeviceUtil.getVersionName(mContext), "0", "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
						// The last-check time is recorded only when the request finished without
						// an exception, after the caller has been called back; getCheckVerTime
						// reads it.
						if (e == null)
							mSysPreference.setCheckVerTime(System.currentTimeMillis());
					}
		});
	}
	
	public long getCheckVerTime(){
		return mSysPreference.getCheckVerTime();
	}
	
	public SimpleFuture advice(String content, String contact, WebCallback<Void> cb) {
		return mSystemNetworkHelp.advice(content, contact,
				"WebJSONNullRespParser", new RequestCallbackBridge<Void>(cb));
	}
	
	/**
	 * The override only forwards to the bridge, so the caller sees the reply unchanged.
	 */
	public SimpleFuture<JSONObject> easeAccount(WebCallback<JSONObject> cb) {
		return mAccountNetworkHelp.easeEccount("WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
					}
		});	
	}
	
	/**
	 * Sends only the SIM value and forwards the reply with no local side effects.
	 */
	public SimpleFuture check(final String sim,
			WebCallback<JSONObject> cb) {
		return mAccountNetworkHelp.check(sim, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(cb));
	}
	
	/**
	 * Device maker, device id and channel from DeviceUtil are sent with the registration.
	 */
	public SimpleFuture<JSONObject> reg(final String sim, final String pwd, boolean isEncode,
			final String name, WebCallback<JSONObject> cb) {
		return mAccountNetworkHelp.reg(sim, pwd, isEncode, name, DeviceUtil.getFAC(), 
				DeviceUtil.getMobileID(mContext), DeviceUtil.getUmengChannel(mContext),
				"WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						// On a zero result code the cookie and profile are stored before the
						// caller's callback runs, so the caller can already see isLogin() true.
						// Other codes leave preferences untouched.
						if (ret == 0)
							regAfter(sim, name, source);
						super.onCompleted(e, source, ret, obj);
					}
		});
	}
	
	/**
	 * Saves the session cookie, if the reply carried one, then stores the SIM as both the user id
	 * and the SIM, alongside the chosen name. Each store is its own edit batch. If a setter
	 * throws, commit is skipped and that batch is not written.
	 */
	private void regAfter(String sim, String name, AsyncHttpResponse source){
		if (source != null) {
			String cookie = findCookie(source);
			if (cookie != null) {
				LogUtil.d("UserController reg cookie-->", cookie);
				Editor editor = mSysPreference.edit();
				try {
					mSysPreference.setUserCookie(editor, cookie);
					editor.commit();
				} catch (Exception e) {
					editor.clear();
				}
			}
		}
		Editor editor = mUserPreference.edit();
		try {
			mUserPreference.setId(editor, sim);
			mUserPreference.setName(editor, name);
			mUserPreference.setSIM(editor, sim);
			editor.commit();
		} catch (Exception e) {
			editor.clear();
		}
	}
	
	public SimpleFuture<JSONObject> login(final String sim, final String pwd, boolean isEncode,
			WebCallback<JSONObject> cb) {
		return mAccountNetworkHelp.login(sim, pwd, isEncode, "WebJSONSimpleRespParser", 
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						// Password login is tagged with login type "1"; clearLoginData keeps the
						// SIM and login type only for that type.
						if (ret == 0)
							loginAfter(source, obj, sim, "1");
						super.onCompleted(e, source, ret, obj);
						// Observers hear of a login change on every reply, failed or not, and
						// after the caller has been called back.
						notifyLoginChanged();
					}
		});
	}
	
	/**
	 * Copies the login reply into preferences in two separate batches: profile fields first, then
	 * the last known location. A missing or mistyped location field makes getDouble or getString
	 * throw in the second batch only, so the profile batch is still committed. HandPwd is optional
	 * and skipped when null or absent. Every other profile key is required: one missing key makes
	 * getString or getInt throw, and no profile field is written.
	 */
	private void loginAfter(AsyncHttpResponse source, JSONObject obj, final String sim, final String lt){
		if (source != null) {
			String cookie = findCookie(source);
			if (cookie != null) {
				Editor editor = mSysPreference.edit();
				mSysPreference.setUserCookie(editor, cookie);
				editor.commit();
			}
		}
		if (obj != null) {
			Editor editor = mUserPreference.edit();
			try {
				mUserPreference.setId(editor, obj.getString("UID"));
				mUserPreference.setWId(editor, obj.getString("WID"));
				mUserPreference.setSIM(editor, obj.getString("SIM"));
				mUserPreference.setName(editor, obj.getString("Name"));
				mUserPreference.setImgId(editor, obj.getString("ImgID"));
				if(!obj.isNull("HandPwd")) {
					mUserPreference.setHandPwd(editor, obj.getString("HandPwd"));
				}
				mUserPreference.setBkImgId(editor, obj.getString("BackImgID"));
				mUserPreference.setEase(editor, obj.getString("Ease"));
				mUserPreference.setTag(editor, obj.getString("Tag"));
				mUserPreference.setPush(editor, obj.getInt("Push"));
				// Binding flags arrive as integers; only 1 counts as bound.
				mUserPreference.setAccountBindSim(editor, obj.getInt("BSIM") == 1);
				mUserPreference.setAccountBindQQ(editor, obj.getInt("BQQ") == 1);
				mUserPreference.setAccountBindWX(editor, obj.getInt("BWX") == 1);
				mUserPreference.setLT(editor, lt);
				editor.commit();
			} catch (Exception e) {
				editor.clear();
			}
			editor = mUserPreference.edit();
			try {
				mUserPreference.setLocLon(editor, obj.getDouble("Lon"));
				mUserPreference.setLocLat(editor, obj.getDouble("Lat"));
				// Radius comes as a string and is parsed to float; a non-numeric value throws and
				// drops the whole location batch.
				mUserPreference.setLocRadius(editor, Float.parseFloat(obj.getString("Radius")));
				mUserPreference.setLocProvince(editor, obj.getString("Pro"));
				mUserPreference.setLocCity(editor, obj.getString("City"));
				mUserPreference.setLocDistrict(editor, obj.getString("Dist"));
				mUserPreference.setLocStreet(editor, obj.getString("Str"));
				mUserPreference.setLocAddress(editor, obj.getString("Addr"));
				mUserPreference.setLocCityCode(editor, obj.getString("CC"));
				mUserPreference.setLocDistrictCode(editor, obj.getString("DC"));
				mUserPreference.setLocTime(editor, obj.getString("Time"));
				editor.commit();
			} catch (Exception e) {
				editor.clear();
			}
		}
	}
	
	// Extracts the value of the "myDB" session cookie from the Set-Cookie headers.
	private String findCookie(AsyncHttpResponse source) {
		// Takes the first Set-Cookie header that starts with myDB after trimming, and returns null
		// when there is none. Example: "myDB=abc123; path=/" gives start 5 (just past "myDB="),
		// end 11 at the first ';' found from index 4, and the value "abc123". Without a ';' the
		// value runs to the end of the header.
		String cookie = null;
		if (source.headers().getAll("set-cookie") != null) {
			for (String c : source.headers().getAll("set-cookie")) {
				if (c != null && ((c = c.trim()).startsWith("myDB"))) {
					int start = ("myDB".length() + 1);
					int end = c.indexOf(';', "myDB".length());
					if (end < 0)
						end = c.length();
					cookie = c.substring(start, end);
					break;
				}
			}
		}
		return cookie;
	}
	
	/**
	 * Third-party login: OpenID, OpenSrcID, UnionId and the login type LT are sent with the
	 * channel, and the same values are kept locally on success.
	 */
	public SimpleFuture<JSONObject> login(final String OpenID, final String OpenSrcID,
			final String UnionId, final String LT, WebCallback<JSONObject> cb) {
		return mAccountNetworkHelp.login(OpenID, OpenSrcID, UnionId, 
				DeviceUtil.getUmengChannel(mContext), LT, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						if (ret == 0)
							login2After(source, obj, OpenID, OpenSrcID, UnionId, LT);
						super.onCompleted(e, source, ret, obj);
						notifyLoginChanged();
					}
				});
	}
	
	/**
	 * Unlike loginAfter, the reply JSON is read only when the raw response is present, since the
	 * json block sits inside the source check.
	 */
	private void login2After(AsyncHttpResponse source, JSONObject json, final String OpenID,
			final String OpenSrcId, final String UnionID, final String LT){
		if (source != null) {
			String cookie = findCookie(source);
			if (cookie != null) {
				Editor editor = mSysPreference.edit();
				mSysPreference.setUserCookie(editor, cookie);
				editor.commit();
			}
			if (json != null) {
				Editor editor = mUserPreference.edit();
				try {
					mUserPreference.setId(editor, json.getString("UID"));
					mUserPreference.setWId(editor, json.getString("WID"));
					mUserPreference.setSIM(editor, json.getString("SIM"));
					mUserPreference.setPush(editor, json.getInt("Push"));
					if (!json.isNull("HandPwd")) {
						mUserPreference.setHandPwd(editor, json.getString("HandPwd"));
					}
					// When the server gives an empty name, the locally stored name is sent through
					// setName with no caller callback instead of being written in this batch.
					String name = json.getString("Name");
					if (!TextUtils.isEmpty(name))
						mUserPreference.setName(editor, name);
					else
						setName(mUserPreference.getName(), null);
					// An empty tag is replaced by a fixed default tag; an empty image id leaves
					// the stored one as it was.
					String tag = json.getString("Tag");
					if (!TextUtils.isEmpty(tag))
						mUserPreference.setTag(editor, tag);
					else
						mUserPreference.setTag(editor, "微见守护家人");
					String imgId = json.getString("ImgID");
					if (!TextUtils.isEmpty(imgId))
						mUserPreference.setImgId(editor, imgId);
					mUserPreference.setBkImgId(editor, json.getString("BackImgID"));
					mUserPreference.setOpenID(editor, OpenID);
					mUserPreference.setOpenSrcID(editor, OpenSrcId);
					mUserPreference.setLT(editor, LT);
					// The UnionId is stored only for login type "2". LT must not be null here, or
					// equals throws and the profile batch is dropped.
					if (LT.equals("2"))
						mUserPreference.setUnionId(editor, UnionID);
					
					mUserPreference.setAccountBindSim(editor, json.getInt("BSIM") == 1);
					mUserPreference.setAccountBindQQ(editor, json.getInt("BQQ") == 1);
					mUserPreference.setAccountBindWX(editor, json.getInt("BWX") == 1);
					mUserPreference.setEase(editor, json.getString("Ease"));
					editor.commit();
				} catch (Exception e) {
					editor.clear();
				}
				editor = mUserPreference.edit();
				try {
					// Lon and Lat are parsed from strings as float here, while loginAfter reads
					// them with getDouble.
					mUserPreference.setLocLon(editor, Float.parseFloat(json.getString("Lon")));
					mUserPreference.setLocLat(editor, Float.parseFloat(json.getString("Lat")));
					mUserPreference.setLocRadius(editor, Float.parseFloat(json.getString("Radius")));
					mUserPreference.setLocProvince(editor, json.getString("Pro"));
					mUserPreference.setLocCity(editor, json.getString("City"));
					mUserPreference.setLocDistrict(editor, json.getString("Dist"));
					mUserPreference.setLocStreet(editor, json.getString("Str"));
					mUserPreference.setLocAddress(editor, json.getString("Addr"));
					mUserPreference.setLocCityCode(editor, json.getString("CC"));
					mUserPreference.setLocDistrictCode(editor, json.getString("DC"));
					mUserPreference.setLocTime(editor, json.getString("Time"));
					editor.commit();
				} catch (Exception e) {
					editor.clear();
				}
			}
		}
	}
	
	/**
	 * The reply is forwarded unchanged; no stored credentials are updated locally.
	 */
	public SimpleFuture findPwd(String sim, String newPwd, boolean isEncode,
			WebCallback<JSONObject> cb) {
		return mAccountNetworkHelp.findPwd(sim, newPwd, isEncode,
				"WebJSONSimpleRespParser", new RequestCallbackBridge(cb));
	}
	
	public SimpleFuture modifyPwd(String strOldPwd, boolean isEncode, String strNewPwd,
			boolean isNewEncode, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.modifyPwd(strOldPwd, isEncode, strNewPwd, isNewEncode,
				"WebJSONSimpleRespParser", new RequestCallbackBridge(cb));
	}
	
	/**
	 * The local name is updated and NAME observers are told only after the caller's callback, and
	 * only on result code 0.
	 */
	public SimpleFuture<JSONObject> setName(final String name, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.setName(name, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
						if (ret == 0) {
							mUserPreference.setName(name);
							notifyDataChanged(NAME);
						}
					}
		});
	}
	
	/**
	 * Same pattern as setName: on result code 0 the tag is stored locally and TAG observers are
	 * told.
	 */
	public SimpleFuture<JSONObject> setTag(final String tag, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.setTag(tag, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
						if (ret == 0) {
							mUserPreference.setTag(tag);
							notifyDataChanged(TAG);
						}
					}
		});
	}
	
	/**
	 * Local login data is cleared and observers are told before the caller's callback runs, on
	 * every reply, including errors and non-zero codes.
	 */
	public SimpleFuture<JSONObject> logout(WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.logout("WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(cb) {
			@Override
			public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject obj) {
				clearLoginData();
				notifyLoginChanged();
				super.onCompleted(e, source, ret, obj);
			}
		});
	}
	
	/**
	 * Binding replies are forwarded unchanged; the local bind flags are refreshed only through
	 * bindInfo.
	 */
	public SimpleFuture<JSONObject> bindSim(String id, String sim, String pwd,
			boolean isEncode, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.bindSim(id, sim, pwd, isEncode, "WebJSONSimpleRespParser",
				new RequestCallbackBridge(cb));
	}
	
	public SimpleFuture<JSONObject> bindQQ(String openSrcId, String id, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.bindQQ(openSrcId, id, "WebJSONSimpleRespParser",
				new RequestCallbackBridge(cb));
	}
	
	public SimpleFuture<JSONObject> bindWx(String openSrcId, String id, String union,
			WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.bindWX(openSrcId, id, union, "WebJSONSimpleRespParser",
				new RequestCallbackBridge(cb));
	}
	
	/**
	 * On result code 0 the three bind flags are stored before the caller is called back.
	 */
	public SimpleFuture<JSONObject> bindInfo(WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.bindInfo("WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb){
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						if (ret == 0)
							bindInfoAfter(source, ret, obj);
						super.onCompleted(e, source, ret, obj);
					}
					
				});
	}
	
	/**
	 * Observers are told of a binding change whenever the reply object exists, even when parsing
	 * the flags threw and no flag was saved.
	 */
	private void bindInfoAfter(AsyncHttpResponse source, int ret, JSONObject obj){
		if (obj != null) {
			Editor editor = mUserPreference.edit();
			try {
				mUserPreference.setAccountBindSim(editor, obj.getInt("BSIM") == 1);
				mUserPreference.setAccountBindQQ(editor, obj.getInt("BQQ") == 1);
				mUserPreference.setAccountBindWX(editor, obj.getInt("BWX") == 1);
				editor.commit();
			} catch (Exception e) {
				editor.clear();
			}
			notifyAccountBindChanged();
		}
	}
	
	/**
	 * The contact list is sent as one JSON array string, and the parsed list of maps goes back to
	 * the caller unchanged.
	 */
	public SimpleFuture<List<Map<String, String>>> addContactsList(String strJSONArrayContact,
			WebCallback<List<Map<String, String>>> cb) {
		return mUserNetworkHelp.addContactsList(strJSONArrayContact, "WebJSONRespParser",
				new RequestCallbackBridge<List<Map<String, String>>>(cb){
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							List<Map<String, String>> obj) {
						super.onCompleted(e, source, ret, obj);
					}
				});
	}
	
	public SimpleFuture updatePushID(String pushID, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.updatePushID(pushID, "WebJSONSimpleRespParser", 
				new RequestCallbackBridge<JSONObject>(cb));
	}
	
	/**
	 * Undoes a login according to the stored login type. Type "3" also signs out of the Tencent
	 * SDK through App, and type "2" blanks the stored OpenID. For any type other than "1",
	 * including a null type, the SIM and login type are cleared too. Profile display fields and
	 * bind flags are reset in one batch. The upload flag and the session cookie go through their
	 * own single-argument setters rather than that batch.
	 */
	public void clearLoginData(){
		Editor editor = mUserPreference.edit();
		
		String lt = mUserPreference.getLT();
		if ("3".equals(lt)){
			App.self().logoutTencent();
		} else if ("2".equals(lt)) {
			mUserPreference.setOpenID(editor, "");
		}
		if (!"1".equals(lt)) {
			mUserPreference.setSIM(editor, null);
			mUserPreference.setLT(editor, null);
		}
		mUserPreference.setBkImgId(editor, null);
		mUserPreference.setGpsGuice(editor, true);
		mUserPreference.setName(editor, null);
		mUserPreference.setImgId(editor, null);
		mUserPreference.setIsUpload(true);
		mUserPreference.setAccountBindSim(editor, false);
		mUserPreference.setAccountBindQQ(editor, false);
		mUserPreference.setAccountBindWX(editor, false);
		mSysPreference.setUserCookie(null);
		editor.commit();
	}
	
	/**
	 * Tourist login shares the cookie handling of the other logins and tells observers of a login
	 * change on every reply.
	 */
	public SimpleFuture<JSONObject> tourist(WebCallback<JSONObject> cb) {
		return mAccountNetworkHelp.tourist("WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						if (ret == 0)
							touristAfter(source, obj);
						super.onCompleted(e, source, ret, obj);
						notifyLoginChanged();
					}
				});
	}
	
	/**
	 * Marks the session as a tourist one with login type "tourist" and stores the basic profile.
	 * Location and binding fields are not written here.
	 */
	private void touristAfter(AsyncHttpResponse source, JSONObject json){
		if (source != null) {
			String cookie = findCookie(source);
			if (cookie != null) {
				Editor editor = mSysPreference.edit();
				mSysPreference.setUserCookie(editor, cookie);
				editor.commit();
			}
		}
		if (json != null) {
			Editor editor = mUserPreference.edit();
			try {
				mUserPreference.setLT(editor, "tourist");
				mUserPreference.setIsTourist(editor, true);
				mUserPreference.setId(editor, json.getString("UID"));
				mUserPreference.setName(editor, json.getString("Name"));
				mUserPreference.setImgId(editor, json.getString("ImgID"));
				mUserPreference.setWId(editor, json.getString("WID"));
				mUserPreference.setPush(editor, json.getInt("Push"));
				mUserPreference.setTag(editor, json.getString("Tag"));
				mUserPreference.setEase(editor, json.getString("Ease"));
				editor.commit();
			} catch (Exception e) {
				editor.clear();
			}
		}
	}
	
	public SimpleFuture<List<Map<String, String>>> search(String info,
			WebCallback<List<Map<String, String>>> cb) {
		return mUserNetworkHelp.search(info, "WebJSONRespParser",
				new RequestCallbackBridge<List<Map<String, String>>>(cb));
	}
	
	/**
	 * On success the raw maps are turned into CollectPosition objects and given to saved-position
	 * observers before the caller's callback.
	 */
	public SimpleFuture<List<Map<String, String>>> getKeepPos(WebCallback<List<Map<String, String>>> cb) {
		return mUserNetworkHelp.getKeepPos("WebJSONRespParser",
				new RequestCallbackBridge<List<Map<String, String>>>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							List<Map<String, String>> obj) {
						if ((e == null) && (ret == 0)) {
							List<CollectPosition> posiList = new ArrayList<CollectPosition>();
							int len = obj.size();
							for (int i = 0; i < len; i++) {
								Map<String, String> map = obj.get(i);
								// Lon and Lat must be numeric strings: Double.valueOf throws on
								// null or malformed text, which aborts the loop before observers
								// or the caller are notified. The other fields may be null and are
								// passed through as is.
								posiList.add(new CollectPosition(Double.valueOf(map.get("Lon")).doubleValue(),
										Double.valueOf(map.get("Lat")).doubleValue(), map.get("Pro"), map.get("City"), 
										map.get("Dist"), map.get("Str"), map.get("Name"), map.get("PosID")));
							}
							mUserColObservable.notifyGetColPos(posiList);
						}
						super.onCompleted(e, source, ret, obj);
					}
				});
	}
	
	/**
	 * The position id decides the observer event. An empty id means a new position, and the object
	 * itself is sent to observers. A present id means an edit, and only a generic edit event goes
	 * out.
	 */
	public SimpleFuture<JSONObject> setKeepPos(final CollectPosition info, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.setKeepPos(info, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
						if (ret == 0) {
							if (TextUtils.isEmpty(info.getPosId()))
								mUserColObservable.notifySetColPos(info);
							else
								mUserColObservable.notifyEditColPos();
						}
					}
				});
	}
	
	/**
	 * Observers get a removal event on result code 0 without the removed id, so they must reload
	 * the list if they need it.
	 */
	public SimpleFuture<JSONObject> removeKeepPos(String posID, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.removeKeepPos(posID, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
						if (ret == 0)
							mUserColObservable.notifyRemoveColPos();
					}
				});
	}
	
	/**
	 * The push setting is written locally before the request is sent, and is kept whatever the
	 * server replies.
	 */
	public SimpleFuture<JSONObject> setPosPush(int push, WebCallback<JSONObject> cb) {
		Editor editor = mUserPreference.edit();
		mUserPreference.setPush(editor, push);
		editor.commit();
		return mUserNetworkHelp.setPosPush(push, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
					}
				});
	}
	
	/**
	 * The hand password is stored locally before the request and is not rolled back if the server
	 * rejects it.
	 */
	public SimpleFuture<JSONObject> setHandPwd(final String HandPwd, WebCallback<JSONObject> cb) {
		Editor editor = mUserPreference.edit();
		mUserPreference.setHandPwd(editor, HandPwd);
		editor.commit();
		return mUserNetworkHelp.setHandPwd(HandPwd, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
					}
				});
	}
	
	/**
	 * Password check with no local state: the caller reads the result from its own callback.
	 */
	public SimpleFuture<JSONObject> identifyPwd(final String password, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.identifyPwd(password, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
					}
				});
	}
	
	/**
	 * This override uses the three-argument onCompleted with no result code, so the local
	 * background id is blanked whenever no exception occurred.
	 */
	public SimpleFuture<JSONObject> delBackImg(WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.delBackImg("WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source,
							JSONObject obj) {
						super.onCompleted(e, source, obj);
						if (e == null) {
							Editor editor = mUserPreference.edit();
							mUserPreference.setBkImgId(editor, "");
							editor.commit();
						}
					}
				});
	}
	
	public SimpleFuture locStatus(boolean isLocStatus, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.locStatus(isLocStatus, "WebJSONSimpleRespParser", null);
	}
	
	/**
	 * The reply goes to the caller unchanged; local bind flags are not reset here, and bindInfo
	 * refreshes them.
	 */
	public SimpleFuture unBind(int type, WebCallback<JSONObject> cb) {
		return mUserNetworkHelp.unBind(type, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb) {
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse source, int ret,
							JSONObject obj) {
						super.onCompleted(e, source, ret, obj);
					}
				});
	}
}
