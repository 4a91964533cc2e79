package com.selratix.weijian.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.model.ExplorationCityInfo;
import com.selratix.weijian.model.ExplorationProInfo;
import com.selratix.weijian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ExplorationActivityTest {

	@Test
	public void provincesWithPositionsComeFirst_aVisitedOneOpensItsCities_anUnvisitedOneOpensNothing() {
		Application app = RuntimeEnvironment.getApplication();
		// The fixture gives user A uploads in two provinces and user B an upload in a third.
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_me_menu_explore).performClick();
		// Build the screen from the intent that the me-menu click started.
		ExplorationActivity ex = Robolectric.buildActivity(ExplorationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// the map page has loaded
		WebView web = (WebView) ex.findViewById(R.id.wb_exploration);
		// No page actually runs in the WebView here, so its finish is reported by hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/map/index.html");

		StickyListHeadersListView lv = (StickyListHeadersListView) ex.findViewById(R.id.lv_exploration);
		// Waiting for more than 30 rows means unvisited provinces, with a count of 0, are in the
		// list too.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 30);
		// A's own uploads: Beijing and Zhejiang once each, B's Shanghai not among them
		ExplorationProInfo first = (ExplorationProInfo) lv.getAdapter().getItem(0);
		// The order between the two visited provinces is not fixed, so either pinyin is accepted
		// below.
		ExplorationProInfo second = (ExplorationProInfo) lv.getAdapter().getItem(1);
		assertEquals(1, first.getNum());
		assertEquals(1, second.getNum());
		assertEquals(0, ((ExplorationProInfo) lv.getAdapter().getItem(2)).getNum());
		assertTrue(first.getProPinyin().equals("beijing") || first.getProPinyin().equals("zhejiang"));

		// a click on an unvisited province of the map opens nothing
		Object js = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(ex.getClass().getClassLoader(),
				ExplorationActivity.class.getName() + "$MJavaScriptInterface"), ReflectionHelpers.ClassParameter.from(ExplorationActivity.class, ex));
		// A has no uploads in Shanghai, so the click must start nothing.
		ReflectionHelpers.callInstanceMethod(js, "onClickExplorationDetail", ReflectionHelpers.ClassParameter.from(String.class, "上海"),
				ReflectionHelpers.ClassParameter.from(String.class, "shanghai"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// the list's visited row opens the province's cities
		lv.getAdapter().getView(0, null, new FrameLayout(ex)).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		ExplorationDetailActivity detail = Robolectric.buildActivity(ExplorationDetailActivity.class, next).setup().get();
		StickyListHeadersListView cities = (StickyListHeadersListView) detail.findViewById(R.id.lv_exploration_detail);
		// Each visited province has exactly one city uploaded.
		TestSupport.waitFor(() -> cities.getAdapter().getCount() == 1);
		// The expected city depends on which province came first.
		assertEquals(first.getProPinyin().equals("beijing") ? "北京市" : "杭州市",
				((ExplorationCityInfo) cities.getAdapter().getItem(0)).getCityName());
	}
}
