package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Offline maps from the settings, with a catalog handed in: a one-city province goes to the
 * municipalities and the other keeps its own group; a city downloads, shows under 已下载, a
 * download pauses and stays paused, a downloaded city is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AOfflineMapManagerActivityTest {

	/** The row (city, size, state button) whose city reads this, or null. */
	private static View row(View root, String city) {
		if (root.getId() == R.id.tv_city && city.contentEquals(((TextView) root).getText()))
			return (View) root.getParent();
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View row = row(((ViewGroup) root).getChildAt(i), city);
			if (row != null)
				return row;
		}
		return null;
	}

	private static String size(View row) {
		return ((TextView) row.findViewById(R.id.tv_complete_state)).getText().toString();
	}

	@Test
	public void downloadPauseAndDelete() throws Exception {
		OfflineMapManager.setTestCatalog("北京市:北京市,010,20971520|广东省:广州市,020,2097152;深圳市,0755,524288000");
		Steps.login("13900000411");
		MainActivity main = Steps.meTab();
		main.findViewById(R.id.rl_setting).performClick();
		MainSettingActivity setting = Steps.started(MainSettingActivity.class);
		setting.findViewById(R.id.rl_item_offline_map).performClick();
		AOfflineMapManagerActivity offline = Steps.started(AOfflineMapManagerActivity.class);
		ExpandableListView groups = (ExpandableListView) offline.findViewById(R.id.expandableListView);
		TestSupport.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals("(20M)", size(row(groups, "北京市")));

		// open 广东省: the province as a whole, then its cities
		View group = Steps.byText(groups, "广东省");
		int flat = groups.getPositionForView(group);
		groups.performItemClick(group, flat, groups.getItemIdAtPosition(flat));
		Steps.idle();
		assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(3));
		assertEquals("(502M)", size(row(groups, "广东省")));
		row(groups, "广州市").findViewById(R.id.ib_state).performClick();
		Steps.idle();

		((ViewGroup) offline.findViewById(R.id.indicator)).getChildAt(1).performClick();
		Steps.idle();
		View manager = offline.findViewById(R.id.view_offline_manager);
		TestSupport.waitFor(() -> Steps.byText(manager, "已下载") != null && "(2M)".equals(size(row(manager, "广州市"))));

		// a long download, paused, holds its percent
		((ViewGroup) offline.findViewById(R.id.indicator)).getChildAt(0).performClick();
		Steps.idle();
		groups.setSelection(groups.getCount() - 1);
		Steps.idle();
		row(groups, "深圳市").findViewById(R.id.ib_state).performClick();
		((ViewGroup) offline.findViewById(R.id.indicator)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> Steps.byText(manager, "下载中") != null && size(row(manager, "深圳市")).matches("\\(\\d+M/500M\\)"));
		row(manager, "深圳市").findViewById(R.id.ib_state).performClick();
		Steps.idle();
		String held = size(row(manager, "深圳市"));
		Thread.sleep(500);
		Steps.idle();
		assertEquals(held, size(row(manager, "深圳市")));

		// delete the downloaded city
		((StickyListHeadersListView) manager).setSelection(1);
		Steps.idle();
		row(manager, "广州市").findViewById(R.id.ib_state).performClick();
		Steps.toast("广州市删除成功");
		Steps.idle();
		assertNull(row(manager, "广州市"));
		assertNotNull(row(manager, "深圳市"));

		// a downloaded municipality's button on the offline tab deletes it
		((ViewGroup) offline.findViewById(R.id.indicator)).getChildAt(0).performClick();
		groups.setSelection(0);
		Steps.idle();
		row(groups, "北京市").findViewById(R.id.ib_state).performClick();
		((ViewGroup) offline.findViewById(R.id.indicator)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> Steps.byText(manager, "已下载") != null && row(manager, "北京市") != null);
		((ViewGroup) offline.findViewById(R.id.indicator)).getChildAt(0).performClick();
		Steps.idle();
		row(groups, "北京市").findViewById(R.id.ib_state).performClick();
		Steps.toast("北京市删除成功");
	}
}
