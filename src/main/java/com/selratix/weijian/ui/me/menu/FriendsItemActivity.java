/*
 * Shows one friend's profile screen. The friend comes from saved state or the launching intent,
 * and the screen closes if neither supplies one. It fills the name, tag, wid and avatar views,
 * taking the avatar from the image controller's cache or else requesting it through ImageHelp,
 * whose callback draws it later. A friend-data observer, registered in init and removed in
 * onDestroy, reloads the friend by id and refreshes the title and name. Clicks open tag editing,
 * safe-region, track, IM and delete screens, and a child screen returning RESULT_OK closes this
 * one.
 */
package com.selratix.weijian.ui.me.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.ui.im.IMFriendActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.fence.ActivitySafeRegionDetail2;
import com.selratix.weijian.ui.view.CircularImage;

import java.util.ArrayList;

public class FriendsItemActivity extends BaseMeActivity implements ImageHelp.ImageHelpCallback<ImageView> {

	private static final String LTAG = FriendsItemActivity.class.getName();

	/**
	 * These constants are not read anywhere in this class.
	 */
	protected static final int REQ_EDIT_TAG = 101;
	protected static final String EDIT_TAG = "TAG";

	private Friend friend;
	private TextView tvName;
	private CircularImage ivAvatar;
	ImageController mImageController;
	private ImageHelp<ImageView> mImageHelp;

	private FriendDataObserver mFriendDataObserver = new FriendDataObserver() {
		@Override
		public void notifyFriendRefresh() {
			// The refresh may arrive off the UI thread, so view updates are posted to it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (friend != null) {
						// Reloads by id; if the lookup returns null the field stays null, so later
						// refreshes skip their update.
						friend = mFriendController.getByFriendId(friend
								.getFriendId());
						if (friend != null) {
							tvTitle.setText(FriendController
									.getFriendRemark(friend));
							tvName.setText(FriendController
									.getFriendRemark(friend));
						}
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The saved copy comes first, so a recreated screen keeps the friend it was showing; the
		// key must match onSaveInstanceState.
		if (savedInstanceState != null) {
			friend = savedInstanceState
					.getParcelable("FriendsItemActivity:friend");
		}

		if (friend == null) {
			friend = (Friend) getIntent().getParcelableExtra("friend");
		}

		// Finishing before inflate and init means init never runs with a null friend.
		if (friend == null) {
			LogUtil.e(LTAG, "friend is null");
			this.finish();
			return;
		}
		getLayoutInflater().inflate(R.layout.activity_friends_item_member,
				rlBody, true);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("FriendsItemActivity:friend", friend);
	}

	private void init() {
		// Image lookup and observer registration happen in init so they occur only after a friend
		// is confirmed.
		mImageController = ImageController.getInstance(getApplicationContext());
		mImageHelp = new ImageHelp<ImageView>();
		mImageHelp.init(this, this);

		mFriendController.registerObserver(mFriendDataObserver);

		tvTitle.setText(FriendController.getFriendRemark(friend));
		tvName = (TextView) findViewById(R.id.tv_name);
		findViewById(R.id.setting_tag).setOnClickListener(this);
		findViewById(R.id.ll_me_menu_safe_region).setOnClickListener(this);
		findViewById(R.id.ll_me_menu_trace).setOnClickListener(this);
		ivAvatar = (CircularImage)findViewById(R.id.iv_me_avatar);

		tvName.setText(FriendController.getFriendRemark(friend));
		((TextView) findViewById(R.id.tv_tag)).setText(friend.getTag());
		((TextView) findViewById(R.id.textView8)).setText(friend.getName());
		((TextView) findViewById(R.id.textView10)).setText(friend.getWid());
		// Null means no cached bytes, so ImageHelp loads them and onCallback sets the bitmap
		// later, keyed by the view's toString().
		byte[] imgByte = mImageController.getImage(friend.getImgId());

		if (imgByte == null) {
			mImageHelp.attach(friend.getImgId(), ivAvatar.toString(), ivAvatar);
		} else {
			ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0,
					imgByte.length));
		}
		// The base class's preview image is reused as a "more" button that reports to onClick.
		ivPre.setVisibility(View.VISIBLE);
		ivPre.setImageResource(R.drawable.friend_more);
		ivPre.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// mImageHelp is null when onCreate finished early without calling init.
		if(mImageHelp != null){
			mImageHelp.destroy();
		}
		mFriendController.unregisterObserver(mFriendDataObserver);
		super.onDestroy();
	}

	public static void startActivity(Context context, final Friend friend) {
		// An anonymous Intent subclass whose initializer block adds the friend extra.
		context.startActivity(new Intent(context, FriendsItemActivity.class) {
			{
				// 由于friend继承自 Parcelable 所以传递参数的时候可以这样传递
				putExtra("friend", friend);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so RESULT_OK from any child, such as the
		// delete screen started with request 1, closes this profile.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_tag:
			EditTagActivity.startActivity(this, EditTagActivity.TYPE.TAG, friend);
			break;
		case R.id.ll_me_menu_safe_region:
			ActivitySafeRegionDetail2.startActivity(this,
					friend.getFriendId());
			break;
		case R.id.ll_me_menu_trace:
			TrackActivity
					.startActivity(this, friend.getFriendId());
			break;
		case R.id.iv_preview:
			// The delete screen receives only the friend id under "fid".
			Intent intent = new Intent(this, DelFriendActivity.class);
			intent.putExtra("fid", friend.getFriendId());
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Its public signature with a View parameter matches what an android:onClick layout attribute
	 * needs.
	 */
	public void clickIm(final View v) {
		IMFriendActivity.startActivity(this, friend.getFriendId());
	}

	/**
	 * Left empty, so the base class's preview hook does nothing on this screen.
	 */
	@Override
	protected void onPreview() {
	}

	@Override
	public void onCallback(ArrayList<String> onlyStrs,
			final ArrayList<ImageView> cookies, final String imgid) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The bytes are read again from the controller rather than passed in, so a failed
				// load still yields null here.
				byte[] bs = mImageController.getImage(imgid);
				if (bs == null) {
					// A failed load shows the default head image.
					ivAvatar.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_default_head));
				} else {
					for (ImageView iv : cookies) {
						// Only the avatar view among the returned views receives the decoded
						// bitmap.
						if (iv == ivAvatar) {
							ivAvatar.setImageBitmap(BitmapFactory
									.decodeByteArray(bs, 0, bs.length));
						}
					}
				}
			}
		});

	}

}
