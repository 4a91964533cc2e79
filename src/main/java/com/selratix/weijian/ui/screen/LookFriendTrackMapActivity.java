/*
 * Shows one friend's recorded positions for a single day as a list, and opens an animated map of
 * that day's track. The user can step back or forward by a day or pick a date. getLookOneDayPos is
 * the central path: it reads a locally cached FriendDayPosition keyed on the signed-in phone, the
 * friend id and a yyyyMMdd day, and otherwise fetches the positions from the server, caching them
 * only when the day differs from today. Either path replaces mList and builds a new
 * TrackListAdapter, whose constructor also hands the list to mAnimOneDayPosBean, the object passed
 * to AnimOneDayPosActivity. mCurrentSelectDate holds the shown day, and getPreDate and getNextDate
 * move it as a side effect.
 */
package com.selratix.weijian.ui.screen;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.AnimOneDayPosBean;
import com.selratix.weijian.bean.LookOneDayPosBean;
import com.selratix.weijian.bean.UserBean;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.dao.FriendDayPositionDAO;
import com.selratix.weijian.sqlite.table.FriendDayPosition;
import com.selratix.weijian.sqlite.table.PositionTable;
import com.selratix.weijian.ui.screen.map.AnimOneDayPosActivity;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookFriendTrackMapActivity extends BaseActivity {

    private static final String LTAG = LookFriendTrackMapActivity.class.getSimpleName();

    public static final int MAX_QUERY_INDEX = 31;
    /**
     * 一天的毫秒数
     */
    public static final long ONE_DAY_MILLS = 86400000;

    private TextView txtNorecord;// 无纪录
    private TextView txtErrorConn;// 连接错误
    private TextView txtTitlePre;// 历史轨迹
    private TextView txtTitleNext;// 功能
    private TextView tvTitleCenter;// 标题
    private TextView txtDate;
    /**
     * Last date accepted from the picker, at midnight; the index-based helpers read it only when
     * isSelectDate is true.
     */
    private Date mSelectDate;

    private ListView mListView;
    private TrackListAdapter mAdapter;
    /**
     * Positions of the day being shown; replaced wholesale on each successful load and cleared in
     * place when a request fails.
     */
    private List<LookOneDayPosBean> mList;

    private LayoutInflater mInflater;

    private int index = 0;
    private Button btnPreday, btnNextday;
    private RelativeLayout rlTitlePre;
    private boolean isSelectDate = false;//判断是否选择了时间

    /**
     * Set once when the activity is built and never advanced; it is the upper bound both the
     * picker and the next-day button check against.
     */
    private Date mCurrentDate = new Date();
    /**
     * Day currently shown. It starts at the same moment as mCurrentDate, or a few milliseconds
     * later, so a next-day step from the start is always rejected.
     */
    private Date mCurrentSelectDate = new Date();

    private UserBean user;
    private String selectDay;
    /**
     * yyyy-MM-dd text is used for the on-screen date label, while the compact yyyyMMdd form below
     * is the day key sent to the server and the cache.
     */
    private SimpleDateFormat mSimpleLineDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyyMMdd");
    /**
     * GregorianCalendar yields midnight of the picked day in the default time zone, so today
     * passes the check (its midnight is before now) and any later day is rejected. The month
     * arrives zero-based, which is what GregorianCalendar expects.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectYear, int selectMonth, int selectDay) {
            mSelectDate = new GregorianCalendar(selectYear, selectMonth, selectDay).getTime();
            if (mSelectDate.getTime() > mCurrentDate.getTime()) {// 不能选择未来的日期
                ToastUtil.showToast(LookFriendTrackMapActivity.this, "请选择正确的日期");
            } else {
                // The map bean's day is updated before the load, so a map opened during the
                // request already carries the new day.
                mAnimOneDayPosBean.setDay(mSelectDate.getTime());
                getLookOneDayPos(user, mSimpleDate.format(mSelectDate));
                btnNextday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                // mCurrentSelectDate now sits at midnight, so later day steps also land on
                // midnights; stepping forward to today's midnight is then allowed.
                mCurrentSelectDate = mSelectDate;
                isSelectDate = true;
                index = 0;
                txtDate.setText(mSimpleLineDate.format(mSelectDate));
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The guard keeps a tap from opening the map before any load has produced a list.
            if (mList != null) {
                gotoTrackMap(position);
            }
        }
    };

    /**
     * The title button opens the map from the first position of the day.
     */
    private View.OnClickListener mOnclClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoTrackMap(0);
        }
    };

    private AnimOneDayPosBean mAnimOneDayPosBean = new AnimOneDayPosBean();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the first load, because getLookOneDayPos writes to the views it
        // finds.
        this.setContentView(R.layout.screen_look_friend_track_map);
        mInflater = LayoutInflater.from(this);
        initView();
        // The friend arrives as the "userBean" extra; its id, image id and name are copied into
        // the map bean so the map screen knows whose track it draws.
        user = getIntent().getParcelableExtra("userBean");
        mAnimOneDayPosBean.setId(user.getId());
        mAnimOneDayPosBean.setImgId(user.getImgId());
        mAnimOneDayPosBean.setName(user.getName());
        mAnimOneDayPosBean.setDay(mCurrentDate.getTime());
        // Falls back to the friend's id when no name is set.
        tvTitleCenter.setText(user.getName() == null ? user.getId() : user.getName());
        getLookOneDayPos(user, mSimpleDate.format(mCurrentDate));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause form a pair keyed on the class's simple name.
        MobclickAgent.onPageStart(LTAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LTAG);
    }

    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.btn_preday://前一天
                // getPreDate moves mCurrentSelectDate back before the day is formatted, so getDate
                // on the next line already shows the new day. No lower bound is checked going
                // back.
                getLookOneDayPos(user, mSimpleDate.format(getPreDate()));
                txtDate.setText(getDate());
                mAnimOneDayPosBean.setDay(mCurrentSelectDate.getTime());
                btnNextday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                break;
            case R.id.txtDate:
                // The picker opens on the real current date, not on the day being shown.
                new DatePickerDialog(this, mDateSetListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE)).show();
                break;
            case R.id.btn_nextday://后一天
                // getNextDate moves mCurrentSelectDate forward immediately. If that passes
                // mCurrentDate, getPreDate below undoes the step, so the shown day and the label
                // stay as they were. Example: after picking yesterday (midnight), one step gives
                // today's midnight, which is not later than mCurrentDate and is loaded; a second
                // step is rejected.
                Date preDate = getNextDate();
                if (preDate.getTime() > mCurrentDate.getTime()) {// 超过今天则退回一天
                    ToastUtil.showToast(this, "无记录");
                    btnNextday.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    getPreDate();
                } else {
                    getLookOneDayPos(user, mSimpleDate.format(preDate));
                    txtDate.setText(getDate());
                    mAnimOneDayPosBean.setDay(mCurrentSelectDate.getTime());
                    btnNextday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                    btnPreday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                }

                break;
        }
    }

    /**
     * Formats under the same lock on the activity that the stepping methods use, so it never reads
     * a date that is halfway through being replaced.
     */
    public String getDate() {
        String day;
        synchronized (this) {
            day = mSimpleLineDate.format(mCurrentSelectDate);
        }
        return day;
    }

    public Date getNextDate() {
        synchronized (this) {
            mCurrentSelectDate = new Date(mCurrentSelectDate.getTime() + ONE_DAY_MILLS);
            return mCurrentSelectDate;
        }
    }

    public Date getPreDate() {
        synchronized (this) {
            mCurrentSelectDate = new Date(mCurrentSelectDate.getTime() - ONE_DAY_MILLS);
            return mCurrentSelectDate;
        }
    }

    /**
     * Counts index whole days back from the picked date, or from the current clock when nothing
     * was picked, and returns the yyyy-MM-dd text.
     */
    @Deprecated
    public String getTodayDate(int index) {
        Date time;
        if (isSelectDate) {//是否选择了时间
            time = new Date(mSelectDate.getTime() - index * ONE_DAY_MILLS);
        } else {
            time = new Date(System.currentTimeMillis() - index * ONE_DAY_MILLS);
        }
        return mSimpleLineDate.format(time);
    }

    /**
     * Same day arithmetic as getTodayDate, but it also stores the day on the map bean and returns
     * the yyyyMMdd key.
     */
    @Deprecated
    public String getDate(int index) {
        Date date;
        if (isSelectDate) {//是否选择了时间
            date = new Date(mSelectDate.getTime() - index * ONE_DAY_MILLS);

        } else {
            date = new Date(System.currentTimeMillis() - index * ONE_DAY_MILLS);
        }
        mAnimOneDayPosBean.setDay(date.getTime());
        return mSimpleDate.format(date);
    }

    private void getLookOneDayPos(final UserBean user, final String day) {

        // The cache is checked first, and the network is used only when no row exists for this
        // phone, friend and day.
        FriendDayPositionDAO friendDayPositionDAO = XCloudDBUtil.getInstance(mApp).getFriendDayPositionDAO();

        if (friendDayPositionDAO.exisFriendDayPosition(UserPreferences.getInstance().getUserPhone(), user.getId(), day)) {
            FriendDayPosition friendDayPosition = friendDayPositionDAO.getFriendDayPosition(UserPreferences.getInstance().getUserPhone(), user.getId(), day);
            // Stored positions are turned back into list beans, with latitude, longitude and
            // radius converted to strings. Null stored positions give an empty list, which shows
            // the no-record view.
            List<LookOneDayPosBean> list = new ArrayList<>();
            if (friendDayPosition.getPositions() != null) {
                for (PositionTable positionTable : friendDayPosition.getPositions()) {
                    LookOneDayPosBean lookOneDayPosBean = new LookOneDayPosBean();
                    lookOneDayPosBean.setAddress(positionTable.getAddrStr());
                    lookOneDayPosBean.setcTime(positionTable.getCt());
                    lookOneDayPosBean.setuTime(positionTable.getUt());
                    lookOneDayPosBean.setLat(String.valueOf(positionTable.getLatitude()));
                    lookOneDayPosBean.setLon(String.valueOf(positionTable.getLongitude()));
                    lookOneDayPosBean.setRadius(String.valueOf(positionTable.getRadius()));
                    list.add(lookOneDayPosBean);
                }
            }

            mList = list;

            txtErrorConn.setVisibility(View.GONE);
            // The title count shows how many positions the day has; with none, the no-record text
            // also becomes the list's empty view.
            if (mList.size() != 0) {
                txtNorecord.setVisibility(View.GONE);
                txtTitlePre.setText(String.format(getString(R.string.location_history), mList.size()));
            } else {
                txtTitlePre.setText(String.format(getString(R.string.location_history), 0));
                txtNorecord.setVisibility(View.VISIBLE);
                mListView.setEmptyView(txtNorecord);
            }

            // A fresh adapter is built on every load; its constructor also points
            // mAnimOneDayPosBean at this list, so the map sees exactly what the list shows.
            mAdapter = new TrackListAdapter(mList);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(mOnItemClickListener);

        } else {
            // Network path: a waiting dialog is shown between onStart and onFinish, and the
            // callbacks below parse and display the reply.
            XCloudApiUtil.Pos.lookOneDayPos(user.getId(), day,
                    new JSONArrayBeanXCloudResponseHandlerInterface<LookOneDayPosBean>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showWaitingDialog(true, R.string.loading);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideWaitingDialog();
                        }

                        @Override
                        public List<LookOneDayPosBean> getResponseData(JSONArray dataJsonArray) throws Throwable {
                            ArrayList<LookOneDayPosBean> list = new ArrayList<>();
                            try {
                                for (int i = 0; i < dataJsonArray.length(); i++) {
                                    // Each item is inserted at the front, so the list ends up in
                                    // reverse server order: items a, b, c become c, b, a. A
                                    // JSONException stops parsing and returns the items read so
                                    // far.
                                    list.add(0, getResponseDataItem(dataJsonArray.getJSONObject(i)));
                                }

                            } catch (JSONException e) {
                                LogUtil.e(LTAG, "parse response data error", e);
                            }
                            return list;
                        }

                        @Override
                        public LookOneDayPosBean getResponseDataItem(JSONObject jsonItem) throws Throwable {
                            return JsonParseUtils.json2LookOneDayPos(jsonItem);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<LookOneDayPosBean>> response) {
                            txtErrorConn.setVisibility(View.GONE);

                            // Replaces the shown list with the parsed reply; the count and
                            // empty-view handling match the cache branch.
                            mList = response.getData();
                            if (response.getData().size() != 0) {
                                txtNorecord.setVisibility(View.GONE);
                                txtTitlePre.setText(String.format(getString(R.string.location_history), mList.size()));
                            } else {
                                txtTitlePre.setText(String.format(getString(R.string.location_history), 0));
                                txtNorecord.setVisibility(View.VISIBLE);
                                mListView.setEmptyView(txtNorecord);
                            }

                            // 只缓存今天以前的轨迹
                            Date todayDate = new Date(System.currentTimeMillis());
                            // The day key is compared with today's yyyyMMdd text, so a request for
                            // today is shown but never written to the cache, and later views of
                            // today always go to the server.
                            if (!mSimpleDate.format(todayDate).equals(day)) {

                                FriendDayPositionDAO dao = XCloudDBUtil.getInstance(mApp).getFriendDayPositionDAO();
                                List<PositionTable> pTablelist = new ArrayList<>();
                                // The stored row records the signed-in phone, the friend's id,
                                // name and image id, and the day, matching the key used by the
                                // cache lookup above.
                                FriendDayPosition friendDayPosition = new FriendDayPosition(0l, UserPreferences.getInstance().getUserPhone(), user.getId(), user.getName(), user.getImgId(), day, pTablelist);
                                for (int i = 0; i < mList.size(); i++) {
                                    LookOneDayPosBean item = mList.get(i);
                                    PositionTable positionTable = new PositionTable();
                                    // Each bean's string fields are parsed back into numbers, the
                                    // reverse of the conversion in the cache branch.
                                    positionTable.setLatitude(Double.parseDouble(item.getLat()));
                                    positionTable.setLongitude(Double.parseDouble(item.getLon()));
                                    positionTable.setRadius(Float.parseFloat(item.getRadius()));
                                    positionTable.setAddrStr(item.getAddress());
                                    positionTable.setCt(item.getcTime());
                                    positionTable.setUt(item.getuTime());
                                    pTablelist.add(positionTable);
                                }
                                dao.insertFriendDayPosition(friendDayPosition);
                            }

                            mAdapter = new TrackListAdapter(mList);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnItemClickListener(mOnItemClickListener);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable e, IXCloudApiBean<List<LookOneDayPosBean>> errorResponse) {

                            // If the very first request fails, a list and an adapter are created
                            // so the clear below has something to act on.
                            if (mList == null) {
                                mList = new ArrayList<LookOneDayPosBean>();
                            }
                            if (mAdapter == null) {
                                mAdapter = new TrackListAdapter(mList);
                            }
                            // Clearing in place and notifying empties the list already on screen;
                            // the connection-error text then becomes the empty view and the
                            // no-record text is hidden.
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                            txtNorecord.setVisibility(View.GONE);
                            txtErrorConn.setVisibility(View.VISIBLE);
                            txtTitlePre.setText(String.format(getString(R.string.location_history), 0));
                            mListView.setEmptyView(txtErrorConn);
                        }
                    });
        }
    }


    /**
     * 根据查看位置按钮
     *
     * @param position
     */
    private void gotoTrackMap(int position) {
        // The tapped row index travels inside the bean and is passed as the "animOneDayPosBean"
        // extra, along with the day, the friend's identity and the list set by the adapter.
        mAnimOneDayPosBean.setPosition(position);
        // An anonymous Intent subclass adds the extra in its initializer block before the activity
        // is started.
        startActivity(new Intent(this, AnimOneDayPosActivity.class) {
            {
                if (mAnimOneDayPosBean != null) {
                    putExtra("animOneDayPosBean", mAnimOneDayPosBean);
                }
            }
        });
    }

    /**
     * Finds the views and wires the back area to onClickBack. The date label starts at today, and
     * the right title opens the map from the first position.
     */
    private void initView() {
        mListView = ViewUtils.findViewById(this, R.id.lv_trackList);
        txtNorecord = ViewUtils.findViewById(this, R.id.txtNorecord);
        txtErrorConn = ViewUtils.findViewById(this, R.id.txtErrorConn);
        txtTitlePre = ViewUtils.findViewById(this, R.id.tvTitlePre);
        txtTitleNext = ViewUtils.findViewById(this, R.id.tvTitleNext);

        tvTitleCenter = ViewUtils.findViewById(this, R.id.tvTitleCenter);

        btnPreday = (Button) findViewById(R.id.btn_preday);
        btnNextday = (Button) findViewById(R.id.btn_nextday);
        txtDate = (TextView) findViewById(R.id.txtDate);


        rlTitlePre = ViewUtils.findViewById(this, R.id.rlTitlePre);
        rlTitlePre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        txtDate.setText(mSimpleLineDate.format(mCurrentDate));

        txtTitleNext.setText(getString(R.string.location_track));
        txtTitleNext.setOnClickListener(mOnclClickListener);
    }

    /**
     * Binds one row per position, showing its 1-based order, address, start time and how long the
     * friend stayed there.
     */
    class TrackListAdapter extends BaseAdapter {
        private static final int QUERY_ADDRESS_MSG = 0x01;
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case QUERY_ADDRESS_MSG:

                        break;
                    default:
                        break;
                }

            }

        };
        List<LookOneDayPosBean> list;
        GeoCoder geoCoder;

        /**
         * Besides keeping the list, the constructor stores it on the activity's map bean, so
         * building an adapter also changes what the map screen will receive.
         */
        public TrackListAdapter(List<LookOneDayPosBean> list) {
            this.list = list;
            mAnimOneDayPosBean.setLookOneDayPosBeans(list);
            geoCoder = GeoCoder.newInstance();

        }

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled view without a holder tag is treated like a new one and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = initLayout(parent);
                holder = buildeHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindViewData(holder, position);

            return convertView;
        }

        private void bindViewData(ViewHolder holder, int position) {
            LookOneDayPosBean bean = list.get(position);

            holder.position = position;
            String address = bean.getAddress();
            // Row numbers are 1-based, so the first position shows as 1.
            holder.txtSort.setText(String.valueOf((position + 1)));
            holder.txtAddress.setText(address);

            String ct = bean.getcTime();
            String ut = bean.getuTime();

            // Assumes cTime ends in "HH:mm:ss", as in "2015-03-02 08:15:30"; cutting from length-8
            // to length-3 keeps "08:15". A null cTime or one shorter than 8 characters shows an
            // empty start time.
            holder.txtSTime.setText(ct != null && ct.length() >= 8 ? ct.substring(ct.length() - 8, ct.length() - 3) : "");
            String time = "";
            long seconds;
            long minutes;
            long hours;

            // Both times must match yyyy-MM-dd HH:mm:ss; the stay is only computed when both are
            // non-empty.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (ut != null && !ut.equals("") && ct != null && !ct.equals("")) {
                try {
                    // Worked example: cTime 08:15:30 and uTime 10:20:45 on one day give 7515
                    // seconds, so hours is 2, minutes is (7515 - 7200) / 60 = 5 and seconds is 315
                    // % 60 = 15, shown as 停留2小时5分钟15秒. If uTime is earlier than cTime, the parts
                    // come out zero or negative, because integer division truncates toward zero.
                    seconds = (sd.parse(ut).getTime() - sd.parse(ct).getTime()) / 1000;
                    hours = seconds / 3600;
                    minutes = (seconds - hours * 60 * 60) / 60;
                    seconds = (seconds - hours * 60 * 60) % 60;
                    time = "停留" + hours + "小时" + minutes + "分钟" + seconds + "秒";
                } catch (ParseException e) {
                    // A time that fails to parse leaves the stay text empty.
                    e.printStackTrace();
                }
            }
            holder.txtTime.setText(time);

        }


        /**
         * Looks up the four row text views once so getView can reuse them on recycled rows.
         */
        private ViewHolder buildeHolder(View convertView) {
            ViewHolder holder = new ViewHolder();

            holder.txtSort = ViewUtils.findViewById(convertView, R.id.txtSort);
            holder.txtAddress = ViewUtils.findViewById(convertView, R.id.txtAddress);
            holder.txtSTime = ViewUtils.findViewById(convertView, R.id.txtSTime);
            holder.txtTime = ViewUtils.findViewById(convertView, R.id.txtTime);

            return holder;
        }

        class ViewHolder {
            int position;
            TextView txtSort;
            TextView txtAddress;
            TextView txtSTime;
            TextView txtTime;
        }

        private View initLayout(ViewGroup parent) {
            // Inflated against the parent for its layout params but not attached, because ListView
            // adds the row itself.
            View view = mInflater.inflate(R.layout.screen_item_look_friend_track_map, parent, false);
            return view;
        }
    }

}
