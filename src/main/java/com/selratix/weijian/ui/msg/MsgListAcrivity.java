/*
 * Shows a list of location messages filtered by an action code passed in the launching intent and
 * keeps that code across activity recreation. Messages are read from PosMsgController into msgs,
 * which the adapter draws. The message, friend and fence observers post redraws to the UI thread.
 * Pull-to-refresh asks MsgLoopController to read messages, then reloads. Tapping a row marks it
 * read and opens the SOS or fence detail screen. If the fence is not held locally, the row first
 * fetches the friend's binds and then either replays the tap or deletes the message. Observers
 * registered in onCreate are unregistered in onDestroy.
 */
package com.selratix.weijian.ui.msg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.fence.FenceDataObserver;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.msg.MsgLoopController;
import com.selratix.weijian.controller.msg.MsgObserver;
import com.selratix.weijian.controller.msg.MsgObserverImpl;
import com.selratix.weijian.controller.msg.pos.PosMsgController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.map.urgent.UrgentFriendActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 消息滚动列表
 */
public class MsgListAcrivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener, FriendDataObserver, FenceDataObserver {

    private static final String TAG = "MsgListAcrivity";
    public static final String MSG_LIST_ACTION_TAG = "action";

    /**
     * Both callbacks reload msgs from the controller and redraw the list inside runOnUiThread,
     * because the adapter has to be notified on the UI thread.
     */
    private MsgObserver<LocationMsg> mMsgObserver = new MsgObserverImpl<LocationMsg>(){
        @Override
        public void notifyLoopMsg(List<LocationMsg> arg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLocationMsgs();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void notifyLoadMsg() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLocationMsgs();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Controllers are singletons fetched in onCreate; they stay null if onCreate finishes early.
     */
    MsgLoopController mMsgLoopController;
    PosMsgController mPosMsgController;
    FriendController mFriendController;
    FenceController mFenceController;
    ImageController mImageController;
    UserPreference mUserPreference;

    /**
     * Action code filtering which messages are listed; every branch below compares it as a string,
     * for example "7", "5" or "6".
     */
    String action;
    /**
     * Backing list for the adapter; getLocationMsgs replaces it, while deleteMsg and the clear
     * dialog change it in place.
     */
    List<LocationMsg> msgs;

    RelativeLayout rlTitle;
    ImageView ivClose;
    TextView tvTitleCenter;
    ImageView ivRemove;

    /**
     * Puts the action under MSG_LIST_ACTION_TAG; onCreate finishes the activity when that extra is
     * empty.
     */
    public static final void startActivity(Context context, String action) {
	Intent intent = new Intent(context, MsgListAcrivity.class);
	intent.putExtra(MSG_LIST_ACTION_TAG, action);
	context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Saved state wins over the intent, so a recreated activity keeps the action it had; the key
	// must match the one written in onSaveInstanceState.
	if (savedInstanceState != null) {
	    action = savedInstanceState.getString(TAG + ":" + MSG_LIST_ACTION_TAG);
	}
	if (TextUtils.isEmpty(action)) {
	    action = getIntent().getStringExtra(MSG_LIST_ACTION_TAG);
	}

	if (TextUtils.isEmpty(action)) {
	    finish();
	    Log.e(TAG, "msg action param is not");
	    return;
	}
	inflater = getLayoutInflater();
	setContentView(R.layout.activity_list_msg);
	rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
	ivClose = (ImageView) findViewById(R.id.iv_close);
	tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
	ivRemove = (ImageView) findViewById(R.id.iv_remove);

	lvMsgs = (ListView) findViewById(R.id.lv_msgs);
	llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
	dialog = new ProgressingDialog(this);

	// The list view shows llEmpty on its own whenever the adapter count is zero.
	lvMsgs.setEmptyView(llEmpty);

	// "7" uses the sos title and a red title bar, "5" and "6" use the out and in titles, and any
	// other code keeps the layout's default title.
	if ("7".equals(action)) {
	    tvTitleCenter.setText(R.string.msg_list_title_sos_info);
	    rlTitle.setBackgroundColor(getResources().getColor(R.color.title_red));
	} else if ("5".equals(action)) {
	    tvTitleCenter.setText(R.string.msg_list_title_out_info);
	} else if ("6".equals(action)) {
	    tvTitleCenter.setText(R.string.msg_list_title_in_info);
	}

	mPosMsgController = PosMsgController.getInstance(this);
	mImageController = ImageController.getInstance(this);
	mUserPreference = UserPreference.getInstance(this);
	mFriendController = FriendController.getInstance(this);
	mMsgLoopController = MsgLoopController.getInstance(this);
        mFenceController = FenceController.getInstance(this);
        // Each of these three registrations is paired with an unregister in onDestroy.
        mFenceController.registerObserver(this);
	mFriendController.registerObserver(this);
	mPosMsgController.registerMsgObserver(mMsgObserver);

	// Loads msgs before the adapter is attached, because getCount reads msgs.size().
	getLocationMsgs();
	// The image helper must be initialised before getView can call attach on it.
	mImageHelp.init(this, mImageHelpCallback);
	lvMsgs.setAdapter(mAdapter);
	lvMsgs.setOnItemClickListener(this);
	lvMsgs.setOnItemLongClickListener(this);
	ivClose.setOnClickListener(this);
	ivRemove.setOnClickListener(this);
	mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
	MaterialHeader header = new MaterialHeader(this);
	int[] colors = getResources().getIntArray(R.array.refresh_colors);
	header.setColorSchemeColors(colors);
	// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header fills the width and wraps its
	// height; the padding is 50 px above and below.
	header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
	header.setPadding(0, 50, 0, 50);
	header.setPtrFrameLayout(mPtrFrame);
	mPtrFrame.setLastUpdateTimeRelateObject(this);
	mPtrFrame.setHeaderView(header);
	mPtrFrame.addPtrUIHandler(header);
	mPtrFrame.setPtrHandler(mPtrHandler);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	mImageHelp.destroy();
	// controllers stay null when onCreate finished early without an action
	if (mFriendController != null) {
	    mFriendController.unregisterObserver(this);
	}
	if (mPosMsgController != null) {
	    mPosMsgController.unRegisterMsgObserver(mMsgObserver);
	}
	if (mFenceController != null) {
	    mFenceController.unRegisterObserver(this);
	}
	cancelFuture();
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back cancels pending fence bind requests so their callbacks don't act on a closing screen.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    cancelFuture();
	}
	return super.onKeyDown(keyCode, event);
    }

    /**
     * Swaps msgs for the controller's list for the current action; if the call throws, msgs keeps
     * its previous list.
     */
    private void getLocationMsgs() {
	try {
	    msgs = mPosMsgController.getLocationMsgs(action);
	} catch (Exception e) {

	}
    }
    private void ckFenceMSgs() {
	if (((action.equals("5") || action.equals("6")) && msgs.isEmpty())) {
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Same key that onCreate reads back.
	outState.putString(TAG + ":" + MSG_LIST_ACTION_TAG, action);
    }

    private PtrClassicFrameLayout mPtrFrame;
    PtrHandler mPtrHandler = new PtrHandler() {

	// Asks the loop controller to read messages; the header is dismissed first on every outcome.
	@Override
	public void onRefreshBegin(final PtrFrameLayout frame) {
	    mMsgLoopController.readMsg(new LooperWebArrCallback<Map<String, List<Map<String, String>>>>() {
		@Override
		public void onMainCompleted(Exception e, AsyncHttpResponse res, int nums, Map<String, List<Map<String, String>>> result) {
		    mPtrFrame.refreshComplete();
		    // nums of 0 is the success path: msgs is reloaded and the result map decides the
		    // toast, key "1" giving the refreshed toast and its absence the no-new-messages toast.
		    // On other nums only a TimeoutException shows a toast, and msgs is left as it was.
		    if (nums == 0) {
			getLocationMsgs();
			if (result.containsKey("1")) {
			    ToastUtil.showToast(MsgListAcrivity.this, "刷新成功");
			    mAdapter.notifyDataSetChanged();
			} else {
			    ToastUtil.showToast(MsgListAcrivity.this, "暂无新消息");
			    mAdapter.notifyDataSetChanged();
			}
		    } else {
			if (e instanceof TimeoutException) {
			    ToastUtil.showToast(MsgListAcrivity.this, "网络异常，刷新失败");
			}
		    }
		};
	    });
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	    // Pulling only starts a refresh when the content can't scroll further up, that is, when
	    // the list is at its top.
	    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}
    };

    private BaseAdapter mAdapter = new BaseAdapter() {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    MHolder holder;
	    if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MHolder) {
		holder = (MHolder) convertView.getTag();
	    } else {
		convertView = inflater.inflate(R.layout.item_list_msg_child, parent, false);
		holder = new MHolder(convertView);
		convertView.setTag(holder);
	    }

	    final LocationMsg msg = msgs.get(position);
	    if (msg.getFId().equals(mUserPreference.getId())) {
		// Cached image bytes are decoded at once. Otherwise a default head is shown and the view
		// is attached to the helper, which sets the bitmap from mImageHelpCallback once the image
		// arrives.
		byte[] mapbyte = mImageController.getImage(mUserPreference.getImgId());
		if (mapbyte == null) {
		    holder.ivAvatar.setImageResource(R.drawable.icon_default_head);
		    mImageHelp.attach(mUserPreference.getImgId(), holder.toString(), holder.ivAvatar);
		} else {
		    holder.ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(mapbyte, 0, mapbyte.length));
		}
		holder.tvName.setText(mUserPreference.getName());
	    } else {
		Friend friend = mFriendController.getByFriendId(msg.getFId());
		if (friend == null) {
		    holder.ivAvatar.setImageResource(R.drawable.icon_default_head);
		    holder.tvName.setText("已删除好友");
		} else {
		    byte[] mapbyte = mImageController.getImage(friend.getImgId());
		    if (mapbyte == null) {
			holder.ivAvatar.setImageResource(R.drawable.icon_default_head);
			mImageHelp.attach(friend.getImgId(), holder.ivAvatar.toString(), holder.ivAvatar);
		    } else {
			holder.ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(mapbyte, 0, mapbyte.length));
		    }
		    // SOS rows show only the friend's remark. Fence rows format the out or in string with
		    // the remark and the fence name. For example, msg action 5 picks fence_msg_user_out,
		    // and a fence not held locally gives an empty name.
		    if (action.equals("7")) {
			holder.tvName.setText(FriendController.getFriendRemark(friend));
		    } else {
		        Fence fence = FenceController.getInstance(MsgListAcrivity.this).findFenceById(msg.getBindId());
			holder.tvName.setText(MsgListAcrivity.this.getString((msg.getAction() == 5 ? R.string.fence_msg_user_out : R.string.fence_msg_user_in), FriendController.getFriendRemark(friend), fence != null ? fence.getName() : ""));
		    }
		}
	    }

