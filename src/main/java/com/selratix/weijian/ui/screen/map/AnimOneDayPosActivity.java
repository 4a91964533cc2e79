/*
 * Plays back one day's recorded positions on a Baidu map. Each position in the parcelable bean
 * from the intent becomes a numbered circle marker, and the current index stored in that bean
 * decides which marker gets the enlarged icon and an info window with its address and time. The
 * inner manager owns the markers, the selection state and a TimeUtil timer whose messages step to
 * the next position while play is on. Going to a position either selects it at once, when the map
 * already sits there at zoom 19, or animates the camera, and the map-status-finish listener then
 * selects it. onCreate must run init before onStart calls init2, because init2 adds markers to the
 * map that init stores.
 */
package com.selratix.weijian.ui.screen.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.AnimOneDayPosBean;
import com.selratix.weijian.bean.LookOneDayPosBean;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.util.DeviceUtil;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.util.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.screen_anim_one_day_pos)
public class AnimOneDayPosActivity extends BaseActivity {

    /**
     * Message codes handed to TimeUtil. MCallback recentres on WATH_START and steps forward on
     * WATH_DELAT; other codes are ignored.
     */
    private static final int WATH_START = 0;
    private static final int WATH_DELAT = 1;
    private static final int WATH_FINAL = 2;

    private static final String GUIDE_FLAG = AnimOneDayPosActivity.class
            .getSimpleName();

    public static final String PARAM_ANIMONEDAYPOSBEAN = "animOneDayPosBean";
    /**
     * Duration in milliseconds of the camera move made by gotoPos.
     */
    public static final int ANIM_TIME = 1500;

    /**
     * Zoom at which every position is shown. gotoPos skips the camera move only when the map is
     * already at exactly this zoom.
     */
    public static final float ZOOM_LEVEL = 19f;

    private MInfoManager mInfoManager;

    /**
     * Radius in dp of an unselected marker circle, turned into pixels in circleR by onCreate. dp_2
     * is 2 dp in pixels, added to the text size so the digits come out slightly larger than the
     * radius.
     */
    private static final int CIRCLE_R = 10;
    int circleR;
    int dp_2;

    /**
     * Interval in milliseconds given to TimeUtil for automatic playback steps.
     */
    private static final long DELAT = 2*1000;

    @ViewInject(R.id.bmapView)
    MapView bmapView;

    @ViewInject(R.id.llScrim)
    LinearLayout llScrim;

    @ViewInject(R.id.btPlay)
    ImageButton btPlay;

    @ViewInject(R.id.btPre)
    ImageButton btPre;

    @ViewInject(R.id.btNext)
    ImageButton btNext;

    @ViewInject(R.id.tvTitleCenter)
    TextView tvTitleCenter;
    @ViewInject(R.id.tvTitlePre)
    TextView tvTitlePre;
    @ViewInject(R.id.tvTitleNext)
    TextView tvTitleNext;

    /**
     * Rebound to the views of each newly inflated info window in setSelect.
     */
    TextView tvAddress;
    TextView tvTime;

    private static final long DAY_LONG = 24 * 60 * 60l;

    /**
     * Read from the intent in onStart. The same instance goes to the manager, which writes the
     * current position back into it.
     */
    AnimOneDayPosBean bean = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        tvTitlePre.setText(R.string.back);
        tvTitleNext.setText(R.string.list);

