// Stand-in for material-calendarview's DayViewDecorator: marks chosen days of the calendar.
package com.prolificinteractive.materialcalendarview;

import android.graphics.Canvas;
import android.view.View;

public interface DayViewDecorator {
	boolean shouldDecorate(CalendarDay day);

	/** Draws the mark over the day's cell. */
	void decorate(Canvas canvas, View dayView);
}
