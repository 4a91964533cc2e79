package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class AOfflineMapManagerActivityTest {

	@Test
	public void settingsOpenOfflineMaps_withNoCitiesBothPagesAreEmpty() {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_setting).performClick();
		MainSettingActivity setting = Robolectric.buildActivity(MainSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.rl_item_offline_map).performClick();
		AOfflineMapManagerActivity offline = Robolectric.buildActivity(AOfflineMapManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ExpandableListView) offline.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroupCount());
		((ViewPager) offline.findViewById(R.id.viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((StickyListHeadersListView) offline.findViewById(R.id.view_offline_manager)).getAdapter().getCount());
	}
}
