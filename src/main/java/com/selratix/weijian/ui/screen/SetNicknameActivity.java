/*
 * Lets the user change their nickname. The screen is inflated into the title template's body and
 * prefilled with the stored name. OK sends the trimmed text with XCloudApiUtil.User.setName. A
 * loading dialog is shown for the lifetime of the request. On success the new name is saved
 * locally and the screen closes.
 */
package com.selratix.weijian.ui.screen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.NullDataJsonXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.home.TitleTempActivity;
import com.selratix.weijian.util.DialogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;

import org.apache.http.Header;

public class SetNicknameActivity extends TitleTempActivity {

    protected EditText et_nickname;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setAutoHintIMM(false);
        // 添加主体布局
        et_nickname = (EditText) ViewUtils.findViewById(getLayoutInflater()
                .inflate(R.layout.screen_setnickname, rl_body, true),
                R.id.et_nickname);
        et_nickname.setFocusableInTouchMode(true);
        // 等待动画
        mDialog = DialogUtil.createLoadingDialog(this, mDialog, "",
                getString(R.string.loading_reset));
        et_nickname.setText(UserPreferences.getInstance()
                .getUserName());
        // Places the cursor after the prefilled name.
        et_nickname.setSelection(et_nickname.getText().length());

        showInputMethod(et_nickname);
    }

    @Override
    protected void onClickOk() {
        // Trimming makes a whitespace-only entry count as empty, so it is rejected with a toast
        // and no request is sent.
        final String nickName = et_nickname.getText().toString().trim();
        if ("".equals(nickName)) {
            ToastUtil.showToast(this, "请输入昵称");
            return;
        }

        XCloudApiUtil.User.setName(nickName, new
                NullDataJsonXCloudResponseHandlerInterface() {

            @Override
            public void onStart() {
                mDialog.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                mDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  IXCloudApiBean<Void> response) {
                // The local name changes only after the server accepts it, using the trimmed value
                // captured above.
                UserPreferences.getInstance().setUserName(nickName);
                ToastUtil.showToast(SetNicknameActivity.this, "呢称修改成功");
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  IXCloudApiBean<Void> response) {
                // On failure only a toast is shown; the screen stays open with the text intact so
                // the user can retry.
                ToastUtil.showToast(SetNicknameActivity.this,
                        "网络请求失败，请检查网络");
            }

        });
    }

}
