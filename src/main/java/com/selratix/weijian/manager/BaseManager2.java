/*
 * Base for managers that report changes in two ways: a DataSetObservable for whole-data observers,
 * and Manager2Listener callbacks for each request. Each post method wraps its listener call in a
 * Runnable and passes it to postToMain, so the callback runs on the main thread.
 */
package com.selratix.weijian.manager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseManager2 {
	// 数据内容变化通知对象
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	
	
	Context mContext;
	Handler mMainHandler;

	protected BaseManager2(Context context) {
		mContext = context;
		// Bound to the main looper so that postToMain can reach the main thread from any calling
		// thread.
		mMainHandler = new Handler(Looper.getMainLooper());
	}
	
	public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }


    protected void postToMain(Runnable r){
    	// On the main thread the Runnable runs inline, so the callback happens before this method
    	// returns. From any other thread it is queued and runs later, in posting order.
    	if(Looper.myLooper() == Looper.getMainLooper()){
    		r.run();
    	}else{
    		mMainHandler.post(r);
    	}
    }
    
    
    protected void postStart(final Manager2Listener listener){
    	postToMain(new Runnable(){
    		public void run() {
    			listener.onStart();
    		}
    	});
    }
    
    protected void postProgress(final Manager2Listener listener, final int bytesWritten, final int totalSize) {
    	postToMain(new Runnable(){
    		public void run() {
    			listener.onProgress(bytesWritten, totalSize);
    		}
    	});
    }
    
    protected void postFinish(final Manager2Listener listener){
    	postToMain(new Runnable(){
    		public void run() {
    			listener.onFinish();
    		}
    	});
    }
    
    protected void postSuccess(final Manager2Listener listener){
    	postToMain(new Runnable(){
    		public void run() {
    			listener.onSuccess();
    		}
    	});
    }
    
    /**
     * The Runnable captures throwable and passes it to onFailure unchanged.
     */
    protected void postFailure(final Manager2Listener listener, final Throwable throwable){
    	postToMain(new Runnable(){
    		public void run() {
    			listener.onFailure(throwable);
    		}
    	});
    }
       
   
}
