package com.selratix.weijian.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it; a horizontal slide
 * sets it (right on, left off). Changes reach the CompoundButton.OnCheckedChangeListener.
 */
public class SlideSwitchView extends CompoundButton {

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFD8D8D8;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mTouchSlop;
	private float mDownX;

	public SlideSwitchView(Context context) {
		this(context, null);
	}

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		float cx = isChecked() ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop)
				setChecked(dx > 0);
			else
				performClick();
			break;
		}
		return true;
	}
}
