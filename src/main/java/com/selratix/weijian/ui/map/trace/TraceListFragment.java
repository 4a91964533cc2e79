/*
 * Turns the activity's list of day position records into a timeline list, putting a title row
 * before each run of records that share both city code and district code. onDatasChanged rebuilds
 * a flat list that mixes title entries and child entries, and the inner adapter draws each kind
 * with its own row layout, hiding the top line on the first row and the bottom line on the last.
 * Tapping a child row sets the activity to model 0 and selects that record's index. onModelChanged
 * scrolls to the selected record, and onSelectChanged redraws the rows so the selected child shows
 * the green point. onDatasChanged and getView use mActivity without a null check, so it must be
 * set before they run.
 */
package com.selratix.weijian.ui.map.trace;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.dbmodel.PosDayData;

import java.util.ArrayList;
import java.util.List;

public class TraceListFragment extends TraceFragment {
    private static final int STYLE_BLUE = 0;
    private static final int STYLE_GREENT = 1;
    ListView mLvPoss;
    /**
     * Rows in display order, each an MTItemInfo title or an MCItemInfo child. A title always sits
     * directly before the first child of its group. The adapter, the click handler and the scroll
     * logic all index into this one list.
     */
    private List<Object> mItemInfos = new ArrayList<Object>();
    /**
     * Created in the constructor so the adapter already exists when onCreateView attaches it.
     */
    private MAdapter mAdapter;

