/*
 * Hosts the main screen: a left drawer menu, a title bar and a body area that shows one of five
 * fragments at a time, switched by changeBody using index constants that line up with fragmentTags
 * and fragmentsIsLong. A dropdown popup lists friends from FriendManager plus a final row for the
 * signed-in user, and picking a row switches to the map fragment and points it at that person.
 * onCreate builds the views and registers a preference listener, a friend data listener and a
 * broadcast receiver, and onDestroy unregisters all three. The activity also checks for an app
 * update at most once a day, and on logout it clears session state and returns to the login
 * screen.
 */
package com.selratix.weijian.ui.home;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.bean.UserBean;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.manager.BaseDataStatusListener;
import com.selratix.weijian.manager.FriendManager;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.service.FriendMessageService;
import com.selratix.weijian.ui.dialog.MainHelpDialog;
import com.selratix.weijian.ui.dialog.MenuHelpDialog;
import com.selratix.weijian.ui.screen.AppendManagerActivity;
import com.selratix.weijian.ui.screen.FriendsManagerFragment;
import com.selratix.weijian.ui.screen.FriendsMsgFragment;
import com.selratix.weijian.ui.user.LoginActivity;
import com.selratix.weijian.ui.screen.MeFragment;
import com.selratix.weijian.ui.screen.MenuFragment;
import com.selratix.weijian.ui.screen.SettingFragment;
import com.selratix.weijian.ui.screen.map.PosFragment2;
import com.selratix.weijian.util.DeviceUtil;
import com.selratix.weijian.util.DialogUtil;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.util.NetWorkUtils;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, PreferenceListener, AdapterView.OnItemClickListener {

	/**
	 * Indices into fragmentTags, fragmentsIsLong and createFragment, so their order must match the
	 * order of those arrays.
	 */
	public static final int FRAGMENT_INDEX_HOME = 0, FRAGMENT_INDEX_ME = 1, FRAGMENT_INDEX_FRIENDSMSG = 2, FRAGMENT_INDEX_FRIENDSMANAGER = 3,
			FRAGMENT_INDEX_SETTINGFRAGMENT = 4;

	/**
	 * Intent extra key read in onStart and onNewIntent; when it is missing, the default -1 leaves
	 * the current fragment in place.
	 */
	public static final String FRAGMENT_INDEX_REQ = "framentIndex";

	/**
	 * Extra read in onActivityResult, and only for REQ_CODE results that come back with RESULT_OK.
	 */
	private static final String TRANSITION_INDEX = "transitionIndex";
	private static final int REQ_CODE = 101;

	private final static String LTAG = MainActivity.class.getName();
	/**
	 * One day in milliseconds, 86,400,000; the int product fits below the int maximum before it is
	 * widened to long.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;

	/**
	 * Preference key for the mask guidance flag that makes the main help dialog appear only once.
	 */
	public static final String GUIDE_FLAG = "MainActivity";

	UserPreferences mPreferences;
	NotificationManager notificationManager;

	DrawerLayout dlBody;
	FrameLayout flMain;
	RelativeLayout rlBody;
	View header;
	ImageView imgMenu;
	RelativeLayout rlTitlePre, rlTitleNext;
	TextView tvTitlePre;
	TextView tvTitleCenter;
	RelativeLayout rlTitleCenter;
	View vTitleCenterImg;

	/**
	 * Screen size in pixels, captured in onCreate and used to size the friends popup.
	 */
	private int width, height;
	/**
	 * Largest leftward shift of the menu icon while the drawer slides, 20dp converted to pixels.
	 */
	private int imgMenu_Offset;

	PopupWindow mPopupWindow;
	ListView lvFriends;
	GetFriendsListAdapter mAdapter;
	FriendManager friendManager;

	/**
	 * Horizontal offset that centres the popup under the header: half of the width the popup
	 * leaves unused.
	 */
	private int mPopupWindowXOff;
	/**
	 * Time of the last back press; a second press within 2000 ms of it finishes the activity.
	 */
	private long backdate = 0;
	/**
	 * When true, the next broadcast that finds an active network reloads friends; it is then set
	 * false and set true again once no network is found.
	 */
	private boolean sConnected = true;

	/**
	 * Request code passed to checkFriendsData; the data listener shows and hides its waiting
	 * dialog only for this code.
	 */
	protected static final int REQCODE_MAIN = 200;
	private MainReceiver mReceiver;

	/**
	 * Parallel to fragmentsIsLong: each tag identifies its fragment in the FragmentManager, so the
	 * fragment is found again after recreation.
	 */
	private String[] fragmentTags = new String[] { "PosFragment", "MeFragment", "FriendsMsgFragment", "FriendManagerFragment", "SettingFragment" };
	/**
	 * True marks a fragment that stays added and is only hidden when another is current; here only
	 * the map fragment at index 0 is kept this way, and the others are removed.
	 */
	private boolean[] fragmentsIsLong = new boolean[] { true, false, false, false, false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(LTAG, "MainActivity onCreate");

		WindowManager wm = this.getWindowManager();

		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		imgMenu_Offset = DeviceUtil.dip2px(this, 20);

		friendManager = FriendManager.getInstance(this);
		// The layout must be set before init, because init looks up every title and drawer view.
		setContentView(R.layout.activity_main);

		mPreferences = UserPreferences.getInstance();
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// init must run before changeBody, which uses dlBody and rlTitleNext.
		init();
		View popupView = getLayoutInflater().inflate(R.layout.popup_main, null);

		lvFriends = (ListView) ViewUtils.findViewById(popupView, R.id.lvFriends);
		// The popup is 70% of screen width and 75% of height; on a 1080x1920 screen it is
		// 756x1440, and the x offset becomes (1080-756)*0.5 = 162.
		mPopupWindow = new PopupWindow(popupView, (int) (width * 0.7), (int) (height * 0.75));
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 180 degree arrow rotation applied when the popup was shown from the
				// title click.
				vTitleCenterImg.setRotation(0);
				vTitleCenterImg.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_rotate_z_close));
			}
		});
		mPopupWindowXOff = (int) ((width - mPopupWindow.getWidth()) * 0.5);
		mAdapter = new GetFriendsListAdapter(this);
		lvFriends.setAdapter(mAdapter);
		lvFriends.setOnItemClickListener(this);
		mPreferences.registerPreferenceListener(this);
		FriendManager.getInstance(this).registerDataStatusListener(listener);

		// Restores the index saved in onSaveInstanceState; since currFragmentIndex starts at -1,
		// this first changeBody always builds the body.
		if (savedInstanceState != null) {
			changeBody(savedInstanceState.getInt("MainActivity:currFragmentIndex", FRAGMENT_INDEX_HOME));
		} else
			changeBody(FRAGMENT_INDEX_HOME);

		// Update check runs only with auto update enabled and more than a day after the last
		// recorded request; reqUpdate records that time only when a network is available.
		if (UserPreferences.getInstance().isAutoUpdate()) {
			if (System.currentTimeMillis() - UserPreferences.getInstance().getReqUpdateTime() > DAY)
				reqUpdate();
		}

		mReceiver = new MainReceiver();
		// One receiver serves both filters, and the single unregisterReceiver in onDestroy covers
		// both.
		this.registerReceiver(mReceiver, new IntentFilter("com.xcloud.a.weijian.service.BDLocationService"));
		this.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// The guidance flag is cleared before the dialog is shown, so the help appears once.
		if (mPreferences.isFirstToMain() && mPreferences.getMaskGuidance(GUIDE_FLAG)) {
			mPreferences.setMaskGuidance(GUIDE_FLAG, false);
			MainHelpDialog helpDialog = new MainHelpDialog(this);
			helpDialog.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Since setIntent is not called here, getIntent in onStart still returns the launching
		// intent, so its extra is applied again on each start; changeBody ignores an index that is
		// already current.
		int fragmentIndex = intent.getIntExtra(FRAGMENT_INDEX_REQ, -1);
		if (fragmentIndex != -1) {
			changeBody(fragmentIndex);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		int fragmentIndex = getIntent().getIntExtra(FRAGMENT_INDEX_REQ, -1);
		if (fragmentIndex != -1) {
			changeBody(fragmentIndex);
		}
		checkLogin();
	}

	private void checkLogin() {
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(LTAG, "MainActivity ondestroy");
		// Releases the listeners and receiver registered in onCreate so they no longer call into
		// this activity.
		FriendManager.getInstance(this).unRegisterDataStatusListener(listener);
		this.unregisterReceiver(mReceiver);
		mPreferences.unRegisterPreferenceListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself closes the friends popup.
		if (mPopupWindow != null && mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the same fragment after recreation.
		outState.putInt("MainActivity:currFragmentIndex", currFragmentIndex);
	}

	private void setMenu() {
		// Places the drawer's menu fragment in flMenu; it is called from init before the drawer
		// views are wired.
		getSupportFragmentManager().beginTransaction().replace(R.id.flMenu, new MenuFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(LTAG, "MainActivity onresume");
		// Asks FriendManager to check friend data on every resume; progress and results come back
		// through listener.
		FriendManager.getInstance(this).checkFriendsData(REQCODE_MAIN);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
			int transitionFragmentIndex = data.getIntExtra(TRANSITION_INDEX, -1);
			if (transitionFragmentIndex != -1) {
				changeBody(transitionFragmentIndex);
			}
		}
	}

	/**
	 * Shows a toast when no network is available. Otherwise it stamps the request time and calls
	 * the version API with the app's version name, showing a waiting dialog for the whole call. A
	 * status of 0 in onSuccess means the app is current. Statuses -1 and -2 come through onFailure
	 * with HTTP 200 and open the update dialog.
	 */
	public void reqUpdate() {
		if (!NetWorkUtils.isNetworkAvailable(this))
			ToastUtil.showToast(this, R.string.error_wrong_conn);
		else {
			UserPreferences.getInstance().setReqUpdateTime(System.currentTimeMillis());
			String clientVer = String.valueOf(DeviceUtil.getVersionName(this));
			XCloudApiUtil.Version.update(clientVer, "1.0", new JSONArrayBeanXCloudResponseHandlerInterface<JSONObject>() {

				@Override
				public void onStart() {
					super.onStart();
					MainActivity.this.showWaitingDialog(true, R.string.checking);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					MainActivity.this.hideWaitingDialog();
				}

				@Override
				public JSONObject getResponseDataItem(JSONObject jsonItem) {
					return jsonItem;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<JSONObject>> bean) {
					LogUtil.i(LTAG, "updateversion onsuccess-->bean:" + bean.getStatus() + "," + String.valueOf(bean.getData()));
					int status = bean.getStatus();
					if (status == 0) {
						ToastUtil.showToast(MainActivity.this, R.string.current_release_version);
					}
				}

				// A non-200 HTTP status is only logged. With 200, only the first data item is
				// read, statuses -2 and -1 lead to parseJson, other statuses do nothing, and any
				// exception is swallowed.
				public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, IXCloudApiBean<List<JSONObject>> bean) {
					if (statusCode != 200) {
						LogUtil.d(LTAG, "request update onfailure cause by:" + statusCode);
						return;
					}
					if (bean == null) {
						LogUtil.d(LTAG, "reqUpdate error");
					} else {
						if (bean.getData().size() == 0)
							return;

						try {
							JSONObject jsonData = bean.getData().get(0);
							switch (bean.getStatus()) {
							case -2:
							case -1:
								parseJson(jsonData, bean.getStatus());
								break;
							}

						} catch (Exception e) {
						}
					}
				}

				// Reads four string fields; if any is missing, getString throws JSONException, and
				// no dialog appears.
				private void parseJson(JSONObject json, int status) {
					try {
						String url = json.getString("Url");
						String clientVer = json.getString("ClientVer");
						String serverVer = json.getString("ServerVer");
						String verDesc = json.getString("VerDesc");
						showUpdateDialog(status, clientVer, serverVer, verDesc, url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Status -2 replaces the server's description with a fixed notice. The cancel listener calls
	 * dismiss only when the status is not -2.
	 */
	private void showUpdateDialog(final int status, String clientVer, String serverVer, String verDesc, final String url) {
		String notice = (status == -2) ? "当前版本与服务器不兼容，为了您的正常使用，请立即更新！" : verDesc;
		String desc = "最新版本：v" + clientVer + "\n当前版本：v" + DeviceUtil.getVersionName(this) + "\n更新说明：" + notice + "\n是否更为最新版本?";
		TextView txtDescView = new TextView(this);
		txtDescView.setPadding(20, 20, 20, 20);
		txtDescView.setText(desc);
		AlertDialog.Builder dialog = DialogUtil.getAlertDialog(this, getString(R.string.new_version), null, txtDescView);
		dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (status != -2)
					dialog.dismiss();

			}
		});
		// Confirm opens the update URL with ACTION_VIEW and logs an analytics event carrying the
		// user id, device model, OS version and app version.
		dialog.setPositiveButton(getString(R.string.comfirm), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				Map<String, String> eventMap = new HashMap<String, String>();
				String infos = "ID:" + mPreferences.getUserId() + ", model:" + DeviceUtil.getOSModel() + "_" + DeviceUtil.getOSVersion() + ", version:"
						+ DeviceUtil.getVersionName(MainActivity.this);
				eventMap.put("updateInfos", infos);
				MobclickAgent.onEvent(MainActivity.this, "update_confirm", eventMap);
			}
		});
		dialog.show();
	}

	/**
	 * Besides wiring title clicks, the drawer listener fades the title bar as the menu opens and
	 * restores it when the menu closes.
	 */
	private void init() {
		LogUtil.i(LTAG, "init view");
		setMenu();

		dlBody = (DrawerLayout) ViewUtils.findViewById(this, R.id.dlBody);
		// A transparent scrim keeps the body undimmed while the drawer is open.
		dlBody.setScrimColor(Color.TRANSPARENT);
		dlBody.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Worked values: slideOffset 0.3 gives alpha 0.7 and glyphOffset 0.3, so the pre
				// title shows main_title at alpha 0.7; slideOffset 0.8 gives alpha 0.2 and
				// glyphOffset 0.2, so it shows back at alpha 0.8. glyphOffset peaks at 0.5
				// mid-slide, where the text swaps and the icon sits half of imgMenu_Offset to the
				// left.
				float alpha = 1f - slideOffset;
				System.out.println(alpha);
				// onDrawerOpened sets these views to GONE, so sliding back must make them visible
				// again before fading them in.
				if (rlTitleCenter.getVisibility() == View.GONE)
					rlTitleCenter.setVisibility(View.VISIBLE);
				// The next button only exists on the home and friend manager screens, matching the
				// rule in changeBody.
				if ((currFragmentIndex == FRAGMENT_INDEX_HOME || currFragmentIndex == FRAGMENT_INDEX_FRIENDSMANAGER)
						&& rlTitleNext.getVisibility() == View.GONE)
					rlTitleNext.setVisibility(View.VISIBLE);
				rlTitleCenter.setAlpha(alpha);
				if (currFragmentIndex == FRAGMENT_INDEX_HOME || currFragmentIndex == FRAGMENT_INDEX_FRIENDSMANAGER)
					rlTitleNext.setAlpha(alpha);
				float glyphOffset = alpha > 0.5 ? 1f - alpha : alpha;
				tvTitlePre.setAlpha(1f - glyphOffset);
				tvTitlePre.setText(alpha > 0.5 ? R.string.main_title : R.string.back);
				imgMenu.setTranslationX(-imgMenu_Offset * glyphOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				rlTitleCenter.setVisibility(View.GONE);
				rlTitleNext.setVisibility(View.GONE);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				rlTitleCenter.setVisibility(View.VISIBLE);
				if ((currFragmentIndex == FRAGMENT_INDEX_HOME || currFragmentIndex == FRAGMENT_INDEX_FRIENDSMANAGER)
						&& rlTitleNext.getVisibility() == View.GONE)
					rlTitleNext.setVisibility(View.VISIBLE);
				// Clears any partial alpha left by the last slide step.
				rlTitleNext.setAlpha(1f);
			}
		});
		dlBody.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
		FrameLayout flMenu = (FrameLayout) ViewUtils.findViewById(this, R.id.flMenu);
		// Consuming every touch on the menu area keeps it from passing through to the body
		// underneath.
		flMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		rlBody = (RelativeLayout) ViewUtils.findViewById(this, R.id.rlBody);
		header = (View) ViewUtils.findViewById(this, R.id.header);
		rlTitlePre = (RelativeLayout) ViewUtils.findViewById(this, R.id.rlTitlePre);
		tvTitlePre = (TextView) ViewUtils.findViewById(this, R.id.tvTitlePre);
		imgMenu = (ImageView) ViewUtils.findViewById(this, R.id.imgMenu);

		tvTitleCenter = (TextView) ViewUtils.findViewById(this, R.id.tvTitleCenter);
		rlTitleNext = (RelativeLayout) ViewUtils.findViewById(this, R.id.rlTitleNext);
		vTitleCenterImg = (View) ViewUtils.findViewById(this, R.id.vTitleCenterImg);

		rlTitleCenter = (RelativeLayout) ViewUtils.findViewById(this, R.id.rlTitleCenter);

		tvTitlePre.setText(getString(R.string.app_name));
		rlTitlePre.setOnClickListener(this);
		rlTitleNext.setOnClickListener(this);
		rlTitleCenter.setOnClickListener(this);
		tvTitleCenter.setText(mPreferences.getUserName());
		LogUtil.i(LTAG, "init view end");
	}

	/**
	 * Maps an index to a new fragment instance and returns null for any index outside 0 to 4.
	 */
	private Fragment createFragment(int index) {
		Fragment f = null;
		switch (index) {
		case FRAGMENT_INDEX_HOME:
			f = new PosFragment2();
			break;
		case FRAGMENT_INDEX_ME:
			f = new MeFragment();
			break;
		case FRAGMENT_INDEX_FRIENDSMANAGER:
			f = new FriendsManagerFragment();
			break;
		case FRAGMENT_INDEX_FRIENDSMSG:
			f = new FriendsMsgFragment();
			break;
		case FRAGMENT_INDEX_SETTINGFRAGMENT:
			f = new SettingFragment();
			break;
		}
		return f;
	}

	/**
	 * Looks the fragment up by tag before creating one, so a fragment the FragmentManager restored
	 * is reused rather than duplicated.
	 */
	private Fragment findOrcreateFragment(int index) {
		Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTags[index]);
		if (f == null)
			f = createFragment(index);
		return f;
	}

	private Fragment findFragment(int index) {
		return getSupportFragmentManager().findFragmentByTag(fragmentTags[index]);
	}

	private void initFragmentBody() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		for (int i = 0; i < fragmentTags.length; i++) {
			if (currFragmentIndex == i) {
				Fragment f = findOrcreateFragment(i);
				if (!f.isAdded())
					fragmentTransaction.add(R.id.rlBody, f, fragmentTags[i]);
				fragmentTransaction.show(f);
			} else if (fragmentsIsLong[i]) {
				Fragment f = findOrcreateFragment(i);
				if (!f.isAdded())
					fragmentTransaction.add(R.id.rlBody, f, fragmentTags[i]);
				fragmentTransaction.hide(f);
			} else {
				Fragment f = findFragment(i);
				if (f != null && f.isAdded())
					fragmentTransaction.remove(f);
			}
		}
		fragmentTransaction.commit();
	}

	/**
	 * -1 means no fragment has been shown yet, so the first changeBody call always runs the
	 * transaction.
	 */
	private int currFragmentIndex = -1;

	/**
	 * Runs on the UI thread and closes the drawer first. For a new index it builds one
	 * transaction: it adds the target if needed and shows it, hides kept fragments and removes the
	 * rest. Going from 0 to 1, PosFragment is hidden, MeFragment is added and shown, and any other
	 * added fragments are removed.
	 */
	public void changeBody(final int fragmentIndex) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dlBody.isDrawerOpen(Gravity.LEFT))
					dlBody.closeDrawers();
				if (currFragmentIndex != fragmentIndex) {
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					for (int i = 0; i < fragmentTags.length; i++) {
						if (i == fragmentIndex) {
							Fragment f = findOrcreateFragment(i);
							if (!f.isAdded())
								fragmentTransaction.add(R.id.rlBody, f, fragmentTags[i]);
							fragmentTransaction.show(f);
						} else if (fragmentsIsLong[i]) {
							// A kept fragment is hidden rather than removed, so its state lives on
							// while another screen is current.
							Fragment f = findOrcreateFragment(i);
							fragmentTransaction.hide(f);
						} else {
							Fragment f = findFragment(i);
							if (f != null && f.isAdded())
								fragmentTransaction.remove(f);
						}
					}
					fragmentTransaction.commit();
					currFragmentIndex = fragmentIndex;
					// The next button is visible only on the home and friend manager screens.
					if (fragmentIndex == FRAGMENT_INDEX_FRIENDSMANAGER)
						rlTitleNext.setVisibility(View.VISIBLE);
					else if (fragmentIndex == FRAGMENT_INDEX_HOME)
						rlTitleNext.setVisibility(View.VISIBLE);
					else
						rlTitleNext.setVisibility(View.GONE);
					if (currFragmentIndex != FRAGMENT_INDEX_HOME) {
						String name = mPreferences.getUserName();
						if (TextUtils.isEmpty(name))
							mPreferences.getUserPhone();
						// Screens other than home reset the popup selection to the user's own
						// entry, matched through the user id.
						setSelectFriend(mPreferences.getUserName(), mPreferences.getUserId());
					}
				}
			}
		});
	}

	/**
	 * Back closes an open drawer first. Otherwise a press at t shows the quit toast, a press at
	 * t+1500 finishes the activity, and a press at t+2500 shows the toast again and restarts the
	 * window.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 是否触发按键为back键 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dlBody.isDrawerOpen(Gravity.LEFT))
				dlBody.closeDrawers();
			else if (System.currentTimeMillis() - backdate > 2000) {
				backdate = System.currentTimeMillis();
				ToastUtil.showToast(this, getString(R.string.again_to_quit));
			} else
				finish();
			return true;
			/* 是否触发按键为menu键 */
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu toggles the drawer, then falls through so the default handling still returns
			// the result.
			toggle(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(LTAG, "MainActivity onpause");
		// Leaves the drawer closed whenever the activity pauses.
		showContent();
	}

	/**
	 * Asks for confirmation, then calls the logout API; UserLogout completes the logout.
	 */
	public void logoutAlert() {
		AlertDialog.Builder alertBuilder = DialogUtil.getAlertDialog(this, "", "确定要登出？");
		alertBuilder.setNegativeButton("取消", null);
		alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				XCloudApiUtil.User.logout(new UserLogout());
			}
		});
		alertBuilder.show();
	}

	/**
	 * Both success and failure end in logoutTask, so the local logout happens even when the server
	 * call fails; on failure an analytics event records the status and description.
	 */
	private class UserLogout extends JSONArrayBeanXCloudResponseHandlerInterface<String> {

		@Override
		public void onStart() {
			showWaitingDialog(true, R.string.logouting);
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<String>> bean) {
			ToastUtil.showToast(MainActivity.this, R.string.logoutsuccess);
			LogUtil.i(LTAG, "logout onsuccess");
			logoutTask();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, IXCloudApiBean<List<String>> bean) {
			LogUtil.d(LTAG, "logout onfailure");
			// Every status goes to the default branch; bean is dereferenced here without a null
			// check.
			switch (bean.getStatus()) {
			default:
				Map<String, String> eventMap = new HashMap<String, String>();
				String infos = "ID:" + mPreferences.getUserId() + ", model:" + DeviceUtil.getOSModel() + "_" + DeviceUtil.getOSVersion() + ", version:"
						+ DeviceUtil.getVersionName(MainActivity.this) + ", status:" + bean.getStatus() + ", describe:" + bean.getDesc();
				eventMap.put("logoutInfos", infos);
				MobclickAgent.onEvent(MainActivity.this, "logout_failure", eventMap);
				logoutTask();
				break;
			}
		}

		@Override
		public void onFinish() {
			hideWaitingDialog();
			super.onFinish();
		}

		@Override
		public String getResponseDataItem(JSONObject jsonItem) throws Throwable {
			return jsonItem.toString();
		}
	}

	/**
	 * Cancels notification 100 and stops the message service. It sets first-to-main back to true,
	 * removes the stored keys and clears API cookies. It then starts login with CLEAR_TOP and
	 * CLEAR_TASK, so login becomes the root of a fresh task, and finishes this activity.
	 */
	private void logoutTask() {
		notificationManager.cancel(100);
		stopService(new Intent(mApp, FriendMessageService.class));
		mPreferences.setIsFirstToMain(true);
		mPreferences.remove("myDB");
		mPreferences.remove("user_auto_login");
		XCloudApiUtil.clearCookie();
		// Anonymous Intent subclass whose instance initializer sets the flags.
		startActivity(new Intent(MainActivity.this, LoginActivity.class) {
			{
				setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		});
		finish();
	}

	/**
	 * Opens or closes the left drawer depending on its current state.
	 */
	public void toggle(boolean animate) {
		if (isMenuShowing())
			dlBody.closeDrawers();
		else
			dlBody.openDrawer(Gravity.LEFT);
	}

	public void showContent() {
		dlBody.closeDrawers();
	}

	public void showMenu() {
		dlBody.openDrawer(Gravity.LEFT);
	}

	public boolean isMenuShowing() {
		return dlBody.isDrawerOpen(Gravity.LEFT);
	}

	/**
	 * Limits the menu help check to the first menu open in this activity instance; the preference
	 * flags then decide whether it shows.
	 */
	boolean isFirstShowMenu = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlTitlePre:
			toggle(true);
			if (isFirstShowMenu) {
				isFirstShowMenu = false;
				if (mPreferences.isFirstToMain() && mPreferences.getMaskGuidance("MenuFragment")) {
					new MenuHelpDialog(this).show();
					mPreferences.setMaskGuidance("MenuFragment", false);
				}
			}
			break;
		case R.id.rlTitleNext:
			// Only home and friend manager react, matching the screens where this button is
			// visible.
			if (currFragmentIndex == FRAGMENT_INDEX_FRIENDSMANAGER || currFragmentIndex == FRAGMENT_INDEX_HOME) {
				startActivity(new Intent(this, AppendManagerActivity.class));
				onClickNext();
			}
			break;
		case R.id.rlTitleCenter:
			// Drops the popup below the header, centred by mPopupWindowXOff, and turns the arrow
			// over; the dismiss listener turns it back.
			mPopupWindow.showAsDropDown(header, mPopupWindowXOff, 0);
			vTitleCenterImg.setRotation(180);
			vTitleCenterImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_z_open));
			break;
		}
	}

	/**
	 * Shows the waiting dialog only for REQCODE_MAIN with token 1 and hides it for any token of
	 * that code; success or failure for any request refreshes the popup list.
	 */
	BaseDataStatusListener listener = new BaseDataStatusListener() {

		@Override
		public void onStart(int reqCode, int token) {
			if (reqCode == REQCODE_MAIN && token == 1) {
				showWaitingDialog(true, R.string.loading);
			}
		}

		@Override
		public void onFinish(int reqCode, int token) {
			if (reqCode == REQCODE_MAIN) {
				hideWaitingDialog();
			}
		}

		@Override
		public void onSuccess(int reqCode, int token) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int reqCode, int token) {
			mAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * selectId drives the adapter's highlight; a null name makes the title fall back to the id.
	 */
	public void setSelectFriend(String name, String fid) {
		selectId = fid;
		tvTitleCenter.setText(name  == null ? fid : name);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the title text in step with changes to the username preference.
	 */
	public void onValueChange(String key, String value) {
		if ("username".equals(key)) {
			tvTitleCenter.setText(value);
		}

	}

	private String selectId;
	/**
	 * Rows 0 to n-1 are friends, and any row at or past n, the friend count, is type 2. With 3
	 * friends getCount is 4, rows 0 to 2 are friends and row 3 is the signed-in user.
	 */
	private class GetFriendsListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private Bitmap defaultBitmap;

		public GetFriendsListAdapter(Context contexr) {
			inflater = LayoutInflater.from(contexr);
			context = contexr;
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}

		@Override
		public int getCount() {
			return friendManager.getCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the FriendBean for friend rows and null for the user's own row.
			return getItemViewType(position) == 1 ? friendManager.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return friendManager.getCount() <= position ? 2 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 2) {
				if (position == friendManager.getCount()) {
					ViewHolder holder;
					// Reuses a recycled row only if it carries a tag, which must then be a
					// ViewHolder.
					if (convertView == null || convertView.getTag() == null) {
						convertView = initLayout(parent);
						holder = buildeHolder(convertView);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// The user's own row is bound from preferences rather than from FriendManager.
					bindViewData(holder, mPreferences.getUserName(), mPreferences.getUserId(), mPreferences.getUserImgId());
				} else if (position == friendManager.getCount() + 1) {
					// The string tag marks the button layout, so it is never mistaken for a holder
					// row.
					if (convertView == null || convertView.getTag() == null || !convertView.getTag().equals("friendManager")) {
						convertView = inflater.inflate(R.layout.screen_main_item_friends_button, parent, false);
						convertView.setTag("friendManager");
					}
					((TextView) convertView.findViewById(R.id.tvButton)).setText("亲友管理");
				}
			} else {
				ViewHolder holder;
				// The instanceof check rejects recycled button rows tagged with a string.
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
					convertView = initLayout(parent);
					holder = buildeHolder(convertView);
					convertView.setTag(holder);
				} else {

					holder = (ViewHolder) convertView.getTag();
				}
				bindViewData(holder, position);
				bindOnTouchListener(holder, position);
			}

			return convertView;
		}
		
		private int getColor(int resColor){
			return getResources().getColor(resColor);
		}

		/**
		 * Stores the row's position and bean in the holder, then binds through the shared
		 * overload.
		 */
		private void bindViewData(ViewHolder holder, int position) {
			holder.position = position;
			holder.friendBean = friendManager.getItem(position);
			bindViewData(holder, holder.friendBean.getName(), holder.friendBean.getFid(), holder.friendBean.getImgId());
		}

		private void bindViewData(ViewHolder holder, String fname, String fid, String imgId) {
			// An empty name falls back to showing the id.
			if (!fname.equals(""))
				holder.tFname.setText(fname);
			else
				holder.tFname.setText(fid);
			// The selected row gets blue text, a visible check icon and a blue avatar ring; every
			// other row is reset to gray, because recycled views keep their old styling.
			if(fid.equals(selectId)){
				holder.tFname.setTextColor(getColor(R.color.wj_bg_blue));
				holder.ivSelect.setVisibility(View.VISIBLE);
				holder.rl_item_img_avatar.setBackgroundResource(R.drawable.shape_blue_circle);
			} else {
				holder.tFname.setTextColor(getColor(R.color.color_gray_1));
				holder.ivSelect.setVisibility(View.GONE);
				holder.rl_item_img_avatar.setBackgroundResource(R.drawable.shape_gray_circle);
			}
			// The avatar is loaded through the shared image cache, keyed by imgId.
			XCloudImageCacheManager.getInstance(context).displayImg(holder.imgAvatar, imgId, null, null);
		}

		private View initLayout(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.screen_item_get_friends, parent, false);
			return convertView;
		}

		private ViewHolder buildeHolder(View convertView) {

			ViewHolder holder = new ViewHolder();

			holder.rl_item_img_avatar = (RelativeLayout) ViewUtils.findViewById(convertView, R.id.rl_item_img_avatar);
			holder.imgAvatar = (ImageView) ViewUtils.findViewById(convertView, R.id.imgAvatar);
			holder.ivSelect = (ImageView) ViewUtils.findViewById(convertView, R.id.ivSelect);

			holder.tFname = (TextView) ViewUtils.findViewById(convertView, R.id.txtFname);
			return holder;
		}

		private void bindOnTouchListener(ViewHolder holder, int position) {

		}

		class ViewHolder {
			int position;
			FriendBean friendBean;
			RelativeLayout rl_item_img_avatar;
			ImageView imgAvatar;
			ImageView ivSelect;
			TextView tFname;
		}
	}

	/**
	 * Always dismisses the popup first. The user's own row switches to home and asks the map
	 * fragment to watch the user; a friend row goes to watchFriendsPositon.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		if (mAdapter.getItemViewType(position) == 2) {
			if (position == friendManager.getCount() + 1) {
				changeBody(FRAGMENT_INDEX_FRIENDSMANAGER);
			} else if (position == friendManager.getCount()) {
				changeBody(FRAGMENT_INDEX_HOME);
				((PosFragment2) findFragment(FRAGMENT_INDEX_HOME)).watchME();
			}
			return;
		}
		FriendBean bean = (FriendBean) mAdapter.getItem(position);
		String fid = bean.getFid();
		watchFriendsPositon(bean);
		LogUtil.d(LTAG, "onItemClick id:" + bean.getFid());
	}

	/**
	 * Shows the map fragment, then asks it to follow the friend, using a UserBean built from the
	 * bean's id, name and image id.
	 */
	public void watchFriendsPositon(FriendBean bean) {
		changeBody(FRAGMENT_INDEX_HOME);
		((PosFragment2) (findFragment(FRAGMENT_INDEX_HOME))).watchFriendsPosition(new UserBean(bean.getFid(), bean.getName(), bean.getImgId()),
				false);
	}

	/**
	 * For either registered action, checks the active network. With a network and sConnected true,
	 * it reloads friend data, swaps in a fresh adapter and clears the flag. Without a network, it
	 * sets the flag and shows a retry toast, so the next connection reloads once more.
	 */
	private class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.xcloud.a.weijian.service.BDLocationService".equals(action) | ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					if (sConnected) {
						FriendManager.getInstance(MainActivity.this).checkFriendsData(REQCODE_MAIN);
						mAdapter = new GetFriendsListAdapter(MainActivity.this);
						lvFriends.setAdapter(mAdapter);
						sConnected = false;
					}
				} else {
					sConnected = true;
					ToastUtil.showToast(MainActivity.this, getString(R.string.connection_network_try_again));
				}
			}

		}
	}

}
