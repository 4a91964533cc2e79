/*
 * Shows a day's recorded positions from the host activity as numbered markers on an AMap map, and
 * lets the user step through them or play them back. resetMarkers keeps one MarkerHolder per data
 * entry. updateMarker redraws only holders whose isUpdate flag is false, so a selection change
 * repaints just the old and new selected markers. Playback is a loop: a Handler message calls
 * animNext, and the camera animation's callback schedules the next step after a one-second wait.
 * The loop ends at index 0, or when pausePlay clears the queue. onCreateView must run initPlay
 * before any pausePlay call, because pausePlay uses the handler and the map.
 */
package com.selratix.weijian.ui.map.trace;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.pos.day.PosDayController;
import com.selratix.weijian.dbmodel.PosDayData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TraceMapFragment extends TraceFragment {
    /**
     * Tag passed to the analytics page start and end calls, so this screen is tracked as one page.
     */
    private static final String GUIDE_FTAG = "TraceMapFragment";
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    /**
     * Offset added to the text size in addTextBitMap; zero keeps the size at half the icon width.
     */
    private static final int DEFAULT_TEXT_OF = 0;
    /**
     * Number of data entries seen by the last resetMarkers; updateMarker loops over this many
     * holders, so it must match mHolders.size().
     */
    private int dataCount;

    MapView mMapView;
    private AMap mAMap;

    /**
     * Delay in milliseconds between one camera move finishing and the next playback step.
     */
    private static final long MAR_WAIT_TIME = 1000l;
    /**
     * Play and pause icons are swapped onto the play button to show whether playback is running.
     */
    private static int DRAW_PLAY = R.drawable.sel_icon_play;
    private static int DRAW_PAUSE = R.drawable.sel_icon_pause;
    
    ImageButton ibPlay;
    ImageButton ibPro;
    ImageButton ibNext;
    RelativeLayout rlBomBtns;
    
    /**
     * True while the auto-playback loop runs; the camera callback schedules a next step only while
     * this is set.
     */
    boolean isMarPlay;
    private Handler mMarAnimHandler;
    /**
     * Message codes: one advances a running playback, the other starts it.
     */
    private static final int MAR_WATH_GOTO_NEXT = 0;
    private static final int MAR_WATH_PLAY = 1;
    
    Bitmap mBgBitmap;
    Bitmap mBgBlueBitmap;
    Bitmap mBgBigBitmap;
    Bitmap mBgBigBlueBitmap;
    /**
     * Returns one of four point backgrounds, decoding each resource on first use and caching it in
     * the matching field. updateMarker passes big for the selected index and blue for all others,
     * so the selected marker is big green and the rest are small blue. addTextBitMap only copies
     * the cached bitmap and never draws on it.
     */
    public Bitmap getBg(boolean isBig, boolean isBlue){
        Bitmap b = null;
        if (isBlue) {
            if (isBig) {
                if (mBgBigBlueBitmap == null) {
                    mBgBigBlueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_blue_point_);
                }
                b = mBgBigBlueBitmap;
            } else {
                if (mBgBlueBitmap == null) {
                    mBgBlueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_blue_point);
                }
                b = mBgBlueBitmap;
            }
        } else{
            if (isBig) {
                if (mBgBigBitmap == null) {
                    mBgBigBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_green_point_);
                }
                b = mBgBigBitmap;
            } else {
                if (mBgBitmap == null) {
                    mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_green_point);
                }
                b = mBgBitmap;
            }
        }
        return b;
    }
    
    /**
     * Both cases pass mPlayCallback, so each finished camera move can schedule the next step.
     */
    private Handler.Callback mMarAnimHandlerCallback = new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MAR_WATH_GOTO_NEXT:
                animNext(mPlayCallback);
                
                break;
            case MAR_WATH_PLAY:
                if (mMarAnimHandler != null) {
                    // Drops any pending step, so a fresh start does not move twice.
                    mMarAnimHandler.removeMessages(MAR_WATH_GOTO_NEXT);
                }
                isMarPlay = true;
                ibPlay.setImageResource(DRAW_PAUSE);
                animNext(mPlayCallback);
                
                break;
            }
            // Returning true marks the message as handled.
            return true;
        }
    };
    

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trace_map, container, false);
        
        mMapView = (MapView) v.findViewById(R.id.mv_map);
        ibPlay = (ImageButton) v.findViewById(R.id.ib_play);
        ibPro = (ImageButton) v.findViewById(R.id.ib_pro);
        ibNext = (ImageButton) v.findViewById(R.id.ib_next);
        rlBomBtns = (RelativeLayout) v.findViewById(R.id.rl_bom_btns);
        
        ibPlay.setOnClickListener(mClickListener);
        ibPro.setOnClickListener(mClickListener);
        ibNext.setOnClickListener(mClickListener);
        
        // The map object taken here and the handler made by initPlay are both needed by pausePlay,
        // which many callbacks call.
        mAMap = mMapView.getMap();
        initPlay();
        
        return v;
    }
    
    /**
     * Manual previous and next clicks first stop playback, then move without a callback, so a
     * single step never restarts the loop.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ib_play:
                tooglePlay();
                break;
            case R.id.ib_pro:
                pausePlay();
                animPro(null);
                break;
            case R.id.ib_next:
                pausePlay();
                animNext(null);
                break;
            }
        }
    };
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // MapView must receive onCreate with the saved state before the map is configured; the
        // methods below forward the rest of its lifecycle.
        mMapView.onCreate(savedInstanceState);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setOnMarkerClickListener(mMarkerClickListener);
        mAMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Tapping the info window closes it.
                marker.hideInfoWindow();
            }
        });
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
        
        
        // Builds the initial markers and camera position once the activity and map are ready.
        onDatasChanged();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(GUIDE_FTAG);
        mMapView.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(GUIDE_FTAG);
        mMapView.onPause();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // pausePlay removes pending handler messages, so no queued step runs after the fragment is
        // gone.
        pausePlay();
    }
    
    /**
     * 改變日期
     */
    @Override
    public void onDayChanged() {
        // A day change refreshes both button states and stops playback.
        ckSetBottomBt();
        ckSetBottomPlay();
        pausePlay();
    }

    @Override
    public void onDayBack() {
        ckSetBottomBt();
        ckSetBottomPlay();
        pausePlay();
    }
    
    /**
     * 日期選擇時觸發
     */
    @Override
    public void onDateFragmentChanged(boolean isAnim) {
        pausePlay();
    }

    /**
     * 改變模式
     */
    @Override
    public void onModelChanged() {
        if (mActivity != null) {
            // Model 1 stops playback and hides the bottom buttons, model 0 shows them, and any
            // other value only hides them.
            if (mActivity.getModel() == 1) {
                pausePlay();
            }
            if (mActivity.getModel() == 0) {
                animShowBtn();
            } else {
                animHideBtn();
            }
        }
    }
    
    /**
     * 數據發生改變
     */
    @Override
    public void onDatasChanged() {
        if (mActivity != null) {
            pausePlay();
            // resetMarkers comes first, so mHolders has one entry per data item before its size is
            // read.
            resetMarkers();
            if (mHolders != null && !mHolders.isEmpty()) {
                // Index size - 1 is the last entry, whose marker shows number 1; the camera zooms
                // to it at level 18.
                PosDayData data = mActivity.getDatas().get(mHolders.size() - 1);
                CameraUpdate anim = CameraUpdateFactory.newLatLngZoom(new LatLng(data.getLat(), data.getLon()), 18f);
                mAMap.animateCamera(anim);
                ckSetBottomBt();
                ckSetBottomPlay();
            }
        }
    }
    
    /**
     * 選擇改變時觸發
     */
    @Override
    public void onSelectChanged(boolean anim, int oldSelect) {
        // Clearing isUpdate on the old and new selected holders makes updateMarker repaint only
        // those two, swapping their big and small icons; -1 and out-of-range indices are skipped.
        // The new selection's info window then opens and the camera centers on it at zoom 18.
        if (mActivity != null && mHolders != null) {
            if (oldSelect != -1 && mHolders.size() > oldSelect) {
                MarkerHolder holder = mHolders.get(oldSelect);
                if (holder != null) {
                    holder.isUpdate = false;
                }
            }
            int select = mActivity.getSelect();
            if (select != -1 && mHolders.size() > select) {
                MarkerHolder holder = mHolders.get(select);
                if (holder != null) {
                    holder.isUpdate = false;
                }
            }
            updateMarker();
            ckSetBottomBt();
            if (select != -1 && mHolders.size() > select) {
                MarkerHolder holder = mHolders.get(select);
                holder.marker.showInfoWindow();
                CameraUpdate cameraanim = CameraUpdateFactory.newLatLngZoom(holder.marker.getPosition(), 18f);
                mAMap.animateCamera(cameraanim);
            }
        }
    }
    
    /**
     * The play button needs at least two markers, since fewer leave nothing to step through.
     */
    private void ckSetBottomPlay(){
        if (mActivity != null && ibPlay != null) {
            if (mHolders.size() < 2) {
                ibPlay.setEnabled(false);
            } else {
                ibPlay.setEnabled(true);
            }
        }
    }
    
    /**
     * With fewer than two markers both step buttons are off, and with no valid selection both are
     * on. Otherwise pro, which moves to index + 1, is off at the last index, and next, which moves
     * to index - 1, is off at index 0. Example with 5 markers: select 4 disables only pro, and
     * select 0 disables only next.
     */
    private void ckSetBottomBt(){
        if (mActivity != null) {
            int select = mActivity.getSelect();
            if (ibPro != null) {
                if (mHolders.size() < 2) {
                    ibPro.setEnabled(false);
                    ibNext.setEnabled(false);
                } else if (select == -1 || mHolders.size() <= select) {
                    ibPro.setEnabled(true);
                    ibNext.setEnabled(true);
                } else {
                    ibPro.setEnabled(select != mHolders.size() - 1 ? true : false);
                    ibNext.setEnabled(select != 0 ? true : false);
                }
            }
        }
    }
    
    ValueAnimator mIbAnim;
    private void initAnim(){
        // Animates the bottom bar's alpha and scale from 0 to 1 over 300 ms; the overshoot
        // interpolator lets the fraction briefly pass 1, so the bar grows past full size before
        // settling.
        mIbAnim = ValueAnimator.ofFloat(0,1.0f);
        mIbAnim.setDuration(300);
        mIbAnim.setInterpolator(new OvershootInterpolator());
        mIbAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float vL = animation.getAnimatedFraction();
                rlBomBtns.setAlpha(vL);
                rlBomBtns.setScaleX(vL);
                rlBomBtns.setScaleY(vL);
            }
        });
        mIbAnim.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                rlBomBtns.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // The model decides the final state: model 0 leaves the bar fully visible at
                // normal size, and any other model hides it. This keeps the result right even when
                // the animation was reversed midway.
                if (((TraceActivity)mActivity).getModel() == 0) {
                    rlBomBtns.setVisibility(View.VISIBLE);
                    rlBomBtns.setAlpha(1.0f);
                    rlBomBtns.setScaleX(1.0f);
                    rlBomBtns.setScaleY(1.0f);
                } else {
                    rlBomBtns.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation settles into the same end state as a finished one.
                onAnimationEnd(animation);
            }
        });
    }
    
    private void isInitAnim(){
        if (mIbAnim == null) {
            initAnim();
        }
    }
    
    private void animShowBtn(){
        isInitAnim();
        // If a hide is still running, reversing it turns it back into a show from the current
        // point.
        if (mIbAnim.isRunning()) {
            mIbAnim.reverse();
        } else {
            mIbAnim.start();
        }
    }
    
    private void animHideBtn(){
        isInitAnim();
        if (mIbAnim.isRunning()) {
            mIbAnim.reverse();
        } else {
            // end() jumps to the final value 1, so reverse() then plays from 1 down to 0,
            // shrinking and fading the bar out.
            mIbAnim.end();
            mIbAnim.reverse();
        }
    }
    
    /**
     * 在Bitmap添加文本(特殊)
     *
     * @param text 文本
     * @param textOf 字大大小
     * @return Bitmap 对象
     */
    private Bitmap addTextBitMap(String text, int textOf, int textColor, Bitmap bgBitmap) {
        // Draws on a mutable ARGB_8888 copy, so the cached background stays untouched. The text
        // size is half the width plus textOf, and the baseline centers the font's top-to-bottom
        // height in a square of the bitmap's width. Example: width 40 gives size 20; with font
        // height 23 and bottom 5, the baseline is 40 - 8.5 - 5 = 26.5.
        int width = bgBitmap.getWidth();
        int w_2 = width / 2;
        
        Bitmap bitmap = bgBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(w_2 + textOf);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float textBaseY = width - (width - fontHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(text, width / 2, textBaseY, paint);
        canvas.save();
        return bitmap;
    }
    
    /**
     * Builds the popup for a marker carrying a MarkerHolder, showing the marker's title as time
     * and its snippet as address. Returns null for markers without a holder, or whose index falls
     * outside the current data list.
     */
    private View createInfoWindow(Marker marker) {
        View v = null;
        if (marker.getObject() != null && marker.getObject() instanceof MarkerHolder) {
            MarkerHolder holder = (MarkerHolder) marker.getObject();
            if (mActivity.getDatas() == null
                    || mActivity.getDatas().size() <= holder.index
                    || holder.index < 0) {
                return v;
            }
            v = mActivity.getLayoutInflater().inflate(R.layout.popup_trace_map, null);
            WindowManager wm = mActivity.getWindowManager();
            // The address line is capped at 80% of the screen width; for example, 1080 px gives
            // 864 px.
            int w = (int)(wm.getDefaultDisplay().getWidth() * 0.8);
            v.getLayoutParams();
            TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
            TextView tvAddr = (TextView) v.findViewById(R.id.tv_addr);
            tvAddr.setMaxWidth(w);
            tvTime.setText(marker.getTitle());
            tvAddr.setText(marker.getSnippet());
        }
        return v;
    } 
    
    private AMap.OnMarkerClickListener mMarkerClickListener = new AMap.OnMarkerClickListener() {
        
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning false leaves the click to the map's default handling, both for markers
            // without a MarkerHolder and for the marker already selected. Clicking a different
            // marker stops playback and makes it the selection, and true marks the click as
            // handled.
            boolean isConsume = false;
            if (marker.getObject() == null) {
                return isConsume;
            } else if (!(marker.getObject() instanceof MarkerHolder)) {
                return isConsume;
            } else {
                MarkerHolder holder = (MarkerHolder) marker.getObject();
                
                if (holder.index == mActivity.getSelect()) {
                    return isConsume;
                }
                
                pausePlay();
                mActivity.setSelect(false, holder.index);
            }
            isConsume = true;
            return isConsume;
            
        }
    };
    
    /**
     * Both adapter methods return the same view, so the popup looks the same whichever one the map
     * uses.
     */
    private AMap.InfoWindowAdapter mInfoWindowAdapter = new AMap.InfoWindowAdapter() {
        
        @Override
        public View getInfoWindow(Marker marker) {
            return createInfoWindow(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return createInfoWindow(marker);
        }
    };
    
    /**
     * Runs when a camera move started with this callback ends. While playing, it stops at index 0,
     * the last step of a downward run; otherwise it queues the next step after MAR_WAIT_TIME. With
     * null data it does nothing.
     */
    private AMap.CancelableCallback mPlayCallback = new AMap.CancelableCallback() {
        
        @Override
        public void onFinish() {
            if (isMarPlay) {
                List<PosDayData> datas = mActivity.getDatas();
                if (datas == null) {
                    
                } else {
                    int select = mActivity.getSelect();
                    if (select == 0) {
                        pausePlay();
                    } else if (mMarAnimHandler != null) {
                        mMarAnimHandler.sendEmptyMessageDelayed(MAR_WATH_GOTO_NEXT, MAR_WAIT_TIME);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            // An interrupted camera move ends playback.
            pausePlay();
        }
    };
    
    /**
     * State for one marker. isUpdate is true once the marker matches the current data and
     * selection. index is the data position, number is the label (dataCount - index), and icon is
     * the descriptor this holder recycles when it is replaced.
     */
    private static class MarkerHolder {
        boolean isUpdate = false;
        BitmapDescriptor icon;
        int index;
        int number;
        Marker marker;
    }
    
    /**
     * Holders in data order; position i pairs with data entry i.
     */
    private List<MarkerHolder> mHolders;
    
    /**
     * Resizes mHolders to the data count. Surplus holders are removed from the end with their
     * markers and icons; for example, 7 holders and 5 entries drop the last two. Empty holders are
     * appended when the list is short. Every holder is then marked stale, so updateMarker redraws
     * all of them and moves existing markers instead of recreating them.
     */
    private void resetMarkers(){
        if (mHolders == null) {
            mHolders = new ArrayList<MarkerHolder>();
        }
        List<PosDayData> dayDatas = ((TraceActivity)mActivity).getDatas();
        if (dayDatas == null) {
            dataCount = 0;
        } else {
            dataCount = dayDatas.size();
        }
        while (mHolders.size() != dataCount) {
            if (mHolders.size() > dataCount) {
                MarkerHolder remove = mHolders.remove(mHolders.size() - 1);
                if (remove.marker != null) {
                    remove.marker.remove();
                }
                if (remove.icon != null) {
                    remove.icon.recycle();
                }
            } else if (mHolders.size() < dataCount) {
                mHolders.add(new MarkerHolder());
            }
        }
        for (int i = 0; i < mHolders.size(); i++) {
            MarkerHolder holder = mHolders.get(i);
            if (holder != null) {
                holder.isUpdate = false;
            }
        }
        updateMarker();
    }
    
    /**
     * Redraws each stale holder from the data entry at the same index. It relies on resetMarkers
     * having made mHolders.size() equal dataCount, and on the data list holding at least dataCount
     * entries.
     */
    private void updateMarker(){
        if (mHolders != null) {
            List<PosDayData> dayDatas = ((TraceActivity)mActivity).getDatas();
            int selectI = mActivity.getSelect();
            for (int i = 0; i < dataCount; i++) {
                MarkerHolder holder = mHolders.get(i);
                if (!holder.isUpdate) {
                    PosDayData data = dayDatas.get(i);
                    holder.index = i;
                    // Numbers count down from the end: with 5 entries, index 0 is labelled 5 and
                    // index 4 is labelled 1.
                    holder.number = dataCount - i;
                    if (holder.icon != null) {
                        // The holder owns its descriptor, so the old one is recycled before being
                        // replaced.
                        holder.icon.recycle();
                    }
                    holder.icon = BitmapDescriptorFactory.fromBitmap(addTextBitMap(String.valueOf(holder.number), DEFAULT_TEXT_OF, DEFAULT_TEXT_COLOR, getBg(selectI == i, selectI != i)));
                    if (holder.marker == null) {
                        MarkerOptions options = new MarkerOptions();
                        options.anchor(0.5f, 0.5f);
                        options.draggable(false);
                        options.position(new LatLng(data.getLat(), data.getLon()));
                        options.icon(holder.icon);
                        holder.marker = mAMap.addMarker(options);
                        holder.marker.setObject(holder);
                    } else {
                        holder.marker.setPosition(new LatLng(data.getLat(), data.getLon()));
                        holder.marker.setIcon(holder.icon);
                    }
                    if (selectI == i) {
                        // Raises the selected marker above any overlapping ones.
                        holder.marker.setToTop();
                    }
                    String t1 = TimeUtil.traceTimeFormatTime(data.getCtime());
                    String t2 = TimeUtil.traceTimeFormatTime(data.getUtime());
                    // "未知" is shown when either formatted time is empty; otherwise both times fill
                    // the trace time string.
                    if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2)) {
                        holder.marker.setTitle("未知");
                    } else {
                        holder.marker.setTitle(getString(R.string.trace_list_item_time, t1, t2));
                    }
                    holder.marker.setSnippet(PosDayController.fromPosAddr(data));
                    holder.isUpdate = true;
                }
            }
        }
    }
    
    /**
     * 移動到下一個
     * @param callback
     */
    private void animNext(AMap.CancelableCallback callback){
        // Steps toward lower indices; no selection, or index 0, wraps to the last entry. Example
        // with 5 entries: -1 → 4, 3 → 2, 0 → 4. Null or empty data does nothing.
        List<PosDayData> datas = mActivity.getDatas();
        if (datas != null && !datas.isEmpty()) {
            int select = mActivity.getSelect();
            if (select == -1) {
                select = datas.size() - 1;
            } else if (select == 0) {
                select = datas.size() - 1;
            } else {
                select--;
            }
            animIndex(select, callback);
        }
    }
    
    /**
     * 移動到上一個
     * @param callback
     */
    private void animPro(AMap.CancelableCallback callback){
        // Steps toward higher indices, wrapping past the end to 0. Example with 5 entries: -1 → 0,
        // 2 → 3, 4 → 0.
        List<PosDayData> datas = mActivity.getDatas();
        if (datas != null && !datas.isEmpty()) {
            int select = mActivity.getSelect();
            select = select + 1;
            if (select < 0) {
                select = 0;
            } else if (select >= datas.size()) {
                select = 0;
            }
            animIndex(select, callback);
        }
    }
    
    /**
     * 移動到制定的索引
     */
    private void animIndex(int Index, AMap.CancelableCallback callback){
        // Index must lie within the data list; both callers derive it from the list size. The
        // selection is set before the camera moves, and a given callback lets playback continue
        // after the move.
        mActivity.setSelect(true, Index);
        PosDayData data = mActivity.getDatas().get(Index);
        CameraUpdate anim = CameraUpdateFactory
                .newLatLngZoom(new LatLng(data.getLat(), data.getLon()),
                        18f);
        if (callback == null) {
            mAMap.animateCamera(anim);
        } else {
            mAMap.animateCamera(anim, callback);
        }
    }
    
    private void initPlay(){
        // The handler uses the looper of the thread running onCreateView and delivers playback
        // messages to mMarAnimHandlerCallback.
        mMarAnimHandler = new Handler(mMarAnimHandlerCallback);
        isMarPlay = false;
        ibPlay.setImageResource(DRAW_PLAY);
    }
    
    private void tooglePlay(){
        if (isMarPlay) {
            pausePlay();
        } else {
            runPlay();
        }
    }
    
    private void runPlay(){
        // Starting goes through the handler, so it runs the same MAR_WATH_PLAY path as a message.
        mMarAnimHandler.sendEmptyMessage(MAR_WATH_PLAY);
    }
    
    private void pausePlay(){
        // Removes both queued message kinds and stops any camera animation, so no further step
        // runs; repeated calls only reset the flag and icon again.
        mMarAnimHandler.removeMessages(MAR_WATH_GOTO_NEXT);
        mMarAnimHandler.removeMessages(MAR_WATH_PLAY);
        isMarPlay = false;
        ibPlay.setImageResource(DRAW_PLAY);
        mAMap.stopAnimation();
    }

}
