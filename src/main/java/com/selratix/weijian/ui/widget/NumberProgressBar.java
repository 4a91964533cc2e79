package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0-100) with the percentage written at the end of the reached part.
 * Each change is reported to the OnProgressBarListener.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;
	private OnProgressBarListener mListener;

	public NumberProgressBar(Context context) {
		super(context);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnProgressBarListener(OnProgressBarListener listener) {
		mListener = listener;
	}

	public void incrementProgressBy(int by) {
		setProgress(mProgress + by);
	}

	/** Kept within 0-100. */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		if (mListener != null)
			mListener.onProgressChange(mProgress, MAX);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (16 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float cy = getHeight() / 2f;
		mPaint.setTextSize(getHeight() * 0.7f);
		float textWidth = mPaint.measureText(text);
		float reachedEnd = (getWidth() - textWidth) * mProgress / MAX;
		mPaint.setStrokeWidth(getHeight() / 6f);
		mPaint.setColor(0xFF2D9BE8);
		canvas.drawLine(0, cy, reachedEnd, cy, mPaint);
		canvas.drawText(text, reachedEnd, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(reachedEnd + textWidth, cy, getWidth(), cy, mPaint);
	}
}
