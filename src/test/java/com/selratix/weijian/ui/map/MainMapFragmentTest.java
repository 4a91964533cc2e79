package com.selratix.weijian.ui.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selratix.weijian.FriendPair;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.amap.AMapLocationPutService;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.model.UserLocation;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.help.PosNetworkHelp;
import com.selratix.weijian.network.help.UserNetworkHelp;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.WelcomeActivity;
import com.selratix.weijian.ui.map.nav.NavigationActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.map.urgent.UrgentHelpActivity;
import com.selratix.weijian.ui.me.fence.ActivitySafeRegionDetail2;
import com.selratix.weijian.xg.XGPushService;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Native graphics mode draws bitmaps for real. The check on the marker icon's centre pixel depends
 * on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMapFragmentTest {

	/**
	 * These numbers differ from those other tests register, so each test gets its own pair of
	 * accounts.
	 */
	static final String A = "13700000001", B = "13700000002";

	/** Uploads where the logged-in user's device is, as its last position. */
	static void uploadAt(Context app, double lat, double lon, String district, String street) {
		// The district and street land in the map window joined with no separator, as "黄浦区南京东路"
		// below.
		UserLocation at = new UserLocation(lat, lon, 30, "", "上海市", "上海市", district, street, "021", "310101", "", "", 61, 0);
		// The upload must return 0, so a failed upload stops the test here and not later on the
		// map.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> PosNetworkHelp.getInstance(app).upload(at, "WebJSONSimpleRespParser",
				new RequestCallbackBridge<JSONObject>(cb))).ret);
	}

	/** The launcher's way in when logged in, with the device's network up and the map's services bindable. */
	static MainActivity launchMain(Application app) {
		// A sticky broadcast is handed at once to any receiver registered afterwards, so the app
		// finds the network up.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The main screen binds both services. They are made bindable before any activity starts.
		TestSupport.bindable(AMapLocationPutService.class);
		TestSupport.bindable(XGPushService.class);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		// This runs every main-looper task due within 5 s of virtual time, so the welcome screen's
		// delayed hand-off happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(app).getNextStartedActivity();
		// The user is already logged in, so the welcome screen must lead to the main screen.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * Coordinates are compared exactly, so they must come back from the server unchanged. Returns
	 * null when no marker sits there.
	 */
	static Marker markerAt(AMap map, double lat, double lon) {
		for (Marker m : map.getMapScreenMarkers())
			if (m.getPosition() != null && m.getPosition().latitude == lat && m.getPosition().longitude == lon)
				return m;
		return null;
	}

	/**
	 * Rows in the picker are me (0), all (1), then friends from row 2.
	 */
	static void pick(MainActivity main, int row) {
		main.findViewById(R.id.tv_map_title_name).performClick();
		ListView lv = (ListView) main.findViewById(R.id.lv_map_title_friends);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The row view is built fresh from the adapter. Position and id are both the row index.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// Lets the pick's handlers run before the caller looks at the map.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the class of the activity the click started. If nothing started, the null intent
	 * throws NullPointerException.
	 */
	static Class<?> clickAndNext(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Class.forName(next.getComponent().getClassName());
	}

	@Test
	public void friendsLastPositionShowsOnTheMap_pickingHimCentresAndOpensEachAction() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FriendPair p = FriendPair.make(A, B);
		// B, with an avatar, is in Shanghai
		p.loginAs(B);
		// The avatar is an 8x8 all-red PNG. The marker icon's centre pixel must later read red.
		Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The reply's ImgID is what the image cache is checked against below.
		JSONObject img = TestSupport.<JSONObject>await(cb -> UserNetworkHelp.getInstance(app).setImg(p.uidB, "1", png.toByteArray(),
				"WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(cb))).data;
		uploadAt(app, 31.23, 121.47, "黄浦区", "南京东路");
		// From here on A is the viewer and B is the friend shown.
		p.loginAs(A);

		MainActivity main = launchMain(app);
		MainMapFragment map = (MainMapFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.F_TAG_MAIN_MAP);
		assertTrue(map.isVisible());
		// the map and the friend picker get room on the screen
		assertTrue(main.findViewById(R.id.map_main).getHeight() > 0 && main.findViewById(R.id.tv_map_title_name).getHeight() > 0);
		AMap aMap = ((MapView) main.findViewById(R.id.map_main)).getMap();
		// the picker lists me, all, B; picking B puts his avatar marker on his last position and centres on it
		pick(main, 2);
		// The marker appears only after B's position and avatar are fetched, so this polls.
		TestSupport.waitFor(() -> markerAt(aMap, 31.23, 121.47) != null);
		assertEquals(new LatLng(31.23, 121.47), aMap.getCameraPosition().target);
		// The pick zooms to exactly 18.
		assertEquals(18, aMap.getCameraPosition().zoom, 0);
		// The cache must hold the very bytes uploaded, not a re-encoding.
		assertArrayEquals(png.toByteArray(), ImageController.getInstance(app).getImage(img.getString("ImgID")));
		Bitmap icon = markerAt(aMap, 31.23, 121.47).getIcons().get(0).getBitmap();
		assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
		assertEquals("黄浦区南京东路", ((TextView) main.findViewById(R.id.tv_map_window_addr)).getText().toString());
		assertEquals("乙", ((TextView) main.findViewById(R.id.tv_map_window_title)).getText().toString());
		// B's phone told no battery level: the window shows none
		assertEquals(View.GONE, main.findViewById(R.id.ll_battery).getVisibility());

		// each action the window offers for a friend, and SOS
		assertEquals(TrackActivity.class, clickAndNext(main, R.id.rl_map_window_track));
		assertEquals(NavigationActivity.class, clickAndNext(main, R.id.rl_map_window_navigation));
		assertEquals(PanoramaActivity.class, clickAndNext(main, R.id.rl_map_window_panorama));
		assertEquals(UrgentHelpActivity.class, clickAndNext(main, R.id.ib_qz));
		// for me, the safe region
		pick(main, 0);
		// My own row is titled with my name plus "（我）".
		assertEquals("甲（我）", ((TextView) main.findViewById(R.id.tv_map_window_title)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_map_window_region).getVisibility());
		assertEquals(ActivitySafeRegionDetail2.class, clickAndNext(main, R.id.rl_map_window_region));

		// a tap on empty map drops the pick; panorama with nobody picked: the screen's own answer
		main.findViewById(R.id.map_main).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 1000, 0));
		assertEquals("", main.getSelectId());
		main.findViewById(R.id.rl_map_window_panorama).performClick();
		assertEquals("请选择一个好友", ShadowToast.getTextOfLatestToast());

		// the push service the map bound: its token reached the server, and a pushed message is shown
		assertTrue(ShadowLog.getLogsForTag(XGPushService.LTAG).stream().anyMatch(l -> l.msg.equals("push id success")));
		// A single pushed message must produce exactly one notification.
		XGPushManager.deliverTestMessage(app, "", "B 请求加你为好友", "{\"T\":1}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
	}
}
