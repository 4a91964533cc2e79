/*
 * Shows the splash layout with an entrance animation, then routes the user on. 100 ms after the
 * animation ends, or at once on the back key, gotoNextActivity finishes this screen and opens
 * MainActivity for a logged-in user, plus HandPwdSettingActivity on top when a hand password is
 * stored, or GuideActivity otherwise. isDestroy, set by finish and onDestroy, stops the delayed
 * callback from routing again after the screen has gone.
 */
package com.selratix.weijian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.guide.GuideActivity;
import com.selratix.weijian.ui.me.setting.HandPwdSettingActivity;

public class WelcomeActivity extends BaseActivity {
    private static final String LTAG = WelcomeActivity.class.getName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDestroy = false;
        mController = UserController.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        View welcomeView = getLayoutInflater().inflate(R.layout.activity_welcome, null);
        setContentView(welcomeView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Back during the animation already routes and calls finish, so the isDestroy
                // check keeps this delayed run from starting the next screens a second time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy == false)
                            gotoNextActivity();
                    }
                }, 100);
            }
        });
        welcomeView.startAnimation(animation);

    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back skips the splash rather than closing the app.
            gotoNextActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    boolean isDestroy;
    UserController mController;

    private void gotoNextActivity() {
        // finish runs first, setting isDestroy, which cancels the effect of any pending delayed
        // run; the startActivity calls below still take effect.
        finish();
        if (mController.isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            // 有手势密码:解锁界面盖在主界面上
            if (!TextUtils.isEmpty(UserPreference.getInstance(this).getHandPwd()))
                startActivity(new Intent(this, HandPwdSettingActivity.class).putExtra("isLock", true));
        } else {
            // 未登录:选择登录和注册
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    public void finish() {
        isDestroy = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }
}
