/*
 * Lists the user's fences from the shared FenceManager and lets the user add, open, pick or delete
 * one. The adapter reads the count and the items straight from the manager, and a DataSetObserver
 * registered in init and removed in onDestroy refreshes the list when the manager reports a
 * change. onStart asks the manager to check all fences and reads the addBindFence extra. When that
 * extra is 1, tapping a row returns the fence's id as the activity result and closes the screen
 * instead of opening the fence for editing. Long-pressing a row asks for confirmation before
 * deleting it.
 */
package com.selratix.weijian.ui.screen.map.fence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.manager.Manager2Listener;
import com.selratix.weijian.sqlite.table.Fence;
import com.selratix.weijian.ui.fence.FriendFenceBinderActivity;
import com.selratix.weijian.util.DialogUtil;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

@ContentView(R.layout.screen_global_fence_manager)
public class GlobalFenceManagerActivity extends GlobalFenceActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private static final String LTAG = GlobalFenceManagerActivity.class.getName();

	@ViewInject(R.id.user_fence_manager_list_view)
	private ListView mUserFenceListView;
	
	@ViewInject(R.id.tvTitlePre)
	private TextView tvTitlePre;
	@ViewInject(R.id.tvTitleNext)
	private TextView tvTitleNext;
	@ViewInject(R.id.tvTitleCenter)
	private TextView tvTitleCenter;
	@ViewInject(R.id.rlTitlePre)
	private RelativeLayout rlTitlePre;
	
	@ViewInject(R.id.rl_no_fence_view)
	private RelativeLayout rl_no_fence_view;
	
	MFenceListAdapter mAdapter;
	
	int flag =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has to run first so that mFenceManager exists before init registers the
		// observer; inject then applies the ContentView layout and fills the ViewInject fields
		// that init reads.
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Of these callbacks only onSuccess acts, and only to log when the manager holds no
		// fences.
		mFenceManager.checkAllFence(new Manager2Listener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onProgress(int written, int total) {
			}
			@Override
			public void onSuccess() {
				if(mFenceManager.getCount() == 0){
					LogUtil.d(LTAG, "FenceManager fence count is 0");
				}
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable error) {
			}
		});
		// Only the value 1 switches to bind mode; other values leave flag as it is, so once set it
		// stays 1 for this instance.
		int f = getIntent().getIntExtra("addBindFence", 0);
		if(f==1){
			flag = f;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in init, so the manager stops calling into this
		// activity's adapter after it is destroyed.
		mFenceManager.unregisterDataSetObserver(observer);
		super.onDestroy();
	}

	private void init() {
		tvTitleCenter.setText(getString(R.string.fence_manager));
		tvTitlePre.setText(getString(R.string.back));
		tvTitleNext.setText(getString(R.string.add));
		
		// Both the Add title button and the empty-list placeholder open the area selection screen.
		tvTitleNext.setOnClickListener(addFenceOnClickListener);
		rl_no_fence_view.setOnClickListener(addFenceOnClickListener);
		
		rlTitlePre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
				
			}
		});

		mUserFenceListView.setOnItemClickListener(this);
		mUserFenceListView.setOnItemLongClickListener(this);
		// The ListView shows this placeholder instead of rows whenever the adapter's count is 0.
		mUserFenceListView.setEmptyView(rl_no_fence_view);
		mAdapter = new MFenceListAdapter(this);
		mUserFenceListView.setAdapter(mAdapter);
		// The observer is registered after mAdapter is assigned, because onChanged calls it.
		mFenceManager.registerDataSetObserver(observer);
	}

	/**
	 * add a new fence area
	 */
	private View.OnClickListener addFenceOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(GlobalFenceManagerActivity.this,
					GlobalSelectFenceAreaActivity.class);
			startActivity(i);
		}
	};

	private DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			// notifyDataSetChanged makes the ListView query getCount and getView again against the
			// manager's current data.
			mAdapter.notifyDataSetChanged();
			mUserFenceListView.invalidate();
		}

	};

	/**
	 * The adapter keeps no list of its own; each call reads the manager, so the rows follow
	 * whatever the manager currently holds.
	 */
	class MFenceListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public MFenceListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mFenceManager.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mFenceManager.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the handlers below identify rows by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only when it still carries its holder tag; otherwise a
			// fresh row is inflated and tagged.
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

		private void bindViewData(ViewHolder holder, int position) {
			Fence fence = (Fence) getItem(position);
			holder.position = position;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			Date date = new Date();
			long lcc_time = date.getTime();
			String CTime = formatter.format(lcc_time);

			holder.txtFenceCTime.setText(CTime);
			holder.txtFenceAddress.setText(fence.getAddress());

			// radius_unit_of_fence_area is a format string, and the fence radius fills its
			// placeholder.
			holder.txtFenceRadius.setText(String.format(
					getString(R.string.radius_unit_of_fence_area),
					fence.getRadius()));
		}

		private View initLayout(ViewGroup parent) {
			View convertView = inflater.inflate(
					R.layout.screen_item_global_fence, parent, false);
			return convertView;
		}

		private ViewHolder buildeHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.txtFenceAddress = (TextView) convertView
					.findViewById(R.id.txtFenceAddress);
			holder.txtFenceRadius = (TextView) convertView
					.findViewById(R.id.txtFenceRadius);
			holder.txtFenceCTime = (TextView) convertView
					.findViewById(R.id.txtFenceCreateDate);
			return holder;
		}

		class ViewHolder {
			int position;

			TextView txtFenceAddress;
			TextView txtFenceRadius;
			TextView txtFenceCTime;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In bind mode the tap hands the fence back to the caller; otherwise it opens the fence at
		// this position for modification.
		if(flag == 1){
			setBindFence( position);
			this.finish();
		}else{
			GlobalSelectFenceAreaActivity.modifyFence(this, position, mFenceManager.getItem(position).getFenceId());
		}
	}
	
	private void setBindFence(int position) {
		// The intent only carries the result; the caller reads the fenceId extra from it along
		// with RESULT_OK.
		Intent intent = new Intent(this,FriendFenceBinderActivity.class);
		intent.putExtra("fenceId", mFenceManager.getItem(position).getFenceId());
		this.setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		AlertDialog.Builder alertBuilder = DialogUtil.getAlertDialog(this, "", getString(R.string.delete_the_fence_title));
		alertBuilder.setPositiveButton(
					getString(R.string.comfirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion goes through the manager by list position, and only
							// onSuccess gives feedback, as a toast.
							mFenceManager.deleteByPosition(position, new Manager2Listener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onProgress(int written, int total) {
								}

								@Override
								public void onSuccess() {
									ToastUtil.showToast(GlobalFenceManagerActivity.this,
											R.string.delete_success);
								}

								@Override
								public void onFinish() {
								}

								@Override
								public void onFailure(Throwable error) {
								}
								
							});
						}
					});
			alertBuilder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		alertBuilder.show();
		// Returning true consumes the long press so that onItemClick does not also fire.
		return true;
	}

}
