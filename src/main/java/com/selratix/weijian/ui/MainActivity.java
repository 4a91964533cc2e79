/*
 * Hosts the main screen: a bottom bar fragment in R.id.fl_bottom and five content tabs in
 * R.id.fl_main, of which changeMain shows one and hides the rest while remembering the current
 * tag. Alongside the tab it keeps a selection made of a model (MODEL_ME, MODEL_FRIEND or
 * MODEL_ALL) and a selected id, which setModel and setSelectId push to the map fragment through
 * MainFragment callbacks. onCreate restores tag, model and id from saved state, defaulting to the
 * map tab and the user's own id, and onNewIntent lets toTopActivity change tab and selection on
 * the running instance. Startup also logs in to the chat service, calls reqUpdate when the last
 * check is over a day old, and may show the account-bind and GPS prompts.
 */
package com.selratix.weijian.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.common.BaseFragment;
import com.selratix.weijian.ui.discovery.MainDiscoveryFragment;
import com.selratix.weijian.ui.map.MainMapFragment;
import com.selratix.weijian.ui.me.MainMeFragment;
import com.selratix.weijian.ui.me.account.AccountBindActivity;
import com.selratix.weijian.ui.msg.MainMsgFragment;
import com.selratix.weijian.ui.relation.MainRelationFragment;
import com.selratix.weijian.ui.widget.BindMsgDialogBuilder;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Fragment tags, also used as tab keys in the "ftag" extra and in saved state; createFragment
     * maps each one to its class.
     */
    public static final String F_TAG_MAIN_MAP = "MainMapFragment";
    public static final String F_TAG_MAIN_ME = "MainMeFragment";
    public static final String F_TAG_MAIN_DISCOVERY = "MainDiscoveryFragment";
    public static final String F_TAG_MAIN_BOTTOM = "MainBottomFragment";
    public static final String F_TAG_MAIN_MSG = "MainMsgFragment";
    public static final String F_TAG_MAIN_RELATION = "MainRelationFragment";

    /**
     * Content tabs that changeMain walks through; the bottom bar tag is left out because it sits
     * in its own container and is never hidden.
     */
    public static final String F_TAGS[] = {
            F_TAG_MAIN_MAP,
            F_TAG_MAIN_ME,
            F_TAG_MAIN_DISCOVERY,
            F_TAG_MAIN_MSG,
            F_TAG_MAIN_RELATION
    };

    /**
     * Values held in model; onCreate uses -1 to mean nothing was restored before falling back to
     * MODEL_ME.
     */
    public static final int MODEL_ME = 0;
    public static final int MODEL_FRIEND = 1;
    public static final int MODEL_ALL = 2;

    /**
     * Last value passed to setRefreshing, returned by getRefreshing.
     */
    private boolean isRefreshing;
    private UserPreference mUserPreference;
    private UserController mUserController;
    /**
     * Tag of the tab shown in R.id.fl_main; changeMain compares the requested tag with it to
     * decide whether to notify fragments, so it must be set before the first changeMain call.
     */
    private String currFragmentTag;
    private int model;
    /**
     * Id of the selected user under the current model; the map fragment is told the previous value
     * whenever it changes.
     */
    private String selectId;
    private LocationManager mLocationManager = null;
    /**
     * Built lazily by initGPSGuideDialog before its first show.
     */
    private AlertDialog.Builder gpsdialog;

    /**
     * @param ftag     显示的页面
     * @param mid      选中的id
     */
    public static void toTopActivity(Context activity, String ftag, String mid) {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, finishing
        // activities above it, and hands these extras to onNewIntent rather than creating a new
        // instance; an empty ftag or mid leaves that part unchanged there.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ftag", ftag);
        intent.putExtra("selectId", mid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initController runs first so mUserController and mUserPreference exist for every check
        // below; it also starts the chat login.
        initController();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null && savedInstanceState.containsKey("MainActivity:currFragmentTag")) {
            //destroy之后再重新恢复
            currFragmentTag = savedInstanceState.getString("MainActivity:currFragmentTag");
        }
        // A fresh launch has no saved tag, so the map tab becomes the default.
        if (currFragmentTag == null)
            currFragmentTag = F_TAG_MAIN_MAP;//第一次进入

        model = -1;
        if (savedInstanceState != null && savedInstanceState.containsKey("MainActivity:model")) {
            model = savedInstanceState.getInt("MainActivity:model", -1);
            selectId = savedInstanceState.getString("MainActivity:selectId");
        }
        // Nothing restored: select the user's own id under MODEL_ME.
        if (model == -1) {
            model = MODEL_ME;
            selectId = mUserPreference.getId();
        }

        //设置底边栏
        if (getSupportFragmentManager().findFragmentByTag(F_TAG_MAIN_BOTTOM) == null) {
            // executePendingTransactions makes the bottom fragment findable by tag at once, so
            // changeMain below reuses it instead of adding a second one; after a restore the
            // fragment manager already holds it and this block is skipped.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_bottom, createFragment(F_TAG_MAIN_BOTTOM), F_TAG_MAIN_BOTTOM).commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        // Here currFragmentTag equals the requested tag on both fresh and restored starts, so no
        // fragment gets notifyFragmentChanged, but visibility and the bottom bar selection are
        // reapplied.
        changeMain(currFragmentTag);

        // Stores the values and notifies the map fragment if findFragmentByTag returns it.
        setModel(model, selectId);

        // 24*60*60*1000 = 86,400,000 ms, so reqUpdate runs only when more than a day has passed
        // since getCheckVerTime.
        if (System.currentTimeMillis() - mUserController.getCheckVerTime() > 24 * 60 * 60 * 1000)
            reqUpdate();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        String lt = mUserPreference.getLT();
        // The bind prompt is shown only while the bind state is unset, lt is "2", "3" or "4", and
        // getAccountBindSim is false; any other case marks the state bound so later launches skip
        // the check.
        if (!mUserPreference.getBindState()) {
            if ((lt.equals("3") || lt.equals("2") || lt.equals("4")) && !mUserPreference.getAccountBindSim()) {
                if (mBindDialog == null) {
                    initAccountBindDialog();
                }
                // Both dialog buttons set the bind state to true, so this prompt appears on one
                // launch only.
                mBindDialog.show();
            } else {
                mUserPreference.setBindState(true);
            }
        }

        // The GPS guide appears while isGpsGuice is true and the GPS provider is off; its checkbox
        // decides whether the flag is cleared.
        if (mUserPreference.isGpsGuice()) {
            if (!isGpsConnected()) {
                if (gpsdialog == null)
                    initGPSGuideDialog();
                gpsdialog.show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Receives the extras sent by toTopActivity on the existing instance; a missing or empty
        // ftag keeps the current tab.
        super.onNewIntent(intent);

        //设置主内容fragment
        String ftag = intent.getStringExtra("ftag");
        if (!TextUtils.isEmpty(ftag)) {
            changeMain(ftag);
        }
        String selectId = intent.getStringExtra("selectId");
        if (!TextUtils.isEmpty(selectId)) {

            //这里只能是选择自己或朋友

            if (MainActivity.this.mUserPreference.getId().equals(selectId)) {
                if (model == MainActivity.MODEL_ME) {
                    setSelectId(selectId);
                } else {
                    setModel(MainActivity.MODEL_ME, selectId);
                }

            } else {
                if (model == MainActivity.MODEL_FRIEND) {
                    setSelectId(selectId);
                } else {
                    setModel(MainActivity.MODEL_FRIEND, selectId);
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys read back in onCreate; since model is always written, a restored instance skips the
        // MODEL_ME fallback.
        outState.putInt("MainActivity:model", model);
        outState.putString("MainActivity:selectId", selectId);
        outState.putString("MainActivity:currFragmentTag", currFragmentTag);
    }

    private void initController() {
        mUserController = UserController.getInstance(getApplicationContext());
        mUserPreference = UserPreference.getInstance(getApplicationContext());
        FriendController.getInstance(getApplicationContext()).allInfo(null);

        //初始化环信登录
        String ease = mUserPreference.getEase();
        // Without a stored value, easeAccount fetches one first; login then uses the user id and
        // that value as its two credentials.
        if (TextUtils.isEmpty(ease)) {
            //暂时不能登录,获取一个
            mUserController.easeAccount(new WebCallback<JSONObject>() {
                @Override
                public void onConnect(AsyncHttpResponse resp) {
                }

                @Override
                public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                }

                @Override
                public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                    // Only a response with no exception, ret 0 and non-null data is used; a
                    // missing "Ease" key makes getString throw before login, so nothing is stored
                    // or attempted.
                    if (e == null && ret == 0 && data != null) {
                        //获取到环信账号后登录
                        try {
                            String ease = data.getString("Ease");
                            easeAccountLogin(mUserPreference.getId(), ease);
                            // Storing the value lets the next launch log in directly through the
                            // else branch.
                            mUserPreference.setEase(ease);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } else {
            easeAccountLogin(mUserPreference.getId(), mUserPreference.getEase());
        }
    }

    private void easeAccountLogin(String id, String ease) {
        // Login completes asynchronously; on success groups and conversations are loaded into
        // memory, and failure of the login or of either load is only logged.
        EMChatManager.getInstance().login(id, ease, new EMCallBack() {
            @Override
            public void onSuccess() {
                // 加载所有会话到内存
                try {
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    LogUtil.e("MainActivity", "load all conversations error");
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.i("MainActivity", "环信登录失败");

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Time of the last back press that showed the quit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    long backdate;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms finish the activity: presses at t=0 and t=1500 quit,
            // while a second press at t=2500 only shows the toast again and restarts the window.
            if (System.currentTimeMillis() - backdate > 2000) {
                backdate = System.currentTimeMillis();
                ToastUtil.showToast(this, R.string.again_to_quit);
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    //账号绑定确认Dialog
    private Dialog mBindDialog;

    /**
     * Both buttons set the bind state to true and dismiss; OK also opens AccountBindActivity.
     */
    private void initAccountBindDialog() {
        mBindDialog = new BindMsgDialogBuilder(this).setTitle(
                getString(R.string.account_bind_tip))
                .setPosNegBtnText(getString(R.string.ok_bind_account), getString(R.string.cancel_bind_account))
                .setOnItemClickListener(new BindMsgDialogBuilder.OnItemClickerListener() {
                    @Override
                    public void onOkClick(BindMsgDialogBuilder dialog) {
                        startActivity(new Intent(MainActivity.this, AccountBindActivity.class));
                        UserPreference.getInstance(MainActivity.this).setBindState(true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick(BindMsgDialogBuilder dialog) {
                        UserPreference.getInstance(MainActivity.this).setBindState(true);
                        dialog.dismiss();
                    }
                }).create();
    }

    protected void initGPSGuideDialog() {
        // The checkbox is wrapped in a horizontal LinearLayout so the left 20 and top 15 margins
        // apply; its state is read only when a button is clicked.
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.dot_not_show_content);
        LinearLayout cb = new LinearLayout(this);
        cb.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 20;
        lp.topMargin = 15;
        cb.addView(checkBox, lp);
        gpsdialog = new AlertDialog.Builder(this);
        gpsdialog.setTitle(R.string.gps_guice_title)
                .setMessage(R.string.gps_guice_cont).setView(cb);

        gpsdialog.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The anonymous Intent subclass sets FLAG_ACTIVITY_NEW_TASK on the
                        // location settings intent in its initializer.
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS) {
                            {
                                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });
                        // A ticked checkbox stores false, so onCreate stops showing the guide;
                        // unticked keeps it true.
                        UserPreference.getInstance(MainActivity.this).setGpsGuice(!checkBox.isChecked());
                    }
                }).setNegativeButton(R.string.skip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        UserPreference.getInstance(MainActivity.this).setGpsGuice(!checkBox.isChecked());
                    }
                });
        // Not cancelable, so back cannot dismiss it; it closes only through a button, and each
        // button updates the flag.
        gpsdialog.setCancelable(false);
        gpsdialog.create();
    }

    protected boolean isGpsConnected() {
        // Reacquires the manager if this runs before onCreate assigns it.
        if (mLocationManager == null)
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public String getCurrFragmentTag() {
        return currFragmentTag;
    }

    /**
     * 改变mainFragment为某个Fragment
     */
    public void changeMain(String fTag) {
        // One transaction covers all five content tags: the requested one is shown, created and
        // added to R.id.fl_main on first use, other existing ones are hidden, and tags with no
        // fragment yet are skipped. Every existing MainFragment, shown or hidden, gets
        // notifyFragmentChanged with the new tag when it differs from currFragmentTag.
        FragmentTransaction bt = getSupportFragmentManager().beginTransaction();
        for (String F_TAG : F_TAGS) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(F_TAG);
            if (fTag.equals(F_TAG)) {
                if (f == null) {
                    f = createFragment(fTag);
                    bt.add(R.id.fl_main, f, fTag);
                }
                bt.show(f);
            } else {
                if (f == null)
                    continue;
                bt.hide(f);
            }

            if (f != null && f instanceof MainFragment) {
                boolean isNotify = false;
                // Each case reduces to fTag differing from currFragmentTag; a tag outside these
                // five leaves isNotify false.
                switch (fTag) {
                    case MainActivity.F_TAG_MAIN_MAP:
                        if (!currFragmentTag.equals(MainActivity.F_TAG_MAIN_MAP))
                            isNotify = true;
                        break;
                    case MainActivity.F_TAG_MAIN_MSG:
                        if (!currFragmentTag.equals(MainActivity.F_TAG_MAIN_MSG))
                            isNotify = true;
                        break;
                    case MainActivity.F_TAG_MAIN_DISCOVERY:
                        if (!currFragmentTag.equals(MainActivity.F_TAG_MAIN_DISCOVERY))
                            isNotify = true;
                        break;
                    case MainActivity.F_TAG_MAIN_ME:
                        if (!currFragmentTag.equals(MainActivity.F_TAG_MAIN_ME))
                            isNotify = true;
                        break;
                    case MainActivity.F_TAG_MAIN_RELATION:
                        if (!currFragmentTag.equals(MainActivity.F_TAG_MAIN_RELATION))
                            isNotify = true;
                        break;
                }
                if (isNotify)
                    ((MainFragment) f).notifyFragmentChanged(fTag);
            }
        }
        // The bottom bar is looked up again, added if missing, and told which tab to highlight;
        // the cast relies on createFragment putting a MainBottomFragment under this tag.
        Fragment f = getSupportFragmentManager().findFragmentByTag(F_TAG_MAIN_BOTTOM);
        if (f == null) {
            f = createFragment(F_TAG_MAIN_BOTTOM);
            bt.add(R.id.fl_bottom, f, F_TAG_MAIN_BOTTOM);
        }
        ((MainBottomFragment) f).selectBottom(fTag);
        // Updated only after the loop, because the notification checks above compare against the
        // previous tag.
        currFragmentTag = fTag;
        bt.commit();
    }

    /**
     * Maps a tag to a new fragment instance; an unknown tag throws IllegalArgumentException.
     */
    private Fragment createFragment(String tag) {
        BaseFragment<MainActivity> fragment;
        switch (tag) {
            case F_TAG_MAIN_BOTTOM:
                fragment = new MainBottomFragment();
                break;
            case F_TAG_MAIN_MAP:
                fragment = new MainMapFragment();
                break;
            case F_TAG_MAIN_ME:
                fragment = new MainMeFragment();
                break;
            case F_TAG_MAIN_DISCOVERY:
                fragment = new MainDiscoveryFragment();
                break;
            case F_TAG_MAIN_MSG:
                fragment = new MainMsgFragment();
                break;
            case F_TAG_MAIN_RELATION:
                fragment = new MainRelationFragment();
                break;
            default:
                throw new IllegalArgumentException("tag param error!");
        }

        return fragment;
    }

    /**
     * Stores model and id, then notifies the map fragment, if present and a MainFragment, first of
     * the model change and then of the id change with the previous id.
     */
    public void setModel(int model, String id) {
        this.model = model;
        String oldSelectId = selectId;
        selectId = id;
        Fragment f = getSupportFragmentManager().findFragmentByTag(F_TAG_MAIN_MAP);
        if (f != null && f instanceof MainFragment) {
            ((MainFragment) f).notifyModelChanged();
            ((MainFragment) f).notifySelectIdChanged(oldSelectId);
        }
    }

    public int getModel() {
        return model;
    }

    /**
     * Like setModel, but keeps model and skips notifyModelChanged.
     */
    public void setSelectId(String id) {
        String oldSelectId = selectId;
        selectId = id;
        Fragment f = getSupportFragmentManager().findFragmentByTag(F_TAG_MAIN_MAP);
        if (f != null && f instanceof MainFragment) {
            ((MainFragment) f).notifySelectIdChanged(oldSelectId);
        }
    }

    /**
     * Changes model only; no fragment is notified.
     */
    public void setSelectModel(int model) {
        this.model = model;
    }

    public String getSelectId() {
        return selectId;
    }

    /**
     * Stores the flag and forwards it to the map fragment's notifyFriendsRefresh.
     */
    public void setRefreshing(boolean enable) {
        isRefreshing = enable;
        Fragment f = getSupportFragmentManager().findFragmentByTag(F_TAG_MAIN_MAP);
        if (f != null && f instanceof MainFragment) {
            ((MainFragment) f).notifyFriendsRefresh(enable);
        }
    }

    public boolean getRefreshing() {
        return isRefreshing;
    }
}
