/*
 * Draws a filled circle centred in the view and then lets ImageView paint its image on top. When
 * the border thickness is positive, a stroked ring of the same radius is drawn over the fill.
 * Colors and thickness come from color resources, overridden by XML attributes in init. The radius
 * starts at 128 pixels and is changed through setRadius. getExtraDrawable renders the same output
 * into an offscreen bitmap.
 */
package com.selratix.weijian.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selratix.weijian.R;

@SuppressLint("WrongCall")
public class FenceRadiusImageView extends ImageView {

	private Paint mPaint;

	private int mRadius = 128;
	private int mBorderThickness = 2;

	private int mBorderColor;
	private int mBorderContentColor;

	public FenceRadiusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public FenceRadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FenceRadiusImageView(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Without attributes only setWillNotDraw(false) runs, so both colors stay 0 and the thickness
	 * stays at 2 pixels.
	 */
	private void init(AttributeSet attrs) {
		if (null == attrs) {
			setWillNotDraw(false);
		} else {
			TypedArray aArray = getContext().obtainStyledAttributes(attrs, R.styleable.FenceRadiusImageView);
			
			mBorderContentColor = getResources().getColor(R.color.fence_border_content_color);
			mBorderColor = getResources().getColor(R.color.fence_border_color);

			// styleable indexes: 0 thickness, 1 border color, 2 content color
			mBorderThickness = aArray.getDimensionPixelSize(0, mBorderThickness);
			mBorderColor = aArray.getColor(1, mBorderColor);
			mBorderContentColor = aArray.getColor(2,
					mBorderContentColor);
			aArray.recycle();
		}
	}

	/**
	 * The Paint and the draw filter are created only on the first call, and the filter is set on
	 * that first canvas.
	 */
	private void drawCanvas(Canvas canvas) {
		if (null == mPaint) {
			mPaint = new Paint();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		}
		
		// The integer division happens before the conversion to float, so a view 101 pixels wide
		// gives cx = 50, not 50.5.
		final float cx = getWidth() / 2, cy = getHeight() / 2;

		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mBorderContentColor);
		canvas.drawCircle(cx, cy, 1f * mRadius, mPaint);

		// The ring is stroked on the same radius as the fill, so half the stroke width lies
		// outside the filled circle.
		if (mBorderThickness > 0) {
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setColor(mBorderColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderThickness);
			canvas.drawCircle(cx, cy, mRadius, mPaint);
		}

	}
	
	/**
	 * The view must already be laid out, because a width or height of 0 makes Bitmap.createBitmap
	 * throw. The direct onDraw call here is what the WrongCall suppression on the class covers.
	 */
	public Drawable getExtraDrawable(){
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		onDraw(new Canvas(bitmap));
		return new BitmapDrawable(getResources(), bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCanvas(canvas);
		super.onDraw(canvas);
	}

	/**
	 * postInvalidate lets this be called from threads other than the UI thread; passing the
	 * current radius skips the redraw.
	 */
	public void setRadius(int radius) {
		if (mRadius != radius) {
			mRadius = radius;
			postInvalidate();
		}
	}

	public int getRadius() {
		return mRadius;
	}
}
