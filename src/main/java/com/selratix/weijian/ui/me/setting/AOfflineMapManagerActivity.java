/*
 * Builds a two-page pager whose fragments show offline-map data that this activity prepares with
 * the AMap offline map SDK. On create, a progress dialog is shown through the main-thread handler.
 * A worker thread then creates an OfflineMapManager and regroups its province list into three
 * leading synthetic groups plus one group for each multi-city province. When that work ends, the
 * handler closes the dialog and tells each attached fragment to reload. Download and removal
 * callbacks from the SDK go through the same handler to refresh the fragments.
 */
package com.selratix.weijian.ui.me.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabIconPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：高德地图离线地图下载管理主窗体<br>
 */
public class AOfflineMapManagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OfflineMapManager.OfflineMapDownloadListener {
    protected static final String LTAG = AOfflineMapManagerActivity.class.getName();
    private static final int UPDATE_OFFLINE = 0;
    private static final int DISMISS_INIT_DIALOG = 1;
    private static final int SHOW_INIT_DIALOG = 2;
    private static final int NOTIFY_DATA_SET_CHANGED = 3;
    private static final int NOTIFY_ON_DOWNLOAD_CHANGED = 4;
    private static final int NOTIFY_ON_REMOVE_CHANGED = 5;
    /**
     * One icon per page, in the same order as FTAG; the adapter indexes both arrays with the
     * position modulo the page count.
     */
    private static final int[] TABICONS = new int[]{R.drawable.tab_offline_map,
            R.drawable.tab_offline_download};
    protected static final String FTAG_OFFLINE_MAP = "AOfflineMapOfflineFragment";
    protected static final String FTAG_OFFLINE_MANAGER = "AOfflineMapManagerFragment";
    /**
     * Order sets page order: position 0 gets the offline-map fragment and position 1 gets the
     * manager fragment.
     */
    private static final String[] FTAG = new String[]{FTAG_OFFLINE_MAP,
            FTAG_OFFLINE_MANAGER};
    private TabIconPageIndicator mTitleIndicator;
    private ViewPager mViewPager;
    private AOfflineMapManagerFragmentAdapter mAdapter;
    /**
     * One flag per displayed group, sized after the synthetic groups are inserted and the one-city
     * provinces removed; it stays null until initOffline finishes.
     */
    protected boolean[] isGroupOpen;// 各分组是否展开
    //离线地图
    private OfflineMapManager mOfflineMapManager;
    /**
     * Group list read by the fragments; initOffline replaces it with the SDK's list and then
     * reshapes it so that index i matches cityMap key i.
     */
    private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
    /**
     * Children of each group, keyed by group index as an Integer: 0-2 for the synthetic groups and
     * 3 upward for the remaining provinces.
     */
    private HashMap<Object, List<OfflineMapCity>> cityMap = new HashMap<Object, List<OfflineMapCity>>();
    private ProgressingDialog dialog;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AOfflineMapManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map_main);
        // initView must come first because initData shows the dialog that initView creates.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is created on the worker thread after a delay, so it is still null if the
        // activity closes before initOffline has run.
        if (null != mOfflineMapManager) {
            mOfflineMapManager.destroy();
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTitleIndicator = (TabIconPageIndicator) findViewById(R.id.indicator);
        mAdapter = new AOfflineMapManagerFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTitleIndicator.setViewPager(mViewPager);
        mTitleIndicator.setOnPageChangeListener(this);
        dialog = new ProgressingDialog(this);
        dialog.setCancelable(true);
    }

    private void initData() {
        // The handler field is created while the activity is constructed on the UI thread, so the
        // dialog is shown there even though setup runs elsewhere.
        handler.sendEmptyMessage(SHOW_INIT_DIALOG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread its own message loop so mHandler can be created on it
                // and run the delayed task there.
                Looper.prepare();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initOffline();
                        // Sent only after initOffline returns, so the fragments reload with
                        // finished groups.
                        handler.sendEmptyMessage(DISMISS_INIT_DIALOG);
                        handler.removeCallbacks(this);
                        // Quitting makes Looper.loop below return, letting the thread end after
                        // its single task.
                        Looper.myLooper().quit();
                    }
                }, 10);
                Looper.loop();
            }
        }).start();
    }

    private void initOffline() {
        try {
            // One-second pause before touching the SDK; start is taken afterwards, so the logged
            // time leaves the pause out.
            Thread.sleep(1 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long start = System.currentTimeMillis();
        // The activity serves as both the Context and the download listener whose callbacks appear
        // further down.
        mOfflineMapManager = new OfflineMapManager(this, this);
        provinceList = mOfflineMapManager.getOfflineMapProvinceList();
        List<OfflineMapProvince> bigCityList = new ArrayList<OfflineMapProvince>();
        List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
        List<OfflineMapCity> gangaoList = new ArrayList<OfflineMapCity>();
        List<OfflineMapCity> gaiyaotuList = new ArrayList<OfflineMapCity>();

        // Example: for provinces [A (1 city), B (3 cities), C (1 city), D (2 cities)], B gets key
        // 3 with 4 children (its own entry first) and D gets key 4 with 3 children, while A and C
        // go to cityList; after the inserts and removal the list reads [three synthetic groups, B,
        // D].
        int size = provinceList.size();
        for (int i = 0; i < size; i++) {
            OfflineMapProvince aMapProvince = provinceList.get(i);
            List<OfflineMapCity> childList = new ArrayList<OfflineMapCity>();
            OfflineMapCity parent = getCity(aMapProvince);//由省生成一个城市条目
            // A province with zero cities also takes this branch and becomes a group holding only
            // its own entry.
            if (aMapProvince.getCityList().size() != 1) {
                childList.add(parent);
                childList.addAll(aMapProvince.getCityList());
            } else {
                // Every one-city province lands in the municipalities group here, including those
                // later also copied into the Hong Kong/Macau or overview groups.
                cityList.add(parent);//只有一个城市的省
                bigCityList.add(aMapProvince);
            }
            // Group keys 0-2 are kept for the three synthetic groups put in front of provinceList
            // below. One-city provinces are removed from provinceList later, so only the provinces
            // that stay take a key, in their order: the keys line up with list positions.
            if (!childList.isEmpty()) cityMap.put(cityMap.size() + 3, childList);
        }

        //在列表前插入概要图、直辖市、港澳三个分组
        OfflineMapProvince gaiyaotu = new OfflineMapProvince();
        gaiyaotu.setProvinceName("概要图");
        provinceList.add(0, gaiyaotu);
        OfflineMapProvince zhixia = new OfflineMapProvince();
        zhixia.setProvinceName("直辖市");
        provinceList.add(1, zhixia);
        OfflineMapProvince gangao = new OfflineMapProvince();
        gangao.setProvinceName("港澳");
        provinceList.add(2, gangao);
        // Leaves only the three synthetic groups and the multi-city provinces, matching the keys
        // assigned in the loop.
        provinceList.removeAll(bigCityList);

        // Name matching fills the two other synthetic groups; one-city provinces matching neither
        // name appear only in cityList.
        for (OfflineMapProvince aMapProvince : bigCityList) {
            if (aMapProvince.getProvinceName().contains("香港") || aMapProvince.getProvinceName().contains("澳门")) {
                gangaoList.add(getCity(aMapProvince));
            } else if (aMapProvince.getProvinceName().contains("全国概要图")) {
                gaiyaotuList.add(getCity(aMapProvince));
            }
        }

        //去掉直辖市列表中从第5项起的三项
        try {
            // With n entries, this removes min(3, max(0, n-4)) of them; for example, n=6 removes
            // two before an IndexOutOfBoundsException is caught, and removals from index 4 onward
            // are kept.
            cityList.remove(4);
            cityList.remove(4);
            cityList.remove(4);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        cityMap.put(0, gaiyaotuList);
        cityMap.put(1, cityList);
        cityMap.put(2, gangaoList);

        // Sized after all reshaping, so there is one flag per final group.
        isGroupOpen = new boolean[provinceList.size()];
        LogUtil.d(LTAG, String.format("invoke offline map:%dms", System.currentTimeMillis() - start));
    }

    /**
     * Builds a city entry that copies the province's name, size, completion code, state and URL,
     * so a whole province can sit in a child list beside its cities.
     */
    protected static OfflineMapCity getCity(OfflineMapProvince aMapProvince) {
        OfflineMapCity aMapCity = new OfflineMapCity();
        aMapCity.setCity(aMapProvince.getProvinceName());
        aMapCity.setSize(aMapProvince.getSize());
        aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
        aMapCity.setState(aMapProvince.getState());
        aMapCity.setUrl(aMapProvince.getUrl());
        return aMapCity;
    }

    /**
     * Runs once grouping has ended; each attached fragment reloads through onDataChanged, and tags
     * whose fragment is not attached yet are skipped.
     */
    private void updateListData() {
        for (String tag : FTAG) {
            AOfflineMapMainFragment f = getFragment(tag);
            if (null !=f ) {
                f.onDataChanged();
            }
        }
    }

    /**
     * Refresh used by the SDK callbacks, asking each attached fragment to redraw its current data.
     */
    private void notifyDataSetChanged() {
        for (String tag : FTAG) {
            AOfflineMapMainFragment f = getFragment(tag);
            if (null !=f ) {
                f.notifyDataSetChanged();
            }
        }
    }

    protected void updateCurrentStatus(String tag) {
        AOfflineMapMainFragment f = getFragment(tag);
        if (null !=f ) {
            f.updateCurrentStatus();
        }
    }


    protected HashMap<Object, List<OfflineMapCity>> getCityMapData() {
        return cityMap != null ? cityMap : null;
    }

    protected List<OfflineMapProvince> getProvinceData() {
        return provinceList != null ? provinceList : null;
    }

    protected boolean[] getGroupIsOpen() {
        return isGroupOpen != null ? isGroupOpen : null;
    }

    /**
     * Returns null until initOffline has created the manager.
     */
    protected OfflineMapManager getOfflineMapManager() {
        return mOfflineMapManager != null ? mOfflineMapManager : null;
    }

    /**
     * 后退事件
     */
    public void clickBack(View v) {
        this.finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 高徳离线地图下载回调接口
     */
    @Override
    public void onDownload(int status, int completeCode, String name) {
        LogUtil.d(LTAG, "on download > status:" + status + " completed:" + completeCode + " name:" + name);
        // Each progress callback posts a refresh of both pages through the main-thread handler.
        handler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
    }

    /**
     * 高徳离线地图检查更新回调接口
     */
    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        LogUtil.d(LTAG, "on check update > has new:" + hasNew + " name:" + name);
    }

    /**
     * 高徳离线地图删除事件回调接口
     */
    @Override
    public void onRemove(boolean success, String name, String describe) {
        LogUtil.d(LTAG, "on remove > success:" + success + " name:" + name + " describe:" + describe);
        handler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
        // Unlike the list refresh and the toast, this call runs directly on whatever thread
        // delivered the callback.
        updateCurrentStatus(FTAG_OFFLINE_MANAGER);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(AOfflineMapManagerActivity.this,String.format("%s%s", name, success ? "删除成功" : "删除失败"));
            }
        });
    }

    public AOfflineMapMainFragment getFragment(String tag) {
        return changeFragment(tag);
    }

    private Fragment createFragment(String tag) {
        Fragment f;
        switch (tag) {
            case FTAG_OFFLINE_MAP:
                f = AOfflineMapOfflineFragment.newInstance(FTAG_OFFLINE_MAP);
                break;
            case FTAG_OFFLINE_MANAGER:
                f = AOfflineMapManagerFragment.newInstance(FTAG_OFFLINE_MANAGER);
                break;
            default:
                throw new IllegalArgumentException("tag param error");
        }
        return f;
    }

    private void changeFragment(int position) {
        changeFragment(FTAG[position % FTAG.length]);
    }

    /**
     * Matches attached fragments by class rather than by tag string, and returns null when the
     * manager holds no match, so callers must check for null.
     */
    private AOfflineMapMainFragment changeFragment(String tag) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() <= 0) {
            return null;
        }
        for (Fragment f : fragmentList) {
            if (f instanceof AOfflineMapOfflineFragment && tag.equals(FTAG_OFFLINE_MAP))
                return (AOfflineMapOfflineFragment) f;
            else if (f instanceof AOfflineMapManagerFragment && tag.equals(FTAG_OFFLINE_MANAGER))
                return (AOfflineMapManagerFragment) f;
        }
        return null;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_INIT_DIALOG:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    updateListData();
                    break;
                case SHOW_INIT_DIALOG:
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case NOTIFY_DATA_SET_CHANGED:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * FragmentPagerAdapter keeps the fragments it has created and calls getItem only when none
     * exists yet for a position, so createFragment runs once per page while the manager keeps its
     * fragments.
     */
    class AOfflineMapManagerFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private int pageCount = FTAG.length;

        public AOfflineMapManagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With two pages, position 0 maps to FTAG_OFFLINE_MAP and position 1 maps to
            // FTAG_OFFLINE_MANAGER; an unknown tag would make createFragment throw.
            Fragment f = createFragment(FTAG[position % pageCount]);
            return f;
        }

        @Override
        public int getIconResId(int index) {
            return TABICONS[index % pageCount];
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

}
