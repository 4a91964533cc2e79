package com.selratix.weijian.ui.screen.map;

import android.os.Handler;
import android.os.Looper;

public class DataProcessTask extends Thread {

	/**
	 * Lazily created singleton. The check is not synchronized.
	 */
	private static DataProcessTask dpt = null;
	private volatile Handler mHandler;

	public static DataProcessTask getInstence(){
		if(dpt == null){
			dpt = new DataProcessTask();
			// Starts the worker thread, which prepares its own looper and runs the loop, and
			// returns once its handler is set, so call() can post at once.
			dpt.start();
			while (dpt.mHandler == null) {
				Thread.yield();
			}
		}
		return dpt;
	}

	@Override
	public void run() {
        Looper.prepare();
        mHandler = new Handler();
        Looper.loop();
    }

    public void call(Runnable r){
    	mHandler.post(r);
    }

    @Override
    public void interrupt() {
    	mHandler.getLooper().quit();
    	mHandler = null;
    	super.interrupt();
    }

}
