/*
 * Builds the settings screen inside the base layout's body and sends each row's click to a
 * sub-screen, the app-store page, an update check, a share popup or a logout confirmation. The
 * share popup and the logout dialog are built on first use and kept in fields for reuse. The
 * logout request is kept in logoutFuture so the back key can cancel it, and its completion opens
 * the guide screen and finishes this one. After the gesture-password screen returns RESULT_OK, a
 * 30-second TimeCount sets isWrong, which blocks reopening that screen until the countdown ends.
 */
package com.selratix.weijian.ui.me.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.AppRecord;
import com.selratix.weijian.R;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.guide.GuideActivity;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.share.ShareSocial;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueAlertDialogBuilder;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class MainSettingActivity extends BaseMeActivity {
    private static final String LTAG = MainSettingActivity.class.getName();
    private Dialog lDialog;
    private PopupWindow shareDialog;
    /**
     * Request code for the gesture-password screen; onActivityResult compares against it to decide
     * whether to start the lockout countdown.
     */
    private int REQUEST_HANDPWD = 1;
    public static final int RESULT_UPDATE = 2;
    /**
     * Lockout countdown created in onCreate and started only from onActivityResult.
     */
    private TimeCount time;
    /**
     * Toast text shown while locked out; rewritten on every tick with the seconds left.
     */
    private String wrongMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_setting_main, rlBody, true);
        init();
        // 30000 ms in total with a tick every 1000 ms, so the lockout lasts about 30 seconds and
        // its message updates once a second.
        time = new TimeCount(30000, 1000);

    }

    private void init() {

        tvTitle.setText(R.string.setting);

        findViewById(R.id.rl_login_out).setOnClickListener(this);

        findViewById(R.id.rl_market).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.current_version_str,
            DeviceUtil.getVersionName(MainSettingActivity.this)));

        findViewById(R.id.rl_item_check_ver).setOnClickListener(this);
        findViewById(R.id.rl_item_share).setOnClickListener(this);

        findViewById(R.id.rl_message_tip).setOnClickListener(this);

        findViewById(R.id.rl_item_offline_map).setOnClickListener(this);
        // 游客版
        if ("tourist".equals(mUserPreference.getLT()) && mUserPreference.isTourist()) {
            findViewById(R.id.rl_item_rpwd).setVisibility(View.GONE);
            findViewById(R.id.rl_item_hand).setVisibility(View.GONE);
            findViewById(R.id.rl_item_footprint).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_item_rpwd).setOnClickListener(this);
            findViewById(R.id.rl_item_hand).setOnClickListener(this);
            findViewById(R.id.rl_item_footprint).setOnClickListener(this);

        }
        // An empty or null stored gesture password reads as closed; onActivityResult repeats this
        // same check to refresh the label.
        if (TextUtils.isEmpty(mUserPreference.getHandPwd())) {
            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.hand_password_close));
        } else {
            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.hand_password_open));

        }

    }

    @Override
    protected void onPreview() {

    }

    @Override
    public void onClick(View v) {
        // The base class's handler runs first, then this switch handles the rows registered in
        // init; other ids fall to default and do nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_item_offline_map:
                AOfflineMapManagerActivity.startActivity(this);
                break;
            case R.id.rl_message_tip:
                startActivity(new Intent(this, MessageRemindActivity.class));
                break;
            case R.id.rl_item_footprint:
                startActivity(new Intent(this, FootPrintSecretActivity.class));
                break;

            case R.id.rl_item_share:
                if (shareDialog == null) {
                    initShareDialog();
                }
                // Anchored to the decor view at the bottom; the window is dimmed to 0.7 here and
                // restored to 1.0 by the popup's dismiss listener.
                shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                setWindowBackgroundAlpha(0.7f);
                break;

            case R.id.rl_market:
                // 用application market 打开
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                // Anonymous Intent subclass whose instance initializer sets the flag inline.
                Intent it = new Intent(Intent.ACTION_VIEW, uri) {

                    {
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                };
                startActivity(it);
                break;

            case R.id.rl_item_check_ver:
                reqUpdate();
                break;
            case R.id.rl_item_hand:
                // While the lockout countdown runs, show the remaining-time message and stay on
                // this screen.
                if (isWrong) {
                    ToastUtil.showToast(this, wrongMsg);
                    return;
                }
                Intent intent = new Intent(this, HandPwdSettingActivity.class);
                // Started for a result so onActivityResult can begin the lockout on RESULT_OK.
                startActivityForResult(intent, REQUEST_HANDPWD);
                break;
            case R.id.rl_item_rpwd:

                intent = new Intent(this, ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_login_out:

                // Built once and reused on later clicks.
                if (lDialog == null) {
                    initLogoutDialog();
                }

                lDialog.show();

                break;
            default:
                break;
        }
    }

    /**
     * Builds a share for the chosen target, each carrying the share address plus the user's id
     * from preferences. The two QQ targets differ only in the boolean flag and report their
     * outcome through qqShareListener; MEDIA_SEND hands a plain-text subject and address to any
     * app that accepts ACTION_SEND.
     */
    private void shareSocial(AppRecord.MEDIA_TYPE media) {

        switch (media) {
            case MEDIA_WEIXIN:
                // The boolean passed second is false here and true for MEDIA_WEIXINSHAR; that flag
                // is the only difference between the two cases.
                ShareSocial.shareToWeixin(this, false, getString(R.string.share_app_str_title),
                    getString(R.string.share_app_str_desc), "http://share-host.example/share/app/" + mUserPreference.getWId());
                break;

            case MEDIA_WEIXINSHAR:
                ShareSocial.shareToWeixin(this, true, getString(R.string.share_app_str_title),
                    getString(R.string.share_app_str_desc), "http://share-host.example/share/app/" + mUserPreference.getWId());
                break;

            case MEDIA_QZONE:
                ShareSocial.shareToQQ(this, true, getString(R.string.share_app_str_title),
                    getString(R.string.share_app_str_desc), "http://share-host.example/images/app_logo.png", "http://share-host.example/share/app/"
                            + mUserPreference.getWId(), qqShareListener);
                break;

            case MEDIA_QQ:
                ShareSocial.shareToQQ(this, false, getString(R.string.share_app_str_title),
                    getString(R.string.share_app_str_desc), "http://share-host.example/images/app_logo.png", "http://share-host.example/share/app/"
                            + mUserPreference.getWId(), qqShareListener);
                break;

            case MEDIA_SEND:
                Intent it = new Intent(Intent.ACTION_SEND) {

                    {
                        setType("text/plain");
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_str_title));
                        putExtra(Intent.EXTRA_TEXT, "http://share-host.example/share/app/" + mUserPreference.getWId());
                    }
                };
                startActivity(it);
                break;
        }

        shareDialog.dismiss();

    }

    /**
     * OK shows a progress dialog, starts the logout request and keeps its future for the back key,
     * then closes the confirm dialog at once without waiting for the request.
     */
    private void initLogoutDialog() {

        lDialog = new BlueAlertDialogBuilder(this).setTitle(getString(R.string.warm_tip))

        .setContent(getString(R.string.is_logout_application))

        .setOnItemClickListener(new BlueAlertDialogBuilder.OnItemClickerListener() {

            @Override
            public void onOkClick(final BlueAlertDialogBuilder dialog) {

                final ProgressingDialog logoutDialog = new ProgressingDialog(MainSettingActivity.this,
                    R.string.logouting);
                logoutDialog.show();
                logoutFuture = mUserController.logout(new WebCallback<JSONObject>() {

                    @Override
                    public void onConnect(AsyncHttpResponse resp) {

                    }

                    @Override
                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                    }

                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, final int ret, final JSONObject data) {

                        // onCompleted ignores the exception, return code and data, so success and
                        // failure both reach this block; the navigation is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                ((App) getApplication()).finishAll();
                                startActivity(new Intent(MainSettingActivity.this, GuideActivity.class) {

                                    {
                                        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                });
                                // The progress dialog is dismissed and this activity finished only
                                // after the guide screen has been started.
                                logoutDialog.dismiss();
                                ToastUtil.showToast(MainSettingActivity.this, getString(R.string.logout_success));
                                finish();
                            }
                        });

                    }
                });
                dialog.dismiss();

            }

            @Override
            public void onCancelClick(BlueAlertDialogBuilder dialog) {

                dialog.dismiss();
            }
        })

        .create();

    }

    private void initShareDialog() {

        // Repeats the caller's null check so a second call cannot replace a popup already built.
        if (shareDialog == null) {

            View view = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            shareDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialog.setAnimationStyle(R.style.pickerpopwindow_anim_style);
            shareDialog.setFocusable(true); // 设置pop可获取焦点
            shareDialog.setOutsideTouchable(true); // 点击pop外部可关闭
            // A non-null background lets outside touches and the back key dismiss the popup on
            // older platform versions.
            shareDialog.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
            shareDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            shareDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // However the popup closes, the dim set in onClick is undone here.
            shareDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    shareDialog.dismiss();
                    setWindowBackgroundAlpha(1.0f);
                }
            });

            // 设置点击监听

            view.findViewById(R.id.ll_wx).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_wxs).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_qzone).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_qq).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_more).setOnClickListener(mShareOnClick);

        }
    }

    /**
     * Shared by the five popup buttons; each id maps to one media type passed to shareSocial.
     */
    private View.OnClickListener mShareOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.ll_wx:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
                    break;

                case R.id.ll_wxs:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
                    break;

                case R.id.ll_qzone:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
                    break;

                case R.id.ll_qq:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_QQ);
                    break;

                case R.id.ll_more:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_SEND);

                    break;
            }
        }
    };

    /**
     * Receives QQ share results, which reach it through onActivityResult; error and complete show
     * a toast on the UI thread, and cancel does nothing.
     */
    private IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onError(UiError arg0) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ToastUtil.showToast(MainSettingActivity.this, R.string.share_failed);
                }
            });
        }

        @Override
        public void onComplete(Object arg0) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ToastUtil.showToast(MainSettingActivity.this, R.string.share_success);
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * alpha applies to the whole activity window, so 0.7 dims this screen behind the popup and 1.0
     * restores it.
     */
    private void setWindowBackgroundAlpha(float alpha) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Pending logout request; null until the first logout, and checked by onKeyDown.
     */
    SimpleFuture<JSONObject> logoutFuture = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // The key still goes to super afterwards, so this handling does not consume it.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }

                // A logout still in progress is cancelled; any exception from cancel is logged and
                // ignored so back handling continues.
                if (logoutFuture != null && !logoutFuture.isDone()) {
                    try {
                        logoutFuture.cancel();
                    } catch (Exception e) {
                        LogUtil.e(LTAG, "cancel logout future exception error");
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result data is first forwarded to the Tencent API for every request, so QQ share
        // callbacks reach qqShareListener.
        if (App.self().tencentApi() != null && qqShareListener != null) {
            Tencent mTencent = App.self().tencentApi();
            mTencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

        switch (resultCode) {

            // Only RESULT_OK for REQUEST_HANDPWD starts the lockout; the status label is not
            // refreshed on this path.
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_HANDPWD) {
                    time.start();
                }
                break;

            // Any other result code, including cancel, refreshes the gesture-password label from
            // preferences.
            default:
                // 更新密码设置状态
                if (TextUtils.isEmpty(mUserPreference.getHandPwd())) {
                    ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.hand_password_close));
                } else {
                    ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.hand_password_open));

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        /**
         * Both values are in milliseconds, as CountDownTimer expects.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isWrong = false;// 倒计时结束，允许再次进入手势密码设置
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, including the first, which fires right after start.
            isWrong = true;
            // Integer division gives whole seconds; for example, 12400 ms left shows 12.
            wrongMsg = getString(R.string.handpwd_try, millisUntilFinished / 1000 + "");// 更新提示中剩余的秒数

        }
    }

    /**
     * Read by onClick to block the gesture-password screen; written only by TimeCount.
     */
    private boolean isWrong = false;

}
