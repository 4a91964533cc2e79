/*
 * Lists the user's friends and devices from FriendController in a swipe list, where swiping shows
 * a delete action and tapping opens the friend or device page. The list is reloaded on every
 * onResume and whenever the FriendDataObserver registered in init fires. The observer is
 * unregistered in onDestroy. Row avatars are looked up in a memory cache keyed by friend id, then
 * in ImageController's stored bytes, and otherwise requested through ImageHelp. ImageHelp's
 * results come back through onCallback, which fills the cache and re-renders the list. The
 * header's add button sends tourist accounts to account binding first, and other accounts to
 * AddFriendsActivity.
 */
package com.selratix.weijian.ui.me.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selratix.weijian.R;
import com.selratix.weijian.cache.BitmapCache;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.account.AccountBindActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import com.selratix.weijian.ui.relation.device.DevicesItemActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsActivity extends BaseMeActivity implements
		ImageHelp.ImageHelpCallback<Object> {

	protected static final String LTAG = FriendsActivity.class.getName();
	private MAdapter mLAdapter;
	/**
	 * Replaced as a whole by checkFriends. The adapter and click handlers index into it directly,
	 * so positions match the latest load.
	 */
	private List<Friend> mList = new ArrayList<>();
	private SwipeMenuListView mListView;
	private ProgressingDialog pDialog;
	private LinearLayout llEmpty;
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Friend friend = mList.get(position);
			// 设备（DType 1）进入设备页
			if (friend.getDtype() == 1)
				DevicesItemActivity.startActivity(FriendsActivity.this, friend);
			else
				FriendsItemActivity.startActivity(FriendsActivity.this, friend);
		}
	};
	/**
	 * Decoded once in init and shown when ImageController has no bytes for a requested image.
	 */
	private Bitmap defaultHeadBitmap;
	private ImageController mImageController;

	private ImageHelp<Object> mImageHelp;
	/**
	 * Maps friend id to decoded avatar, so a rebound row skips decoding again.
	 */
	private BitmapCache<String> mBitmapCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_friends_member, rlBody,
				true);
		init();
	}

	@Override
	protected void onResume() {
		// Reloads before super.onResume, so returning from edit or add screens shows fresh data.
		checkFriends();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mImageHelp != null)
			mImageHelp.destroy();
		mFriendController.unregisterObserver(mFriendDataObserver);
	}

	private void init() {
		mImageController = ImageController.getInstance(getApplicationContext());
		mImageHelp = new ImageHelp<>();
		// Registers this activity as the ImageHelp callback, so finished loads arrive in
		// onCallback.
		mImageHelp.init(this, this);
		mFriendController.registerObserver(mFriendDataObserver);
		mBitmapCache = new BitmapCache<>();
		tvTitle.setText(R.string.family_member);
		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText(R.string.add);
		defaultHeadBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_default_head);
		// One dialog reused for every delete request.
		pDialog = new ProgressingDialog(this, R.string.deleting);

		llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
		mListView = (SwipeMenuListView) findViewById(R.id.lv_friends);
		mLAdapter = new MAdapter();

		mListView.setAdapter(mLAdapter);
		// llEmpty is shown in place of the list while the adapter count is 0.
		mListView.setEmptyView(llEmpty);
		mListView.setMenuCreator(mSwipeMenuCreator);
		mListView.setOnMenuItemClickListener(mOnMenuItemClickListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu,
				int index) {
			// mSwipeMenuCreator adds only one item, so index 0 is delete and case 1 is never
			// produced by it.
			switch (index) {
			case 0:
				new BlueChoiceDialog(FriendsActivity.this)
						.setMsg("确定删除该好友？")
						.setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {
							
							@Override
							public void onOkClick(BlueChoiceDialog dialog) {
								// position was captured at swipe time, and deleteItem reads the
								// friend at that index in mList when OK is tapped.
								deleteItem(position);
								dialog.dismiss();
							}
							
							@Override
							public void onCancelClick(BlueChoiceDialog dialog) {
								dialog.dismiss();
							}
						}).show();
				LogUtil.d(LTAG, "OnMenuItemClickListener delete");
				break;
			case 1:
				break;
			}
			return false;
		}
	};

	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {

			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(FriendsActivity.this);
			// set item background
			deleteItem.setBackground(R.color.red);
			// set item width
			deleteItem.setWidth(DeviceUtil.dip2px(getApplicationContext(), 90));
			// set item title
			deleteItem.setTitleSize(16);
			deleteItem.setTitle(R.string.delete);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};
	private FriendDataObserver mFriendDataObserver = new FriendDataObserver() {

		@Override
		public void notifyFriendRefresh() {
			// checkFriends updates the adapter, so the refresh is posted to the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					checkFriends();
				}
			});
		}
	};

	private void checkFriends() {
		mList = mFriendController.getAllFriends();
		mLAdapter.notifyDataSetChanged();
	}

	private class MAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MHolder holder;
			// A recycled view is reused only when its tag holds an MHolder. Otherwise a fresh row
			// is inflated and tagged.
			if (convertView == null || convertView.getTag() == null
					|| !(convertView.getTag() instanceof MHolder)) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_friends_member, parent, false);
				holder = new MHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MHolder) convertView.getTag();
			}

			// Stored on the holder so onCallback can find the friend id to cache the avatar under.
			holder.friend = mList.get(position);
			holder.tvTitle.setText(FriendController
					.getFriendRemark(holder.friend));
			// First tier is the memory cache. A miss falls through to stored bytes, then to an
			// asynchronous load.
			Bitmap bitmap = mBitmapCache.get(holder.friend.getFriendId());
			if (bitmap == null) {
				byte[] mapbyte = mImageController.getImage(holder.friend
						.getImgId());
				if (mapbyte == null) {
					// The avatar view is passed along with the image id. Results come back later
					// through onCallback.
					mImageHelp.attach(holder.friend.getImgId(),
							holder.ivAvatar.toString(), holder.ivAvatar);
				} else {
					holder.ivAvatar.setImageBitmap(BitmapFactory
							.decodeByteArray(mapbyte, 0, mapbyte.length));
				}
			} else {
				holder.ivAvatar.setImageBitmap(bitmap);
			}

			return convertView;
		}
	}

	/**
	 * Row views cached in the convertView tag, plus the Friend currently bound to the row.
	 */
	private static class MHolder {
		CircularImage ivAvatar;
		TextView tvTitle, tvMsg;
		Friend friend;
		int position;

		public MHolder(View v) {
			ivAvatar = (CircularImage) v.findViewById(R.id.iv_avatar);
			tvTitle = (TextView) v.findViewById(R.id.tv_item_friends_title);
			tvMsg = (TextView) v.findViewById(R.id.tv_item_friends_msg);
		}
	}



	private void remarkItem(int position) {
		Friend friend = mFriendController.get(position);
		EditTagActivity.startActivity(FriendsActivity.this, EditTagActivity.TYPE.TAG, friend);
	}

	private void deleteItem(int position) {
		// The id is read before the request so the callbacks do not depend on mList, which may be
		// replaced meanwhile.
		final String id = mList.get(position).getFriendId();
		// delete item
		pDialog.show();
		mFriendController.del(id, "", new WebCallback<JSONObject>() {

			@Override
			public void onProgress(AsyncHttpResponse response, long downloaded,
					long total) {

				// Progress updates re-show the dialog on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pDialog.show();
					}
				});
			}

			@Override
			public void onConnect(AsyncHttpResponse resp) {

			}

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse resp,
					int ret, JSONObject data) {

				// On success, the friend's stored chat and location messages are removed locally
				// as well.
				if (e == null && ret == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ToastUtil.showToast(FriendsActivity.this, "删除成功");
							MsgNewController
									.getInstance(getApplicationContext())
									.deleteFriendMsgById(id);
							MsgNewController
									.getInstance(getApplicationContext())
									.deleteLocationMsgByID(id);
						}
					});
				}
				// Called on the callback's thread for both outcomes. A failure shows no toast.
				pDialog.dismiss();
			}
		});
	}

	@Override
	protected void onPreview() {
		// Accounts whose login type is "tourist" get a dialog offering account binding instead of
		// the add screen.
		if (mUserPreference.getLT().equals("tourist")) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.tips)
					.setPositiveButton(R.string.tips_posi,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AccountBindActivity
											.startActivity(FriendsActivity.this);
								}
							})
					.setNegativeButton(R.string.tips_nega,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setMessage(R.string.tips_tourist)
					.setCancelable(false).show();
		} else {
			startActivity(new Intent(this, AddFriendsActivity.class));
		}

	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Only the first bitmap stored for a key is kept, and later ones are ignored.
		if (getBitmapFromMenCache(key) == null) {
			mBitmapCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMenCache(String key) {
		return mBitmapCache.get(key);
	}

	@Override
	public void onCallback(ArrayList<String> onlyStrs,
			final ArrayList<Object> cookies, final String imgid) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reads the bytes again for imgid. If none exist, every MHolder cookie gets the
				// default head.
				byte[] bs = mImageController.getImage(imgid);
				if (bs == null) {
					for(Object obj : cookies) {
						if (obj instanceof MHolder) {
							((MHolder) obj).ivAvatar.setImageBitmap(defaultHeadBitmap);
						}
					}
				} else {
					// Decoded once and shared by every MHolder waiting on the same image, each
					// cached under its own friend id.
					Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
					for (Object obj : cookies) {
						if (obj instanceof MHolder) {
							addBitmapToMemoryCache(((MHolder) obj).friend.getFriendId(), bitmap);
							((MHolder) obj).ivAvatar.setImageBitmap(bitmap);
						}
					}
					// Re-binds all rows so any that show this friend now take the bitmap from the
					// cache.
					if (mLAdapter != null) mLAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
