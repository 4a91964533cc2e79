/*
 * Shows a slide-down MaterialCalendarView panel for picking the trace day and marks in red the
 * days of the shown year that have footprints. The panel is shown and hidden by playing, forward
 * or in reverse, an animator on the llCalendar container that is built after the first layout.
 * Footprints are requested per year through the activity's mPosDayController, first in
 * onActivityCreated and again when paging reaches another year. The JSON reply fills footMaps on
 * the main thread, then ApiSimulator converts a copy into CalendarDay values off the main thread
 * and adds an EventDecorator. Picks of a day or a month that CalendarUtils refuses only show a
 * toast.
 */
package com.selratix.weijian.ui.map.trace;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraceDateFragment2 extends TraceFragment implements OnDateChangedListener, OnMonthChangedListener {

    MaterialCalendarView widget;
    LinearLayout llCalendar;
    View v;

    ObjectAnimator mAnimator;

    /**
     * Maps a month key to a list of day strings from the last footprint reply; setFootAfter
     * rebuilds it, and it is read when an ApiSimulator is created.
     */
    private Map<String, List<String>> footMaps = new HashMap<>();

    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();


    private static final String LTAG = TraceDateFragment2.class.getName();
    private static Calendar currentMonth = Calendar.getInstance();
    /**
     * Static, so the year survives fragment recreation and is shared by every instance; it decides
     * both which year is requested and which year ApiSimulator places the days in.
     */
    private static Calendar currentYear = Calendar.getInstance();


    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            v.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Sets visibility from the activity flag when a run ends, whichever direction was
            // played.
            if (mActivity.isDateFragmentShow()) {
                widget.setTranslationY(0);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_trace_date2, container, false);
        widget = (MaterialCalendarView) v.findViewById(R.id.calendarView);
        llCalendar = (LinearLayout) v.findViewById(R.id.ll_calendar);
        widget.setOnDateChangedListener(this);
        widget.setOnMonthChangedListener(this);
        widget.setShowOtherDates(true);
        llCalendar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once: the animator is built after the container has been laid out, and this
                // draw pass is skipped.
                llCalendar.getViewTreeObserver().removeOnPreDrawListener(this);
                initAnim();
                return false;
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes background touches only while the panel is shown.
                return mActivity.isDateFragmentShow();
            }
        });
        v.findViewById(R.id.v_focus).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mActivity.isDateFragmentShow()) {
                    mActivity.setDateFragmentShow(true, false);
                }
                return false;
            }
        });
        onDateFragmentChanged(false);
        onDayChanged();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requests the current year's footprints before the superclass call; setFootYear logs and
        // returns if mActivity is not set yet.
        setFootYear(currentYear);
        super.onActivityCreated(savedInstanceState);
    }


    private void initAnim() {
        int listHeight = llCalendar.getMeasuredHeight();
        // An unmeasured container is measured unconstrained, so the slide distance is its full
        // natural height.
        if (listHeight == 0) {
            llCalendar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listHeight = llCalendar.getMeasuredHeight();
        }
        mAnimator = ObjectAnimator.ofPropertyValuesHolder(llCalendar, PropertyValuesHolder.ofFloat("alpha", 0f, 1f), PropertyValuesHolder.ofFloat("translationY", -listHeight, 0f));
        mAnimator.setDuration(300);
        mAnimator.addListener(mAnimatorListener);
    }

    private void isInitAnim() {
        if (mAnimator == null)
            initAnim();
    }

    @Override
    public void onDayBack() {
        if (widget != null)
            widget.setSelectedDate(mActivity.getDay());
    }

    @Override
    public void onDateFragmentChanged(boolean isAnim) {
        if (mActivity == null) {
            return;
        }
        boolean isShow = mActivity.isDateFragmentShow();
        if (isShow) {
            if (isAnim) {
                isInitAnim();
                if (mAnimator.isRunning())
                    mAnimator.reverse();
                else mAnimator.start();
            } else {
                // A running animator is cancelled first so it cannot overwrite the snapped values;
                // its listener then sets visibility from the flag.
                if (mAnimator != null && mAnimator.isRunning()) {
                    mAnimator.cancel();
                }
                // Alpha and translation are reset on the container, because that is the view the
                // animator moves.
                llCalendar.setAlpha(1.0f);
                llCalendar.setTranslationY(0.0f);
                widget.setTranslationY(0);
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (isAnim) {
                isInitAnim();
                // During a show, reverse() turns back from the current point; otherwise end()
                // jumps to the shown state so that reverse() plays the full fade-out to minus the
                // height.
                if (mAnimator.isRunning())
                    mAnimator.reverse();
                else {
                    mAnimator.end();
                    mAnimator.reverse();
                }
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDayChanged() {
        if (widget != null)
            widget.setSelectedDate(mActivity.getDay());
    }


    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        LogUtil.d(LTAG, FORMATTER.format(date.getDate()));
        Calendar calendar = date.getCalendar();
        // A month refused by CalendarUtils.valiNextMonth only raises a toast, and its year is not
        // loaded.
        if (!CalendarUtils.valiNextMonth(calendar)) {
            ToastUtil.showToast(mActivity, "\u4e0b\u4e2a\u6708\u8fd8\u6ca1\u5230\u6765\u5462\uff01");
            return;
        }
        // Footprints are kept per year, so only a change of year triggers a request: paging from
        // December to January of the next year loads again, and paging within a year does not.
        if (calendar.get(Calendar.YEAR) != currentYear.get(Calendar.YEAR)) {
            currentYear = calendar;
            setFootYear(currentYear);
        }

    }

    @Override
    public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
        Calendar calendar = date.getCalendar();
        // A day refused by CalendarUtils.valiNextDay is not passed on; it only raises a toast.
        if (!CalendarUtils.valiNextDay(calendar)) {
            ToastUtil.showToast(mActivity, "\u660e\u5929\u8fd8\u6ca1\u5230\u6765\uff01");
            return;
        }
        // A day is accepted only while the panel is shown; the activity receives it and then
        // setDateFragmentShow(true, false) is called.
        if (mActivity.isDateFragmentShow()) {
            mActivity.setDay(calendar);
            mActivity.setDateFragmentShow(true, false);
        }
    }


    private void setFootYear(Calendar calendar) {
        if (mActivity == null) {
            LogUtil.e(LTAG, "trace activity is null");
            return;
        }
        if (TextUtils.isEmpty(mActivity.fid)) {
            LogUtil.e(LTAG, "trace activity's fid is empty");
            return;
        }
        // Sends the year as a string with an empty third argument; the reply arrives in
        // footPrintCallback.
        mActivity.mPosDayController.foorPrint(mActivity.fid, String.valueOf(calendar.get(Calendar.YEAR)), "", footPrintCallback);
    }



    private WebCallback<JSONObject> footPrintCallback = new WebCallback<JSONObject>() {

        @Override
        public void onConnect(AsyncHttpResponse response) {

        }

        @Override
        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {

        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
            // Failed requests and empty replies change nothing, so the previous footMaps and
            // decorations remain.
            if (e != null) {
                return;
            }
            if (result != null && result.length() != 0) {
                LogUtil.d(LTAG, "foot print -->" + result.toString());
                setFootAfter(result);
            }
        }
    };

    private void setFootAfter(JSONObject result) {
        // Cleared first so that a new year's reply replaces the old entries instead of merging
        // with them.
        if (!footMaps.isEmpty()) {
            footMaps.clear();
        }
        try {
            try {
                Iterator<String> iter = result.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Each value must be a JSON array, so a reply such as {"3":["5","12"]} becomes
                    // the entry "3" -> ["5", "12"].
                    JSONArray arr = result.getJSONArray(key);
                    List<String> footList = new ArrayList<>();
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        String day = arr.getString(i);
                        footList.add(day.toString());
                    }
                    footMaps.put(key, footList);
                }
            } catch (Exception ex) {
                // A malformed entry stops parsing, but the entries already put stay in footMaps
                // and are still decorated below.
                LogUtil.e(LTAG, ex.toString());
            }
        } finally {
        }
        ApiSimulator apiSimulator = new ApiSimulator();
        // Started on a new single-thread executor instead of the default AsyncTask one.
        apiSimulator.executeOnExecutor(Executors.newSingleThreadScheduledExecutor(), new Void[0]);
    }

    // Turns the month -> days footprint map into calendar days to decorate
    private class ApiSimulator extends AsyncTask<Void, Void, List<CalendarDay>> {

        // Snapshot taken on the main thread when the task is created.
        private final Map<String, List<String>> maps = new HashMap<>(footMaps);
        /**
         * Read at construction, so a later change of currentYear does not move days that are
         * already being converted.
         */
        private final int year = currentYear.get(Calendar.YEAR);

        @Override
        protected List<CalendarDay> doInBackground(Void... voids) {
            try {
                // Waits a second before converting; an interrupt is only logged and the conversion
                // continues.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            List<CalendarDay> dates;
            if (maps.isEmpty()) {
                LogUtil.d(LTAG, "foot maps is empty");
                // A null result tells onPostExecute to add no decorator.
                dates = null;
            } else {
                // Every month key is placed in currentYear as read when the task was created.
                dates = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                for (String month : maps.keySet()) {
                    List<String> value = maps.get(month);
                    for (String foot : value) {
                        // Keys are 1-based months and values are days of the month: month "3" with
                        // day "12" sets month index 2, day 12 of year.
                        calendar.set(year, Integer.parseInt(month) - 1, Integer.parseInt(foot));
                        CalendarDay day = new CalendarDay(calendar);
                        dates.add(day);
                    }
                }
            }
            return dates;
        }

        @Override
        protected void onPostExecute(List<CalendarDay> calendarDays) {
            super.onPostExecute(calendarDays);
            if (calendarDays == null) {
                return;
            }
            // Skipped when the activity is finishing, since the decorator is built with it.
            if (mActivity != null && mActivity.isFinishing()) {
                return;
            }
            // Every listed day is marked in red by one EventDecorator.
            widget.addDecorator(new EventDecorator(mActivity, Color.RED, calendarDays));
        }
    }
}
