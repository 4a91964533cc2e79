package com.selratix.weijian.ui.map.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.model.RouteObject;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.map.PanoramaActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.me.collect.InputPistionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

	@Test
	public void fromATrackPointRoutesWalkAndDrive_aStartPickedOnTheMapSearchesAgain() {
		Application app = RuntimeEnvironment.getApplication();
		// Sets up two users and two days of positions, with today holding two points.
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_me_menu_track).performClick();
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Today's two points load in the background, so this polls.
		TestSupport.waitFor(() -> track.getDatasList().size() == 2);

		// the map of the day, its first point picked, navigation to it
		track.findViewById(R.id.tv_title_model).performClick();
		// Picks the first point of the day as the navigation target.
		track.setSelect(false, 0);
		shadowOf(Looper.getMainLooper()).idle();
		track.findViewById(R.id.ib_navi).performClick();
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView routes = (ListView) nav.findViewById(R.id.lv_nav_routes);
		// The route list always holds walking first and driving second.
		TestSupport.waitFor(() -> routes.getAdapter().getCount() == 2);
		assertEquals(app.getString(R.string.nav_walk), ((RouteObject) routes.getAdapter().getItem(0)).getTitle());
		assertEquals(app.getString(R.string.nav_drive), ((RouteObject) routes.getAdapter().getItem(1)).getTitle());
		assertEquals(View.GONE, nav.findViewById(R.id.tv_nav_empty).getVisibility());

		// a new start: input, map, a point tapped; confirming before the tap is refused
		nav.findViewById(R.id.tv_nav_start).performClick();
		Intent toInput = shadowOf(app).getNextStartedActivity();
		InputPistionActivity input = Robolectric.buildActivity(InputPistionActivity.class, toInput).setup().get();
		input.findViewById(R.id.rl_map_sel).performClick();
		Intent toMap = shadowOf(app).getNextStartedActivity();
		NavigationMapActivity pick = Robolectric.buildActivity(NavigationMapActivity.class, toMap).setup().get();
		// Confirming before any map tap only shows the hint and does not finish the screen.
		pick.findViewById(R.id.tv_preview).performClick();
		assertEquals(app.getString(R.string.nav_map_hint), ShadowToast.getTextOfLatestToast());
		pick.onMapClick(new LatLng(30.25, 120.17));
		shadowOf(Looper.getMainLooper()).idle();
		pick.findViewById(R.id.tv_preview).performClick();
		assertTrue(pick.isFinishing());
		// Results do not travel between activities built here, so each is handed back by hand: map
		// to input, then input to navigation, in that order.
		shadowOf(input).receiveResult(toMap, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(input.isFinishing());
		shadowOf(nav).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		// The start shows as lat,lon with six decimals, e.g. 30.25 becomes "30.250000".
		assertTrue(((TextView) nav.findViewById(R.id.tv_nav_start)).getText().toString().contains("30.250000,120.170000"));
		// A new start triggers a fresh route search, again giving two routes.
		TestSupport.waitFor(() -> routes.getAdapter().getCount() == 2);

		// Row 0 (walking) opens the route screen.
		routes.performItemClick(routes, 0, 0);
		Intent toRoute = shadowOf(app).getNextStartedActivity();
		assertEquals(NavigationRouteActivity.class.getName(), toRoute.getComponent().getClassName());
		Robolectric.buildActivity(NavigationRouteActivity.class, toRoute).setup();

		// the panorama of my own last fix
		PanoramaActivity.startActivity(main, UserPreference.getInstance(app).getId());
		Activity pano = Robolectric.buildActivity(PanoramaActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(UserPreference.getInstance(app).getLocAddress(), ((TextView) pano.findViewById(R.id.tv_place_addr)).getText().toString());
	}
}
