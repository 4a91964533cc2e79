/*
 * Lists the user's shares grouped under sticky date headers and lets each one be shared, extended
 * or deleted. initData fetches the shares through PosController, rebuilds the list field on the
 * main thread and refreshes MyAdapter, which reads that same field. A row tap stores its model in
 * selectShare, builds the matching action dialog and shows it. The dialog listener then opens the
 * social share popup or calls shareAdd, which posts an update and reloads or trims the list. Each
 * of those paths reads selectShare, so a row must be tapped before any of them runs.
 */
package com.selratix.weijian.ui.me.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selratix.weijian.AppRecord;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.pos.PosController;
import com.selratix.weijian.model.ShareModel;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueListDialogBuilder;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShareManagementActivity extends BaseMeActivity {
    private static final String TAG = "ShareManagementActivity";

    private StickyListHeadersListView lv_track;

    MyAdapter adapter;
    /**
     * Shared by the activity and MyAdapter; a reload clears and refills this same object, so the
     * adapter never holds a stale reference.
     */
    List<ShareModel> list = new ArrayList<>();
    private PosController mPosController;
    private ProgressingDialog progressingDialog;
    /**
     * Three-action dialog shown for status 0 shares; dialogBg2 is the delete-only dialog for any
     * other status. Both are built lazily by initDialog.
     */
    private Dialog dialogBg1;
    private Dialog dialogBg2 = null;
    /**
     * Set by MyAdapter.onClick and read later by the dialog listener, shareAdd and shareSocial.
     */
    private ShareModel selectShare;
    /**
     * Passed unchanged with every update call, for delete as well as add.
     */
    private int SHARE_ADDTIME = 30;
    /**
     * Sent as the action type to PosController.update; shareAdd also compares against these two
     * values to choose how to refresh after success.
     */
    private int ACTION_ADD = 0;
    private int ACTION_DEL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_footmore, rlBody, true);
        tvTitle.setText(R.string.share_location_manager);
        lv_track = (StickyListHeadersListView) findViewById(R.id.lv_footmore);
        lv_track.setFitsSystemWindows(true);
        adapter = new MyAdapter();
        
        // The adapter is wrapped twice: the alpha animation sits inside the sticky-header
        // decorator, and the decorator, not the raw adapter, is what the list view receives.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(
                animationAdapter);
        // The decorator needs this wrapper to reach the sticky list view for its animations; the
        // two animators below are each given the same 150 ms start delay.
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(lv_track));

        animationAdapter.getViewAnimator().setInitialDelayMillis(150);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(150);

        lv_track.setAdapter(stickyListHeadersAdapterDecorator);
        initData();
    }

    private void initData() {
        // Called again after a successful add action, so the controller, progress dialog and
        // request are set up anew on every reload.
        mPosController = PosController.getInstance(getApplicationContext());
        progressingDialog = new ProgressingDialog(this, R.string.loading);
        if (!progressingDialog.isShowing()) {
            progressingDialog.show();
            // The list keeps its current rows until the response arrives and is replaced on the
            // main thread.
            mPosController.info(new WebCallback<JSONObject>() {

                @Override
                public void onConnect(AsyncHttpResponse resp) {

                }

                @Override
                public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                }

                @Override
                public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                    // Dismissed on every completion, including failures; when ret is nonzero or
                    // data is null the list is left unchanged.
                    progressingDialog.dismiss();
                    if (ret == 0 && data != null) {
                        try {
                            JSONArray jsonArray = data.getJSONArray("data");
                            // Rows are parsed into a separate list first, so a missing key throws
                            // before the shared list is touched and the old rows stay as they
                            // were.
                            final List<ShareModel> newList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                ShareModel shareModel = new ShareModel();
                                shareModel.setShareID(json.getString("ShareID"));
                                shareModel.setTitle(json.getString("Title"));
                                shareModel.setUrl(json.getString("Url"));
                                shareModel.setImgUrl(json.getString("ImgUrl"));
                                shareModel.setContent(json.getString("Content"));
                                shareModel.setStartTime(json.getString("StartTime"));
                                shareModel.setEndTime(json.getString("EndTime"));
                                shareModel.setStatus(json.getInt("Status"));
                                newList.add(shareModel);
                            }
                            // Swapping the list and notifying the adapter must happen on the UI
                            // thread because the list view reads the list during layout.
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    list.clear();
                                    list.addAll(newList);
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPreview() {

    }

    @SuppressWarnings("deprecation")
    private void initDialog() {

        // Once both dialogs exist they are reused; their items do not depend on the share, and the
        // listener reads selectShare only when an item is clicked.
        if (dialogBg1 == null || dialogBg2 == null) {
            // Shares with status 1 can only be deleted
            if (selectShare.getStatus() == 1) {

                dialogBg2 = new BlueListDialogBuilder(this).setTitle(getString(R.string.more)).setItems(new String[] {
                getString(R.string.share_delete) }, new MBGClickListener()).create();
                dialogBg2.setCancelable(true);

            } else {
                dialogBg1 = new BlueListDialogBuilder(this).setTitle(getString(R.string.more)).setItems(new String[] {
                getString(R.string.share_other),
                getString(R.string.share_addtime),
                getString(R.string.share_delete) }, new MBGClickListener()).create();
                dialogBg1.setCancelable(true);
            }
        }

    }

    /**
     * Handles item clicks from both dialogs, so which is an index into whichever item array was
     * shown: 0 share, 1 add time, 2 delete for dialogBg1, and 0 delete for dialogBg2.
     */
    private class MBGClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0:

                    // Status 0 can only come from the three-item dialog, where index 0 is the
                    // share item; any other status means the delete-only dialog, whose single item
                    // 0 is delete.
                    if (selectShare.getStatus() == 0) {
                        // The popup is built on first use and kept for later taps; the window is
                        // dimmed to 0.7 while it shows and its dismiss listener restores full
                        // opacity.
                        if (shareDialog == null) {
                            initShareDialog();
                        }
                        shareDialog.showAtLocation(ShareManagementActivity.this.getWindow().getDecorView(),
                                Gravity.BOTTOM, 0, 0);
                        setWindowBackgroundAlpha(0.7f);
                    } else {
                        shareAdd(ACTION_DEL);
                    }
                    break;
                case 1:
                    shareAdd(ACTION_ADD);
                    break;
                case 2:
                    shareAdd(ACTION_DEL);
                    break;
            }

        }
    }

    /**
     * Sends the share ID, SHARE_ADDTIME and the action type in one update request, then refreshes
     * differently by action.
     */
    private void shareAdd(final int type) {
        mPosController.update(selectShare.getShareID(), SHARE_ADDTIME, type, new WebCallback<JSONObject>() {

            @Override
            public void onConnect(AsyncHttpResponse resp) {

            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                // Only ret 0 counts as success; any other result gives the user no feedback and
                // leaves the list as it was.
                if (ret == 0) {
                    // After adding time the whole list is fetched again, while a delete only drops
                    // the selected model locally without a new request.
                    if (type == ACTION_ADD) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                initData();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                list.remove(selectShare);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(ShareManagementActivity.this, "删除成功");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Parses a yyyy-MM-dd day string into epoch milliseconds at midnight in the device's default
     * time zone, and returns 0 when parsing fails.
     */
    public static long getTimestamp(String time) {
        long rand = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                rand = format.parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rand;
    }

    /**
     * Backs both the rows and the sticky headers from the activity's list, and also handles row
     * clicks.
     */
    public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener {

        /**
         * Rebinds the activity's list field, which every adapter method reads directly.
         */
        public void setList(List<ShareModel> mlist) {
            list = mlist;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {

            return (int) getHeaderId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only views tagged with a ViewHolder are reused; a view without one, such as a header
            // view tagged with MParentHolder, is replaced by a freshly inflated row.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = getLayoutInflater().inflate(R.layout.item_share_manage, null, false);

                holder = new ViewHolder(convertView);
                // The listener is attached once per inflated row; because holder.share is
                // reassigned on every bind, a click always reaches the row's current model.
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShareModel share = list.get(position);
            holder.share = share;
            // Both time strings must be at least 16 characters long; the five characters at
            // indexes 11 to 15 of start and end fill the time label, and shorter strings throw.
            holder.tv_time.setText(getString(R.string.share_time_value, share.getStartTime().substring(11, 16), share
                    .getEndTime().substring(11, 16)));

            // An empty content string is shown as a fixed placeholder so the field never appears
            // blank.
            holder.tv_content.setText(share.getContent().length() == 0 ? "无" : share.getContent());

            // Status 0 gets the blue state label in the app's main color; every other status gets
            // the green label in pure green.
            if (share.getStatus() == 0) {
                SpannableString titleText = new SpannableString(getString(R.string.share_state_blue));
                titleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_blue)), 0,
                        titleText.length(), 0);

                holder.tv_state.setText(titleText);
            } else {
                SpannableString titleText = new SpannableString(getString(R.string.share_state_green));
                titleText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, titleText.length(), 0);
                holder.tv_state.setText(titleText);
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View view, ViewGroup viewGroup) {
            MParentHolder holder;
            if (view == null || view.getTag() == null) {
                view = getLayoutInflater().inflate(R.layout.item_relation_list_parant, viewGroup, false);
                holder = new MParentHolder(view);
                view.setTag(holder);
            } else {
                holder = (MParentHolder) view.getTag();
            }

            // The header id is already the day's midnight timestamp, so it only needs formatting
            // for display.
            Date da = new Date(getHeaderId(position));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String ff = sdf.format(da);
            holder.tvTitle.setText(ff);

            return view;
        }

        @Override
        public long getHeaderId(int i) {
            ShareModel share = (ShareModel) getItem(i);
            // Rows are grouped by the first ten characters of their start time: two rows whose
            // start strings begin with the same day get the same midnight timestamp and share one
            // header. A string that fails to parse gets 0.
            return getTimestamp(share.getStartTime().substring(0, 10));
        }

        @Override
        public void onClick(View v) {

            // The clicked view's holder gives the current model; initDialog must run before show
            // so that the dialog for this status exists.
            selectShare = ((ViewHolder) v.getTag()).share;
            initDialog();
            if (selectShare.getStatus() == 0) {
                dialogBg1.show();
            } else {
                dialogBg2.show();
            }

        }
    }

    /**
     * Holds the title view of a date header, cached in the header view's tag.
     */
    class MParentHolder {
        public MParentHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }

        TextView tvTitle;
    }

    /**
     * Caches the row's text views and the model last bound to it, which onClick reads.
     */
    class ViewHolder {
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_state;
        private ShareModel share;

        public ViewHolder(View view) {
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
        }
    }

    /**
     * Reports QQ share results with a toast on the UI thread; a cancelled share shows nothing.
     */
    private IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onError(UiError arg0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(ShareManagementActivity.this, getString(R.string.share_failed));
                }
            });
        }

        @Override
        public void onComplete(Object arg0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(ShareManagementActivity.this, getString(R.string.share_success));
                }
            });
        }

        @Override
        public void onCancel() {
        }

    };

    private PopupWindow shareDialog;
    /**
     * Maps each target view in the share popup to a media type; the popup is dismissed before the
     * share starts.
     */
    private View.OnClickListener mShareOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareDialog != null) shareDialog.dismiss();
            switch (v.getId()) {
                case R.id.ll_wx:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
                   
                    break;
                case R.id.ll_wxs:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
                   
                    break;
                case R.id.ll_qzone:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
                   
                    break;
                case R.id.ll_qq:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_QQ);
                    break;
                case R.id.ll_more:
                    shareSocial(AppRecord.MEDIA_TYPE.MEDIA_SEND);
                    break;
            }
        }
    };

    /**
     * Inflates the share popup once, full width and content height, and wires all five share
     * targets to mShareOnClick.
     */
    private void initShareDialog() {
        if (shareDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_me_share, null);

            shareDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialog.setAnimationStyle(R.style.pickerpopwindow_anim_style);

            shareDialog.setFocusable(true);
            shareDialog.setOutsideTouchable(true);
            // A background drawable is set so the popup dismisses itself on outside touches,
            // together with the focus and outside-touch flags.
            shareDialog.setBackgroundDrawable(new BitmapDrawable());
            shareDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            shareDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Fires on every dismissal, including outside taps and back presses, so the window
            // dimming is always restored.
            shareDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    shareDialog.dismiss();
                    setWindowBackgroundAlpha(1f);
                }
            });

            view.findViewById(R.id.ll_wx).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_wxs).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_qzone).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_qq).setOnClickListener(mShareOnClick);
            view.findViewById(R.id.ll_more).setOnClickListener(mShareOnClick);
        }
    }

    /**
     * Only reached from the popup's buttons, so shareDialog already exists when it is dismissed at
     * the end.
     */
    private void shareSocial(AppRecord.MEDIA_TYPE type) {
        switch (type) {
            case MEDIA_WEIXIN:
                ShareSocial.shareToWeixin(this, false, selectShare.getTitle(), selectShare.getContent(), selectShare.getUrl());
                break;
            case MEDIA_WEIXINSHAR:
                ShareSocial.shareToWeixin(this, true, selectShare.getTitle(), selectShare.getContent(), selectShare.getUrl());
                break;
            case MEDIA_QQ:
                // QQ and Qzone shares also pass the image URL and report back through
                // qqShareListener; the Weixin calls get no listener.
                ShareSocial.shareToQQ(this, false, selectShare.getTitle(), selectShare.getContent(), selectShare.getImgUrl(), selectShare.getUrl(), qqShareListener);
                break;
            case MEDIA_QZONE:
                ShareSocial.shareToQQ(this, true, selectShare.getTitle(), selectShare.getContent(), selectShare.getImgUrl(), selectShare.getUrl(), qqShareListener);
                break;
            case MEDIA_SEND:
                // An anonymous Intent subclass whose initializer block sets the type, flags and
                // extras: the title as subject and the URL as the plain-text body.
                startActivity(new Intent(Intent.ACTION_SEND) {
                    {
                        setType("text/plain");
                        this.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        putExtra(Intent.EXTRA_SUBJECT, selectShare.getTitle());
                        putExtra(Intent.EXTRA_TEXT, selectShare.getUrl());
                    }
                });
                break;
        }
        shareDialog.dismiss();

    }

    /**
     * Changing the window's alpha dims the whole activity behind the popup; 1f restores it to
     * fully opaque.
     */
    private void setWindowBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }
}
