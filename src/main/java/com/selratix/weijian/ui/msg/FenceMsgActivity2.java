/*
 * Shows the detail of one stored location message: it resolves a message id, loads that message
 * and the person it concerns, fills the text views, and draws the person's position on a map. The
 * id comes first from saved state and then from the launching intent. A missing id, message or
 * friend finishes the activity before any layout is set. When the message carries a fence
 * latitude, the fence is drawn as a circle, and the person's head image is composed into a marker
 * at the message position. Once the map view exists, the activity lifecycle calls are forwarded to
 * it.
 */
package com.selratix.weijian.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.selratix.weijian.R;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.me.BaseMeActivity;

public class FenceMsgActivity2 extends BaseMeActivity implements View.OnClickListener{
    private static final String TAG = "FenceMsgActivity2";

    /**
     * Callers pass only the message id and onCreate loads everything else, so the id must name a
     * stored location message or the screen closes at once.
     */
    public static void startActivity(Context context, String msgId){
        Intent i = new Intent(context, FenceMsgActivity2.class);
        i.putExtra("msgId", msgId);
        context.startActivity(i);
    }
    /**
     * Id of the shown message, written to saved state so that a recreated activity reloads the
     * same message.
     */
    String msgId;
    MapView map;
    AMap aMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved state wins over the intent extra; its key differs from the extra name and must
        // match the one used in onSaveInstanceState.
        if (savedInstanceState != null)
            msgId = savedInstanceState.getString("FenceMsgActivity:msgId");
        
        if (msgId == null )
            msgId = getIntent().getStringExtra("msgId");
        
        if (msgId == null) {
            Log.e(TAG, "msgId is null");
            finish();
            return;
        }
        
        LocationMsg msg = MsgNewController.getInstance(getApplicationContext()).findLocationMsgById(msgId);
        if (msg == null) {
            Log.e(TAG, "msg is error");
            finish();
            return;
        }
        
        String friendName = null;
        String friendImg = null;
        // When the message's person id equals the signed-in user's id, the name and head image
        // come from the user preferences. Otherwise the friend record supplies the remark name and
        // image, and an unknown friend closes the screen.
        if (UserPreference.getInstance(getApplicationContext()).getId().equals(msg.getFId())) {
            friendName = UserPreference.getInstance(getApplicationContext()).getName();
            friendImg = UserPreference.getInstance(getApplicationContext())
                    .getImgId();
        } else {
            Friend friend = FriendController.getInstance(getApplicationContext()).getByFriendId(msg.getFId());
            if (friend == null) {
                Log.e(TAG, "msg friend is null");
                finish();
                return;
            }
            
            friendName = FriendController.getFriendRemark(friend);
            friendImg = friend.getImgId();
        }
        
        // The layout is set only after every early finish, so on those paths map stays null, which
        // is why each lifecycle override checks it.
        setContentView(R.layout.activity_msg_detail);
        
        map = (MapView)findViewById(R.id.map);
        // The MapView must get the saved bundle here and the later lifecycle calls below in order
        // to render and keep its own state.
        map.onCreate(savedInstanceState);
        aMap = map.getMap();
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        
        iv_Icon_Msg = (ImageView)findViewById(R.id.iv_Icon_Msg);
        tv_Title = (TextView)findViewById(R.id.tv_Title_Msg);
        tv_Time = (TextView)findViewById(R.id.tv_time);
        tv_Relative = (TextView)findViewById(R.id.tv_relative);
        tv_What = (TextView)findViewById(R.id.tv_what);
        tv_MsgPos = (TextView)findViewById(R.id.tv_msg_pos);
        tv_Position = (TextView)findViewById(R.id.tv_Position_Msg);
        iv_Head = (ImageView)findViewById(R.id.iv_head);
        
        findViewById(R.id.iv_close).setOnClickListener(this);
        // The call button is hidden on this screen; only the close icon gets a click listener.
        findViewById(R.id.bt_call).setVisibility(View.GONE);
        
