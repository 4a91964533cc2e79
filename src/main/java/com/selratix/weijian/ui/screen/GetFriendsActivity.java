/*
 * Shows the signed-in user's friends in a swipeable list loaded from the XCloud API, and lets each
 * row be deleted through a swipe menu. onCreate binds the views, starts the asynchronous fetch and
 * then attaches the list listeners. A successful fetch stores the returned list in mList and hands
 * that same list to the adapter. A confirmed delete later removes entries from it by position. Any
 * failure, or an empty result, writes a message into errorView and makes it the list's empty view.
 */
package com.selratix.weijian.ui.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.ui.adapter.GetFriendsListAdapter;
import com.selratix.weijian.util.DeviceUtil;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * showWaitingDialog and hideWaitingDialog come from the BaseActivity hierarchy; this class only
 * pairs them in each request's onStart and onFinish.
 */
public class GetFriendsActivity extends BaseActivity
{
    // local log tag
    private static final String LTAG = GetFriendsActivity.class.getName();

    /**
     * Null until a fetch succeeds. It is the same instance the adapter displays, so removing an
     * element here and calling notifyDataSetChanged is how a row disappears.
     */
    private List<FriendBean> mList;
    private List<String> mFriendIdList;
    private SwipeMenuListView mListView;
    private GetFriendsListAdapter mAdapter;
    /**
     * Holds the activity itself; it is used for the adapter and for toasts inside network
     * callbacks, where this refers to the handler.
     */
    private Context context;
    /**
     * It is never shown directly. It appears only after addErrorView registers it as the list's
     * empty view.
     */
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_get_friends_listview);
        context = this;

        // Must run before getFriendsData and the listener setup, because both use mListView and
        // errorView.
        initView();
        getFriendsData();

        mListView.setMenuCreator(mSwipeMenuCreator);
        mListView.setOnMenuItemClickListener(mOnMenuItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnSwipeListener(mOnSwipeListener);
    }

    /**
     * Only logs the start and end of swipes; swiping and the menu work without it.
     */
    SwipeMenuListView.OnSwipeListener mOnSwipeListener = new SwipeMenuListView.OnSwipeListener()
    {

        @Override
        public void onSwipeStart(int position)
        {
            LogUtil.d(LTAG, "OnSwipeListener onSwipeStart");
        }

        @Override
        public void onSwipeEnd(int position)
        {
            LogUtil.d(LTAG, "OnSwipeListener onSwipeEnd");
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            LogUtil.d(LTAG, "OnItemClickListener onItemClick");
        }
    };

    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            LogUtil.d(LTAG, "OnItemLongClickListener mOnItemLongClickListener");
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index)
        {
            // index is the item's position inside the swipe menu. mSwipeMenuCreator adds a single
            // item, so 0 is always the delete button.
            switch (index) {
                case 0:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GetFriendsActivity.this);
                    dialog.setTitle(R.string.prompt).setMessage(R.string.delete_message);
                    dialog.setNegativeButton(R.string.cancel, null);
                    // position is final so the dialog's click handler still deletes the row that
                    // was swiped, even though it runs after the dialog is confirmed.
                    dialog.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            deleteItem(position);
                        }

                    });
                    dialog.show();
                    LogUtil.d(LTAG, "OnMenuItemClickListener delete");
                    break;
            }
            return false;
        }
    };

    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator()
    {
        @Override
        public void create(SwipeMenu menu)
        {
            // A fresh item is built for each menu the list asks for. Its width is 90 dp converted
            // to pixels for the current screen.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(DeviceUtil.dip2px(getApplicationContext(), 90));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_delete);

            menu.addMenuItem(deleteItem);

        }
    };

    private void deleteItem(final int position)
    {
        // The adapter position matches the mList index because the adapter was built from this
        // exact list.
        String friendId = mList.get(position).getFid();
        XCloudApiUtil.Friend.delete(friendId, "", new JSONArrayBeanXCloudResponseHandlerInterface<String>()
        {
            @Override
            public void onStart()
            {
                showWaitingDialog(true, R.string.deleting);
                super.onStart();
            }

            @Override
            public void onFinish()
            {
                hideWaitingDialog();
                super.onFinish();
            }

            // No per-item data is read from the delete response; each item maps to null.
            @Override
            public String getResponseDataItem(JSONObject jsonItem) throws Throwable
            {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<String>> bean)
            {
                 // Removes by the captured position, then refreshes the adapter so the list
                 // redraws without that friend.
                 mList.remove(position);
                 mAdapter.notifyDataSetChanged();
                 LogUtil.d(LTAG, "friendDelete onSuccess:" + bean.getDesc());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<List<String>> bean)
            {
                LogUtil.e(LTAG, "friendDelete onFailure");
                // Even on a failed delete, the error text is set as the empty view, so it only
                // becomes visible if the list has no rows.
                addErrorView(getString(R.string.error_wrong_conn));
                // Status -5 additionally shows a toast; any other status only updates the error
                // view.
                switch (bean.getStatus()) {
                    case -5:
                        ToastUtil.showToast(context, R.string.error_wrong_conn);
                        break;
                    default:
                        break;
                }

            }

        });
    }

    private void initView()
    {
        mListView = (SwipeMenuListView) findViewById(R.id.listView_get_friends);
        errorView = (TextView) findViewById(R.id.error_view);
    }

    /**
     * After this call, the list shows the message whenever it has no adapter or the adapter has no
     * items.
     */
    private void addErrorView(String message)
    {
        errorView.setText(message);
        mListView.setEmptyView(errorView);
    }

    /**
     * The waiting dialog opens in onStart and closes in onFinish, so it covers both the success
     * and the failure path.
     */
    private void getFriendsData()
    {
        XCloudApiUtil.Friend.get(new JSONArrayBeanXCloudResponseHandlerInterface<FriendBean>() {

            @Override
            public void onStart() {
                showWaitingDialog(true, R.string.loading);
                super.onStart();
            }

            @Override
            public void onFinish() {
                hideWaitingDialog();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<FriendBean>> bean) {
                LogUtil.i(LTAG, "getFriendsData-->bean:" + bean.getStatus() + ", " + bean.getData());
                // An empty result leaves mList and the adapter unset and shows the "no message"
                // text instead, so no rows can be swiped.
                if (bean.getData().size() != 0) {
                    LogUtil.i(LTAG, "getFriendsData setAdapter");
                    // The list is kept as it arrived and is shared with the new adapter, rather
                    // than copied.
                    mList = bean.getData();
                    mAdapter = new GetFriendsListAdapter(context, mList);
                    mListView.setAdapter(mAdapter);
                } else {
                    LogUtil.d(LTAG, "list is null or zero");
                    addErrorView(getString(R.string.error_not_message));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    IXCloudApiBean<List<FriendBean>> bean) {
                LogUtil.e(LTAG, "getFriendsData onfailure-->" + bean.getStatus() + "," + bean.getData());
                addErrorView(getString(R.string.error_wrong_conn));
                switch (bean.getStatus()) {
                    case -5:
                        ToastUtil.showToast(context, R.string.error_wrong_conn);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public FriendBean getResponseDataItem(JSONObject jsonItem) throws Throwable {
                // Converts one JSON item of the response into a FriendBean through
                // JsonParseUtils.json2Get; a throw here propagates to the handler.
                return JsonParseUtils.json2Get(jsonItem);
            }

        });
    }
}