    public TraceListFragment() {
        mAdapter = new MAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trace_list, container, false);
        mLvPoss = (ListView) v.findViewById(R.id.lv_poss);
        mLvPoss.setAdapter(mAdapter);
        mLvPoss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the holder set in getView. Title rows carry a THolder, so taps on
                // them do nothing, and holder.position is the row index recorded at the last bind.
                Object tag = view.getTag();
                if (tag instanceof CHolder) {
                    CHolder holder = (CHolder) tag;
                    MCItemInfo info = (MCItemInfo) mItemInfos.get(holder.position);
                    mActivity.setModel(0, true);
                    // The selection is the record's index in the activity's data list, not the row
                    // position, which also counts title rows.
                    mActivity.setSelect(true, info.index);
                }
            }
        });
        // Shown while the adapter count is zero, which happens when the data list is null or
        // empty.
        mLvPoss.setEmptyView(v.findViewById(R.id.ll_empty));
        return v;
    }

    @Override
    public void onModelChanged() {
        if (mActivity != null) {
            int select = mActivity.getSelect();
            List<PosDayData> datas = mActivity.getDatas();
            // Rejects a selection outside the data list, so an index of -1 or one left over from
            // an older, longer list scrolls nothing.
            if (select >= 0 && datas != null && !datas.isEmpty() && select < mActivity.getDatas().size()) {
                // Stays 0 if no child row carries the selected index.
                int position = 0;
                for (int i = 0; i < mItemInfos.size(); i++   ) {
                    Object obj = mItemInfos.get(i);
                    if (obj instanceof MCItemInfo) {
                        MCItemInfo info = (MCItemInfo) obj;
                        if (info.index == select) {
                            position = i;
                            // When a title row directly precedes the matched child, position is
                            // moved back to that title. For example, a child at row 3 after a title at
                            // row 2 gives 2.
                            if (i != 0 && mItemInfos.get(i - 1) instanceof MTItemInfo) {
                                position--;
                            }
                            break;
                        }
                    }
                }
                if (mActivity.getModel() == 1) {
                    mLvPoss.setSelection(position);
                } else {
                    mLvPoss.setSelection(position);
                }
            }
        }
    }

    @Override
    public void onDatasChanged() {
        // The rows are rebuilt from nothing. Example: records A and B in city c1 district d1, then
        // C in c1 d2, give the rows [title, A, B, title, C].
        List<PosDayData> datas = mActivity.getDatas();
        // Cleared first so no rows from the previous data remain, even when the new list is null.
        mItemInfos.clear();
        if (datas != null && !datas.isEmpty()) {
            MTItemInfo tItemInfo = null;
            for (int i = 0; i < datas.size(); i++) {
                MCItemInfo cItemInfo = new MCItemInfo();
                cItemInfo.index = i;
                // Counts down from the list size, so with three records the nums are 3, 2 and 1.
                cItemInfo.num = datas.size() - i;
                PosDayData data = datas.get(i);
                cItemInfo.data = data;
                //如果当前层级为空 或者与上一层级非相同区域
                if (tItemInfo == null) {
                    tItemInfo = new MTItemInfo();
                    tItemInfo.province = data.getProvince();
                    tItemInfo.city = data.getCity();
                    tItemInfo.district = data.getDistrict();
                    tItemInfo.cityCode = data.getCityCode();
                    tItemInfo.districtCode = data.getDistrictCode();
                    mItemInfos.add(tItemInfo);
                }else{
                    // A new title is made only when the code pair differs from the current
                    // title's. A group that comes back later, not next to its first run, therefore
                    // gets a second title.
                    if(!isChild(tItemInfo, data)) {
                        tItemInfo = new MTItemInfo();
                        tItemInfo.province = data.getProvince();
                        tItemInfo.city = data.getCity();
                        tItemInfo.district = data.getDistrict();
                        tItemInfo.cityCode = data.getCityCode();
                        tItemInfo.districtCode = data.getDistrictCode();
                        mItemInfos.add(tItemInfo);
                    }
                }
                mItemInfos.add(cItemInfo);
            }
        }
        // Called even when the list was emptied, so the empty view takes over.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectChanged(boolean anim, int oldSelect) {
        super.onSelectChanged(anim, oldSelect);
        // Rebinds every row so that only the newly selected child gets the green icon.
        mAdapter.notifyDataSetChanged();
    }

    private boolean isChild(MTItemInfo tItemInfo, PosDayData data) {
        // Compares codes only, not names. equals is called on the title's codes, which come from
        // the first record of the group, so that record's city code and district code must not be
        // null. A null code on the compared record simply counts as different.
        return tItemInfo.cityCode.equals(data.getCityCode()) && tItemInfo.districtCode.equals(data.getDistrictCode());
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts title rows and child rows together.
            return mItemInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = mItemInfos.get(position);
            return obj instanceof THolder ? STYLE_BLUE : obj instanceof CHolder ? STYLE_GREENT : -1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = mItemInfos.get(position);
            if (obj instanceof MTItemInfo) {
                THolder holder;
                // A recycled view is reused only if it holds the matching holder type. Otherwise a
                // fresh row is inflated and tagged.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof THolder) {
                    holder = (THolder) convertView.getTag();
                } else {
                    convertView = mActivity.getLayoutInflater().inflate(R.layout.item_trace_list_title, parent, false);
                    holder = new THolder(convertView);
                    convertView.setTag(holder);
                }
                MTItemInfo info = (MTItemInfo) obj;
                // Recorded for the click handler, which reads it back from the tag.
                holder.position = position;
                // The first row hides its top line and shows the arrive text. Every other title
                // shows the pass text.
                if (position == 0) {
                    holder.lineTop.setVisibility(View.INVISIBLE);
                    holder.lineBom.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText(R.string.trace_arrive);
                } else if (position == mItemInfos.size() - 1) {
                    holder.lineBom.setVisibility(View.INVISIBLE);
                    holder.lineTop.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText(R.string.trace_pass);
                } else {
                    holder.lineTop.setVisibility(View.VISIBLE);
                    holder.lineBom.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText(R.string.trace_pass);
                }
                holder.ivIcon.setImageResource(R.drawable.icon_blue_loc);
                // Falls back to the province when the city is empty.
                if (TextUtils.isEmpty(info.city)) {
                    holder.tvCity.setText(info.province);
                } else {
                    holder.tvCity.setText(info.city);
                }
                holder.tvDistrict.setText(info.district);
            } else {
                CHolder holder;
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof CHolder) {
                    holder = (CHolder) convertView.getTag();
                } else {
                    convertView = mActivity.getLayoutInflater().inflate(R.layout.item_trace_list_child, parent, false);
                    holder = new CHolder(convertView);
                    convertView.setTag(holder);
                }
                MCItemInfo info = (MCItemInfo) obj;
                // Recorded for the click handler, which maps it back to this entry in mItemInfos.
                holder.position = position;
                if (position == 0) {
                    holder.lineTop.setVisibility(View.INVISIBLE);
                    holder.lineBom.setVisibility(View.VISIBLE);
                } else if (position == mItemInfos.size() - 1) {
                    holder.lineBom.setVisibility(View.INVISIBLE);
                    holder.lineTop.setVisibility(View.VISIBLE);
                } else {
                    holder.lineTop.setVisibility(View.VISIBLE);
                    holder.lineBom.setVisibility(View.VISIBLE);
                }
                // Compares the record index, not the row position, with the activity's selection.
                if (info.index == mActivity.getSelect()) {
                    holder.ivIcon.setImageResource(R.drawable.icon_green_point);
                } else {
                    holder.ivIcon.setImageResource(R.drawable.icon_blue_point);
                }
                // Shows the count-down number set in onDatasChanged.
                holder.tvNum.setText(String.valueOf(info.num));
                String t1 = TimeUtil.traceTimeFormatTime(info.data.getCtime());
                String t2 = TimeUtil.traceTimeFormatTime(info.data.getUtime());
                // If either formatted time is empty the time text is cleared, so a half range is
                // never shown.
                if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2)) {
                    holder.tvTime.setText("");
                } else {
                    holder.tvTime.setText(getString(R.string.trace_list_item_time, t1, t2));
                }
                // The row's address line comes from the record's street.
                holder.tvAddr.setText(info.data.getStreet());
            }
            return convertView;

        }
    }

    /**
     * A group header. All of its fields are copied from the first record of its group.
     */
    private static class MTItemInfo {
        String province;
        String city;
        String district;
        String cityCode;
        String districtCode;
    }

    /**
     * index is the position in the activity's data list, num is the displayed count-down number,
     * and data is the record itself.
     */
    private static class MCItemInfo {
        int index;
        int num;
        PosDayData data;
    }

    /**
     * Caches the title row's views so they are looked up only when the row is inflated.
     */
    private static class THolder {
        ImageView ivIcon;
        TextView tvInfo;
        TextView tvCity;
        TextView tvDistrict;
        View lineTop, lineBom;
        /**
         * Row index in mItemInfos from the last bind.
         */
        int position;
        public THolder(View view) {
            lineTop = view.findViewById(R.id.v_line_top);
            lineBom = view.findViewById(R.id.v_line_bom);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvInfo = (TextView) view.findViewById(R.id.tv_info);
            tvCity = (TextView) view.findViewById(R.id.tv_city);
            tvDistrict = (TextView) view.findViewById(R.id.tv_district);
        }
    }


    /**
     * Caches the child row's views. The click handler identifies child rows by this tag type.
     */
    private static class CHolder {
        View lineTop, lineBom;
        ImageView ivIcon;
        TextView tvNum;
        TextView tvTime;
        TextView tvAddr;
        /**
         * Row index from the last bind, used by the click handler to find the MCItemInfo.
         */
        int position;
        public CHolder(View view) {
            lineTop = view.findViewById(R.id.v_line_top);
            lineBom = view.findViewById(R.id.v_line_bom);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvAddr = (TextView) view.findViewById(R.id.tv_addr);
        }
    }
}
