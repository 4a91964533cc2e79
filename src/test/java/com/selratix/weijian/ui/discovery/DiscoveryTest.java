package com.selratix.weijian.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Discovery tab: banners and notices load (the server publishes none), the guide and help lists
 * open, the function page opens in the web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	@Test
	public void tabLoadsAndOpensGuideHelpAndWebPage() {
		Steps.login("13900000701");
		MainActivity main = Steps.mainTab(R.id.tv_bottom_discovery);
		View root = main.getSupportFragmentManager().findFragmentByTag(MainActivity.F_TAG_MAIN_DISCOVERY).getView();
		LoopViewPager pager = (LoopViewPager) root.findViewById(R.id.viewpager);
		com.selratix.weijian.TestSupport.waitFor(() -> pager.getAdapter() instanceof RollViewAdapter);
		assertEquals(0, pager.getAdapter().getCount());

		root.findViewById(R.id.ll_disc_menu_guide).performClick();
		CommonPullRefreshActivity guide = Steps.started(CommonPullRefreshActivity.class);
		assertEquals("使用指南", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());

		root.findViewById(R.id.ll_disc_menu_problem).performClick();
		CommonPullRefreshActivity help = Steps.started(CommonPullRefreshActivity.class);
		assertEquals("常见问题", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());

		root.findViewById(R.id.ll_disc_menu_function).performClick();
		CommonWebViewClient web = Steps.started(CommonWebViewClient.class);
		assertEquals("微见功能", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		WebView wv = (WebView) web.findViewById(R.id.web_view);
		assertEquals("http://www.app.example/mobile_gongneng.html", shadowOf(wv).getLastLoadedUrl());
	}
}
