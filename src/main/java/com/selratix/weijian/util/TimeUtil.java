package com.selratix.weijian.util;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 定时器：start 时发出开始消息，之后每隔 interval 发出一次间隔消息，
 * 累计超过 duration 后发出结束消息并停止；cancel 随时停止。
 */
public class TimeUtil {

	private Handler handler;
	private int whatStart;
	private int whatDelay;
	private int whatFinal;
	private long interval;
	private long duration;
	private long startTime;
	private boolean run;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (SystemClock.uptimeMillis() - startTime >= duration) {
				run = false;
				handler.sendEmptyMessage(whatFinal);
			} else {
				handler.sendEmptyMessage(whatDelay);
				handler.postDelayed(this, interval);
			}
		}
	};

	public void setHandler(Handler handler, int whatStart, int whatDelay, int whatFinal) {
		this.handler = handler;
		this.whatStart = whatStart;
		this.whatDelay = whatDelay;
		this.whatFinal = whatFinal;
	}

	public void setTime(long interval, long duration) {
		this.interval = interval;
		this.duration = duration;
	}

	public void start() {
		run = true;
		startTime = SystemClock.uptimeMillis();
		handler.sendEmptyMessage(whatStart);
		handler.postDelayed(tick, interval);
	}

	public void cancel() {
		run = false;
		handler.removeCallbacks(tick);
	}

	public boolean isRun() {
		return run;
	}
}
