package com.selratix.weijian.ui.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图顶部标题栏：显示当前选中的人，点击展开好友选择列表（我、全部、各好友），
 * 选中后通过 MainActivity.setModel 通知地图；刷新按钮刷新全部好友信息，刷新中显示进度。
 */
public class TitleMapFragment extends BaseFragment<MainActivity> implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView tvName;
    private TextView tvRefresh;
    private View pbRefresh;
    private ListView lvFriends;

    private UserPreference mUserPreference;
    private FriendController mFriendController;

    // 列表每一行对应的 id：第 0 行是自己，第 1 行是全部（null），之后是好友
    private final List<String> ids = new ArrayList<>();
    /**
     * names.get(i) is the label of ids.get(i). loadFriends rebuilds both together, and they must
     * stay the same length for the index lookups.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_title, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserPreference = UserPreference.getInstance(mActivity.getApplicationContext());
        mFriendController = FriendController.getInstance(mActivity.getApplicationContext());

        tvName = (TextView) view.findViewById(R.id.tv_map_title_name);
        tvRefresh = (TextView) view.findViewById(R.id.tv_map_title_refresh);
        pbRefresh = view.findViewById(R.id.pb_map_title_refresh);
        lvFriends = (ListView) view.findViewById(R.id.lv_map_title_friends);

        // The adapter wraps the names list itself, so calling notifyDataSetChanged after editing
        // names is enough.
        mAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_activated_1, names);
        // Single choice with the activated row layout highlights whichever row setItemChecked
        // marks.
        lvFriends.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvFriends.setAdapter(mAdapter);
        lvFriends.setOnItemClickListener(this);

        tvName.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);

        // Registered once per view and unregistered in onDestroyView, so a recreated view is not
        // registered twice.
        mFriendController.registerObserver(mFriendDataObserver);

        loadFriends();
        // Shows a refresh that was already running when the view was created.
        onFriendRefreshAnim(mActivity.getRefreshing());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFriendController.unregisterObserver(mFriendDataObserver);
        // A null tvName marks the view as gone; onSelectIdChanged and the observer check it before
        // touching views.
        tvName = null;
    }

    /**
     * 重新读取好友列表，并刷新标题和选中行
     */
    private void loadFriends() {
        ids.clear();
        names.clear();
        ids.add(mUserPreference.getId());
        names.add(getString(R.string.map_title_me));
        ids.add(null);
        names.add(getString(R.string.map_title_all));
        // Friend rows start at index 2, in the controller's order.
        for (int i = 0, len = mFriendController.getCount(); i < len; i++) {
            Friend friend = mFriendController.get(i);
            ids.add(friend.getFriendId());
            names.add(FriendController.getFriendRemark(friend));
        }
        mAdapter.notifyDataSetChanged();
        onSelectIdChanged();
    }

    /**
     * 地图的选中对象改变后由 MainMapFragment 调用
     */
    public void onSelectIdChanged() {
        // Does nothing without a view or attached activity; the next loadFriends sets the title
        // again.
        if (null == tvName || null == mActivity)
            return;

        String id = mActivity.getSelectId();
        int model = mActivity.getModel();
        int index;
        String title;
        if (!TextUtils.isEmpty(id) && id.equals(mUserPreference.getId())) {
            index = 0;
            title = mUserPreference.getName();
        } else if (!TextUtils.isEmpty(id) && ids.indexOf(id) > 1) {
            index = ids.indexOf(id);
            title = names.get(index);
        } else if (model == MainActivity.MODEL_ME) {
            index = 0;
            title = mUserPreference.getName();
        } else {
            index = 1;
            title = getString(R.string.map_title_all);
        }
        tvName.setText(title);
        lvFriends.setItemChecked(index, true);
    }

    /**
     * 刷新好友信息时显示进度，结束时恢复刷新按钮
     */
    public void onFriendRefreshAnim(boolean isRefresh) {
        // tvRefresh is null until onViewCreated. The refresh flag below is still updated without a
        // view.
        if (null != tvRefresh) {
            pbRefresh.setVisibility(isRefresh ? View.VISIBLE : View.GONE);
            tvRefresh.setVisibility(isRefresh ? View.GONE : View.VISIBLE);
        }
        // 刷新结束（成功或失败）后才允许再次刷新
        if (!isRefresh && null != mActivity && mActivity.getRefreshing()) {
            mActivity.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvName) {
            lvFriends.setVisibility(lvFriends.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == tvRefresh) {
            // Taps during a running refresh are ignored, so only one refresh runs at a time.
            if (!mActivity.getRefreshing()) {
                onFriendRefreshAnim(true);
                mActivity.setRefreshing(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lvFriends.setVisibility(View.GONE);
        if (position == 0) {
            // Row 0 passes the own id. Row 1 passes an empty string rather than the null stored in
            // ids.
            mActivity.setModel(MainActivity.MODEL_ME, ids.get(0));
        } else if (position == 1) {
            mActivity.setModel(MainActivity.MODEL_ALL, "");
        } else {
            mActivity.setModel(MainActivity.MODEL_FRIEND, ids.get(position));
        }
    }

    // 好友数据可能在网络线程中更新
    private FriendDataObserver mFriendDataObserver = new FriendDataObserver() {
        @Override
        public void notifyFriendRefresh() {
            // Read once, so the null check and runOnUiThread use the same reference even if detach
            // clears mActivity meanwhile.
            MainActivity activity = mActivity;
            if (null == activity)
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view may be destroyed before this runs; a null tvName skips the reload.
                    if (null != tvName)
                        loadFriends();
                }
            });
        }
    };
}
