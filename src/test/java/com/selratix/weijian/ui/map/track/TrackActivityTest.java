package com.selratix.weijian.ui.map.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.selratix.weijian.PosFixture;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.dbmodel.PosOneDayData;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

	@Test
	public void meTabOpensTodaysTrack_calendarMarksDaysWithData_pickingYesterdayLoadsIt() {
		Application app = RuntimeEnvironment.getApplication();
		PosFixture.twoUsersTwoDays(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bottom_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_me_menu_track).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class, next).setup().get();

		// today: A's two live uploads, in two cities
		TestSupport.waitFor(() -> track.getDatasList().size() == 2);
		// Today's two points lie in two different cities.
		assertEquals(2, track.mCityNum);
		assertEquals("杭州市", ((PosOneDayData) track.getDatasList().get(1)).getCity());
		// Row 1's parent index is the string "1", not an int.
		assertEquals("1", ((java.util.Map<?, ?>) track.getDataMap().get(1)).get(TrackActivity.ITEM_KEY_PARENTINDEX));
		// On today there is no later day, so the forward arrow is disabled.
		assertFalse(track.findViewById(R.id.iv_title_date_right).isEnabled());
		// A, without an avatar, sets one from the me tab while the track screen is open: it stays
		assertEquals(0, TestSupport.<JSONObject>await(cb -> ImageController.getInstance(app).setImg(new byte[] { 1 }, cb)).ret);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, track.getDatasList().size());

		// the calendar marks yesterday and today, not the day before
		track.findViewById(R.id.tv_title_date_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MaterialCalendarView cal = (MaterialCalendarView) track.findViewById(R.id.calendarView);
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DATE, -1);
		Calendar before = (Calendar) y.clone();
		before.add(Calendar.DATE, -1);
		// The decorator list is private. It is read by reflection once the calendar has added its
		// marks.
		TestSupport.waitFor(() -> !((List<?>) ReflectionHelpers.getField(cal, "decorators")).isEmpty());
		DayViewDecorator marks = ((List<DayViewDecorator>) ReflectionHelpers.getField(cal, "decorators")).get(0);
		assertTrue(marks.shouldDecorate(new CalendarDay(y)));
		assertTrue(marks.shouldDecorate(new CalendarDay(Calendar.getInstance())));
		assertFalse(marks.shouldDecorate(new CalendarDay(before)));

		// a day still to come is refused; yesterday, picked, loads its two cached points
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The cell is looked up in the month on show, so the date is selected first.
		cal.setSelectedDate(y);
		dayView(cal, y).performClick();
		// Only the day of month is compared. The loaded list must match yesterday's two points.
		TestSupport.waitFor(() -> track.getDatasList().size() == 2 && track.getDay().get(Calendar.DATE) == y.get(Calendar.DATE));
		// Yesterday's first point starts at 09:00.
		assertEquals("09:00", ((TextView) track.findViewById(R.id.lv_poss).findViewById(R.id.tv_stime)).getText().toString());
		// After going back a day, the forward arrow is enabled.
		assertTrue(track.findViewById(R.id.iv_title_date_right).isEnabled());
		cal.setSelectedDate(tomorrow);
		dayView(cal, tomorrow).performClick();
		assertEquals(app.getString(R.string.track_data_next_day_not_come), ShadowToast.getTextOfLatestToast());
	}

	/** The calendar's cell for the day, in the month on show. */
	private static View dayView(MaterialCalendarView cal, Calendar day) {
		// Day cells are searched from child 2 onwards. A cell must be enabled and show the day
		// number; disabled cells with the same number are passed over.
		for (int r = 2; r < cal.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) cal.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView v = (TextView) row.getChildAt(i);
				if (v.isEnabled() && v.getText().toString().equals(String.valueOf(day.get(Calendar.DATE))))
					return v;
			}
		}
		// When nothing matches, the caller's performClick throws NullPointerException.
		return null;
	}
}
