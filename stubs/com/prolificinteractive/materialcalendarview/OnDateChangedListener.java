// Stand-in for material-calendarview's OnDateChangedListener: called when the user picks a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateChangedListener {
	void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
