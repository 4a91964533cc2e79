/*
 * Shows every friend held by FriendManager as a row with a checkbox, plus a select-all checkbox,
 * and logs the ids of the checked friends when OK is pressed. The adapter's id list is the
 * selection: it starts with every friend's id, so all rows begin checked. Each row's checkbox
 * listener adds or removes its id and keeps the select-all checkbox and isAllChecked in step. The
 * select-all listener pushes its state onto the visible rows through those same row listeners,
 * then rebinds the list. friendId is read from saved state first, then from the launch intent.
 */
package com.selratix.weijian.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.manager.FriendManager;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全分享
 */
@ContentView(R.layout.screen_report_safety)
public class ReportSafetyActivity extends  BaseActivity {
    /**
     * Serves as the log tag and as the prefix of the saved-state key, so the key is the class name
     * followed by ":friendId".
     */
    private static final String LTAG = ReportSafetyActivity.class.getName();
    @ViewInject(R.id.rlTitlePre)
    RelativeLayout rlTitlePre;
    @ViewInject(R.id.tvTitlePre)
    TextView tvTitlePre;
    @ViewInject(R.id.tvTitleCenter)
    TextView tvTitleCenter;

    @ViewInject(R.id.lv_report_safety)
    ListView mListView;
    @ViewInject(R.id.cbAllOrNone)
    CheckBox cbAllReport;
    @ViewInject(R.id.error_view)
    TextView errorView;
    private String friendId;
    private FriendManager mFriendManager;
    private  MSafetyAdapter mAdapter;
    /**
     * Friend count taken once in onCreate; the adapter's row count and the all-checked test both
     * compare against this value, not the manager's current count.
     */
    private int fcount;
    /**
     * True while every friend id is selected. A row that is unchecked sets it false before
     * unchecking select-all, which lets the select-all listener tell that case apart from the user
     * unticking select-all.
     */
    private boolean isAllChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        ViewUtils.inject(this);

        // A saved id takes priority over the intent extra, so the preselected friend survives
        // recreation.
        if (savedInstanceBundle != null)
            friendId = savedInstanceBundle.getString(LTAG + ":friendId");

        if (friendId == null)
            friendId = getIntent().getStringExtra("friendId");

        // The manager and fcount must be set before the adapter is built, because its constructor
        // reads both to fill the selection.
        mFriendManager = FriendManager.getInstance(this);
        fcount = mFriendManager.getCount();
        mAdapter = new MSafetyAdapter();
        // 标题栏设置
        tvTitleCenter.setText(R.string.send_report_safety_to_friend);
        tvTitlePre.setText(R.string.back);

