/*
 * Second step of binding a phone number to the account. The number arrives as the "sim" extra, and
 * an SMS code is requested through SMSSDK as soon as the screen opens, after which the resend
 * button counts down 60 seconds. On bind, ckOk checks the code and password and submits the code.
 * SMSSDK answers through smsHandler, which posts to the UI thread and, on a passed check, calls
 * ckBind to send the bind request through mUserController. pwd carries the checked password across
 * that asynchronous step, and every SMS answer dismisses the progress dialog shown before each
 * request.
 */
package com.selratix.weijian.ui.me.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountBindSim2Activity extends BaseMeActivity {
    private static final String LTAG = AccountBindSim2Activity.class.getName();
    private ImageView ibRpwd;
    private Button btnRep;
    private EditText etVer, etPwd;
    /**
     * Set by ckOk once the password passes the length check, and read later by ckBind after
     * verification succeeds.
     */
    private String pwd;
    private String sim; // 手机号码

    // sim卡绑定流程，重发和验证
    private long ckTime; // 计时开始时间
    /**
     * One Timer, named RegCk, runs every countdown task. It is only created when a number was
     * passed, hence the null check in onDestroy.
     */
    private Timer timer; // 验证码计时
    private EventHandler smsHandler; // sms sdk
    private ProgressDialog dialog; // 验证中提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_account_bind_sim2, rlBody, true);
        sim = getIntent().getStringExtra("sim");
        // Without the extra the activity finishes at once and none of the fields below are set.
        if (sim == null) {
            Log.e(LTAG, "onCreate param error, finish");
            finish();
        } else {
            timer = new Timer("RegCk");
            // The handler is registered before callOnClick sends the first request, and init must
            // also come first because it assigns btnRep and the dialog that the click handler
            // uses.
            initSMSSDK();
            init();
            // Simulates a press on resend, so opening the screen starts the countdown and sends
            // the first code.
            btnRep.callOnClick();
        }
    }

    private void init() {
        tvTitle.setText(R.string.account_bind);
        dialog = new ProgressDialog(this);
        btnRep = (Button) findViewById(R.id.btn_rep);
        btnRep.setOnClickListener(this);
        findViewById(R.id.rl_bind).setOnClickListener(this);
        ibRpwd = (ImageView) findViewById(R.id.ib_right_pwd);
        ibRpwd.setOnClickListener(this);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        // The password box starts as plain text; the toggle in onClick switches between this and
        // masked mode.
        etPwd.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        // The number is shown grouped 3-4-4, e.g. "12345678901" becomes "123 4567 8901" (11 digits
        // plus 2 spaces fill the capacity of 13). The substring calls throw
        // StringIndexOutOfBoundsException if sim has fewer than 11 characters.
        etVer = (EditText) findViewById(R.id.et_ver);
        ((TextView) findViewById(R.id.tv_sim)).setText(new StringBuilder(13)
                .append(sim.substring(0, 3)).append(' ').append(sim.substring(3, 7)).append(' ')
                .append(sim.substring(7, 11)));
    }

    /**
     * The extra is put in an instance initializer of an anonymous Intent subclass, which is why
     * sim must be final.
     */
    public static void startActivity(Context context, final String sim) {
        context.startActivity(new Intent(context, AccountBindSim2Activity.class) {{
            putExtra("sim", sim);
        }});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMSSDK events from reaching this finished activity, and cancelling
        // the timer ends any running countdown.
        if (smsHandler != null) SMSSDK.unregisterEventHandler(smsHandler);
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onPreview() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_bind:
                ckOk();
                break;
            case R.id.btn_rep:
                // 倒计时
                btnRep.setEnabled(false);
                // ckTime is in whole seconds so MTimerTask can count down by subtraction; the task
                // starts at once and repeats every 1000 ms.
                ckTime = System.currentTimeMillis() / 1000;
                timer.schedule(new MTimerTask(), 0, 1000);
                SMSSDK.getVerificationCode("86", sim); // 获取验证码
                dialog.show();
                break;
            case R.id.ib_right_pwd:
                if (etPwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibRpwd.setImageResource(R.drawable.ic_show_pwd2);
                } else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibRpwd.setImageResource(R.drawable.ic_show_pwd);
                }
                // Puts the cursor back at the end of the text after the switch.
                etPwd.setSelection(etPwd.getText().length());
                break;
        }
    }

    // 校验输入并提交验证码
    private void ckOk() {
        String ver = etVer.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        // Checks stop at the first failure: empty code, empty password, then a trimmed length
        // outside 6 to 16. For example, 5 or 17 characters are rejected, while 6 and 16 pass. Only
        // the empty-code case moves focus.
        if (ver.isEmpty()) {
            ToastUtil.showToast(this, "请输入验证码");
            etVer.requestFocus();
        } else if (pwd.isEmpty()) {
            ToastUtil.showToast(this, R.string.input_the_pwd);
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showToast(this, R.string.input_the_vaild_pwd);
        } else {
            // 验证手机号
            SMSSDK.submitVerificationCode("86", sim, ver);
            // The dialog stays up until smsHandler receives the verification result.
            dialog.show();
        }
    }

    // 验证成功后自动绑定
    private void ckBind() {
        // On ret 0, tourist mode is cleared, the bound flag is set, listeners are notified, and
        // AccountBindActivity replaces this screen.
        mUserController.bindSim(mUserPreference.getId(), sim, pwd, true, new WebCallback<JSONObject>() {
            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
            }

            @Override
            public void onConnect(AsyncHttpResponse resp) {
            }

            @Override
            public void onCompleted(Exception e, final AsyncHttpResponse resp, final int ret, JSONObject data) {
                AccountBindSim2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-zero ret, a failed connection included, takes the failure
                        // branch, which restores the tourist flag only when the stored login type
                        // is "tourist".
                        if (ret == 0) {
                            mUserPreference.setIsTourist(false);
                            // 绑定成功
                            mUserPreference.setAccountBindSim(true);
                            mUserController.notifyAccountBindChanged();
                            startActivity(new Intent(AccountBindSim2Activity.this,
                                    AccountBindActivity.class));
                            finish();
                        } else {
                            // 绑定失败
                            if (mUserPreference.getLT().equals("tourist"))
                                mUserPreference.setIsTourist(true);
                            // The reason comes from the URL-encoded "err" header. If it is missing
                            // or cannot be decoded, the exception is swallowed and no message
                            // appears.
                            try {
                                String err = URLDecoder.decode(
                                        resp.headers().get("err"), "UTF-8");
                                ToastUtil.showToast(AccountBindSim2Activity.this, "绑定失败：" + err);
                            } catch (Exception e1) {
                            }
                        }
                    }
                });
            }
        });
    }

    private void initSMSSDK() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        smsHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                AccountBindSim2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == -1) {
                            // 处理成功
                            if (event == 3) {
                                // 验证通过
                                ToastUtil.showToast(AccountBindSim2Activity.this, "验证成功");
                                ckBind();
                            } else if (event == 2) {
                                // 验证码已发送
                                ToastUtil.showToast(AccountBindSim2Activity.this, "验证码已发送请注意查收");
                            }
                        } else if (result == 0) {
                            // 处理错误
                            ((Throwable) data).printStackTrace();
                            if (event == 3) {
                                // 验证发生错误
                                ToastUtil.showToast(AccountBindSim2Activity.this, "验证码输入有误");
                            } else if (event == 2) {
                                // 验证码获取失败
                                ToastUtil.showToast(AccountBindSim2Activity.this, "验证码获取失败");
                            }
                        }
                        // Runs for every event, so any SMSSDK answer closes the progress dialog.
                        dialog.dismiss();
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(smsHandler);
    }

    private class MTimerTask extends TimerTask {
        @Override
        public void run() {
            // Remaining seconds since the press: pressed at second 1000, a tick at 1015 gives 45
            // and the button shows the countdown. At 1 or less, the button is re-enabled and
            // relabelled, and this task is cancelled.
            final long surplusTime = ckTime + 60 - System.currentTimeMillis() / 1000;
            AccountBindSim2Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (surplusTime > 1) {
                        btnRep.setText(getString(R.string.verify_code_send2_, surplusTime));
                    } else {
                        btnRep.setEnabled(true);
                        btnRep.setText(R.string.report);
                        // Inside the Runnable this resolves to MTimerTask.cancel, stopping only
                        // this task, not the shared Timer.
                        cancel();
                    }
                }
            });
        }
    }
}
