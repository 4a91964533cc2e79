package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Number wheel: the platform NumberPicker, with a value listener that receives this class.
 */
public class MNumberPicker extends NumberPicker {

	/** Shows values as two digits, 7 as "07". */
	public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	};

	public MNumberPicker(Context context) {
		super(context);
	}

	public MNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(MNumberPicker.this, oldVal, newVal);
			}
		});
	}

	public interface OnValueChangeListener {
		void onValueChange(MNumberPicker picker, int oldVal, int newVal);
	}
}
