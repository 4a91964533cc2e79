package com.selratix.weijian.ui.me.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Walks from the me tab to the share screen, is refused without a time, then shares six hours to
 * QQ and finds the share on the management screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationActivityTest {

	@Test
	public void noTimeIsRefused_sixHoursAreSharedToQQ_andListedForManagement() {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		// Lets the tab switch finish before the me menu item is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_me_menu_share_loc).performClick();
		// Robolectric only records a started activity, so the share screen is built from the
		// intent the click left.
		ShareLocationActivity share = Robolectric.buildActivity(ShareLocationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

		share.findViewById(R.id.btn_share).performClick();
		assertEquals("请选择分享时间", ShadowToast.getTextOfLatestToast());

		// a quarter turn of the dial: six hours
		View picker = share.findViewById(R.id.picker);
		// The touch is at the right edge, halfway down. The dial's value is in minutes: 6 × 60 =
		// 360.
		picker.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, picker.getWidth(), picker.getHeight() / 2f, 0));
		assertEquals(360, ((com.selratix.weijian.ui.widget.CircleSeekBar) picker).getValue());
		share.findViewById(R.id.btn_share).performClick();
		// The dialog is a private field that exists only after the click is handled, so it is read
		// by reflection and polled.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(share, "shareDialog") != null
				&& ((PopupWindow) ReflectionHelpers.getField(share, "shareDialog")).isShowing());
		((PopupWindow) ReflectionHelpers.getField(share, "shareDialog")).getContentView().findViewById(R.id.ll_qq).performClick();
		// The share goes through the server, so the success toast comes later.
		TestSupport.waitFor(() -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));

		// the share is listed for management
		share.findViewById(R.id.tv_preview).performClick();
		ShareManagementActivity manage = Robolectric.buildActivity(ShareManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		StickyListHeadersListView lv = (StickyListHeadersListView) manage.findViewById(R.id.lv_footmore);
		// The list's adapter is set only once the shares have loaded, and then it holds exactly
		// the one share.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
	}
}