        rlTitlePre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        // The listener is attached before setChecked(true) below, so that call runs it against the
        // rows on screen.
        cbAllReport.setOnCheckedChangeListener(mOnCheckedChangeListener);
        errorView.setText("暂无数据");
        // errorView takes the list's place whenever the adapter reports zero rows.
        mListView.setEmptyView(errorView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        cbAllReport.setChecked(true);

        // Only a friend id that differs from the signed-in user's id is matched; the matching
        // visible row is checked through its holder.
        if (friendId != null && !friendId.equals(UserPreferences.getInstance().getUserId())) {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                if (((MSafetyAdapter.ViewHolder) mListView.getChildAt(i).getTag()).friendBean.getFid().equals(friendId)) {
                    ((MSafetyAdapter.ViewHolder) mListView.getChildAt(i).getTag()).setCbReportCheck(true);
                }
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checking each visible row's box fires that row's listener, which adds its id if
            // missing.
            if (isChecked) {
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    MSafetyAdapter.ViewHolder holder = (MSafetyAdapter.ViewHolder) mListView.getChildAt(i).getTag();
                    holder.setCbReportCheck(true);
                }

            } else {
                // Rows are cleared only when isAllChecked is still true, meaning the user unticked
                // select-all. When a row's listener unticks it, isAllChecked is already false, so
                // the other selections are kept.
                if (isAllChecked) {
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        MSafetyAdapter.ViewHolder holder = (MSafetyAdapter.ViewHolder) mListView.getChildAt(i).getTag();
                        holder.setCbReportCheck(false);
                    }
                    // Clearing the list also drops ids of rows that are off screen, which the loop
                    // above cannot reach.
                    mAdapter.getAllCheckedFriendId().clear();
                }

            }
            // Rebinds the rows so each checkbox again shows whether its id is in the selection.
            mAdapter.notifyDataSetChanged();

        }
    };
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The tag is the ViewHolder set in getView. Toggling its box runs the row listener,
            // which updates the selection and select-all.
            MSafetyAdapter.ViewHolder holder = (MSafetyAdapter.ViewHolder) view.getTag();

            if (holder.cbReport.isChecked()) {
                holder.setCbReportCheck(false);
            } else {
                holder.setCbReportCheck(true);
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(LTAG + ":friendId", friendId);
        super.onSaveInstanceState(outState);
    }

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ReportSafetyActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context, String friendId) {
        Intent intent = new Intent(context, ReportSafetyActivity.class);
        intent.putExtra("friendId", friendId);
        context.startActivity(intent);
    }

    @OnClick(R.id.btnOK)
	private void onClick(View v) {
		for (String fid : mAdapter.getAllCheckedFriendId()) {
			LogUtil.d(LTAG, fid);
		}
	}
	
	class MSafetyAdapter extends BaseAdapter {
		/**
		 * Ids of the checked friends. Each friend's id is added here at construction, so size
		 * equals fcount and every row starts checked.
		 */
		private List<String> lists = new ArrayList<String>();
        private Map<String,Boolean> maps = new HashMap<String, Boolean>();

        public MSafetyAdapter() {
            for (int i = 0; i < fcount; i++) {
                lists.add(mFriendManager.getItem(i).getFid());
            }
        }

		@Override
		public int getCount() {
            return fcount;
		}

		@Override
		public Object getItem(int position) {
			return mFriendManager.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setAllChecked(boolean isChecked) {

		}
		
		public void setCheckedByPosition(int position) {

		}
		
		/**
		 * Returns the adapter's live list, so a caller that changes it, such as the clear above,
		 * changes the selection directly.
		 */
		public List<String> getAllCheckedFriendId() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view without a tag is rebuilt too, so every row handed out carries a ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = initLayout(parent);
                holder = buildeHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindViewData(holder, position);
            return convertView;
		}
		
		private View initLayout(ViewGroup parent) {
			View convertView = LayoutInflater.from(ReportSafetyActivity.this).inflate(R.layout.screen_item_report_safety, parent, false);
			return convertView;
		}
		
		private ViewHolder buildeHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.imgAvatar = (ImageView) com.selratix.weijian.util.ViewUtils.findViewById(convertView, R.id.imgAvatar);
			holder.tFname = (TextView) com.selratix.weijian.util.ViewUtils.findViewById(convertView, R.id.txtFname);
			holder.cbReport = (CheckBox) com.selratix.weijian.util.ViewUtils.findViewById(convertView, R.id.cbReport);
			return holder;
		}
		
		private void bindViewData(final ViewHolder holder, final int position) {

            holder.friendBean = mFriendManager.getItem(position);
            String fname = holder.friendBean.getName();
            String fid = holder.friendBean.getFid();
            // Falls back to the friend id when the name is empty; the name must not be null.
            if (! fname.equals("")) {
                holder.tFname.setText(fname);
            } else {
                holder.tFname.setText(fid);
            }

            XCloudImageCacheManager.getInstance(ReportSafetyActivity.this).displayImg(holder.imgAvatar, holder.friendBean.getImgId(), null, null);

            // The old listener is removed first so that binding a recycled row does not fire the
            // previous position's listener and change the selection.
            holder.cbReport.setOnCheckedChangeListener(null);
            holder.cbReport.setChecked(lists.contains(fid));

            holder.cbReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    FriendBean bean = (FriendBean) getItem(position);
                    if (isChecked) {
                        if (!lists.contains(bean.getFid())) {
                            lists.add(bean.getFid());
                            // Adding the last missing id brings the size to fcount. For example,
                            // with 5 friends and 4 selected, one more check re-ticks select-all
                            // and sets isAllChecked.
                            if (lists.size() == fcount) {
                                cbAllReport.setChecked(true);
                                isAllChecked = true;
                            }
                        }
                    } else {
                        if (lists.contains(bean.getFid())) {
                            lists.remove(bean.getFid());
                            // isAllChecked is set false before select-all is unticked, so the
                            // select-all listener skips its clear-all branch.
                            if (lists.size() < fcount) {
                                isAllChecked = false;
                                cbAllReport.setChecked(false);
                            }
                        }
                    }
                }
            });
        }

		/**
		 * friendBean is reassigned on every bind; onCreate reads it to find the row for friendId.
		 */
		class ViewHolder {
            FriendBean friendBean;
			int position;
            ImageView imgAvatar;
            TextView tFname;
            CheckBox cbReport;
            boolean isChecked;

            /**
             * Goes through the CheckBox so that the row listener updates the selection.
             */
            public void setCbReportCheck(boolean isChecked) {
                cbReport.setChecked(isChecked);
            }
		}
	}
	
}
