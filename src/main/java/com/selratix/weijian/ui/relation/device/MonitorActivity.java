package com.selratix.weijian.ui.relation.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;

import org.json.JSONObject;

/**
 * 远程监听：让设备回拨输入的手机号（device/listen），接听后即可听到设备周围的声音。
 */
public class MonitorActivity extends BaseMeActivity {

    private Friend friend;
    private EditText etPhone;
    private Button btnMonitor;

    public static void startActivity(Context from, Friend friend) {
        from.startActivity(new Intent(from, MonitorActivity.class).putExtra("friend", friend));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friend = getIntent().getParcelableExtra("friend");
        if (friend == null) {
            finish();
            return;
        }
        getLayoutInflater().inflate(R.layout.activity_monitor, rlBody, true);
        tvTitle.setText(R.string.monitor_title);
        ((TextView) findViewById(R.id.tv_monitor_msg)).setText(
                getString(R.string.monitor_msg, FriendController.getFriendRemark(friend)));
        etPhone = (EditText) findViewById(R.id.et_monitor_phone);
        // 默认回拨到本机号码
        String sim = mUserPreference.getSIM();
        if (sim != null) {
            etPhone.setText(sim);
        }
        btnMonitor = (Button) findViewById(R.id.btn_monitor);
        btnMonitor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_monitor) {
            listen();
        }
    }

    private void listen() {
        final String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, getString(R.string.monitor_phone_empty));
            etPhone.requestFocus();
            return;
        }
        btnMonitor.setEnabled(false);
        DeviceController.getInstance(getApplicationContext()).listen(friend.getFriendId(), phone,
                new LooperWebArrCallback<JSONObject>() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse source, int ret, JSONObject result) {
                        btnMonitor.setEnabled(true);
                        if (e == null && ret == 0) {
                            ToastUtil.showToast(MonitorActivity.this, getString(R.string.monitor_ok, phone));
                        } else {
                            ToastUtil.showToast(MonitorActivity.this, getString(R.string.connection_network_error));
                        }
                    }
                });
    }

    @Override
    protected void onPreview() {
    }
}
