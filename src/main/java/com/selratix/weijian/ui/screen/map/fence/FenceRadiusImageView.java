/*
 * An ImageView that paints a filled circle of mRadius pixels, centered in the view, underneath its
 * normal image, with an optional ring around it in a second color. When the view is built from
 * XML, the fill color, ring color and ring thickness come from its attributes, falling back to two
 * color resources and 2 pixels. setRadius redraws only on a real change, and getExtraDrawable
 * turns the current rendering into a bitmap drawable.
 */
package com.selratix.weijian.ui.screen.map.fence;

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
	
	private int mRadius = 128;
	private Paint mPaint;
	private int mBorderThickness = 2;
	private int mBorderColor;
	private int mBorderContentColor;

	public FenceRadiusImageView(Context context) {
		super(context);
		init(null);
	}

	public FenceRadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FenceRadiusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		if (attrs == null) {
			this.setWillNotDraw(false);
		} else {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FenceRadiusImageView);
			mBorderContentColor = getResources().getColor(R.color.fence_border_content_color);
			mBorderColor = getResources().getColor(R.color.fence_border_color);
			// Indices 0 to 2 are positions within the FenceRadiusImageView styleable, so they
			// depend on its attribute order; each falls back to the value already held.
			mBorderThickness = ta.getDimensionPixelSize(0, mBorderThickness);
			mBorderColor = ta.getColor(1, mBorderColor);
			mBorderContentColor = ta.getColor(2, mBorderContentColor);
			ta.recycle();
		}
	}
	
	private void drawCanvas(Canvas canvas){
		// The paint is created once and then reused, and the anti-alias draw filter is set only on
		// the canvas of this first call.
		if(mPaint == null){
			mPaint = new Paint();
			// 很清楚的圆心圈，抗锯齿（消除锯齿）设置
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		}
		// The integer division happens before the float conversion, so an odd size rounds down: a
		// width of 101 gives cx 50.
		float cx = getWidth() / 2;
		float cy = getHeight() / 2;

		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mBorderContentColor);
		canvas.drawCircle(cx, cy, mRadius * 1f, mPaint);

		// The stroke is centered on the circle's edge, so with radius 128 and thickness 2 the ring
		// spans 127 to 129 pixels from the center.
		if (mBorderThickness > 0) {
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setColor(mBorderColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderThickness);
			canvas.drawCircle(cx, cy, mRadius, mPaint);
		}
	}
	
	public Drawable getExtraDrawable(){
		// This needs a laid-out view, because a zero width or height makes createBitmap throw;
		// onDraw then renders both the circle and the image into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmap); 
        onDraw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawCanvas(canvas);
		// The circle is drawn first so the ImageView's own drawable appears on top of it.
		super.onDraw(canvas);
	}
	
	/**
	 * 加上这一下子，便能外显自动地绘画
	 */
	public void setRadius(int radius){
		// Unchanged values skip the redraw, and postInvalidate may be called from any thread.
		if(mRadius != radius){
			mRadius = radius;
			postInvalidate();
		}
	}
	
	public int getRadius(){
		return mRadius;
	}

}