        // Looks the map up again after injection, then hides the map's built-in zoom buttons by
        // finding its ZoomControls children.
        bmapView = (MapView) findViewById(R.id.bmapView);
        int childCount = bmapView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = bmapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }

        circleR = DeviceUtil.dip2px(this, CIRCLE_R);
        dp_2 = DeviceUtil.dip2px(this, 2);

        // The manager must hold the map before onStart, which calls init2 and gotoCenter on it.
        mInfoManager = new MInfoManager();
        mInfoManager.init(bmapView.getMap());

        startAnim();
    }

    @OnClick({ R.id.tvTitlePre, R.id.tvTitleNext })
    private void titleClick(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read on every start, so each onStart builds a fresh marker list through init2.
        bean = getIntent().getParcelableExtra(PARAM_ANIMONEDAYPOSBEAN);
        tvTitleCenter.setText(bean.getName());

        Time time = new Time();
        Calendar cal2 = Calendar.getInstance();
        time.set(cal2.get(Calendar.DAY_OF_MONTH),
                cal2.get(Calendar.MONTH), cal2.get(Calendar.YEAR));

        long t1 = time.toMillis(true) - bean.getDay();

        if (bean != null) {
            mInfoManager.init2(bean);
            mInfoManager.gotoCenter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with bmapView.onPause in onPause.
        bmapView.onResume();
        MobclickAgent.onPageStart(GUIDE_FLAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and undoes the selection before the map pauses, so no timer step moves
        // the camera while the activity is hidden.
        mInfoManager.cancelAnimPos();
        mInfoManager.clearSelect();
        bmapView.onPause();
        MobclickAgent.onPageEnd(GUIDE_FLAG);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bmapView.onDestroy();
    }

    private void startAnim() {
        // This constructor takes absolute pixel values: a vertical move from 0.3 px to 0 over 300
        // ms.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0.3f, 0);
        anim.setDuration(300);

        Animation btPlayAnim = AnimationUtils.loadAnimation(this,
                R.anim.anim_bottom_in);
        Animation btPreAnim = AnimationUtils.loadAnimation(this,
                R.anim.anim_bottom_in);
        Animation btNextAnim = AnimationUtils.loadAnimation(this,
                R.anim.anim_bottom_in);
        // Play slides in first, and the two side buttons follow 100 ms later.
        btPreAnim.setStartOffset(100);
        btNextAnim.setStartOffset(100);

        llScrim.startAnimation(anim);
        btPlay.startAnimation(btPlayAnim);
        btPre.startAnimation(btPreAnim);
        btNext.startAnimation(btNextAnim);
    }

    /**
     * Renders a filled circle of the given radius with the label centred in it, on a 2r-by-2r ARGB
     * bitmap that is used as a marker icon.
     */
    private Bitmap drawCircle(String rIndex, int radius, int intColor,
            int intColorText) {
        int r = radius;
        Bitmap bmp = Bitmap.createBitmap(r * 2, r * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 圆背景
        paint.setColor(intColor);
        canvas.drawCircle(r, r, r, paint);
        // 文字
        paint.setColor(intColorText);
        // 居中
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r + dp_2);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;// 计算文字高度

        // Baseline that centres the text's full height (bottom minus top). Start from the bitmap
        // bottom, step up half the spare space, then step up by bottom. Example: r=20,
        // fontHeight=30, bottom=6 gives 40 - 5 - 6 = 29.
        float textBaseY = bmp.getHeight() - (r * 2 - fontHeight) / 2
                - fontMetrics.bottom;

        canvas.drawText(rIndex, r, textBaseY, paint);
        canvas.save();
        return bmp;
    }


    /**
     * Selected icon: a translucent 14 dp halo around a solid circle of the normal radius, with a
     * larger label centred the same way as in drawCircle.
     */
    private Bitmap drawSelectCircle(String rIndex) {
        int rSelect = DeviceUtil.dip2px(this, 14);
        int rBg = circleR;

        Bitmap bmp = Bitmap.createBitmap(rSelect * 2, rSelect * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 选中半透圆
        paint.setColor(0x20E5004F);
        canvas.drawCircle(rSelect, rSelect, rSelect, paint);
        // 圆背景
        paint.setColor(0xFFE5004F);
        canvas.drawCircle(rSelect, rSelect, rBg, paint);
        // 文字
        paint.setColor(0xFFFFFFFF);
        // 居中
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(rSelect + dp_2);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;// 计算文字高度

        float textBaseY = bmp.getHeight() - (rSelect * 2 - fontHeight) / 2
                - fontMetrics.bottom;

        canvas.drawText(rIndex, rSelect, textBaseY, paint);
        canvas.save();
        return bmp;
    }



    @OnClick({ R.id.btPlay, R.id.btPre, R.id.btNext })
    private void onClick(View v) {
        switch (v.getId()) {
        case R.id.btPlay:
            // Play toggles the timer. Pre and Next stop playback first, so a pending step cannot
            // override the manual move.
            if (mInfoManager.isAnimRun()) {
                mInfoManager.cancelAnimPos();
            } else {
                mInfoManager.startAnimPos();
            }
            break;
        case R.id.btPre:
            mInfoManager.cancelAnimPos();
            mInfoManager.gotoPrePos();
            break;
        case R.id.btNext:
            mInfoManager.cancelAnimPos();
            mInfoManager.gotoNextPos();
            break;

        default:
            break;
        }
    }

    /**
     * Marker record for one position. point is swapped for a new marker whenever that position is
     * selected.
     */
    private static class MInfo {
        Marker point;
        Marker image;
        int position;
    }

    private class MInfoManager {
        private static final String LTAG = "MInfoManager";
        /**
         * zIndex bases. Unselected markers draw at 100+index and the selected one at 200+index, so
         * the selected marker sits above every other, and later positions stack above earlier
         * ones.
         */
        private static final int MARKER_POINT_WEIGHT = 100;
        private static final int MARKER_POINT_SELECT_WEIGHT = 200;
        BaiduMap mBaiduMap;
        List<MInfo> infos;
        AnimOneDayPosBean bean;
        Handler handler;
        TimeUtil timeUtil;

        /**
         * Index whose marker currently has the selected icon and the info window, or -1 when there
         * is none. setSelect and clearSelect keep it in step with the map.
         */
        int selectPosition = -1;

        InfoWindow mInfoWindow;

        public void init(BaiduMap baiduMap) {
            mBaiduMap = baiduMap;
            mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
            mBaiduMap.setOnMapClickListener(mOnMapClickListener);
            mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);

            mBaiduMap.getUiSettings();

            // MCallback receives the messages that TimeUtil sends with the three codes set just
            // below.
            handler = new Handler(new MCallback());
            timeUtil = new TimeUtil();
            timeUtil.setHandler(handler, WATH_START, WATH_DELAT, WATH_FINAL);
            timeUtil.setTime(DELAT, Long.MAX_VALUE);
        }

        /**
         * Creates one marker per entry in list order, so position i is infos index i and is
         * labelled i+1. It then moves to the position stored in the bean.
         */
        public void init2(AnimOneDayPosBean bean) {
            this.bean = bean;
            infos = new ArrayList<MInfo>();
            // 初始化点+图片
            for (int i = 0; i < bean.getLookOneDayPosBeans().size(); i++) {
                infos.add(initInfo(i));
            }
            gotoCenter();
        }

        private LookOneDayPosBean getItemData(int position) {
            return bean.getLookOneDayPosBeans().get(position);
        }

        private class MCallback implements Handler.Callback {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case WATH_START:
                    mInfoManager.gotoCenter();
                    break;
                case WATH_DELAT:
                    mInfoManager.gotoNextPos();
                    // After the step, a wrap back to index 0 stops playback. With 3 positions,
                    // play runs 1, 2, then 0 and stops there.
                    if (bean.getPosition() == 0) {
                        mInfoManager.cancelAnimPos();
                    }
                    break;

                default:
                    break;
                }
                return true;
            }
        }

        /**
         * Adds the plain marker for one position and tags it with its index in the extra info,
         * which the click listener reads back.
         */
        private MInfo initInfo(int position) {
            MInfo mInfo = new MInfo();
            mInfo.position = position;

            // 点
            LookOneDayPosBean bean = getItemData(position);
            MarkerOptions mo = new MarkerOptions();
            mo.position(bean.getLatLng());
            mo.icon(BitmapDescriptorFactory.fromBitmap(drawCircle(
                    String.valueOf(position + 1), circleR, 0xFFEFC419, 0xFFffffff)));
            mo.zIndex(MARKER_POINT_WEIGHT + position);
            mInfo.point = (Marker) mBaiduMap.addOverlay(mo);
            mInfo.point.setDraggable(false);
            Bundle b = new Bundle();
            b.putInt("position", position);
            mInfo.point.setExtraInfo(b);

            return mInfo;
        }

        public void destroy() {
            mBaiduMap.clear();
            mBaiduMap = null;
        }

        /**
         * Returns true only when the clicked marker is a tagged one other than the selected one.
         * It then stops playback, stores the index in the bean and selects it without moving the
         * camera.
         */
        BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker m) {
                boolean isOK = false;
                Bundle bundle = m.getExtraInfo();
                if (bundle != null && bundle.containsKey("position")) {
                    int position = m.getExtraInfo().getInt("position", -1);
                    if (position != selectPosition) {
                        cancelAnimPos();
                        bean.setPosition(position);
                        setSelect(position);
                        isOK = true;
                    }
                }
                return isOK;
            }
        };

        BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                clearSelect();
                return false;
            }

            @Override
            public void onMapClick(LatLng rawPos) {
                cancelAnimPos();
                clearSelect();
            }
        };

        BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                setSelect(bean.getPosition());
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        };

        /**
         * Replaces the position's marker with a new one that has the halo icon and a higher
         * zIndex, carries the same position tag and removes the old marker. It then shows an info
         * window with the address and time, at a vertical offset of -45.
         */
        private void setSelect(final int position) {
            if (position == selectPosition) {
                return;
            }
            clearSelect();
            selectPosition = position;

            // Guards an empty day. The index is already stored by then, and clearSelect hits its
            // own empty guard later.
            if (infos.size() == 0) {
                LogUtil.d(LTAG, "infos is empty");
                return;
            }
            MInfo mInfo = infos.get(position);

            Marker mMarker = mInfo.point;
            MarkerOptions mo = new MarkerOptions();
            mo.position(mMarker.getPosition());
            mo.icon(BitmapDescriptorFactory
                    .fromBitmap(drawSelectCircle(String.valueOf(position + 1))));
            mo.zIndex(MARKER_POINT_SELECT_WEIGHT + position);
            mMarker = (Marker) mBaiduMap.addOverlay(mo);
            mMarker.setDraggable(false);

            Bundle b = new Bundle();
            b.putInt("position", position);
            mMarker.setExtraInfo(b);

            // 旧图标删除
            mInfo.point.remove();
            mInfo.point = mMarker;

            LookOneDayPosBean lookOneDayPosBean = bean.getLookOneDayPosBeans().get(
                    selectPosition);

            View view = getLayoutInflater().inflate(R.layout.screen_pos_point,
                    null);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvAddress.setText(lookOneDayPosBean.getAddress());
            // Keeps only the text from index 11 on. A null cTime or one of 11 characters or fewer
            // shows an empty time.
            String ct = lookOneDayPosBean.getcTime();
            tvTime.setText(ct != null && ct.length() > 11 ? ct.substring(11) : "");

            mInfoWindow = new InfoWindow(view, lookOneDayPosBean.getLatLng(),
                    -45);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }

        /**
         * Restores the plain icon and base zIndex on the selected marker in place, without
         * replacing it, then hides the info window and resets the index.
         */
        private void clearSelect() {
            if (selectPosition == -1) {
                return;
            }
            if (infos.size() == 0) {
                LogUtil.d(LTAG, "infos is empty");
                return;
            }

            MInfo mInfo = infos.get(selectPosition);

            // 点
            mInfo.point.setIcon(BitmapDescriptorFactory.fromBitmap(drawCircle(
                    String.valueOf(selectPosition + 1), circleR, 0xFFEFC419,
                    0xFFffffff)));
            mInfo.point.setZIndex(MARKER_POINT_WEIGHT + selectPosition);

            mBaiduMap.hideInfoWindow();
            selectPosition = -1;
        }

        public void gotoCenter() {
            gotoPos(bean.getPosition());
        }

        /**
         * Logs and ignores out-of-range indexes. With an empty list, every index is out of range.
         */
        public void gotoPos(int position) {
            if (position >= bean.getLookOneDayPosBeans().size() || position < 0) {
                LogUtil.d(LTAG, "goto Pos position:" + position + " error");
                return;
            }
            bean.setPosition(position);
            LookOneDayPosBean lookOneDayPosBean = bean.getLookOneDayPosBeans()
                    .get(bean.getPosition());
            clearSelect();
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            // Exact float comparison on zoom. Any other zoom forces the animated move, and its
            // finish listener then does the selection.
            if (mapStatus.zoom == ZOOM_LEVEL
                    && !isNeedAnim(mapStatus.target,
                            lookOneDayPosBean.getLatLng())) {
                setSelect(bean.getPosition());// 没有移动，直接出选中
            } else {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLngZoom(lookOneDayPosBean.getLatLng(),
                                ZOOM_LEVEL), ANIM_TIME);
            }

        }

        /**
         * 0.0001 degrees of latitude is roughly 11 m. Within that on both axes, the camera counts
         * as already there.
         */
        private boolean isNeedAnim(LatLng target, LatLng myPosition) {
            if (Math.abs(target.latitude - myPosition.latitude) < 0.0001
                    && Math.abs(target.longitude - myPosition.longitude) < 0.0001) {
                return false;
            }
            return true;
        }

        /**
         * Wraps from the last index to 0. Example: with 5 positions, index 4 goes to 0 and index 1
         * goes to 2.
         */
        public void gotoNextPos() {

            int position;
            if (bean.getPosition() == bean.getLookOneDayPosBeans().size() - 1) {
                position = 0;
            } else {
                position = bean.getPosition() + 1;
            }
            gotoPos(position);
        }

        /**
         * Wraps from 0 to the last index. Example: with 5 positions, 0 goes to 4.
         */
        public void gotoPrePos() {
            int position;
            if (bean.getPosition() == 0) {
                position = bean.getLookOneDayPosBeans().size() - 1;
            } else {
                position = bean.getPosition() - 1;
            }
            gotoPos(position);
        }

        private boolean isAnimRun() {
            return timeUtil.isRun();
        }

        /**
         * 开始 动画
         */
        private void startAnimPos() {
            // Restarts the timer if it was running and shows the pause icon while playing.
            if (timeUtil.isRun()) {
                timeUtil.cancel();
            }
            btPlay.setBackgroundResource(R.drawable.track_look_pause);
            timeUtil.start();
        }

        private void cancelAnimPos() {

            // Always resets the button to the play icon, even when the timer was not running.
            btPlay.setBackgroundResource(R.drawable.track_look_play);
            if (timeUtil.isRun()) {
                timeUtil.cancel();
            }
        }

        private Bitmap drawHeadImage(Bitmap CircleImage, int radius) {
            Bitmap bmp = Bitmap.createBitmap(radius * 2, radius * 2,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();

            canvas.save();
            return bmp;
        }
    }

}
