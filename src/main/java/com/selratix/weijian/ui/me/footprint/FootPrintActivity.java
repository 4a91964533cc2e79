/*
 * Shows step data for the id held in fid on two swipeable pages, and lets the user pick a walking
 * goal and share the current step count. onCreate resolves fid, builds the views and tabs, then
 * calls getStep. Only when that request succeeds are TodayFragment and WeekFragment created over
 * the same stepList and the ViewPager filled. The tab text views and the indicator radio buttons
 * both track the selected page. The goal picker and share popup are built on first click.
 * shareSocial and the goal listener read views inside the first fragment, so both need the pages
 * to exist.
 */
package com.selratix.weijian.ui.me.footprint;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.AppRecord;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.share.ShareSocial;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.RegionPopupWindow;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintActivity extends BaseMeActivity implements View.OnClickListener {
    private final static String TAG = FootPrintActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private LinearLayout ll_tab;
    /**
     * Holds the number of tab views in ll_tab. It also bounds the loop over radioButtons in
     * onPageSelected.
     */
    private int count;
    private TextView textView[];
    private RadioGroup radioGroup;
    private RadioButton[] radioButtons;
    private PopupWindow shareDialog;
    /**
     * Holds the friend id used for the step request and the fragments. It is kept across
     * recreation under the key "FootPrintActivity:fid".
     */
    private String fid;
    private RegionPopupWindow goalWheel;
    private ProgressingDialog progressingDialog;
    private DeviceController mDeviceController;
    /**
     * Filled by getStep and shared by reference with both fragments. It is also handed to
     * FootMoreActivity, which needs it to be an ArrayList.
     */
    private List<Integer> stepList = new ArrayList<Integer>();
    private List<Fragment> list_fragment = new ArrayList<Fragment>();
    private FragmentAdapter adapter;
    /**
     * Receives QQ share results through onActivityResult. Success and error post a toast on the UI
     * thread, and cancel shows nothing.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onError(UiError error) {

            FootPrintActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(FootPrintActivity.this, R.string.share_failed);
                }
            });

        }

        @Override
        public void onComplete(Object arg0) {

            FootPrintActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(FootPrintActivity.this, R.string.share_success);
                }
            });
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-activity Context.
     */
    public static void startActivity(final Context context, final String friendId) {
        context.startActivity(new Intent(context, FootPrintActivity.class) {
            {
                putExtra("friendId", friendId);
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_watch_footprint, rlBody, true);
        // A saved fid takes priority, and the intent's "friendId" extra is used only when no saved
        // value exists.
        if (savedInstanceState != null && savedInstanceState.containsKey("FootPrintActivity:fid")) {
            this.fid = savedInstanceState.getString("FootPrintActivity:fid");
        }

        if (TextUtils.isEmpty(this.fid)) {
            this.fid = getIntent().getStringExtra("friendId");
        }

        // finish only schedules the close, so the setup below, including the step request, still
        // runs.
        if (TextUtils.isEmpty(this.fid)) {
            this.finish();
        }

        progressingDialog = new ProgressingDialog(this, R.string.loading);
        mDeviceController = DeviceController.getInstance(getApplicationContext());
        initView();
        initTab();
        getStep();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to Tencent.onActivityResultData so that qqShareListener receives the
        // outcome of a QQ or Qzone share.
        if (App.self().tencentApi() != null && qqShareListener != null) {
            App.self().tencentApi();
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void initView() {
        tvTitle.setText(getResources().getString(R.string.watch_footprint));
        tvPre.setVisibility(View.VISIBLE);
        tvPre.setText(getResources().getString(R.string.more));
        tvPre.setOnClickListener(this);

        findViewById(R.id.tv_foot_setting).setOnClickListener(this);
        findViewById(R.id.tv_foot_share).setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.lv_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.indicator);
        // The array is sized by the indicator's own child count and is later indexed up to count.
        // The indicator therefore needs at least as many buttons as ll_tab has tabs.
        radioButtons = new RadioButton[radioGroup.getChildCount()];

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }

        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        count = ll_tab.getChildCount();
        textView = new TextView[count];
    }


    private void initTab() {
        for (int i = 0; i < count; i++) {
            textView[i] = (TextView) ll_tab.getChildAt(i);
            // The tag stores the tab's index, which the click listener passes to setCurrentItem.
            textView[i].setTag(i);
            textView[i].setEnabled(true);
            textView[i].setSelected(false);
            textView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem((Integer) v.getTag());
                }
            });

        }

        // Marks the first tab as current. Disabling it blocks taps on the page that is already
        // showing.
        textView[0].setEnabled(false);
        textView[0].setSelected(true);
    }

    private void initViewPager() {
        // Both fragments get the same fid and the same filled stepList. This is called only from
        // getStep's success path, after parsing.
        list_fragment.add(new TodayFragment(fid, stepList));
        list_fragment.add(new WeekFragment(fid, stepList));
        adapter = new FragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Every tab and radio button is reset first, then only the selected page's tab and
                // button are marked.
                for (int i = 0; i < count; i++) {
                    textView[i].setEnabled(true);
                    textView[i].setSelected(false);
                    radioButtons[i].setChecked(false);
                }
                textView[arg0].setEnabled(false);

                textView[arg0].setSelected(true);
                radioButtons[arg0].setChecked(true);
            }
        });

    }

    @Override
    protected void onPreview() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Writes fid under the key that onCreate reads back.
        outState.putString("FootPrintActivity:fid", this.fid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_foot_setting:
                // The goal picker is built only once, on first use.
                if (goalWheel == null) {
                    initGoalWheel(0);
                }
                // Shows the picker at the bottom of the window's decor view.
                goalWheel.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_foot_share:
                if (shareDialog == null) {
                    initShareDialog();
                }
                shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Dims the activity window to 70% while the popup is up. The popup's dismiss
                // listener sets it back to 1.0.
                setWindowBackgroundAlpha(0.7f);
                break;
            case R.id.tv_preview:
                // The cast holds because stepList was created as an ArrayList. Before getStep
                // succeeds the list is still empty.
                FootMoreActivity.startActivity(this, (ArrayList<Integer>) stepList);
                break;
            case R.id.ll_wx:
                shareSocial(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
                break;
            case R.id.ll_wxs:
                shareSocial(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
                break;
            case R.id.ll_qzone:
                shareSocial(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
                break;
            case R.id.ll_qq:
                shareSocial(AppRecord.MEDIA_TYPE.MEDIA_QQ);
                break;
            case R.id.ll_more:
                // Opens a generic plain-text send with a subject and the invite text, so any app
                // that can handle it may be picked.
                startActivity(new Intent(Intent.ACTION_SEND) {
                    {
                        setType("text/plain");
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        putExtra(Intent.EXTRA_SUBJECT, FootPrintActivity.this.getString(R.string.share));
                        putExtra(Intent.EXTRA_TEXT, FootPrintActivity.this.getString(R.string.send_invite_content) + "http://www.watchapp.example");
                    }
                });
                break;
        }
    }

    private void initShareDialog() {
        // Builds the popup only once. Each share option inside it routes to this activity's
        // onClick.
        if (shareDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_me_share, null);

            shareDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            shareDialog.setAnimationStyle(R.style.pickerpopwindow_anim_style);
            shareDialog.setFocusable(true);
            shareDialog.setOutsideTouchable(true);
            shareDialog.setBackgroundDrawable(new BitmapDrawable());
            shareDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            shareDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // When the popup closes by any path, the window alpha is restored.
            shareDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    shareDialog.dismiss();
                    setWindowBackgroundAlpha(1.0f);
                }
            });

            view.findViewById(R.id.ll_wx).setOnClickListener(this);
            view.findViewById(R.id.ll_wxs).setOnClickListener(this);
            view.findViewById(R.id.ll_qzone).setOnClickListener(this);
            view.findViewById(R.id.ll_qq).setOnClickListener(this);
            view.findViewById(R.id.ll_more).setOnClickListener(this);
        }
    }


    private void shareSocial(AppRecord.MEDIA_TYPE type) {
        // Reads the step count as it is shown on the first page. This needs TodayFragment's view
        // to exist, which only happens after a successful getStep.
        TextView textview = (TextView) list_fragment.get(0).getView().findViewById(R.id.tv_foot_num);
        String foot_num = textview.getText().toString();
        // For each channel the boolean picks between the two share targets: false for MEDIA_WEIXIN
        // and MEDIA_QQ, true for MEDIA_WEIXINSHAR and MEDIA_QZONE.
        switch (type) {
            case MEDIA_WEIXIN:
                ShareSocial.shareToWeixin(FootPrintActivity.this, false, getString(R.string.share_app_foot_title, foot_num), getString(R.string.share_app_foot_num), "http://watchapp.example/share/step/");
                break;
            case MEDIA_WEIXINSHAR:
                ShareSocial.shareToWeixin(FootPrintActivity.this, true, getString(R.string.share_app_foot_title, foot_num), getString(R.string.share_app_foot_num), "http://watchapp.example/share/step/");
                break;
            case MEDIA_QQ:
                ShareSocial.shareToQQ(FootPrintActivity.this, false, getString(R.string.share_app_foot_title, foot_num), getString(R.string.share_app_foot_num),
                        "http://watchapp.example/images/app_logo.png", "http://watchapp.example/share/step/", qqShareListener);
                break;
            case MEDIA_QZONE:
                ShareSocial.shareToQQ(FootPrintActivity.this, true, getString(R.string.share_app_foot_title, foot_num), getString(R.string.share_app_foot_num),
                        "http://watchapp.example/images/app_logo.png", "http://watchapp.example/share/step/", qqShareListener);
                break;
        }
        // Closes the share popup after any choice, which also restores the window alpha.
        shareDialog.dismiss();

    }

    // 设置遮罩层透明度
    private void setWindowBackgroundAlpha(float alpha) {
        // The alpha applies to the whole activity window, so a value below 1 fades everything
        // behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }


    private void initGoalWheel(int index) {
        goalWheel = new RegionPopupWindow(this, "设置步行目标");
        goalWheel.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        goalWheel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Builds 13 options in steps of 1000: index 0 is "3000", index 1 is "4000", and index 12
        // is "15000".
        for (int i = 3000; i <= 15000; i += 1000) {
            opList.add("" + i);
        }
        goalWheel.setPicker(opList);
        // An index of 0, as passed from onClick, preselects "3000".
        goalWheel.setSelectOptions(index);
        goalWheel.setOnoptionsSelectListener(
                new RegionPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        // Writes the chosen goal into the first page's tv_taget. options1 indexes
                        // opList, so a pick at index 2 shows "5000". The goal is only displayed
                        // here and is not sent anywhere.
                        TextView textview = (TextView) list_fragment.get(0).getView().findViewById(R.id.tv_taget);
                        textview.setText(getString(R.string.goal_target, opList.get(options1)));
                    }
                });
    }

    /**
     * This field is initialized when the activity is constructed, so it already exists before
     * initGoalWheel first fills it.
     */
    ArrayList<String> opList = new ArrayList<>();

    public void getStep() {
        // The dialog is dismissed first in the callback, whatever the outcome, so it never stays
        // up after the response.
        progressingDialog.show();
        mDeviceController.step(this.fid, new LooperWebArrCallback<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse response, int code, JSONObject data) {
                // On failure no pages are created.
                progressingDialog.dismiss();
                // Success needs both no exception and code 0. The ints under "data" are appended
                // to stepList in array order, and only then are the pages created.
                if (e == null && code == 0) {
                    try {
                        JSONArray stepArray = data.getJSONArray("data");
                        for (int i = 0; i < stepArray.length(); i++) {
                            stepList.add(stepArray.getInt(i));
                        }
                        initViewPager();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Serves the fragments from list_fragment by position. The page count is the size of that
     * list, which stays 0 until initViewPager has added the two pages.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return list_fragment.size();
        }
    }
}
