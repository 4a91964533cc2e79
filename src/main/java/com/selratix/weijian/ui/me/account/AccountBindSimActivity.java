/*
 * First step of binding a phone number. The bind button trims the entered number and rejects it
 * when it is empty or fails ValidateUtil.isMobilePhone. Otherwise it asks the server through
 * AccountNetworkHelp.userExist whether the number is taken. Only an "Exist" value reading "0"
 * opens AccountBindSim2Activity with the number; any other value shows the user-exists message.
 */
package com.selratix.weijian.ui.me.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.RequestCallbackBridge;
import com.selratix.weijian.network.help.AccountNetworkHelp;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindSimActivity extends BaseMeActivity {
    EditText etSim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_account_bind_sim, rlBody, true);
        tvTitle.setText(R.string.account_bind);
        etSim = (EditText) findViewById(R.id.et_sim);
        findViewById(R.id.rl_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sim = etSim.getText().toString().trim();
                if (sim.isEmpty()) {
                    ToastUtil.showToast(AccountBindSimActivity.this, R.string.input_the_phone);
                } else if (!ValidateUtil.isMobilePhone(sim)) {
                    ToastUtil.showToast(AccountBindSimActivity.this,
                            R.string.input_the_vaild_phone);
                } else {
                    bindSim(sim);
                }
            }
        });
    }

    /**
     * The answer arrives in onMainCompleted of a LooperWebArrCallback wrapped by
     * RequestCallbackBridge. A non-zero ret or null data is reported as a network error.
     */
    public void bindSim(final String sim) {
        AccountNetworkHelp.getInstance(getApplicationContext()).userExist(sim, "WebJSONSimpleRespParser",
                new RequestCallbackBridge(new LooperWebArrCallback<JSONObject>() {
                    // data: Exist 为 "0" 表示手机号未注册
                    @Override
                    public void onMainCompleted(Exception e, final AsyncHttpResponse resp,
                                                final int ret, JSONObject data) {
                        if (ret == 0 && data != null) {
                            try {
                                // The value is stringified and trimmed, so a JSON number 0 and a
                                // string " 0 " both match. A missing "Exist" key throws
                                // JSONException, which is swallowed and leaves the user with no
                                // message.
                                if ("0".equals(data.get("Exist").toString().trim())) {
                                    // sim不存在
                                    AccountBindSim2Activity.startActivity(AccountBindSimActivity.this, sim);
                                } else {
                                    // 已存在
                                    ToastUtil.showToast(AccountBindSimActivity.this,
                                            R.string.register_user_exist);
                                }
                            } catch (JSONException e1) {
                            }
                        } else {
                            ToastUtil.showToast(AccountBindSimActivity.this,
                                    R.string.connection_network_error);
                        }
                    }
                }));
    }

    @Override
    protected void onPreview() {
    }
}
