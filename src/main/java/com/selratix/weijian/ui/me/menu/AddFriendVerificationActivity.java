/*
 * Lets the user attach a verification message to a friend request for the account id passed in the
 * launch intent. startActivity packs the id as the "id" extra, and onCreate reads it back and
 * builds the form under the base activity's title bar with a Send action. onPreview sends the id
 * and typed text through mFriendController. It shows a progress dialog until the reply arrives,
 * then reports the outcome by toast.
 */
package com.selratix.weijian.ui.me.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;

import org.json.JSONObject;

public class AddFriendVerificationActivity extends BaseMeActivity {

    private EditText etVer;
    private ProgressingDialog dialog;
    private String id;

    public static void startActivity(Context context, String id) {
        // The anonymous Intent subclass adds the extra in an instance initializer at construction.
        context.startActivity(new Intent(context, AddFriendVerificationActivity.class) {{
            putExtra("id", id);
        }});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        // finish() does not end this method, so the layout and views below are still set up before
        // the activity closes.
        if (TextUtils.isEmpty(id)) this.finish();
        getLayoutInflater().inflate(R.layout.activity_add_friend_verification, rlBody, true);
        tvTitle.setText(getString(R.string.verification_message));
        tvPre.setVisibility(View.VISIBLE);
        tvPre.setText(getString(R.string.send));
        etVer = (EditText) findViewById(R.id.et_verification);
        dialog = new ProgressingDialog(this);
    }

    @Override
    protected void onPreview() {
        // Dismissed in onCompleted whatever the outcome, including when the request fails with an
        // exception.
        dialog.show();
        mFriendController.add(id, etVer.getText().toString(), new WebCallback<JSONObject>() {

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

            }

            @Override
            public void onConnect(AsyncHttpResponse resp) {

            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, final int ret, JSONObject data) {
                dialog.dismiss();
                if (e == null) {
                    // Toasts and finish() are posted to the UI thread. When e is non-null, nothing
                    // is shown beyond closing the dialog, and ret values other than 0, -1 and 1
                    // show nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ret == 0) {
                                ToastUtil.showToast(AddFriendVerificationActivity.this, "请求已发送");
                                AddFriendVerificationActivity.this.finish();
                            } else if (ret == -1) {
                                try {
                                    // The server's reason arrives URL-encoded in the err header. A
                                    // missing header or bad encoding throws and falls back to the
                                    // generic failure toast.
                                    ToastUtil.showToast(AddFriendVerificationActivity.this, URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
                                } catch (Exception ae) {
                                    ToastUtil.showToast(AddFriendVerificationActivity.this, "添加好友失败");
                                }
                            }else if(ret==1){
                                // Unlike the success case, this branch and the -1 branch leave the
                                // activity open with the typed message intact.
                                Toast.makeText(AddFriendVerificationActivity.this,"对方未注册微见或未绑定帐号",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

        });
    }
}
