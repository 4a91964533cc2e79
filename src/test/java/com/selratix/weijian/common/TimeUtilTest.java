package com.selratix.weijian.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilTest {

	@Test
	public void storedTimesRoundTripAndReformat() {
		// Stored times use the yyyy-MM-dd HH:mm:ss form.
		long t = TimeUtil.formatTimeToLong("2024-03-05 07:08:09");
		assertEquals("2024-03-05 07:08:09", TimeUtil.formatTime(t));
		assertEquals("07:08", TimeUtil.trackTime("2024-03-05 07:08:09"));
		assertEquals("03-05 07:08", TimeUtil.msgFormatDateTime("2024-03-05 07:08:09"));
		// Text that is not a stored time is shown as it came.
		assertEquals("刚刚", TimeUtil.msgFormatDateTime("刚刚"));
		assertEquals(0, TimeUtil.formatTimeToLong(null));
	}

	@Test
	public void stayLengthAndLineHeight() {
		// 65 min 59 s shows as 1 hour 5 minutes, so leftover seconds are dropped. An end before
		// the start gives 0 minutes.
		assertEquals("1小时5分钟", TimeUtil.calculateUCTime("2024-03-05 07:00:00", "2024-03-05 08:05:59"));
		assertEquals("0分钟", TimeUtil.calculateUCTime("2024-03-05 08:00:00", "2024-03-05 07:00:00"));
		// Not linear in the span: 65 minutes give 36, but four days give only 150.
		assertEquals(36, TimeUtil.calculateUCTimeScale("2024-03-05 07:00:00", "2024-03-05 08:05:00"));
		assertEquals(150, TimeUtil.calculateUCTimeScale("2024-03-01 00:00:00", "2024-03-05 00:00:00"));
	}

	@Test
	public void daysAreRequestedAsYyyyMmDdAndStepWithoutTouchingTheArgument() {
		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.MARCH, 1);
		// Stepping back crosses the leap day (03-01 to 02-29), and the next line shows that day
		// itself did not move.
		assertEquals("20240229", TimeUtil.dayToString(TimeUtil.proCalendar(day)));
		assertEquals("20240301", TimeUtil.dayToString(day));
		assertEquals("20240302", TimeUtil.dayToString(TimeUtil.nextCalendar(day)));
		assertEquals("03月01日", TimeUtil.formatTraceDay(day));

		// Compared against the device's current date.
		assertTrue(TimeUtil.dayIsToDay(TimeUtil.dayToString(Calendar.getInstance())));
		assertFalse(TimeUtil.dayIsToDay("20240301"));
	}
}
