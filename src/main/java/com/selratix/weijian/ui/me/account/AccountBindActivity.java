/*
 * Lets the user link the account to a phone number (SIM), QQ or WeChat, and unlink QQ or WeChat.
 * The bind state lives in mUserPreference flags; ckBindData copies them into isSim/isQQ/isWx, the
 * labels and bindCount, and asks the server through mUserController.bindInfo once if all three are
 * false. QQ goes through Tencent.login with qqLoginListener, its result arriving via
 * onActivityResult. WeChat goes through sendReq and returns to mWxListener, which trades the code
 * for openid and unionid on a worker thread. Both paths derive a hashed id and call the
 * controller's bind method with a WebCallbackBind, while unlinking runs through the confirmation
 * dialog with bindType choosing the account.
 */
package com.selratix.weijian.ui.me.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.AppRecord;
import com.selratix.weijian.R;
import com.selratix.weijian.common.MD5;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.user.UserDataObserver;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueAlertDialogBuilder;
import com.selratix.weijian.wxapi.WXEntryActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindActivity extends BaseMeActivity implements UserDataObserver{

	public static final String LTAG = AccountBindActivity.class.getSimpleName();

	private static final String WX_APPID = "YOUR_WX_APP_ID";
	private static final String WX_APPSECRET = "YOUR_WX_APP_SECRET";
	private static final String QQ_APPID = "YOUR_QQ_APP_ID";

	/**
	 * Starts this screen with FLAG_ACTIVITY_NEW_TASK, set in the anonymous Intent's instance
	 * initializer, so a Context that is not an Activity can launch it.
	 */
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, AccountBindActivity.class) {
			{
				setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		});
	}

	private RelativeLayout rlSim, rlQQ, rlWx;
	private TextView tvSim, tvQQ, tvWx;
	private IWXAPI mWxApi;
	private Tencent mTencent;
	private ProgressingDialog pDialog ;
	/**
	 * Copies of the preference flags, filled by ckBindData; onClick reads them to choose between
	 * binding and unbinding.
	 */
	boolean isSim, isQQ, isWx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated into rlBody from the base class, so init's findViewById calls
		// only work after this line.
		getLayoutInflater().inflate(R.layout.activity_account_bind, rlBody, true);

		init();
		
		// Paired with unRegisterWXListener in onDestroy.
		WXEntryActivity.registerWXListener(mWxListener);
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		// Coming back from the QQ or WeChat screen resumes this activity; while isQLogining is
		// true the progress dialog stays up until the bind callback hides it, otherwise any
		// leftover dialog is dismissed.
		if(!isQLogining)
			showProgressDialog(false);
		
		// Flags are reread on every resume, so changes made while another screen was in front show
		// up here.
		ckBindData();
	}
	
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent returning the newest intent when the activity is reused.
		setIntent(intent);
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the QQ session and the WeChat registration; both objects are obtained in init.
		mTencent.logout(this);
		mWxApi.unregisterApp();
		
		WXEntryActivity.unRegisterWXListener();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Tencent SDK hands the login result to qqLoginListener from here; without this call
		// doComplete never runs.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);

		super.onActivityResult(requestCode, resultCode, data);
	};
	
	private WXEntryActivity.WXListener mWxListener = new WXEntryActivity.WXListener() {

		@Override
		public void onSuccess(final String state, final Map<String, String> map) {
			// state is the value set in bindSSO; an empty one is treated as a failed
			// authorization.
			if (state == null || state.isEmpty()) {
				ToastUtil.showToast(AccountBindActivity.this, "授权失败，请重新授权");
				return;
			}
			
			// Keeps the progress dialog up across onResume while the token exchange runs.
			isQLogining = true;
			
			// The token exchange is network I/O, which Android does not allow on the main thread.
			new Thread() {
				@Override
				public void run() {
					
					String url = "";
					
					// A URL is built only for the "wx_bind" state; any other state leaves url
					// empty, new URL throws, the catch runs and sb stays empty, so nothing is
					// bound.
					if(state.equals("wx_bind")){
						url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="//
							+ WX_APPID //
							+ "&secret=" //
							+ WX_APPSECRET //
							+ "&code=" //
							+ map.get("code") //
							+ "&grant_type=authorization_code";
					}
					
					HttpURLConnection connection = null;

					StringBuffer sb = new StringBuffer();
					try {
						URL u = new URL(url);
						connection = (HttpURLConnection) u.openConnection();
						connection.setRequestMethod("GET");
						connection.setConnectTimeout(15000);
						connection.setReadTimeout(15000);
						connection.connect();

						// A status other than 200 also leaves sb empty, and the second block then
						// skips binding without a message.
						if (connection.getResponseCode() == 200) {
							BufferedReader bf = new BufferedReader(new InputStreamReader(connection.getInputStream()));
							String res = "";
							while ((res = bf.readLine()) != null) {
								sb.append(res + "\n");
							}
							bf.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showProgressDialog(false);
					} finally {
						if (connection != null)
							connection.disconnect();
					}

					try {
						String res = sb.toString();
						if (!res.equals("")) {

							// getString throws JSONException when openid or unionid is absent, for
							// example in an error reply, and that is caught below.
							JSONObject json = new JSONObject(res);
							
							final String openSrcId = json.getString("openid");
							final String unionid = json.getString("unionid");

							// oid is openid with every "_" and "-" removed, passed through
							// MD5.getComplexMD5 and hex-encoded by bufferToHex; for example
							// "ab-c_d" is reduced to "abcd" first. The QQ path uses the same
							// formula.
							final String oid = MD5.bufferToHex(MD5.getComplexMD5(((Object) openSrcId).toString().replace("_", "").replace("-", "")));

							mUserController.bindWx(openSrcId, oid,unionid, new WebCallbackBind(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						showProgressDialog(false);
					}
				}
			}.start();
		}

		@Override
		public void onError() {
			showProgressDialog(false);
			ToastUtil.showToast(AccountBindActivity.this, "授权失败");
		}

		@Override
		public void onCancel() {
			showProgressDialog(false);
			ToastUtil.showToast(AccountBindActivity.this, "取消授权");
		}
	};
	
	/**
	 * Set when a QQ login or WeChat token exchange starts; BaseUiListener's onError and onCancel
	 * clear it so onResume can dismiss the dialog.
	 */
	private boolean isQLogining = false;
	private IUiListener qqLoginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			try {
				String openSrcId = values.getString("openid");
				String accessToken = values.getString("access_token");
				String expires = values.getString("expires_in");

				// The token is stored on mTencent only when all three values are non-empty, but
				// the bind below still goes ahead with openid.
				if (!(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openSrcId) || TextUtils.isEmpty(expires))) {
					mTencent.setAccessToken(accessToken, expires);
					mTencent.setOpenId(openSrcId);
				}

				final String oid = MD5.bufferToHex(MD5.getComplexMD5(((Object) openSrcId).toString().replace("_", "").replace("-", "")));
				mUserController.bindQQ(openSrcId, oid, new WebCallbackBind(AppRecord.MEDIA_TYPE.MEDIA_QQ));
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A toast must be shown on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showToast(AccountBindActivity.this, "绑定失败，请重新绑定");
					}
				});
			}
		};

	};

	private void init() {
		// Uses the application-wide SDK instances; bindSSO creates its own only if these are null.
		mWxApi = App.self().wxApi();
		mTencent = App.self().tencentApi();

		tvTitle.setText(R.string.account_bind);

		pDialog = new ProgressingDialog(this, R.string.banding);
		
		mUserController.registerObserver(this);
		
		// Login type "tourist" selects the second tip text.
		if(mUserPreference.getLT().equals("tourist")){
			((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.tips_login_bind2));
		}else{
			((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.tips_login_bind));
		}
		
		rlSim = (RelativeLayout) findViewById(R.id.rl_bsim);
		rlSim.setOnClickListener(this);
		rlQQ = (RelativeLayout) findViewById(R.id.rl_bqq);
		rlQQ.setOnClickListener(this);
		rlWx = (RelativeLayout) findViewById(R.id.rl_bwx);
		rlWx.setOnClickListener(this);

		tvSim = (TextView) findViewById(R.id.textView1);
		tvQQ = (TextView) findViewById(R.id.textView2);
		tvWx = (TextView) findViewById(R.id.textView3);
		
		// The confirmation dialog is built once and reused for every unbind.
		initBindDialog();
	}
	
	/**
	 * pDialog is null until init creates it; dismiss is called only when the dialog is showing.
	 */
	private void showProgressDialog(boolean show){
		if(pDialog != null){
			if(show){
				pDialog.show();
			}else if(pDialog.isShowing()){
				pDialog.dismiss();
			}
		}
	}

	/**
	 * isLoaded limits the server fetch to once per activity instance; after it is set, labels are
	 * drawn even with all flags false. bindCount is the number of linked accounts; with SIM and QQ
	 * linked it is 2, so QQ may be unlinked, after which it is 1 and WeChat or QQ unlinking is
	 * refused.
	 */
	boolean isLoaded = false;
	int bindCount = 0;
	
	private void ckBindData() {
		isSim = mUserPreference.getAccountBindSim();
		isQQ = mUserPreference.getAccountBindQQ();
		isWx = mUserPreference.getAccountBindWX();
		
		// nothing bound locally yet: fetch the bind info from the server once
		if(isSim || isQQ || isWx || isLoaded){
			tvSim.setText(isSim ? "已绑定" : "绑定");
			tvQQ.setText(isQQ ? "已绑定" : "绑定");
			tvWx.setText(isWx ? "已绑定" : "绑定");
			
			bindCount = 0;
			if(isSim){
				bindCount++;
			}
			if(isQQ){
				bindCount++;
			}
			if(isWx){
				bindCount++;
			}
			
		}else{
			// The reply is not handled here; the labels stay as they are until ckBindData runs
			// again, from onResume or notifyAccountBindChanged, and then draws them because
			// isLoaded is true.
			mUserController.bindInfo(null);
			isLoaded = true;
		}
	}

	private void bindSSO(AppRecord.MEDIA_TYPE type) {
		switch (type) {
		case MEDIA_QQ:
			if (mTencent == null) {
				mTencent = Tencent.createInstance(QQ_APPID, this);
			}

			// Login starts only without a valid session; with one, the tap just logs out and hides
			// the dialog, so the user must tap again to log in.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", qqLoginListener);
				
				isQLogining = true;
				showProgressDialog(true);
			} else {
				mTencent.logout(this);
				
				showProgressDialog(false);
			}
			
			
			break;
		case MEDIA_WEIXIN:
			if(mWxApi == null){
				mWxApi = WXAPIFactory.createWXAPI(this, WX_APPID, false);
				mWxApi.registerApp(WX_APPID); // 将该app注册到微信
			}
			
			// These checks come before the dialog is shown, so their early returns leave no dialog
			// open.
			if (!mWxApi.isWXAppInstalled()) {
				ToastUtil.showToast(this, "请安装微信客户端！");
				return ;
			}
			if (!mWxApi.isWXAppSupportAPI()) {
				ToastUtil.showToast(this, "您安装的微信版本过低，建议升级！");
				return;
			}
			
			showProgressDialog(true);
			// 发送授权登录信息
			final SendAuth.Req req = new SendAuth.Req();

			req.scope = "snsapi_userinfo";
			// This state is echoed back to mWxListener.onSuccess, which builds the token URL only
			// for "wx_bind".
			req.state = "wx_bind";
			mWxApi.sendReq(req);

			break;
		}
	};

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_bsim:
			// A linked SIM cannot be unlinked from here; the tap only shows a tip.
			if(isSim){
				ToastUtil.showToast(this, getString(R.string.bind_solve_tip3));
				return ;
			}else{
				startActivity(new Intent(this, AccountBindSimActivity.class));
			}
			
			break;
		case R.id.rl_bwx:
			if(isWx){
				if(bindCount < 2){
					ToastUtil.showToast(this, getString(R.string.bind_solve_tip2));
					return;
				}
				// bindType 2 means WeChat and 3 means QQ, matching the switch in the unbind
				// callback; only onClick assigns it, and only 2 and 3.
				bindType = 2;
				BDialog.show();
				//unbind (wx)
			}else{
				bindSSO(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
			}
			
			break;
		case R.id.rl_bqq:
			if(isQQ){
				if(bindCount < 2){
					ToastUtil.showToast(this, getString(R.string.bind_solve_tip2));
					return;
				}
				bindType = 3;
				BDialog.show();
				//unbind (qq)
			}else{
				bindSSO(AppRecord.MEDIA_TYPE.MEDIA_QQ);
			}
			
			break;
		}
	}

	/**
	 * Set before BDialog.show and read when the server answers, so it reflects the last tap.
	 */
	private int bindType;
	private Dialog BDialog;
	private void initBindDialog() {

		 BDialog = new BlueAlertDialogBuilder(AccountBindActivity.this)
		.setTitle(getString(R.string.warm_tip))
		.setContent(getString(R.string.bind_solve_tip))
		.setOnItemClickListener(new BlueAlertDialogBuilder.OnItemClickerListener() {

			@Override
			public void onOkClick(BlueAlertDialogBuilder pDialog) {
				// The callback moves to the UI thread before touching preferences or showing
				// toasts.
				mUserController.unBind(bindType, new WebCallback<JSONObject>() {

					@Override
					public void onConnect(AsyncHttpResponse resp) {}

					@Override
					public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {}

					@Override
					public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, final JSONObject data) {
						
						try {
							// Success needs no exception, ret 0 and status 0 in the body; a
							// missing status throws JSONException, caught by the outer catch.
							if(e == null && ret == 0 && data != null && data.getInt("status") == 0){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											switch (bindType) {
											case 1:
												mUserPreference.setAccountBindSim(false);
												break;
											case 2:
												mUserPreference.setAccountBindWX(false);
												break;
											case 3:
												mUserPreference.setAccountBindQQ(false);
												break;
											}
											
											mUserController.notifyAccountBindChanged();
											
											ToastUtil.showToast(AccountBindActivity.this, data.getString("desc"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
					                    // Placed outside the try so labels and bindCount refresh
					                    // even when desc is missing.
					                    ckBindData();
									}
								});
							}else if(data != null){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											ToastUtil.showToast(AccountBindActivity.this, data.getString("desc"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
					}});
								
				// This pDialog is the builder parameter, not the progress dialog field; the
				// confirmation closes right after the request is sent, without waiting for the
				// answer.
				pDialog.dismiss();
			}

			@Override
			public void onCancelClick(BlueAlertDialogBuilder bDialog) {
				bDialog.dismiss();
			}
		}).create();
	}

	/**
	 * type selects which preference flag is set when the bind request succeeds.
	 */
	private class WebCallbackBind implements WebCallback<JSONObject> {
		AppRecord.MEDIA_TYPE type;
		public WebCallbackBind(AppRecord.MEDIA_TYPE type){
			this.type = type;
		}
		
		@Override
		public void onConnect(AsyncHttpResponse resp) {
		}

		@Override
		public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
		}

		@Override
		public void onCompleted(Exception e, final AsyncHttpResponse resp, int ret, JSONObject data) {
			// Success is judged by ret alone; data is not read.
			if (ret == 0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						switch (type) {
						case MEDIA_SIM:
							mUserPreference.setAccountBindSim(true);
							break;
						case MEDIA_QQ:
							mUserPreference.setAccountBindQQ(true);
							break;
						case MEDIA_WEIXIN:
							mUserPreference.setAccountBindWX(true);
							break;
						default:
							
						}
						
						mUserPreference.setIsTourist(false);//绑定后,此账户不再是游客
						mUserController.notifyAccountBindChanged();
						
						ToastUtil.showToast(AccountBindActivity.this, "绑定完成");
					}
				});
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure a "tourist" login type gets the tourist flag back, reversing
						// the setIsTourist(false) done on success.
						if(mUserPreference.getLT().equals("tourist")){
							mUserPreference.setIsTourist(true);
						}
						try {
							// The server's error text arrives URL-encoded in the "err" header; a
							// missing header or decode failure is swallowed and no toast is shown.
							String err = URLDecoder.decode(resp.headers().get("err"), "UTF-8");
							ToastUtil.showToast(AccountBindActivity.this, "绑定失败：" + err);
						} catch (Exception e) {}
					}
				});
			}

			isQLogining = true;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Runs after either outcome, so the dialog is always hidden once the server
					// answers.
					showProgressDialog(false);
				}
			});
		}

	}

	/**
	 * Drops null or empty responses before doComplete; the response is cast to JSONObject, and
	 * subclasses override doComplete to use it.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Log.d(LTAG, "failure:response is null");
				return;
			}
			JSONObject res = (JSONObject) response;
			if (res.length() == 0) {
				Log.d(LTAG, "failure:response is null");
				return;
			}

			doComplete(res);
		}

		protected void doComplete(JSONObject values) {}

		@Override
		public void onError(UiError uiError) {
			Log.e(LTAG, "error:" + uiError.toString());
			
			// Cleared so the next onResume dismisses the dialog.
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

	@Override
	protected void onPreview() {
	}

	@Override
	public void notifyLoginChanged() {
		
	}

	@Override
	public void notifyAccountBindChanged() {
		// ckBindData sets TextView text, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ckBindData();
			}
		});
	}

	@Override
	public void notifyDataChanged(int dataType) {
		
	}

}
