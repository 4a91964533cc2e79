/*
 * Countdown view that shows a large number, starting at 10, over a spinning beam image, and
 * vibrates between counts. onDraw drives the animation by invalidating itself each frame while
 * rotating. calculate detects a finished turn, and the driver Runnable restarts spinning after a
 * short pause. The listener hears when the count reaches zero.
 */
package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;

import com.selratix.weijian.R;
import com.selratix.weijian.common.DeviceUtil;

public class RestRotateBlock extends View {

	private int number = 10;
	private float degrees = 0.0f;
	private Bitmap bitmap;
	private Paint paint = new Paint();
	private int numpadtop;
	private boolean rotating = true;
	private boolean running = true;
	private onCountDownListener listener;
	private Handler handler = new Handler();
	private Vibrator vibrator;

	public RestRotateBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		Resources resources = context.getResources();
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.danger_beam);
		int pixeSize = DeviceUtil.dip2px(context, 160);
		paint.setAntiAlias(true);
		paint.setTextSize(pixeSize);
		paint.setColor(0xFF000000);
		paint.setFakeBoldText(true);
		// Baseline offset that sits the digits roughly centred vertically: a quarter of the text
		// size below the view's middle.
		this.numpadtop = pixeSize / 4;
	}

	public void cancel() {
		this.number = 0;
		this.running = false;
		this.rotating = false;
		// Drops a pending restart so the spin cannot resume after cancelling.
		handler.removeCallbacks(driver);
		vibrator.cancel();
	}

	private void calculate() {
		// Each frame adds 8 degrees, so a turn takes 45 frames. Then the count drops, spinning
		// pauses for 200 ms while the device vibrates for 400 ms. When the count hits zero, a set
		// listener is told and vibration is stopped.
		if (this.number > 0 && this.degrees >= 360) {
			this.number--;
			this.degrees = 0;
			this.rotating = false;
			if (this.number <= 0) {
				if(this.listener != null){
					this.listener.onTimeEnd();
					vibrator.cancel();
				}
			} else {
				handler.postDelayed(driver, 200);
				vibrator.vibrate(400);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		calculate();
		if (this.number > 0) {
			int mx = this.getWidth() >> 1;
			int my = this.getHeight() >> 1;
			if (this.rotating) {
				// Saving and restoring keeps the rotation to the beam alone, so the number text is
				// drawn upright.
				int sc = canvas.save();
				canvas.rotate(degrees, mx, my);
				int left = mx - (bitmap.getWidth() >> 1);
				int top = my - (bitmap.getHeight() >> 1);
				canvas.drawBitmap(bitmap, left, top, null);
				this.degrees += 8;
				canvas.restoreToCount(sc);
				this.invalidate();
			}
			String numpad = String.valueOf(this.number);
			float textWidth = paint.measureText(numpad) / 2;
			canvas.drawText(numpad, mx - textWidth, this.numpadtop + my, paint);
		}
		super.onDraw(canvas);
	}

	public void setOnCountDownListener(onCountDownListener listener) {
		this.listener = listener;
	}

	private Runnable driver = new Runnable() {
		@Override
		public void run() {
			// Skips restarting once cancel has run or the count is over.
			if (running && number > 0) {
				rotating = true;
				invalidate();
			}
		}
	};

	public interface onCountDownListener {
		void onTimeEnd();
	}
}
