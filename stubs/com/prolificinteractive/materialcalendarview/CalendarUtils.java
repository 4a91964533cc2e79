// Stand-in for the fork's CalendarUtils: checks that a picked day or month has already come.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public class CalendarUtils {

	/** True when the day is today or earlier. */
	public static boolean valiNextDay(Calendar day) {
		Calendar today = Calendar.getInstance();
		return key(day, day.get(Calendar.DAY_OF_MONTH)) <= key(today, today.get(Calendar.DAY_OF_MONTH));
	}

	/** True when the month is this month or earlier. */
	public static boolean valiNextMonth(Calendar month) {
		Calendar today = Calendar.getInstance();
		return key(month, 0) <= key(today, 0);
	}

	private static int key(Calendar c, int day) {
		return (c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH)) * 32 + day;
	}
}
