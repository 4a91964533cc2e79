/*
 * Entry screen for a user who is not logged in. It sends the register and login buttons to their
 * own screens, and drives QQ or WeChat single sign-on. For QQ, the SDK login and user-info steps
 * each store the derived open IDs and nickname in UserPreference before qLogin reads them back and
 * calls the app server. For WeChat, a code-for-token exchange and a profile fetch do the same. A
 * successful server login may download the avatar first, then replaces this activity with
 * MainActivity. isQLogining and the shared progress dialog tie these asynchronous steps to
 * onResume.
 */
package com.selratix.weijian.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.selratix.weijian.App;
import com.selratix.weijian.AppRecord;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.MD5;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.SysPreference;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.guide.GuideHelpActivity;
import com.selratix.weijian.ui.user.LoginActivity;
import com.selratix.weijian.ui.user.Register1Activity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.RedMsgDialogBuilder;
import com.selratix.weijian.wxapi.WXEntryActivity;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Welcome2Activity extends BaseActivity {

	public static final String LTAG = Welcome2Activity.class.getName();
	
	/**
	 * Starts this screen as the only activity in a new, cleared task. The isErrorLogin extra makes
	 * onCreate show the forced-logout dialog and wipe the stored login data.
	 */
	public static void errorLoginToActivity(Context c) {
		Intent intent = new Intent(c, Welcome2Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isErrorLogin", true);
		c.startActivity(intent);
	}
	
	Button btReg;
	Button btLogin;
	Button btnQQ;
	Button btnWx;
	
	/**
	 * One listener serves all four buttons and tells them apart by comparing the clicked view with
	 * each field.
	 */
	MClick mClick = new MClick();
	private ProgressingDialog progressingDialog; 

	/**
	 * Set when a QQ login or WeChat token exchange starts. While it is true, onResume leaves the
	 * progress dialog up when the SDK's own screen returns here. qLogin and the QQ error and
	 * cancel callbacks clear it.
	 */
	private boolean isQLogining = false;
	
	private UserController mUserController;
	private ImageController mImageController;
	private UserPreference mUserPreference;
	private SysPreference mSysPreference;
	
	private Tencent mTencent;
	private UserInfo mUserInfo;
	private IWXAPI mWxApi;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome2);

		// mWxApi and mTencent may come back null from App; loginSSO creates them on demand.
		mUserController = UserController.getInstance(this);
		mImageController = ImageController.getInstance(this);
		mUserPreference = UserPreference.getInstance(this);
		mSysPreference = SysPreference.getInstance(this);
		mWxApi = App.self().wxApi();
		mTencent = App.self().tencentApi();
		
		// WXEntryActivity delivers the WeChat auth result through this listener, which onDestroy
		// unregisters.
		WXEntryActivity.registerWXListener(mWxListener);
		
		initView();
		
		// The flag is cleared before the guide starts, so the guide shows only on the first launch
		// that sees it set.
		if (mSysPreference.isGuideHelp()) {
			mSysPreference.setGuideHelp(false);
			startActivity(new Intent(this, GuideHelpActivity.class));
		}
		
		if (getIntent().getBooleanExtra("isErrorLogin", false)) {
			Dialog dialog = new RedMsgDialogBuilder(this)
			    .setTitle(getString(R.string.xiaxian_title))
			    .setMessage(getString(R.string.xiaxian_messgae, TimeUtil.loginErrorTime(System.currentTimeMillis())))
			    .setButtonText(getString(R.string.ok))
			    .create();
			// The dialog cannot be dismissed with back, so the user must press its button.
			dialog.setCancelable(false);
			dialog.show();

			// Any exception while clearing is ignored, so onCreate still finishes with the dialog
			// showing.
			try {
				clearLoginData();
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Wipes the stored session. Every UserPreference write goes through one editor and is only
	 * saved by the commit at the end. The cookie is written through SysPreference directly. When
	 * LT equals "1", SIM and LT are kept; for any other value, including null, both are cleared.
	 */
	public void clearLoginData() {
		SharedPreferences.Editor edit = mUserPreference.edit();
		if ("3".equals(mUserPreference.getLT())) { // qq
			App.self().logoutTencent();
		} else if ("2".equals(mUserPreference.getLT())) {  // wx
			mUserPreference.setOpenID(edit, "");
		}
		if (!"1".equals(mUserPreference.getLT())) {
			mUserPreference.setSIM(edit, null);
			mUserPreference.setLT(edit, null);
		}
		mUserPreference.setName(edit, null);
		mUserPreference.setImgId(edit, null);
		mUserPreference.setLoc(edit, null);
		
		mSysPreference.setUserCookie(null);
		mUserPreference.setAccountBindSim(edit, false);
		mUserPreference.setAccountBindQQ(edit, false);
		mUserPreference.setAccountBindWX(edit, false);
		edit.commit();
	}
	
	private void initView() {
		// Created here and again lazily in showProgressDialog, so callers can assume it is not
		// null.
		progressingDialog = new ProgressingDialog(this, R.string.loging);
		
		btReg = (Button) findViewById(R.id.bt_reg);
		btLogin = (Button) findViewById(R.id.bt_login);
		btnQQ = (Button) findViewById(R.id.bt_qq);
		btnWx = (Button) findViewById(R.id.bt_wx);

		btReg.setOnClickListener(mClick);
		btLogin.setOnClickListener(mClick);
		btnQQ.setOnClickListener(mClick);
		btnWx.setOnClickListener(mClick);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing before the window goes away avoids Android's leaked-window error for a dialog
		// still showing.
		if (progressingDialog != null && progressingDialog.isShowing()) {
			progressingDialog.dismiss();
		}
		
		// Unregisters the listener that onCreate registered, so WeChat results are not delivered
		// to a destroyed activity.
		WXEntryActivity.unRegisterWXListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(LTAG, "welcome2Activity onresume");
		// Returning from another screen hides a stale progress dialog, unless a QQ or WeChat login
		// is still running.
		if (!isQLogining) {
			showProgressDialog(false);
		}
	}
	
	/**
	 * Shows, or hides, the shared "logging in" dialog. Hiding is skipped when the dialog is not
	 * showing or the activity is finishing.
	 */
	private void showProgressDialog(boolean show) {
		if (progressingDialog == null) {
			progressingDialog = new ProgressingDialog(this, R.string.loging);
		}
		if (show) {
			progressingDialog.show();
		} else {
			if (progressingDialog.isShowing() && this != null && !this.isFinishing()) {
				progressingDialog.dismiss();
			}
		}
	}
	
	private class MClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// The title is reset on every tap, whichever button was pressed.
			progressingDialog.setTitle(getString(R.string.loging));
			
			if (v == btReg) {
			
				startActivity(new Intent(Welcome2Activity.this, Register1Activity.class));
			} else if (v == btLogin) {
				
				startActivity(new Intent(Welcome2Activity.this, LoginActivity.class));
			} else if (v == btnQQ) {
				
				loginSSO(AppRecord.MEDIA_TYPE.MEDIA_QQ);
			} else if (v == btnWx) {

				loginSSO(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
			}
		}
	}
	
	/**
	 * Time of the last back press. It starts at zero, so the first press always shows the toast. A
	 * press at t and another at t+1500 ms finishes; a second press at t+2500 ms only toasts again
	 * and resets the time.
	 */
	long backdate;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - backdate > 2000) {
				backdate = System.currentTimeMillis();
				ToastUtil.showToast(this, R.string.again_to_quit);
			} else {
				finish();
			}
			// The back key is consumed here, so the default back handling does not run for it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts the third-party login for the given media type; other types do nothing.
	 */
	private void loginSSO(AppRecord.MEDIA_TYPE type) {
			switch (type) {
			case MEDIA_QQ:
				if(null == mTencent) {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
				}
				
				// With no valid session, the SDK login runs and its result reaches
				// qqLoginListener. If a session is already valid, the tap logs out instead and
				// hides the dialog, so the next tap starts a fresh login.
				if(!mTencent.isSessionValid()) {
					showProgressDialog(true);
					isQLogining = true;
					mTencent.login(this, "all", qqLoginListener);
					
				} else {
					mTencent.logout(this);
					showProgressDialog(false);
				}
				break;
			case MEDIA_WEIXIN:
	            if (null == mWxApi) {
	            	mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
	            	mWxApi.registerApp("YOUR_WX_APP_ID");
	            }
	            	
	            // Shows a toast and leaves the dialog hidden when WeChat is missing or too old to
	            // support the API.
	            if (!mWxApi.isWXAppInstalled()) {
	            	ToastUtil.showToast(this, "请安装微信客户端！");
	                
	            } else if (!mWxApi.isWXAppSupportAPI()) {
	            	ToastUtil.showToast(this, "您安装的微信版本过低，建议升级！");
	                
	            } else {
	            	showProgressDialog(true);
	                final SendAuth.Req req = new SendAuth.Req();
	                req.scope = "snsapi_userinfo";
	                // The state value matches the "wx_sso" branch in mWxListener.onSuccess, which
	                // starts the code-for-token exchange.
	                req.state = "wx_sso";
	                mWxApi.sendReq(req);
	            }
				break;
			default:
				break;
			}
	}
	
	//qq登陆后返回的Listener
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Log.d(LTAG, "failure:" + "response is null");
				return ;
			}
			
			// The cast assumes the SDK always returns a JSONObject.
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Log.d(LTAG, "failure:" + "response is null");
				return ;
			}
			
			doComplete((JSONObject)response);
		}
		
		/**
		 * Empty hook that subclasses override for each QQ step.
		 */
		protected void doComplete(JSONObject values) {  
			
		}

		@Override
		public void onError(UiError uiError) {
			Log.e(LTAG, "error:" + uiError.toString());
			isQLogining = false;
			showProgressDialog(false);
		}

		@Override
		public void onCancel() {
			Log.d(LTAG, "cancel");
			isQLogining = false;
			showProgressDialog(false);
		}
	}
	
	//qq获取用户信息Listener
	private class BaseUiListener2 extends BaseUiListener {
		@Override
		protected void doComplete(JSONObject values) {  
			super.doComplete(values);
			String nickname = null;
			String headimgurl = null;
			try {
				nickname = values.getString("nickname");
				headimgurl = values.getString("figureurl_qq_2");
				
				String openSrcId = mTencent.getOpenId();
				
				// The SDK openid has "_" and "-" stripped before hashing, so "AB_C-D" is hashed as
				// "ABCD". The hex digest is stored as the open ID.
				final String openID = MD5.bufferToHex(MD5.getComplexMD5(
						openSrcId.replace("_", "").replace("-", "")));
				mUserPreference.setOpenSrcID(openSrcId);
				mUserPreference.setName(ValidateUtil.filterNickname(nickname));
				mUserPreference.setOpenID(openID);
				
				// Called only after the three preference writes above, because qLogin reads the
				// open IDs back from UserPreference.
				qLogin("3", headimgurl);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(LTAG, "qq complete ex");
				showProgressDialog(false);
			}
		}
	}
	
	/**
	 * Copies the token and openid from the QQ login response into the SDK, but only when all three
	 * values are non-empty. A missing key throws here and hides the dialog.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String openId = jsonObject.getString("openid");
			String accessToken = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expires)) {
            	mTencent.setAccessToken(accessToken, expires);
            	mTencent.setOpenId(openId);
            }
			
		} catch(Exception e) {
			e.printStackTrace();
			showProgressDialog(false);
		}
	}
	
	/**
	 * Serves both the direct SDK login and the result forwarded from onActivityResult. The token
	 * must be set before getUserInfos checks the session.
	 */
	private IUiListener qqLoginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			getUserInfos();
		}
	};
	
	/**
	 * Asks for the profile only when the SDK session is valid and has an openid; otherwise it just
	 * hides the dialog.
	 */
	private void getUserInfos() {
		if(mTencent == null) {
			showProgressDialog(false);
		} else if (mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null) {
			mUserInfo = new UserInfo(this, mTencent.getQQToken());
			                                            
			mUserInfo.getUserInfo(new BaseUiListener2());
		} else {
			LogUtil.e(LTAG, "access token is invalidate");
			showProgressDialog(false);
		}
	}
	
	/**
	 * Logs in to the app server with the stored open IDs, union ID and a type: "3" from QQ and "2"
	 * from WeChat. These values match the LT checks in clearLoginData. The callback runs off the
	 * UI thread, so every toast and dialog change is posted with runOnUiThread.
	 */
	private void qLogin(String type, final String headUrl) {
		
		final String openID = mUserPreference.getOpenID();
		final String openSrcId = mUserPreference.getOpenSrcID();
		qLoginSimpleFuture = mUserController.login(openID, openSrcId, mUserPreference.getUnionId(), type, new WebCallback<JSONObject>() {

			@Override
			public void onConnect(AsyncHttpResponse resp) {
				Log.d(LTAG, "-->login onConnect");
			}

			@Override
			public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
				Log.d(LTAG, "--> login progress");
			}

			@Override
			public void onCompleted(Exception e, final AsyncHttpResponse resp, final int ret, JSONObject data) {
				Log.d(LTAG, "login completed");
				if (e == null) {
					// With ret 0, the avatar is downloaded first when no image ID is stored;
					// otherwise the app goes straight to the main screen.
					if (ret == 0) { // 快速登录
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LogUtil.d(LTAG, "quick login success");
								ToastUtil.showToast(Welcome2Activity.this, R.string.login_success);
							}
						});
						
						if (mUserPreference.getImgId() == null || mUserPreference.getImgId().isEmpty()) {
							
							getImgByUrl(headUrl);
						} else {
							
							finishToMain();
						}
						
					} else if (ret == -1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String err = "登录失败";
								try {
									// A -1 result shows the server's "err" header, URL-decoded as
									// UTF-8, or a generic failure text when the header is absent.
									String header = resp.headers().get("err");
									if (header != null) {
										err = URLDecoder.decode(header, "UTF-8");
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								ToastUtil.showToast(Welcome2Activity.this, err);
							}
						});
						LogUtil.d(LTAG, "login by qq ret --> -1 ");
					} else if (ret == -100) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(Welcome2Activity.this, "连接服务器失败，请稍后登录");
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(Welcome2Activity.this, "连接服务器失败，请稍后登录");
						}
					});
				}
				
				// Posted for every outcome, including ret values with no branch above, which
				// produce no toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressDialog(false);
					}
				});
			}
		});
		
		// Runs as soon as the request is issued, not when the callback completes.
		isQLogining = false;
	}
	
	/**
	 * Held so onBackPressed can cancel a login still in flight.
	 */
	SimpleFuture<JSONObject> qLoginSimpleFuture = null;
	
	private void getImgByUrl(String url) {
		// The downloaded bytes, error and ret are not used here; the app moves to the main screen
		// whatever the result.
		mImageController.imgGetByUrl(url, new WebCallback<ByteBufferList>() {

			@Override
			public void onConnect(AsyncHttpResponse resp) {}

			@Override
			public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {}

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, ByteBufferList data) {
				LogUtil.d(LTAG, "img download to byte");
				finishToMain();
			}
		});
	}

	private void finishToMain() {
		
		// An anonymous Intent subclass sets the flags in its initializer. finish() then removes
		// this screen from the back stack.
		startActivity(new Intent(this, MainActivity.class) {
			{
				setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		});
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the QQ SDK's activity result to qqLoginListener when the request and result codes
		// match these values.
		if (requestCode == 10100 && resultCode == 10101) {
			mTencent.handleLoginData(data, qqLoginListener);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs the WeChat login in two steps, each on its own thread. "wx_sso" trades the code for a
	 * token and openid, stores the derived IDs, and calls onSuccess again with "wx_oauth". That
	 * call fetches the profile and finishes with qLogin("2").
	 */
	private WXEntryActivity.WXListener mWxListener = new WXEntryActivity.WXListener() {
		
		@Override
		public void onSuccess(final String type, final Map<String, String> map) {
			if(null == type || type.isEmpty()) {
				ToastUtil.showToast(Welcome2Activity.this, "授权失败，请重新授权");
				return;
			}
			
			isQLogining = true;
			new Thread() {
				public void run() {
					String url = "";
					if(type.equals("wx_sso")) {
						url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
								+ "appid=YOUR_WX_APP_ID"
								+ "&secret=YOUR_WX_APP_SECRET"
								+ "&code=" + (String)map.get("code")
								+ "&grant_type=authorization_code";
						
					} else if(type.equals("wx_oauth")) {
						url = "https://api.weixin.qq.com/sns/userinfo?"
								+ "access_token=" + (String)map.get("access_token")
								+ "&openid=" + (String)map.get("openid");
					}
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					HttpResponse response;
					String result = "";
				try {
					response = httpClient.execute(httpGet);
					// A non-200 status leaves result empty, and the branch below treats that as an
					// auth failure.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			             HttpEntity entity = response.getEntity();  
			             result = EntityUtils.toString(entity,"UTF-8");  
			         }  
		      } catch (Exception e) {
		             e.printStackTrace();  
		      } 
				try {
					if (!result.equals("")) {
						 JSONObject jsonObject = new JSONObject(result);
						 Map<String, String> m = new HashMap<String, String>();
						
						 if (type.equals("wx_sso")) {
							  String access_token = jsonObject.getString("access_token");
							  String openSrcId = jsonObject.getString("openid");
							  m.put("access_token", access_token);
							  m.put("openid", openSrcId);
							  mUserPreference.setOpenSrcID(openSrcId);
							  // A response without unionid throws here, so the catch below only
							  // hides the dialog.
							  mUserPreference.setUnionId(jsonObject.getString("unionid"));
							  final String openID = MD5.bufferToHex(MD5.getComplexMD5(
										openSrcId.replace("_", "").replace("-", "")));
							  mUserPreference.setOpenID(openID);

							  // second step: fetch the user profile with the obtained token
							  mWxListener.onSuccess("wx_oauth", m);
						 } else if (type.equals("wx_oauth")) {
							  String nickname = jsonObject.getString("nickname");
							  String headimgurl = jsonObject.getString("headimgurl");
							  
							  // The nickname is filtered and stored only when non-empty. The
							  // avatar URL goes to qLogin for the download after a successful
							  // login.
							  if(!TextUtils.isEmpty(nickname)) {
								  nickname = ValidateUtil.filterNickname(nickname);

								  mUserPreference.setName(nickname);
							  }
							 
							  qLogin("2", headimgurl);
						 }
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showProgressDialog(false);
								ToastUtil.showToast(Welcome2Activity.this, "授权失败");
							}
						});
					}
				} catch (Exception e) {
					 e.printStackTrace();
					 LogUtil.e(LTAG, "wxlistener success ex");
					 
					 runOnUiThread(new Runnable() {
						 
						@Override
						public void run() {
							showProgressDialog(false);
						}
	                 });
				}
		         
		 }
		}.start();
		}
		
		@Override
		public void onError() {
			// Hides the dialog and shows a failure toast; isQLogining is left unchanged.
			showProgressDialog(false);
			ToastUtil.showToast(Welcome2Activity.this, "授权失败");
		}
		
		@Override
		public void onCancel() {
			// Hides the dialog and shows a cancel toast; isQLogining is left unchanged.
			showProgressDialog(false);
			ToastUtil.showToast(Welcome2Activity.this, "取消授权");
		}
	};
	
	@Override
	public void onBackPressed() {
		// After the default back handling, cancels any pending server login so its callback does
		// not go on to the main screen.
		super.onBackPressed();
		
		if (qLoginSimpleFuture != null) {
			qLoginSimpleFuture.cancel();
		}
	}
	
}
