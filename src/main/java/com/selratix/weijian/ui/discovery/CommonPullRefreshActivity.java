/*
 * Shows a pull-to-refresh list of titled links, loaded from DiscoveryController according to the
 * "action" extra, either "help" or "guide". The first load in onCreate and each pull-down both
 * send their request through the shared callback. The callback rebuilds lists from the Title and
 * Url maps, notifies the adapter and ends the refresh animation. Tapping a row opens
 * CommonWebViewClient with that row's title and link.
 */
package com.selratix.weijian.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.discovery.DiscoveryController;
import com.selratix.weijian.model.Model;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CommonPullRefreshActivity extends Activity implements PullToRefreshBase.OnRefreshListener2{

	private static final String LTAG = CommonPullRefreshActivity.class.getName();
	
	private MListAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private String action;
	private DiscoveryController mDiscoveryController;
	
	/**
	 * Only a successful, non-empty result replaces the rows. An error or an empty list keeps the
	 * previous rows, but still refreshes the adapter and stops the spinner, so a pull never stays
	 * stuck.
	 */
	LooperWebArrCallback<List<Map<String, String>>> callback = new LooperWebArrCallback<List<Map<String, String>>>() {
		@Override
		public void onMainCompleted(Exception e, final AsyncHttpResponse resp, int ret,
				List<Map<String, String>> data) {
			if (e==null && ret==0 && data!=null && !data.isEmpty()) {
				lists.clear();
				Model bean;
				for (Map<String, String> map : data) {
					bean = new Model();
					bean.setTitle(map.get("Title"));
					bean.setUrl(map.get("Url"));
					lists.add(bean);
				}
			}
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
			}
			if (mPullToRefreshListView!=null) {
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	};
	
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * Activity, such as the application context.
     */
    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(context, CommonPullRefreshActivity.class);
        intent.putExtra("action", action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("action");

        // A missing or empty action closes the screen before any layout is set. The return stops
        // the rest of onCreate from running.
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }

        mDiscoveryController = DiscoveryController.getInstance(this);
        
        setContentView(R.layout.activity_common_refresh);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mPullToRefreshListView.setOnRefreshListener(this);
        mAdapter = new MListAdapter();
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);

        // The action chooses both the title and the request. An unknown action shows an empty list
        // and sends no request.
        switch (action) {
		case "help":
			((TextView) findViewById(R.id.tv_title)).setText("常见问题");
			mDiscoveryController.help(callback);
			break;
		case "guide":
			((TextView) findViewById(R.id.tv_title)).setText("使用指南");
			mDiscoveryController.guide(callback);
			break;
		default:
			break;
		}
    }
    
    @Override
    protected void onDestroy() {
    	LogUtil.i(LTAG, "on destroy");
    	super.onDestroy();
    }
    
    /**
     * The adapter reads this list and the callback fills it in place by clearing it and adding, so
     * the adapter keeps working on the same instance.
     */
    private List<Model> lists = new ArrayList<Model>();
    
    private class MListAdapter extends BaseAdapter implements android.view.View.OnClickListener {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MHolder viewHolder;
			// A recycled view is reused only if its tag is an MHolder; otherwise a new row is
			// inflated and tagged.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MHolder)) {
				convertView = getLayoutInflater().inflate(R.layout.item_discovery_guide, null);
				viewHolder = new MHolder(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (MHolder) convertView.getTag();
			}
			final Model bean = lists.get(position);
			viewHolder.bean = bean;

			viewHolder.tvTitle.setText(bean.getTitle());

			// The adapter itself handles clicks. onClick reads the holder's current bean from the
			// tag, so a recycled row opens the item it shows now.
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof MHolder) {
				final Model bean = ((MHolder) v.getTag()).bean;
				CommonWebViewClient.startActivity(CommonPullRefreshActivity.this,bean.getTitle(), bean.getUrl());
			}
		}
	}
	
	static class MHolder {
		Model bean;
		TextView tvTitle;
		
		public MHolder(View v) {
			tvTitle = (TextView) v.findViewById(R.id.tv_title);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Uses the same dispatch as onCreate, and an unknown action sends no request.
		switch (action) {
		case "help":
			mDiscoveryController.help(callback);
			break;
		case "guide":
			mDiscoveryController.guide(callback);
			break;
		default:
			break;
		}
		// The last-updated label is set with the current time when the request starts, not when
		// the data arrives.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pull_to_refresh_refreshing_last_time_label, TimeUtil.refreshLastTimeLabel(Calendar.getInstance().getTime())));
	}

	/**
	 * Pull-up is accepted but loads nothing, so the list has no paging.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}
	
}
