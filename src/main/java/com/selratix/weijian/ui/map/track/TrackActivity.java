/*
 * Shows one user's location track for a chosen day, in a map mode or a list mode, with a date
 * panel that can open over it. onCreate reads the user id from saved state or the intent and
 * builds the track views only for the current user or for a friend whose fauth is 15. For those
 * users, init wires the views, adds the list and map fragments, and loads today. Each day change
 * shows a progress dialog and asks PosOneDayController for that day's positions. parserDatas
 * flattens the JSON reply, and setDayAfter stores the day and hands the data to the fragment of
 * the current mode. The fragments read this shared state back through getDay, getDatasList,
 * getDataMap, getModel and getSelect.
 */
package com.selratix.weijian.ui.map.track;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.pos.oneday.PosOneDayController;
import com.selratix.weijian.dbmodel.PosOneDayData;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackActivity extends BaseActivity {

	protected static final String LTAG = TrackActivity.class.getName();

	/**
	 * Keys of each entry in the position map built by parserDatas: parentIndex holds the
	 * position's city index in the Pos array as a string, and city holds that city's name.
	 */
	public static final String ITEM_KEY_PARENTINDEX = "parentIndex";// 城市索引
	public static final String ITEM_KEY_CITYTINDEX = "city";// 城市名

	UserPreference mUserPreference;
	/**
	 * Handle of the latest lookOneDayPos request, kept so the back key can cancel it.
	 */
	private SimpleFuture lookOneDayFuture = null;

	// fragment
	public static final int MODEL_MAP = 0;
	public static final int MODEL_LIST = 1;

	public static final String FTAG_MAP = "trackmapfragment";
	public static final String FTAG_LIST = "tracklistfragment";
	public static final String FTAG_DATE = "trackdatefragment";

	/**
	 * Every fragment tag; onSelectChanged walks them in this order.
	 */
	public static final String[] FTAGS = {FTAG_MAP, FTAG_LIST, FTAG_DATE};


	FriendController mFriendController;
	PosOneDayController mPosOneDayController;
	/**
	 * Id of the user whose track is shown; set in onCreate and sent with every day request.
	 */
	public String fid;

	// title
	ImageView ivClose;
	ImageView ivTitleDateLeft;
	TextView tvTitleDateCenter;
	ImageView ivTitleDateRight;

	TextView tvTitleModel;
	View ivTitleImg;

	FrameLayout flMain;
	RelativeLayout rlMap;
	RelativeLayout rlList;
	RelativeLayout rlDate;

	/**
	 * Starts the screen for one user; onCreate reads the id back from the "fid" extra.
	 */
	public static void startActivity(Context ctx, String fid){
		Intent intent = new Intent(ctx, TrackActivity.class);
		intent.putExtra("fid", fid);
        ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化
		this.fid = null;

		// 取得 fid
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("TraceActivity:fid"))
			this.fid = savedInstanceState.getString("TraceActivity:fid");
		// A non-empty id from saved state wins, and the intent extra is read only when that value
		// is missing or empty.
		if (TextUtils.isEmpty(this.fid))
			this.fid = getIntent().getStringExtra("fid");

		this.mPosOneDayController = PosOneDayController
				.getInstance(getApplicationContext());
		this.mFriendController = FriendController
				.getInstance(getApplicationContext());
		this.mUserPreference = UserPreference
				.getInstance(getApplicationContext());

		// 布局
		setContentView(R.layout.activity_track);

		// 取得布局resid
		ivClose = (ImageView) findViewById(R.id.iv_close);
		tvTitleModel = (TextView) findViewById(R.id.tv_title_model);

		// 添加事件
		ivClose.setOnClickListener(mClickListener);
		tvTitleModel.setOnClickListener(mClickListener);

		// For any other user, the no-footprint panel is shown and the mode toggle is hidden.
		// initView never runs in that case, so the date, map and list view fields stay null.
		if (mUserPreference.getId().equals(this.fid)) {
			init();
		} else if (mFriendController.getByFriendId(fid).getFauth() == 15) {
			init();
		} else {
			findViewById(R.id.ll_no_footprint).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_footprint).setVisibility(View.GONE);
			tvTitleModel.setVisibility(View.GONE);
		}
	}

	private void init() {
		findViewById(R.id.ll_footprint).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_no_footprint).setVisibility(View.GONE);
		tvTitleModel.setVisibility(View.VISIBLE);
		initView();
	}

	private void initView() {
		// 取得布局resid
		ivTitleDateLeft = (ImageView) findViewById(R.id.iv_title_date_left);
		tvTitleDateCenter = (TextView) findViewById(R.id.tv_title_date_center);
		ivTitleDateRight = (ImageView) findViewById(R.id.iv_title_date_right);

		ivTitleImg = findViewById(R.id.iv_title_img);

		flMain = (FrameLayout) findViewById(R.id.fl_main);
		rlMap = (RelativeLayout) findViewById(R.id.rl_map);
		rlList = (RelativeLayout) findViewById(R.id.rl_list);
		rlDate = (RelativeLayout) findViewById(R.id.rl_date);

		// 添加事件
		ivTitleDateLeft.setOnClickListener(mClickListener);
		tvTitleDateCenter.setOnClickListener(mClickListener);
		ivTitleDateRight.setOnClickListener(mClickListener);

		ivTitleImg.setOnClickListener(mClickListener);

		// Waits for the first pre-draw so flMain has been laid out before the list animation reads
		// its height. The listener removes itself so it runs once, and returning false skips
		// drawing that one frame.
		flMain.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						flMain.getViewTreeObserver().removeOnPreDrawListener(
								this);

						initListAnim();

						return false;
					}
				});

        // The fragments are added before initDay, because the day request's reply refreshes a
        // fragment looked up by tag.
        createFragment();

		initDay();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate checks first.
		outState.putString("TraceActivity:fid", fid);
	}

	/**
	 * Looks a fragment up by tag and creates it on a miss. commit() is scheduled rather than run
	 * at once, so the lookup finds a new fragment only after its transaction has executed.
	 */
	public TrackFragment getFragment(String ftag) {
        LogUtil.d(LTAG, "invoke getFragment " + ftag);
		TrackFragment f = (TrackFragment) getSupportFragmentManager().findFragmentByTag(ftag);
		if(f == null){
			return initFragment(ftag);
		} else {
			return f;
		}
	}
	
	/**
	 * Each tag goes into its own container. An unknown tag adds nothing and returns null.
	 */
	public TrackFragment initFragment(String ftag){
        LogUtil.d(LTAG, "invoke initFragment " + ftag);
		TrackFragment f = null;
		switch (ftag) {
		case FTAG_MAP:
			f = new TrackMapFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.rl_map, f, ftag).commit();
			break;
		case FTAG_LIST:
			f = new TrackListFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.rl_list, f, ftag).commit();
			break;
		case FTAG_DATE:
			f = new TrackDateFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.rl_date, f, ftag).commit();
			break;
		default:
			break;
		}
		return f;
	}

	
	
	/**
	 * Current mode. It starts as the list, so the list panel is visible before any toggle.
	 */
	private int model = MODEL_LIST;
	
	private ValueAnimator mListAnim;
	/**
	 * Shows the list at the start of either animation direction. At the end, or on cancel, it
	 * hides the list only in map mode, so a reversed run finishes with the list gone.
	 */
	private Animator.AnimatorListener mListAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			rlList.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			rlList.setVisibility(model == MODEL_MAP ? View.GONE : View.VISIBLE);
		}
		@Override
		public void onAnimationCancel(Animator animation) {
			onAnimationEnd(animation);
		}
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
	};

	/**
	 * Gives the list the full height h of flMain, then builds a 300 ms fade from 0 to 1 alpha and
	 * a slide from -h to 0. For example, with h = 800 the list starts 800 px above its place. If
	 * flMain has not been measured yet, it is measured unconstrained first.
	 */
	private void initListAnim() {
		int h = flMain.getMeasuredHeight();
		if (h == 0) {
			flMain.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
			h = flMain.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = rlList.getLayoutParams();
		lp.height = h;
		rlList.setLayoutParams(lp);

		mListAnim = ObjectAnimator.ofPropertyValuesHolder(rlList, PropertyValuesHolder.ofFloat("alpha",
				0f, 1f),PropertyValuesHolder.ofFloat("translationY", -h, 0));
		mListAnim.setDuration(300);
		mListAnim.addListener(mListAnimatorListener);
	}

	/**
	 * Builds the animator lazily in case setModel runs before the first pre-draw.
	 */
	private void isInitListAnim(){
		if (mListAnim == null) {
			initListAnim();
		}
	}
	
	public int getModel() {
		return model;
	}

	/**
	 * Going from list to map with anim: an idle animator is first ended, so the list sits visible
	 * at y = 0. reverse() then slides it up and fades it out, and the end listener hides it. Going
	 * from map to list, start() slides the list down. A running animator is simply turned around
	 * from its current point. Without anim, or when the mode does not change, only visibility is
	 * set.
	 */
	public void setModel(int model, boolean anim) {
		int oldModel = this.model;
		this.model = model;
		if (model == MODEL_MAP) {

			// The toggle label names the mode a tap will switch to.
			tvTitleModel.setText(R.string.trace_model_list);

			// 判断是否有动画(和原来的状态是否一致) 动画 则向上移动,无则隐藏
			if (anim && oldModel != model) {
				isInitListAnim();

				// The fragment of the new mode is refreshed before the panels move, since
				// onDatasChanged refreshes only the current mode's fragment.
				getFragment(FTAG_MAP).onDatasChanged();
				if (mListAnim.isRunning()) {
					mListAnim.reverse();
				} else {
					mListAnim.end();
					mListAnim.reverse();
				}
			} else {
				rlList.setVisibility(View.GONE);
			}

		} else {

			tvTitleModel.setText(R.string.trace_model_map);

			// 判断是否有动画(和原来的状态是否一致) 动画 则向下移动,无则显示
			if (anim && oldModel != model) {
				isInitListAnim();

				getFragment(FTAG_LIST).onDatasChanged();
				if (mListAnim.isRunning()) {
					mListAnim.reverse();
				} else
					mListAnim.start();
			} else {
				rlList.setVisibility(View.VISIBLE);
				rlList.setTranslationY(0);
			}

		}
	}
	
	private void createFragment(){
		getFragment(FTAG_LIST);
		getFragment(FTAG_MAP);
	}

	/* 日期 */

	Calendar day;

	/**
	 * Sets the field to now before the request, so day is never null while the reply is pending.
	 * The next-day arrow starts disabled.
	 */
	private void initDay() {
		day = Calendar.getInstance();
		ivTitleDateRight.setEnabled(false);
		setDay(Calendar.getInstance());
	}

	private void proDay() {
		Calendar cal = TimeUtil.proCalendar(day);
		setDay(cal);
	}

	private void nextDay() {
		Calendar cal = TimeUtil.nextCalendar(day);
		setDay(cal);
	}

	/**
	 * tempDay is tomorrow at 00:00:00, with milliseconds left as they are. The title changes at
	 * once to the requested day, while the day field changes only when the reply arrives.
	 */
	public void setDay(final Calendar day) {
		final Calendar tempDay = Calendar.getInstance();
		tempDay.add(Calendar.DATE, 1);
		tempDay.set(Calendar.HOUR_OF_DAY, 0);
		tempDay.set(Calendar.MINUTE, 0);
		tempDay.set(Calendar.SECOND, 0);

		tvTitleDateCenter.setText(TimeUtil.formatTraceDay(day));
		String reqDay = TimeUtil.dayToString(day);
		final Dialog dialog = createInitDialog();
		dialog.show();
		lookOneDayFuture = mPosOneDayController.lookOneDayPos(fid, reqDay,
				new LooperWebArrCallback<JSONObject>() {

					@Override
					public void onMainCompleted(Exception e,
							AsyncHttpResponse resp, int ret, JSONObject datas) {
						dialog.dismiss();
						// A success needs both no exception and ret 0. Otherwise the current lists
						// go back in with zero counts: the date still moves to the requested day
						// and a network error toast is shown.
						if (e == null && ret == 0) {

							parserDatas(datas, tempDay, day);

						} else {
							setDayAfter(mPosList, mPosMap, 0, 0, tempDay, day);
							ToastUtil.showToast(TrackActivity.this,
									getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * Turns each Detail item of each city in Pos into one PosOneDayData. posMap keys a running
	 * index n across all cities. For example, Pos [{City A, Detail [d0, d1]}, {City B, Detail
	 * [d2]}] gives 3 list items and map entries 0 → ("0", A), 1 → ("0", A), 2 → ("1", B).
	 */
	private void parserDatas(JSONObject datas, Calendar tempDay, Calendar day) {

		List<PosOneDayData> posList = new ArrayList<PosOneDayData>();
		Map<Integer, Map<String, String>> posMap = new HashMap<Integer, Map<String, String>>();

		int cityNum = 0;
		int posNum = 0;

		try {

			cityNum = datas.getInt("CityNum");
			posNum = datas.getInt("PosNum");

			// If either count is zero, empty collections are delivered and Pos is not read.
			if (cityNum == 0 || posNum == 0) {
				setDayAfter(posList, posMap, cityNum, posNum, tempDay, day);
				return;
			}

			JSONArray posArr = null;// 地点列表数据
			if (datas.has("Pos"))
				posArr = datas.optJSONArray("Pos");

			Integer n = 0;

			if (posArr != null) {

				int len = posArr.length();

				for (int i = 0; i < len; i++) {

					Map<String, Integer> cityIndexMap = new HashMap<String, Integer>();
					cityIndexMap.put("parentIndex", i);

					JSONObject item = posArr.getJSONObject(i);
					String city = item.getString("City");

					JSONArray details = null;// 每个城市Array

					if (item.has("Detail"))
						details = item.optJSONArray("Detail");

					if (details != null) {

						int leng = details.length();

						for (int j = 0; j < leng; j++) {

							List<PosOneDayData> list = new ArrayList<PosOneDayData>();

							PosOneDayData posOneDayData = new PosOneDayData();

							JSONObject detail = details.getJSONObject(j);

							String tag = detail.getString("Tag");

							// Items tagged "2" carry only the tag, the counts and the city. Their
							// coordinates, address and times are left unset.
							if (!tag.equals("2")) {

								posOneDayData.setLon(detail.getDouble("Lon"));
								posOneDayData.setLat(detail.getDouble("Lat"));
								// Radius is read as a string and then parsed to a float.
								posOneDayData.setRadius(Float.valueOf(detail
										.getString("Radius")));
								posOneDayData.setDistrict(detail
										.getString("Dist"));
								posOneDayData.setStreet(detail.getString("Str"));
								posOneDayData.setCtime(detail.getString("CT"));
								posOneDayData.setUtime(detail.getString("UT"));
							}
							posOneDayData.setTag(tag);
							posOneDayData.setCityNum(cityNum);
							posOneDayData.setPosNum(posNum);
							posOneDayData.setCity(city);

							list.add(posOneDayData);

							posList.add(posOneDayData);

							Map<String, String> mDetailMap = new HashMap<String, String>();
							mDetailMap.put(ITEM_KEY_PARENTINDEX, "" + i);
							mDetailMap.put(ITEM_KEY_CITYTINDEX, city);

							posMap.put(n, mDetailMap);
							n++;

						}
					}
				}
			}

			setDayAfter(posList, posMap, cityNum, posNum, tempDay, day);
		} catch (Exception e) {
			// On any parse error, whatever was collected up to the failing item is still
			// delivered, with the counts read so far.
			setDayAfter(posList, posMap, cityNum, posNum, tempDay, day);
		}
	}

	@SuppressWarnings("rawtypes")
	private void setDayAfter(List list, Map map, int cityNum, int posNum,
			Calendar tempDay, Calendar day) {
		// Moves tempDay from tomorrow 00:00:00 back to today 23:59:59: one day back, then one
		// second back.
		tempDay.add(Calendar.DATE, -1);
		tempDay.add(Calendar.SECOND, -1);

		this.day = day;
		// The next-day arrow is enabled while the shown day is not later than 23:59:59 today.
		ivTitleDateRight.setEnabled(!day.after(tempDay));

		onDayChanged();

		setDatas(list, map, cityNum, posNum);

		// After the fragment is refreshed, an empty list or map also shows the empty-footprint
		// toast.
		if (list == null || map == null || list.size() == 0 || map.size() == 0)
			ToastUtil.showToast(TrackActivity.this,
					getString(R.string.track_empty_footprint));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key cancels the pending day request, then the default handling runs.
			if (lookOneDayFuture != null && !lookOneDayFuture.isCancelled()){
				lookOneDayFuture.cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ivClose) {
				finish();
			} else if (v == tvTitleModel) {
				// Switching mode animates the list panel and closes the date panel if it is open.
				setModel(model == MODEL_MAP ? MODEL_LIST : MODEL_MAP, true);
				if (isDateFragmentShow) {
					setDateFragmentShow(true, false);
				}
			} else if (v == ivTitleDateLeft) {
				// Stepping a day back or forward closes an open date panel. The day itself changes
				// only when the reply arrives.
				proDay();
				if (isDateFragmentShow())
					setDateFragmentShow(true, false);
			} else if (v == tvTitleDateCenter || v == ivTitleImg) {
				toogleDateFragmentShow(true);
			} else if (v == ivTitleDateRight) {
				nextDay();
				if (isDateFragmentShow())
					setDateFragmentShow(true, false);
			}
		}
	};
	
	/*时间选择*/

	public Calendar getDay() {
		return day;
	}

	/**
	 * The date fragment is told only if it already exists, because isCreatedFragment never creates
	 * one.
	 */
	private void onDayChanged() {

		TrackFragment f = (TrackFragment) isCreatedFragment(FTAG_DATE);
		if (f != null)
			f.onDayChanged();

		tvTitleDateCenter.setText(TimeUtil.formatTraceDay(day));

	}
	
	public Fragment isCreatedFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}
	
	private boolean isDateFragmentShow = false;

	public void toogleDateFragmentShow(boolean isAnim) {
		setDateFragmentShow(isAnim, !isDateFragmentShow);
	}

	public void setDateFragmentShow(boolean isAnim, boolean isShow) {
		this.isDateFragmentShow = isShow;
		onDateFragmentChanged(isAnim);
	}

	public boolean isDateFragmentShow() {
		return isDateFragmentShow;
	}

	/**
	 * getFragment creates the date fragment on its first toggle. The arrow is rotated 180 degrees
	 * while the panel is open. The open animation plays only when the panel is open and animated,
	 * and the close animation plays otherwise.
	 */
	private void onDateFragmentChanged(boolean isAnim) {

		TrackFragment f = getFragment(FTAG_DATE);
		if (f != null)
			f.onDateFragmentChanged(isAnim);
		
		ivTitleImg.setRotation(isDateFragmentShow ? 180 : 0);
		ivTitleImg.startAnimation(AnimationUtils.loadAnimation(this, (isDateFragmentShow && isAnim) ? R.anim.anim_rotate_z_open
				: (R.anim.anim_rotate_z_close)));

	}
	
	/*地点*/
	
	@SuppressWarnings("rawtypes")
	private List mPosList = new ArrayList();
	@SuppressWarnings("rawtypes")
	private Map mPosMap = new HashMap();

	int mCityNum = 0;
	int mPosNum = 0;

	@SuppressWarnings("rawtypes")
	private void setDatas(List list, Map map, int cityNum, int posNum) {
		this.mPosList = list;
		this.mPosMap = map;

		this.mCityNum = cityNum;
		this.mPosNum = posNum;

		// The selection is cleared because the old index points into the replaced list.
		select = -1;
		
		onDatasChanged();
	}

	@SuppressWarnings("rawtypes")
	public List getDatasList() {
		return mPosList == null ? null : mPosList;
	}

	@SuppressWarnings("rawtypes")
	public Map getDataMap() {
		return mPosMap == null ? null : mPosMap;
	}

	/**
	 * Only the current mode's fragment is refreshed; setModel refreshes the other one when it
	 * switches modes with animation.
	 */
	private void onDatasChanged() {
		getFragment(model == MODEL_LIST ? FTAG_LIST : FTAG_MAP).onDatasChanged();
	}
	
	/*选择*/
	
	int select = -1;

	public int getSelect() {
		return select;
	}

	/**
	 * Only the map fragment is told, and it gets the previous index so it can update the old
	 * selection.
	 */
	public void setSelect(boolean anim, int select) {
		int oldSelect = this.select;
		this.select = select;
		
		TrackFragment f = getFragment(FTAG_MAP);
		if (f != null)
			f.onSelectChanged(anim, oldSelect);

	}

	private void onSelectChanged(boolean anim, int oldSelect) {
		for (String ftag : FTAGS) {
			TrackFragment f = getFragment(ftag);
			if (f != null)
				f.onSelectChanged(anim, oldSelect);
		}
	}
	
	/*对话框*/
	
	ProgressingDialog loadDialog;

	/**
	 * One dialog is created lazily and reused for every day request. It is cancelable, so the user
	 * can dismiss it while a request is still pending.
	 */
	private Dialog createInitDialog() {
		if (loadDialog == null) {
			loadDialog = new ProgressingDialog(R.style.DimProgressingDialog,
					this);
			loadDialog.setCancelable(true);
		}
		return loadDialog;
	}
}