	    // Stored so fenceCallback can map selectedItemView back to its message.
	    holder.position = position;
	    // The unread badge shows only while the message is unread.
	    holder.rlCount.setVisibility(msg.getRead() ? View.GONE : View.VISIBLE);
	    holder.tvAddr.setText(PosMsgController.fromAddr(msg));
	    holder.tvDate.setText(TimeUtil.msgFormatDateTime(msg.getTime()));
	    return convertView;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	// Returns the index, not the message; callers use msgs.get(position) directly.
	@Override
	public Object getItem(int position) {
	    return position;
	}

	@Override
	public int getCount() {
	    return msgs.size();
	}
    };

    ImageHelp<ImageView> mImageHelp = new ImageHelp<ImageView>();
    /**
     * Runs on the UI thread, decodes the cached bytes for imgid once and sets the same bitmap on
     * every waiting view. If the bytes or the decode are null, the views keep the default head.
     */
    private ImageHelp.ImageHelpCallback<ImageView> mImageHelpCallback = new ImageHelp.ImageHelpCallback<ImageView>() {

	@Override
	public void onCallback(final ArrayList<String> onlyStrs, final ArrayList<ImageView> cookies, final String imgid) {

	    MsgListAcrivity.this.runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    byte[] bs = mImageController.getImage(imgid);
		    if (bs != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
			if (bitmap != null) {
			    for (ImageView iv : cookies) {
				iv.setImageBitmap(bitmap);
			    }
			}
		    }
		}
	    });
	}
    };

    LayoutInflater inflater;
    LinearLayout llEmpty;
    ProgressingDialog dialog;
    ListView lvMsgs;

    /**
     * Row view cache; position is rewritten on each bind, so it tracks the row's current index.
     */
    private static class MHolder {
	ImageView ivAvatar;
	View rlCount;
	TextView tvName;
	TextView tvAddr;
	TextView tvDate;
	int position;

	public MHolder(View v) {
	    ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
	    rlCount = v.findViewById(R.id.rl_count);
	    tvName = (TextView) v.findViewById(R.id.tv_name);
	    tvAddr = (TextView) v.findViewById(R.id.tv_addr);
	    tvDate = (TextView) v.findViewById(R.id.tv_date);
	}
    }

    ValueAnimator animator;
    private View selectedItemView = null;

    /**
     * Every fence bind request started from onItemClick is kept here so cancelFuture can stop it;
     * fenceFuture holds the latest one.
     */
    private SimpleFuture fenceFuture = null;
    private List<SimpleFuture> futures = new ArrayList<SimpleFuture>();
    /**
     * Skips null entries and ones already done and cancelled, cancels the rest, then clears the
     * list so a repeat call returns at once.
     */
    private void cancelFuture() {
        if (futures == null || futures.isEmpty()) {
            return;
        }
        for (SimpleFuture future : futures) {
            if (future == null) {
                continue;
            }
            if (future.isDone() && future.isCancelled()) {
                continue;
            }
            future.cancel();
        }
        futures.clear();
    }

    /**
     * Drives the progress dialog for a fence bind request, showing it on connect. The last
     * runnable in onCompleted dismisses it on every path.
     */
    private WebCallback<List<Map<String, String>>> fenceCallback = new WebCallback<List<Map<String,String>>>() {
        @Override
        public void onConnect(AsyncHttpResponse arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(dialog != null) {
                        dialog.show();
                    }
                }
            });
        }

        @Override
        public void onProgress(AsyncHttpResponse arg0, long arg1, long arg2) {

        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse arg0, int result, List<Map<String, String>> list) {
            // A non-empty bind list means the friend still has fences. The tapped message is read
            // again from the view's holder position.
            if (e == null) {
                if (list != null && list.size() != 0) {
                    if (selectedItemView != null) {
                        MsgListAcrivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MHolder holder = (MHolder) selectedItemView.getTag();
                                    final LocationMsg msg = msgs.get(holder.position);
                                    // If the fence is still unknown the message is deleted. The
                                    // null check keeps performItemClick from reaching onItemClick
                                    // and sending the same request again.
                                    if (mFenceController.findFenceById(msg.getBindId()) == null) {
                                        deleteMsg(msg);
                                        ToastUtil.showToast(MsgListAcrivity.this, "该安全区域已经被删除");
                                        return;
                                    }
                                    //模拟点击
                                    lvMsgs.performItemClick(selectedItemView,
                                            holder.position, lvMsgs.getItemIdAtPosition(holder.position));
                                } catch (Exception e2) {
                                }
                            }
                        });
                    }
                } else {
                    // An empty or null list means the friend has no fences, so the selected
                    // message is deleted and the deleted-area toast shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            if (selectedItemView != null) {
                                try {
                                    MHolder holder = (MHolder) selectedItemView.getTag();
                                    final LocationMsg msg = msgs.get(holder.position);
                                    deleteMsg(msg);
                                } catch (Exception e2) {
                                }
                            }
                            ToastUtil.showToast(MsgListAcrivity.this, "该安全区域已经被删除");
                        }
                    });
                }
            } else {
                // Any exception from the request only shows a network toast; the message is kept.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtil.showToast(MsgListAcrivity.this, "连接网络异常");
                    }
                });
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Deletes the message by id in the controller, then removes it from msgs and redraws. Null is
     * ignored.
     */
    private void deleteMsg(final LocationMsg msg) {
        if (msg != null) {
            mPosMsgController.deleteMsgByID(msg.getMsgid());
            msgs.remove(msg);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
	if (v == ivClose) {
	    cancelFuture();
	    finish();
	} else if (v == ivRemove) {
	    // With nothing to clear, a toast is shown and no dialog opens.
	    if (msgs.isEmpty()) {
		ToastUtil.showToast(MsgListAcrivity.this, "无可清空消息");
		return;
	    }
	    BlueChoiceDialog b = new BlueChoiceDialog(MsgListAcrivity.this);
	    b.setMsg("确认清空消息？").setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {

		@Override
		public void onOkClick(BlueChoiceDialog chiceDialog) {
		    chiceDialog.dismiss();
		    // Clears every stored message for this action, then empties the local list to match
		    // without a reload.
		    mPosMsgController.clearMsgByAction(action);
		    msgs.clear();
		    mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCancelClick(BlueChoiceDialog chiceDialog) {
		    chiceDialog.dismiss();
		}
	    }).show();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Marks the message read in memory and through the controller before any navigation, so the
	// badge disappears even if the friend turns out to be deleted.
	final LocationMsg msg = msgs.get(position);
	if (!msg.getRead()) {
	    msg.setRead(true);
	    mPosMsgController.readMsgById(msg.getMsgid());
	    mAdapter.notifyDataSetChanged();
	}

	// Only messages from the current user or a friend still present can be opened; the rest are
	// deleted with a toast.
	if (msg.getFId().equals(mUserPreference.getId()) || mFriendController.getByFriendId(msg.getFId()) != null) {
            if(7 == msg.getAction().intValue()) {//SOS
                UrgentFriendActivity.startActivity(MsgListAcrivity.this, msg.getMsgid());
            } else {
                // A fence not held locally starts a bind request for the message's friend. The
                // view is remembered so fenceCallback can find the message again.
                Fence fence = mFenceController.findFenceById(msg.getBindId());
                if (fence == null) {
                    selectedItemView = view;
                    fenceFuture = mFenceController.reqGetBind(msg.getFId(), fenceCallback);
                    futures.add(fenceFuture);
                    LogUtil.e(TAG, "msg fence is null");
                } else {
                    FenceMsgActivity.startActivity(this, msg.getMsgid());
                }
            }
	} else {
	    ToastUtil.showToast(this, "无法操作已删除好友");
	    deleteMsg(msg);
	}
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	// Captures the message now, so the dialog deletes this exact object even if the list changes
	// before OK is pressed.
	final LocationMsg msg = msgs.get(position);
	BlueChoiceDialog b = new BlueChoiceDialog(MsgListAcrivity.this);
	b.setMsg("确认删除该消息？").setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {

	    @Override
	    public void onOkClick(BlueChoiceDialog chiceDialog) {
		chiceDialog.dismiss();
		deleteMsg(msg);
	    }

	    @Override
	    public void onCancelClick(BlueChoiceDialog chiceDialog) {
		chiceDialog.dismiss();
	    }
	}).show();
	// Returning true consumes the long press, so onItemClick does not also fire.
	return true;
    }

    @Override
    public void notifyFriendRefresh() {

    }

    @Override
    public void notifyLoadAllFence(final String friendId, final List<Fence> result) {
        // Redraws once fences are loaded so fence rows can show names resolved from the
        // controller.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyAddFence(Fence fence) {

    }

    @Override
    public void notifyDeleteFence(String friendId, String fenceGuid) {

    }

    public void notifyModifyTime(String fenceGuid, String reminder, String startTime, String endTime) {

    }

    @Override
    public void notifyModBindName(String friendId, String fenceId, String name) {

    }

    @Override
    public void notifyModBindFence(Fence fence) {

    }
}
