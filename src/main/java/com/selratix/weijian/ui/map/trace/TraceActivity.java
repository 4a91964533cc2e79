/*
 * Hosts the map, list and date fragments of one person's trace in fixed containers and holds the
 * state they share: mode, day, that day's data, the selected index and whether the date panel is
 * open. Each setter first updates its field, then sends a matching callback to every fragment that
 * already has a view, reaching them through getFragment, which creates any fragment that is
 * missing. setDay rejects future days and otherwise takes the data from the local controller or
 * fetches it behind a blocking dialog. List mode slides and fades rlList in over the map, and map
 * mode plays that animation in reverse.
 */
package com.selratix.weijian.ui.map.trace;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.pos.day.PosDayController;
import com.selratix.weijian.dbmodel.PosDay;
import com.selratix.weijian.dbmodel.PosDayData;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Trace Activity
 */
public class TraceActivity extends BaseActivity {

    public static final int MODEL_MAP = 0;
    public static final int MODEL_LIST = 1;
    public static final String FTAG_MAP = "tracemapfragment";
    public static final String FTAG_LIST = "tracelistfragment";
    public static final String FTAG_DATE = "tracedatefragment";
    /**
     * Sets the order in which every broadcast loop below visits the fragments.
     */
    public static final String[] FTAGS = {FTAG_MAP, FTAG_LIST, FTAG_DATE};

    /**
     * The fid extra names whose trace is shown and is passed to every controller query.
     */
    public static void startActivity(Context context, String fid) {
        Intent intent = new Intent(context, TraceActivity.class);
        intent.putExtra("fid", fid);
        context.startActivity(intent);
    }

    protected static final String LTAG = TraceActivity.class.getName();

    ImageView ivClose;
    TextView tvTitleModel;
    ImageView ivTitleDateLeft;
    TextView tvTitleDateCenter;
    ImageView ivTitleDateRight;
    View ivTitleImg;


    FrameLayout flMain;
    RelativeLayout rlMap;
    RelativeLayout rlList;
    RelativeLayout rlDate;

    public String fid;
    PosDayController mPosDayController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fid is read from saved state first and from the launching intent second, and stays
        // null if neither holds it.
        fid = null;
        if (savedInstanceState != null) {
            fid = savedInstanceState.getString("TraceActivity:fid");
        }
        if (fid == null) {
            fid = getIntent().getStringExtra("fid");
        }
        mPosDayController = PosDayController.getInstance(this);

        setContentView(R.layout.activity_trace);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTitleModel = (TextView) findViewById(R.id.tv_title_model);
        ivTitleDateLeft = (ImageView) findViewById(R.id.iv_title_date_left);
        tvTitleDateCenter = (TextView) findViewById(R.id.tv_title_date_center);
        ivTitleDateRight = (ImageView) findViewById(R.id.iv_title_date_right);
        ivTitleImg = findViewById(R.id.iv_title_img);

        flMain = (FrameLayout) findViewById(R.id.fl_main);
        rlMap = (RelativeLayout) findViewById(R.id.rl_map);
        rlList = (RelativeLayout) findViewById(R.id.rl_list);
        rlDate = (RelativeLayout) findViewById(R.id.rl_date);

        ivClose.setOnClickListener(mClickListener);
        tvTitleModel.setOnClickListener(mClickListener);
        ivTitleDateLeft.setOnClickListener(mClickListener);
        tvTitleDateCenter.setOnClickListener(mClickListener);
        ivTitleDateRight.setOnClickListener(mClickListener);
        ivTitleImg.setOnClickListener(mClickListener);

