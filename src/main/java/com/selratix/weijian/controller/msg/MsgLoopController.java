/*
 * Polls the server for the newest messages, groups them by their Oper field, marks them received
 * and hands each group to the registered message handlers. The constructor registers the friend
 * and position handlers, which receive groups in that order. readMsg wraps the caller's callback
 * so handlers are notified before the caller sees the result. The returned future is re-parented
 * onto the mark-received request once that starts, so cancelling it reaches whichever request is
 * in flight.
 */
package com.selratix.weijian.controller.msg;

import android.content.Context;
import android.util.Log;

import com.selratix.weijian.controller.common.SupperController;
import com.selratix.weijian.controller.msg.friend.FriendMsgController;
import com.selratix.weijian.controller.msg.pos.PosMsgController;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.network.core.callback.WebCallbackWrapper;
import com.selratix.weijian.network.help.MsgNetworkHelp;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MsgLoopController extends SupperController{
	private static final String TAG = "MsgLoopController";
	private static MsgLoopController mInstance;
	
	/**
	 * Lazily creates one shared instance from the first context passed in; contexts passed later
	 * are ignored.
	 */
	final public static MsgLoopController getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		} else {
			synchronized (MsgLoopController.class) {
				if (mInstance == null) {
					mInstance = new MsgLoopController(context);
				}
			}
		}
		return mInstance;
	}
	
	public MsgLoopController(Context context) {
		super(context);
		this.mMsgNetworkHelp = MsgNetworkHelp.getInstance(context);
		addLoopMsgInterface(FriendMsgController.getInstance(context));
		addLoopMsgInterface(PosMsgController.getInstance(context));
	}
	
	/**
	 * Finds the handler by type rather than by position, and returns null if none is registered.
	 */
	public FriendMsgController getFriendMsgController(){
		FriendMsgController result = null;
		for (LoopMsgInterface lmi : loopList) {
			if(lmi instanceof FriendMsgController){
				result = (FriendMsgController) lmi;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same type-based lookup, here for the position handler.
	 */
	public PosMsgController getpPosMsgController(){
		PosMsgController result = null;
		for (LoopMsgInterface lmi : loopList) {
			if(lmi instanceof PosMsgController){
				result = (PosMsgController) lmi;
				break;
			}
		}
		return result;
	}
	
	private void addLoopMsgInterface(LoopMsgInterface l){
		loopList.add(l);
	}
	
	MsgNetworkHelp mMsgNetworkHelp;
	List<LoopMsgInterface> loopList = new ArrayList<LoopMsgInterface>();
	List<LoopSysInterface> loopSysList = new ArrayList<LoopSysInterface>();
	
	public SimpleFuture<Object> readMsg(final WebCallback<Map<String, List<Map<String, String>>>> callback){
		return newReadNewest(new WebCallbackWrapper<Map<String, List<Map<String, String>>>>(callback) {
			// Handlers are notified only on ret 0 with data, and before super passes the result on
			// to the wrapped callback.
			public void onCompleted(Exception e, com.koushikdutta.async.http.AsyncHttpResponse resp, int ret, Map<String, List<Map<String, String>>> data) {
				if(ret == 0 && data != null){
					notifyLoopMsg(data);
				}
				super.onCompleted(e, resp, ret, data);
			};
		});
	}
	
	/**
	 * Synchronized only while the request is issued; the callbacks run later. A non-zero ret is
	 * forwarded with null data, and an empty grouping is returned at once. Otherwise the grouped
	 * messages reach the caller only after the mark-received call completes, and that call's
	 * error, response and ret replace those of the read request.
	 */
	private synchronized SimpleFuture<Object> newReadNewest(final WebCallback<Map<String, List<Map<String, String>>>> callback){
		final SimpleFuture<Object> result = new SimpleFuture<Object>();
		
		// The bridge itself gets a null callback; the anonymous overrides forward connect and
		// progress events to the caller.
		SimpleFuture<List<Map<String, String>>> readNewest = mMsgNetworkHelp.readNewest("WebJSONRespParser", new RequestCallbackBridge<List<Map<String, String>>>(null) {
			public void onConnect(com.koushikdutta.async.http.AsyncHttpResponse response) {
				callback.onConnect(response);
			};
			
			public void onProgress(com.koushikdutta.async.http.AsyncHttpResponse response, long downloaded, long total) {
				callback.onProgress(response, downloaded, total);
			};
			
			public void onCompleted(final Exception e, final com.koushikdutta.async.http.AsyncHttpResponse resp, final int ret, final List<Map<String, String>> data) {
				if(ret != 0){
					callback.onCompleted(e, resp, ret, null);
				} else {
					final HashMap<String, List<Map<String, String>>> loopMsg = loopMsg(data);
					
					if(loopMsg.isEmpty()){
						callback.onCompleted(e, resp, ret, loopMsg);
					} else {
						// 标记为已读后再回调
						SimpleFuture<JSONObject> markReaded = markReaded(getMsgId(loopMsg), new WebCallback<JSONObject>() {
							@Override
							public void onConnect(AsyncHttpResponse resp) {}
							@Override
							public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {}
							
							@Override
							public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
								callback.onCompleted(e, resp, ret, loopMsg);
								
								if(e != null){
									Log.e(TAG, "markReaded error", e);
								}
							}
						});
						// Points the outer future at the second request so that cancellation
						// follows it.
						result.setParent(markReaded);
					}
				}
			};
		});
		// Links the returned future to the read request; the mark-received branch may later
		// replace this parent.
		result.setParent(readNewest);
		return result;
	}
	
	/**
	 * Joins every message's _id across all groups with commas. For example, ids a, b and c give
	 * "a,b,c" once the trailing comma is dropped.
	 */
	private String getMsgId(HashMap<String, List<Map<String, String>>> loopMsg) {
		String result = "";
		StringBuilder msgIds = new StringBuilder();
		for (List<Map<String, String>> msgs : loopMsg.values()) {
			for (Map<String, String> map : msgs) {
				msgIds.append(map.get("_id")).append(",");
			}
		}
		
		if(msgIds.length() != 0){
			msgIds.deleteCharAt(msgIds.length()-1);
		}
		
		result = msgIds.toString();
		return result;
	}
	
	private SimpleFuture<JSONObject> markReaded(String msgids, WebCallback<JSONObject> callback){
		return mMsgNetworkHelp.markReceived(msgids, "WebJSONSimpleRespParser", new RequestCallbackBridge<JSONObject>(callback));
	}
	
	/**
	 * Groups messages by their Oper value and keeps the server's order within each group; messages
	 * with no Oper share the null key.
	 */
	private HashMap<String, List<Map<String, String>>> loopMsg(List<Map<String, String>> data) {
		HashMap<String, List<Map<String, String>>> parserResult = new HashMap<String, List<Map<String,String>>>();
		
		int len = data.size();
		for (int i = 0; i < len; i++) {
			Map<String, String> maps = data.get(i);
			String oper = maps.get("Oper");
			
			List<Map<String, String>> dataLists = parserResult.get(oper);
			if(dataLists == null){
				dataLists = new ArrayList<Map<String,String>>();
				parserResult.put(oper, dataLists);
			}
			dataLists.add(maps);
			
			if(dataLists.isEmpty()){
				parserResult.remove(oper);
			}
		}
		
		return parserResult;
	}
	
	/**
	 * Offers every group to every handler. Each handler compares the key itself, so one group can
	 * reach several handlers.
	 */
	private void notifyLoopMsg(Map<String, List<Map<String, String>>> msgmaps){
		for (Map.Entry<String, List<Map<String, String>>> entry : msgmaps.entrySet()) {
			for (LoopMsgInterface l : loopList) {
				if(l.ckLoopMsg(entry.getKey(), entry.getValue())){
				}
			}
		}
	}

	/**
	 * Sends a help request and parses the reply as a two-dimensional string array.
	 */
	public SimpleFuture<String[][]> sendHelp(final WebCallback<String[][]> callback) {
		return mMsgNetworkHelp.sendHelp("WebArrParser", new RequestCallbackBridge<String[][]>(callback));
	}
}
