/*
 * Shows the user's saved positions in a pull-to-refresh list, either to browse and manage them or,
 * when started with isSel true, to pick one and return it. It registers as an observer of
 * UserController on create and unregisters on destroy. Every refresh clears the list and asks the
 * controller for the positions, which come back through the notify callbacks and are applied on
 * the UI thread. Adding appends a single entry, while removal and edits reload the whole list. A
 * long press asks for confirmation before removing an entry through the controller.
 */
package com.selratix.weijian.ui.me.collect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.selratix.weijian.R;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.user.UserColDataObserver;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PositionCollectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, UserColDataObserver, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{
	
	private final static String TAG = PositionCollectActivity.class.getSimpleName();
	
	private ImageView ivBack;
	private ImageView ivPre;
	private UserController mUserController;
	private TextView tvTitle;
	private PullToRefreshListView mPullToRefreshListView;
	private CollectAdapter collectAdapter;
	private ListView listView;
	/**
	 * True when a caller wants an entry returned rather than opened. It is read once from the
	 * "isSel" extra in onCreate.
	 */
	private boolean isSel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collect_position);
		mUserController = UserController.getInstance(getApplicationContext());
		mUserController.registerObserver(this);
		tvTitle = (TextView) findViewById(R.id.tv_title_center);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivPre = (ImageView) findViewById(R.id.iv_preview);
		ivBack.setOnClickListener(this);
		ivPre.setOnClickListener(this);
		tvTitle.setText(R.string.main_me_pos);
		isSel = getIntent().getBooleanExtra("isSel", false);
		// The add button is made visible only in browse mode; in pick mode it keeps its layout
		// visibility.
		if(!isSel){
			ivPre.setVisibility(View.VISIBLE);
			ivPre.setImageResource(R.drawable.add_col_pos);
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		listView = mPullToRefreshListView.getRefreshableView();
		View empty_view = getLayoutInflater().inflate(R.layout.item_msg_empty, null, false);
		mPullToRefreshListView.setEmptyView(empty_view);
		collectAdapter = new CollectAdapter();
		mPullToRefreshListView.setAdapter(collectAdapter);
		mPullToRefreshListView.setOnRefreshListener(this);
		// Starts a refresh at once, which reaches onRefresh and loads the list. The refresh
		// listener is set before this call so the automatic refresh can reach it.
		mPullToRefreshListView.autoRefresh(); // 开始直接下拉刷新
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the controller from calling back into this finished activity.
		mUserController.unRegisterObserver(this);
	}
	
	private void loadData(){
		// Clearing first lets notifyGetColPos simply append the fetched positions without
		// duplicating earlier ones.
		list.clear();
		mUserController.getKeepPos(null);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadData();
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				getString(R.string.pull_to_refresh_refreshing_last_time_label,
						TimeUtil.refreshLastTimeLabel(Calendar.getInstance().getTime())));
	}
	
	@Override
	public void notifyGetColPos(final List<CollectPosition> newPositions) {
		// Controller callbacks may arrive off the UI thread, so the list and adapter are touched
		// only inside runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				list.addAll(newPositions);
				if(collectAdapter != null)
					collectAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh animation started by onRefresh or autoRefresh.
				mPullToRefreshListView.onRefreshComplete();
			}
        });
	}

	@Override
	public void notifySetColPos( final CollectPosition info) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A new saved position is appended without a reload, so it appears at the end
				// until the next refresh.
				list.add(info);
				if(collectAdapter != null)
					collectAdapter.notifyDataSetChanged();
			}
        });
	}

	@Override
	public void notifyRemoveColPos() {
		runOnUiThread(new Runnable() {
			public void run() {
				// After a removal the whole list is fetched again rather than dropping one entry
				// locally.
				loadData();
			}
        });
	}

	@Override
	public void notifyEditColPos() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadData();
			}
        });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!isSel){
			// The pull-to-refresh list puts a header row before the entries, so position 1 is the
			// first entry, list.get(0).
			ReadCollectActivity.startActivity(this, list.get(position - 1));
		}else{
			Intent intent = new Intent();
	    	// In pick mode the chosen entry goes back under "collect" with RESULT_OK, which
	    	// InputPistionActivity handles under REQUEST_CODE_COL.
	    	intent.putExtra("collect", list.get(position - 1));
	    	setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Same header offset. The entry is taken when the dialog opens.
		final CollectPosition target = list.get(position - 1);
		new BlueChoiceDialog(PositionCollectActivity.this).setMsg("确定删除收藏位置“"+ target.getName()+ "”?")
		.setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {
			
			@Override
			public void onOkClick(BlueChoiceDialog dialog) {
				// Removes the entry taken when the dialog opened, even if the list reloaded
				// meanwhile.
				mUserController.removeKeepPos(target.getPosId(), null);
				dialog.dismiss();
				Toast.makeText(PositionCollectActivity.this, "删除成功", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onCancelClick(BlueChoiceDialog dialog) {
				dialog.dismiss();
			}
		}).show();
		
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.iv_back:
	    	finish();
	      break;
	    case R.id.iv_preview:
	    	AddCollectActivity.startActivity(this, null);
	      break;
	    default:
	      break;
		}
	}
	
	private List<CollectPosition> list = new ArrayList<CollectPosition>();
	
	public class CollectAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MHolder mHolder = null;
			// A recycled view is reused only when its tag is an MHolder. Anything else is replaced
			// by a fresh inflation that gets a new holder.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MHolder)) {
				convertView = getLayoutInflater().inflate(R.layout.item_safe_region, null, false);
				mHolder = new MHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (MHolder) convertView.getTag();
			}
			CollectPosition info = list.get(position);
			mHolder.iv_ding.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(info.getName());
			// The address line joins getPro, getCity, getDist and getStr in that order with no
			// separator.
			mHolder.tvMsg.setText(info.getPro() + info.getCity() + info.getDist() + info.getStr());
			return convertView;
		}
	}
	
	/**
	 * Keeps the row's child views, looked up once per inflated row, so getView can rebind without
	 * further findViewById calls.
	 */
	public static class MHolder extends RecyclerView.ViewHolder {
		public CircularImage ivAvatar;
		public TextView tvTitle,  tvMsg;
		public ImageView iv_ding;

		public MHolder(final View view) {
			super(view);
			this.ivAvatar = (CircularImage) view.findViewById(R.id.iv_avatar);
			this.tvTitle = (TextView) view.findViewById(R.id.tv_item_safe_title);
			this.tvMsg = (TextView) view.findViewById(R.id.tv_item_safe_msg);
			this.iv_ding = (ImageView) view.findViewById(R.id.iv_ding);
		}
	}

}
