/*
 * Adds soft-keyboard handling to the base activity: on each touch-down, if an EditText has focus
 * and the touch lands outside it, the keyboard is hidden. isAutoHintIMM turns this off, and
 * subclasses get explicit hide and show helpers.
 */
package com.selratix.weijian.global;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selratix.weijian.util.LogUtil;

/**
 * 自带InputMethodManager的Activity
 * 
 */
public class IMMBaseActivity extends BaseActivity {
	private static String LTAG = "IMMBaseActivity";
	protected InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate, so it is already set once the base onCreate returns.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
	}

	protected boolean isAutoHintIMM = true;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isAutoHintIMM && ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		// The event is always passed on, so hiding the keyboard never consumes the touch.
		return super.dispatchTouchEvent(ev);
	}

	public boolean isAutoHintIMM() {
		return isAutoHintIMM;
	}

	public void setAutoHintIMM(boolean isAutoHintIMM) {
		this.isAutoHintIMM = isAutoHintIMM;
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean returnBo = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds use window coordinates and strict comparisons, so a touch on the edge counts
			// as outside; for example, a field at (100,200) sized 300×50 keeps the keyboard only
			// for 100<x<400 and 200<y<250.
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				returnBo = true;
			}
		}
		return returnBo;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected final void hideInputMethod(View view) {
		if (imm == null) {
			LogUtil.e(LTAG, "hideInputMethod imm == null");
		} else {
			if (imm.isActive(view)) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				// An inactive view falls back to hiding through its window token.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	protected final void showInputMethod(View view) {
		if (imm != null) {
			// This toggles, so calling it while the keyboard is shown hides it.
			imm.toggleSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
