package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar for a duration in minutes: the arc from the top, clockwise to the finger, is
 * the value (a full turn is one day); the value is written in the middle.
 */
public class CircleSeekBar extends View {

	private static final int MAX = 24 * 60;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mValue;
	private OnCircleSeekBarChangeListener mListener;

	public CircleSeekBar(Context context) {
		super(context);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getValue() {
		return mValue;
	}

	public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(0xFF2D9BE8);
		canvas.drawArc(mOval, -90, 360f * mValue / MAX, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(r / 3f);
		canvas.drawText(mValue / 60 + "小时" + mValue % 60 + "分", cx, cy + r / 9f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Angle clockwise from 12 o'clock, 0-360.
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			if (angle < 0)
				angle += 360;
			int value = (int) Math.round(angle / 360 * MAX);
			if (value != mValue) {
				mValue = value;
				if (mListener != null)
					mListener.onProgressChanged(this, value, true);
				invalidate();
			}
		}
		return true;
	}

	public interface OnCircleSeekBarChangeListener {
		void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser);
	}
}
