// Stand-in for material-calendarview's CalendarDay: one day (year, month, day of month).
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

public final class CalendarDay {
	private final int year;
	private final int month;
	private final int day;
	private Calendar calendar;

	public CalendarDay(Calendar calendar) {
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	CalendarDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** The day at midnight; the same instance on each call. */
	public Calendar getCalendar() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, month, day);
		}
		return calendar;
	}

	public Date getDate() {
		return getCalendar().getTime();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CalendarDay)) {
			return false;
		}
		CalendarDay other = (CalendarDay) o;
		return year == other.year && month == other.month && day == other.day;
	}

	@Override
	public int hashCode() {
		return year * 10000 + month * 100 + day;
	}

	@Override
	public String toString() {
		return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
	}
}
