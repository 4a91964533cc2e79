// Stand-in for the fork's EventDecorator: a coloured dot under each of the given days.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Collection;
import java.util.HashSet;

public class EventDecorator implements DayViewDecorator {
	private final HashSet<CalendarDay> dates;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public EventDecorator(Context context, int color, Collection<CalendarDay> dates) {
		this.dates = new HashSet<>(dates);
		paint.setColor(color);
		radius = 2.5f * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return dates.contains(day);
	}

	@Override
	public void decorate(Canvas canvas, View dayView) {
		canvas.drawCircle(dayView.getWidth() / 2f, dayView.getHeight() - 2 * radius, radius, paint);
	}
}
