/*
 * Verifies a device binding by SMS code and then asks DeviceController to identify the device.
 * onCreate takes sim, deviceId and imei from the saved state or the Intent and closes the screen
 * if any of them is empty. It then sets up the progress dialog, the SMS handler and the verify
 * button, and clicks the button once. That click asks SMSSDK for a code and starts a 60-second
 * countdown on the shared Timer. A successful code submission calls identifiedClick, and the
 * outcome comes back through mDeviceDataObserver, where status 0 closes the screen; onDestroy
 * releases the handler, the timer and the observer.
 */
package com.selratix.weijian.ui.relation.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.device.DeviceObservable;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceIdentifiedActivity extends BaseMeActivity{
    private Button btnVerify;
    private EditText etVerify;

    private EventHandler smsHandler;
    private DeviceController mDeviceController;
    private ProgressingDialog dialog;
    private Timer timer;
    private long ckTime;

    private String sim;
    private String deviceId;
    private String imei;

    /**
     * The UI work is posted with runOnUiThread, so the controller may call this from any thread.
     * Status 0 shows success and finishes, status 4 only shows its message and keeps the screen
     * open, and every other status is ignored.
     */
    private DeviceObservable.DeviceDataObserver mDeviceDataObserver = new DeviceObservable.DeviceDataObserver(){

        @Override
        public void notifyBindStatus(int status) {
            switch (status) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ToastUtil.showToast(DeviceIdentifiedActivity.this, R.string.device_setting_bind_success);
                            DeviceIdentifiedActivity.this.finish();
                        }
                    });
                    break;
                case 4:
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ToastUtil.showToast(DeviceIdentifiedActivity.this, R.string.device_statu_4_str);
                        }
                    });
                    break;
            }
        }

        @Override
        public void notifyAmrInfos(List amrs) {}

        @Override
        public void notifyFamilyAdd(int status) {}

        @Override
        public void notifyFamilyChange() {}

        @Override
        public void notifyDevice() {}
    };

    /**
     * The three extras use the keys that onCreate reads back from the Intent.
     */
    public static void startActivity(Context from, String deviceId, String sim, String imei) {
        from.startActivity(new Intent(from, DeviceIdentifiedActivity.class){{
            putExtra("sim", sim);
            putExtra("deviceId", deviceId);
            putExtra("imei", imei);
        }});
    }

    @Override protected void onPreview() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys carry the "DeviceBindActivity:" prefix and must match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DeviceBindActivity:sim"))
                sim = savedInstanceState.getString("DeviceBindActivity:sim");
            if (savedInstanceState.containsKey("DeviceBindActivity:deviceId"))
                deviceId = savedInstanceState.getString("DeviceBindActivity:deviceId");
            if (savedInstanceState.containsKey("DeviceBindActivity:imei"))
                imei = savedInstanceState.getString("DeviceBindActivity:imei");
        }
        // If any saved value is empty, all three are reloaded from the Intent together, so the
        // values are never mixed from the two sources.
        if (TextUtils.isEmpty(sim) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(imei)) {
            sim = getIntent().getStringExtra("sim");
            deviceId = getIntent().getStringExtra("deviceId");
            imei = getIntent().getStringExtra("imei");
        }
        if (TextUtils.isEmpty(sim) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(imei)) {
            finish();
        }
        getLayoutInflater().inflate(R.layout.activity_device_identified, rlBody, true);
        mDeviceController = DeviceController.getInstance(getApplicationContext());
        mDeviceController.registerObserver(mDeviceDataObserver);
        dialog = new ProgressingDialog(this);
        dialog.setCancelable(true);
        // Returning true consumes every key. Back dismisses the dialog, and any other key does
        // nothing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        tvTitle.setText(R.string.device_bind_title);
        ((TextView)findViewById(R.id.tv_bind_title)).setText(getString(R.string.device_bind_title_str, sim));
        etVerify = (EditText) findViewById(R.id.et_verify);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The button stays disabled until MTimerTask ends the countdown. ckTime is in
                // whole seconds, which is the unit that countdown uses.
                btnVerify.setEnabled(false);
                ckTime = System.currentTimeMillis()/1000;
                timer.schedule(new MTimerTask(), 0, 1000);
                // The code is requested for mainland country code "86" and the bound sim. The
                // dialog is dismissed by smsHandler when the result arrives.
                SMSSDK.getVerificationCode("86", sim);
                dialog.show();
            }
        });
        // The Timer must exist before the callOnClick below, because the click handler schedules
        // on it.
        timer = new Timer("BindCk");
        // The handler is registered before the first request, so the result of the automatic
        // request is not missed.
        initSMSSDK();
        // Sends the first code request as soon as the screen opens, without waiting for a tap.
        btnVerify.callOnClick();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (smsHandler != null)
            SMSSDK.unregisterEventHandler(smsHandler);
        if (timer != null)
            timer.cancel();
        if (mDeviceController != null)
            mDeviceController.unregisterObserver(mDeviceDataObserver);
    }

    @Override public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("DeviceBindActivity:sim", sim);
        outState.putString("DeviceBindActivity:deviceId", deviceId);
        outState.putString("DeviceBindActivity:imei", imei);
    }

    private void initSMSSDK() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        smsHandler = new EventHandler(){
            // SMSSDK results are moved to the UI thread before touching views. Event 1 produces no
            // message in either branch. The dialog is dismissed for every result, including values
            // other than -1 and 0.
            @Override public void afterEvent(final int event, final int result, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // result: -1 完成, 0 失败; event: 1 国家列表, 2 请求验证码, 3 提交验证码
                        if (result == -1) {
                            //回调完成
                            if (event != 1) {
                                if (event == 3) {
                                    //提交验证码成功
                                    ToastUtil.showToast(DeviceIdentifiedActivity.this, "验证成功");
                                    identifiedClick();
                                } else if (event == 2) {
                                    //请求验证码
                                    ToastUtil.showToast(DeviceIdentifiedActivity.this, "验证码已发送至管理员请注意查收");
                                }
                            }
                        } else if (result == 0) {
                            ((Throwable) data).printStackTrace();
                            if (event != 1) {
                                if (event == 3)
                                    ToastUtil.showToast(DeviceIdentifiedActivity.this, "验证码输入有误");
                                else if (event == 2)
                                    ToastUtil.showToast(DeviceIdentifiedActivity.this, "验证码获取失败");
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(smsHandler);
    }

    /**
     * Counts down from 60 seconds after ckTime, once per second. For example, with ckTime 1000 and
     * the clock at 1045, surplusTime is 15 and the label shows 15. At 1059 it is 1, which is not
     * greater than 1, so the button is re-enabled, its text reset and the task cancelled.
     */
    private class MTimerTask extends TimerTask {
        @Override public void run() {
            final long surplusTime = ckTime + 60 - System.currentTimeMillis()/1000;
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (surplusTime > 1)
                        btnVerify.setText(getString(R.string.verify_code_send2_, surplusTime));
                    else {
                        btnVerify.setEnabled(true);
                        btnVerify.setText(R.string.verify_code_send2);
                        // Only this task is cancelled. The Timer keeps running, so a later click
                        // can schedule a new MTimerTask.
                        MTimerTask.this.cancel();
                    }
                }
            });
        }
    }

    private void identifiedClick() {
        // The second argument is null, so the screen reacts to the result only through
        // mDeviceDataObserver's notifyBindStatus.
        mDeviceController.identified(imei, null);
    }

    /**
     * The entered code is trimmed. An empty code shows a prompt, focuses the field and sends
     * nothing. Otherwise the code is submitted for "86" and sim, and smsHandler handles the reply.
     */
    public void clickSubmit(View v) {
        String valiCode = etVerify.getText().toString().trim();
        if (TextUtils.isEmpty(valiCode)) {
            ToastUtil.showToast(this, R.string.input_the_verification_code);
            etVerify.requestFocus();
            return;
        }
        SMSSDK.submitVerificationCode("86", sim, valiCode);
        dialog.show();
    }
}
