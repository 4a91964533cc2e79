// Stand-in for material-calendarview (a 0.x fork): shows a month with arrows to page it, reports the picked day and draws decorators.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.SimpleArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {
	private static final int SELECTION_COLOR = 0xFF3F9FE0;
	private static final int WEEKS = 6;

	private final TextView title;
	private final DayView[] dayViews = new DayView[WEEKS * 7];
	private final List<DayViewDecorator> decorators = new ArrayList<>();
	private final WeekDayFormatter weekDayFormatter = new SimpleArrayWeekDayFormatter(
			new CharSequence[] {"日", "一", "二", "三", "四", "五", "六"});
	private OnDateChangedListener onDateChangedListener;
	private OnMonthChangedListener onMonthChangedListener;
	private CalendarDay currentMonth;
	private CalendarDay selectedDate;
	private boolean showOtherDates;

	public MaterialCalendarView(Context context) {
		this(context, null);
	}

	public MaterialCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float dp = getResources().getDisplayMetrics().density;
		int cell = Math.round(40 * dp);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		// The arrows are the only way to change month here; the library also pages by swiping.
		TextView prev = arrow(context, "‹", -1);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(16);
		TextView next = arrow(context, "›", 1);
		header.addView(prev, new LayoutParams(cell, cell));
		header.addView(title, new LayoutParams(0, cell, 1));
		header.addView(next, new LayoutParams(cell, cell));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout week = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(Color.GRAY);
			label.setText(weekDayFormatter.format(Calendar.SUNDAY + i));
			week.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int w = 0; w < WEEKS; w++) {
			LinearLayout row = new LinearLayout(context);
			for (int d = 0; d < 7; d++) {
				DayView day = new DayView(context);
				dayViews[w * 7 + d] = day;
				row.addView(day, new LayoutParams(0, cell, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		showMonth(new CalendarDay(Calendar.getInstance()));
	}

	private TextView arrow(Context context, String text, final int months) {
		TextView arrow = new TextView(context);
		arrow.setGravity(Gravity.CENTER);
		arrow.setTextSize(22);
		arrow.setText(text);
		arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = currentMonth.getCalendar();
				changeMonth(new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + months, 1));
			}
		});
		return arrow;
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		onDateChangedListener = listener;
	}

	public void setOnMonthChangedListener(OnMonthChangedListener listener) {
		onMonthChangedListener = listener;
	}

	public void setShowOtherDates(boolean showOtherDates) {
		this.showOtherDates = showOtherDates;
		showMonth(currentMonth);
	}

	public void addDecorator(DayViewDecorator decorator) {
		decorators.add(decorator);
		for (DayView v : dayViews) {
			v.invalidate();
		}
	}

	/** Selects the day and shows its month; listeners hear of a month change only. */
	public void setSelectedDate(Calendar calendar) {
		selectedDate = calendar == null ? null : new CalendarDay(calendar);
		if (selectedDate != null) {
			changeMonth(new CalendarDay(selectedDate.getYear(), selectedDate.getMonth(), 1));
		}
		showMonth(currentMonth);
	}

	public CalendarDay getSelectedDate() {
		return selectedDate;
	}

	private void changeMonth(CalendarDay month) {
		Calendar c = month.getCalendar();
		CalendarDay first = new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		if (first.equals(currentMonth)) {
			return;
		}
		showMonth(first);
		if (onMonthChangedListener != null) {
			onMonthChangedListener.onMonthChanged(this, first);
		}
	}

	private void showMonth(CalendarDay month) {
		currentMonth = new CalendarDay(month.getYear(), month.getMonth(), 1);
		Calendar c = (Calendar) currentMonth.getCalendar().clone();
		title.setText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		for (DayView v : dayViews) {
			v.bind(new CalendarDay(c), c.get(Calendar.MONTH) == currentMonth.getMonth());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private class DayView extends TextView implements OnClickListener {
		private final Paint selection = new Paint(Paint.ANTI_ALIAS_FLAG);
		private CalendarDay day;

		DayView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			selection.setColor(SELECTION_COLOR);
			setOnClickListener(this);
		}

		void bind(CalendarDay day, boolean inMonth) {
			this.day = day;
			setText(String.valueOf(day.getDay()));
			boolean selected = day.equals(selectedDate);
			setTextColor(selected ? Color.WHITE : inMonth ? Color.BLACK : Color.LTGRAY);
			setVisibility(inMonth || showOtherDates ? VISIBLE : INVISIBLE);
			setEnabled(inMonth);
			invalidate();
		}

		@Override
		public void onClick(View v) {
			selectedDate = day;
			showMonth(currentMonth);
			if (onDateChangedListener != null) {
				onDateChangedListener.onDateChanged(MaterialCalendarView.this, day);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (day != null && day.equals(selectedDate)) {
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - 2, selection);
			}
			super.onDraw(canvas);
			for (DayViewDecorator decorator : decorators) {
				if (day != null && decorator.shouldDecorate(day)) {
					decorator.decorate(canvas, this);
				}
			}
		}
	}
}
