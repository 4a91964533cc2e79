/*
 * Shows the detail screen for one Friend, a device or a member, and links to its settings, tag,
 * safe region, track, monitor and voice screens. The Friend comes from saved state or the Intent,
 * and the screen closes when neither supplies one. The avatar is taken from ImageController's
 * cache; on a miss, ImageHelp fetches it and reports back through onCallback. mFriendDataObserver
 * refreshes the name and avatar when the friend list changes, and onDestroy releases ImageHelp and
 * the observer.
 */
package com.selratix.weijian.ui.relation.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.fence.ActivitySafeRegionDetail2;
import com.selratix.weijian.ui.me.menu.EditTagActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备或成员详细控制
 */
public class DevicesItemActivity extends BaseMeActivity implements ImageHelp.ImageHelpCallback<ImageView>{
    private static final String LTAG = DevicesItemActivity.class.getName();

    private Friend friend;
    private TextView tvName;
    private CircularImage ivAvatar;

    private ImageController mImageController;
    private ImageHelp<ImageView> mImageHelp;
    private FriendDataObserver mFriendDataObserver = new FriendDataObserver() {
        @Override public void notifyFriendRefresh() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Replaces friend with a fresh copy from the controller; once it left the list
                    // (unbound), the last copy stays.
                    Friend fresh = mFriendController.getByFriendId(friend.getFriendId());
                    if (fresh != null) {
                        friend = fresh;
                        tvTitle.setText(FriendController.getFriendRemark(friend));
                        tvName.setText(FriendController.getFriendRemark(friend));
                        byte[] img = mImageController.getImage(friend.getImgId());
                        // Unlike init, a cache miss here does not start a download. It falls back
                        // straight to the default head image.
                        ivAvatar.setImageBitmap((img != null) ? (BitmapFactory.decodeByteArray(img, 0, img.length)) : (BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head)));
                    }
                }
            });
        }
    };

    public static void startActivity(Context from, Friend friend) {
        // The Friend travels as a Parcelable extra. FLAG_ACTIVITY_NEW_TASK lets the caller be a
        // non-Activity Context.
        from.startActivity(new Intent(from, DevicesItemActivity.class){{
            putExtra("friend", friend);
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }});
    }

    @Override protected void onPreview() {
        DevicesItemSettingActivity.startActivity(this, friend);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the Intent. The Intent extra is read only when no Friend was saved
        // under this key.
        if (savedInstanceState != null)
            friend = (Friend) savedInstanceState.getParcelable("DevicesItemActivity:friend");
        if (friend == null)
            friend = getIntent().getParcelableExtra("friend");
        if (friend == null) {
            LogUtil.d(LTAG, "friend is null");
            finish();
        }
        getLayoutInflater().inflate(R.layout.activity_devices_item_member, rlBody, true);
        init();
    }

    @Override protected void onDestroy() {
        if (mImageHelp != null)
            mImageHelp.destroy();
        mFriendController.unregisterObserver(mFriendDataObserver);
        super.onDestroy();
    }

    /**
     * The image objects are created first because the avatar lookup at the end of init needs both
     * of them.
     */
    private void init() {
        mImageController = ImageController.getInstance(getApplicationContext());
        mImageHelp = new ImageHelp<>();
        mImageHelp.init(this, this);
        mFriendController.registerObserver(mFriendDataObserver);
        DeviceController.getInstance(getApplicationContext()).amrInfo(new WebCallback<List<Map<String, String>>>() {
            @Override public void onConnect(AsyncHttpResponse resp) {

            }

            @Override public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

            }

            @Override public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, List<Map<String, String>> data) {

            }
        });
        tvTitle.setText(FriendController.getFriendRemark(friend));
        ivPre.setVisibility(View.VISIBLE);
        ivPre.setImageResource(R.drawable.icon_device_setting);
        tvName = (TextView) findViewById(R.id.tv_name);
        // These three rows use this activity as their listener, and the onClick below dispatches
        // them by view id.
        findViewById(R.id.setting_tag).setOnClickListener(this);
        findViewById(R.id.ll_me_menu_safe_region).setOnClickListener(this);
        findViewById(R.id.ll_me_menu_trace).setOnClickListener(this);
        ivAvatar = (CircularImage) findViewById(R.id.iv_me_avatar);
        tvName.setText(FriendController.getFriendRemark(friend));
        ((TextView)findViewById(R.id.tv_tag)).setText(friend.getTag());
        ((TextView)findViewById(R.id.textView8)).setText(friend.getName());
        ((TextView)findViewById(R.id.textView10)).setText(friend.getWid());
        // On a cache miss, the image id, a key string built from ivAvatar and the view itself go
        // to ImageHelp. The fetched result arrives in onCallback.
        byte[] imgByte = mImageController.getImage(friend.getImgId());
        if (imgByte == null)
            mImageHelp.attach(friend.getImgId(), ivAvatar.toString(), ivAvatar);
        else
            ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
    }

    @Override public void onClick(View v) {
        // The base class handles the click first. Only the three ids set up in init are handled
        // here, and any other id falls through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_me_menu_safe_region:
                ActivitySafeRegionDetail2.startActivity(this, friend.getFriendId());
                break;
            case R.id.setting_tag:
                EditTagActivity.startActivity(this, EditTagActivity.TYPE.TAG,friend);
                break;
            case R.id.ll_me_menu_trace:
                TrackActivity.startActivity(this, friend.getFriendId());
                break;
        }
    }

    public void clickMonitor(View v) {
        // The monitor screen receives the whole Friend, while the voice screen below receives only
        // its friend id.
        MonitorActivity.startActivity(this, friend);
    }

    public void clickVoice(View v) {
        IMDeviceVoiceActivity.startActivity(this, friend.getFriendId());
    }

    /**
     * The bytes are read again from ImageController on the UI thread. If they are still missing,
     * the default head is shown. Otherwise the image is set only when ivAvatar is among the
     * returned cookies.
     */
    @Override public void onCallback(ArrayList<String> onlyStrs, ArrayList<ImageView> cookies, final String imgid) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                byte[] bs = mImageController.getImage(imgid);
                if (bs == null)
                    ivAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head));
                else {
                    for (ImageView iv : cookies) {
                        if (iv == ivAvatar) {
                            ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length));
                        }
                    }
                }
            }
        });
    }

}
