/*
 * Runs a ten-step countdown before opening the second help screen, and meanwhile takes a one-shot
 * location fix and passes it to a bound upload service. onCreate binds the service, starts
 * location and schedules MTask every second on a Timer. Each run hops to the main thread through
 * the handler, updates the number, pulses the button and vibrates. The send button skips the wait,
 * and the close view or any pause ends the screen. onDestroy releases the timer, vibrator,
 * binding, ripple and location client.
 */
package com.selratix.weijian.ui.map.urgent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selratix.weijian.R;
import com.selratix.weijian.amap.AMapLocationPutService;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.ui.common.BaseActivity;
import com.skyfishjy.library.RippleBackground;

import java.util.Timer;
import java.util.TimerTask;

public class UrgentHelpActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UrgentHelpActivity";
    /**
     * Set and cleared only by mConn, so it stays null until the binding requested in onCreate
     * completes, and again after the service disconnects.
     */
    AMapLocationPutService mAMapLocationPutService;
    Button btTime;
    Button btSend;
    RippleBackground rbMain;
    Timer timer;
    /**
     * Created in onCreate on the main thread, so tasks posted to it run on the main looper where
     * views may be touched.
     */
    Handler handler;
    /**
     * Seconds left on the countdown, shown on btTime; it is read and decremented only inside
     * MTask's main-thread branch.
     */
    int time;
    private Vibrator mVibrator;
    private AMapLocationClient aMapLocationClient;
    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 marks a successful fix, which is forwarded with the current
            // wall-clock time in milliseconds as its timestamp.
            if (location.getErrorCode() == 0) {
                if (mAMapLocationPutService != null) {
                    mAMapLocationPutService.putAMapLocation(location, System.currentTimeMillis());
                } else {
                    // Reached when the fix arrives before onServiceConnected or after a
                    // disconnect; the fix is then not forwarded, only logged.
                    LogUtil.d(TAG, "mAMapLocationPutService is null", new NullPointerException());
                }
            } else {
                LogUtil.e(TAG, String.format("%s", location.getErrorInfo()));
            }
        }
    };
    /**
     * Built once by startAnim and reused for every tick.
     */
    Animator mAnimator;
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAMapLocationPutService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The cast fails if the binder is not the service's own binder type; the exception
                // is logged and the field stays null.
                mAMapLocationPutService = ((AMapLocationPutService.AMapLocationPutBinder) service)
                        .getService();
            } catch (Exception e) {
                Log.e(TAG, "bindAMapLocationPutService error", e);
            }
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UrgentHelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgent_help);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released by
        // unbindService in onDestroy.
        bindService(new Intent(this, AMapLocationPutService.class), mConn, Context.BIND_AUTO_CREATE);
        initLocation();
        handler = new Handler();
        timer = new Timer("UrgentHelpActivityTimer");
        btTime = (Button) findViewById(R.id.bt_time);
        btSend = (Button) findViewById(R.id.bt_send);
        rbMain = (RippleBackground) findViewById(R.id.rb_main);
        btSend.setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        SpannableString spannableString = new SpannableString(
                getString(R.string.urgent_hele_line1_1));
        // Colours characters 11 through 19 of the string; setSpan throws IndexOutOfBoundsException
        // if the string is shorter than 20 characters.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.default_red_)), 11, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.line1_2)).setText(spannableString);
        MTask mTask = new MTask();
        // Trace: the run at delay 0 shows 9 and leaves 8, the runs at 1 s through 8 s show 8 down
        // to 1, and the run at 9 s shows 0 and opens UrgentHelp2Activity, so the wait is about
        // nine seconds over ten runs.
        time = 9;
        btTime.setText(String.valueOf(time));
        timer.schedule(mTask, 0, 1 * 1000);
        rbMain.startRippleAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the one caused by opening the next screen, finishes the activity,
        // so leaving the screen ends the countdown through onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        unbindService(mConn);
        rbMain.stopRippleAnimation();
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        // The send button is matched by reference because its field is kept; the close view has no
        // field and is matched by id.
        if (btSend == v) {
            if (timer != null) {
                // Cancelling first stops a later tick from launching UrgentHelp2Activity a second
                // time before this activity is destroyed.
                timer.cancel();
            }
            startActivity(new Intent(this, UrgentHelp2Activity.class));
            finish();
        } else if (R.id.tv_close == v.getId()) {
            finish();
        }
    }

    private void initLocation() {
        // The client is released with onDestroy in the activity's own onDestroy.
        aMapLocationClient = new AMapLocationClient(this);
        aMapLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置高精度定位模式
        mOption.setNeedAddress(true);// 设置是否返回地址信息
        mOption.setOnceLocation(true);// 设置是否只定位一次
        mOption.setGpsFirst(false);// 设置是否gps优先
        mOption.setHttpTimeOut(15000);// 设置网络请求超时时间
        aMapLocationClient.setLocationOption(mOption);
        aMapLocationClient.startLocation();
    }

    private void startAnim() {
        if (mAnimator == null) {
            // Pulses btTime from scale 1 to 1.1; AnticipateInterpolator with tension 10 first
            // pulls the scale back below 1 before it rises.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(btTime,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f));
            animator.setInterpolator(new AnticipateInterpolator(10));
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Resets the scale so a cut-short pulse does not leave the button resized;
                    // onAnimationCancel routes here too, so stopAnim also resets it.
                    btTime.setScaleX(1.0f);
                    btTime.setScaleY(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            });
            // 900 ms keeps each pulse inside the one-second tick, and stopAnim cancels any
            // leftover before the next pulse starts.
            animator.setDuration(900);

            mAnimator = animator;
        }
        mAnimator.start();
    }

    private void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Drives the countdown: Timer calls it on its own thread, so each run re-posts itself to the
     * main thread before it touches views or time.
     */
    private class MTask extends TimerTask {

        @Override
        public void run() {

            if (Thread.currentThread() != getMainLooper().getThread()) {
                // Removing any pending post of this task first keeps at most one copy queued if
                // ticks pile up.
                handler.removeCallbacks(this);
                handler.post(this);
            } else {
                btTime.setText(String.valueOf(time));
                stopAnim();
                if (time == 0) {
                    // Cancels only this task; the Timer itself is cancelled in onDestroy.
                    this.cancel();
                    startActivity(new Intent(UrgentHelpActivity.this, UrgentHelp2Activity.class));
                    finish();
                } else {
                    startAnim();
                    try {
                        // The previous pattern is cancelled first so that two patterns never
                        // overlap.
                        if (mVibrator != null) {
                            mVibrator.cancel();
                            mVibrator = null;
                        }
                        mVibrator = (Vibrator) getApplication().getSystemService(
                                Context.VIBRATOR_SERVICE);
                        // The pattern alternates off and on times, starting with a delay: wait 10,
                        // buzz 500, wait 10, buzz 300, wait 10, buzz 200, for 1030 ms in all;
                        // repeat index -1 plays it once, and the next tick's cancel cuts the last
                        // 30 ms.
                        mVibrator.vibrate(new long[] {
                                10L, 500L, 10L, 300L, 10L, 200L
                        }, -1);
                    } catch (Exception e) {
                        // vibration failures are ignored
                    }

                    time--;
                }
            }
        }
    }

}
