/*
 * Collects a phone number and a label for one device and submits them with
 * DeviceController.addFamilySim. onCreate takes deviceId from saved state, then from the launching
 * intent, and finishes if both are empty. clickAdd validates the input and reacts to the status in
 * the server reply, closing the screen only when the number was added.
 */
package com.selratix.weijian.ui.relation.family;

import android.content.Context;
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
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加手机号码
 */
public class FamilyAddActivity extends BaseMeActivity {

    private EditText etSim, etTag;

    private String deviceId;

    /**
     * Key for deviceId in the saved-state bundle.
     */
    private static final String F_DEVICE_ID = "FamilyAddActivity:deviceId";

    /**
     * FLAG_ACTIVITY_NEW_TASK allows launching from a non-Activity context; deviceId is
     * FamilyActivity's Friend id.
     */
    public static void startActivity(Context context, final String deviceId) {
        context.startActivity(new Intent(context, FamilyAddActivity.class) {{
                this.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.putExtra("deviceId", deviceId);
        }});
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(F_DEVICE_ID, deviceId);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins; the intent extra is read only when the restored id is null or empty.
        if (null != savedInstanceState && savedInstanceState.containsKey(F_DEVICE_ID)) {
            deviceId = savedInstanceState.getString(F_DEVICE_ID);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        if (TextUtils.isEmpty(deviceId)) {
            finish();
        }

        getLayoutInflater().inflate(R.layout.activity_family_add, rlBody, true);

        etSim = (EditText) findViewById(R.id.et_sim);
        etTag = (EditText) findViewById(R.id.et_tag);

        tvTitle.setText(getString(R.string.family_add_sim_str));
    }

    @Override
    protected void onPreview() {

    }

    public void clickAdd (View v) {

        String sim = etSim.getText().toString().trim();
        String tag = etTag.getText().toString().trim();

        // Both fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(sim) || TextUtils.isEmpty(tag)) {
            ToastUtil.showToast(this, getString(R.string.input_the_valid_phone_name));
            return;
        }
        // The number must also pass ValidateUtil.isMobilePhone before any request is sent.
        if(!ValidateUtil.isMobilePhone(sim)){
            ToastUtil.showToast(this, getString(R.string.input_the_vaild_phone));
            return;
        }
        DeviceController.getInstance(getApplicationContext()).addFamilySim(deviceId, sim, tag, new WebCallback<JSONObject>() {
            @Override
            public void onConnect(AsyncHttpResponse asyncHttpResponse) {

            }

            @Override
            public void onProgress(AsyncHttpResponse asyncHttpResponse, long l, long l2) {

            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, int code, final JSONObject data) {
                // A network error or non-zero code ends silently, and the screen stays open.
                if (e != null || code != 0) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (data != null) {
                                // A reply without "status" throws JSONException, which is caught
                                // and printed. Status 0 toasts success and closes the screen, 1
                                // reports that the number already exists, 2 reports the limit, and
                                // any other value does nothing.
                                int i =  data.getInt("status");
                                switch (i) {
                                    case 0:
                                        ToastUtil.showToast(FamilyAddActivity.this, getString(R.string.add_success));
                                        finish();
                                        break;
                                    case 1:
                                        ToastUtil.showToast(FamilyAddActivity.this, getString(R.string.device_family_add_is_exist));
                                        break;
                                    case 2:
                                        ToastUtil.showToast(FamilyAddActivity.this, getString(R.string.device_family_add_is_limit));
                                        break;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
