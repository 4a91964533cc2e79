package com.selratix.weijian.ui.me.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	@Test
	public void noWeatherServerShowsItsErrorCode_aCityFoundAmongPositionsIsChosen() {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_weather).performClick();
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the weather SDK cannot reach its server: the live search shows its error number, the forecast fails
		assertTrue(ShadowToast.showedToast("27"));
		assertEquals(app.getString(R.string.weather_select_erro), ShadowToast.getTextOfLatestToast());

		weather.findViewById(R.id.tv_preview).performClick();
		Intent toCity = shadowOf(app).getNextStartedActivity();
		ChangeCityActivity change = Robolectric.buildActivity(ChangeCityActivity.class, toCity).setup().get();
		// the hot cities, scrolled as a finger would (rows come back recycled): a tapped row gives its city
		GridView hot = (GridView) change.findViewById(R.id.gv_hot);
		shadowOf(Looper.getMainLooper()).idle();
		hot.scrollListBy(hot.getHeight());
		TextView row = (TextView) hot.getChildAt(hot.getChildCount() - 1);
		hot.performItemClick(row, hot.getPositionForView(row), 0);
		assertEquals(row.getText().toString(), shadowOf(change).getResultIntent().getStringExtra("city"));
		EditText search = (EditText) change.findViewById(R.id.et_search2);
		ListView found = (ListView) change.findViewById(R.id.lv_search);
		// a city none has been to: the screen says nothing was found
		search.setText("拉萨");
		TestSupport.waitFor(() -> app.getString(R.string.search_empty_info).equals(ShadowToast.getTextOfLatestToast()));
		// B's Shanghai, found among the positions uploaded
		search.setText("上海");
		TestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("上海市", ((Map<?, ?>) found.getAdapter().getItem(0)).get("City"));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertTrue(change.isFinishing());
		assertEquals("上海市", shadowOf(change).getResultIntent().getStringExtra("city"));
	}
}
