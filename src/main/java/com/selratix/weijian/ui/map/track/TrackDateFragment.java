/*
 * Shows a month calendar that fades and slides over the track screen, passes the tapped day to the
 * host TrackActivity, and marks days that have footprint data in red. The activity's date-panel
 * flag drives onDateFragmentChanged, which plays a single animator forward or reversed. When an
 * animation ends, its listener sets the root view's visibility from that same flag. A year of
 * footprints is requested through the activity's controller once the activity is created, and
 * again when the calendar pages into another year. The JSON reply is parsed into a fresh
 * month-to-days map, and a message posted to mHandler turns it into CalendarDay decorators, so
 * onViewCreated must have run before any reply arrives.
 */
package com.selratix.weijian.ui.map.track;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarUtils;
import com.prolificinteractive.materialcalendarview.EventDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calendar panel of the track screen, listening to both day taps and month paging from the
 * calendar widget.
 */
public class TrackDateFragment extends TrackFragment implements OnDateChangedListener, OnMonthChangedListener {
    private static final String LTAG = TrackDateFragment.class.getName();

    /**
     * Root view from onCreateView; its visibility is what finally hides or shows the panel.
     */
    private View v;

    MaterialCalendarView widget;

    /**
     * Message code posted to mHandler whenever new footprint data has been stored;
     * DecoratorCallback handles it.
     */
    static final int LOADINGDECORATOR = 111;
    /**
     * Bound to the looper of the thread running onViewCreated, so decorators are built on that
     * thread; setFootAfter needs it set before any reply comes back.
     */
    private Handler mHandler;

    /**
     * One animator serves both directions: forward fades llCalendar from alpha 0 to 1 and slides
     * it from minus its height to 0, and reverse plays that back.
     */
    ObjectAnimator mAnimator;
    LinearLayout llCalendar;
    /**
     * Because the end state is read from the activity's flag, this one listener works for both
     * showing and hiding.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Runs at the start of forward and reversed runs, so the panel is on screen while it
            // moves.
            v.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // After a show the widget offset is reset and the panel stays visible; after a hide it
            // becomes GONE.
            if (((TrackActivity)mActivity).isDateFragmentShow()) {
                widget.setTranslationY(0.0f);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancelled run still leaves visibility matching the flag.
            onAnimationEnd(animator);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {}
    };

    /**
     * Default-locale date format, used only to log month changes.
     */
    private final static DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    /**
     * Year whose footprints are requested and decorated; DecoratorCallback places every day in
     * this year.
     */
    private Calendar currentYear = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_track_date, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        widget = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        llCalendar = (LinearLayout) view.findViewById(R.id.ll_calendar);

        widget.setOnDateChangedListener(this);
        widget.setOnMonthChangedListener(this);
        // Days of neighbouring months are also drawn in each month's grid.
        widget.setShowOtherDates(true);

        mHandler = new Handler(Looper.myLooper(), new DecoratorCallback());

