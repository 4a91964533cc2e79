package com.selratix.weijian.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.selratix.weijian.FriendPair;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OwnPositionTest {

	/**
	 * These numbers differ from those in MainMapFragmentTest, so the accounts do not collide.
	 */
	static final String A = "13700000011", B = "13700000012";

	@Test
	public void myDevicesFixIsUploadedByTheMapsService_andShowsOnAFriendsMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FriendPair p = FriendPair.make(A, B);
		// B's own device is in Shanghai; B looks for A before A's device has a fix: the map's own answer
		p.loginAs(B);
		MainMapFragmentTest.uploadAt(app, 31.23, 121.47, "黄浦区", "南京东路");
		MainActivity mapB = MainMapFragmentTest.launchMain(app);
		// Row 2 is A. A has uploaded nothing yet, so a dialog shows instead of a marker.
		MainMapFragmentTest.pick(mapB, 2);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.the_selected_user_non_pos), shadowOf(none).getMessage().toString());
		none.dismiss();

		// A opens the map; the location service it binds takes the device's fix (with its address) and uploads it
		p.loginAs(A);
		// The test location stays in force until cleared, so it is cleared before B relaunches.
		AMapLocationClient.setTestLocation(39.99, 116.31, "北京市", "北京市", "海淀区", "中关村大街");
		MainActivity mapA = MainMapFragmentTest.launchMain(app);
		// The upload is done once the pending flag is off and a last-upload time is set.
		TestSupport.waitFor(() -> !UserPreference.getInstance(app).isUpload() && UserPreference.getInstance(app).getLastUpTime() > 0);
		assertEquals("海淀区中关村大街", ((TextView) mapA.findViewById(R.id.tv_map_window_addr)).getText().toString());
		AMapLocationClient.clearTestLocation();

		// B's map shows A there
		p.loginAs(B);
		// Relaunching as B makes the map fetch A's position again.
		MainActivity mapB2 = MainMapFragmentTest.launchMain(app);
		MainMapFragmentTest.pick(mapB2, 2);
		AMap aMap = ((MapView) mapB2.findViewById(R.id.map_main)).getMap();
		TestSupport.waitFor(() -> MainMapFragmentTest.markerAt(aMap, 39.99, 116.31) != null);
		assertEquals(new LatLng(39.99, 116.31), aMap.getCameraPosition().target);
		assertEquals("海淀区中关村大街", ((TextView) mapB2.findViewById(R.id.tv_map_window_addr)).getText().toString());
	}
}
