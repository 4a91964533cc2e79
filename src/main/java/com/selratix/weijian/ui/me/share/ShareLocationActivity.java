/*
 * Requests a share from PosController.create, using a duration picked on a CircleSeekBar and an
 * optional tag edited in ShareLocationTagActivity. The tag comes back through onActivityResult
 * under REQ_TAG. A successful response is stored in dataBundle by handle(JSONObject), which opens
 * a bottom PopupWindow of share targets and dims the window. Tapping a target calls shareSocial,
 * which reads dataBundle or, when it is null, falls back to app-level text and links. QQ and Qzone
 * results reach qqShareListener, either directly or through Tencent.onActivityResultData.
 */
package com.selratix.weijian.ui.me.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.AppRecord;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.CircleSeekBar;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLocationActivity extends BaseMeActivity {

    /**
     * Request code for ShareLocationTagActivity. onActivityResult matches on it to tell the tag
     * result apart from Tencent SDK results.
     */
    public static final int REQ_TAG = 101;
    protected static final String LTAG = ShareLocationActivity.class.getName();

    private CircleSeekBar picker;
    private TextView tag;
    /**
     * pDialog is shown before PosController.create and dismissed in mWebCallback. shareDialog is
     * built once by initShareDialog and then reused.
     */
    private ProgressingDialog pDialog;
    private PopupWindow shareDialog;

    /**
     * Receives the PosController.create response. Only a null exception together with ret 0 and a
     * non-empty data object leads to handle, and the progress dialog is dismissed in every case.
     */
    private WebCallback<JSONObject> mWebCallback = new WebCallback<JSONObject>() {

        @Override
        public void onProgress(AsyncHttpResponse resp, long downloaded,
                               long total) {

        }

        @Override
        public void onConnect(AsyncHttpResponse resp) {

        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
                                JSONObject data) {

            if (e == null && ret == 0) {
                if (data.length() != 0)
                    try {
                        handle(data);
                    } catch (Exception e2) {
                    }
            }
            pDialog.dismiss();
        }
    };
    /**
     * Share payload from the last successful create, keyed title, url, content and imgUrl. It
     * stays null until then, which makes shareSocial use its fallback values.
     */
    private Bundle dataBundle = null;
    /**
     * Dismisses the popup before dispatching, then maps each of the five target rows of
     * popup_me_share to a MEDIA_TYPE. Any other id gets only the dismiss.
     */
    private View.OnClickListener mShareOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (shareDialog != null && shareDialog.isShowing()) {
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
     * Handles QQ share results. onError and onComplete post their toasts to the UI thread; a
     * cancel shows nothing.
     */
    private IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(ShareLocationActivity.this,
                            getString(R.string.share_failed));
                }
            });
        }

        @Override
        public void onComplete(Object response) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(ShareLocationActivity.this,
                            getString(R.string.share_success));
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's rlBody container instead of being set as
        // the content view, and init's findViewById calls then find its views.
        getLayoutInflater().inflate(R.layout.activity_share_location,
                rlBody, true);
        init();
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ShareLocationActivity.class));
    }

    private void init() {
        tvTitle.setText(R.string.share_location);
        // tvPre is the base class's title action; here it is labelled as share management and
        // leads to onPreview.
        tvPre.setVisibility(View.VISIBLE);
        tvPre.setText(R.string.share_management);
        pDialog = new ProgressingDialog(this, R.string.request);
        tag = (TextView) findViewById(R.id.tv_tag);
        // Passes the current tag text so the editor opens prefilled with it.
        findViewById(R.id.rl_tag).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareLocationTagActivity.startActivityForResult(
                        ShareLocationActivity.this,
                        tag.getText().toString());
            }
        });

        picker = (CircleSeekBar) findViewById(R.id.picker);

        // The listener only logs. The chosen value is read with picker.getValue() when the share
        // button is pressed.
        picker.setOnSeekBarChangeListener(new CircleSeekBar.OnCircleSeekBarChangeListener() {

            @Override
            public void onProgressChanged(CircleSeekBar seekBar, int progress,
                                          boolean fromUser) {
                LogUtil.d(LTAG, "pick time seek -->" + progress);

            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (picker != null) {
                    int shareTime = picker.getValue();
                    LogUtil.d(LTAG, "shareTime:"
                            + shareTime);
                    // A duration of zero or less is rejected with a toast and no request is made.
                    // A valid one is sent as a decimal string together with the trimmed tag.
                    if (shareTime > 0) {
                        pDialog.show();
                        PosController.getInstance(
                                ShareLocationActivity.this).create(
                                String.valueOf(shareTime),
                                tag.getText().toString().trim(),
                                mWebCallback);
                    } else {
                        ToastUtil.showToast(ShareLocationActivity.this,
                                "请选择分享时间");
                    }
                }
            }
        });
    }

    /**
     * Sends a plain-text string through the system chooser; mWebCallback calls the JSONObject
     * overload below, not this one.
     */
    @Deprecated
    private void handle(String sid) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent,
                getText(R.string.share)));
    }

    private void handle(JSONObject data) {
        try {
            // getString throws JSONException when any of the four keys is missing, which leaves
            // dataBundle unchanged and shows no popup.
            final String title = data.getString("Title");
            final String url = data.getString("Url");
            final String content = data.getString("Content");
            final String imgUrl = data.getString("ImgUrl");

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putString("content", content);
            bundle.putString("imgUrl", imgUrl);

            // The previous bundle is emptied before the new one replaces it.
            if (null != dataBundle && !dataBundle.isEmpty()) {
                dataBundle.clear();
            }
            dataBundle = bundle;

            // Posted to the UI thread because this runs from the network callback. The popup is
            // built on first use and shown at the bottom of the decor view, and the window is
            // dimmed to 0.7 until the popup's dismiss listener restores 1.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (shareDialog == null) {
                        initShareDialog();
                    }
                    shareDialog.showAtLocation(getWindow().getDecorView(),
                            Gravity.BOTTOM, 0, 0);

                    setWindowBackgroundAlpha(0.7f);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initShareDialog() {
        if (null == shareDialog) {
            View contentView = getLayoutInflater().inflate(
                    R.layout.popup_me_share, null);
            shareDialog = new PopupWindow(contentView,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialog.setAnimationStyle(R.style.pickerpopwindow_anim_style);
            // Being focusable and outside-touchable with a background drawable lets a tap outside
            // the popup, or the back key, dismiss it and fire the dismiss listener.
            shareDialog.setFocusable(true);
            shareDialog.setOutsideTouchable(true);
            shareDialog.setBackgroundDrawable(new BitmapDrawable());
            shareDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            shareDialog
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            shareDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setWindowBackgroundAlpha(1F);
                }
            });

            contentView.findViewById(R.id.ll_wx).setOnClickListener(
                    mShareOnClick);
            contentView.findViewById(R.id.ll_wxs).setOnClickListener(
                    mShareOnClick);
            contentView.findViewById(R.id.ll_qzone).setOnClickListener(
                    mShareOnClick);
            contentView.findViewById(R.id.ll_qq)
                    .setOnClickListener(mShareOnClick);
            contentView.findViewById(R.id.ll_more).setOnClickListener(
                    mShareOnClick);
        }
    }

    /**
     * Each branch uses dataBundle's values when it exists, and otherwise the app's share title and
     * description plus a URL ending in the user's getWId(). The boolean argument tells the two
     * WeChat targets apart (false for MEDIA_WEIXIN, true for MEDIA_WEIXINSHAR), and likewise the
     * two QQ targets (false for MEDIA_QQ, true for MEDIA_QZONE).
     */
    private void shareSocial(AppRecord.MEDIA_TYPE type) {
        switch (type) {
            case MEDIA_WEIXIN:
                ShareSocial.shareToWeixin(
                        ShareLocationActivity.this,
                        false,
                        dataBundle == null ? getString(R.string.share_app_str_title) : dataBundle
                                .getString("title"),
                        dataBundle == null ? getString(R.string.share_app_str_desc) : dataBundle
                                .getString("content"),
                        dataBundle == null ? "http://share-host.example/share/app/" + mUserPreference.getWId() : dataBundle
                                .getString("url"));
                break;
            case MEDIA_WEIXINSHAR:
                ShareSocial.shareToWeixin(
                        ShareLocationActivity.this,
                        true,
                        dataBundle == null ? getString(R.string.share_app_str_title) : dataBundle
                                .getString("title"),
                        dataBundle == null ? getString(R.string.share_app_str_desc) : dataBundle
                                .getString("content"),
                        dataBundle == null ? "http://share-host.example/share/app/" + mUserPreference.getWId() : dataBundle
                                .getString("url"));
                break;
            // The QQ calls also take an image URL, either imgUrl or a fixed logo, and pass
            // qqShareListener to receive the result.
            case MEDIA_QQ:
                ShareSocial.shareToQQ(
                        ShareLocationActivity.this,
                        false,
                        dataBundle == null ? getString(R.string.share_app_str_title) : dataBundle
                                .getString("title"),
                        dataBundle == null ? getString(R.string.share_app_str_desc) : dataBundle
                                .getString("content"),
                        dataBundle == null ? "http://share-host.example/images/app_logo.png" : dataBundle
                                .getString("imgUrl"),
                        dataBundle == null ? "http://share-host.example/share/app/" + mUserPreference.getWId() : dataBundle
                                .getString("url"), qqShareListener);
                break;
            case MEDIA_QZONE:
                ShareSocial.shareToQQ(
                        ShareLocationActivity.this,
                        true,
                        dataBundle == null ? getString(R.string.share_app_str_title) : dataBundle
                                .getString("title"),
                        dataBundle == null ? getString(R.string.share_app_str_desc) : dataBundle
                                .getString("content"),
                        dataBundle == null ? "http://share-host.example/images/app_logo.png" : dataBundle
                                .getString("imgUrl"),
                        dataBundle == null ? "http://share-host.example/share/app/" + mUserPreference.getWId() : dataBundle
                                .getString("url"), qqShareListener);
                break;
            case MEDIA_SEND:
                // An anonymous Intent subclass whose initializer sets the type, flags and extras.
                // The text is content followed directly by url, or the fallback URL alone when
                // there is no bundle.
                startActivity(new Intent(Intent.ACTION_SEND) {
                    {
                        setType("text/plain");
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        putExtra(
                                Intent.EXTRA_SUBJECT,
                                dataBundle == null ? getString(R.string.share_app_str_title) : dataBundle
                                        .getString("title"));
                        putExtra(
                                Intent.EXTRA_TEXT,
                                dataBundle == null ? "http://share-host.example/share/app/" + mUserPreference.getWId() : dataBundle
                                        .getString("content")
                                        + dataBundle
                                        .getString("url"));
                    }
                });
                break;

            default:
                break;
        }
        shareDialog.dismiss();
    }

    /**
     * 设置窗口透明度
     *
     * @param bgAlpha ：透明值 0.0 -- 1.0 ， 1为不透明
     */
    private void setWindowBackgroundAlpha(float bgAlpha) {
        // Reads the current window attributes, changes alpha and writes them back, because edits
        // to the returned params take effect only through setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onPreview() {
        startActivity(new Intent(this, ShareManagementActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any open share popup is closed first, whatever the result.
        if(null != shareDialog && shareDialog.isShowing()){
            shareDialog.dismiss();
        }

        // Only an OK result for REQ_TAG that carries data updates the tag. Any other result,
        // including a cancelled tag edit, goes to the Tencent SDK when tencentApi() is non-null,
        // and the SDK delivers QQ share outcomes to qqShareListener.
        if (REQ_TAG == requestCode && RESULT_OK == resultCode) {
            if(null != data)
                tag.setText(data.getStringExtra("tag"));
        } else if (App.self().tencentApi() != null) {
            App.self().tencentApi();
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
