/*
 * Device-management screen whose action scans a QR code and sends the scanned code either to a
 * friend request or to a device bind check. clickToAddDevice requires a bound SIM on the account;
 * without one it shows a dialog that leads to AccountBindActivity, and with one it starts
 * CaptureActivity for a result. onActivityResult strips the host prefix from the scanned text and
 * calls adding with FRIEND or DEVICE. adding shows pDialog, calls the friend or device controller
 * and dismisses the dialog in the callback. For devices it then shows a status toast or opens the
 * bind or identify screen.
 */
package com.selratix.weijian.ui.relation.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.account.AccountBindActivity;
import com.selratix.weijian.ui.me.menu.AddFriendsActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.zxing.CaptureActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesManagementActivity extends BaseMeActivity {
    /**
     * Request code that marks the scan result in onActivityResult.
     */
    private static final int REQ_QRCODEADD = 0x138;

    public static void startActivity(Context context) {
        // The anonymous Intent subclass sets FLAG_ACTIVITY_NEW_TASK in its initializer, which lets
        // a non-Activity context such as the application context start this screen.
        context.startActivity(new Intent(context, DevicesManagementActivity.class) {
            {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    private ProgressingDialog pDialog;
    private DeviceController mDeviceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_add_device, rlBody, true);

        tvTitle.setText(R.string.device_management);

        // Shown while a request made by adding is running, and dismissed in that request's
        // callback.
        pDialog = new ProgressingDialog(this, R.string.adding);
        mDeviceController = DeviceController.getInstance(getApplicationContext());
    }

    @Override
    protected void onPreview() {

    }

    public void clickToAddDevice(View v) {
        // A false value from getAccountBindSim blocks scanning and offers account binding instead.
        if (!mUserPreference.getAccountBindSim()) {
            // The dialog is built once and then reused, both here and on the status 2 path in
            // adding.
            if (builder == null)
                initBindAlertDialog();
            builder.show();
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, REQ_QRCODEADD);
        }
    }

    /**
     * Holds the built AlertDialog, not a builder; it stays null until initBindAlertDialog first
     * runs.
     */
    AlertDialog builder = null;

    private void initBindAlertDialog() {
        // setCancelable(false) keeps the back key from closing the dialog, so only its two buttons
        // dismiss it.
        builder = new AlertDialog.Builder(this)
                .setTitle(R.string.tips).setMessage(R.string.tips_tourist)
                .setNegativeButton(R.string.tips_nega, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.tips_posi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccountBindActivity.startActivity(DevicesManagementActivity.this);
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Holds the last scanned text after the prefix is removed; inside adding, the parameter of the
     * same name shadows it.
     */
    private String callStr = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_QRCODEADD:
                if (resultCode == RESULT_OK) {
                    // The "result" extra is read only on RESULT_OK, so a cancelled scan does
                    // nothing.
                    callStr = data.getStringExtra("result");
                    // The prefix length is the host plus three characters, so "/f/" and "/d/" URLs
                    // compare whole; scanned text shorter than that is ignored.
                    if (callStr.length() < "http://www.app.example".length() + 3)
                        break;
                    String temp = this.callStr.substring(0, "http://www.app.example".length() + 3);
                    if (temp.equals("http://www.app.example/f/")) {
                        callStr = callStr.substring("http://www.app.example".length() + 3);
                        adding(AddFriendsActivity.AUTH.FRIEND, callStr);
                    } else if (temp.equals("http://www.app.example/d/")) {
                        callStr = callStr.substring("http://www.app.example".length() + 3);
                        adding(AddFriendsActivity.AUTH.DEVICE, callStr);
                    } else {
                        callStr = callStr.substring("http://www.app.example".length() + 1);
                        adding(AddFriendsActivity.AUTH.FRIEND, callStr);
                    }
                }
                break;
        }
    }

    private void adding(AddFriendsActivity.AUTH auth, final String callStr) {
        // The dialog opens before the request and is closed in onCompleted whether or not an
        // exception came back.
        pDialog.show();
        switch (auth) {
            case FRIEND:
                mFriendController.add(callStr, "", new WebCallback<JSONObject>() {
                    @Override
                    public void onConnect(AsyncHttpResponse resp) {

                    }

                    @Override
                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                    }

                    @Override
                    public void onCompleted(Exception e, final AsyncHttpResponse resp, final int ret, JSONObject data) {
                        // The dismiss comes before e is checked, so the dialog also closes when
                        // the request fails.
                        pDialog.dismiss();
                        if (null == e) {
                            // Toasts are posted through runOnUiThread. ret 0 means the request was
                            // sent, -1 shows the server's "err" header, and 1 shows the
                            // not-registered message; any other ret shows nothing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ret == 0) {
                                        ToastUtil.showToast(DevicesManagementActivity.this, "请求已发送");
                                    } else if (ret == -1) {
                                        try {
                                            // The header is URL-decoded as UTF-8. If that throws,
                                            // for example on a malformed escape, the catch shows
                                            // the generic add-friend failure text.
                                            ToastUtil.showToast(DevicesManagementActivity.this, URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
                                        } catch (Exception e2) {
                                            ToastUtil.showToast(DevicesManagementActivity.this, "添加好友失败");
                                        }
                                    } else if (ret == 1) {
                                        Toast.makeText(DevicesManagementActivity.this, "对方未注册微见或未绑定帐号", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case DEVICE:
                // The scanned code is checked first, and the reply's status picks the next step.
                mDeviceController.checkBind(callStr, new WebCallback<JSONObject>() {
                    @Override
                    public void onConnect(AsyncHttpResponse resp) {

                    }

                    @Override
                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                    }

                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, final JSONObject data) {
                        pDialog.dismiss();
                        if (null == e) {
                            // Only ret 0 with a non-null body is handled; every other result
                            // closes the dialog and shows nothing.
                            if (ret == 0) {
                                if (null != data) {
                                    // -5 is only a starting value. It is overwritten by the parse,
                                    // or the switch is skipped if the parse throws.
                                    int status = -5;
                                    String deviceId = "";
                                    try {
                                        // getInt and getString throw JSONException when "status"
                                        // or "DeviceID" is missing. That exception jumps to the
                                        // catch below, so the user sees nothing.
                                        status = data.getInt("status");
                                        deviceId = data.getString("DeviceID");
                                        // Statuses -1, 3 and 4 each show their own string. Status
                                        // 0 opens the bind screen, 1 opens the identify screen,
                                        // and 2 shows a toast and then the account-bind dialog;
                                        // any other status does nothing.
                                        switch (status) {
                                            case -1:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(DevicesManagementActivity.this, getString(R.string.device_statu__1_str));
                                                    }
                                                });
                                                break;
                                            case 0:
                                                // The user's stored SIM is passed as the adminSN for
                                                // the bind screen.
                                                bindDevice(deviceId, mUserPreference.getSIM());
                                                break;
                                            case 1:
                                                // callStr here is the parameter, the scanned code,
                                                // and it goes to the identify screen as sn together
                                                // with the "Admin" value from the response. A
                                                // missing "Admin" key also ends in the catch.
                                                identifiedDevice(deviceId, data.getString("Admin"), callStr);
                                                break;
                                            case 2:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(DevicesManagementActivity.this, getString(R.string.device_statu_2_str));
                                                    }
                                                });

                                                // Status 2 reuses the same bind-account dialog that
                                                // clickToAddDevice shows.
                                                if (builder == null)
                                                    initBindAlertDialog();
                                                builder.show();
                                                break;
                                            case 3:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(DevicesManagementActivity.this, getString(R.string.device_statu_3_str));
                                                    }
                                                });
                                                break;
                                            case 4:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(DevicesManagementActivity.this, getString(R.string.device_statu_4_str));
                                                    }
                                                });
                                                break;
                                        }
                                    } catch (JSONException e1) {
                                        // A parse failure is only logged; no message reaches the
                                        // user.
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    private void identifiedDevice(String deviceID, String admin, String sn) {
        DeviceIdentifiedActivity.startActivity(this, deviceID, admin, sn);
    }

    private void bindDevice(String deviceID, String adminSN) {
        DeviceBindActivity.startActivity(this, deviceID, adminSN);
    }
}
