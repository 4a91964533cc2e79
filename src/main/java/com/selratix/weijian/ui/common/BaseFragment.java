package com.selratix.weijian.ui.common;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the fragments: keeps the host activity as T in mActivity between attach and detach.
 *
 * T is erased, so the cast never fails here; a wrong activity type throws later where mActivity is
 * used as T.
 */
public class BaseFragment<T extends Activity> extends Fragment {

	private static final String TAG = "BaseFragment";

	protected T mActivity;
	public ConnectivityManager mConnectivityManager;

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity = (T) activity;
		} catch (Exception ex) {
			LogUtil.println(Log.WARN, TAG, "attach warn", ex);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Every subclass reports under the same page name "BaseFragment".
		MobclickAgent.onPageStart("BaseFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same name. Renaming one without the other
		// leaves the page reports unmatched.
		MobclickAgent.onPageEnd("BaseFragment");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; showToast after this point passes a null context.
		mActivity = null;
	};

	/**
	 * mActivity is also null before onAttach, so a toast shown then also gets a null context.
	 */
	protected void showToast(String msg) {
		ToastUtil.showToast(mActivity, msg);
	}

	protected void showToast(int msgId) {
		ToastUtil.showToast(mActivity, msgId);
	}

}
