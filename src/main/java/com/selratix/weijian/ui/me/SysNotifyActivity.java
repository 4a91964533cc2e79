/*
 * Shows friend-request notifications in a pull-to-refresh list, where the user can accept a
 * request, delete one message by long press, or clear them all. checkMsgs is the single reload
 * path: it replaces mList with the controller's friend messages and redraws the adapter. The
 * message and friend observers route every change through notifyReloadMsgs onto the UI thread.
 * Avatars are drawn from ImageController's cached bytes when present; otherwise the view is handed
 * to ImageHelp, and onCallback draws the image once it arrives. Observers are registered in init
 * and removed in onDestroy.
 */
package com.selratix.weijian.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.msg.MsgObserver;
import com.selratix.weijian.controller.msg.MsgObserverImpl;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.FriendMsg;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;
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

import org.json.JSONObject;

public class SysNotifyActivity extends BaseMeActivity implements ImageHelp.ImageHelpCallback<Object> {
    public final static String LTAG = SysNotifyActivity.class.getName();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-activity Context such as the
     * application context; the double-brace block is an anonymous Intent subclass whose
     * initializer sets the flag.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SysNotifyActivity.class) {
            {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    private ListView lvMsgs;
    private ProgressingDialog dialog;

    private PtrClassicFrameLayout mPtrFrame;

    private MsgNewController mMsgNewController;
    private PosController mPosController;
    private ImageController mImageController;

    ImageHelp<Object> mImageHelp; // 负责Image的工作

    /**
     * Guards readFriendMsgAll so it runs at most once per activity instance; it stays false until
     * a check actually finds unread messages.
     */
    private boolean isReaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into the body container supplied by the base class
        // rather than set as the whole content view.
        getLayoutInflater().inflate(R.layout.activity_sys_notify, rlBody, true);

        init();
    }

    private void init() {
        mMsgNewController = MsgNewController.getInstance(getApplicationContext());
        // Registered before the first checkMsgs so message changes made while the screen is open
        // trigger a reload.
        mMsgNewController.registerMsgObserver(mMsgObserver);

        mPosController = PosController.getInstance(getApplicationContext());

        // A friend-list refresh also reloads the messages, so rows can reflect friends added
        // elsewhere.
        mFriendController.registerObserver(mFriendDataObserver);
        mImageController = ImageController.getInstance(getApplicationContext());

        mImageHelp = new ImageHelp<Object>();
        // The activity itself implements ImageHelpCallback, so loaded images come back through
        // onCallback below.
        mImageHelp.init(this, this);

        ivPre.setVisibility(View.VISIBLE);
        ivPre.setImageResource(R.drawable.icon_remove);
        tvTitle.setText(R.string.friends_notify);

        // Shown while an accept request is in flight and dismissed from its completion callback.
        dialog = new ProgressingDialog(SysNotifyActivity.this, R.string.adding);

        lvMsgs = (ListView) findViewById(R.id.lv_msgs);
        mLAdapter = new MLAdapter();
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        // The empty layout replaces the list whenever the adapter reports a count of 0.
        lvMsgs.setEmptyView(emptyView);
        lvMsgs.setAdapter(mLAdapter);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        final MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.refresh_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width header of natural height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 50, 0, 50);
        header.setPtrFrameLayout(mPtrFrame);

        // The "last updated" time shown by the header is tracked under this activity as its key.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(mPtrHandler);

        // Must run after mLAdapter is created, because checkMsgs calls notifyDataSetChanged on it.
        checkMsgs();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPreview() {
        if (mList.isEmpty()) {//无数据,无需清空
            ToastUtil.showToast(SysNotifyActivity.this, "无可清空消息");
        } else {
            new BlueChoiceDialog(SysNotifyActivity.this).setMsg(getString(R.string.sys_notify_delete_msg_str)).setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {
                @Override
                public void onOkClick(BlueChoiceDialog dialog) {
                    dialog.dismiss();
                    mMsgNewController.cleanFriendAllMsgs();
                    // checkMsgs re-reads the now-cleared messages from the controller into mList
                    // and redraws.
                    checkMsgs();
                    if(mList.size() == 0) {
                        mLAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelClick(BlueChoiceDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private MLAdapter mLAdapter;
    PtrHandler mPtrHandler = new PtrHandler() {

        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            // Fetches friend messages from the server; ret 0 means success.
            mMsgNewController.friend(new LooperWebArrCallback<List<Map<String, String>>>() {
                @Override
                public void onMainCompleted(Exception e, AsyncHttpResponse httpResponse, int ret, List<Map<String, String>> data) {
                    // Called first so the header collapses whatever the result; only a timeout
                    // gets a failure toast, and other failures end silently.
                    mPtrFrame.refreshComplete();
                    if (ret == 0) {
                        ToastUtil.showToast(SysNotifyActivity.this, "刷新成功");
                        mLAdapter.notifyDataSetChanged();
                    } else if (e instanceof TimeoutException) {
                        ToastUtil.showToast(SysNotifyActivity.this, "网络异常，刷新失败");
                    }
                }
            });
        }

        @Override
        public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
            // Allows the pull only when the list content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };
    private FriendDataObserver mFriendDataObserver = new FriendDataObserver() {
        @Override
        public void notifyFriendRefresh() {
            notifyReloadMsgs();
        }
    };

    /**
     * Replaced wholesale by checkMsgs; the adapter reads it directly and holder positions index
     * into it.
     */
    private List<FriendMsg> mList = new ArrayList<FriendMsg>();
    private class MLAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MLHolder mLHolder = null;
            // A recycled view is reused only if its tag is an MLHolder; anything else gets a fresh
            // row.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof MLHolder)) {
                view = getLayoutInflater().inflate(R.layout.item_sys_notify, viewGroup, false);
                mLHolder = new MLHolder(view);
                // Long press on the whole row opens the delete dialog; the agree button has its
                // own click listener.
                view.setOnLongClickListener(this);
                view.setTag(mLHolder);
            } else {
                mLHolder = (MLHolder) view.getTag();
            }

            FriendMsg friendMsg = mList.get(i);
            // Cached avatar bytes are decoded synchronously on the UI thread.
            byte[] mapbyte = mImageController.getImage(friendMsg.getFImgId());
            if (mapbyte == null) {
                // With nothing cached, the image id is registered with ImageHelp, using the avatar
                // view's toString as its key, and the picture is drawn later by onCallback.
                mImageHelp.attach(friendMsg.getFImgId(), mLHolder.ivAvatar.toString(), mLHolder.ivAvatar);// 绑定View
            } else {
                mLHolder.ivAvatar.setImageBitmap( BitmapFactory.decodeByteArray(mapbyte, 0, mapbyte.length) );
            }

            mLHolder.tvTitle.setText(friendMsg.getFName());

            mLHolder.tvCont.setText(friendMsg.getContent());

            // Rows are recycled, so the position is refreshed on every bind for the click handlers
            // to look up the right FriendMsg.
            mLHolder.position = i;

            // Action 0 is a pending request with a clickable agree button, 1 shows a grey disabled
            // "added" label, 2 shows an empty button with the left-friend message; any other value
            // leaves the button as the recycled row had it.
            switch (friendMsg.getAction()) {
                case 0:
                    mLHolder.btnClick.setBackgroundResource(R.drawable.shape_sys_notify);
                    mLHolder.btnClick.setText(R.string.agree);
                    mLHolder.btnClick.setTextColor(Color.WHITE);
                    mLHolder.btnClick.setClickable(true);
                    mLHolder.btnClick.setOnClickListener(this);

                    mLHolder.tvMsg.setText(R.string.sys_req_to_add_friend);
                    break;
                case 1:
                    mLHolder.btnClick.setBackgroundColor(Color.TRANSPARENT);//无
                    mLHolder.btnClick.setTextColor(Color.parseColor("#A4A4A4"));
                    mLHolder.btnClick.setText("已添加");
                    mLHolder.btnClick.setClickable(false);
                    mLHolder.btnClick.setOnClickListener(null);

                    mLHolder.tvMsg.setText(R.string.sys_already_friend);
                    break;
                case 2:
                    mLHolder.btnClick.setBackgroundColor(Color.TRANSPARENT);//无
                    mLHolder.btnClick.setText("");
                    mLHolder.btnClick.setClickable(false);
                    mLHolder.btnClick.setOnClickListener(null);

                    mLHolder.tvMsg.setText(R.string.sys_already_exit_friend);
                    break;
            }
            // Marks the in-memory message read as soon as its row is drawn.
            friendMsg.setRead(true);
            // The button carries the holder so onClick can reach the row's position.
            mLHolder.btnClick.setTag(mLHolder);
            return view;
        }

        @Override
        public void onClick(View view) {
            // The view here is the agree button, tagged in getView.
            MLHolder mLHolder = (MLHolder) view.getTag();
            if (mLHolder == null) {
                LogUtil.d(LTAG, "click holder null");
                return;
            }
            final FriendMsg msg = mList.get(mLHolder.position);

            if (mFriendController.getByFriendId(msg.getFId()) != null) {// 存在此好友
                ToastUtil.showToast(SysNotifyActivity.this, "已存在此用户");
                return;
            }

            // Builds the new friend from the request; the remark defaults to the sender's name.
            Friend friend = new Friend();
            friend.setFriendId(msg.getFId());
            friend.setImgId(msg.getFImgId());
            friend.setName(msg.getFName());
            friend.setRemark(msg.getFName());
            friend.setDtype(0);
            dialog.show();
            // Accepts the request with an empty second argument; the result arrives off the UI
            // thread.
            mFriendController.agree(friend, "", new WebCallback<JSONObject>() {
                @Override
                public void onConnect(AsyncHttpResponse httpResponse) {

                }

                @Override
                public void onProgress(AsyncHttpResponse httpResponse, long i, long i1) {

                }

                @Override
                public void onCompleted(Exception e, AsyncHttpResponse httpResponse, final int ret, JSONObject data) { // 用户当前在异步线程
                    // On a network exception nothing on screen changes except the progress dialog
                    // closing.
                    if (e == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ret == 0) {
                                    LogUtil.d(LTAG, "agree ok");
                                    msg.setRead(true);
                                    // Stores action 1 so the row will show the "added" state on
                                    // reload.
                                    mMsgNewController.updateActionFriendMsgs(msg, 1);
                                    // Goes through the observer, so the list is reloaded via
                                    // notifyReloadMsgs.
                                    mMsgObserver.notifyLoadMsg();
                                    ToastUtil.showToast(SysNotifyActivity.this, "添加好友成功");
                                    // On success the screen closes; the checkMsgs below still runs
                                    // first for every ret value.
                                    finish();
                                } else if (ret == -1) {
                                } else if (ret == -2) {
                                }
                                checkMsgs();
                            }
                        });
                    }
                    // Reached whether or not e is null, so the progress dialog always closes.
                    dialog.dismiss();
                }
            });
        }

        @Override
        public boolean onLongClick(View view) {
            // The tag is the MLHolder set on the row in getView.
            final MLHolder mLHolder = (MLHolder) view.getTag();
            if (mLHolder == null) {
                LogUtil.d(LTAG,"click holder null");
                return false;
            }
            new BlueChoiceDialog(SysNotifyActivity.this).setMsg("确定删除该消息？").setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {
                @Override
                public void onOkClick(BlueChoiceDialog dialog) {
                    // Deletes the message the row showed, using the position from its last bind.
                    mMsgNewController.deleteFriendMsg(mList.get(mLHolder.position));
                    dialog.dismiss();
                }

                @Override
                public void onCancelClick(BlueChoiceDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
            // Returning true consumes the long press so it is not also handled as a click.
            return true;
        }
    }

    /**
     * Caches one row's child views so rebinding skips findViewById; position is the index into
     * mList for the last bind.
     */
    private static class MLHolder {
        int position;

        CircularImage ivAvatar;
        TextView tvTitle;
        TextView tvMsg;
        TextView tvCont;
        Button btnClick;

        public MLHolder(View rootconvertView) {
            ivAvatar = (CircularImage) rootconvertView.findViewById(R.id.iv_avatar);
            tvTitle = (TextView) rootconvertView.findViewById(R.id.tv_item_notify_title);
            tvMsg = (TextView) rootconvertView.findViewById(R.id.tv_item_notify_msg);
            tvCont = (TextView) rootconvertView.findViewById(R.id.tv_item_notify_content);
            btnClick = (Button) rootconvertView.findViewById(R.id.btn_clcik);
        }
    }

    //    协助回调，工作在UI上
    @Override
    public void onCallback(ArrayList<String> onlyStrs, ArrayList<Object> cookies, final String imgid) {
        // Switches to the UI thread, since the help class may call back from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-reads the bytes from ImageController by id rather than using the callback's
                // lists; if they are still missing, nothing changes.
                byte[] mapbyte = mImageController.getImage(imgid);
                if (mapbyte != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(mapbyte, 0, mapbyte.length);
                    for (Object o : cookies) {
                        if (o instanceof MLHolder) {
                            ((MLHolder) o).ivAvatar.setImageBitmap(bitmap);// 画好友头像
                        }
                    }
                    // Redraws every row, so rows showing this image pick up the now-cached bytes
                    // in getView.
                    mLAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Observers may fire on any thread; the reload and adapter update are posted to the UI thread.
     */
    private void notifyReloadMsgs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkMsgs();
            }
        });
    }

    /**
     * Loop, load and delete notifications all lead to the same full reload.
     */
    private MsgObserver mMsgObserver = new MsgObserverImpl() {
        @Override
        public void notifyLoopMsg(List msgList) {
            notifyReloadMsgs();
        }

        @Override
        public void notifyLoadMsg() {
            notifyReloadMsgs();
        }

        @Override
        public void notifyDeleteMsg() {
            notifyReloadMsgs();
        }
    };

    private void checkMsgs() {//获取列表,更新状态
        // Swaps in the controller's list instead of copying into the old one, so the adapter
        // always reads the latest reference.
        mList = mMsgNewController.getFriendMsgs();
        mLAdapter.notifyDataSetChanged();

        // Example: on the first check with 3 unread, all are marked read and isReaded becomes
        // true; messages that arrive later while this screen stays open are not marked read by
        // this step.
        if (!isReaded && mMsgNewController.getFriendNotReadMsgCount() != 0) {//进入页面然后才设置为read
            mMsgNewController.readFriendMsgAll();
            isReaded = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the image helper's resources; the null check covers an activity destroyed
        // before init finished.
        if (mImageHelp != null) {
            mImageHelp.destroy();
        }
        // Unregisters from the shared controllers so they stop calling into this finished
        // activity.
        mMsgNewController.unRegisterMsgObserver(mMsgObserver);
        mFriendController.unregisterObserver(mFriendDataObserver);
        super.onDestroy();
    }
}
