package com.selratix.weijian.ui.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Chat with one friend over Easemob (the friend's id is the Easemob user name, as MainActivity
 * logs in with the own id): lists the conversation's messages and sends text messages.
 */
public class IMFriendActivity extends BaseActivity implements View.OnClickListener {

    private String friendId;
    private String friendName;
    private EMConversation conversation;
    /**
     * Starts empty so the adapter can be bound before the first refresh; refresh replaces it with
     * the conversation's own list.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private MsgAdapter mAdapter;

    private ListView lvMsg;
    private EditText etMsg;

    public static void startActivity(Context context, String friendId) {
        Intent intent = new Intent(context, IMFriendActivity.class);
        intent.putExtra("friendId", friendId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendId = getIntent().getStringExtra("friendId");
        // Without a friend there is no conversation to show.
        if (TextUtils.isEmpty(friendId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_im_friend);

        // The friend's name when the friend list holds it, else the id (e.g. the system centre).
        Friend friend = FriendController.getInstance(getApplicationContext()).getByFriendId(friendId);
        friendName = friend != null && !TextUtils.isEmpty(friend.getName()) ? friend.getName() : friendId;
        ((TextView) findViewById(R.id.tv_title_center)).setText(friendName);
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);

        etMsg = (EditText) findViewById(R.id.et_msg);
        lvMsg = (ListView) findViewById(R.id.lv_msg);
        mAdapter = new MsgAdapter();
        lvMsg.setAdapter(mAdapter);

        conversation = EMChatManager.getInstance().getConversation(friendId);
        refresh();
    }

    /**
     * Replaces the shown list with every message in the conversation and scrolls to the last row,
     * e.g. 5 messages select row 4. With no messages, -1 is passed.
     */
    private void refresh() {
        messages = conversation.getAllMessages();
        mAdapter.notifyDataSetChanged();
        lvMsg.setSelection(messages.size() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            // The field is cleared right after send is called, before the result. On failure only
            // a toast appears and the typed text is not restored.
            String content = etMsg.getText().toString();
            // Blank text is not sent.
            if (content.trim().length() == 0) {
                return;
            }
            // Sent untrimmed; the trim only decides whether to send, so leading and trailing
            // spaces are kept.
            send(content);
            etMsg.setText("");
        } else if (v.getId() == R.id.ll_title_back) {
            finish();
        }
    }

    private void send(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        // The recipient is the Easemob user name, which is friendId.
        message.setReceipt(friendId);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The list and the views are touched only on the UI thread, whatever thread the
                // callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The code and error text are not shown; the user sees only the generic
                        // failure string.
                        ToastUtil.showToast(IMFriendActivity.this, getString(R.string.send_failure));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * One row per message: who sent it and when, then its text.
     */
    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. Both text views are set on every call, so nothing from a recycled
            // row remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_im_friend_msg, parent, false);
            }
            EMMessage message = getItem(position);
            // Only SEND messages get the own label; every other direction is shown under
            // friendName.
            String who = message.direct == EMMessage.Direct.SEND ? getString(R.string.screens_a_im_me) : friendName;
            ((TextView) convertView.findViewById(R.id.tv_msg_from)).setText(
                    who + "  " + DateUtils.getTimestampString(new Date(message.getMsgTime())));
            // Bodies other than text show an empty line.
            String text = message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "";
            ((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(text);
            return convertView;
        }
    }
}