        // llCalendar's height is only known after layout, so the animator is built just before the
        // first draw. The listener removes itself so this runs once, and returning false skips
        // that one draw pass.
        llCalendar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                llCalendar.getViewTreeObserver().removeOnPreDrawListener(this);
                initAnim();
                return false;
            }
        });

        // While the panel is shown, the root consumes every touch so nothing underneath gets it;
        // while hidden, touches pass through.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ((TrackActivity)mActivity).isDateFragmentShow();
            }
        });
        // Touching this area while shown calls setDateFragmentShow(true, false); returning false
        // lets the touch carry on.
        view.findViewById(R.id.v_focus).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (((TrackActivity)mActivity).isDateFragmentShow()) {
                    ((TrackActivity)mActivity).setDateFragmentShow(true, false);
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the current year's footprints once the activity exists, since setFootYear needs
        // mActivity.
        setFootYear(currentYear);
    }

    /**
     * If llCalendar has not been laid out (height 0), it is measured unconstrained first. The
     * animator is built only once; for a height of 600 px it moves translationY from -600 to 0
     * over 300 ms while alpha goes 0 to 1.
     */
    private void initAnim() {
        int listHeight = llCalendar.getMeasuredHeight();
        if (listHeight == 0) {
            llCalendar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listHeight = llCalendar.getMeasuredHeight();
        }

        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofPropertyValuesHolder(llCalendar, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
                    , PropertyValuesHolder.ofFloat("translationY", -listHeight, 0));
            mAnimator.setDuration(300);
            mAnimator.addListener(mAnimatorListener);
        }
    }

    /**
     * Lets show or hide requests that arrive before the first draw still find an animator.
     */
    private void isInitAnim() {
        if (mAnimator == null) {
            initAnim();
        }
    }

    @Override
    public void onDateFragmentChanged(boolean isAnim) {
        if (mActivity != null) {
            boolean isShow = mActivity.isDateFragmentShow();
            if (isShow) {
                if (isAnim) {
                    isInitAnim();
                    if (mAnimator.isRunning()) {
                        mAnimator.reverse();
                    } else {
                        mAnimator.start();
                    }
                } else {
                    // Cancelling leaves the properties wherever the run stopped, so the final
                    // shown values are set by hand afterwards.
                    if (mAnimator != null && mAnimator.isRunning()) {
                        mAnimator.cancel();
                    }
                    llCalendar.setAlpha(1.0f);
                    llCalendar.setTranslationY(0.0f);
                    widget.setTranslationY(0.0f);
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                if (isAnim) {
                    isInitAnim();
                    if (mAnimator.isRunning()) {
                        mAnimator.reverse();
                    } else {
                        // end() puts the animator at its shown state (alpha 1, offset 0), so
                        // reverse() always plays a full hide.
                        mAnimator.end();
                        mAnimator.reverse();
                    }
                } else {
                    // Without animation only visibility changes; llCalendar keeps its current
                    // alpha and offset.
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDayChanged() {
        if (widget != null) {
            long time = System.currentTimeMillis();
            // Keeps the widget's selection in step with the activity's current day.
            widget.setSelectedDate(mActivity.getDay());
            LogUtil.d(LTAG, "invoke track data fragment ondaychanged:" + (System.currentTimeMillis() - time) + "ms");
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
        LogUtil.d(LTAG,FORMATTER.format(calendarDay.getDate()));

        Calendar c = calendarDay.getCalendar();
        // A request is sent only when CalendarUtils.valiNextMonth accepts the month and its year
        // differs from currentYear. Paging from December into January does this, while paging
        // within one year sends nothing. currentYear is set first so the decorators use the new
        // year.
        if (CalendarUtils.valiNextMonth(c) && c.get(Calendar.YEAR) != currentYear.get(Calendar.YEAR)) {
            currentYear = c;
            setFootYear(c);
        }
    }

    @Override
    public void onDateChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
        Calendar day = calendarDay.getCalendar();
        // Days rejected by valiNextDay only show a toast. Accepted taps act only while the panel
        // is shown: they set the activity's day and then call setDateFragmentShow(true, false).
        if (!CalendarUtils.valiNextDay(day)) {
            ToastUtil.showToast(mActivity, getString(R.string.track_data_next_day_not_come));
        } else if (mActivity.isDateFragmentShow()) {
            mActivity.setDay(day);
            mActivity.setDateFragmentShow(true, false);
        }
    }

    /**
     * Month key to the day strings from the latest reply; setFootAfter replaces it whole and
     * DecoratorCallback reads it.
     */
    private Map<String, List<String>> footMaps = new HashMap<>();

    /**
     * Requests one month of footprints, with the month sent 1-based (Calendar.MONTH 2 is sent as
     * "3"). Without an activity or fid it logs and returns.
     */
    private void setfootMonth(Calendar calendar) {
        if (mActivity == null) {
            LogUtil.e(LTAG, "trace activity is null");
            return;
        }
        if (TextUtils.isEmpty(mActivity.fid)) {
            LogUtil.e(LTAG, "trace activity's fid is empty");
            return;
        }
        mActivity.mPosOneDayController.foorPrint(mActivity.fid, String.valueOf(calendar.get(Calendar.YEAR))
                , String.valueOf(calendar.get(Calendar.MONTH) + 1), footPrintCallback);
    }

    /**
     * Same request as setfootMonth but with no month, so the reply covers the whole year; the same
     * guards apply.
     */
    private void setFootYear(Calendar calendar) {
        if (mActivity == null) {
            LogUtil.e(LTAG, "trace activity is null");
            return;
        }
        if (TextUtils.isEmpty(mActivity.fid)) {
            LogUtil.e(LTAG, "trace activity's fid is empty");
            return;
        }
        mActivity.mPosOneDayController.foorPrint(mActivity.fid, String.valueOf(calendar.get(Calendar.YEAR))
                , "", footPrintCallback);
    }

    /**
     * Both requests share this callback. Only a reply with no exception and a non-empty JSON
     * object reaches setFootAfter; anything else is ignored.
     */
    private WebCallback<JSONObject> footPrintCallback = new WebCallback<JSONObject>() {
        @Override
        public void onConnect(AsyncHttpResponse response) {

        }

        @Override
        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {

        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse response, int statusCode, JSONObject data) {
            if (e == null && null != data && data.length() != 0) {
                setFootAfter(data);
            }
        }

    };

    private void setFootAfter(JSONObject data) {
        // Each reply replaces the map fully, so days from the previous year are not carried over.
        // The new map is filled here and then handed over whole to the main thread that reads it.
        Map<String, List<String>> maps = new HashMap<>();
        try {
            // Keys are month numbers and values are arrays of day strings. On a parse error it is
            // logged, and the months read before it are still stored and posted.
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray arrays = data.getJSONArray(key);
                List<String> footList = new ArrayList<>();
                int len = arrays.length();
                for (int i = 0; i < len; ++i) {
                    footList.add(arrays.getString(i));
                }
                maps.put(key, footList);
            }
        } catch (Exception ex) {
            LogUtil.e(LTAG, ex.toString());
        }
        footMaps = maps;
        // The decorators themselves are built on mHandler's thread.
        mHandler.sendEmptyMessage(LOADINGDECORATOR);
    }

    private class DecoratorCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case LOADINGDECORATOR:
                    // Drops any queued repeats, since one run already reads the newest map.
                    mHandler.removeMessages(LOADINGDECORATOR);
                    Map<String, List<String>> maps = footMaps;
                    if (maps.isEmpty()) {
                        LogUtil.d(LTAG, "foot maps is empty");
                        break;
                    }
                    // Each key/value pair becomes a day in currentYear: key "3" with value "15"
                    // sets Calendar month 2, day 15.
                    int year = currentYear.get(Calendar.YEAR);
                    ArrayList<CalendarDay> dates = new ArrayList<>();
                    Calendar calendar = Calendar.getInstance();
                    for (String month : maps.keySet()) {
                        List<String> values = maps.get(month);
                        for (String value : values) {
                            calendar.set(year, Integer.parseInt(month) - 1, Integer.parseInt(value));
                            CalendarDay d = new CalendarDay(calendar);
                            dates.add(d);
                        }
                    }
                    // All collected days are marked in red through one new decorator.
                    widget.addDecorator(new EventDecorator(mActivity, Color.RED, dates));
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    }

    /**
     * Builds the same day list as DecoratorCallback but on a background thread after a one-second
     * sleep, returning null when footMaps is empty.
     */
    @Deprecated
    private class ApiSimulator extends AsyncTask<Void, Void, List<CalendarDay>> {
        @Override
        protected List<CalendarDay> doInBackground(Void... voids) {
            //Pretend to call the API
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //Get some dates
            List<CalendarDay> dates = null;
            if (footMaps.isEmpty()) {
                LogUtil.d(LTAG, "foot maps is empty");
            } else {
                int year = currentYear.get(Calendar.YEAR);
                dates = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                for (String month : footMaps.keySet()) {
                    List<String> values = footMaps.get(month);
                    for (String value : values) {
                        calendar.set(year, Integer.parseInt(month) - 1, Integer.parseInt(value));
                        CalendarDay d = new CalendarDay(calendar);
                        dates.add(d);
                    }
                }
            }
            return dates;
        }

        @Override
        protected void onPostExecute(List<CalendarDay> calendarDays) {
            super.onPostExecute(calendarDays);
            if (calendarDays != null) {
                // Skips decorating if the host activity is already finishing.
                if (mActivity != null && mActivity.isFinishing()) {
                    return;
                }
                //Set the new decorator
                widget.addDecorator(new EventDecorator(mActivity, Color.RED, calendarDays));
            }
        }
    }
}
