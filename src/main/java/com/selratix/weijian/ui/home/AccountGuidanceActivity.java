/*
 * Shows a three-page swipeable introduction with three dots marking the current page. init
 * inflates the root by hand, builds the page list, attaches the adapter and page listener, sets
 * the content view, and only then injects the dot ImageViews from that root. The back key also
 * records in UserPreferences that the first run on this device is over. Any pause finishes the
 * screen.
 */
package com.selratix.weijian.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selratix.weijian.R;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.pref.UserPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AccountGuidanceActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private FrameLayout mMain;
	private LayoutInflater mInflater;
	private List<View> mViewList = new ArrayList<View>();
	@ViewInject(R.id.guidance_dot1)
	ImageView guideDot1;
	@ViewInject(R.id.guidance_dot2)
	ImageView guideDot2;
	@ViewInject(R.id.guidance_dot3)
	ImageView guideDot3;

	private final static String LTAG = AccountGuidanceActivity.class.getName();

	/**
	 * 引导图片显示切换
	 */
	ViewPager mViewPager;
	private ImageView[] mImageViews;
	UserPreferences mPreferences = UserPreferences.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(this);
		mMain = (FrameLayout) mInflater.inflate(
				R.layout.activity_account_guidance, null);
		mViewPager = (ViewPager) mMain.findViewById(R.id.viewpager);
		mViewList.add(mInflater.inflate(R.layout.guidance1, null));
		mViewList.add(mInflater.inflate(R.layout.guidance2, null));
		mViewList.add(mInflater.inflate(R.layout.guidance3, null));
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		setContentView(mMain);
		// Injection searches mMain for the @ViewInject ids, so it must follow the inflate. Before
		// it the dots are null and onPageSelected would fail.
		ViewUtils.inject(this, mMain);
	}

	/**
	 * img适配器
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the page View itself, as instantiateItem returns it, so an
			// identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are inflated once in init and reused; destroyItem only detaches them, so the
			// same View can be added again later.
			container.addView(mViewList.get(position), position);
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
			// called.
			return POSITION_NONE;
		}

	};

	/**
	 * Closes the guide without writing the first-run flag, unlike the back-key path.
	 */
	public void experienceOnClick(View v){
		this.finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Positions are counted from the end: with three pages, 2 highlights the third dot, 1 the
		// second, and anything else (here 0) the first.
		if (position == mViewList.size() - 1) {
			guideDot1.setImageResource(R.drawable.icon_dot);
			guideDot2.setImageResource(R.drawable.icon_dot);
			guideDot3.setImageResource(R.drawable.icon_dot_select);
		} else if (position == mViewList.size() - 2) {
			guideDot1.setImageResource(R.drawable.icon_dot);
			guideDot2.setImageResource(R.drawable.icon_dot_select);
			guideDot3.setImageResource(R.drawable.icon_dot);
		} else {
			guideDot1.setImageResource(R.drawable.icon_dot_select);
			guideDot2.setImageResource(R.drawable.icon_dot);
			guideDot3.setImageResource(R.drawable.icon_dot);
		}
	}

	private long backdate = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back finishes and then clears the first-run flag. The event is consumed, so the base
		// class never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			UserPreferences.getInstance().setInitFirstInDevice(false);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.finish();
	}

}
