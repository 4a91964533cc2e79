/*
 * Base for handlers that own one operation key. When a polled batch matches that key and a user id
 * is stored, the subclass converts each map to T. The batch then goes to loopMsg, and registered
 * observers are notified with the same list.
 */
package com.selratix.weijian.controller.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.pref.UserPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MsgController<T> extends SupperController implements LoopMsgInterface{
	private static final String TAG = "SupperMsgController";
	private String oper;
	
	protected UserPreference mUserPreference;
	protected MsgObservable<T> mMsgObservable = new MsgObservable<T>();
	
	public MsgController(Context context, String oper) {
		super(context);
		this.oper = oper;
		this.mUserPreference = UserPreference.getInstance(context);
	}
	
	/**
	 * Returns true whenever the key matches, even if no user is stored or every conversion failed.
	 * A map that fails conversion is logged and skipped, so the rest still get through.
	 */
	public boolean ckLoopMsg(String oper, List<Map<String, String>> datas) {
		boolean result = false;
		if(this.oper.equals(oper)){
			String userId = mUserPreference.getId();
			if(!TextUtils.isEmpty(userId)){
				List<T> list = new ArrayList<T>();
				for (Map<String, String> data : datas) {
					try {
						list.add(msgFromStr(data));
					} catch (Exception e) {
						Log.e(TAG, "ckLoopMsg", e);
					}
				}
				
				if(!list.isEmpty()){
					loopMsg(list);
					mMsgObservable.notifyLoopMsg(list);
				}
			}
			result = true;
		}
	
		return result;
	}

	protected abstract T msgFromStr(Map<String, String> data);
	
	protected abstract void loopMsg(List<T> list);
	
	public void registerMsgObserver(MsgObserver<T> l){
		mMsgObservable.registerObserver(l);
	}
	
	public void unRegisterMsgObserver(MsgObserver<T> l){
		mMsgObservable.unregisterObserver(l);
	}
}
