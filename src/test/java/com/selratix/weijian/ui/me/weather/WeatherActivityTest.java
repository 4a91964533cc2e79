package com.selratix.weijian.ui.me.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.weather.WeatherSearch;
import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens weather from the me tab with no weather server reachable, picks a city from the hot list
 * and from the search, then feeds the service a known weather.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	@Test
	public void noWeatherShowsItsErrorCode_aCityFoundAmongPositionsShowsItsWeather() {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_weather).performClick();
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Lets the weather callbacks that run on creation post their toasts.
		shadowOf(Looper.getMainLooper()).idle();
		// the weather SDK cannot reach its server: the live search shows its error number, the forecast fails
		assertTrue(ShadowToast.showedToast("27"));
		assertEquals(app.getString(R.string.weather_select_erro), ShadowToast.getTextOfLatestToast());

		weather.findViewById(R.id.tv_preview).performClick();
		// This intent is kept, because handing the result back later has to name the request it
		// answers.
		Intent toCity = shadowOf(app).getNextStartedActivity();
		ChangeCityActivity change = Robolectric.buildActivity(ChangeCityActivity.class, toCity).setup().get();
		// the hot cities, scrolled as a finger would (rows come back recycled): a tapped row gives its city
		GridView hot = (GridView) change.findViewById(R.id.gv_hot);
		// Lets the grid get its rows before it is scrolled.
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling a full height makes the grid reuse row views, so the last child is a recycled
		// row whose text must still match its position.
		hot.scrollListBy(hot.getHeight());
		TextView hotRow = (TextView) hot.getChildAt(hot.getChildCount() - 1);
		hot.performItemClick(hotRow, hot.getPositionForView(hotRow), 0);
		// The picked city travels back in the "city" extra, as the tapped row's text.
		assertEquals(hotRow.getText().toString(), shadowOf(change).getResultIntent().getStringExtra("city"));
		EditText search = (EditText) change.findViewById(R.id.et_search2);
		ListView found = (ListView) change.findViewById(R.id.lv_search);
		// a city none has been to: the screen says nothing was found
		search.setText("拉萨");
		// The search runs asynchronously, and the empty result is told by toast.
		TestSupport.waitFor(() -> app.getString(R.string.search_empty_info).equals(ShadowToast.getTextOfLatestToast()));
		// B's Shanghai, found among the positions uploaded
		search.setText("上海");
		TestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
		// Passing a null convertView builds a fresh row for position 0.
		TextView row = (TextView) found.getAdapter().getView(0, null, found);
		assertEquals("上海市", row.getText().toString());
		found.performItemClick(row, 0, 0);
		// Picking a found city closes the change screen.
		assertTrue(change.isFinishing());

		// the weather service knows Shanghai's: now and the days ahead, the loading dialog gone
		WeatherSearch.setTestWeather("上海市|多云,24,东南,3,65|多云,小雨,26,19,东南,东,3,2|小雨,阴,22,18,东,东,2,2");
		// This plays the return to the weather screen with the change screen's own result code and
		// data.
		shadowOf(weather).receiveResult(toCity, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市", ((TextView) weather.findViewById(R.id.tv_me_title)).getText().toString());
		assertEquals("24", ((TextView) weather.findViewById(R.id.tv_temperature)).getText().toString());
		assertEquals("东南风 3级", ((TextView) weather.findViewById(R.id.tv_windir)).getText().toString());
		// The loading dialog is closed once the weather has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, weather.findViewById(R.id.ll_weather).getVisibility());
		ListView days = (ListView) weather.findViewById(R.id.lv_weather);
		// Adapter positions count header views, so the first forecast row sits at
		// getHeaderViewsCount().
		View tomorrow = days.getAdapter().getView(days.getHeaderViewsCount(), null, days);
		assertEquals("小雨", ((TextView) tomorrow.findViewById(R.id.tv_today_weather)).getText().toString());
	}
}
