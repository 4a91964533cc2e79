/*
 * Lists the current user and every friend, each with a count of their fences, and opens a detail
 * screen for a tapped row. loadData builds the rows from the controllers' cached data and asks for
 * fence lists where no count is cached. The activity registers as a friend and fence observer in
 * onCreate and unregisters in onDestroy; each callback switches to the UI thread, changes counts
 * in the shared list, and refreshes the adapter. Avatars come from the image cache, or are
 * requested through ImageHelp, whose onCallback triggers a rebind; while the list is scrolling,
 * avatar loading is skipped until it comes to rest.
 */
package com.selratix.weijian.ui.me.fence;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.fence.FenceDataObserver;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ActivitySafeRegion extends BaseMeActivity implements ImageHelp.ImageHelpCallback<Object>,
		FriendDataObserver, FenceDataObserver {

	public static final String LTGA = ActivitySafeRegion.class.getName();
	MAdapter mAdapter;
	LinearLayoutManager mLayoutManager;
	ImageController mImageController;
	ImageHelp<Object> mImageHelp;
	private RecyclerView mRecyclerView;

	/**
	 * One list row: the person and their fence count, where −1 means not yet known and is shown as
	 * 0.
	 */
	private static class MDataInfo {
		Friend friend;
		int count;// == -1 为初始化值
	}

	/**
	 * Indexes rows by friend id under the key "fid", so the add and delete callbacks can find a
	 * row without scanning the list.
	 */
	private IndexList<MDataInfo> list = new IndexList<MDataInfo>(
			new IndexList.IndexInfo[]{new IndexList.IndexInfo<MDataInfo>("fid") {
				@Override
				public String getFieldKey(MDataInfo object) {
					return object.friend.getFriendId();
				}
			}});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_safe_region, rlBody, true);
		mImageController = ImageController.getInstance(getApplicationContext());
		mFriendController.registerObserver(this);
		mFenceController.registerObserver(this);
		tvTitle.setText(R.string.safe_region);
		mRecyclerView = (RecyclerView) findViewById(R.id.lv_safe_region);
		mRecyclerView.setHasFixedSize(true); // 使 RecyclerView 保持固定的大小,
		// 这样会提高RecyclerView的性能
		mLayoutManager = new LinearLayoutManager(this); // 设置 RecyclerView 布局方式为一个 垂直滑动
		// 的列表, 其它还有GridView模式

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(ActivitySafeRegion.this, 1));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置 ItemAnimator

		mImageHelp = new ImageHelp<Object>();
		// Registers this activity as the callback for completed image loads; destroyed in
		// onDestroy.
		mImageHelp.init(this, this);

		// The rows must exist before the adapter is created, because getItemCount reads the list
		// size directly.
		loadData();
		mAdapter = new MAdapter(mRecyclerView);
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// Releases the image helper and both observers before super.onDestroy, so no callback
		// reaches a destroyed activity.
		mImageHelp.destroy();
		mFriendController.unregisterObserver(this);
		mFenceController.unRegisterObserver(this);
		super.onDestroy();
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ActivitySafeRegion.class);
		// Allows starting this screen from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Rebuilds all rows from scratch: the current user first, then friends in controller order.
	 * Rows whose bind data is not cached get −1, and a fence request is then sent for each −1 row,
	 * the user's own row included.
	 */
	private void loadData() {
		list.clear();
		MDataInfo info = null;
		info = new MDataInfo();
		// The user is wrapped as a Friend whose second and third arguments are both the user's id,
		// so the "fid" index and click handling treat the user like any friend.
		info.friend = new Friend(null, mUserPreference.getId(), mUserPreference.getId(),
				mUserPreference.getName(), null, mUserPreference.getImgId(), null, null, null, null,
				null, null, null, -1, -1, null, null, -1, -1, -1);
		final String userId = mUserPreference.getId();
		if (mFenceController.ckGetBind(userId)) {
			info.count = mFenceController.getFriendBindCount(userId);
		} else {
			info.count = -1;
		}
		list.add(info);
		for (int i = 0; i < mFriendController.getCount(); i++) {
			info = new MDataInfo();
			info.friend = mFriendController.get(i);
			if (mFenceController.ckGetBind(info.friend.getFriendId())) {
				info.count = mFenceController.getFriendBindCount(info.friend.getFriendId());
			} else {
				info.count = -1;
			}
			list.add(info);
		}
		// Requests are sent only after every row has been added, so a list-load callback can
		// always find its row.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).count == -1) {
				mFenceController.reqGetBind(list.get(i).friend.getFriendId(), null);
			}
		}
	}

	@Override
	public void onCallback(ArrayList<String> onlyStrs, final ArrayList<Object> cookies,
			final String imgid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reads the finished image from the cache and then rebinds rows, so
				// onBindViewHolder finds the bytes and sets the avatar directly.
				byte[] bytes = mImageController.getImage(imgid);
				if (bytes != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					for (Object cookie : cookies) {
						if (cookie instanceof MHolder) {
							((MHolder) cookie).ivAvatar.setImageBitmap(bitmap);
						}
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void notifyFriendRefresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A friend change can add or remove rows, so the list is rebuilt instead of
				// patched.
				loadData();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onPreview() {

	}

	@Override
	public void notifyAddFence(final Fence fence) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MDataInfo info = (MDataInfo) list.getItemByKey("fid", fence.getFriendId());
				if (info != null) {
					// Adjusts the count in place; a row still at −1 becomes 0, so it displays the
					// same until the full list arrives.
					info.count++;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void notifyModBindName(String friendId, String bindId, String bindName) {
		// NoOp
	}

	@Override
	public void notifyDeleteFence(final String friendId, String bindId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MDataInfo info = (MDataInfo) list.getItemByKey("fid", friendId);
				if (info != null) {
					// The reverse of notifyAddFence; a count at 0 drops to −1, which still shows
					// as 0.
					info.count--;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void notifyLoadAllFence(final String friendId, final List<Fence> fenceList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MDataInfo info;
				for (int i = 0; i < list.size(); i++) {
					info = list.get(i);
					// Stops at the first row with this friend id and sets its count to the size of
					// the loaded fence list.
					if (info.friend == null) {
						continue;
					}
					if (friendId.equals(info.friend.getFriendId())) {
						info.count = fenceList.size();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void notifyModBindFence(Fence fence) {
		// NoOp
	}

	public static class MHolder extends RecyclerView.ViewHolder {
		int position;
		CircularImage ivAvatar;
		TextView tvTitle;
		TextView tvMsg;

		public MHolder(View itemView) {
			super(itemView);
			ivAvatar = (CircularImage) itemView.findViewById(R.id.iv_avatar);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_item_safe_title);
			tvMsg = (TextView) itemView.findViewById(R.id.tv_item_safe_msg);
		}
	}

	public class MAdapter extends RecyclerView.Adapter<MHolder> implements View.OnClickListener {

		/**
		 * True while the list is dragging or settling; binding then skips avatars to avoid
		 * decoding and loading during scrolling.
		 */
		private boolean isScrolling;

		public MAdapter(RecyclerView mRecyclerView) {
			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

					super.onScrollStateChanged(recyclerView, newState);

					if (newState == RecyclerView.SCROLL_STATE_IDLE) {

						// Once scrolling stops, every row is rebound so rows bound during the
						// scroll now get their avatars.
						isScrolling = false;
						notifyDataSetChanged();

					} else {

						isScrolling = true;
					}

				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

					super.onScrolled(recyclerView, dx, dy);

				}
			});
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		@Override
		public void onBindViewHolder(final MHolder holder, int position) {
			MDataInfo info = list.get(position);
			holder.tvTitle.setText(getString(R.string.safe_region_title,
					FriendController.getFriendRemark(info.friend)));
			holder.tvMsg.setText(getString(R.string.safe_region_msg,
					(info.count == -1) ? 0 : info.count));
			holder.position = position;

			if (!isScrolling) {

				byte[] bytes = mImageController.getImage(info.friend.getImgId());
				if (bytes == null) {
					// With no cached image, a load is requested with the avatar view as the
					// cookie; the result arrives in onCallback.
					mImageHelp.attach(info.friend.getImgId(), holder.ivAvatar.toString(),
							holder.ivAvatar);
				} else {
					holder.ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length));
				}
			}

			// One listener, the adapter itself, serves every row; the tag gives onClick the
			// holder, and holder.position gives the row to open.
			holder.itemView.setOnClickListener(this);
			holder.itemView.setTag(holder);
		}

		@Override
		public MHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MHolder(getLayoutInflater().inflate(R.layout.item_safe_region, parent, false));
		}

		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof MHolder) {
				LogUtil.d(LTGA, "onclick");
				MHolder h = (MHolder) v.getTag();
				ActivitySafeRegionDetail2.startActivity(ActivitySafeRegion.this,
						list.get(h.position).friend.getFriendId());

			}

		}
	}

}
