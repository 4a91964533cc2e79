/*
 * Splash screen that plays welcome_in on its root view and then moves on. It opens MainActivity
 * when auto-login is on and a cookie id is stored, and LoginActivity otherwise. The back key skips
 * straight to that choice. isDestroy keeps a late animation end from navigating after the activity
 * is destroyed.
 */
package com.selratix.weijian.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selratix.weijian.R;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.home.MainActivity;
import com.selratix.weijian.ui.user.LoginActivity;

public class WelcomeActivity extends BaseActivity {

	boolean isDestroy;
    UserPreferences mPreferences = UserPreferences.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset before anything else so the animation callback sees false on a fresh create.
		isDestroy = false;
		super.onCreate(savedInstanceState);
		View welcomeView = inflate(R.layout.activity_welcome);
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
				if (!isDestroy) {
					gotoNextActivity();
				}
			}
		});
		welcomeView.startAnimation(animation);
	}

	private void gotoNextActivity() {
		// Finishing first keeps the splash out of the back stack; starting an activity afterwards
		// still works.
		finish();
		Class<? extends Activity> clazz;
		// Both checks are needed: auto-login enabled and a stored cookie id.
		if (UserPreferences.getInstance().isUserAuto() && isLogin()) {
				clazz = MainActivity.class;
		} else {
				clazz = LoginActivity.class;
			}
		// setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TASK alone.
		startActivity(new Intent(this, clazz) {{setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);}});
			}

    private boolean isLogin() {
        String cookieID = mPreferences.getCookieID();
        // Only an empty cookie id counts as logged out; a null value makes this return true.
        return !"".equals(cookieID);

    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips the rest of the animation and navigates at once, and returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoNextActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
}
