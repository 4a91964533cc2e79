/*
 * Shows which provinces the user has explored, both as a map drawn by a bundled web page and as a
 * list with sticky group headers. onCreate inflates the layout and initView sets up the WebView
 * and list, then loads the asset page. When that page finishes loading, initData requests province
 * counts through DiscoveryController and posts the result to the main-thread handler. The handler
 * fills proMaps and proLists, sends colors to the page's script, adds the remaining asset
 * provinces with a count of zero, sorts by count and refreshes the adapter. Taps on the map come
 * back through the "weijian" script interface.
 */
package com.selratix.weijian.ui.discovery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.discovery.DiscoveryController;
import com.selratix.weijian.model.ExplorationProInfo;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExplorationActivity extends BaseMeActivity {

    private static final String LTAG = "ExplorationActivity";

    private ImageView ivMode;
    private WebView mWebView;
    private StickyListHeadersListView lvExploration;
    private TextView tvHead;

    private static final int MSG_HANDLE_PRO_DATA = 0;
    /**
     * Provinces reported by the server, keyed by pinyin; notifyJsData colors exactly these on the
     * map, and the map click callback can only open details for provinces found here.
     */
    private Map<String, ExplorationProInfo> proMaps;
    /**
     * Backing list of ExplorationAdapter: server provinces plus asset-only provinces with num 0,
     * sorted by num descending after each load.
     */
    private List<ExplorationProInfo> proLists;

    private ExplorationAdapter mAdapter;
    private ProgressingDialog progressingDialog;

    /**
     * Request started by initData; the progress dialog's back-key listener cancels it while it is
     * still pending.
     */
    private SimpleFuture explorationSimpleFuture;

    private final int MODE_MAP = 0;
    private final int MODE_LIST = 1;

    private int mode = MODE_MAP;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
     * context.
     */
    public static void startActivity(final Context context) {
        context.startActivity(new Intent(context, ExplorationActivity.class) {{
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }});
    }

    /**
     * Created by a field initializer, so the no-argument Handler binds to the looper of the thread
     * that builds the activity (the main thread). handleMessage can therefore touch the WebView
     * and adapter even though onCompleted may post from another thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_PRO_DATA: {
                    // msg.obj is the server list and may be null after a failed request; an empty
                    // list skips the server loop, so the list still shows every asset province
                    // with num 0.
                    List<Map<String, String>> data = (List<Map<String, String>>) (msg.obj != null ? msg.obj : new ArrayList<>());
                    //handle data
                    if (proMaps == null) {
                        // Both collections are created lazily and reused across messages, because
                        // the adapter reads proLists directly.
                        proMaps = new HashMap<>();
                    }

                    if (proLists == null) {
                        proLists = new ArrayList<>();
                    }

                    //document data
                    try {
                        // Each row carries the keys "Pro", "Pinyin" and "Num". A missing or
                        // non-numeric Num throws NumberFormatException, caught outside the loop,
                        // so later rows are skipped while rows already added stay. A duplicate
                        // Pinyin replaces the earlier map entry, but both rows are added to the
                        // list.
                        for (Map<String, String> map : data) {
                            ExplorationProInfo info = new ExplorationProInfo();
                            info.setProName(map.get("Pro"));
                            info.setProPinyin(map.get("Pinyin"));
                            info.setNum(Integer.parseInt(map.get("Num")));
                            // 1 marks a visited province; provinces added from the asset file
                            // below get 0.
                            info.setInitColor(1);
                            proMaps.put(map.get("Pinyin"), info);

                            proLists.add(info);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Runs before the asset merge because the map coloring uses only proMaps,
                    // which that merge never changes.
                    notifyJsData();

                    //province data
                    InputStream is = null;
                    // map/province.json is a JSON object mapping pinyin to display name. Each
                    // pinyin the server did not report is appended as an unvisited province, e.g.
                    // a key absent from proMaps gets num 0 and init color 0.
                    try {
                        is = getAssets().open("map/province.json");
                        int size = is.available();
                        byte[] byArray = new byte[size];
                        is.read(byArray);
                        is.close();
                        String provinces = new String(byArray, Charset.defaultCharset());
                        JSONObject joProvince = new JSONObject(provinces);
                        if (proLists == null) proLists = new ArrayList<>();

                        Iterator<String> iter = joProvince.keys();
                        while (iter.hasNext()) {
                            String pinyin = iter.next();
                            if (!proMaps.containsKey(pinyin)) {
                                ExplorationProInfo info = new ExplorationProInfo();
                                info.setProPinyin(pinyin);
                                info.setProName(joProvince.getString(pinyin)); //省份名称
                                info.setInitColor(0);
                                info.setNum(0);
                                proLists.add(info);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure here (missing asset, bad JSON) is swallowed after closing
                        // the stream, leaving the list with only the server rows.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // Sorting must come before the refresh: the sticky headers need rows with the
                    // same header id to be contiguous. For example, counts 5, 0, 3 become 5, 3, 0,
                    // giving headers STAY, STAY, UNSTAY.
                    resortData();
                    notifyListData();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 重新给proLists排序,根据num从大到小排序
     */
    private void resortData() {
        Collections.sort(proLists, new Comparator<ExplorationProInfo>() {
            @Override
            public int compare(ExplorationProInfo lhs, ExplorationProInfo rhs) {
                // Descending order: with lhs num 3 and rhs num 5 the result is 2, so lhs sorts
                // after rhs.
                return rhs.getNum() - lhs.getNum();
            }
        });
    }

    /**
     * 通知Js，重置地图的颜色
     */
    private void notifyJsData() {
        // Runs through the view's message queue on the UI thread. It builds an object such as
        // {"beijing":{"stateInitColor":1}}, one key per visited pinyin, all sharing the same inner
        // object; an empty proMaps gives "{}". The script receives half the WebView's measured
        // height converted by DeviceUtil.px2dip, the map name "china" and the JSON text, inside
        // single quotes that the JSON's double quotes do not clash with.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                JSONObject joInitColor = new JSONObject();
                JSONObject joData = new JSONObject();
                try {
                    joInitColor.put("stateInitColor", 1);
                    for (ExplorationProInfo info : proMaps.values()) {
                        joData.put(info.getProPinyin(), joInitColor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mWebView.loadUrl(String.format("javascript:setSVGMapData(%d, '%s', '%s');", DeviceUtil.px2dip(ExplorationActivity.this, mWebView.getMeasuredHeight() / 2), "china", joData));
            }
        });
    }

    /**
     * 通知ListView刷新数据
     */
    private void notifyListData() {
        // mAdapter is null only before initView has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // rlBody and tvTitle come from BaseMeActivity; the layout is added into rlBody.
        getLayoutInflater().inflate(R.layout.activity_exploration, rlBody, true);

        tvTitle.setText(getString(R.string.personal_exploration));
        // Must follow the inflate, because initView looks up views that exist only in the inflated
        // layout.
        initView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, once the activity no longer needs it.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called from onPageFinished, so the data arrives only after the map page and its
     * setSVGMapData script exist. A nonzero ret counts as failure, like an exception: a toast is
     * shown, but the message is still posted with whatever data came back, possibly null. The
     * dialog is dismissed afterwards on the UI thread in every case.
     */
    private void initData() {
        //初始化数据，同步服务器数据
        explorationSimpleFuture = DiscoveryController.getInstance(getApplicationContext()).datamineProInfo(new WebCallback<List<Map<String, String>>>() {
            @Override
            public void onConnect(AsyncHttpResponse response) {

            }

            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {

            }

            @Override
            public void onCompleted(Exception ex, AsyncHttpResponse response, int ret, final List<Map<String, String>> data) {
                if (ex != null || ret != 0) {
                    //请求失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(ExplorationActivity.this, "请求失败");
                        }
                    });
                }

                // Routes the data to the main-thread handler, whatever thread this callback runs
                // on.
                handler.obtainMessage(MSG_HANDLE_PRO_DATA, data).sendToTarget();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressingDialog != null && progressingDialog.isShowing()) {
                            progressingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        // Shown in onPageStarted and dismissed in onCompleted or onReceivedError. On back, the
        // pending request is cancelled; returning false leaves the key to the dialog's own
        // handling, and since it is cancelable it closes.
        progressingDialog = new ProgressingDialog(this);
        progressingDialog.setCancelable(true);
        progressingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //cancel task
                    if (explorationSimpleFuture != null && !explorationSimpleFuture.isDone()) {
                        explorationSimpleFuture.cancel();
                    }
                }
                return false;
            }
        });

        //左上角的文字
        tvHead = (TextView) findViewById(R.id.tv_head);

        //左上角的切换图片
        ivMode = (ImageView) findViewById(R.id.iv_mode);
        //地图Web
        mWebView = (WebView) findViewById(R.id.wb_exploration);
        //列表ListView
        lvExploration = (StickyListHeadersListView) findViewById(R.id.lv_exploration);

        mWebView.setBackgroundResource(R.drawable.exploration_bg);
        mWebView.setBackgroundColor(Color.TRANSPARENT); //0，透明

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        webSettings.setSupportZoom(true);// 能够显示放大缩小按钮，该方法需要设置为true
        webSettings.setBuiltInZoomControls(true);// 能够缩放
        webSettings.setDisplayZoomControls(false);// 不显示放大缩小按钮
        // Needed both for the page's own script and for the "javascript:" URL used by
        // notifyJsData.
        webSettings.setJavaScriptEnabled(true);

        // The page reaches MJavaScriptInterface as the global "weijian" and calls
        // onClickExplorationDetail(name, pinyin) on it.
        mWebView.addJavascriptInterface(new MJavaScriptInterface(), "weijian");
        mWebView.setWebViewClient(new MapWebViewClient());
        mWebView.setWebChromeClient(new MapWebChromeClient());
        // Loading this asset page starts the whole chain: onPageStarted shows the dialog, and
        // onPageFinished calls initData.
        mWebView.loadUrl("file:///android_asset/map/index.html");

        //ListView
        lvExploration.setFitsSystemWindows(true);
        // ExplorationAdapter is wrapped twice: AlphaInAnimationAdapter fades rows in, and the
        // decorator adds sticky-header support, which works because ExplorationAdapter implements
        // StickyListHeadersAdapter. The list wrapper links the decorator to lvExploration, and
        // both animators wait 150 ms before the first row appears.
        mAdapter = new ExplorationAdapter();
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animationAdapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(lvExploration));
        {
            animationAdapter.getViewAnimator().setInitialDelayMillis(150);
            stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(150);
        }
        lvExploration.setAdapter(stickyListHeadersAdapterDecorator);
    }

    /**
     * True while the map (WebView and head text) is visible and the list is hidden.
     */
    private boolean isModeMap = true;

    AlphaAnimation fadeWBAlphaAnimation = null;
    AlphaAnimation fadeLVAlphaAnimation = null;

    /**
     * Every choice reads the state before the flip at the end. From map mode it shows the map
     * icon, hides the head text and WebView, and shows the list. The next call shows the list icon
     * and reverses the visibility.
     */
    public void clickChangeMode(View v) {
        //在地图和列表之间切换
        ivMode.setImageBitmap(BitmapFactory.decodeResource(getResources(), isModeMap ? R.drawable.ic_exploration_mode_map : R.drawable.ic_exploration_mode_list));
        tvHead.setVisibility(isModeMap ? View.GONE :View.VISIBLE);
        mWebView.setVisibility(isModeMap ? View.GONE : View.VISIBLE);
        lvExploration.setVisibility(isModeMap ? View.VISIBLE : View.GONE);
        isModeMap = !isModeMap;
    }

    private ObjectAnimator mAnimator;

    private void initAnimator() {
        if (mAnimator == null) {
            //alpha，从1.0f到0.0f
            mAnimator = ObjectAnimator.ofPropertyValuesHolder(mWebView, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
            mAnimator.setDuration(400);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mWebView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isModeMap) {
                        mWebView.setVisibility(View.VISIBLE);
                        tvHead.setVisibility(View.VISIBLE);
                    } else {
                        mWebView.setVisibility(View.GONE);
                        tvHead.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    protected void onPreview() {

    }

    /**
     * Reads proLists directly and splits it into a visited group (header id 0) and an unvisited
     * group (header id 1). Each group uses its own row layout.
     */
    private class ExplorationAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        //分组：已探索过的、未留下足迹
        private final int ITEM_EXPLORATION_STAY = 0;
        private final int ITEM_EXPLORATION_UNSTAY = 1;

        @Override
        public int getCount() {
            //总共多少条
            return proLists == null ? 0 : proLists.size();
        }

        @Override
        public Object getItem(int position) {
            //当前位置的对象
            return proLists == null ? null : proLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            MParentHolder h;
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MParentHolder) {
                h = (MParentHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_exploration_list_parent, parent, false);
                h = new MParentHolder(convertView);
            }

            // The title is chosen from the same header id that getHeaderId gives the row at this
            // position.
            int type = (int) getHeaderId(position);
            if (type == ITEM_EXPLORATION_STAY) {
                h.tvTitle.setText("已探索过的省份");
            } else if (type == ITEM_EXPLORATION_UNSTAY){
                h.tvTitle.setText("未留下足迹");
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            //header id：有足迹为已探索分组，否则为未留下足迹分组
            ExplorationProInfo info = (ExplorationProInfo) getItem(position);
            // A count above 0 falls in the visited group, and 0 or a missing item falls in the
            // unvisited group; for example, num 4 gives 0 and num 0 gives 1. With the descending
            // sort, visited rows always come first.
            return info == null ? ITEM_EXPLORATION_UNSTAY : (info.getNum() > 0 ? ITEM_EXPLORATION_STAY : ITEM_EXPLORATION_UNSTAY);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if its tag holds the holder class of this row's
            // group; otherwise the other layout is inflated, since the two groups use different
            // layouts.
            int type = (int) getHeaderId(position);
            if (type == ITEM_EXPLORATION_STAY) {
                //已探索过的
                MChildProHolder h;
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MChildProHolder) {
                    h = (MChildProHolder) convertView.getTag();
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.item_exploration_child_view, parent, false);
                    h = new MChildProHolder(convertView);
                    convertView.setTag(h);
                }

                final ExplorationProInfo info = (ExplorationProInfo) getItem(position);
                if (info != null) {
                    h.tvPro.setText(info.getProName());
                    // The string resource is formatted with the count and then rendered as HTML.
                    h.tvMsg.setText(Html.fromHtml(getString(R.string.exploration_stay_num_msg, info.getNum())));

                    //icon
                    int resId = -1;
                    // The icon depends on the absolute list position. Because visited rows lead
                    // the sorted list, the top three provinces get point1, point2 and point3, and
                    // every later visited row gets point4.
                    switch (position) {
                        case 0: {
                            resId = R.drawable.ic_exploration_point1;
                            break;
                        }
                        case 1: {
                            resId = R.drawable.ic_exploration_point2;
                            break;
                        }
                        case 2: {
                            resId = R.drawable.ic_exploration_point3;
                            break;
                        }
                        case 3: {
                            resId = R.drawable.ic_exploration_point4;
                            break;
                        }
                        default:
                            resId = R.drawable.ic_exploration_point4;
                            break;
                    }
                    h.ivFlag.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
                    // The listener is replaced on every bind, so a recycled view always opens the
                    // province it currently shows.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ExplorationDetailActivity.startActivity(ExplorationActivity.this, info);
                            LogUtil.d(LTAG, "item click info\n" + info.toString());
                        }
                    });
                }
            } else if (type == ITEM_EXPLORATION_UNSTAY) {
                //未留下足迹的
                MChildProHolder2 h;
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MChildProHolder2) {
                    h = (MChildProHolder2) convertView.getTag();
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.item_exploration_child_view2, parent, false);
                    h = new MChildProHolder2(convertView);
                    convertView.setTag(h);
                }

                final ExplorationProInfo info = (ExplorationProInfo) getItem(position);
                // Unvisited rows show only the name, and no click listener is set on this layout.
                h.tvTitle.setText(info != null ? info.getProName() : "");
            }
            return convertView;
        }

        private class MParentHolder {
            private TextView tvTitle;
            public MParentHolder(View v) {
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
            }
        }

        private class MChildProHolder {
            TextView tvPro;
            TextView tvMsg;
            ImageView ivFlag;
            public MChildProHolder(View v) {
                tvPro = (TextView) v.findViewById(R.id.tv_province);
                tvMsg = (TextView) v.findViewById(R.id.tv_msg);
                ivFlag = (ImageView) v.findViewById(R.id.iv_flag);
            }
        }

        class MChildProHolder2 {
            TextView tvTitle;
            public MChildProHolder2(View v) {
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Ties the WebView's page lifecycle to the progress dialog and the data load. Each finished
     * page load calls initData again.
     */
    private class MapWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //同步服务器数据
            initData();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressingDialog != null) {
                progressingDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the dialog is closed and a toast is shown; initData is not called
            // from here.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressingDialog != null && progressingDialog.isShowing()) {
                progressingDialog.dismiss();
            }
            ToastUtil.showToast(ExplorationActivity.this, "加载出错");
        }
    }

    private class MapWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ExplorationActivity.this.setProgress(newProgress * 1000);
        }
    }

    private class MJavaScriptInterface {
        public MJavaScriptInterface() {
        }

        //点击触发的函数
        @JavascriptInterface
        public void onClickExplorationDetail(String name, String pinyin) {
            // An empty name or pinyin is ignored. A pinyin missing from proMaps, such as an
            // asset-only province, also does nothing, so only server-reported provinces open the
            // detail screen.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pinyin))
                return;
            if (proMaps != null && proMaps.containsKey(pinyin)) {
                ExplorationProInfo info = proMaps.get(pinyin);
                ExplorationDetailActivity.startActivity(ExplorationActivity.this, info);
                LogUtil.i(LTAG, String.format("on click callback\n%s", info.toString()));
            }
        }
    }
}
