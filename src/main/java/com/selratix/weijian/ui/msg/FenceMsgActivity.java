/*
 * Shows one fence message on a map. It resolves the message id from saved state or the launching
 * intent, then loads the message, its fence and the person it concerns, finishing early with a log
 * line if any lookup fails. It then fills the header texts, draws the fence as a circle, places a
 * round head-image marker at the message position and zooms there. The MapView set up in onCreate
 * receives the activity's save, pause, resume and destroy callbacks, each guarded for the case
 * where onCreate returned before the map was assigned.
 */
package com.selratix.weijian.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.msg.pos.PosMsgController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.me.BaseMeActivity;

public class FenceMsgActivity extends BaseMeActivity {
    private static final String TAG = "FenceMsgActivity";

    /**
     * The id travels under the "msgId" extra, which onCreate reads when saved state holds none.
     */
    public static void startActivity(Context context, String msgId) {
        Intent intent = new Intent(context, FenceMsgActivity.class);
        intent.putExtra("msgId", msgId);
        context.startActivity(intent);
    }

    String msgId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is checked first, so a recreated activity keeps the same message; it uses a
        // different key from the intent extra.
        if(savedInstanceState != null) {
            msgId = savedInstanceState.getString("FenceMsgActivity:msgId");
        }
        if(msgId == null) {
            msgId = getIntent().getStringExtra("msgId");
        }
        if(msgId == null) {
            Log.e(TAG, "msgId is null");
            finish();
            return;
        }

        LocationMsg msg = PosMsgController.getInstance(this).findMsgById(msgId);
        // A message with no bind id cannot lead to a fence, so it closes the screen just like a
        // missing message.
        if(msg == null || TextUtils.isEmpty(msg.getBindId())) {
            Log.e(TAG, "msg is error");
            finish();
            return;
        }

        Fence fence = FenceController.getInstance(this).findFenceById(msg.getBindId());
        if(fence == null) {
            Log.e(TAG, "msg fence is null");
            finish();
            return;
        }

        String fName;
        String fImgId;

        // When the message's fId matches the logged-in user's id, name and image come from user
        // preferences; otherwise they come from the friend record, and an unknown friend closes
        // the screen.
        if(UserPreference.getInstance(this).getId().equals(msg.getFId())) {
            fName = UserPreference.getInstance(this).getName();
            fImgId = UserPreference.getInstance(this).getImgId();
        } else {
            Friend friend = FriendController.getInstance(this).getByFriendId(msg.getFId());
            if(friend == null) {
                Log.e(TAG, "msg friend is null");
                finish();
                return;
            }
            fName = FriendController.getFriendRemark(friend);
            fImgId = friend.getImgId();
        }

        tvTitle.setText(fence.getName());
        // The body layout is inflated into rlBody only after every lookup has succeeded, and the
        // findViewById calls below need this inflation to have happened.
        getLayoutInflater().inflate(R.layout.activity_fence_msg, rlBody, true);

        map = (MapView)findViewById(R.id.map);
        // The MapView must get onCreate with the same bundle before getMap is called and before
        // the lifecycle forwarding below has any effect.
        map.onCreate(savedInstanceState);
        aMap = map.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);

        ImageView ivSafeIcon = (ImageView)findViewById(R.id.iv_safe_icon);
        TextView tvSafeTitle = (TextView)findViewById(R.id.tv_safe_title);
        TextView tvSafeName = (TextView)findViewById(R.id.tv_safe_name);
        TextView tvSafeAddr = (TextView)findViewById(R.id.tv_safe_addr);
        TextView tvSafeTime = (TextView)findViewById(R.id.tv_safe_time);

        // Only actions 5 and 6 set the icon and title; any other action leaves both as the layout
        // defines them.
        switch (msg.getAction()){
            case 5: // left the fence
                ivSafeIcon.setImageResource(R.drawable.icon_msg_action_5);
                tvSafeTitle.setText(this.getString(R.string.fence_msg_out, fence.getName()));
                break;
            case 6: // entered the fence
                ivSafeIcon.setImageResource(R.drawable.icon_msg_action_6);
                tvSafeTitle.setText(this.getString(R.string.fence_msg_in, fence.getName()));
                break;
        }
        tvSafeName.setText(this.getString(R.string.main_map_window_title, fName));
        tvSafeAddr.setText(PosMsgController.fromAddr(msg));
        tvSafeTime.setText(TimeUtil.mapWindowFormatDateTime(msg.getTime()));

        LatLng center = new LatLng(fence.getLat(), fence.getLon());

        CircleOptions options = new CircleOptions();
        options.center(center);
        // The fence radius is a boxed number narrowed to float before it is passed to the circle.
        options.radius(fence.getRadius().floatValue());
        options.fillColor(getResources().getColor(R.color.fence_border_content_color));
        options.strokeColor(getResources().getColor(R.color.fence_border_color));
        options.strokeWidth(2);

        aMap.addCircle(options);

        // If no bytes are stored or they fail to decode, the default head drawable is used
        // instead, so the marker always has an image.
        byte[] data = ImageController.getInstance(this).getImage(fImgId);
        Bitmap imgBmp = null;
        if (data != null) {
            imgBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if(imgBmp == null) {
            imgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);
        }

        // The marker and camera use the message's own position, not the fence centre, and the
        // camera zooms to level 15.
        LatLng latLng = new LatLng(msg.getLat(), msg.getLon());
        MarkerOptions markerOptions = new MarkerOptions();
        // An x anchor of 0.5 centres the icon horizontally over the position, and a y anchor of
        // 0.91282 places the point 91.282% of the way down the icon on the position.
        markerOptions.anchor(0.5f, 0.91282f);
        markerOptions.draggable(false);
        markerOptions.position(latLng);
        markerOptions.icon(headBitmapFromDesc(imgBmp));
        aMap.addMarker(markerOptions);

        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * The result of BitmapUtil.toRoundMarker, built from the head image and the shared background
     * with fixed fractional arguments, is wrapped as a map icon descriptor.
     */
    private BitmapDescriptor headBitmapFromDesc(Bitmap headImg) {
        return BitmapDescriptorFactory.fromBitmap(BitmapUtil
                .toRoundMarker(headImg, getMarkerBackgroupBitmap(),
                        0.13637f, 0.86365f, 0.09231f,
                        0.58462f));
    }

    Bitmap backgroupBitmap;
    /**
     * The background is decoded once on first use and then reused for the rest of the activity's
     * life.
     */
    private Bitmap getMarkerBackgroupBitmap() {
        if (backgroupBitmap == null) {
            backgroupBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.icon_marker_bg_blue);
        }
        return backgroupBitmap;

    }

    @Override
    protected void onPreview() {
    }

    MapView map;
    AMap aMap;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved under the key that onCreate reads first when the activity is recreated.
        outState.putString("FenceMsgActivity:msgId", msgId);
        // map is still null if onCreate finished before reaching the map setup, which is why each
        // forwarding callback checks it.
        if(map != null)
            map.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(map != null)
            map.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(map != null)
            map.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(map != null)
            map.onDestroy();
    }
}
