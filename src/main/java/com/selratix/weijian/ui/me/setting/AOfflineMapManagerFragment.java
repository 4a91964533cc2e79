/*
 * Lists the offline map cities held by the host activity's OfflineMapManager in a sticky-header
 * list and lets the user act on each row through its image button. The host calls onDataChanged or
 * updateCurrentStatus to fetch the manager, rebuild the merged list and refresh the adapter;
 * notifyDataSetChanged only refreshes. The adapter reads the shared fields mDownloadedCity,
 * offlineMapManager and inflater. onViewCreated must run before any refresh reaches the screen,
 * because it creates the adapter and sets the inflater. Each row's button click is turned into a
 * pause, download or remove call, chosen by the city's current state.
 */
package com.selratix.weijian.ui.me.setting;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.ui.widget.NumberProgressBar;
import com.selratix.weijian.ui.widget.OnProgressBarListener;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AOfflineMapManagerFragment extends AOfflineMapMainFragment {

    private static final String LTAG = AOfflineMapManagerFragment.class.getName();

    /**
     * After getDownloadCity runs, this holds the downloading cities first, then the downloaded
     * ones. It is the only data source the adapter reads.
     */
    private ArrayList<OfflineMapCity> mDownloadedCity;
    private ArrayList<OfflineMapCity> mDownloadingCityList;

    private OfflineMapManagerAdapter mAdapter;
    private LayoutInflater inflater;
    /**
     * Fetched lazily from AOfflineMapManagerActivity. It stays null until one of the three refresh
     * callbacks runs.
     */
    private OfflineMapManager offlineMapManager = null;

    /**
     * Bundle key under which newInstance stores its tag argument.
     */
    private static final String FTAG = "AOfflineMapManagerFragment:ftag";
    public static Fragment newInstance(String tag) {
        AOfflineMapManagerFragment mOfflineMapFMFragment = new AOfflineMapManagerFragment();
        Bundle args = new Bundle();
        args.putString(FTAG, tag);
        mOfflineMapFMFragment.setArguments(args);
        return mOfflineMapFMFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_map_manager,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept in a field so the adapter can inflate rows and headers without a parent context.
        this.inflater = getActivity().getLayoutInflater();
        StickyListHeadersListView mListView = (StickyListHeadersListView) view.findViewById(R.id.view_offline_manager);
        mListView.setFitsSystemWindows(true);
        // The adapter is created before any data has been loaded, so its null checks on
        // mDownloadedCity make the first draw show an empty list.
        mAdapter = new OfflineMapManagerAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDataChanged() {
        // getActivity returns null once the fragment is detached, so the whole refresh is skipped
        // in that case.
        AOfflineMapManagerActivity activity = (AOfflineMapManagerActivity) getActivity();
        if (activity != null) {
            offlineMapManager = activity.getOfflineMapManager();
            if (offlineMapManager != null) {
                getDownloadCity();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges the manager's two lists into mDownloadedCity. For example, two downloading cities and
     * three downloaded ones become five rows, with the downloading pair at indices 0 and 1.
     */
    private void getDownloadCity() {
        mDownloadedCity = offlineMapManager.getDownloadOfflineMapCityList();
        mDownloadingCityList = offlineMapManager.getDownloadingCityList();
        if (mDownloadingCityList.size() > 0) {
            // Inserting at index 0 keeps unfinished downloads ahead of finished ones, so each
            // header id forms one contiguous block, as the sticky headers need.
            mDownloadedCity.addAll(0, mDownloadingCityList);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Unlike onDataChanged, this casts the activity without a null check and does not reload
        // the lists. It only redraws rows from the current data.
        if (offlineMapManager == null) {
            offlineMapManager = ((AOfflineMapManagerActivity)getActivity()).getOfflineMapManager();
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateCurrentStatus() {
        if (offlineMapManager == null) {
            offlineMapManager = ((AOfflineMapManagerActivity)getActivity()).getOfflineMapManager();
        }
        // Reloads both lists on every call, so rows added or removed by the manager show up.
        getDownloadCity();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Serves mDownloadedCity as list rows with sticky section headers, and acts as the click
     * listener shared by every row's state button.
     */
    class OfflineMapManagerAdapter extends BaseAdapter implements StickyListHeadersAdapter,
            View.OnClickListener {

        private static final int HEAD_TYPE_DOWNLOADING = 0;
        private static final int HEAD_TYPE_DOWNLOADED = 1;

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View section = convertView;
            final HeadHolder holder;

            // A recycled view is reused only if its tag is a HeadHolder. Otherwise a fresh header
            // is inflated.
            if (section == null || section.getTag() == null ||
                    !(section.getTag() instanceof HeadHolder)) {
                section = inflater.inflate(R.layout.item_relation_list_parant, parent, false);
                holder = new HeadHolder(section);
                section.setTag(holder);
            } else {
                holder = (HeadHolder) section.getTag();
            }
            long type = getHeaderId(position);
            // Header id 0 gets the first label and id 1 the second. The two ids come from
            // getHeaderId.
            holder.title.setText(type == HEAD_TYPE_DOWNLOADING ? "下载中" : "已下载");
            return section;
        }

        @Override
        public long getHeaderId(int position) {
            // With no data the list count is 0, so this branch only guards against calls made
            // before the first load.
            if (mDownloadedCity == null)
                return HEAD_TYPE_DOWNLOADING;
            // state 4: download finished
            return mDownloadedCity.get(position).getState() == 4 ?
                    HEAD_TYPE_DOWNLOADED : HEAD_TYPE_DOWNLOADING;
        }

        @Override
        public int getCount() {
            return mDownloadedCity == null ? 0 : mDownloadedCity.size();
        }

        @Override
        public Object getItem(int position) {
            return mDownloadedCity == null ? null : mDownloadedCity.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row. It re-resolves the city model from the manager by name, which shows the
         * manager's latest state and progress rather than the copy stored in the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View child = convertView;
            final ChildHolder holder;

            if (child == null || child.getTag() == null ||
                    !(child.getTag() instanceof ChildHolder)) {
                child = inflater.inflate(R.layout.offline_map_list_m_child, parent, false);
                holder = new ChildHolder(child);
                child.setTag(holder);
            } else {
                holder = (ChildHolder) child.getTag();
            }

            OfflineMapCity city = mDownloadedCity.get(position);
            // The stored entry's city name is looked up first as a city and then as a province.
            // The province result goes through AOfflineMapManagerActivity.getCity.
            OfflineMapCity model = offlineMapManager.getItemByCityName(city.getCity());
            if (model == null) {
                // not a city name, look it up as a province
                model = AOfflineMapManagerActivity.getCity(offlineMapManager.getItemByProvinceName(city.getCity()));
            }

            // Stores the model on the holder so onClick acts on the same object this row displays.
            holder.model = model;
            holder.city.setText(model.getCity());

            int state = model.getState();
            // For states 0 and 3 it shows downloaded and total sizes, from bytes and a 0 to 100
            // completeCode. For example, size 52428800 with completeCode 40 gives
            // 52428800*0.4/1048576 = 20, shown as "(20M/50M)".
            if (state == 0 || state == 3) {
                holder.complete.setText(String.format("(%dM/%dM)",
                        (int)(model.getSize() * (model.getcompleteCode()/100.f) / 1024.f / 1024.f), (int)(model.getSize() / 1024.f / 1024.f) )
                );
                holder.percent.setVisibility(View.VISIBLE);
                holder.percent.setProgress(model.getcompleteCode());
            } else {
                // State 1 shows completeCode as a percentage with the progress bar. For example,
                // 75 is rendered as the label text followed by "75%".
                if (state == 1) {
                    holder.complete.setText(String.format("解压%d%%", model.getcompleteCode()));
                    holder.percent.setVisibility(View.VISIBLE);
                    holder.percent.setProgress(model.getcompleteCode());
                } else {
                    // Every other state shows only the total size and hides the bar. INVISIBLE
                    // keeps the row height stable.
                    holder.complete.setText(String.format("(%dM)", (int)(model.getSize() / 1024.f / 1024.f)));
                    holder.percent.setVisibility(View.INVISIBLE);
                }
            }

            // The icon depends only on state. States 0 and 2 share one icon, and state 6 and any
            // unlisted state get the download icon.
            int resId;
            if (state == 4)
                resId = R.drawable.ic_delete;
            else if (state == 0)
                resId = R.drawable.ic_pause;
            else if (state == 2)
                resId = R.drawable.ic_pause;
            else if (state == 1)
                resId = R.drawable.ic_wait;
            else if (state == 3)
                resId = R.drawable.ic_continue;
            else if (state == 6)
                resId = R.drawable.ic_download;
            else
                resId = R.drawable.ic_download;
            holder.state.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
            // The button carries its holder as its tag. This is how onClick recovers the row's
            // model without knowing the position.
            holder.state.setTag(holder);
            holder.state.setOnClickListener(this);
            return child;
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks before the manager is available and clicks from any view that is not
            // an ImageButton.
            if (offlineMapManager == null || !(v instanceof ImageButton))
                return;
            final ChildHolder holder = (ChildHolder) v.getTag();
            if (holder == null)
                return;
            final OfflineMapCity model = holder.model;
            if (model == null)
                return;

            try {
                final int state = model.getState();
                // Each handled state swaps the icon immediately. The real state change arrives
                // later through the refresh callbacks. State 1 and any unlisted state do nothing.
                switch (state) {
                    // State 0 calls the manager-wide pause with no argument, not a city-specific
                    // call.
                    case 0:
                        offlineMapManager.pause();
                        holder.state.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause));
                        LogUtil.i(LTAG, String.format("child item click state:%d execute pause offline map", state));
                        break;
                    case 2:
                        offlineMapManager.downloadByCityName(model.getCity());
                        holder.state.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_init));
                        LogUtil.i(LTAG, String.format("child item click state:%d execute download offline map", state));
                        break;
                    case 3:
                        offlineMapManager.downloadByCityName(model.getCity());
                        holder.state.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause));
                        LogUtil.i(LTAG, String.format("child item click state:%d execute download offline map", state));
                        break;
                    // State 4 is the finished state, so a click here removes the city's data by
                    // name.
                    case 4:
                        holder.state.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_wait));
                        offlineMapManager.remove(model.getCity());
                        LogUtil.i(LTAG, String.format("child item click state:%d execute delete offline map", state));
                        break;
                    case 6:
                        holder.state.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_init));
                        offlineMapManager.downloadByCityName(model.getCity());
                        LogUtil.i(LTAG, String.format("child item click state:%d execute download offline map", state));
                        break;
                }
            } catch (AMapException e) {
                LogUtil.e(LTAG, "download offline city error");
            }
        }

        /**
         * Caches the title view of a section header, so recycled headers skip findViewById.
         */
        class HeadHolder {
            TextView title;

            public HeadHolder(View view) {
                title = (TextView) view.findViewById(R.id.tv_title);
            }
        }

        /**
         * Caches one row's views plus the model it last displayed. It also listens to its progress
         * bar, but only to log changes.
         */
        class ChildHolder implements OnProgressBarListener {
            TextView city;
            TextView complete;
            NumberProgressBar percent;
            ImageButton state;
            OfflineMapCity model;

            public ChildHolder(View item) {
                city = (TextView) item.findViewById(R.id.tv_city);
                complete = (TextView) item.findViewById(R.id.tv_complete_state);
                state = (ImageButton) item.findViewById(R.id.ib_state);
                percent = (NumberProgressBar) item.findViewById(R.id.pb_percent);
                percent.setOnProgressBarListener(this);
            }

            @Override
            public void onProgressChange(int current, int max) {
                LogUtil.d(LTAG, "on progress change > current:" + current + " max:" + max);
            }
        }
    }
}
