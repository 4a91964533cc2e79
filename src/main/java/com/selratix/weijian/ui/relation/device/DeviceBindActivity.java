/*
 * Binds a phone number to a device. The device id comes from the Intent or from saved state; the
 * user types a number, confirms it in a dialog, and the request goes through the shared
 * DeviceController. The activity is registered as a device data observer from onCreate to
 * onDestroy. Of the observer calls, only a bind status of 0 does anything: it toasts success and
 * closes the screen, while the request callback itself only hides the progress dialog.
 */
package com.selratix.weijian.ui.relation.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.device.DeviceObservable;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.List;

import org.json.JSONObject;

public class DeviceBindActivity extends BaseMeActivity implements DeviceObservable.DeviceDataObserver {

    private DeviceController mDeviceController;
    private String deviceId;
    private String sim;

    /**
     * Starts this screen with the id and number as extras; FLAG_ACTIVITY_NEW_TASK allows a Context
     * that is not an Activity.
     */
    public static void startActivity(final Context context, final String deviceId, final String sim) {
        context.startActivity(new Intent(context, DeviceBindActivity.class){{
            putExtra("deviceId", deviceId);
            putExtra("sim", sim);
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }});
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Keys prefixed with the class name, read back in onCreate.
        outState.putString("DeviceBindActivity:deviceId", deviceId);
        outState.putString("DeviceBindActivity:sim", sim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins; the Intent extras are used only when either value is still empty after
        // restoring.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DeviceBindActivity:deviceId"))
                deviceId = savedInstanceState.getString("DeviceBindActivity:deviceId");
            if (savedInstanceState.containsKey("DeviceBindActivity:sim"))
                sim = savedInstanceState.getString("DeviceBindActivity:sim");
        }
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(sim)) {
            deviceId = getIntent().getStringExtra("deviceId");
            sim = getIntent().getStringExtra("sim");
        }
        // finish() does not return, so inflation and observer registration still run; onDestroy
        // unregisters the observer afterwards.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(sim)) {
            finish();
        }
        getLayoutInflater().inflate(R.layout.activity_device_bind, rlBody, true);
        mDialog =  new ProgressingDialog(this);
        mDeviceController = DeviceController.getInstance(getApplicationContext());
        // Registration is paired with the unregister call in onDestroy, which keeps the shared
        // controller from notifying a destroyed screen.
        mDeviceController.registerObserver(this);
    }

    ProgressingDialog mDialog;
    AlertDialog builder = null;

    /**
     * The local sim read from et_sim shadows the sim field, so the number that gets bound is the
     * typed one, not the extra. It must be non-empty and pass ValidateUtil.isMobilePhone.
     */
    public void clickBind(View v) {
        final String sim = ((EditText)findViewById(R.id.et_sim)).getText().toString().trim();
        if (TextUtils.isEmpty(sim)) {
            ToastUtil.showToast(this, R.string.input_the_phone);
            return;
        }
        if (!ValidateUtil.isMobilePhone(sim)) {
            ToastUtil.showToast(this, R.string.input_the_vaild_phone);
            return;
        }
        // 每次按当前输入的号码重新创建确认框
        builder = new AlertDialog.Builder(this)
        .setTitle(R.string.tips)
        .setMessage(getString(R.string.device_bind_sim_tips_msg, sim) )
        .setNegativeButton(R.string.modify, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(R.string.bind, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDialog.show();
                // The callback ignores ret and data; success is reported through notifyBindStatus,
                // not here.
                mDeviceController.bind(deviceId, sim, new WebCallback<JSONObject>() {
                    @Override
                    public void onConnect(AsyncHttpResponse response) {

                    }

                    @Override
                    public void onProgress(AsyncHttpResponse response, long value, long max) {

                    }

                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse response, int ret, JSONObject data) {
                        mDialog.dismiss();
                    }
                });
            }
        }).create();
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeviceController != null) {
            mDeviceController.unregisterObserver(this);
        }
    }

    @Override
    protected void onPreview() {

    }

    @Override
    public void notifyFamilyChange() {

    }

    @Override
    public void notifyFamilyAdd(int status) {

    }

    @Override
    public void notifyAmrInfos(List list) {

    }

    @Override
    public void notifyBindStatus(int status) {
        // Only status 0 is handled, on the main thread, and it closes the screen after the success
        // toast; other statuses change nothing.
        switch (status) {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(DeviceBindActivity.this, getString(R.string.device_setting_bind_success));
                        DeviceBindActivity.this.finish();
                    }
                });
                break;
        }
    }

    @Override
    public void notifyDevice() {

    }

}
