/*
 * Hour and minute picker that keeps its value in one Calendar. Each wheel's change listener writes
 * its field straight into that Calendar. setCalendar copies a time in, then pushes it back to the
 * wheels through updateTime. The date part stays whatever Calendar.getInstance gave at
 * construction.
 */
package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.selratix.weijian.R;

import java.util.Calendar;
import java.util.Date;

public class MTimePicker extends FrameLayout {
	
	private MNumberPicker hourPicker;
	
	private MNumberPicker minPicker;
	
	/**
	 * Source of every getter's result; getCurrentCalendar returns this same instance, so changes
	 * made through it alter the getters but not the wheels.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	public MTimePicker(Context context) {
		this(context,null);
	}

	public MTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.time_picker, this, true);
		hourPicker = (MNumberPicker)findViewById(R.id.time_hours);
		minPicker = (MNumberPicker)findViewById(R.id.time_minutes);
		minPicker.setFormatter(MNumberPicker.TWO_DIGIT_FORMATTER);
		hourPicker.setFormatter(MNumberPicker.TWO_DIGIT_FORMATTER);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minPicker.setMinValue(0);
		minPicker.setMaxValue(59);
		minPicker.setOnValueChangedListener(new MNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(MNumberPicker picker, int oldVal, int newVal) {
				mCalendar.set(Calendar.MINUTE, newVal);
			}
		});
		hourPicker.setOnValueChangedListener(new MNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(MNumberPicker picker, int oldVal, int newVal) {
				mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
			}
		});
		// Starts the wheels at the hour and minute current at construction time.
		updateTime();
	}
	
	private void updateTime() {
		hourPicker.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
		minPicker.setValue(mCalendar.get(Calendar.MINUTE));
	}
	
	public int getHour(){
		return mCalendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute(){
		return mCalendar.get(Calendar.MINUTE);
	}
	
	/**
	 * Minutes since midnight, e.g. 13:45 gives 13*60+45 = 825.
	 */
	public int getHourMinute(){
		return mCalendar.get(Calendar.HOUR_OF_DAY)*60 + mCalendar.get(Calendar.MINUTE);
	}

	public Date getCurrentDate(){
		return mCalendar.getTime();
	}
	
	public Calendar getCurrentCalendar(){
		return mCalendar;
	}
	
	public void setCalendar(Calendar calendar){
		// Only hour and minute are copied; date, seconds and milliseconds keep their earlier
		// values.
		mCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		mCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		updateTime();
	}

}
