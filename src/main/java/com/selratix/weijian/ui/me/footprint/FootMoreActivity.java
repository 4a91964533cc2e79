/*
 * Lists daily step counts passed in by intent, one row per entry, each labelled with a date
 * counted back from today. startActivity puts the list under the "step" extra, and onCreate reads
 * it back for MyAdapter. MyAdapter is wrapped for fade-in animation and sticky headers before it
 * is set on the list view. Row i is dated i days before today, so the list is read as newest
 * first.
 */
package com.selratix.weijian.ui.me.footprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FootMoreActivity extends BaseMeActivity {

    private final static String TAG = FootMoreActivity.class.getSimpleName();
    private StickyListHeadersListView lv_more;
    private ArrayList<Integer> stepList = new ArrayList<Integer>();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller start this screen from a non-activity Context.
     */
    public static void startActivity(final Context context, final ArrayList<Integer> stepList) {
        context.startActivity(new Intent(context, FootMoreActivity.class) {
            {
                putIntegerArrayListExtra("step", stepList);
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into rlBody, the body container provided by BaseMeActivity, and attaches the
        // result to it directly.
        getLayoutInflater().inflate(R.layout.activity_footmore, rlBody, true);
        tvTitle.setText(R.string.watch_footprint);

        lv_more = (StickyListHeadersListView) findViewById(R.id.lv_footmore);
        // The key "step" must match the one written in startActivity. MyAdapter reads this field
        // for its count and its rows.
        stepList = getIntent().getIntegerArrayListExtra("step");


        lv_more.setFitsSystemWindows(true);

        // MyAdapter is wrapped first by the fade-in adapter and then by the sticky-header
        // decorator. Both animators wait 150 ms before animating the first rows.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(new MyAdapter());
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animationAdapter);
        // Gives the decorator the StickyListHeadersListView it animates against, before the
        // decorated adapter is set on that list.
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(lv_more));
        animationAdapter.getViewAnimator().setInitialDelayMillis(150);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(150);
        lv_more.setAdapter(stickyListHeadersAdapterDecorator);
    }


    @Override
    protected void onPreview() {

    }

    public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            return stepList.size();
        }

        @Override
        public Object getItem(int position) {
            return stepList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only when its tag is a ViewHolder. The instanceof test
            // also fails on a null tag.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_footmore, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }


            // Counts back from the current time by position days: position 0 is today and position
            // 1 is yesterday. Calendar.add carries the change across month and year ends.
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date());
            ca.add(Calendar.DATE, -1 * position);
            Date lastDay = ca.getTime();
            // Formats the month and day only, so the year does not appear in the label.
            SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");

            holder.tv_time.setText(sf.format(lastDay));

            // Concatenating with "" turns the Integer count into text for setText.
            holder.tv_stepnum.setText("" + stepList.get(position));
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            return getLayoutInflater().inflate(R.layout.item_footmore_header, viewGroup, false);
        }

        @Override
        public long getHeaderId(int position) {
            // Every row returns header id 0, so the whole list shares one sticky header.
            return 0;
        }
    }

    class ViewHolder {
        private TextView tv_time, tv_stepnum;

        public ViewHolder(View view) {
            tv_time = (TextView) view.findViewById(R.id.tv_timenum);
            tv_stepnum = (TextView) view.findViewById(R.id.tv_stepnum);
        }
    }
}
