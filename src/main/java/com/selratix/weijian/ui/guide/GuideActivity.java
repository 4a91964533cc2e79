/*
 * Shows a four-page swipeable guide with a page indicator and offers four ways in: QQ sign-in,
 * WeChat sign-in, the phone login screen, or a guest session. The QQ path runs the SDK login,
 * loads the token into the Tencent instance, fetches the profile and calls qLogin. The WeChat path
 * gets its result through a listener registered with WXEntryActivity, trades the code for a token
 * on worker threads, fetches the profile and also ends in qLogin. qLogin sends the ids saved in
 * UserPreference to the server, may upload the avatar, and then opens MainActivity. One shared
 * progress dialog and the loginFuture field let the back key cancel a pending server request.
 */
package com.selratix.weijian.ui.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.selratix.weijian.App;
import com.selratix.weijian.AppRecord;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.MD5;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.user.LoginActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.wxapi.WXEntryActivity;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.squareup.picasso.Picasso;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private static final String LTAG = GuideActivity.class.getName();

    public final static String F_TAG_GUIDE1 = "guide1";
    public final static String F_TAG_GUIDE2 = "guide2";
    public final static String F_TAG_GUIDE3 = "guide3";
    public final static String F_TAG_GUIDE4 = "guide4";

    public final static String[] GUIDEIMS_PATHS = {
            "guideimgs/ic_guide1.png", "guideimgs/ic_guide2.png",
            "guideimgs/ic_guide3.png", "guideimgs/ic_guide4.png"
    };

    /**
     * Page order comes from this array: the adapter indexes it by position, and its length sets
     * the page count.
     */
    private static final String[] F_TAG = {
            F_TAG_GUIDE1, F_TAG_GUIDE2, F_TAG_GUIDE3, F_TAG_GUIDE4
    };

	private IWXAPI mWxApi;
	private Tencent mTencent;
	/**
	 * Set when a QQ or WeChat login starts; cleared on QQ error or cancel and right after qLogin
	 * sends its request.
	 */
	private boolean isQLogining = false;

    private UserPreference mUserPreference;
    private UserController mUserController;
    private ImageController mImageController;

	/**
	 * Built lazily by showProgressDialog and reused for every login attempt.
	 */
	private ProgressingDialog progressingDialog;

    ViewPager viewPager;
    CirclePageIndicator indicator;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// App may hand back null for either API, and loginSSO creates the missing instance then.
		mWxApi = App.self().wxApi();
		mTencent = App.self().tencentApi();
		// This must be registered before loginSSO sends a WeChat request, because the
		// authorization result reaches this activity only through mWxListener; onDestroy
		// unregisters it.
		WXEntryActivity.registerWXListener(mWxListener);
        mUserPreference = UserPreference.getInstance(getApplicationContext());
        mUserController = UserController.getInstance(getApplicationContext());
        mImageController = ImageController.getInstance(getApplicationContext());

        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_wx).setOnClickListener(this);
        findViewById(R.id.login_phone).setOnClickListener(this);
        findViewById(R.id.login_tourist).setOnClickListener(this);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setFillColor(getResources().getColor(R.color.guide_indicator));
        indicator.setPageColor(getResources().getColor(R.color.guide_indicator_in));
        indicator.setStrokeColor(Color.TRANSPARENT);
        indicator.setRadius(getResources().getDimensionPixelOffset(R.dimen.activity_guide_indicator_radius));
        // The adapter must be set before indicator.setViewPager, because the indicator reads the
        // pager's adapter when it binds.
        viewPager.setAdapter(new GuideAdapter(getSupportFragmentManager()));

        indicator.setViewPager(viewPager);

        // The extra is set only by errorLoginToActivity: the user sees a non-cancelable notice and
        // the stored login data is cleared, and any exception from clearing is swallowed so the
        // guide still opens.
        if (getIntent().getBooleanExtra("isErrorLogin", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tips)
                    .setMessage(R.string.xiaxian_messgae)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            try {
                mUserController.clearLoginData();
            } catch (Exception e) {
            }
        }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ SDK login results come back as an activity result, and forwarding them here routes
		// them to the qqLoginListener callbacks.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the listener registered in onCreate when the activity is destroyed.
		if (mWxListener != null) {
			WXEntryActivity.unRegisterWXListener();
		}
	}

    /**
     * 登录出错返回此页面，先于其他的启动方式
     */
    public static void errorLoginToActivity(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        // NEW_TASK with CLEAR_TASK wipes the existing task so this guide becomes its only
        // activity, and NEW_TASK also lets callers pass a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isErrorLogin", true);
        context.startActivity(intent);
    }

	/**
	 * show=true shows the dialog; show=false hides it only when it is showing and the activity is
	 * not finishing, so repeated or late hide calls do nothing.
	 */
	private void showProgressDialog(boolean show) {
		if (progressingDialog == null) {
			progressingDialog = new ProgressingDialog(this, R.string.loging);
			progressingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// The back key cancels only requests stored in loginFuture (qLogin and the
						// guest login), not an SDK authorization still in progress.
						cancelLoginFuture();
						dialog.dismiss();
					}
					// Returning false leaves the dialog's default back-key handling in place.
					return false;
				}
			});
		}
		if (show) {
			progressingDialog.show();
		} else if (progressingDialog.isShowing() && !isFinishing()) {
			progressingDialog.dismiss();
		}
	}

	/**
	 * 调用sdk 第三方登陆授权接口
	 */
	private void loginSSO(AppRecord.MEDIA_TYPE type) {
		switch (type) {
			case MEDIA_QQ:
				if (mTencent == null) {
					mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
				}
				// When a QQ session is already valid, this tap logs out and hides the dialog
				// rather than logging in, so the user must tap again to start a new login.
				if (!mTencent.isSessionValid()) {
					showProgressDialog(true);
					isQLogining = true;
					mTencent.login(this, "all", qqLoginListener);
				} else {
					mTencent.logout(this);
					showProgressDialog(false);
				}
				break;

			case MEDIA_WEIXIN:
				if (mWxApi == null) {
					mWxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
					mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");
				}
				// The dialog is shown and the request sent only after both the install check and
				// the API-support check pass; otherwise a toast explains why.
				if (!mWxApi.isWXAppInstalled()) {
					ToastUtil.showToast(this, "请安装微信客户端！");
				} else if (!mWxApi.isWXAppSupportAPI()) {
					ToastUtil.showToast(this, "您安装的微信版本过低，建议升级！");
				} else {
					showProgressDialog(true);
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// The state value matches the "wx_sso" type on which mWxListener branches to
					// run the code-for-token exchange.
					req.state = "wx_sso";
					mWxApi.sendReq(req);
				}
				break;
		}
	}


	/**
	 * After BaseUiListener filters out empty responses, it stores the token in mTencent and then
	 * requests the profile, which needs that token.
	 */
	private IUiListener qqLoginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			getUserInfos();
		}
	};

	/**
	 * Runs in two stages. With type "wx_sso" it exchanges the code for a token and openid, saves
	 * the ids, and calls itself again with "wx_oauth". That call fetches the profile, saves the
	 * nickname, and passes the avatar URL to qLogin.
	 */
	private WXEntryActivity.WXListener mWxListener = new WXEntryActivity.WXListener() {
		@Override
		public void onSuccess(final String type, final Map<String, String> map) {
			// 授权成功
			if(type!=null&&!type.isEmpty())
			{
				isQLogining = true;
				// The blocking network call runs on a new thread, so UI updates below go through
				// runOnUiThread.
				new Thread() {
					@Override
					public void run() {
						// Any other type leaves url empty, so new URL("") throws, the exception is
						// caught, sb stays empty, and the "授权失败" toast is shown.
						String url = "";
						if (type.equals("wx_sso")) {
							url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
									+ "WX_APP_ID_PLACEHOLDER"
									+ "&secret="
									+ "WX_APP_SECRET_PLACEHOLDER"
									+ "&code="
									+ map.get("code")
									+ "&grant_type=authorization_code";
						} else if (type.equals("wx_oauth")) {
							url = "https://api.weixin.qq.com/sns/userinfo?access_token="
									+ map.get("access_token")
									+ "&openid="
									+ map.get("openid");
						}
						StringBuffer sb = new StringBuffer();
						HttpURLConnection connection = null;
						try {
							URL url1 = new URL(url);
							connection = (HttpURLConnection) url1.openConnection();
							connection.setRequestMethod("GET");
							// Both the connect timeout and the read timeout are 15 s (15*1000 ms).
							connection.setConnectTimeout(15*1000);
							connection.setReadTimeout(15*1000);
							connection.connect();
							int responseCode = connection.getResponseCode();
							// A body is read only for HTTP 200, so any other status leaves sb
							// empty and takes the failure-toast branch.
							if (responseCode == 200) {
								// 从流中读取响应信息
								BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
								String line = null;
								while ((line = reader.readLine()) != null) {
									sb.append(line).append('\n');
								}
								// 关闭流
								reader.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (connection != null) {
								connection.disconnect();
							}
						}
						try {
							// An empty body means failure. A missing JSON key makes getString
							// throw, and the catch below only hides the dialog, with no toast.
							if(!sb.toString().equals("")){
								JSONObject json = new JSONObject(sb.toString());
								Map<String, String> map = new HashMap<>();
								if(type.equals("wx_sso")){
									String access_token = json.getString("access_token");
									String openSrcId = json.getString("openid");
									map.put("access_token", access_token);
									map.put("openid", openSrcId);
                                    mUserPreference.setOpenSrcID(openSrcId);
                                    mUserPreference.setUnionId(json.getString("unionid"));
									// Underscores and hyphens are stripped from the openid before
									// hashing; for example "a_b-c" is hashed as "abc". The hex
									// digest is saved as the OpenID, built the same way as on the
									// QQ path.
									String oid = MD5.bufferToHex(MD5.getComplexMD5(openSrcId.replace("_","").replace("-","")));
                                    mUserPreference.setOpenID(oid);
									// This recursive call runs on the current worker thread and
									// starts a second worker thread for the profile request.
									mWxListener.onSuccess("wx_oauth", map);
								}else if(type.equals("wx_oauth")){
                                    String nickname = json.getString("nickname");
                                    String headimgurl = json.getString("headimgurl");
                                    mUserPreference.setName(nickname==null?"":nickname);
                                    // "2" marks a WeChat login to the server; the QQ path sends
                                    // "3".
                                    qLogin("2", headimgurl);
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showProgressDialog(false);
										ToastUtil.showToast(GuideActivity.this, "授权失败");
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
			} else {
				ToastUtil.showToast(GuideActivity.this, "授权失败，请重新授权");
			}

		}

		@Override
		public void onCancel() {
			// Called when the user backs out of WeChat authorization; the dialog is hidden and no
			// request is sent.
			showProgressDialog(false);
			ToastUtil.showToast(GuideActivity.this, "取消授权");
		}

		@Override
		public void onError() {
			showProgressDialog(false);
			ToastUtil.showToast(GuideActivity.this, "授权失败");
		}
	};

	/**
	 * Filters QQ SDK responses: a null or empty JSON response is logged and ignored, and only a
	 * non-empty one reaches doComplete, which subclasses override. Errors and cancels clear
	 * isQLogining and hide the dialog.
	 */
	@SuppressWarnings("unused")
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Log.d(LTAG, "failure:response is null");
				return;
			}
			// The cast assumes the SDK delivers a JSONObject.
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse.length() == 0) {
				Log.d(LTAG, "failure:response is null");
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.e(LTAG, "error:" + e.toString());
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


	/**
	 * 获取sdk提供的用户信息
	 */
	private void getUserInfos() {
		// Without a Tencent instance there is no session to query, so the dialog is hidden and the
		// flow stops.
		if (mTencent == null) {
			showProgressDialog(false);
			return;
		}
		// A valid session and an openid are needed, and initOpenidAndToken supplies both;
		// otherwise the invalid-token branch hides the dialog.
		if (mTencent.isSessionValid() && (mTencent.getQQToken().getOpenId() != null)) {
			UserInfo info = new UserInfo(this, mTencent.getQQToken());
			info.getUserInfo(new BaseUiListener() {
				protected void doComplete(JSONObject values) {
					// The base doComplete is empty, so this call has no effect.
					super.doComplete(values);

					try {
						String nickname = values.getString("nickname");
						String figureurl_qq_2 = values.getString("figureurl_qq_2");
                        String opendSrcId = mTencent.getOpenId();
						// Hashed the same way as the WeChat openid, so both providers' ids reach
						// the server in the same form.
						String oid = MD5.bufferToHex(MD5.getComplexMD5(opendSrcId.replace("_", "").replace("-", "")));
                        mUserPreference.setOpenSrcID(opendSrcId);
                        mUserPreference.setName(nickname==null?"":nickname);
                        mUserPreference.setOpenID(oid);
                        // Any missing profile key throws before this call, so qLogin runs only
                        // when both the nickname and the avatar URL are present.
                        qLogin("3", figureurl_qq_2);
					} catch (Exception ex) {
						ex.printStackTrace();
                        LogUtil.e(LTAG, "qq complete ex");
						showProgressDialog(false);
					}
				}
			});
		} else {
			LogUtil.e(LTAG, "access token is invalidate");
			showProgressDialog(false);
		}
	}

	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String openId = jsonObject.getString("openid");
			String accessToken = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			// The token is applied only when all three values are non-empty; otherwise mTencent
			// keeps its earlier state and getUserInfos may take its invalid-session branch.
			if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expires)) {
				mTencent.setAccessToken(accessToken, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showProgressDialog(false);
		}
	}


    /**
     * Reads the ids that the QQ or WeChat path saved into UserPreference, so those writes must
     * come first. Stores the request in loginFuture so the dialog's back key can cancel it.
     */
    private void qLogin(String type, final String headUrl) {
        String openid = mUserPreference.getOpenID();
        String openSrcId = mUserPreference.getOpenSrcID();
        loginFuture = mUserController.login(openid, openSrcId,
                mUserPreference.getUnionId(), type, new WebCallback<JSONObject>() {
            @Override
            public void onConnect(AsyncHttpResponse resp) {
                LogUtil.d(LTAG, "-->login onConnect");
            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                LogUtil.d(LTAG, "--> login progress");
            }

            @Override
            public void onCompleted(Exception e, final AsyncHttpResponse resp, int ret, JSONObject data) {
                LogUtil.d(LTAG, "login completed");
                // A transport exception gives a network toast. For ret, 0 means success, -1 means
                // a server error message sent in the "err" header, and -100 means a network toast;
                // any other ret shows nothing, but the dialog is still hidden at the end.
                if (e == null) {
                    if (ret == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d(LTAG, "quick login success");
                                ToastUtil.showToast(GuideActivity.this, R.string.login_success);
                            }
                        });
                        // The avatar is uploaded only when no image id is stored yet and a URL was
                        // given. Picasso's get() loads synchronously, so this step relies on the
                        // callback running off the main thread.
                        if (TextUtils.isEmpty(mUserPreference.getImgId()) && !TextUtils.isEmpty(headUrl)) {
                            try {
                                Bitmap bitmap = Picasso.with(GuideActivity.this).load(headUrl).get();
                                if (bitmap != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The image is encoded as PNG (a lossless format, so 100 only
                                    // fills the parameter), and setImageTo uploads the bytes and
                                    // then opens the main screen whatever the upload result.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    setImageTo(baos.toByteArray());
                                    baos.close();
                                } else {
                                    // When the bitmap cannot be loaded, the image is fetched by
                                    // URL instead, and that path also ends in finishToMain.
                                    getImgByUrl(headUrl);
                                }
                                LogUtil.d(LTAG, bitmap != null ? "picasso get the bitmap" : "picasso get the bitmap null");
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                getImgByUrl(headUrl);
                            }
                        } else {
                            // With an image already on record or no avatar URL, login goes
                            // straight to the main screen.
                            finishToMain();
                        }
                    } else if (ret == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String err = getString(R.string.login_fail);
                                try {
                                    err = URLDecoder.decode(resp.headers().get("err"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                ToastUtil.showToast(GuideActivity.this, err);
                            }
                        });
                        LogUtil.d(LTAG, "login by qq ret --> -1 ");
                    } else if (ret == -100) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(GuideActivity.this,
                                        getString(R.string.login_fail_error_network));

                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(GuideActivity.this, getString(R.string.login_fail_error_network));
                        }
                    });
                }
                // The dialog is hidden in every outcome, after the branch-specific work above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(false);
                    }
                });
            }
        });

        // This runs as soon as the request is started, not when the callback completes.
        isQLogining = false;
    }

    private void getImgByUrl(String url) {
        mImageController.imgGetByUrl(url, new WebCallback<ByteBufferList>() {
            @Override
            public void onConnect(AsyncHttpResponse resp) {

            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, ByteBufferList data) {
                LogUtil.d(LTAG, "img download to byte");
                // Reached whether or not the download succeeded, and the downloaded data is not
                // used.
                finishToMain();
            }
        });
    }

    private void setImageTo(byte[] bytes) {
        mImageController.setImg(bytes, new WebCallback<JSONObject>() {
            @Override
            public void onConnect(AsyncHttpResponse resp) {

            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                // Opens the main screen whether or not the upload succeeded.
                finishToMain();
            }
        });
    }

    private void finishToMain() {
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of stacking
        // a new one, and finish() then removes the guide.
        startActivity(new Intent(this, MainActivity.class) {{ setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); }});
        finish();
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_qq:
				loginSSO(AppRecord.MEDIA_TYPE.MEDIA_QQ);
				break;

			case R.id.login_wx:
				loginSSO(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
				break;

			case R.id.login_phone:
                // Opens the phone login screen on top, leaving the guide in place underneath.
                startActivity(new Intent(this, LoginActivity.class));
				break;

			case R.id.login_tourist:
                showProgressDialog(true);
                // Stored in loginFuture so the back key on the progress dialog can cancel the
                // guest login.
                loginFuture = mUserController.tourist(touristCallback);
				break;

			default:
				break;
		}
	}

    /**
     * Results run on the UI thread and depend on ret alone, not on ex. On 0, every activity the
     * App tracks is closed and MainActivity starts in a fresh task. On -1, the "err" header is
     * decoded, and any exception there falls back to the generic failure text. Any other value
     * shows the network message.
     */
    private WebCallback<JSONObject> touristCallback = new WebCallback<JSONObject>() {
        @Override
        public void onConnect(AsyncHttpResponse resp) {

        }

        @Override
        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

        }

        @Override
        public void onCompleted(Exception ex, final AsyncHttpResponse resp, final int ret, JSONObject data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ret == 0) {
                        ((App) getApplication()).finishAll();
                        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        ToastUtil.showToast(GuideActivity.this, R.string.login_success);
                    } else if (ret == -1){
                        try {
                            String err = URLDecoder.decode(resp.headers().get("err"), "UTF-8");
                            ToastUtil.showToast(GuideActivity.this, err);
                        } catch (Exception e) {
                            ToastUtil.showToast(GuideActivity.this, R.string.login_fail);
                        }
                    } else {
                        ToastUtil.showToast(GuideActivity.this, R.string.login_fail_error_network);
                    }
                    // Hidden last so the dialog closes after every outcome, including success.
                    showProgressDialog(false);
                }
            });
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes every activity the App tracks, and the key is still passed to super, which
        // finishes this one as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((App) getApplication()).finishAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the latest request started by qLogin or the guest login; cancelLoginFuture skips a
     * future that is already cancelled.
     */
    SimpleFuture loginFuture = null;

    private void cancelLoginFuture() {
        if (loginFuture != null && !loginFuture.isCancelled())
            loginFuture.cancel();
    }

    private class GuideAdapter extends FragmentPagerAdapter {
        /**
         * Four pages, one per entry in F_TAG.
         */
        private int mPageCount = F_TAG.length;

        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Since getCount equals the array length, the modulo leaves positions 0-3 unchanged;
            // for example, position 2 maps to "guide3".
            return createFragment(F_TAG[position%mPageCount]);
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        /**
         * Each known tag builds a GuideFragment with that same tag, and any other tag throws
         * IllegalArgumentException.
         */
        private Fragment createFragment(String tag) {
            Fragment fragment;
            switch (tag) {
                case F_TAG_GUIDE1:
                    fragment = GuideFragment.newInstance(F_TAG_GUIDE1);
                    break;
                case F_TAG_GUIDE2:
                    fragment = GuideFragment.newInstance(F_TAG_GUIDE2);
                    break;
                case F_TAG_GUIDE3:
                    fragment = GuideFragment.newInstance(F_TAG_GUIDE3);
                    break;
                case F_TAG_GUIDE4:
                    fragment = GuideFragment.newInstance(F_TAG_GUIDE4);
                    break;
                default:
                    throw new IllegalArgumentException("tag param error!");
            }
            return fragment;
        }
    }
}
