/*
 * Builds the discovery tab: a pull-to-refresh list whose header holds an auto-rolling banner pager
 * and four menu entries, with notice rows below. Pull-down reloads the banner through
 * DiscoveryController.roll, rebuilds a RollViewAdapter over rolls, and restarts scrollPage on the
 * main-thread handler at the server's Stay interval in seconds. Pull-up asks for notices newer
 * than lastUpdateTime, appends them to notices, and keeps the response's LastTime, URL-encoded,
 * for the next request. onViewCreated starts both loads once, and onDestroyView drops the pending
 * page advance. Tapping a banner page or a notice opens its Url in CommonWebViewClient.
 */
package com.selratix.weijian.ui.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.discovery.DiscoveryController;
import com.selratix.weijian.model.Model;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseFragment;
import com.selratix.weijian.ui.me.menu.FeedbackActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDiscoveryFragment extends BaseFragment<MainActivity> implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, RollViewAdapter.OnPageClickListener {

    private static final String LTAG = MainDiscoveryFragment.class.getName();

    private PullToRefreshListView mPullToRefreshListView;

    private RollViewAdapter mRollAdapter;

    private LoopViewPager mViewPager;

    private CirclePageIndicator mIndicator;

    private DiscoveryController mDiscoveryController;

    private MNoticeAdapter mNoticeAdapter;

    /**
     * Bound to the main looper, so scrollPage runs on the UI thread wherever it is posted from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // Advances the roll pager to the next page and reschedules itself
    private Runnable scrollPage = new Runnable() {
        @Override
        public void run() {
            // Example: with 4 pages and current item 3, (3 + 1) % 4 = 0 wraps back to the first
            // page. An adapter with no pages is reset to 0.
            int currentItem = mViewPager.getCurrentItem();
            // scrollPage is first posted with a delay in the roll callback, and that callback sets
            // the adapter in the same pass, so the adapter is set by the time this runs.
            int countItems = mViewPager.getAdapter().getCount();
            if (countItems != 0) {
                mViewPager.setCurrentItem((currentItem + 1) % countItems, true);
            } else {
                mViewPager.setCurrentItem(0, true);
            }
            // Reads stay on each run, so a Stay value from a later roll response applies from the
            // next reschedule.
            handler.postDelayed(scrollPage, stay * 1000);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDiscoveryController = DiscoveryController.getInstance(mActivity.getApplicationContext());
        // Inflated without a parent and not attached. The returned view is what the fragment
        // displays.
        return getLayoutInflater(savedInstanceState).inflate(R.layout.activity_discovery, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
        mPullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ListView listView = mPullToRefreshListView.getRefreshableView();
        listView.setDivider(null);
        mPullToRefreshListView.setOnRefreshListener(this);
        // The pager and menu entries are a list header, so they scroll together with the notices
        // and sit above the adapter's rows.
        View rollView = getActivity().getLayoutInflater().inflate(R.layout.discovery_roll_viewpager, null, false);
        listView.addHeaderView(rollView);
        mNoticeAdapter = new MNoticeAdapter();
        listView.setAdapter(mNoticeAdapter);

        mViewPager = (LoopViewPager) rollView.findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator) rollView.findViewById(R.id.indicator);
        mIndicator.setFillColor(getResources().getColor(R.color.red2));
        // A stroke colour of 0 is fully transparent, which leaves only the white page dots and the
        // red fill.
        mIndicator.setStrokeColor(0);
        mIndicator.setPageColor(0xFFFFFFFF);
        mIndicator.setRadius(5);

        rollView.findViewById(R.id.ll_disc_menu_feed).setOnClickListener(this);
        rollView.findViewById(R.id.ll_disc_menu_function).setOnClickListener(this);
        rollView.findViewById(R.id.ll_disc_menu_guide).setOnClickListener(this);
        rollView.findViewById(R.id.ll_disc_menu_problem).setOnClickListener(this);


        // Loads notices first and then the banner, once when the view is created, by reusing the
        // two refresh handlers.
        onPullUpToRefresh(mPullToRefreshListView);
        onPullDownToRefresh(mPullToRefreshListView);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(scrollPage);
        }
        super.onDestroyView();
    }

    /**
     * Banner entries. The list is cleared and refilled only when a successful response carries a
     * data array.
     */
    private List<RollModel> rolls = new ArrayList<>();

    /**
     * Seconds between automatic page advances. It stays 3 until a roll response supplies Stay.
     */
    int stay = 3;

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
        LogUtil.i(LTAG, "pull down to refresh");
        mDiscoveryController.roll(new LooperWebArrCallback<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                // Ignores the result once the view is gone, because the pager and indicator used
                // below belong to that view.
                if (getView() == null) {
                    return;
                }

                if (e == null && ret == 0 && data != null) {
                    try {
                        // Stay is read first. If it is missing, the JSON exception skips the whole
                        // data parse and rolls keeps its previous entries. A failure partway
                        // through the loop leaves only the entries added before it.
                        stay = data.getInt("Stay");
                        if (data.has("data")) {
                            JSONArray arr = data.optJSONArray("data");
                            if (arr != null) {
                                rolls.clear();
                                int len = arr.length();
                                for (int i = 0; i < len; i++) {
                                    RollModel roll = new RollModel();
                                    JSONObject item = arr.getJSONObject(i);
                                    roll.setTitle(item.getString("Title"));
                                    roll.setImgUrl(item.getString("ImgUrl"));
                                    roll.setUrl(item.getString("Url"));
                                    roll.setStay(String.valueOf(stay));
                                    rolls.add(roll);
                                }
                            }
                        }
                    } catch (Exception e2) {

                    }
                }
                LogUtil.d(LTAG, "roll completed");
                // The steps from here run after errors too, so the refresh indicator stops and the
                // pager is rebuilt over whatever rolls holds.
                refreshCompleted(refreshView);
                // Removing the callback first keeps at most one pending advance, so repeated pulls
                // do not stack timers. Example: Stay 5 schedules the next page in 5000 ms.
                handler.removeCallbacks(scrollPage);
                handler.postDelayed(scrollPage, stay * 1000);
                // A new adapter is built each time over the same rolls list. The indicator is
                // bound again so it tracks the new adapter, and the page click listener is set
                // again.
                mRollAdapter = new RollViewAdapter(rolls);
                mViewPager.setAdapter(mRollAdapter);
                mIndicator.setViewPager(mViewPager);
                mRollAdapter.setOnPageClickListener(MainDiscoveryFragment.this);
            }
        });
    }

    /**
     * Accumulates across pull-ups. Nothing in this class removes entries from it.
     */
    List<NoticeModel> notices = new ArrayList<>();

    /**
     * Cursor sent with each notice request. It is empty for the first request and afterwards holds
     * the URL-encoded LastTime of the last non-empty response.
     */
    String lastUpdateTime = "";

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
        LogUtil.i(LTAG, "pull up to refresh");
        mDiscoveryController.notice(lastUpdateTime, new LooperWebArrCallback<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                try {
                    if (e == null && ret == 0 && data != null) {
                        if (data.has("data")) {
                            JSONArray arr = data.optJSONArray("data");
                            if (arr != null && arr.length() > 0) {
                                // LastTime is read before the loop. If it is absent, no notice
                                // from this response is added.
                                String lastTime = data.getString("LastTime");
                                int len = arr.length();
                                for (int i = 0; i < len; i++) {
                                    NoticeModel notice = new NoticeModel();
                                    JSONObject item = arr.getJSONObject(i);
                                    notice.setTitle(item.getString("Title"));
                                    notice.setTime(item.getString("Time"));
                                    notice.setImgUrl(item.getString("ImgUrl"));
                                    notice.setUrl(item.getString("Url"));
                                    notice.setDesc(item.getString("Desc"));
                                    notice.setLastTime(lastTime);
                                    notices.add(notice);
                                }
                                // Encoded only after every item is added. A parse failure inside
                                // the loop therefore leaves the cursor unchanged, while the items
                                // added before the failure stay in notices.
                                lastUpdateTime = URLEncoder.encode(lastTime, "UTF-8");
                            }
                        }
                    }
                } catch (Exception e2) {

                }
                // Every exception above is caught, so notification and the end of the refresh
                // happen on every path.
                if (mNoticeAdapter != null) {
                    mNoticeAdapter.notifyDataSetChanged();
                }
                refreshCompleted(refreshView);
                LogUtil.d(LTAG, "notice completed");
            }
        });
    }

    /**
     * Stops the list's refresh animation and labels the triggering view's loading layout with the
     * current time, as formatted by TimeUtil.
     */
    private void refreshCompleted(PullToRefreshBase refreshView) {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(this.getString(R.string.pull_to_refresh_refreshing_last_time_label, TimeUtil.refreshLastTimeLabel(Calendar.getInstance().getTime())));
    }

    @Override
    public void onClick(View v) {
        // Each header menu entry maps to one destination. Guide and help share
        // CommonPullRefreshActivity with different type keys.
        switch (v.getId()) {
            case R.id.ll_disc_menu_function:
                CommonWebViewClient.startActivity(mActivity, "微见功能", "http://www.app.example/mobile_gongneng.html");
                break;
            case R.id.ll_disc_menu_guide:
                CommonPullRefreshActivity.startActivity(mActivity, "guide");
                break;
            case R.id.ll_disc_menu_problem:
                CommonPullRefreshActivity.startActivity(mActivity, "help");
                break;
            case R.id.ll_disc_menu_feed:
                startActivity(new Intent(mActivity, FeedbackActivity.class));
                break;
        }
    }

    @Override
    public void onPageClickListener(PagerAdapter adapter, View view, int index, Object object) {
        LogUtil.d(LTAG, "page click");
        // Only a page view whose tag is a RollModel opens a web page. Taps on any other page are
        // ignored.
        if (view.getTag() instanceof RollModel) {
            RollModel roll = (RollModel) view.getTag();
            CommonWebViewClient.startActivity(mActivity, roll.getTitle(), roll.getUrl());
        }
    }

    /**
     * Banner entry: the Model fields plus the interval kept as text. The parent's fields are
     * written to the parcel first and then stay, and the Parcel constructor reads them back in
     * that same order.
     */
    class RollModel extends Model {

        String stay;

        public String getStay() {
            return stay;
        }

        public void setStay(String stay) {
            this.stay = stay;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.stay);
        }

        public RollModel() {
        }

        protected RollModel(Parcel in) {
            super(in);
            this.stay = in.readString();
        }

        public final Parcelable.Creator<RollModel> CREATOR = new Parcelable.Creator<RollModel>() {
            @Override
            public RollModel createFromParcel(Parcel source) {
                return new RollModel(source);
            }

            @Override
            public RollModel[] newArray(int size) {
                return new RollModel[size];
            }
        };
    }

    /**
     * Notice entry. After the parent's fields, desc, time and lastTime are written and read in
     * that order, and both sides must keep that order in step.
     */
    class NoticeModel extends Model {
        String desc;

        String time;

        String lastTime;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLastTime() {
            return lastTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.desc);
            dest.writeString(this.time);
            dest.writeString(this.lastTime);
        }

        public NoticeModel() {
        }

        protected NoticeModel(Parcel in) {
            super(in);
            this.desc = in.readString();
            this.time = in.readString();
            this.lastTime = in.readString();
        }

        public final Parcelable.Creator<NoticeModel> CREATOR = new Parcelable.Creator<NoticeModel>() {
            @Override
            public NoticeModel createFromParcel(Parcel source) {
                return new NoticeModel(source);
            }

            @Override
            public NoticeModel[] newArray(int size) {
                return new NoticeModel[size];
            }
        };
    }


    /**
     * Row view cache. bean is replaced on every bind, so a click on a recycled row opens the
     * notice it currently shows.
     */
    static class NoticeHolder {

        TextView tvTitle;

        TextView tvTime;

        TextView tvDesc;

        ImageView ivImg;

        NoticeModel bean;

        public NoticeHolder(View v) {
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvDesc = (TextView) v.findViewById(R.id.tv_desc);
            ivImg = (ImageView) v.findViewById(R.id.iv_img);
        }
    }

    class MNoticeAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeHolder holder;
            // Only views tagged with a NoticeHolder are reused. Any other view is inflated fresh
            // and has its tag and click listener set.
            if (convertView != null && (convertView.getTag() != null) && (convertView.getTag() instanceof NoticeHolder)) {
                holder = (NoticeHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_discovey_notice, null, false);
                holder = new NoticeHolder(convertView);
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
            }
            NoticeModel bean = notices.get(position);
            holder.bean = bean;
            holder.tvTitle.setText(bean.getTitle());
            holder.tvTime.setText(bean.getTime());
            holder.tvDesc.setText(bean.getDesc());
            convertView.setOnClickListener(this);
            // Picasso loads the image asynchronously into the holder's ImageView. Binding a
            // recycled row to a new URL replaces the earlier request for that view.
            Picasso.with(mActivity).load(bean.getImgUrl()).into(holder.ivImg);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the bean from the holder tag set in getView, so the notice opened is the one
            // the tapped row last displayed.
            if (v.getTag() instanceof NoticeHolder) {
                NoticeModel model = ((NoticeHolder) v.getTag()).bean;
                CommonWebViewClient.startActivity(mActivity, model.getTitle(), model.getUrl());
            }
        }
    }

}
