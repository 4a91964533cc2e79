package com.selratix.weijian.ui.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.common.MD5;
import com.selratix.weijian.common.UmengEventUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.util.PhoneUtils;
import com.selratix.weijian.common.ToastUtil;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Login screen. It fills the phone field from saved preferences, offers remember-password and
 * auto-login, and signs in through UserController (account/login, which stores the session
 * cookie) either with the saved encoded password or with typed credentials.
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Analytics events of login, registration and update, sent through UmengEventUtil.
     */
    public enum EventTag {
        LOGIN_SUCCESS, LOGIN_FAIL, REGISTER_SUCCESS, REGISTER_FAIL, UPDATE
    }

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
        // The guidance pages come before this screen (GuideActivity opens it).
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
        // Sends the stored encoded password. isEncode false tells UserController it is already
        // encoded; the plain-text login below passes true.
        showWaitingDialog(true, R.string.logining);
        UserController.getInstance(getApplicationContext()).login(userphone, mPreferences.getUserPwd(), false, new LoginCallback(userphone, null));
    }

    /**
     * Typed-credential login. The plain password is passed on so setRemind can store its encoded
     * form.
     */
    private void login(final String userphone, final String password) {
        showWaitingDialog(true, R.string.logining);
        UserController.getInstance(getApplicationContext()).login(userphone, password, true, new LoginCallback(userphone, password));
    }

    /**
     * Shared reply of both logins. UserController has already stored the session cookie and the
     * profile when ret is 0. password is null for the saved login, so setRemind keeps the stored
     * encoded value as is.
     */
    private class LoginCallback implements WebCallback<JSONObject> {
        private final String userphone;
        private final String password;

        LoginCallback(String userphone, String password) {
            this.userphone = userphone;
            this.password = password;
        }

        @Override
        public void onConnect(AsyncHttpResponse response) {
        }

        @Override
        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
        }

        @Override
        public void onCompleted(final Exception e, final AsyncHttpResponse source, final int ret, final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideWaitingDialog();
                    // No HTTP response arrived.
                    if (e != null) {
                        ToastUtil.showToast(LoginActivity.this, R.string.error_wrong_conn);
                        UmengEventUtil.onEvent(LoginActivity.this, EventTag.LOGIN_FAIL, "loginInfos", userphone, "" + ret, String.valueOf(e));
                        return;
                    }
                    if (ret == 0) {
                        LogUtil.i(LoginActivity.LTAG, "onsuccess-->ret:" + ret + "," + obj);

                        // CLEAR_TASK drops the guide screens below, as the other logins do.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        ToastUtil.showToast(LoginActivity.this, R.string.login_success);

                        // The server's name is used when it sends one; otherwise the phone stands in.
                        String username = obj == null || obj.optString("Name").length() == 0 ? userphone : obj.optString("Name");
                        setRemind(obj == null ? null : obj.optString("UID"), username, userphone, password, obj == null ? null : obj.optString("ImgID"));

                        //登陆统计
                        UmengEventUtil.onEvent(LoginActivity.this, EventTag.LOGIN_SUCCESS, "loginInfos", userphone, "" + ret, "");

                        finish();
                        return;
                    }
                    String error = null;
                    // -1 shows the server's own text from the err header; other codes show a
                    // local message.
                    if (ret == -1) {
                        try {
                            error = URLDecoder.decode(source.headers().get("err"), "UTF-8");
                        } catch (Exception e1) {
                            error = getString(R.string.login_fail);
                        }
                        LogUtil.e(LTAG, "login failure:" + error);
                        ToastUtil.showToast(LoginActivity.this, error);
                    } else {
                        ToastUtil.showToast(LoginActivity.this, R.string.login_connection_failure);
                    }
                    //登陆失败统计
                    UmengEventUtil.onEvent(LoginActivity.this, EventTag.LOGIN_FAIL, "loginInfos", userphone, "" + ret, error);
                }
            });
        }
    }

    /**
     * Auto-login implies remember. Both store the encoded password unless saved-password mode
     * already holds it. With neither checked, the "password" key is removed. Identity fields are
     * written in every case.
     */
    private void setRemind(String userId, String username, String userphone, String password, String imgId) {
        if (cbAutoLog.isChecked()) {
            if (!isSavePwd) {
                mPreferences.setUserPwd(MD5.encodePwd(password));
            }
            mPreferences.setUserRemind(true);
            mPreferences.setUserAuto(true);
        } else if (cbRePwd.isChecked()) {
            if (!isSavePwd) {
                mPreferences.setUserPwd(MD5.encodePwd(password));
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
    }

    public void toRegisterOnClick(View view) {
        Intent mIntent = new Intent(this, Register1Activity.class);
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
