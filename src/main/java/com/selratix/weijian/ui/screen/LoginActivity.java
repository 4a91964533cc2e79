package com.selratix.weijian.ui.screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.bean.LoginBean;
import com.selratix.weijian.bean.UserLocation;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.home.AccountGuidanceActivity;
import com.selratix.weijian.ui.home.MainActivity;
import com.selratix.weijian.util.DeviceUtil;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.util.PhoneUtils;
import com.selratix.weijian.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Login screen. It fills the phone field from saved preferences, offers remember-password and
 * auto-login, and signs in either with the saved encoded password or with typed credentials.
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String LTAG = LoginActivity.class.getName();
    private final static int LOGINING_REQUEST_TASK = 101;
    private final static int LOGINING_REPETITION_TASK = 102;
    private final static int LOGINING_TASK = 103;

    private EditText etUserphone;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnFindPwd;
    private Button btnToRegister;
    private CheckBox cbRePwd;
    private CheckBox cbAutoLog;
    private boolean isSavePwd;

    private UserPreferences mPreferences = UserPreferences.getInstance();

    /**
     * Toggles the login button's clickability by message code.
     */
    private Handler mHamdle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGINING_REQUEST_TASK:
                    btnLogin.setClickable(false);
                    break;
                case LOGINING_REPETITION_TASK:
                    btnLogin.setClickable(true);
                    break;
                case LOGINING_TASK:
                    btnLogin.setClickable(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. On a device's first start the guidance screen is launched,
        // yet this activity still builds its own view below.
        if (UserPreferences.getInstance().isInitFirstInDevice()) {
            startActivity(new Intent(getBaseContext(), AccountGuidanceActivity.class) {
                {
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            });
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Set when the caller was sent here because the session cookie expired. The extra is
        // removed after the dialog shows, so a later onStart does not show it again.
        if (getIntent().getBooleanExtra("CookieInvalid", false)) {
            new AlertDialog.Builder(this, R.style.Translucent_NoTitle)
                    .setMessage("您的登陆状态已经失效")
                    .setNegativeButton(android.R.string.yes, null)
                    .show();
            getIntent().removeExtra("CookieInvalid");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no intent data are ignored, whichever code they carry.
        if (data == null) {
            return;
        }
        String username = data.getStringExtra("username");
        String password = data.getStringExtra("password");
        // Code 1 fills the fields from the returned extras. RESULT_CANCELED falls through to the
        // login call. Any other code returns without logging in.
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            case 1:
                if (username == null && password == null) {
                    break;
                }
                etUserphone.setText(username);
                etPassword.setText(password);
                break;
            default:
                return;
        }
        // Fields are refreshed only when at least one extra is present, but login runs even when
        // both are null.
        if (username != null || password != null) {
            etUserphone.setText(username);
            etPassword.setText(password);
        }
        login(username, password);
    }

    private void initView() {
        etUserphone = (EditText) findViewById(R.id.etUserphone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnToRegister = (Button) findViewById(R.id.btnToRegister);
        cbRePwd = (CheckBox) findViewById(R.id.cbRePwd);
        cbAutoLog = (CheckBox) findViewById(R.id.cbAutoLog);
        cbAutoLog.setOnCheckedChangeListener(this);

        String username = mPreferences.getUserPhone();

        // In remembered mode the password field shows a fixed mask, not the real password. The
        // saved encoded password is what gets sent.
        if (mPreferences.isUserRemind()) {
            cbRePwd.setChecked(true);
            etPassword.setText("****************");
            isSavePwd = true;
            etPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The first edit of any kind leaves saved-password mode. The watcher removes
                    // itself before clearing the field, so the clear does not re-enter this
                    // callback.
                    isSavePwd = false;
                    etPassword.removeTextChangedListener(this);
                    etPassword.setText("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // Filled before its watcher is attached, so this initial text does not clear the password.
        etUserphone.setText(username);
        etUserphone.setSelection(username.length());
        etUserphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the phone number clears the password. In remembered mode that also
                // fires the mask watcher and drops saved-password mode.
                etPassword.setText("");
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps auto-login from being on without remember-password. Auto-login checks
        // remember-password, and unchecking remember-password clears auto-login.
        switch (buttonView.getId()) {
            case R.id.cbRePwd:
                if (!isChecked) {
                    cbAutoLog.setChecked(false);
                }
                break;
            case R.id.cbAutoLog:
                if (isChecked) {
                    cbRePwd.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    public void loginOnClick(View view) {
        // In saved-password mode the typed password is ignored. The phone is only checked for
        // mobile format, and nothing is sent if that check fails.
        if (isSavePwd) {
            String userphone = etUserphone.getText().toString().trim();
            if (PhoneUtils.self().isMobileNum(userphone)) loginBySave(userphone);
        } else {
            String userphone = etUserphone.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            // check for input
            if (PhoneUtils.self().validate(this, userphone, password)) login(userphone, password);
        }
    }

    private void loginBySave(final String userphone) {
        // Sends the stored encoded password. The extra true argument separates this from the
        // plain-text login below.
        XCloudApiUtil.User.login(userphone, mPreferences.getUserPwd(), true, new JSONArrayBeanXCloudResponseHandlerInterface<LoginBean>() {

            @Override
            public void onStart() {
                showWaitingDialog(true, R.string.logining);
                super.onStart();
            }

            @Override
            public LoginBean getResponseDataItem(JSONObject jsonItem) throws Throwable {
                return JsonParseUtils.json2Login(jsonItem);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<LoginBean>> bean) {
                LogUtil.i(LoginActivity.LTAG, "onsuccess-->bean:" + bean.getStatus() + "," + bean.getData());

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                ToastUtil.showToast(LoginActivity.this, bean.getDesc());

                // The server's name is used only when exactly one record returns; otherwise the
                // phone stands in. The get(0) calls below still assume a non-empty list.
                String username = bean.getData().size() == 1 ? bean.getData().get(0).getName() : userphone;
                // Password is null here. setRemind only stores a password when not in
                // saved-password mode, so the stored encoded value stays as is.
                setRemind(bean.getData().get(0).getId(), username, userphone, null, bean.getData().get(0).getImgID(), readLoginBeanLocation(bean.getData().get(0)));
                // Cleared on success so the guidance screen is not shown again on this device.
                UserPreferences.getInstance().setInitFirstInDevice(false);

                //登陆统计
                Map<String, String> map = new HashMap<String, String>();

                String loginInfos = "ID:" + userphone + ", model:" + DeviceUtil.getOSModel() + "_" + DeviceUtil.getOSVersion() + ", version:" + DeviceUtil.getVersionName(LoginActivity.this) + ", channel:" + DeviceUtil.getUmengChannel(getApplicationContext());
                map.put("loginInfos", loginInfos);
                MobclickAgent.onEvent(LoginActivity.this, "login_success", map);

                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  IXCloudApiBean<List<LoginBean>> bean) {
                // Status 0 means no HTTP response arrived. The bean is read only in the other
                // branch.
                if (statusCode == 0) {
                    ToastUtil.showToast(LoginActivity.this, R.string.error_wrong_conn);
                } else {
                    String error = bean.getDesc();
                    LogUtil.e(LTAG, "login failure:" + error);
                    // -1, -2 and 1 show the server's own text, and -5 shows a local message. Other
                    // statuses show nothing but are still reported below.
                    switch (bean.getStatus()) {
                        case -1:
                        case -2:
                        case 1:
                            ToastUtil.showToast(LoginActivity.this, error);
                            break;
                        case -5:
                            ToastUtil.showToast(LoginActivity.this, R.string.login_connection_failure);
                            break;
                    }
                    //登陆失败统计
                    Map<String, String> map = new HashMap<String, String>();

                    String loginInfos = "ID:" + userphone + ", model:" + DeviceUtil.getOSModel() + "_" + DeviceUtil.getOSVersion() + ", version:" + DeviceUtil.getVersionName(LoginActivity.this) + ", status:" + bean.getStatus() + ", describe:" + error + ", channel:" + DeviceUtil.getUmengChannel(getApplicationContext());
                    map.put("loginInfos", loginInfos);
                    MobclickAgent.onEvent(LoginActivity.this, "login_failure", map);
                }
            }

            @Override
            public void onFinish() {
                hideWaitingDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Typed-credential login. The plain password is passed on so setRemind can store its encoded
     * form.
     */
    private void login(final String userphone, final String password) {
        XCloudApiUtil.User.login(userphone, password, new JSONArrayBeanXCloudResponseHandlerInterface<LoginBean>() {

            @Override
            public void onStart() {
                showWaitingDialog(true, R.string.logining);
                super.onStart();
            }

            @Override
            public LoginBean getResponseDataItem(JSONObject jsonItem) throws Throwable {
                return JsonParseUtils.json2Login(jsonItem);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<LoginBean>> bean) {
                LogUtil.i(LoginActivity.LTAG, "onsuccess-->bean:" + bean.getStatus() + "," + bean.getData());

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                ToastUtil.showToast(LoginActivity.this, bean.getDesc());

                LoginBean login = bean.getData().get(0);

                // Same naming rule as the saved login: the name applies only for exactly one
                // record, otherwise the phone.
                String username = bean.getData().size() != 1 ? userphone : bean.getData().get(0).getName();
                setRemind(bean.getData().get(0).getId(), username, userphone, password, bean.getData().get(0).getImgID(), readLoginBeanLocation(login));
                UserPreferences.getInstance().setInitFirstInDevice(false);

                //登陆统计
                Map<String, String> map = new HashMap<String, String>();

                String loginInfos = "ID:" + userphone + ", model:" + DeviceUtil.getOSModel() + "_" + DeviceUtil.getOSVersion() + ", version:" + DeviceUtil.getVersionName(LoginActivity.this) + ", channel:" + DeviceUtil.getUmengChannel(getApplicationContext());
                map.put("loginInfos", loginInfos);
                MobclickAgent.onEvent(LoginActivity.this, "login_success", map);

                finish();
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  IXCloudApiBean<List<LoginBean>> bean) {
                if (statusCode == 0) {
                    ToastUtil.showToast(LoginActivity.this, R.string.error_wrong_conn);
                } else {
                    String error = bean.getDesc();
                    switch (bean.getStatus()) {
                        case -1:
                        case -2:
                        case 1:
                            ToastUtil.showToast(LoginActivity.this, error);
                            LogUtil.e(LTAG, "login failure:" + error);
                            break;
                        case -5:
                            ToastUtil.showToast(LoginActivity.this, R.string.login_connection_failure);
                            break;
                    }
                    //登陆失败统计
                    Map<String, String> map = new HashMap<String, String>();
                    String loginInfos = "ID:" + userphone + ", model:" + DeviceUtil.getOSModel() + "_" + DeviceUtil.getOSVersion() + ", version:" + DeviceUtil.getVersionName(LoginActivity.this) + ", status:" + bean.getStatus() + ", describe:" + error + ", channel:" + DeviceUtil.getUmengChannel(getApplicationContext());
                    map.put("loginInfos", loginInfos);
                    MobclickAgent.onEvent(LoginActivity.this, "login_failure", map);
                }

            }

            @Override
            public void onFinish() {
                hideWaitingDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Any parse failure, such as a missing or non-numeric lat, lon or radius, yields null rather
     * than a partial location.
     */
    private UserLocation readLoginBeanLocation(LoginBean login) {
        try {
            UserLocation location = new UserLocation();
            location.setLatitude(Double.parseDouble(login.getLat()));
            location.setLongitude(Double.parseDouble(login.getLon()));
            location.setRadius(Float.parseFloat(login.getRadius()));
            location.setTime(login.getTime());
            location.setAddrStr(login.getAddr());
            return location;
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    /**
     * Auto-login implies remember. Both store the encoded password unless saved-password mode
     * already holds it. With neither checked, the "password" key is removed. Identity fields are
     * written in every case.
     */
    private void setRemind(String userId, String username, String userphone, String password, String imgId, UserLocation location) {
        if (cbAutoLog.isChecked()) {
            if (!isSavePwd) {
                mPreferences.setUserPwd(XCloudApiUtil.User.encodePwd(password));
            }
            mPreferences.setUserRemind(true);
            mPreferences.setUserAuto(true);
        } else if (cbRePwd.isChecked()) {
            if (!isSavePwd) {
                mPreferences.setUserPwd(XCloudApiUtil.User.encodePwd(password));
            }
            mPreferences.setUserRemind(true);
        } else {
            mPreferences.setUserRemind(false);
            mPreferences.remove("password");
        }
        mPreferences.setUserId(userId);
        mPreferences.setUserPhone(userphone);
        mPreferences.setUserName(username);
        mPreferences.setUserImgId(imgId);
        mPreferences.setUserLocation(location);
    }

    private long backdate = 0;

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back press quits only if it comes within 2000 ms of the previous one. A press at t=0
            // shows the hint; a press at t=1500 exits, while one at t=2500 shows the hint again.
            if (System.currentTimeMillis() - backdate > 2000) {
                backdate = System.currentTimeMillis();
                ToastUtil.showToast(this, getString(R.string.again_to_quit));
                return true;
            } else {
                finish();
                // Ends the process, not just this activity.
                System.exit(0);
                return true; //重复点两次返回键则退出
            }
        } else {
            return super.onKeyDown(keyCode, msg);
        }
    }

    public void toRegisterOnClick(View view) {
        Intent mIntent = new Intent(this, RegisterActivity.class);
        mIntent.putExtra("username", etUserphone.getText().toString());
        // Request code 0 for registration. The entered phone is passed so that screen can prefill
        // it.
        startActivityForResult(mIntent, 0);
    }

    public void forgetPwdOnClick(View view) {
        Intent mIntent = new Intent(this, ForgotPasswordActivity.class);
        mIntent.putExtra("username", etUserphone.getText().toString());
        // Request code 1 for password recovery. Results come back through onActivityResult, keyed
        // on resultCode.
        startActivityForResult(mIntent, 1);
    }
}
