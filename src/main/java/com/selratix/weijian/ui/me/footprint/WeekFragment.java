package com.selratix.weijian.ui.me.footprint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本周足迹：标题给出近 7 天的总步数，下面逐日列出步数（stepList 第 0 项为今天）。
 */
public class WeekFragment extends BaseFragment<MainActivity> {
    private static final int WEEK_DAYS = 7;
    private List<Integer> stepList = new ArrayList<>();

    public WeekFragment() {
    }

    public WeekFragment(String fid, List<Integer> stepList) {
        this.stepList = stepList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_week_footprint, container, false);
        // A copy of at most the first seven entries, today first. With fewer entries only those
        // days are listed; with ten, entries 7 to 9 are dropped.
        final List<Integer> week = new ArrayList<>(stepList.subList(0, Math.min(WEEK_DAYS, stepList.size())));
        // Summed over the same rows the list shows, so the title total matches the listed days.
        int total = 0;
        for (Integer step : week) {
            total += step;
        }
        ((TextView) contentView.findViewById(R.id.tv_week_title)).setText(getString(R.string.week_footprint_title, total));
        ((ListView) contentView.findViewById(R.id.lv_week)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return week.size();
            }

            @Override
            public Object getItem(int position) {
                return week.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position serves as the id; the rows have no other key.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only filled in again; a new row is inflated only
                // when none is handed in.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footmore, parent, false);
                }
                // 第 position 行是今天往前 position 天
                Calendar ca = Calendar.getInstance();
                // Position 2 shows the day before yesterday; add() carries back across month and
                // year ends.
                ca.add(Calendar.DATE, -position);
                ((TextView) convertView.findViewById(R.id.tv_timenum)).setText(new SimpleDateFormat("MM月dd日").format(ca.getTime()));
                ((TextView) convertView.findViewById(R.id.tv_stepnum)).setText(String.valueOf(week.get(position)));
                return convertView;
            }
        });
        return contentView;
    }
}
