/*
 * Shows a slide-down CalendarView panel for choosing the trace day, kept in step with the host
 * activity's day and show flag. onCreateView wires the touch handlers and the date listener, and
 * adds a one-shot pre-draw hook that builds the animator once the calendar has a height.
 * onDateFragmentChanged then either snaps the panel to its state or plays that animator forward to
 * show it and backward to hide it. The animator listener sets the root view's visibility from the
 * activity flag when a run ends.
 */
package com.selratix.weijian.ui.map.trace;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CalendarView;

import com.selratix.weijian.R;

import java.util.Calendar;

public class TraceDateFragment extends TraceFragment {

    View v;
    CalendarView cvDate;

    /**
     * Built lazily by initAnim; it moves cvDate's alpha from 0 to 1 and translationY from minus
     * its height to 0, so playing forward shows the panel and reverse hides it.
     */
    ObjectAnimator anim;

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            v.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Visibility follows the activity flag at the moment the run ends, not the direction
            // played, so a hide turned back mid-way into a show still ends visible.
            if (mActivity.isDateFragmentShow()) {
                cvDate.setTranslationY(0);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled run settles visibility the same way a finished one does.
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_trace_date, container, false);
        cvDate = (CalendarView) v.findViewById(R.id.cv_date);
        initCalendar();
        cvDate.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the animator is built a single time; returning false skips
                // this draw pass.
                cvDate.getViewTreeObserver().removeOnPreDrawListener(this);
                initAnim();
                return false;
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the panel is shown, touches on its background are consumed so they do not
                // reach views beneath; when it is hidden they pass through.
                return mActivity.isDateFragmentShow();
            }
        });
        View vFocus = v.findViewById(R.id.v_focus);
        vFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mActivity.isDateFragmentShow()) {
                    mActivity.setDateFragmentShow(true, false);
                }
                return false;
            }
        });
        cvDate.setOnDateChangeListener(mListener);
        // Applies the initial show state without animation, then selects the activity's current
        // day; both need cvDate assigned above.
        onDateFragmentChanged(false);
        onDayChanged();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initCalendar() {

    }


    @Override
    public void onDayBack() {
        // cvDate is null until onCreateView has run, so calls that arrive earlier are ignored.
        if (cvDate != null)
            cvDate.setDate(mActivity.getDay().getTimeInMillis());
    }

    @Override
    public void onDateFragmentChanged(boolean isAnim) {
        if (mActivity == null) {
            return;
        }
        boolean isShow = mActivity.isDateFragmentShow();
        if (isShow) {
            // If a hide is still playing, reverse() turns it back toward shown from its current
            // point; otherwise start() plays the full slide-in.
            if (isAnim) {
                isInitAnim();
                if (anim.isRunning())
                    anim.reverse();
                else anim.start();
            } else {
                cvDate.setTranslationY(0);
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (isAnim) {
                isInitAnim();
                if (anim.isRunning())
                    anim.reverse();
                else {
                    anim.end();
                    anim.reverse();
                }
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDayChanged() {
        if (cvDate != null)
            cvDate.setDate(mActivity.getDay().getTimeInMillis());
    }


    private void isInitAnim() {
        if (anim == null)
            initAnim();
    }

    private void initAnim() {
        // A height of 0 means no layout pass has happened yet, so the view is measured
        // unconstrained; with a height of 400 px the panel starts 400 px above its place.
        int listHeight = cvDate.getMeasuredHeight();
        if (listHeight == 0) {
            cvDate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listHeight = cvDate.getMeasuredHeight();
        }
        anim = ObjectAnimator.ofPropertyValuesHolder(cvDate, PropertyValuesHolder.ofFloat("alpha", 0f, 1f), PropertyValuesHolder.ofFloat("translationY", -listHeight, 0f));
        anim.setDuration(300);
        anim.addListener(animatorListener);
    }

    private CalendarView.OnDateChangeListener mListener = new CalendarView.OnDateChangeListener() {
        @Override
        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
            Calendar day = mActivity.getDay();
            // CalendarView months are 0-based like Calendar.MONTH, so the fields compare directly;
            // picking the day already held is ignored.
            if (day.get(Calendar.DAY_OF_MONTH) == dayOfMonth && day.get(Calendar.MONTH) == month && day.get(Calendar.YEAR) == year) {
                return;
            }
            if (mActivity.isDateFragmentShow()) {
                // Built from the current time, so only year, month and date change; the
                // time-of-day fields keep their current values.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, dayOfMonth);
                mActivity.setDay(calendar);
            }
        }
    };

}
