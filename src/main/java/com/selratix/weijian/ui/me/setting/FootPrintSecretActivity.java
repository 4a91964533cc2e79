/*
 * Lists the user's friends with avatar, remark name, tag and a switch that sets the trace
 * permission for that friend. Rows come from mFriendController.getAllFriends once in onCreate,
 * with an empty view when there are none and a header above the list. Avatars are read from
 * ImageController; a missing one shows the default head and is queued with ImageHelp, whose
 * callback sets the image later. Each switch change goes straight to setTraceAuth for that row's
 * friend.
 */
package com.selratix.weijian.ui.me.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.view.SlideSwitchView;

import java.util.ArrayList;
import java.util.List;

public class FootPrintSecretActivity extends BaseMeActivity {

    private static final String TAG = "FootPrintSecretActivity";

    private List<Friend> mList = new ArrayList<Friend>();
    private ListView mListView;
    private LinearLayout llEmpty;
    private MyAdapter adapter;


    ImageController mImageController;
    /**
     * Holds ImageViews waiting for an image id; init in onCreate and destroy in onDestroy tie its
     * lifetime to the activity.
     */
    ImageHelp<ImageView> mImageHelp = new ImageHelp<ImageView>();
    private ImageHelp.ImageHelpCallback<ImageView> mImageHelpCallback = new ImageHelp.ImageHelpCallback<ImageView>() {
        // Called when an avatar image becomes available. The decode and view update are moved onto
        // the UI thread, and every waiting ImageView still bound to that image id gets the same bitmap.
        @Override
        public void onCallback(ArrayList<String> onlyStrs,
                               final ArrayList<ImageView> cookies, final String imgid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    byte[] bs = mImageController.getImage(imgid);
                    if (bs == null)
                        return;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0,
                            bs.length);
                    if (bitmap == null)
                        return;

                    // Rows are recycled, so a view queued for this id may now show another friend;
                    // the tag check skips such views.
                    for (ImageView cookie : cookies) {
                        if (!imgid.equals(cookie.getTag()))
                            continue;
                        cookie.setImageBitmap(bitmap);
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_footprint, rlBody, true);
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        tvTitle.setText(R.string.footprint_mine);
        mListView = (ListView) findViewById(R.id.lv_footprint);
        mList = mFriendController.getAllFriends();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mListView.setEmptyView(llEmpty);

        // Set in onCreate, before the list lays out rows, because getView reads every avatar
        // through it.
        mImageController = ImageController.getInstance(getApplicationContext());

        View headerView = getLayoutInflater().inflate(
                R.layout.footprint_secret_header, null, false);
        mListView.addHeaderView(headerView);


        mImageHelp.init(this, mImageHelpCallback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageHelp.destroy();
    }

    @Override
    protected void onPreview() {

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Friend friend = mList.get(position);
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_footprint_view, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            byte[] mapbyte = mImageController.getImage(friend.getImgId());
            // The tag records which image this view wants now, and the image callback compares
            // against it.
            holder.ivAvatar.setTag(friend.getImgId());
            if (mapbyte == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_default_head);
                holder.ivAvatar.setImageBitmap(bitmap);

                // Queues the view under this friend's image id; when the image arrives, the
                // callback above replaces the default head.
                mImageHelp.attach(friend.getImgId(), holder.ivAvatar.toString(), holder.ivAvatar);
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(mapbyte, 0, mapbyte.length);
                holder.ivAvatar.setImageBitmap(bitmap);
            }

            holder.tvName.setText(FriendController.getFriendRemark(friend));
            holder.tvTag.setText(friend.getTag());

            // The guard matters for recycled rows: during setChecked the listener still attached
            // belongs to the previous friend, and without it that friend would be sent a
            // setTraceAuth. Example: an auth of 3 gives 3 & 1 = 1, so the switch is on.
            isFirst = true;
            // Bit 0 of the auth is the trace permission that the switch sends as 1 or 0.
            boolean checked = (friend.getAuth() & 1) == 1;
            holder.mSlideSwitchView.setChecked(checked);
            isFirst = false;
            holder.mSlideSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isFirst) return;
                    // Sends 1 when switched on and 0 when off, with null as the last argument of
                    // setTraceAuth.
                    int auth = isChecked ? 1 : 0;
                    mFriendController.setTraceAuth(friend.getFriendId(), auth, null);
                }
            });

            return convertView;
        }
    }

    /**
     * Static holder, kept as the row's tag, so each row's views are looked up by id only once.
     */
    private static class ViewHolder {
        CircularImage ivAvatar;
        TextView tvName;
        TextView tvTag;
        SlideSwitchView mSlideSwitchView;

        public ViewHolder(View view) {
            ivAvatar = (CircularImage) view.findViewById(R.id.iv_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTag = (TextView) view.findViewById(R.id.tv_tag);
            mSlideSwitchView = (SlideSwitchView) view.findViewById(R.id.slideSwitch);
        }
    }

    // Set while the switch state is applied in code, so the change listener ignores it
    private boolean isFirst;

}
