/*
 * Shows an expandable list of provinces and their cities for offline map downloads, and lets the
 * button on each city row pause, start a download of, or remove that map. The host
 * AOfflineMapManagerActivity supplies the data: onDataChanged takes the city map, province list,
 * group-open flags and OfflineMapManager from it and redraws, so the adapter only reads this
 * shared state. Each row is redrawn from a fresh lookup in the manager, so its icon and size text
 * follow the manager's current state. After every button click the activity is told through
 * updateCurrentStatus.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AOfflineMapOfflineFragment extends AOfflineMapMainFragment implements View.OnClickListener {

    private final String LTAG = AOfflineMapOfflineFragment.class.getName();
    private static final String FTAG = "AOfflineMapManagerFragment:ftag";

    /**
     * Children of each group, looked up by the boxed group position as an Integer key, so entry i
     * holds the rows under provinceList entry i; the whole map is replaced in onDataChanged.
     */
    private HashMap<Object, List<OfflineMapCity>> cityMap =
            new HashMap<Object, List<OfflineMapCity>>();
    private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
    private OfflineMapManager offlineMapManager;
    private ExpandableListView expandableListView;
    private MExpandableListAdapter mAdapter;
    private int groupPosition = -1;
    private int childPosition = -1;
    /**
     * Expanded flag per group, taken from the activity; the expand and collapse listeners write it
     * and getGroupView reads it to pick the indicator icon. It stays null until onDataChanged
     * runs.
     */
    private boolean[] isGroupOpen;

    /**
     * The tag is stored under FTAG in the arguments bundle, so it is kept when the fragment is
     * re-created.
     */
    public static Fragment newInstance(String tag) {
        AOfflineMapOfflineFragment f = new AOfflineMapOfflineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FTAG, tag);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_map_download, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter exist only once the view is built, which is why onDataChanged and
        // notifyDataSetChanged null-check them.
        initAdapter(view);
    }

    private void initAdapter(View view) {
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        expandableListView.setGroupIndicator(null);
        mAdapter = new MExpandableListAdapter();
        expandableListView.setAdapter(mAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Scrolls the tapped group to the top; returning false keeps the list's own expand
                // or collapse handling, which then fires the listeners below.
                expandableListView.setSelectionFromTop(groupPosition, 0);
                return false;
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Before data arrives, or for a group past the end of the flag array, the event is
                // ignored instead of indexing out of range.
                if (isGroupOpen == null || isGroupOpen.length <= groupPosition) return;
                isGroupOpen[groupPosition] = false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (isGroupOpen == null || isGroupOpen.length <= groupPosition) return;
                isGroupOpen[groupPosition] = true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDataChanged() {
            AOfflineMapManagerActivity activity = (AOfflineMapManagerActivity) getActivity();
            if(activity != null) {
                // All four shared references are replaced before the redraw, so the adapter does
                // not draw old rows against new data.
                cityMap = activity.getCityMapData();
                provinceList = activity.getProvinceData();
                isGroupOpen = activity.getGroupIsOpen();
                offlineMapManager = activity.getOfflineMapManager();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                if (expandableListView != null) {
                    // The first two groups are opened after every data change; through the expand
                    // listener this also sets their isGroupOpen flags.
                    expandableListView.expandGroup(0);
                    expandableListView.expandGroup(1);
                }
            }
        }

    @Override
    public void notifyDataSetChanged() {
        // Gets the manager if no data change has delivered it yet; the fragment must be attached,
        // because getActivity is cast and used directly.
        if (offlineMapManager == null)
            offlineMapManager = ((AOfflineMapManagerActivity) getActivity()).getOfflineMapManager();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private class MExpandableListAdapter extends BaseExpandableListAdapter
            implements View.OnClickListener {

        /**
         * The manager is taken from the host activity as soon as the adapter is built, so button
         * clicks have it even before onDataChanged.
         */
        public MExpandableListAdapter() {
            offlineMapManager = ((AOfflineMapManagerActivity) getActivity()).getOfflineMapManager();
            LogUtil.d(LTAG, offlineMapManager == null ? "offline map manager is null"
                    : "offline map manager " + offlineMapManager.toString());
        }

        @Override
        public int getGroupCount() {
            return provinceList == null ? 0 : provinceList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The group position is boxed to an Integer key for the cityMap lookup.
            return cityMap == null ? 0 : cityMap.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return provinceList == null ? null : provinceList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return cityMap == null ? null : cityMap.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they only stay stable while the order of provinces and
            // cities is unchanged.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.offline_map_expand_indicator, null);
            }
            ImageView ivIndicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            TextView tvIndicator = (TextView) convertView.findViewById(R.id.tv_indicator);
            tvIndicator.setText(provinceList != null ? provinceList.get(groupPosition).getProvinceName() : "");
            // Falls back to the collapsed icon while no flag array has been delivered.
            ivIndicator.setImageDrawable(getResources().getDrawable(
                    isGroupOpen == null ? R.drawable.ic_expand_collapse
                            : (isGroupOpen[groupPosition] ? R.drawable.ic_expand_expand : R.drawable.ic_expand_collapse)
            ));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            // A recycled row is reused only if its tag is a ChildHolder; anything else is replaced
            // by a newly inflated row.
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof ChildHolder)) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.offline_map_list_child, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            OfflineMapCity city = cityMap.get(groupPosition).get(childPosition);
            // Positions are kept in the holder because the click handler needs them to choose the
            // download call.
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;
            holder.tvCity.setText(city.getCity());
            // The row is drawn from the manager's own record, not the cached city: groups 0 to 2
            // and every later child are found by city name, while the first child of any other
            // group is found by province name and turned into a city by
            // AOfflineMapManagerActivity.getCity.
            if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2) {
                city = offlineMapManager.getItemByCityName(city.getCity());
            } else if (childPosition == 0) {
                city = AOfflineMapManagerActivity.getCity(offlineMapManager.getItemByProvinceName(city.getCity()));
            } else {
                city = offlineMapManager.getItemByCityName(city.getCity());
            }
            holder.city = city;
            int state = city.getState();
            // Each state value picks an icon, and values not listed keep the download icon; states
            // 0 and 2 both show the pause icon.
            int resId = R.drawable.ic_download;
            if (state == 4) {
                resId = R.drawable.ic_complete;
            } else if (state == 0) {
                resId = R.drawable.ic_pause;
            } else if (state == 2) {
                resId = R.drawable.ic_pause;
            } else if (state == 1) {
                resId = R.drawable.ic_wait;
            } else if (state == 3) {
                resId = R.drawable.ic_continue;
            } else if (state == 6) {
                resId = R.drawable.ic_download;
            }
            holder.ibState.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
            // States 0 and 3 show downloaded and total megabytes, state 1 shows getcompleteCode as
            // a percent, and every other state shows the total only. Example: a size of 52428800
            // with a complete code of 40 gives 52428800 × 0.40 / 1048576 = 20, so the text reads
            // (20M/50M).
            if (state != 0 && state != 3) {
                if (state == 1) {
                    holder.tvSize.setText(String.format("解压%d%%", city.getcompleteCode()));
                } else {
                    // The size is divided by 1048576 and the cast drops the fraction, so 1572864
                    // shows as (1M).
                    holder.tvSize.setText(String.format("(%dM)", (int) (city.getSize() / (1024 * 1024f))));
                }
            } else {
                holder.tvSize.setText(String.format("(%dM/%dM)",
                        (int) (city.getSize() * (city.getcompleteCode() / 100f) / (1024 * 1024f)),
                        (int) (city.getSize() / (1024 * 1024f))));
            }
            LogUtil.i(LTAG, String.format("city:%s status:%d", city.getCity(), city.getState()));
            // The holder goes on the button so onClick can get back this row's city and positions.
            holder.ibState.setTag(holder);
            holder.ibState.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Does nothing while the manager is unknown or when the view is not the state button.
            if (offlineMapManager == null || !(v instanceof ImageButton)) return;

            ChildHolder holder = (ChildHolder) v.getTag();
            if (holder == null) return;
            // The city saved in getChildView is the manager lookup the icon was drawn from.
            OfflineMapCity city = holder.city;
            if (city == null) return;
            // The action follows the state the row was drawn with: 0 pauses, 2, 3 and 6 download
            // through downloadCity, and 4 removes the map by city name; any other value changes
            // nothing but still reaches the status update.
            switch (city.getState()) {
                case 0:
                    offlineMapManager.pause();
                    holder.ibState.setImageBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause));
                    LogUtil.i(LTAG, String.format("child item click state:%d execute pause offline map", 0));
                    break;
                case 2:
                    try {
                        holder.ibState.setImageBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_init));
                        downloadCity(city, holder.groupPosition, holder.childPosition);
                        LogUtil.i(LTAG, String.format("child item click state:%d execute download offline map", 2));
                    } catch (AMapException e) {
                        LogUtil.e(LTAG, "download offline city error");
                    }
                    break;
                case 3:
                    try {
                        holder.ibState.setImageBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_wait));
                        downloadCity(city, holder.groupPosition, holder.childPosition);
                        LogUtil.i(LTAG, String.format("child item click state:%d execute download offline map", 3));
                    } catch (AMapException e) {
                        LogUtil.e(LTAG, "download offline city error");
                    }
                    break;
                case 4:
                    offlineMapManager.remove(city.getCity());
                    holder.ibState.setImageBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_complete));
                    LogUtil.i(LTAG, String.format("child item click state:%d execute delete offline map", 4));
                    break;
                case 6:
                    try {
                        holder.ibState.setImageBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_init));
                        downloadCity(city, holder.groupPosition, holder.childPosition);
                        LogUtil.i(LTAG, String.format("child item click state:%d execute download offline map", 6));
                    } catch (AMapException e) {
                        LogUtil.e(LTAG, "download offline city error");
                    }
                    break;
            }
            ((AOfflineMapManagerActivity) getActivity()).updateCurrentStatus("AOfflineMapManagerFragment");
        }

        /**
         * Matches the lookup in getChildView: groups 0 to 2 download by province name using the
         * city's name, the first child of other groups also by province name, and later children
         * by city code. A negative childPosition downloads nothing.
         */
        private void downloadCity(OfflineMapCity city, int groupPosition, int childPosition) throws AMapException {
            if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2) {
                offlineMapManager.downloadByProvinceName(city.getCity());
            } else{
                if (childPosition == 0) {
                    offlineMapManager.downloadByProvinceName(city.getCity());
                }else if (childPosition > 0) {
                    offlineMapManager.downloadByCityCode(city.getCode());
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows cannot be selected; only the state button inside a row reacts to taps.
            return false;
        }

        /**
         * Views of one child row, plus the city and positions that onClick reads back from the
         * button tag.
         */
        class ChildHolder {
            TextView tvCity;
            TextView tvSize;
            ImageButton ibState;
            OfflineMapCity city;
            int groupPosition;
            int childPosition;

            public ChildHolder(View v) {
                tvCity = (TextView) v.findViewById(R.id.tv_city);
                tvSize = (TextView) v.findViewById(R.id.tv_complete_state);
                ibState = (ImageButton) v.findViewById(R.id.ib_state);
            }
        }
    }
}
