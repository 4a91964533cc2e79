/*
 * Deprecated screen for choosing between two location-upload intervals, 5 minutes (safe) and 15
 * minutes (power saving), with a mark image on the chosen row. On creation it reads the stored
 * interval from mUserPreference: exactly 300000 ms shows the safe mark, and any other value shows
 * the power mark. A click shows a toast and passes the new interval to
 * mUserController.setLocModel. The preference itself is not written here.
 */
package com.selratix.weijian.ui.me.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.ui.me.BaseMeActivity;

@Deprecated
public class ActivityMode extends BaseMeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_mode, rlBody, true);

        tvTitle.setText(R.string.mode_type);
        rlSafe = (RelativeLayout) findViewById(R.id.rl_mode_safe);
        rlPower = (RelativeLayout) findViewById(R.id.rl_mode_power);
        rlSafe.setOnClickListener(this);
        rlPower.setOnClickListener(this);
        ivSafe = (ImageView) findViewById(R.id.imageView2);
        ivPower = (ImageView) findViewById(R.id.imageView4);

        // Only an exact 300000 selects the safe mark; a stored 900000, 0 or any other value shows
        // the power mark.
        if(300000 == mUserPreference.getPutLocTime()){
            changeAQ();
        }else{
            changeMIN();
        }
    }

    @Override
    protected void onPreview() {

    }

    private ImageView ivSafe, ivPower;
    private RelativeLayout rlSafe, rlPower;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == rlSafe) {
            // The safe branch runs only when the stored time is not 300000, and the power branch
            // only when it is not 900000 (15 min); each sends its own interval to
            // setLocModel.
            if(300000 != mUserPreference.getPutLocTime()) {
                changeAQ();
                ToastUtil.showToast(this, "已经切换到安全模式");
                // 5 * 60 * 1000 = 300000 ms, the same value onCreate compares against.
                mUserController.setLocModel(5 * 60 * 1000);
            }
        } else if (v == rlPower) {
            if(900000 != mUserPreference.getPutLocTime()) {
                changeMIN();
                ToastUtil.showToast(this, "已经切换到省消耗模式");
                // 15 * 60 * 1000 = 900000 ms, matching the check on the power branch above.
                mUserController.setLocModel(15 * 60 * 1000);
            }
        }
    }

    private void changeAQ() {//安全
        // If the safe mark is already visible, the power mark's visibility is left as it is.
        if (ivSafe.getVisibility() != View.VISIBLE) {
            ivPower.setVisibility(View.GONE);
        }
        ivSafe.setVisibility(View.VISIBLE);
    }

    private void changeMIN() {//省电
        // Mirror of changeAQ: the safe mark is hidden only when the power mark was not already
        // showing.
        if (ivPower.getVisibility() != View.VISIBLE) {
            ivSafe.setVisibility(View.GONE);
        }
        ivPower.setVisibility(View.VISIBLE);
    }

}
