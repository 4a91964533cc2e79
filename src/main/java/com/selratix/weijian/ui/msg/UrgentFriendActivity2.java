/*
 * Shows one SOS message in detail: the sender's name, avatar, time and address, plus a map centred
 * on the sender with a round avatar marker. The message id arrives as an intent extra set by
 * startActivity. onCreate resolves the message, then reads position data from the user's own
 * preferences or from the friend's stored position, falling back to the message's own. The
 * MapView's lifecycle is forwarded from the activity's onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy.
 */
package com.selratix.weijian.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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

public class UrgentFriendActivity2 extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UrgentFriendActivity2";
    String fmsgId;

    ImageView iv_Icon_Msg;
    TextView tv_Title;
    Bitmap backgroupBitmap;
    MapView mapView;
    private AMap mAmap;
    TextView tv_Time;
    TextView tv_Relative;
    TextView tv_What;
    TextView tv_MsgPos;
    TextView tv_Position;
    ImageView iv_Head;

    /**
     * The extra key "fmsgId" must match the one onCreate reads back.
     */
    public static void startActivity(Context context,String msgId) {
        Intent intent = new Intent(context, UrgentFriendActivity2.class);
        intent.putExtra("fmsgId", msgId);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved id is restored first, but the intent extra read next always replaces it.
        if(savedInstanceState!=null){
            fmsgId = savedInstanceState.getString("UrgentFriendActivity2:fmsgId",null);
        }
        fmsgId = getIntent().getStringExtra("fmsgId");
        // Finishing before setContentView leaves every view field null.
        if (fmsgId == null) {
            finish();
            Log.e(TAG, "msg find is null");
            return;
        }
        setContentView(R.layout.activity_msg_detail);
        iv_Icon_Msg = (ImageView) findViewById(R.id.iv_Icon_Msg);
        tv_Title = (TextView) findViewById(R.id.tv_Title_Msg);
        mapView = (MapView) findViewById(R.id.map);
        mAmap = mapView.getMap();
        tv_Time = (TextView) findViewById(R.id.tv_time);
        tv_Relative = (TextView) findViewById(R.id.tv_relative);
        tv_What = (TextView) findViewById(R.id.tv_what);
        tv_MsgPos = (TextView) findViewById(R.id.tv_msg_pos);
        tv_Position = (TextView) findViewById(R.id.tv_Position_Msg);
        iv_Head = (ImageView) findViewById(R.id.iv_head);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_call).setOnClickListener(this);

        LocationMsg msg = MsgNewController.getInstance(getApplicationContext()).findLocationMsgById(fmsgId);
        if (msg == null) {
            finish();
            Log.e(TAG, "msg find is null");
            return;
        }

        String fname = null;
        String fimg = null;
        String ftime = null;
        String faddr = null;
        double lat = 0;
        double lon = 0;

        // If the sender is the current user, the name, avatar, time, address and coordinates all
        // come from UserPreference.
        if(msg.getFId().equals(UserPreference.getInstance(getApplicationContext()).getId())){
            fname = UserPreference.getInstance(this).getName();
            fimg = UserPreference.getInstance(this).getImgId();
            ftime = UserPreference.getInstance(this).getLocTime();
            faddr = UserPreference.getInstance(this).getLoc().fromAddress();
            lat =  UserPreference.getInstance(this).getLocLat();
            lon = UserPreference.getInstance(this).getLocLon();
        }else{
            Friend f = FriendController.getInstance(getApplicationContext()).getByFriendId(msg.getFId());

            // An unknown friend ends the activity with a toast, because no name or avatar can be
            // shown.
            if (f == null) {
                finish();
                ToastUtil.showToast(this,"无法查看该用户信息");
                Log.e(TAG, "msg find friend is null");
                return;
            }

            Pos pos = PosController.getInstance(getApplicationContext()).getPosByFriendId(f.getFriendId());

            fname = FriendController.getFriendRemark(f);
            fimg = f.getImgId();
            // The friend's stored position is preferred for time, address and coordinates; without
            // one, the values saved in the message are used. If the message's sender is the user,
            // coordinates stay at their 0 defaults only when preferences supply none.
            if(pos!=null){
                ftime = pos.getUt();
                faddr = PosController.fromAddr(pos);
                lat = pos.getLat();
                lon = pos.getLon();
            }else{
                ftime = msg.getTime();
                faddr = MsgNewController.fromAddress(msg);
                lat = msg.getLat();
                lon = msg.getLon();
            }
        }
        byte[] icon = ImageController.getInstance(getApplicationContext()).getImage(fimg);
        Bitmap headBitmap = null;

        if (icon != null) {
            headBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        // The default head also covers bytes that are present but fail to decode, since
        // decodeByteArray returns null in that case.
        if (headBitmap == null) {
            headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);
        }
        iv_Head.setImageBitmap(headBitmap);
        iv_Icon_Msg.setImageResource(R.drawable.icon_msg_sos);
        tv_Time.setText(TimeUtil.simple1TimeToString(ftime));
        tv_Position.setText(String.format("位置:%1$s", faddr));
        tv_Relative.setText(fname);
        tv_What.setText(R.string.msg_sos_whathappen2);
        tv_Title.setText(R.string.msg_main_sos_info);
        // MapView must receive onCreate with the saved state before the map is used for camera
        // moves and markers.
        mapView.onCreate(savedInstanceState);
        mAmap.getUiSettings().setZoomControlsEnabled(false);

        LatLng latlng = new LatLng(lat, lon);
        // Zoom level 15 centres the camera on the sender.
        mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

        MarkerOptions markerOption = new MarkerOptions();
        // The anchor puts the marker's map point at the icon's horizontal centre and about 91% of
        // the way down it.
        markerOption.anchor(0.5f,0.91282f);
        markerOption.draggable(false);
        markerOption.position(latlng);
        markerOption.icon(headBitmapFromDesc(headBitmap));
        mAmap.addMarker(markerOption);
    }

    /**
     * Composites the head onto the marker background with fixed fractional parameters and wraps
     * the result as a map icon.
     */
    private BitmapDescriptor headBitmapFromDesc(Bitmap head){
        return BitmapDescriptorFactory.fromBitmap(BitmapUtil.toRoundMarker(head, getMarkerBackgroupBitmap(),
                0.049169f, 0.95129f, 0.025972f, 0.97443f));
    }

    /**
     * The background is decoded lazily once and cached for reuse.
     */
    private Bitmap getMarkerBackgroupBitmap(){
        if(backgroupBitmap==null){
            backgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_blue);
        }
        return backgroupBitmap;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is namespaced with the class name and matches the one onCreate restores.
        outState.putString("UrgentFriendActivity2:fmsgId",fmsgId);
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
        // mapView stays null when onCreate finished early without a message id
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.bt_call:
                // Places a direct call with ACTION_CALL, which needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:110"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
