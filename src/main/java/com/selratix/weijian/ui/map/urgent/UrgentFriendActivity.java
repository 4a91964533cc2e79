/*
 * Shows a help request received from a stored location message: it loads the message whose id came
 * in the intent, picks the sender's name, avatar, time, address and coordinates, then fills a
 * header and centres a map on a round avatar marker. When the sender is the current user, the
 * details come from UserPreference. Otherwise they come from the Friend record and, if one exists,
 * the friend's latest Pos, with the message's own fields as a fallback. The activity finishes
 * early when the id, the message or the friend is missing. The buttons close the screen, open the
 * sender's track, or place a call.
 */
package com.selratix.weijian.ui.map.urgent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;

public class UrgentFriendActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UrgentFriendActivity";

	/**
	 * Puts the id of the LocationMsg to display under the "fmsgId" extra, which onCreate reads
	 * back.
	 */
	public static void startActivity(Context context, String fmsgId) {
		Intent intent = new Intent(context, UrgentFriendActivity.class);
		intent.putExtra("fmsgId", fmsgId);
		context.startActivity(intent);
	}
	
	/**
	 * uid is the sender id taken from the message and later passed to TrackActivity. fmsgId is the
	 * message id.
	 */
	String uid, fmsgId;
	
	ImageView ivHead;
	TextView tvInfo;
	
	MapView mapView;
	private AMap mAmap;

	TextView tvAddr;
	TextView tvTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			fmsgId = savedInstanceState.getString("UrgentFriendActivity:fmsgId", null);
		}
		
		fmsgId = getIntent().getStringExtra("fmsgId");
		// Without an id there is nothing to load. Finishing before setContentView leaves mapView
		// null, which is why onDestroy checks it.
		if (fmsgId == null) {
			finish();
			Log.e(TAG, "msg find is null");
			return;
		}
		
		setContentView(R.layout.activity_urgent_friend);

		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		
		mapView = (MapView) findViewById(R.id.map);
		mAmap = mapView.getMap();
		
		tvAddr = (TextView) findViewById(R.id.tv_addr);
		tvTime = (TextView) findViewById(R.id.tv_time);
		
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.iv_blue_goto).setOnClickListener(this);
		findViewById(R.id.tv_blue_goto).setOnClickListener(this);
		findViewById(R.id.bt_call).setOnClickListener(this);
		
		MsgNewController mMsgNewController = MsgNewController.getInstance(this.getApplicationContext());
		LocationMsg msg = mMsgNewController.findLocationMsgById(fmsgId);
		// A stale or deleted id finds no message, so the screen closes instead of showing empty
		// fields.
		if (msg == null) {
			finish();
			Log.e(TAG, "msg find is null");
			return;
		}

		uid = msg.getFId();
		
		String name, headImg, time, addr;
		double lat, lon;
		// If the sender is the current user, the user's own profile and last stored location are
		// shown.
		if (msg.getFId().equals(UserPreference.getInstance(this.getApplicationContext()).getId())) {
			name = UserPreference.getInstance(this).getName();
			headImg = UserPreference.getInstance(this).getImgId();
			time = UserPreference.getInstance(this).getLocTime();
			addr = UserPreference.getInstance(this).getLoc().fromAddress();
			lat = UserPreference.getInstance(this).getLocLat();
			lon = UserPreference.getInstance(this).getLocLon();
		} else {
			Friend f = FriendController.getInstance(this.getApplicationContext()).getByFriendId(msg.getFId());
			// A null result means the sender is not in the local friend list, so the user gets a
			// toast and the screen closes.
			if (f == null) {
				finish();
				ToastUtil.showToast(this, "无法查看该用户信息");
				Log.e(TAG, "msg find friend is null");
				return;
			}
			Pos pos = PosController.getInstance(this.getApplicationContext()).getPosByFriendId(f.getFriendId());
			name = FriendController.getFriendRemark(f);
			headImg = f.getImgId();
			// The friend's latest Pos wins over the message. For example, when a Pos exists its
			// update time ut is shown rather than the time the message was sent.
			if (pos != null) {
				time = pos.getUt(); 
				addr = PosController.fromAddr(pos);
				lat = pos.getLat();
				lon = pos.getLon();
			} else {
				time = msg.getTime();
				addr = MsgNewController.fromAddress(msg);
				lat = msg.getLat();
				lon = msg.getLon();
			}
		}

		byte[] headbys = ImageController.getInstance(this.getApplicationContext()).getImage(headImg);
		Bitmap bitmap = null;
		if (headbys != null) {
			bitmap = BitmapFactory.decodeByteArray(headbys, 0, headbys.length);
		}
		// Covers both missing image bytes and bytes that fail to decode, so the header and the
		// marker always have a bitmap.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_default_head);
		}
		ivHead.setImageBitmap(bitmap);
		
		tvTime.setText(TimeUtil.simple1TimeToString(time));
		tvAddr.setText(addr);
		
		setInfoText(name);
		
		// 地图
		mapView.onCreate(savedInstanceState);
		// Hides the zoom buttons and jumps to the sender at zoom 15 without animation.
		mAmap.getUiSettings().setZoomControlsEnabled(false);
        LatLng latLng = new LatLng(lat, lon);
        mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));

        // 添加 marker
		MarkerOptions ops = new MarkerOptions();
        // The anchor puts the marker point at the horizontal centre and about 91% of the way down
        // the icon. The lower part of the icon therefore sits on the coordinate, not the icon's
        // centre.
        ops.anchor(0.5f, 0.91282f);
        ops.draggable(false);
        ops.position(latLng);
        ops.icon(headBitmapFromDesc(bitmap));
        mAmap.addMarker(ops);
	}

	/**
	 * Decoded on first use by getMarkerBackgroupBitmap and reused after that.
	 */
	Bitmap backgroupBitmap;
	/**
	 * Combines the avatar with the blue marker background through BitmapUtil.toRoundMarker,
	 * passing the four fractional arguments unchanged.
	 */
	private BitmapDescriptor headBitmapFromDesc(Bitmap bitmap) {
		return BitmapDescriptorFactory.fromBitmap(BitmapUtil.toRoundMarker(bitmap,
				getMarkerBackgroupBitmap(), 0.049169f, 0.95129f,
	            0.025972f, 0.97443f));
	}
	private Bitmap getMarkerBackgroupBitmap() {
		if (backgroupBitmap == null) {
			backgroupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marker_bg_blue);
		}
		return backgroupBitmap;
	}
	
	/**
	 * Appends a fixed 14-character suffix and colours its last four characters title_red. The span
	 * is counted from the end, so it works for any name length: a two-character name gives length
	 * 16 and a span of [12, 16).
	 */
	private void setInfoText(String name) {
		String text = name + "遇到紧急情况向您发出求助信息";
		SpannableString stext = SpannableString.valueOf(text);
		stext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_red)),
				stext.length()-4, stext.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvInfo.setText(stext);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under a prefixed key, next to the map view's own saved state.
		outState.putString("UrgentFriendActivity:fmsgId", fmsgId);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mapView is not set when onCreate finished early without a message id
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.iv_blue_goto:
		case R.id.tv_blue_goto:
			TrackActivity.startActivity(this, uid);
			break;
		case R.id.bt_call:
			// ACTION_CALL dials at once without the dialer's confirmation step, and Android only
			// allows it with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:110"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}

}
