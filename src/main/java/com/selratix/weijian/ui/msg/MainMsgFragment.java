package com.selratix.weijian.ui.msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.msg.MsgObserverImpl;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.MainFragment;
import com.selratix.weijian.ui.me.SysNotifyActivity;

import java.util.List;

/**
 * 消息页：上方是好友通知的入口（未读数），下方是 MainSafeFragment 的位置/围栏/求救消息列表，
 * 标题栏的清空按钮（tv_msg_clear）由 MainSafeFragment 自己找到并处理。
 */
public class MainMsgFragment extends MainFragment implements View.OnClickListener {

    /**
     * Used to look up an existing MainSafeFragment, so the list is added only once.
     */
    private static final String F_TAG_SAFE = "MainSafeFragment";

    private TextView tvFriendCount;
    private MsgNewController mMsgNewController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_msg, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvFriendCount = (TextView) view.findViewById(R.id.tv_msg_friend_count);
        view.findViewById(R.id.rl_msg_friend_notify).setOnClickListener(this);

        mMsgNewController = MsgNewController.getInstance(mActivity.getApplicationContext());
        // Registered per view and unregistered in onDestroyView, so each view holds one
        // registration.
        mMsgNewController.registerMsgObserver(mMsgObserver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 消息列表放在本页的 fl_msg_safe 中；重建时由 FragmentManager 恢复，不再重复添加
        if (mActivity.getSupportFragmentManager().findFragmentByTag(F_TAG_SAFE) == null) {
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_msg_safe, new MainSafeFragment(), F_TAG_SAFE).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从好友通知页返回时，那里已把通知标为已读
        updateFriendCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the registration in onViewCreated, so a destroyed view is no longer
        // updated.
        mMsgNewController.unRegisterMsgObserver(mMsgObserver);
    }

    @Override
    public void onFragmentChanged(String fag) {
        // Refreshes the count when switching back to this tab.
        updateFriendCount();
    }

    private void updateFriendCount() {
        // Before onViewCreated there is no badge to update.
        if (tvFriendCount == null)
            return;
        int count = mMsgNewController.getFriendNotReadMsgCount();
        // Zero hides the badge instead of showing "0".
        if (count > 0) {
            tvFriendCount.setText(String.valueOf(count));
            tvFriendCount.setVisibility(View.VISIBLE);
        } else {
            tvFriendCount.setVisibility(View.GONE);
        }
    }

    // 推送或轮询带来新消息时可能不在主线程
    private MsgObserverImpl<Object> mMsgObserver = new MsgObserverImpl<Object>() {
        @Override
        public void notifyLoopMsg(List<Object> list) {
            postUpdateFriendCount();
        }

        @Override
        public void notifyLoadMsg() {
            postUpdateFriendCount();
        }
    };

    private void postUpdateFriendCount() {
        // Read once, so the null check and the call use the same reference.
        MainActivity activity = mActivity;
        if (activity == null)
            return;
        // The badge may only be touched on the main thread; if already there, runOnUiThread runs
        // the update at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFriendCount();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_msg_friend_notify:
                SysNotifyActivity.startActivity(mActivity);
                break;
        }
    }
}
