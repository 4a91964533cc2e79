/*
 * Shows settings for one friend, who is picked by the "fid" intent extra. A switch mirrors the
 * lowest bit of the friend's auth value and sends changes through setTraceAuth, and a row deletes
 * the friend after a confirm dialog. On a successful delete, the friend's local messages and chat
 * conversation are removed, RESULT_OK is set and the screen finishes.
 */
package com.selratix.weijian.ui.me.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.easemob.chat.EMChatManager;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.view.SlideSwitchView;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

public class DelFriendActivity extends BaseMeActivity {
	private static final String TAG = "DelFriendActivity";
	
	private String friendId;
	private SlideSwitchView mSlideSwitchView;
	
	private ProgressingDialog pDialog;
	
	/**
	 * True only while the initial switch state is applied, so that assignment is not sent back to
	 * the server.
	 */
	private boolean isFirst;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getLayoutInflater().inflate(R.layout.activity_delfriend, rlBody, true);
		
		friendId = getIntent().getStringExtra("fid");
		// The friend is read from local storage, and its auth value below sets the switch.
		Friend friend = mFriendController.getByFriendId(friendId);
		
		pDialog = new ProgressingDialog(DelFriendActivity.this,R.string.deleting);
		
		tvTitle.setText(R.string.setting);
		mSlideSwitchView = (SlideSwitchView) findViewById(R.id.slideSwitch);
		
		isFirst = true;
		// Only the lowest bit counts: auth 3 gives 3&1 = 1, so the switch is on, and auth 2 gives
		// 0, so it is off.
		mSlideSwitchView.setChecked((friend.getAuth().intValue() & 1) == 1);
		isFirst = false;
		mSlideSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isFirst){
					int i = isChecked ? 1 : 0;
					// On is sent as 1 and off as 0. The callback is null, so the result is not
					// reported on screen.
					mFriendController.setTraceAuth(friendId, i, null);
				}
				
			}
		});
		
		findViewById(R.id.rl_delfriend).setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onPreview() {}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_delfriend:
			new BlueChoiceDialog(this).setMsg("确定删除该好友？").setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {

				@Override
				public void onOkClick(BlueChoiceDialog dialog) {
					deleteItem();
					dialog.dismiss();
				}

				@Override
				public void onCancelClick(BlueChoiceDialog dialog) {
					dialog.dismiss();
				}

			}).show();

			break;
		}
	}
	
	private void deleteItem() {
		pDialog.show();
		mFriendController.del(friendId, "", new WebCallback<JSONObject>() {

			@Override
			public void onProgress(AsyncHttpResponse resp, long downloaded,long total) {}
			
			@Override
			public void onConnect(AsyncHttpResponse resp) {}
			
			@Override
			public void onCompleted(Exception e, AsyncHttpResponse resp , int ret, JSONObject data) {
				// Only an exception-free ret 0 deletes the local data and closes the screen. Any
				// other outcome just dismisses the progress dialog.
				if (e == null && ret == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(DelFriendActivity.this, "删除成功");
							//删除消息
							MsgNewController.getInstance(getApplicationContext()).deleteFriendMsgById(friendId);
							MsgNewController.getInstance(getApplicationContext()).deleteLocationMsgByID(friendId);
							EMChatManager.getInstance().clearConversation(friendId);//删除对话
					        // RESULT_OK tells the calling screen that the friend is gone.
					        setResult(RESULT_OK);
							finish();
						}
					});
				}
				// Runs for every outcome, so the progress dialog never stays up after the request
				// returns.
				pDialog.dismiss();
			}
		});
	}

}
