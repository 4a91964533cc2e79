/*
 * Shows today's step count against the user's step goal on a dial whose needle image rotates about
 * its bottom centre. onCreateView binds the views, gets the shared DeviceController and calls
 * initSetting. initSetting requests settings for fid, and the reply supplies StepGoal. The
 * callback then fills the goal and count texts and swings the needle from its resting angle to the
 * angle for the first value in stepList.
 */
package com.selratix.weijian.ui.me.footprint;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseFragment;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayFragment extends BaseFragment<MainActivity> {
    private static final String TAG=TodayFragment.class.getSimpleName();
    /**
     * Identifier passed to DeviceController.setting; the no-argument constructor leaves it null.
     */
    private String fid;
    private TextView tv_taget,tv_foot_num;
    private ImageView iv_zhen;
    private DeviceController mDeviceController;
    /**
     * Only element 0 is read, as the step count shown and measured against the goal, so the
     * callback needs at least one element.
     */
    private List<Integer> stepList=new ArrayList<>();

    public TodayFragment() {
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it are seen when the
     * reply arrives.
     */
    public TodayFragment(String fid, List<Integer> stepList){
        this.fid=fid;
        this.stepList=stepList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.activity_today_footprint,null,false);
        tv_taget=(TextView)contentView.findViewById(R.id.tv_taget);
        tv_foot_num=(TextView)contentView.findViewById(R.id.tv_foot_num);
        iv_zhen=(ImageView) contentView.findViewById(R.id.iv_zhen);
        mDeviceController=DeviceController.getInstance(getActivity().getApplicationContext());
        initSetting();
        // Sets the needle to its resting angle of -48 degrees, pivoting at the horizontal centre
        // and bottom edge of the image; no duration or fill-after is set here.
        RotateAnimation animation1=new RotateAnimation(0, -48, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        iv_zhen.startAnimation(animation1);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initSetting(){
        // The callback runs once the settings request completes, and only a reply with no
        // exception and ret 0 updates the dial.
        mDeviceController.setting(fid, new LooperWebArrCallback<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                // A reply after the fragment was detached has nothing to fill.
                if (getActivity() == null) {
                    return;
                }
                if(e==null){
                    if(ret==0) {
                        try {
                            int goal=data.getInt("StepGoal");
                            tv_taget.setText(getString(R.string.goal_target,goal));   //目标总数
                            tv_foot_num.setText(""+stepList.get(0));
                            // Maps steps onto a 269-degree sweep starting at -48. For example,
                            // 5000 steps against a 10000 goal gives 0.5*269-48 = 86.5 degrees, and
                            // reaching the goal gives 221. Counts past the goal turn further
                            // because nothing clamps the value. The float cast makes the division
                            // fractional rather than integer.
                            float jiaodu =(float) stepList.get(0)/goal*269-48;
                            RotateAnimation animation = new RotateAnimation(-48, jiaodu, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                            // Keeps the needle at its final angle after the two-second sweep
                            // instead of letting it snap back.
                            animation.setFillAfter(true);
                            animation.setDuration(2000);
                            iv_zhen.startAnimation(animation);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Runs on every completion while attached, including errors; "this" here is the
                // callback, not the fragment.
                App.getRefWatcher(getActivity()).watch(this);
            }

        });
    }
}