        // Loads today before any mode is set; its data path already broadcasts to the fragments,
        // creating them through getFragment.
        initDay();
        // Starts in list mode without animation, so rlList is shown directly at translation 0.
        setModel(MODEL_LIST, false);
        // 创建fragment
        getFragment(FTAG_MAP);
        getFragment(FTAG_LIST);
        getFragment(FTAG_DATE);
        flMain.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it runs only once, after layout has given flMain
                // its height; returning false cancels this one draw pass.
                flMain.getViewTreeObserver().removeOnPreDrawListener(this);
                initListAnim();
                return false;
            }
        });
    }

    /**
     * Cannot be cancelled, so it stays up until the day fetch callback dismisses it.
     */
    private Dialog createInitDialog() {
        ProgressingDialog loadDialog = new ProgressingDialog(R.style.DimProgressingDialog, this);
        loadDialog.setCancelable(false);
        return loadDialog;
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivClose) {
                finish();
            } else if (v == tvTitleModel) {
                // Switching models while the date panel is open hides it with animation, as the
                // panel opens only over the map.
                setModel(model == MODEL_MAP ? MODEL_LIST : MODEL_MAP, true);
                if (isDateFragmentShow) {
                    setDateFragmentShow(true, false);
                }
            } else if (v == ivTitleDateLeft) {
                // Stepping to the previous or next day also closes an open date panel with
                // animation.
                proDay();
                if (isDateFragmentShow()) {
                    setDateFragmentShow(true, false);
                }
            } else if (v == tvTitleDateCenter || v == ivTitleImg) {
                if (model == MODEL_LIST) {
                    setModel(MODEL_MAP, true);
                }
                toogleDateFragmentShow(true);
            } else if (v == ivTitleDateRight) {
                nextDay();
                if (isDateFragmentShow()) {
                    setDateFragmentShow(true, false);
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putString("TraceActivity:fid", fid);
    }

    /**
     * Looks up the tag first so restored fragments are reused. executePendingTransactions makes a
     * newly committed fragment findable by tag at once, so a second call does not create a
     * duplicate.
     */
    public TraceFragment getFragment(String ftag) {
        TraceFragment f = (TraceFragment) getSupportFragmentManager().findFragmentByTag(ftag);
        if (f == null) {
            f = initFragment(ftag);
            getSupportFragmentManager().executePendingTransactions();
        }
        return f;
    }

    /**
     * Each tag goes into its own container, and an unknown tag returns null without any
     * transaction. commitAllowingStateLoss lets this run after state has been saved without
     * throwing.
     */
    public TraceFragment initFragment(String ftag) {
        TraceFragment fragment;
        switch (ftag) {
            case FTAG_MAP:
                fragment = new TraceMapFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.rl_map, fragment, ftag).commitAllowingStateLoss();
                break;
            case FTAG_LIST:
                fragment = new TraceListFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.rl_list, fragment, ftag).commitAllowingStateLoss();
                break;
            case FTAG_DATE:
                fragment = new TraceDateFragment2();
                getSupportFragmentManager().beginTransaction().replace(R.id.rl_date, fragment, ftag).commitAllowingStateLoss();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    private ValueAnimator mListAnim;

    private void initListAnim() {
        // The full height of flMain is both the list panel's height and its slide distance. If
        // layout has not measured it yet (0), it is measured unconstrained to get the height its
        // content wants.
        int listHeight = flMain.getMeasuredHeight();
        if (listHeight == 0) {
            flMain.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listHeight = flMain.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = rlList.getLayoutParams();
        params.height = listHeight;
        rlList.setLayoutParams(params);
        // For example, with listHeight 800 the panel moves from translationY -800 to 0 while alpha
        // goes from 0 to 1 over 300 ms; start() shows the panel and reverse() hides it.
        mListAnim = ObjectAnimator.ofPropertyValuesHolder(rlList, PropertyValuesHolder.ofFloat("alpha", 0f, 1f), PropertyValuesHolder.ofFloat("translationY", -listHeight, 0f));
        mListAnim.setDuration(300);
        mListAnim.addListener(mListAnimatorListener);
    }

    /**
     * Lazy guard so setModel can animate even before the pre-draw listener has built the animator.
     */
    private void isInitListAnim() {
        if (mListAnim == null) {
            initListAnim();
        }
    }

    private Animator.AnimatorListener mListAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Makes the panel visible at the start of either direction, so the hiding reverse pass
            // is also seen.
            rlList.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Final visibility follows the current model rather than the play direction, so a pass
            // that ends in map mode leaves the panel GONE; a cancel is handled the same way.
            if (model == MODEL_MAP) {
                rlList.setVisibility(View.GONE);
            } else {
                rlList.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }
    };

    private int model = MODEL_MAP;

    public int getModel() {
        return model;
    }

    public void setModel(int model, boolean anim) {
        int oldModel = this.model;
        this.model = model;
        if (model == MODEL_MAP) {
            tvTitleModel.setText(R.string.trace_model_list);
            // Animates only when asked to and when the mode really changes; otherwise visibility
            // is set directly.
            if (anim && oldModel != model) {
                isInitListAnim();
                if (mListAnim.isRunning()) {
                    mListAnim.reverse();
                } else {
                    // When idle, end() jumps to the fully shown state (alpha 1, translation 0) so
                    // that reverse() plays from shown to hidden. When running, reverse() turns the
                    // pass around from its current point.
                    mListAnim.end();
                    mListAnim.reverse();
                }
            } else {
                rlList.setVisibility(View.GONE);
            }
        } else {
            tvTitleModel.setText(R.string.trace_model_map);
            if (anim && oldModel != model) {
                isInitListAnim();
                if (mListAnim.isRunning()) {
                    mListAnim.reverse();
                } else {
                    // When idle, the animator plays forward from hidden; a running pass is turned
                    // around instead.
                    mListAnim.start();
                }
            } else {
                rlList.setVisibility(View.VISIBLE);
                rlList.setTranslationY(0);
            }
        }
        // The fragments are notified only after the field, the title and the panel have been
        // updated.
        onModelChanged();
    }

    private void onModelChanged() {
        for (String ftag : FTAGS) {
            TraceFragment f = getFragment(ftag);
            if (f != null && f.getView() != null) {
                f.onModelChanged();
            }
        }

    }

    Calendar day;

    private void initDay() {
        // day gets a value before setDay runs, so onDayBack has a day to revert to if the request
        // is rejected. The right arrow starts disabled because today is the latest day allowed.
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

    public void setDay(Calendar day) {
        // tempDay becomes tomorrow at 00:00:00, with milliseconds kept from now. For example, at
        // Mar 5 14:30 it is Mar 6 00:00:00, so a requested Mar 6 10:00 is rejected and the title
        // is reverted.
        Calendar tempDay = Calendar.getInstance();
        tempDay.add(Calendar.DAY_OF_MONTH, 1);
        tempDay.set(Calendar.HOUR_OF_DAY, 0);
        tempDay.set(Calendar.MINUTE, 0);
        tempDay.set(Calendar.SECOND, 0);
        if (day.after(tempDay)) {
            onDayBack();
            ToastUtil.showToast(this, "明天还没到来");
        } else {
            String titleDay = TimeUtil.formatTraceDay(day);
            tvTitleDateCenter.setText(titleDay);
            // 1.查询本地
            String reqDay = TimeUtil.dayToString(day);
            PosDay posDay = mPosDayController.getPosDay(fid, reqDay);
            // With no local record, the data is fetched under the dialog, and ret 0 means success.
            // The day field is set only in setDayAfter, so on failure onDayBack restores the title
            // of the previous day.
            if (posDay == null) {
                Dialog dialog = createInitDialog();
                dialog.show();
                mPosDayController.lookOneDayPos(fid, reqDay, new LooperWebArrCallback<List<PosDayData>>() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, List<PosDayData> data) {
                        if (ret == 0) {
                            setDayAfter(data, tempDay, day);
                        } else {
                            onDayBack();
                            ToastUtil.showToast(TraceActivity.this, "网络错误");
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // Cached data is loaded by record id and applied without waiting on the network.
                setDayAfter(mPosDayController.loadPosDayData(posDay.getId()), tempDay, day);
            }
        }
    }

    private void setDayAfter(List<PosDayData> datas, Calendar tempDay, Calendar day) {
        // Moves tempDay from tomorrow 00:00:00 to yesterday 23:59:59. For example, with tempDay at
        // Mar 6 00:00 it becomes Mar 4 23:59:59, so any time on Mar 5 disables the next-day arrow
        // and Mar 4 12:00 enables it.
        tempDay.add(Calendar.DAY_OF_MONTH, -1);
        tempDay.add(Calendar.SECOND, -1);
        this.day = day;
        if (day.after(tempDay)) {
            ivTitleDateRight.setEnabled(false);
        } else {
            ivTitleDateRight.setEnabled(true);
        }
        // Fragments get onDayChanged before setDatas resets the selection and sends
        // onDatasChanged.
        onDayChanged();
        setDatas(datas);
        // Null or empty data is still applied, so old points are cleared, and a toast is shown as
        // well.
        if (datas == null || datas.isEmpty()) {
            ToastUtil.showToast(this, "暂无足迹");
        }
    }

    public Calendar getDay() {
        return day;
    }

    public void setMonth(Calendar calendar) {
        setMonth(calendar.get(calendar.get(Calendar.MONTH)));
    }



    public void setMonth(int month) {
    }

    /**
     * Resets the title to the unchanged current day and tells each fragment that the requested
     * change was rejected.
     */
    private void onDayBack() {
        tvTitleDateCenter.setText(TimeUtil.formatTraceDay(day));
        for (String ftag : FTAGS) {
            TraceFragment f = getFragment(ftag);
            if (f != null && f.getView() != null) {
                f.onDayBack();
            }
        }

    }

    private void onDayChanged() {
        for (String ftag : FTAGS) {
            TraceFragment f = getFragment(ftag);
            if (f != null && f.getView() != null) {
                f.onDayChanged();
            }
        }
        tvTitleDateCenter.setText(TimeUtil.formatTraceDay(day));
    }

    private void reqFootPrint(String fid, String year, String mon) {
        mPosDayController.foorPrint(fid, year, mon, new LooperWebArrCallback<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
            }
        });
    }

    private boolean isDateFragmentShow = false;

    /**
     * Flips the current panel state, keeping the caller's animation choice.
     */
    public void toogleDateFragmentShow(boolean isAnim) {
        setDateFragmentShow(isAnim, !isDateFragmentShow);
    }

    public void setDateFragmentShow(boolean isAnim, boolean isShow) {
        isDateFragmentShow = isShow;
        onDateFragmentChanged(isAnim);
    }

    public boolean isDateFragmentShow() {
        return isDateFragmentShow;
    }

    /**
     * Fragments are told first; then the title arrow is set to 180° when the panel is open or 0°
     * when it is closed, with an optional rotate animation.
     */
    private void onDateFragmentChanged(boolean isAnim) {
        for (String ftag : FTAGS) {
            TraceFragment f = getFragment(ftag);
            if (f != null && f.getView() != null) {
                f.onDateFragmentChanged(isAnim);
            }
        }
        if (isDateFragmentShow) {
            ivTitleImg.setRotation(180);
            if (isAnim) {
                ivTitleImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_z_open));
            }
        } else {
            ivTitleImg.setRotation(0);
            if (isAnim) {
                ivTitleImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_z_close));
            }
        }
    }

    List<PosDayData> datas;

    public List<PosDayData> getDatas() {
        return datas;
    }

    private void setDatas(List<PosDayData> datas) {
        this.datas = datas;
        // The selection goes back to -1 (nothing selected) before the broadcast, so no fragment
        // sees an index into the old list.
        select = -1;
        onDatasChanged();
    }

    private void onDatasChanged() {
        for (String ftag : FTAGS) {
            TraceFragment f = getFragment(ftag);
            if (f != null && f.getView() != null) {
                f.onDatasChanged();
            }
        }
    }

    int select = -1;

    public int getSelect() {
        return select;
    }

    /**
     * The previous index goes along with the broadcast so fragments can update both the old item
     * and the new one.
     */
    public void setSelect(boolean anim, int select) {
        int oldSelect = this.select;
        this.select = select;
        onSelectChanged(anim, oldSelect);
    }

    private void onSelectChanged(boolean anim, int oldSelect) {
        for (String ftag : FTAGS) {
            TraceFragment f = getFragment(ftag);
            if (f != null && f.getView() != null) {
                f.onSelectChanged(anim, oldSelect);
            }
        }
    }
}
