/*
 * Lists the phone numbers tied to one Friend's device in a pull-to-refresh list. onCreate restores
 * the Friend from saved state or the launching intent, builds the list and requests rows with
 * DeviceController.simList. Pull-to-refresh, a successful admin handover and notifyFamilyAdd with
 * status 0 repeat that request, and looperWebArrCallback then rebuilds mList and refreshes
 * FamilyAdapter. Avatars come from mBitmapCache, then from ImageController bytes; otherwise they
 * are queued on ImageHelp, whose onCallback fills them in later. Row dialogs delete a SIM or hand
 * over the admin role, and rows take clicks only when the Friend has dtype 1 and pri "0".
 */
package com.selratix.weijian.ui.relation.family;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.cache.BitmapCache;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.device.DeviceObservable;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.model.Family;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.koushikdutta.async.http.AsyncHttpResponse;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机列表
 */
public class FamilyActivity extends BaseMeActivity implements ImageHelp.ImageHelpCallback<ImageView>, DeviceObservable.DeviceDataObserver {

    /**
     * Tag passed to LogUtil when a click on an admin row is ignored.
     */
    private String LTAG = FamilyActivity.class.getName();
    private ListView mListView;
    private PtrClassicFrameLayout mPtrFrame;
    private FamilyAdapter mAdapter;
    private ImageController mImageController;
    private DeviceController mDeviceController;
    private ImageHelp<ImageView> mImageHelp;
    /**
     * Decoded avatars keyed by image id; only onCallback adds to it, and getView reads it first.
     */
    private BitmapCache<String> mBitmapCache;

    /**
     * Key under which the Friend is kept in the saved-state bundle.
     */
    private static final String F_FAMILY = "FamilyActivity:friend";

    private Friend friend;
    /**
     * Stays null until the first non-empty response, and the adapter counts a null list as zero
     * rows; later responses clear and refill the same list object.
     */
    private List<Family> mList;

    public static void startActivity(Context context, final Friend friend) {

        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
        // context.
        context.startActivity(new Intent(context, FamilyActivity.class) {{
            this.putExtra("friend", friend);
            this.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }});
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Keeps the Friend so that onCreate can restore it from the bundle before it falls back to
        // the intent extra.
        outState.putParcelable(F_FAMILY, friend);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence; the intent extra is read only when no Friend was restored.
        if (null != savedInstanceState && savedInstanceState.containsKey(F_FAMILY)) {
            friend = savedInstanceState.getParcelable(F_FAMILY);
        }

        if (null == friend) {
            friend = getIntent().getParcelableExtra("friend");
        }

        // With no Friend from either source, the screen closes.
        if (null == friend) {
            finish();
        }

        // The layout is inflated into rlBody, the body container that BaseMeActivity provides.
        getLayoutInflater().inflate(R.layout.activity_family_member, rlBody, true);

        mImageController = ImageController.getInstance(getApplicationContext());
        mDeviceController = DeviceController.getInstance(getApplicationContext());
        // Registration makes this activity receive notifyFamilyAdd and the other observer hooks;
        // onDestroy removes it again.
        mDeviceController.registerObserver(this);

        mBitmapCache = new BitmapCache<>();
        mImageHelp = new ImageHelp<>();
        // The activity is passed both as context and as the ImageHelpCallback, so loaded avatars
        // arrive through onCallback.
        mImageHelp.init(this, this);

        tvTitle.setText(R.string.device_family_sim_str);

        // Same condition as in FamilyViewHolder: the add action and the row click dialogs go
        // together.
        if (friend.getDtype() == 1 && friend.getPri().equals("0")) {
            tvPre.setText(R.string.add);
            tvPre.setVisibility(View.VISIBLE);
        }

        mPtrFrame = (PtrClassicFrameLayout)findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.refresh_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 50, 0, 50);
        header.setPtrFrameLayout(mPtrFrame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(mPtrHandler);

        mListView = (ListView) findViewById(R.id.lv_family);

        View headView = getLayoutInflater().inflate(R.layout.textview_family_member_head, null, false);
        // The header view is added before setAdapter, so it sits above all family rows.
        mListView.addHeaderView(headView);

        mAdapter = new FamilyAdapter();
        mListView.setAdapter(mAdapter);

        // First load; the rows appear when looperWebArrCallback gets a successful, non-empty
        // reply.
        mDeviceController.simList(friend.getFriendId(), looperWebArrCallback);
    }

