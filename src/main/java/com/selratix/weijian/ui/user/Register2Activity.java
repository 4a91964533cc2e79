/*
 * Runs the second step of sign-up for a phone number passed in by intent: it sends an SMS
 * verification code and counts down until the user may resend it. It then checks the password,
 * code and nickname and submits the code through SMSSDK. SMSSDK answers through a registered event
 * handler, and a confirmed code triggers the server registration. A successful registration logs
 * in with the same credentials and opens the main screen on a fresh task. One ProgressDialog is
 * shared by the SMS, registration and login steps. Each step shows it, and it is dismissed when
 * each result arrives.
 */
package com.selratix.weijian.ui.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseActivity;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Register2Activity extends BaseActivity {

    private static final String TAG = Register2Activity.class.getSimpleName();

    /**
     * One listener instance serves every clickable view; MClick tells them apart by view identity
     * or id.
     */
    private MClick mClick = new MClick();
    /**
     * Kept so the back-key handler on the progress dialog can cancel a registration request that
     * is still in flight.
     */
    private SimpleFuture registeFuture = null;

    Button btnVerify;
    RelativeLayout rlOk;
    LinearLayout llName, llVerify;
    EditText etPwd, etName, etVerify;
    Timer timer;
    EventHandler smsHandler;
    String phone, pwd;

    private ImageButton ibRightPwd;
    private String name;
    private ProgressDialog dialog;

    /**
     * The phone extra is required; onCreate finishes at once when it is missing or empty.
     */
    public static void startActivity(Context context, String phone) {
        Intent intent = new Intent(context, Register2Activity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);

        findViewById(R.id.ll_title_back).setOnClickListener(mClick);

        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            finish();
            return;
        }

        // A single timer lives for the whole activity; each resend schedules a new MTimerTask on
        // it, and onDestroy cancels it.
        timer = new Timer("RegCk");
        initSMSSDK();

        initView();
        // Fires the send-code click programmatically, so a code is requested and the countdown
        // starts as soon as the screen opens.
        btnVerify.callOnClick();
    }

    /**
     * Assumes phone has at least 11 characters: the help text splits it as characters 0–2, 3–6 and
     * 7–10, so "12345678901" is shown as "123 4567 8901".
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.register_user);
        ((ImageView) findViewById(R.id.iv_title_center)).setImageResource(R.drawable.ic_prc2);
        findViewById(R.id.ll_title_back).setOnClickListener(mClick);

        ((TextView) findViewById(R.id.tv_help_msg)).setText(getString(R.string.reg_help_msg, new StringBuilder(13).append(phone.substring(0, 3)).append(' ').append(phone.substring(3, 7)).append(' ').append(phone.substring(7, 11))));

        etVerify = (EditText) findViewById(R.id.et_verify);
        llVerify = (LinearLayout) findViewById(R.id.ll_verify);
        btnVerify = (Button) findViewById(R.id.btn_verify);

        etPwd = (EditText) findViewById(R.id.et_pwd);
        // The password starts visible; the first tap on ib_right_pwd masks it.
        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        ibRightPwd = (ImageButton) findViewById(R.id.ib_right_pwd);
        ibRightPwd.setOnClickListener(mClick);

        etName = (EditText) findViewById(R.id.et_setting_name);
        etName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // The limit counts bytes with spaces removed, using the platform charset. On
                // Android that is UTF-8, so twelve CJK characters at 3 bytes each reach 36 and
                // trigger a trim.
                if (s.toString().replaceAll(" ", "").getBytes().length >= 36) {
                    // Removes the character before the cursor through the selection end. Editing s
                    // fires this watcher again, so trimming repeats until the byte count drops
                    // below 36.
                    s.delete(etName.getSelectionStart() == 0 ? 0 : (etName.getSelectionStart() - 1), etName.getSelectionEnd());
                }
            }
        });
        llName = (LinearLayout) findViewById(R.id.ll_setting_name);
        rlOk = (RelativeLayout) findViewById(R.id.rl_ok);

        llVerify.setOnClickListener(mClick);
        btnVerify.setOnClickListener(mClick);
        rlOk.setOnClickListener(mClick);

        dialog = new ProgressDialog(this);
        // Touch outside and normal cancel are off; the key listener below handles the back key
        // instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (registeFuture != null && !registeFuture.isDone()) {
                        registeFuture.cancel();
                    }
                }
                // Returning false leaves the back event unconsumed, so default handling still runs
                // after the dialog closes.
                return false;
            }
        });
    }

    /**
     * Checks run in a fixed order, and only the first failing field gets a toast and focus.
     * Registration itself starts only after SMSSDK reports the code as accepted, through event 3
     * in smsHandler.
     */
    private void okClick() {
        String vaildcode = etVerify.getText().toString().trim();
        pwd = etPwd.getText().toString();
        name = etName.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(this, getString(R.string.input_the_pwd));
            etPwd.requestFocus();
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showToast(this, getString(R.string.input_the_vaild_pwd));
            etPwd.requestFocus();
        } else if (TextUtils.isEmpty(vaildcode)) {
            ToastUtil.showToast(this, getString(R.string.input_the_verification_code));
            etVerify.requestFocus();
        } else if (TextUtils.isEmpty(name.replaceAll(" ", ""))) {
            ToastUtil.showToast(this, getString(R.string.input_the_nickname_cannot_empty));
            etName.requestFocus();
        } else {
            // Uses the same country code "86" as the code request in MClick; the dialog stays up
            // until smsHandler answers.
            SMSSDK.submitVerificationCode("86", phone, vaildcode);
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ticks once a second to show the seconds left until a new code may be requested, derived from
     * ckTime.
     */
    private class MTimerTask extends TimerTask {

        public void run() {
            // Computed on the timer thread in whole seconds. If ckTime is 1000 and now is 1015,
            // then 1000 + 60 − 1015 = 45.
            final long surplusTime = ckTime + 60 - System.currentTimeMillis() / 1000;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // When the countdown reaches 1 or less, the send controls are enabled again.
                    // The cancel() call inside the Runnable is this MTimerTask's own, which stops
                    // only this task and leaves the shared timer usable.
                    if (surplusTime > 1) {
                        btnVerify.setText(getString(R.string.verify_code_send2_, surplusTime));
                    } else {
                        llVerify.setEnabled(true);
                        btnVerify.setEnabled(true);
                        btnVerify.setText(R.string.verify_code_send2);
                        cancel();
                    }
                }
            });
        }
    }

    /**
     * Epoch seconds of the latest code request, set in MClick just before the task is scheduled.
     */
    private long ckTime;

    private void initSMSSDK() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        smsHandler = new EventHandler() {
            // The SDK may call this off the main thread, so all handling is posted to the UI
            // thread. When result is 0, data is cast to Throwable.
            public void afterEvent(int event, final int result, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // result -1: completed, 0: error; event 2: code requested, 3: code submitted
                        if (result == -1) {
                            switch (event) {
                                case 2: {
                                    ToastUtil.showToast(Register2Activity.this, getString(R.string.verification_code_sending));
                                    break;
                                }
                                case 3: {
                                    ToastUtil.showToast(Register2Activity.this, getString(R.string.verification_code_success));
                                    // Sends the registration request once the code is confirmed;
                                    // this handler then dismisses the dialog, and the request's
                                    // onConnect shows it again.
                                    regClick();
                                    break;
                                }
                            }
                        } else if (result == 0) {
                            ((Throwable) data).printStackTrace();
                            switch (event) {
                                case 2: {
                                    ToastUtil.showToast(Register2Activity.this, getString(R.string.verification_code_fail));
                                    break;
                                }
                                case 3: {
                                    ToastUtil.showToast(Register2Activity.this, getString(R.string.verification_code_error));
                                    break;
                                }
                            }
                        }
                        // Runs for every event and result, including codes not matched above, so
                        // the dialog never stays up after an SMSSDK reply.
                        dialog.dismiss();
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(smsHandler);

    }

    private void regClick() {
        // Reads pwd and name as okClick stored them. The third argument is true here and in login.
        registeFuture = UserController.getInstance(this).reg(phone, pwd, true, name, new WebCallback<JSONObject>() {
            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
            }

            @Override
            public void onConnect(AsyncHttpResponse resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject jo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network failures get their own message. Other nonzero ret values show the
                        // server's "err" header when present, else "user exists".
                        if (e != null || ret == -2) {
                            ToastUtil.showToast(Register2Activity.this, getString(R.string.login_fail_error_network));
                        } else if (ret == 0) {
                            login(phone, pwd);
                        } else {
                            try {
                                // URLDecoder.decode throws NullPointerException when the "err"
                                // header is absent; the catch turns that into the "user exists"
                                // message.
                                String err = URLDecoder.decode(resp.headers().get("err"), "UTF-8");
                                ToastUtil.showToast(Register2Activity.this, err);
                            } catch (Exception e1) {
                                ToastUtil.showToast(Register2Activity.this, getString(R.string.register_user_exist));
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Called only after a successful registration, with the phone and password just registered.
     */
    private void login(String phone, String pwd) {
        // Uses the application context for the controller, unlike regClick, which passes the
        // activity.
        UserController.getInstance(getApplicationContext()).login(phone, pwd, true, new WebCallback<JSONObject>() {
            @Override
            public void onCompleted(final Exception e, final AsyncHttpResponse resp, final int ret, final JSONObject jo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            if (ret == 0) {
                                ((App) getApplication()).finishAll();
                                Intent intent = new Intent(Register2Activity.this, MainActivity.class);
                                // Together with finishAll, these flags clear the old back stack so
                                // the main screen becomes the task's only entry.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                ToastUtil.showToast(Register2Activity.this, getString(R.string.login_success));
                            } else if (ret == -1) {
                                try {
                                    String err = URLDecoder.decode(resp.headers().get("err"), "UTF-8");
                                    ToastUtil.showToast(Register2Activity.this, err);
                                } catch (Exception e1) {
                                    ToastUtil.showToast(Register2Activity.this, getString(R.string.login_fail));
                                }
                            } else if (ret == -2) {
                                ToastUtil.showToast(Register2Activity.this, getString(R.string.login_fail_error_network));
                            }
                        } else {
                            ToastUtil.showToast(Register2Activity.this, getString(R.string.login_fail_error_network));
                        }
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
            }

            @Override
            public void onConnect(AsyncHttpResponse resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMSSDK from posting results to this destroyed activity; cancelling
        // the timer drops any pending countdown ticks.
        if (smsHandler != null) {
            SMSSDK.unregisterEventHandler(smsHandler);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private class MClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both send controls are disabled until MTimerTask enables them again, so each new
            // countdown follows the previous one's end.
            if (v == llVerify || v == btnVerify) {
                llVerify.setEnabled(false);
                btnVerify.setEnabled(false);
                ckTime = System.currentTimeMillis() / 1000;
                // A delay of 0 makes the first tick run at once, so the button shows 60
                // immediately and then updates every 1000 ms.
                timer.schedule(new MTimerTask(), 0, 1000);
                SMSSDK.getVerificationCode("86", phone);
                dialog.show();
            } else if (v == rlOk) {
                okClick();
            } else if (v.getId() == R.id.ll_title_back) {
                finish();
            } else if (v.getId() == R.id.ib_right_pwd) {
                if (etPwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibRightPwd.setImageResource(R.drawable.ic_show_pwd2);
                } else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibRightPwd.setImageResource(R.drawable.ic_show_pwd);
                }
                // Changing the transformation resets the cursor, so it is moved back to the end of
                // the text.
                etPwd.setSelection(etPwd.getText().length());
            }
        }
    }
}
