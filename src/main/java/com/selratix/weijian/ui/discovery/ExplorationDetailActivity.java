/*
 * Shows the cities of one province under sticky section headers, grouping them by whether each
 * city's count is above zero. The province arrives as a Parcelable extra through startActivity,
 * and a copy in the saved-state bundle takes precedence over it. If neither source has one, the
 * activity finishes. initView stacks the inner adapter under an alpha-fade animator and a
 * sticky-header decorator, then asks DiscoveryController for city rows keyed by the province
 * pinyin. The callback turns each returned map into an ExplorationCityInfo, appends the batch to
 * cityLists on the UI thread, and then posts a change notice so the adapter rereads cityLists.
 */
package com.selratix.weijian.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.discovery.DiscoveryController;
import com.selratix.weijian.model.ExplorationCityInfo;
import com.selratix.weijian.model.ExplorationProInfo;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExplorationDetailActivity extends BaseMeActivity {

    /**
     * Province whose cities are listed. It is saved under the "ExplorationDetailActivity:info" key
     * so a recreated activity can restore it.
     */
    private ExplorationProInfo info;

    private StickyListHeadersListView lvExploration;

    private ExplorationDetailAdapter mAdapter;

    private DiscoveryController mDiscoveryController;

    /**
     * Rows the adapter reads. It stays null until the first successful response, and getCount and
     * getItem treat null as empty. It is only modified inside runOnUiThread.
     */
    private List<ExplorationCityInfo> cityLists;

    public static void startActivity(Context context, ExplorationProInfo info) {
        // The double-brace block makes an anonymous Intent subclass just to call putExtra. The
        // "info" key must match the one read in onCreate.
        context.startActivity(new Intent(context, ExplorationDetailActivity.class) {{
            putExtra("info", info);
        }});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into rlBody, a container inherited from BaseMeActivity, so the list sits inside
        // the shared screen frame.
        getLayoutInflater().inflate(R.layout.activity_exploration_detail, rlBody, true);
        // The saved bundle is checked before the intent, so after recreation the activity uses the
        // province it saved in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("ExplorationDetailActivity:info")) {
            this.info = savedInstanceState.getParcelable("ExplorationDetailActivity:info");
        }
        if (this.info == null) {
            info = getIntent().getParcelableExtra("info");
        }
        // Without a province there is no title or pinyin to request, so the activity closes before
        // initView can read info.
        if (this.info == null) {
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void onPreview() {

    }

    private void initView() {
        tvTitle.setText(info.getProName());
        lvExploration = (StickyListHeadersListView) this.findViewById(R.id.lv_exploration_detail);
        lvExploration.setFitsSystemWindows(true);
        mAdapter = new ExplorationDetailAdapter();

        // Layers from the inside out are mAdapter, then AlphaInAnimationAdapter, then
        // StickyListHeadersAdapterDecorator. The list receives only the outermost layer, while
        // notifyAdapterChanged notifies the innermost one.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);
        final StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animationAdapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(lvExploration));
        // Both animation layers get the same 150 ms initial delay before the first item fades in.
        animationAdapter.getViewAnimator().setInitialDelayMillis(150);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(150);
        lvExploration.setAdapter(stickyListHeadersAdapterDecorator);

        mDiscoveryController = DiscoveryController.getInstance(getApplicationContext());
        // The request uses the pinyin rather than the display name as its key. Results come back
        // through callback.
        this.mDiscoveryController.datamineCityInfo(this.info.getProPinyin(), callback);
    }

    /**
     * Any change to cityLists and any toast are posted with runOnUiThread, so this callback does
     * not depend on the thread it is invoked on.
     */
    private WebCallback<List<Map<String, String>>> callback = new WebCallback<List<Map<String, String>>>() {

        @Override
        public void onConnect(AsyncHttpResponse resp) {

        }

        @Override
        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, List<Map<String, String>> data) {
            // Success needs both no exception and ret 0. A null or empty list on success adds
            // nothing, but the adapter is still notified at the end.
            if (e == null && ret == 0) {
                if (data != null && data.size() > 0) {
                    final List<ExplorationCityInfo> rows = new ArrayList<>();
                    for (Map<String, String> map : data) {
                        ExplorationCityInfo i = new ExplorationCityInfo();
                        i.setCityName(map.get("City"));
                        // A missing or non-numeric "Num" throws NumberFormatException. Nothing
                        // here catches it, so no row from this response reaches the list and
                        // notifyAdapterChanged below is not reached.
                        i.setCityNum(Integer.parseInt(map.get("Num")));
                        // Each row copies the province context. If info is null the fallbacks are
                        // "", "", 0 and 1.
                        i.setProName(info == null ? "" : info.getProName());
                        i.setProPinyin(info == null ? "" : info.getProPinyin());
                        i.setNum(info == null ? 0 : info.getNum());
                        i.setInitColor(info == null ? 1 : info.getInitColor());
                        rows.add(i);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is created lazily and then appended to, not replaced, so
                            // every successful response adds its rows to the ones already shown.
                            if (cityLists == null) {
                                cityLists = new ArrayList<>();
                            }
                            cityLists.addAll(rows);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(ExplorationDetailActivity.this, getString(R.string.connection_network_error));
                    }
                });
            }
            // Runs after both success and failure. It is queued on the UI thread after the append
            // runnable, so the adapter sees the new rows when it is notified.
            notifyAdapterChanged();
        }
    };

    /**
     * Posts the change notice to the UI thread and skips it when initView has not yet created the
     * adapter.
     */
    private void notifyAdapterChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the key check in onCreate.
        outState.putParcelable("ExplorationDetailActivity:info", info);
    }

    /**
     * The header id doubles as the row type: 0 for cities with a positive count and 1 otherwise.
     * The sticky list puts consecutive rows that share a value under one header.
     */
    private class ExplorationDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private final int ITEM_EXPLORATION_STAY = 0;

        private final int ITEM_EXPLORATION_UNSTAY = 1;

        @Override
        public long getHeaderId(int position) {
            ExplorationCityInfo info = (ExplorationCityInfo) getItem(position);
            // Example: a city with count 3 yields 0 (STAY). A count of 0, or a null item when
            // cityLists is null, yields 1 (UNSTAY).
            return info == null ? ITEM_EXPLORATION_UNSTAY : info.getCityNum() > 0 ? ITEM_EXPLORATION_STAY : ITEM_EXPLORATION_UNSTAY;
        }

        @Override
        public int getCount() {
            return cityLists == null ? 0 : cityLists.size();
        }

        @Override
        public Object getItem(int position) {
            return cityLists == null ? null : cityLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout follows the header id, so each group uses its own layout and holder
            // class.
            int type = (int) getHeaderId(position);
            if (type == ITEM_EXPLORATION_STAY) {
                MChildCityHolder h;
                // A recycled view is reused only when its tag is the matching holder type. A view
                // coming from the other group is inflated again.
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof MChildCityHolder)) {
                    h = (MChildCityHolder) convertView.getTag();
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.item_exploration_detail_child_view, parent, false);
                    h = new MChildCityHolder(convertView);
                    convertView.setTag(h);
                }
                ExplorationCityInfo i = (ExplorationCityInfo) getItem(position);
                if (i != null) {
                    h.tvCity.setText(i.getCityName());
                    // The count is formatted into a string resource and parsed as HTML, so that
                    // resource can carry markup.
                    h.tvMsg.setText(Html.fromHtml(getString(R.string.exploration_stay_detail_num_msg, i.getCityNum())));
                }
            } else if (type == ITEM_EXPLORATION_UNSTAY) {
                MChildCityHolder2 h;
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof MChildCityHolder2)) {
                    h = (MChildCityHolder2) convertView.getTag();
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.item_exploration_child_view2, parent, false);
                    h = new MChildCityHolder2(convertView);
                    convertView.setTag(h);
                }
                ExplorationCityInfo i = (ExplorationCityInfo) getItem(position);
                h.tvTitle.setText(i != null ? i.getCityName() : "");
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            MParentHolder h;
            if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof MParentHolder)) {
                h = (MParentHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_exploration_list_parent, parent, false);
                h = new MParentHolder(convertView);
            }
            // The header text depends only on the group value from getHeaderId, so every row in a
            // group gets the same title.
            int type = (int) getHeaderId(position);
            if (type == ITEM_EXPLORATION_STAY) {
                h.tvTitle.setText("去过的");
            } else if (type == ITEM_EXPLORATION_UNSTAY) {
                h.tvTitle.setText("没去过的");
            }
            return convertView;
        }

        private class MParentHolder {
            private TextView tvTitle;

            public MParentHolder(View v) {
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
            }
        }

        private class MChildCityHolder {
            TextView tvCity;
            TextView tvMsg;

            public MChildCityHolder(View v) {
                tvCity = (TextView) v.findViewById(R.id.tv_city);
                tvMsg = (TextView) v.findViewById(R.id.tv_msg);
            }
        }

        private class MChildCityHolder2 {
            TextView tvTitle;

            public MChildCityHolder2(View v) {
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
            }
        }
    }
}