    private PtrHandler mPtrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull starts only when the list is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The pull animation ends at once instead of waiting for the reply; the rows change
            // later, in looperWebArrCallback.
            mPtrFrame.refreshComplete();
            mDeviceController.simList(friend.getFriendId(), looperWebArrCallback);
        }
    };

    private LooperWebArrCallback<List<Map<String, String>>> looperWebArrCallback = new LooperWebArrCallback<List<Map<String, String>>>()  {

        @Override
        public void onMainCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, int code, List<Map<String, String>> list) {

            // On a failure or non-zero code the rows shown before stay unchanged.
            if (e != null || code != 0) {
                return;
            }

            // An empty reply also returns early, so the list keeps its previous rows rather than
            // emptying.
            if (null == list || 0 == list.size()) {
                return;
            }

            if (null == mList) {
                mList = new ArrayList<>();
            }

            // The list is cleared and then rebuilt from the reply, so rows never accumulate across
            // refreshes.
            if (mList.size() > 0) {
                mList.clear();
            }

            try {
                for (Map<String, String> map : list) {
                    Family f = new Family();
                    f.setSim(map.get("SIM"));
                    f.setName(map.get("Name"));
                    f.setImgId(map.get("ImgID"));
                    // A missing or non-numeric "T" makes parseInt throw; the catch below swallows
                    // it and notifyAdapter is skipped, although mList already holds the rows built
                    // before that entry.
                    f.setType(Integer.parseInt(map.get("T")));
                    mList.add(f);
                }
                notifyAdapter();
            } catch (Exception ignored) {
            }

        }
    };

    private void notifyAdapter() {
        // The adapter is notified on the UI thread, so this may be called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageHelp != null) {
            mImageHelp.destroy();
        }
        if (mDeviceController != null) {
            mDeviceController.unregisterObserver(this);
        }
    }

    @Override
    public void onCallback(ArrayList<String> onlyStrs, final ArrayList<ImageView> cookies, final String imgid) {
        // The image bytes are read back from ImageController by imgid; the views to fill come in
        // cookies.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] btar = mImageController.getImage(imgid);
                // With no bytes, every waiting view gets the default head icon and nothing is
                // cached, so a later bind will request the image again.
                if (null == btar) {
                    for (Object o : cookies) {
                        if (o instanceof ImageView) {
                            ((ImageView) o).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head));
                        }
                    }
                }else {
                    Bitmap b = BitmapFactory.decodeByteArray(btar, 0, btar.length);
                    for (Object o : cookies) {
                        if (o instanceof ImageView) {
                            // Cached under imgid, so later getView calls find it without decoding.
                            mBitmapCache.addBitmapToMemoryCache(imgid, b);
                            ((ImageView) o).setImageBitmap(b);
                        }
                    }
                    // The refresh reruns getView, which now takes this bitmap from mBitmapCache
                    // for every row with the same image id.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Of the observer hooks, only notifyFamilyAdd does anything; the others are left empty.
     */
    @Override
    public void notifyFamilyChange() {

    }

    @Override
    public void notifyDevice() {

    }

    @Override
    public void notifyFamilyAdd(int status) {
        // Only status 0 reloads the list; other values leave it as it is.
        if (status == 0) {
            mDeviceController.simList(friend.getFriendId(), looperWebArrCallback);
        }
    }

    @Override
    public void notifyBindStatus(int category) {

    }

    @Override
    public void notifyAmrInfos(List amrInfoList) {

    }

    /**
     * One holder per row view, stored as its tag. getView reassigns position and family on every
     * bind, and the two confirmation dialogs are created lazily and kept for the holder's
     * lifetime.
     */
    class FamilyViewHolder implements View.OnClickListener {

        CircularImage ivAvatar;
        TextView tvSim, tvType;
        private AlertDialog.Builder builder;
        private AlertDialog neutralBuilder, positiveBuilder;
        /**
         * position and family are set by getView on each bind, so after a view is recycled they
         * describe the row it now shows.
         */
        int position;
        Family family;

        public FamilyViewHolder(View view) {
            ivAvatar = (CircularImage) view.findViewById(R.id.iv_avatar);
            tvSim = (TextView) view.findViewById(R.id.tv_sim);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            // Row clicks are on only when the Friend has dtype 1 and pri "0"; otherwise the
            // listener is cleared.
            if (FamilyActivity.this.friend.getDtype() == 1 && FamilyActivity.this.friend.getPri().equals("0")) {
                view.setOnClickListener(this);
            } else {
                view.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {

            // The tag is the holder that getView stored on this view, so it is this holder itself.
            if (v.getTag() instanceof FamilyViewHolder) {

                FamilyViewHolder holder = (FamilyViewHolder)v.getTag();

                final Family family = holder.family;


                // Type 1 rows, shown as administrator, open no dialog; the click is only logged.
                if (family.getType() == 1) {
                    LogUtil.d(LTAG, "admin cannot delete and other operation");
                } else {
                    // The dialog builder is rebuilt on each click, so its buttons match the
                    // current family type.
                        builder = new AlertDialog.Builder(FamilyActivity.this).setMessage(R.string.device_family_admin_operation_msg);

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // Type 3 (unbound) rows get delete as the positive button; a type outside
                        // 1 to 3 gets only Cancel.
                        if (family.getType() == 3) {
                            builder.setPositiveButton(R.string.device_family_delete_bind_msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showNeutralDialog(position).show();
                                }
                            });
                        }else if (family.getType() == 2) {
                            // For type 2, the neutral button deletes the bind and the positive
                            // button opens the admin handover dialog.
                            builder.setNeutralButton(R.string.device_family_delete_bind_msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showNeutralDialog(position).show();
                                }
                            }).setPositiveButton(R.string.device_family_admin_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showPositiveDialog().show();
                                }
                            });
                        }
                        builder.setCancelable(false).create();

                    builder.show();

                }
            }

        }

        /**
         * The dialog is built once per holder, but its OK handler reads the family field when
         * pressed, so it acts on the row the holder shows at that moment.
         */
        private AlertDialog showPositiveDialog () {
            if (positiveBuilder == null) {
                positiveBuilder = new AlertDialog.Builder(FamilyActivity.this).setMessage(R.string.device_family_shift_admin_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The handover uses the Friend's id and the selected row's SIM.
                                mDeviceController.handoverAdmin(friend.getFriendId(), family.getSim(), new WebCallback<JSONObject>() {
                                    @Override
                                    public void onConnect(AsyncHttpResponse asyncHttpResponse) {

                                    }

                                    @Override
                                    public void onProgress(AsyncHttpResponse asyncHttpResponse, long l, long l2) {

                                    }

                                    @Override
                                    public void onCompleted(Exception e, final AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject) {
                                        if (e != null || code != 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // On failure the "err" response header is
                                                        // URL-decoded as UTF-8 and shown as a toast; with no
                                                        // response or no header, nothing is shown.
                                                        String err = asyncHttpResponse == null ? null : asyncHttpResponse.headers().get("err");
                                                        if (err != null) {
                                                            ToastUtil.showToast(FamilyActivity.this, URLDecoder.decode(err, "UTF-8"));
                                                        }
                                                    } catch (UnsupportedEncodingException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        // After a handover the list is reloaded, since the row
                                        // types change, and mFriendController.allInfo is called
                                        // with null.
                                        mDeviceController.simList(FamilyActivity.this.friend.getFriendId(), looperWebArrCallback);
                                        mFriendController.allInfo(null);
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create();
            }
            return positiveBuilder;
        }

        /**
         * Created once per holder. The delete callback removes the family this holder shows when
         * the deletion is confirmed.
         */
        private AlertDialog showNeutralDialog (final int position) {
            if (neutralBuilder == null) {
                neutralBuilder = new AlertDialog.Builder(FamilyActivity.this).setMessage(R.string.device_family_delete_sim_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The family is captured when OK is pressed, so if the holder is
                                // rebound before the reply arrives, the row removed is still the
                                // one confirmed.
                                final Family target = family;
                                mDeviceController.deleteFamilySim(friend.getFriendId(), target.getSim(), new WebCallback<JSONObject>() {
                                    @Override
                                    public void onConnect(AsyncHttpResponse asyncHttpResponse) {

                                    }

                                    @Override
                                    public void onProgress(AsyncHttpResponse asyncHttpResponse, long l, long l2) {

                                    }

                                    @Override
                                    public void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject) {
                                        // Failures are silent, and the row stays in the list.
                                        if (e != null || code != 0) {
                                            return;
                                        }
                                        // Removes the captured row and refreshes the list on the
                                        // UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // List.remove(Object) drops the matching Family
                                                // without asking the server for the list again.
                                                mList.remove(target);
                                                notifyAdapter();
                                            }
                                        });
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create();
            }

            return neutralBuilder;
        }
    }

    @Override
    protected void onPreview() {
        // This Friend's id becomes the deviceId that FamilyAddActivity submits with the new
        // number.
        FamilyAddActivity.startActivity(this, friend.getFriendId());
    }

    private class FamilyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before the first successful load, mList is null and the list shows only its header.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FamilyViewHolder holder;

            // A recycled view is reused only if its tag holds a FamilyViewHolder; otherwise a new
            // row view and holder are created.
            if (null == convertView || null == convertView.getTag() ||
                    !(convertView.getTag() instanceof FamilyViewHolder)) {
                convertView = getLayoutInflater().inflate(R.layout.item_family_member, parent, false);
                holder = new FamilyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FamilyViewHolder) convertView.getTag();
            }

            Family family = mList.get(position);
            // position and family are reassigned on every bind, so clicks on a recycled view act
            // on the row now shown.
            holder.position = position;

            // The item string is formatted with name and SIM and rendered as HTML.
            holder.tvSim.setText(Html.fromHtml(getString(R.string.device_family_item_sim, family.getName(), family.getSim())));
            String typeStr = "";
            // Type 1 shows administrator, 2 bound and 3 unbound; any other type leaves the label
            // empty.
            switch (family.getType()) {
                case 1:
                    typeStr = "管理员";
                    break;
                case 2:
                    typeStr = "已绑定";
                    break;
                case 3:
                    typeStr = "未绑定";
                    break;
            }

            holder.tvType.setText(typeStr);

            holder.family = family;

            // Avatar lookup order: memory cache, then bytes held by ImageController, else an
            // ImageHelp request that finishes in onCallback.
            Bitmap bm = mBitmapCache.get(family.getImgId());
            if (null == bm) {
                byte[] bt = mImageController.getImage(family.getImgId());
                if (null == bt) {
                    // The request is keyed by the avatar view's toString and carries the view as
                    // its cookie, so onCallback knows which view to fill.
                    mImageHelp.attach(family.getImgId(),holder.ivAvatar.toString(), holder.ivAvatar);
                } else {
                    // A bitmap decoded here is not put in mBitmapCache, so it is decoded again on
                    // the next bind.
                    bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                    holder.ivAvatar.setImageBitmap(bm);
                }
            } else {
                holder.ivAvatar.setImageBitmap(bm);
            }

            return convertView;
        }
    }

}
