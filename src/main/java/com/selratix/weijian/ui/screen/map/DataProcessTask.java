package com.selratix.weijian.ui.screen.map;

import android.os.Handler;
import android.os.Looper;

public class DataProcessTask extends Thread {

	/**
	 * Lazily created singleton. The check is not synchronized.
	 */
	private static DataProcessTask dpt = null;
	private Handler mHandler;

	public static DataProcessTask getInstence(){
		if(dpt == null){
			dpt = new DataProcessTask();
			// Calls run() directly rather than start(), so the looper loop runs on the calling
			// thread and this call does not return.
			dpt.run();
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
    	Looper.myLooper().quit();
    	mHandler = null;
    	super.interrupt();
    }

}
