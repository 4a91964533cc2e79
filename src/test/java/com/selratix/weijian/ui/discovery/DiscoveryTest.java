package com.selratix.weijian.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Discovery tab: the banners and notices the operators published load and open in the web screen,
 * the guide and help lists open with their pages, the function page opens in the web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	/**
	 * Published banner, notice and guide items must show on the tab and open their URLs in
	 * CommonWebViewClient.
	 */
	@Test
	public void tabLoadsAndOpensGuideHelpAndWebPage() {
		Steps.login("13900000701");
		// Each publish call adds one item of the given kind: roll for banners, notice and guide.
		server.Server backend = com.selratix.weijian.PosFixture.server(Steps.app());
		String img = Steps.app().getString(R.string.server_url) + "/roll1.png";
		backend.publish("roll", "新版上线", "http://www.app.example/roll1.html", img, "");
		backend.publish("notice", "春节活动", "http://www.app.example/notice1.html", img, "活动说明");
		backend.publish("guide", "如何添加好友", "http://www.app.example/guide1.html", "", "");
		MainActivity main = Steps.mainTab(R.id.tv_bottom_discovery);
		View root = main.getSupportFragmentManager().findFragmentByTag(MainActivity.F_TAG_MAIN_DISCOVERY).getView();
		LoopViewPager pager = (LoopViewPager) root.findViewById(R.id.viewpager);
		// The pager gets a RollViewAdapter only after the load, so wait for it before reading
		// counts.
		com.selratix.weijian.TestSupport.waitFor(() -> pager.getAdapter() instanceof RollViewAdapter);
		ListView notices = (ListView) root.findViewById(R.id.pull_refresh_listview).findViewById(android.R.id.list);
		// The notice list's count includes its header views, so one published notice means headers
		// plus one.
		com.selratix.weijian.TestSupport.waitFor(() -> pager.getAdapter().getCount() == 1 && notices.getAdapter().getCount() == notices.getHeaderViewsCount() + 1);
		Steps.idle();
		pager.getChildAt(0).performClick();
		assertEquals("http://www.app.example/roll1.html", Steps.started(CommonWebViewClient.class).getIntent().getStringExtra("url"));
		// The first real notice row comes right after the header views.
		View notice = notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices);
		assertNotNull(Steps.byText(notice, "春节活动"));
		notice.performClick();
		assertEquals("http://www.app.example/notice1.html", Steps.started(CommonWebViewClient.class).getIntent().getStringExtra("url"));

		// Only one guide item was published, so it is the row to find and click.
		root.findViewById(R.id.ll_disc_menu_guide).performClick();
		CommonPullRefreshActivity guide = Steps.started(CommonPullRefreshActivity.class);
		assertEquals("使用指南", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
		com.selratix.weijian.TestSupport.waitFor(() -> Steps.byText(guide.getWindow().getDecorView(), "如何添加好友") != null);
		((View) Steps.byText(guide.getWindow().getDecorView(), "如何添加好友").getParent()).performClick();
		assertEquals("http://www.app.example/guide1.html", Steps.started(CommonWebViewClient.class).getIntent().getStringExtra("url"));

		// Nothing was published for help, so only the screen's title is checked.
		root.findViewById(R.id.ll_disc_menu_problem).performClick();
		CommonPullRefreshActivity help = Steps.started(CommonPullRefreshActivity.class);
		assertEquals("常见问题", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());

		root.findViewById(R.id.ll_disc_menu_function).performClick();
		CommonWebViewClient web = Steps.started(CommonWebViewClient.class);
		assertEquals("微见功能", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		WebView wv = (WebView) web.findViewById(R.id.web_view);
		// The function page's URL comes from the app itself, not from anything published.
		assertEquals("http://www.app.example/mobile_gongneng.html", shadowOf(wv).getLastLoadedUrl());
	}
}
