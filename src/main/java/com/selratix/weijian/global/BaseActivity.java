/*
 * Base activity that hooks analytics into the lifecycle and manages one reusable progress dialog
 * with an optional timeout. The dialog is kept in mWaitingDialog and rebuilt only when the
 * requested ids change, and each build adds a timestamp id to mDialogIdList. When a show call asks
 * for it, a runnable posted 10 s later dismisses the dialog and shows a timeout toast once for the
 * current id. hideWaitingDialog cancels that runnable. The class also offers toast, inflate, unit
 * conversion and transition helpers.
 */
package com.selratix.weijian.global;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

	private static String LTAG = "BaseActivity";

	protected App mApp;

	public Handler mBridgeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The application is cast to App, so the manifest must declare App as its application
		// class; analytics settings are applied before super.onCreate.
		mApp = (App) getApplication();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(BaseActivity.this);
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.enableEncrypt(true);
		super.onCreate(savedInstanceState);
	}

	public void getUmengDebugDeviceID() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(LTAG, "BaseActivity onresume");
		// onResume and onPause each report this activity to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(LTAG, "BaseActivity onpause");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	protected void showToast(String msg) {
		ToastUtil.showToast(this, msg);
	}

	protected void showToast(int msgId) {
		ToastUtil.showToast(this, msgId);
	}

	protected View inflate(int resId) {
		// Inflated with a null parent, so the root's layout params are not applied until it is
		// added to a parent.
		return LayoutInflater.from(this).inflate(resId, null);
	}

	public float deviceValue(int unit, float value) {
		// Converts to pixels; for example COMPLEX_UNIT_DIP with 16 at a density of 2.0 gives 32.
		return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
	}

	public void onClickBack() {
		try {
			finish();
			// The transition must follow finish() to apply to this exit.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickNext() {
		try {
			// Only sets the animation; it applies only when called right after startActivity.
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final int REGISTER_TO_LOGIN_RESULT_CODE = 0;
	public static final int LOGIN_TO_RESET_RESULT_CODE = 1;

	private ProgressDialog mWaitingDialog;
	private int titleId;
	private int msgId;

	public final void showWaitingDialog(boolean required, int resId) {
		if (!isFinishing()) {
			// Passes title id 0 and posts no timeout.
			getWaitDialog(0, resId).show();
		}
	}

	public final void hideWaitingDialog() {
		// The pending timeout is removed first so it cannot dismiss a dialog shown later.
		mBridgeHandler.removeCallbacks(timeOutRunnable);
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
	}

	public final void showWaitingDialog(boolean waitState, int titleId, int msgId) {
		if (!isFinishing()) {
			getWaitDialog(titleId, msgId).show();
			if (waitState) {
				// The timeout is posted 10 seconds after showing and is removed when the dialog is
				// hidden or shown again.
				mBridgeHandler.removeCallbacks(timeOutRunnable);
				mBridgeHandler.postDelayed(timeOutRunnable, 10000);
			}
		}
	}

	public final void showWaitingDialog(boolean waitState, int titleId, String msg) {
		if (!isFinishing()) {
			getWaitDialog(titleId, msg).show();
			if (waitState) {
				mBridgeHandler.removeCallbacks(timeOutRunnable);
				mBridgeHandler.postDelayed(timeOutRunnable, 10000);
			}
		}
	}

	private final Runnable timeOutRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isWaitDialogShowing()) {
							mWaitingDialog.dismiss();
							// The toast shows only while the current dialog's id is still listed,
							// and removing the id limits it to one toast per dialog.
							if (mDialogIdList != null && mDialogIdList.contains(mDialogId)) {
								showToast(R.string.timeout);
								mDialogIdList.remove(mDialogId);
							}
						}

					}
				});
			}
		}
	};

	public Dialog getWaitDialog(int titleId, int msgId) {
		// For example, a cached dialog built for (0, A) is reused for (0, A), while (0, B)
		// dismisses it and builds a new one with a new id; titleId only drives this check, and the
		// dialog shows only the message.
		if (mWaitingDialog == null || this.titleId != titleId || this.msgId != msgId) {
			this.titleId = titleId;
			this.msgId = msgId;
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
			}
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(msgId));
			progress.setCanceledOnTouchOutside(false);
			// Back can cancel it, but taps outside cannot.
			progress.setCancelable(true);
			mWaitingDialog = progress;
			if (mDialogIdList == null) {
				mDialogIdList = new ArrayList<Long>();
			}
			mDialogId = System.currentTimeMillis();
			mDialogIdList.add(mDialogId);
		}
		return mWaitingDialog;
	}

	public Dialog getWaitDialog(int titleId, String msgString) {
		// Reuse depends on titleId alone, so the message passed is applied only when a new dialog
		// is built.
		if (mWaitingDialog == null || this.titleId != titleId) {
			this.titleId = titleId;
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
			}
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(msgString);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
			mWaitingDialog = progress;
			if (mDialogIdList == null) {
				mDialogIdList = new ArrayList<Long>();
			}
			mDialogId = System.currentTimeMillis();
			mDialogIdList.add(mDialogId);
		}
		return mWaitingDialog;
	}

	public final boolean isWaitDialogShowing() {
		return mWaitingDialog != null && mWaitingDialog.isShowing();
	}

	private Long mDialogId;

	private List<Long> mDialogIdList;

}
