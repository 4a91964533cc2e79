/*
 * Lets the user pick a city and returns it to the caller. A grid shows a fixed city list, with the
 * entry matching the incoming "city" extra highlighted. A second search field sends a remote
 * lookup on each non-empty text change and lists the province and city rows it returns. Touching
 * the upper search field slides the grid up by the input bar's height and reveals the result list
 * and keyboard; the cancel control slides it back. A grid cell or a list row ends the activity
 * with result code 1 and the chosen name, while listData and userInput are shared between the
 * keystroke handler, the lookup callback and the list adapter.
 */
package com.selratix.weijian.ui.me.weather;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.util.UtilController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself handles clicks, text changes in etSearch2, and item taps from both the grid
 * and the list.
 */
public class ChangeCityActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private final static String TAG = "ChangeCityActivity";
    private EditText etSearch1;
    private EditText etSearch2;
    private ImageButton ib_Del;
    private GridView mGridView;
    private ListViewAdapter adapter;
    private InputMethodManager imm;
    private LinearLayout llListView;
    private LinearLayout llGridView;
    private ListView mListView;
    /**
     * Holds the input bar height measured on the last touch, so the cancel animation reverses the
     * same distance; it stays 0 until the first touch, in which case cancel slides by nothing.
     */
    private float y;
    private RelativeLayout rlInput;
    private UtilController mUtilController;
    private List<Map<String, String>> listData;
    /**
     * Holds the latest trimmed search text; it is written on every keystroke and read by the
     * lookup callback to drop stale replies and by ListViewAdapter to highlight the match.
     */
    private String userInput;
    /**
     * Entry 0 is a label for the located city rather than a city name; onItemClick swaps it for
     * the stored location.
     */
    private String[] city;
    /**
     * A value of -1 means no grid cell is highlighted; it stays -1 when the incoming name matches
     * no entry.
     */
    private int selNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        etSearch1 = (EditText) findViewById(R.id.et_search1);
        etSearch2 = (EditText) findViewById(R.id.et_search2);
        ib_Del = (ImageButton) findViewById(R.id.ib_remove);
        rlInput = (RelativeLayout) findViewById(R.id.rl_input);
        llListView = (LinearLayout) findViewById(R.id.ll_listview);
        llGridView = (LinearLayout) findViewById(R.id.ll_gridtview);
        mListView = (ListView) findViewById(R.id.lv_search);
        mGridView = (GridView) findViewById(R.id.gv_hot);

        mUtilController = UtilController.getInstance(getApplicationContext());

        // initData must run before any text change, because onTextChanged uses listData and
        // adapter, which initData creates.
        init();
        initData();

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_title_cancel).setOnClickListener(this);
    }

    private void initData() {
        // The caller must supply this extra, because the loop below calls equals on it.
        String ct = getIntent().getStringExtra("city");
        listData = new ArrayList<Map<String, String>>();
        city = new String[] {"定位城市", "北京市", "天津市", "上海市", "重庆市", "沈阳市", "大连市", "长春市",
                "哈尔滨市", "郑州市", "武汉市", "长沙市", "广州市", "深圳市", "南京市",};

        // The first exact match sets selNum; for example, passing the fourth entry's name gives
        // selNum 3, and passing the label itself gives 0.
        for (int i = 0; i < city.length; i++) {
            if (ct.equals(city[i])) {
                selNum = i;
                break;
            }
        }
        mGridView.setAdapter(new GridViewAdapter());
        adapter = new ListViewAdapter();
        mListView.setAdapter(adapter);
    }

    private void init() {

        // Returning true consumes the touch, so etSearch1 never takes the focus or keyboard
        // itself; typing happens in etSearch2. The handler runs on each touch event delivered, and
        // each one starts the slide again.
        etSearch1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The translation distance is the input bar's measured height, so the grid moves
                // up exactly far enough to cover it.
                y = rlInput.getMeasuredHeight();
                TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -y);
                animation.setDuration(500L);
                // Without fillAfter the grid would jump back to its old position once the slide
                // ends.
                animation.setFillAfter(true);

                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The list, the second cancel control and the keyboard appear only after
                        // the slide ends, so they never overlap the moving grid.
                        llListView.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_title_cancel1).setVisibility(View.VISIBLE);
                        etSearch2.requestFocus();
                        imm.showSoftInput(etSearch2, InputMethodManager.RESULT_SHOWN);// 显示虚拟键盘
                    }
                });
                llGridView.startAnimation(animation);
                return true;
            }
        });

        etSearch2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only when etSearch2 both has focus and holds text.
                if (etSearch2.getText().length() != 0) {
                    ib_Del.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                } else {
                    ib_Del.setVisibility(View.GONE);
                }
            }
        });

        etSearch2.addTextChangedListener(this);
        ib_Del.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.ib_remove: {
                // Clearing the text fires onTextChanged with empty input, which empties the list
                // and hides this button.
                etSearch2.setText("");
                break;
            }
            case R.id.tv_title_cancel: {
                // This runs the touch slide in reverse, from -y back to 0, and again keeps the
                // final position.
                TranslateAnimation animation2 = new TranslateAnimation(0.0F, 0.0F, -y, 0.0F);
                animation2.setDuration(500L);
                animation2.setFillAfter(true);
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The list and second cancel control are hidden at the start, so the grid
                        // slides back over nothing.
                        llListView.setVisibility(View.GONE);
                        findViewById(R.id.tv_title_cancel1).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        etSearch2.clearFocus();
                        imm.hideSoftInputFromWindow(etSearch2.getWindowToken(), 0);
                    }
                });
                llGridView.startAnimation(animation2);
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button follows the untrimmed length, but the query is trimmed; for example, typing
        // only spaces shows the button yet sends no lookup.
        ib_Del.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        userInput = s.toString().trim();
        final String query = userInput;
        // The list is cleared before each new query. Replies from earlier keystrokes are not
        // cancelled, but their rows are dropped once the input has changed.
        listData.clear();
        adapter.notifyDataSetChanged();
        // Empty input sends no request and just resets the list to the gray background.
        if (TextUtils.isEmpty(userInput)) {
            mListView.setBackgroundColor(getResources().getColor(R.color.color_translucent_gray2));
        } else {
            mUtilController.findCity(userInput, new WebCallback<JSONObject>() {

                @Override
                public void onConnect(AsyncHttpResponse resp) {

                }

                @Override
                public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                }

                @Override
                public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                    // Only ret == 0 is parsed; any other value shows the network error toast. A
                    // JSONException is only printed, so the list keeps its current rows.
                    if (ret == 0) {
                        try {
                            // This runs in the web callback and parses into a local list; the
                            // rows are copied into listData on the UI thread.
                            final List<Map<String, String>> result = new ArrayList<Map<String, String>>();
                            // Every entry must carry both "City" and "Pro"; one missing key
                            // throws, and the whole reply is discarded.
                            JSONArray jsonArray = data.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("City", json.getString("City"));
                                map.put("Pro", json.getString("Pro"));
                                result.add(map);
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The query captured when the request was sent must still
                                    // equal the latest input. For example, if "b" then "be" are
                                    // typed and the reply for "b" arrives last, "b" differs from
                                    // "be" and the reply is ignored.
                                    if (!query.equals(userInput)) {
                                        return;
                                    }
                                    listData.clear();
                                    listData.addAll(result);
                                    // A successful reply with no entries keeps the gray background
                                    // and tells the user nothing matched.
                                    if (listData.size() == 0) {
                                        mListView.setBackgroundColor(getResources().getColor(
                                                R.color.color_translucent_gray2));
                                        ToastUtil.showToast(ChangeCityActivity.this,
                                                getString(R.string.search_empty_info));
                                    } else {
                                        mListView.setBackgroundColor(getResources().getColor(R.color.white));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        // This branch does not check for staleness; the list is already empty
                        // because it was cleared on the keystroke.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showToast(ChangeCityActivity.this, getString(R.string.network_error));
                                mListView.setBackgroundColor(getResources().getColor(R.color.color_translucent_gray2));
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the bare city name set by either adapter's getView, not the displayed address
        // text.
        String cityName = (String) view.getTag();
        LogUtil.i(TAG, cityName);
        // The check compares references, so it matches only the exact string object from city[0],
        // which grid cell 0 uses as its tag.
        if (cityName == city[0]) {// 定位的城市
            cityName = UserPreference.getInstance(getApplicationContext()).getLocCity();
        }
        // The caller receives result code 1 with the chosen name in the "city" extra.
        setResult(1, new Intent().putExtra("city", cityName));
        finish();
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a call before initData creates the list.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = new TextView(getApplicationContext());
                convertView = tv;
            } else {
                tv = (TextView) convertView;
            }

            // When province and city are equal, the row shows the city with one suffix; otherwise
            // it shows both. For example, Pro "A" and City "B" give "A省  B市".
            String pro = listData.get(position).get("Pro");
            String city = listData.get(position).get("City");

            tv.setTextSize(16F);
            tv.setTextColor(getResources().getColor(R.color.common_title_main));
            tv.setPadding(20, 20, 0, 20);
            String address = null;
            if (pro.equals(city)) {
                address = city + "市";
            } else {
                address = pro + "省  " + city + "市";
            }

            // The first occurrence of the search text is wrapped in a colored font tag. In "A省
            // B市" with input "B", index is 4 and len is 1, so the pieces are "A省  ", "B" and "市".
            // Rows exist only after a non-empty query whose reply passed the staleness check, so
            // userInput is set and matches those rows.
            if (address.contains(userInput)) {
                int index = address.indexOf(userInput);
                int len = userInput.length();
                Spanned temp = Html.fromHtml(address.substring(0, index) + "<font color=\"#34a4f5\">"
                        + address.substring(index, index + len) + "</font>"
                        + address.substring(index + len, address.length()));
                tv.setText(temp);
            } else {
                tv.setText(address);
            }
            // The tag holds the raw "City" field, not the composed address, and onItemClick
            // returns it.
            tv.setTag(city);
            return convertView;
        }

    }

    /**
     * Serves the fixed city array; getItem and getItemId both just return the position.
     */
    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return city.length;
        }

        @Override
        public Object getItem(int item) {
            return item;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                // Cell 0 uses its own layout. A new cell looks up text1 inside the inflated view,
                // while a recycled cell is treated as the TextView itself.
                convertView = getLayoutInflater().inflate(position == 0 ? R.layout.item_weather2 : R.layout.item_weather, null, false);
                tv = (TextView) convertView.findViewById(R.id.text1);
            } else {
                tv = (TextView) convertView;
            }
            // The matching cell gets the selected drawable and white text. Cell 0, when it is not
            // selected, keeps its own layout's look; every other cell gets the normal drawable.
            if (position == selNum) {
                tv.setBackgroundResource(R.drawable.sel_city_sel);
                tv.setTextColor(getResources().getColor(R.color.white));
            } else if (position != 0) {
                tv.setBackgroundResource(R.drawable.sel_weather_city);
            }
            tv.setText(city[position]);
            // onItemClick reads this tag, and cell 0's tag is the same object as city[0], which
            // the reference check relies on.
            tv.setTag(city[position]);
            return convertView;
        }


    }

}
