/*
 * Message list fragment: it loads location messages from the message controller into positionMsg
 * and shows them in a pull-to-refresh RecyclerView. It reloads whenever the controller notifies it
 * or a pull refresh succeeds. After a reload, positionMsg starts with one synthetic entry: an
 * empty one when there are no messages, or a non-empty one while the deleteFirst preference is
 * unset. Each reload replaces the list object, so it is followed by handing the new list to the
 * adapter. Swiping a row deletes that message, tapping a row opens its detail screen, and the
 * clear action in the host activity deletes all messages after a confirmation.
 */
package com.selratix.weijian.ui.msg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.selratix.weijian.R;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.msg.MsgObserver;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.SysPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseFragment;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MainSafeFragment extends BaseFragment<MainActivity> implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener,FriendDataObserver {

	private static final String GUIDE_FTAG = "MainMsgFragment2";
	private MsgPostionAdapter msgPostionAdapter;
	private Bundle bundle;

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
	private RecyclerView mRecyclerView;
	/**
	 * Backing list for the adapter. getLocationMsgs reassigns it, so after each reload the adapter
	 * must be given the new list with setList.
	 */
	private List<LocationMsg> positionMsg = new ArrayList<LocationMsg>();
	private MsgNewController mMsgNewController;
	private SysPreference mSysPreference;
	ImageController mImageController;

	ImageHelp<ImageView> mImageHelp = new ImageHelp<ImageView>();
	/**
	 * ImageHelp calls this when an image id has loaded. On the UI thread it decodes the stored
	 * bytes once and sets the bitmap on each waiting ImageView whose tag still equals that id,
	 * because a recycled row may by then show another image. Missing or undecodable data leaves
	 * the views unchanged.
	 */
	private ImageHelp.ImageHelpCallback<ImageView> mImageHelpCallback = new ImageHelp.ImageHelpCallback<ImageView>() {
		@Override
		public void onCallback(ArrayList<String> onlyStrs, final ArrayList<ImageView> cookies, final String imgid) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					byte[] data = mImageController.getImage(imgid);
					if (data != null) {
						Bitmap b = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						if (b == null)
							return;

						for (ImageView cookie : cookies) {
							if (!imgid.equals(cookie.getTag()))
								continue;
							cookie.setImageBitmap(b);
						}
					}
				}
			});
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


        View rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_msg_main2, null, false);

		bundle = savedInstanceState;
		// The clear button belongs to the host activity's layout, so it is looked up there rather
		// than in rootView.
		getActivity().findViewById(R.id.tv_msg_clear).setOnClickListener(this);
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView)rootView.findViewById(R.id.pull_refresh_listview);
		getLayoutInflater(savedInstanceState).inflate(R.layout.item_msg_empty, null, false);
		mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		mRecyclerView.setHasFixedSize(true);

		mImageController = ImageController.getInstance(getActivity()
				.getApplicationContext());
		// ImageHelp is initialised before the adapter receives it and is destroyed in onDestroy.
		mImageHelp.init(mActivity, mImageHelpCallback);

		mSysPreference = SysPreference.getInstance(getActivity().getApplicationContext());

		mMsgNewController = MsgNewController.getInstance(mActivity
				.getApplicationContext());

		// This registration is paired with the unregistration in onDestroy; the observer reloads
		// the list on controller events.
		mMsgNewController.registerMsgObserver(mMsgObserver);
		
		mFenceController = FenceController.getInstance(mActivity.getApplicationContext());

		// The list is loaded before the adapter is created, so the first layout already has rows.
		getLocationMsgs();

		msgPostionAdapter = new MsgPostionAdapter(mActivity,
                positionMsg, mImageHelp);

		mRecyclerView.setAdapter(msgPostionAdapter);

		
		mPullToRefreshRecyclerView.setOnRefreshListener(this);

		// Swipes are horizontal because setIsVertical is false, and the same touch listener also
		// reports plain taps through the item touch callback.
		SwipeDismissRecyclerViewTouchListener touchListener =
                new SwipeDismissRecyclerViewTouchListener.Builder(
                        mRecyclerView,
                        new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // The empty placeholder cannot be swiped away; real messages and
                                // the leading non-empty entry can.
                                return !positionMsg.get(position).getIsEmpty();
                            }

                            @Override
                            public void onDismiss(View v) {
                                int position = mRecyclerView.getChildPosition(v);
                                LocationMsg locationMsg = positionMsg.get(position);
                                // Swiping the row at index 0 sets deleteFirst, so later reloads
                                // stop inserting the leading non-empty entry.
                                if(position == 0){
                                    mSysPreference.setDeleteFirst(true);
                                }
                                mMsgNewController.deleteMsgByID(locationMsg.getMsgid());
                                Toast.makeText(mActivity.getBaseContext(),"删除成功",Toast.LENGTH_LONG).show();
                                if((positionMsg.size() == 1 && (locationMsg.getMsgid() == null)) || positionMsg.size() == 0) {
                                }
                            }
                        })
                        .setIsVertical(false)
                        .setItemTouchCallback(
                                new SwipeDismissRecyclerViewTouchListener.OnItemTouchCallBack() {
                                    @Override
                                    public void onTouch(int position) {
                                        // Only entries with a non-null read flag respond. An
                                        // unread one is first marked read in memory and through
                                        // the controller. Then oper 1 opens the urgent screen and
                                        // any other oper opens the fence screen.
                                        LocationMsg msg = positionMsg.get(position);
                                        if (msg.getRead() != null ) {
                                            if (!msg.getRead()){
                                                msg.setRead(true);
                                                mMsgNewController.readPosMsgById(msg.getMsgid());
                                            }
                                            if (1 == (msg.getOper().intValue())) {
                                                UrgentFriendActivity2.startActivity(mActivity,msg.getMsgid());
                                            } else {
                                                FenceMsgActivity2.startActivity(mActivity,msg.getMsgid());
                                            }
                                        }
                                    }
                                })
                        .create();
		mRecyclerView.setOnTouchListener(touchListener);


		mActivity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}
	@Override
	public void onResume() {
		super.onResume();

		// Analytics page start is reported on resume, and page end on destroy.
		MobclickAgent.onPageStart(GUIDE_FTAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageHelp.destroy();
		// Unregistering stops controller events from reaching this destroyed fragment.
		mMsgNewController.unRegisterMsgObserver(mMsgObserver);
		MobclickAgent.onPageEnd(GUIDE_FTAG);
	}

	@Override
	public void onRefresh(final PullToRefreshBase refreshView) {
		Log.i(GUIDE_FTAG, "pull data to refresh");
		// pos requests new location messages over the network, and the result arrives in
		// onCompleted.
		mMsgNewController.pos(new WebCallback<JSONObject>() {
			@Override
			public void onConnect(AsyncHttpResponse resp) {
			}

			@Override
			public void onProgress(AsyncHttpResponse resp, long downloaded,
					long total) {
			}

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse resp,
					int ret, JSONObject data) {
				// With no activity to post to, the result is dropped and refreshCompleted is not
				// called.
				if (mActivity == null) {
					return;
				}
				// The list is reloaded only on a successful response, on the UI thread that reads it
				// and before refreshCompleted; isMath records whether the server sent any new entries
				// and drives the toast text.
				if (e == null && ret == 0) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getLocationMsgs();
							msgPostionAdapter.setList(positionMsg);
						}
					});
					// isMath becomes true when the response's data array has at least one element:
					// three new entries give true, an empty array gives false.
					JSONArray jsonArray = data.optJSONArray("data");
					
					if(jsonArray.length() == 0){
						isMath = false;
					}
					else {
						isMath = true;
					}

				}

				// Reached on errors as well as on success, so the pull indicator is stopped
				// whenever an activity is still attached.
				refreshCompleted(refreshView);
			}

		});
	}
	
	private boolean isMath;

	/**
	 * Reports the result and ends the pull animation on the UI thread. It reads getActivity so
	 * that a detached fragment simply returns.
	 */
	private void refreshCompleted(final PullToRefreshBase refreshView) {

		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The success toast needs more than one row and new server data. A placeholder
				// plus three messages (size 4) with isMath true shows success, while the lone
				// empty placeholder (size 1) always shows the no-new-messages text.
				if (positionMsg.size() > 1 && isMath) {
					ToastUtil.showToast(mActivity,"刷新成功");
				} else {
					ToastUtil.showToast(mActivity,"暂无新消息");
				}

				if (msgPostionAdapter != null ) {
					if (positionMsg.size() > 1)
						msgPostionAdapter.notifyDataSetChanged();

				}


				if (mPullToRefreshRecyclerView != null) {
					mPullToRefreshRecyclerView.onRefreshComplete();
				}

				// Stamps the pull header with the current time as the last update.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pull_to_refresh_refreshing_last_time_label,
								TimeUtil.refreshLastTimeLabel(Calendar
										.getInstance().getTime())));
			}
		});
	}

    @Override
    public void notifyFriendRefresh() {
    }
	
	FenceController mFenceController;

	/**
	 * Replaces positionMsg with the controller's list and inserts a synthetic first entry. For
	 * example, two messages with deleteFirst unset give three rows, and with deleteFirst set give
	 * two rows. No messages give one empty row. Any exception is swallowed, so the list can end up
	 * without its placeholder.
	 */
	private void getLocationMsgs() {
		try {
			positionMsg = mMsgNewController.getLocationMsgs();
			if (positionMsg.size() == 0) {
				LocationMsg locationMsg = new LocationMsg();
				locationMsg.setIsEmpty(true);
				positionMsg.add(0, locationMsg);
			} else if (!mSysPreference.isDeleteFirst()) {
				LocationMsg locationMsg = new LocationMsg();
				locationMsg.setIsEmpty(false);
				positionMsg.add(0, locationMsg);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Loop and load events both reload the list on the UI thread, hand it to the adapter and
	 * redraw; delete events do nothing here.
	 */
	private MsgObserver mMsgObserver = new MsgObserver() {

		@Override
		public void notifyLoopMsg(List list) {

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLocationMsgs();
					msgPostionAdapter.setList(positionMsg);
					msgPostionAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void notifyDeleteMsg() {
		}

		@Override
		public void notifyLoadMsg() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLocationMsgs();
					msgPostionAdapter.setList(positionMsg);
					msgPostionAdapter.notifyDataSetChanged();
				}
			});
		}

	};

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_msg_clear:
                // A single empty placeholder means there is nothing to clear, so only a toast is
                // shown.
                if (positionMsg.size() == 1 && positionMsg.get(0).getIsEmpty()) {
                    ToastUtil.showToast(mActivity,"无可清空消息");
                }else{
                    new BlueChoiceDialog(mActivity).setMsg("确认清空消息？").setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {
                        @Override
                        public void onOkClick(BlueChoiceDialog dialog) {
                            dialog.dismiss();
                            mMsgNewController.clearMsgByAction();
                            // Setting deleteFirst keeps the leading non-empty entry from being
                            // re-added if the controller still returns messages. With none left,
                            // the reload yields the lone empty placeholder.
                            mSysPreference.setDeleteFirst(true);
                            positionMsg.clear();
                            getLocationMsgs();
                            msgPostionAdapter.setList(positionMsg);
                            msgPostionAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelClick(BlueChoiceDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
        }
    }


}
