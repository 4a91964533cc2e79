/*
 * Gives every screen that extends it analytics tracking over its lifecycle, soft-keyboard helpers
 * and an app-update check. reqUpdate asks UserController for the version status. Its callback
 * moves to the UI thread and reads "status", then either shows a toast or passes the JSON to
 * buildDialogData. buildDialogData pulls out the version fields and hands them to
 * showUpdateDialog. That method builds the dialog on first use through initCheckVerDialog, fills
 * its text views and stores the link that the dialog's OK button opens later.
 */
package com.selratix.weijian.ui.common;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
	private final static String LTAG = "BaseActivity";
	
	/**
	 * Set in onCreate from the input method system service; the keyboard helpers check it for null
	 * before use.
	 */
	protected InputMethodManager imm;
	
	/**update**/
	protected Dialog mVerDialg;
	private TextView tvCon,tvNver,tvDesc;
	/**
	 * url stays empty until showUpdateDialog stores the link from the server, and the OK button
	 * parses whatever value it holds at click time.
	 */
	private String url = "",verName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE; the manager is looked up
		// once and cached for the keyboard helpers.
		imm = ((InputMethodManager) getSystemService("input_method"));
		super.onCreate(savedInstanceState);	
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(this);
		// Automatic per-activity duration tracking is switched off, while onResume and onPause
		// still report to the agent with the application context.
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.enableEncrypt(true);
	}
	@Override
	protected void onResume() {		
		super.onResume();
		 MobclickAgent.onResume(getApplicationContext());      
	}
	@Override
	protected void onPause() {		
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}
	
	/** 隐藏软键盘 */
	protected final void hideInputMethod(final View view) {
		// A missing manager is only logged. When the view is the active input target,
		// HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly in place; otherwise
		// flag 0 hides it without that condition.
		if (imm == null)
			LogUtil.e(LTAG, "hideInputMethod imm == null");
		else if (imm.isActive(view))
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    else
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	protected final void showInputMethod(View view) {
		// A toggle shows a hidden keyboard and hides a visible one, so two calls in a row put it
		// back where it was.
		if (imm != null)
			imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Builds the dialog once. requestWindowFeature has to come before setContentView, and the text
	 * view fields are filled here so that showUpdateDialog can use them. The width is 90 percent
	 * of the display, for example 1080 px gives 972.
	 */
	private void initCheckVerDialog() {
        mVerDialg = new Dialog(BaseActivity.this, R.style.Default_Dialog);
        mVerDialg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVerDialg.setContentView(R.layout.popup_check_ver);
        Window window = mVerDialg.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lp);

        tvNver = (TextView) mVerDialg.findViewById(R.id.tv_nver);
        tvCon = (TextView) mVerDialg.findViewById(R.id.textView4);
        TextView tvCurrentVersion = (TextView) mVerDialg.findViewById(R.id.tv_cver);
        tvCurrentVersion.setText(getString(R.string.ver_name, DeviceUtil.getVersionName(this)));
        tvDesc = (TextView) mVerDialg.findViewById(R.id.tv_desc);

        // A failure to start the VIEW intent, such as an unparsable link or no app to handle it,
        // is caught so the click cannot crash the screen.
        mVerDialg.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }
	
	public void reqUpdate(){
		UserController.getInstance(this.getApplicationContext()).checkVer(
				new WebCallback<JSONObject>() {
					
					@Override
					public void onProgress(AsyncHttpResponse resp, long downloaded,
							long total) {
						
					}

					@Override
					public void onConnect(AsyncHttpResponse resp) {
						
					}
					
					@Override
					public void onCompleted(Exception e, AsyncHttpResponse resp,
							final int ret, final JSONObject data) {
						// A failed request shows nothing at all. Only ret 0 with a body goes on,
						// and a status other than 0, 1 or 2 is ignored.
						if (e == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
										//0不需要更新 1有新版本 2重大升级
										try {
										if(ret == 0 && data != null){
											if (data.getInt("status") == 0) {
												//开启最新版本提示
												ToastUtil.showToast(BaseActivity.this,getString(R.string.the_latest_version));
											}else if(data.getInt("status") == 1){
												//开启新版本弹框
												buildDialogData(1,data);
											}else if(data.getInt("status") == 2){
												//开启重大升级新版本弹框
												buildDialogData(2,data);
											}
										}
										}catch (Exception exx){
											exx.printStackTrace();
										}
								}
							});
						}
					}
				});		
	}
	
	
	/**
	 * Nothing happens if the "data" object is absent, and a missing field among the four throws,
	 * so the dialog is skipped.
	 */
	private void buildDialogData(int status, JSONObject data) {
        if (data.has("data")) {
            try {
                JSONObject dataJson = data.getJSONObject("data");
                String clientVer = dataJson.getString("ClientVer");
                String clientUrl = dataJson.getString("Url");
                String verDesc = dataJson.getString("VerDesc");
                String serverVer = dataJson.getString("ServerVer");

                showUpdateDialog(status, clientVer, serverVer, verDesc, clientUrl);
            } catch (Exception e) {
            }
        }
    }
	
	/**
	 * Creating the dialog lazily makes sure tvNver, tvCon and tvDesc are set before they are
	 * written below.
	 */
	private void showUpdateDialog(int status, String clientVer, String serverVer, String verDesc, String url) {
        if (mVerDialg == null)
            initCheckVerDialog();

        // Status 2 swaps the body text for the no-compatible-version message; status 1 keeps the
        // text from the layout.
        if (status == 2) {
            tvCon.setText(R.string.no_compatible_version_to_update);
        }

        tvNver.setText(getString(R.string.ver_name, clientVer));
        tvDesc.setText(verDesc);
        this.verName = clientVer;
        this.url = url;

        mVerDialg.show();
    }
	
}