        // oper 3 takes precedence over the action code and shows the sensitive-place title.
        // Otherwise actions 4, 5 and 6 choose the stay, leave and enter texts, and any other
        // action leaves the icon and texts as the layout defines them.
        if (msg.getOper() == 3) {
            iv_Icon_Msg.setImageResource(R.drawable.icon_msg_mi);
            tv_What.setText(R.string.msg_stay_info);
            tv_Title.setText(R.string.msg_main_sensitive_info);
        } else {
            switch(msg.getAction()){
            case 4:
                iv_Icon_Msg.setImageResource(R.drawable.icon_msg_si);
                tv_What.setText(R.string.msg_stay_info);
                tv_Title.setText(R.string.msg_main_stay_info);
                break;
            case 5:
                iv_Icon_Msg.setImageResource(R.drawable.icon_msg_ei);
                tv_What.setText(R.string.msg_out_info);
                tv_Title.setText(R.string.msg_main_out_info);
                break;
            case 6:
                iv_Icon_Msg.setImageResource(R.drawable.icon_msg_fi);
                tv_What.setText(R.string.msg_in_info);
                tv_Title.setText(R.string.msg_main_in_info);
                break;
            }
        }
        
        tv_MsgPos.setText(msg.getBname());
        tv_Time.setText(TimeUtil.simple1TimeToString(msg.getTime()));
        tv_Position.setText(String.format("位置:%1$s", msg.getAddr()));
        tv_Relative.setText(friendName);
        
        // The circle is drawn only when the fence latitude is present. Its longitude and radius
        // are then read without their own checks, and the radius goes to the map in metres.
        if (msg.getBlat() != null) {
            LatLng latLng = new LatLng(msg.getBlat(), msg.getBlon());
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            circleOptions.radius(msg.getBradius().floatValue());
            circleOptions.fillColor(getResources().getColor(R.color.fence_border_content_color));
            circleOptions.strokeColor(getResources().getColor(R.color.fence_border_color));
            circleOptions.strokeWidth(2.0f);
            aMap.addCircle(circleOptions);
        }

        // The default head drawable is used both when no image bytes are stored for the id and
        // when the bytes fail to decode, so the marker is always built from a bitmap.
        Bitmap headBitmap = null;
        byte[] data = ImageController.getInstance(getApplicationContext())
                .getImage(friendImg);
        if (data != null)
            headBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (headBitmap == null)
            headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);
        iv_Head.setImageBitmap(headBitmap);

        // The marker and the camera use the message position, not the fence centre, with the
        // camera zoomed to level 15.
        LatLng latLng = new LatLng(msg.getLat(), msg.getLon());
        MarkerOptions options = new MarkerOptions();
        // Anchor values are fractions of the icon's width and height: centred horizontally and set
        // near the bottom edge of the icon.
        options.anchor(0.5f, 0.91282f);
        options.draggable(false);
        options.position(latLng);
        
        options.icon(headBitmapFromDesc(headBitmap));
        aMap.addMarker(options);
        
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
      
    }
    
    /**
     * Composes the head bitmap onto the shared marker background through BitmapUtil.toRoundMarker,
     * passing the four fractions through unchanged, and wraps the result for the map.
     */
    private BitmapDescriptor headBitmapFromDesc(Bitmap headBitmap) {
        return BitmapDescriptorFactory.fromBitmap(BitmapUtil.toRoundMarker(headBitmap, getMarkerBackgroupBitmap(), 0.049169f, 0.95129f,0.025972f, 0.97443f));
    }
    
    Bitmap backgroupBitmap;
    /**
     * Decodes the marker background on first use and keeps it in the field for later calls.
     */
    private Bitmap getMarkerBackgroupBitmap() {
        if (backgroupBitmap == null)
            backgroupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_bg_blue);
        return backgroupBitmap;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its own state into the same bundle, after the message id.
        outState.putString("FenceMsgActivity:msgId", msgId);
        if (map != null)
            map.onSaveInstanceState(outState);
    }
    
    /**
     * Each lifecycle call reaches the map only when onCreate got far enough to create it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        if (map != null)
            map.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (map != null)
            map.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (map != null)
            map.onDestroy();
    }
    
    TextView tv_Time;
    TextView tv_Relative;
    TextView tv_What;
    TextView tv_MsgPos;
    TextView tv_Position;
    TextView tv_Title;
    ImageView iv_Icon_Msg;
    ImageView iv_Head;
    
    /**
     * Required by the base activity; this screen does nothing here.
     */
    @Override
    protected void onPreview() {
        
    }
    /**
     * Only the close icon is registered with this listener, so only its id is handled.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.iv_close:
            finish();
            break;
        }
    }
}
