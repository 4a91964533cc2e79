// Stand-in for material-calendarview's OnMonthChangedListener: called when the shown month changes.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
	void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
