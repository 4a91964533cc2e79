/*
 * Edits one text value, chosen by the EDITTYPE extra that the static starters put into the intent:
 * the user's name or mark, or a device's name or tag. init fills the field from user preferences
 * or the passed Friend and caps its length as the user types. onPreview cleans and validates the
 * text, then sends it through the user or device controller. Both web callbacks post to the UI
 * thread, toast success or failure, dismiss the progress dialog and close the screen whatever the
 * outcome.
 */
package com.selratix.weijian.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

public class EditMeActivity extends BaseMeActivity {

    private EditText etName;
    /**
     * Read from the intent in init; every later branch compares it against the four enum values.
     */
    private EDITTYPE type;
    private ProgressingDialog dialog;

    /**
     * Callback for the user-profile requests; each step is posted with runOnUiThread so the dialog
     * and toasts are touched on the UI thread.
     */
    private WebCallback<JSONObject> mWebCallback = new WebCallback<JSONObject>() {
        @Override
        public void onConnect(AsyncHttpResponse response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped once the activity is finishing, so the dialog is not shown on a
                    // closing screen.
                    if (!isFinishing())
                        dialog.show();
                }
            });
        }

        @Override
        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {

        }

        @Override
        public void onCompleted(final Exception e, AsyncHttpResponse response, final int ret,
                final JSONObject t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success needs both no exception and a server ret of 0; anything else is
                    // reported as a failure.
                    if (e == null && ret == 0) {
                        ToastUtil.showToast(EditMeActivity.this, "修改成功");
                    } else {
                        ToastUtil.showToast(EditMeActivity.this, "修改失败");
                    }
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }
                    // The screen closes on failure as well, so the user has to reopen it to retry.
                    finish();
                }
            });
        }
    };
    /**
     * Same completion handling for device requests, but with nothing on connect, since onPreview
     * has already shown the dialog.
     */
    private WebCallback<JSONObject> mWebCallback2 = new WebCallback<JSONObject>() {
        @Override
        public void onConnect(AsyncHttpResponse response) {
        }

        @Override
        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
        }

        @Override
        public void onCompleted(final Exception e, AsyncHttpResponse response, final int ret,
                final JSONObject t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (e == null && ret == 0) {
                        ToastUtil.showToast(EditMeActivity.this, "修改成功");
                    } else {
                        ToastUtil.showToast(EditMeActivity.this, "修改失败");
                    }
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
        }
    };
    /**
     * Only filled for device-name and device-tag edits.
     */
    private Friend friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_edit, rlBody, true);
        init();
    }

    public static void startActivity(Context context, EDITTYPE type) {
        Intent intent = new Intent(context, EditMeActivity.class);
        // The enum travels as a Serializable extra and is read back with getSerializableExtra in
        // init.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, EDITTYPE type, Friend friend) {
        Intent intent = new Intent(context, EditMeActivity.class);
        intent.putExtra("type", type);
        // Friend is passed as a Parcelable and read back with getParcelableExtra.
        intent.putExtra("friend", friend);
        context.startActivity(intent);
    }

    private void init() {

        tvPre.setVisibility(View.VISIBLE);
        tvPre.setText(R.string.save);

        etName = (EditText) findViewById(R.id.et_name);
        showInputMethod(etName);
        findViewById(R.id.iv_clean).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });
        Intent intent = getIntent();
        type = (EDITTYPE) intent.getSerializableExtra("type");
        if (type == EDITTYPE.EDITTYPE_DNAME || type == EDITTYPE.EDITTYPE_DTAG) {
            friend = intent.getParcelableExtra("friend");
        }
        if (type == EDITTYPE.EDITTYPE_NAME) {
            tvTitle.setText(R.string.edit_name);
            etName.setText(mUserPreference.getName());
        } else if (type == EDITTYPE.EDITTYPE_MARK) {
            tvTitle.setText(R.string.edit_mark);
            etName.setText(mUserPreference.getTag());
        } else if (type == EDITTYPE.EDITTYPE_DNAME) {
            tvTitle.setText(R.string.edit_device_name);
            // A missing friend extra leaves the field empty here instead of failing.
            etName.setText(friend != null ? friend.getName() : "");
        } else if (type == EDITTYPE.EDITTYPE_DTAG) {
            tvTitle.setText(R.string.edit_device_tag);
            etName.setText(friend != null ? friend.getTag() : "");
        }
        // Puts the cursor after the prefilled text.
        etName.setSelection(etName.getText().length());
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (EDITTYPE.EDITTYPE_NAME.equals(type) || EDITTYPE.EDITTYPE_DNAME.equals(type)) {
                    // getBytes uses the default charset, UTF-8 on Android, so this cap counts
                    // bytes: 35 ASCII letters fit, but 12 three-byte Chinese characters reach 36,
                    // and the last one typed is removed, leaving 11.
                    if (s.toString().getBytes().length >= 36) {
                        // Deletes from the character before the cursor through the selection end;
                        // changing s here calls this watcher again, which re-checks the shortened
                        // text.
                        s.delete(
                                etName.getSelectionStart() != 0 ? etName.getSelectionStart() - 1 : 0,
                                etName.getSelectionEnd());
                    }
                } else {
                    // Marks and device tags are capped by characters instead: a 28th character is
                    // removed, so 27 is the maximum.
                    if (s.length() > 27) {
                        s.delete(
                                etName.getSelectionStart() != 0 ? etName.getSelectionStart() - 1 : 0,
                                etName.getSelectionEnd());
                    }
                }
            }
        });
        dialog = new ProgressingDialog(this, R.string.saving);
    }

    @Override
    protected void onPreview() {
        String name = etName.getText().toString().trim();
        if ((type == EDITTYPE.EDITTYPE_NAME || type == EDITTYPE.EDITTYPE_DNAME)) {
            // Names also lose inner spaces, so "a b" is saved as "ab"; marks and tags keep them.
            name = name.replaceAll(" ", "");
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(
                    this,
                    type.equals(EDITTYPE.EDITTYPE_NAME) ? getString(R.string.nickname_cannot_empty)
                            : getString(R.string.tag_cannot_empty));
            etName.requestFocus();
        } else {
            // Shown before the request is sent; the callback dismisses it unless the activity is
            // already finishing.
            dialog.show();
            if (type == EDITTYPE.EDITTYPE_NAME) {
                mUserController.setName(name, mWebCallback);
            } else if (type == EDITTYPE.EDITTYPE_MARK) {
                mUserController.setTag(name, mWebCallback);
            } else if (type == EDITTYPE.EDITTYPE_DNAME) {
                DeviceController.getInstance(getApplicationContext()).setDeviceName(
                        friend.getFriendId(), name, mWebCallback2);
            } else if (type == EDITTYPE.EDITTYPE_DTAG) {
                DeviceController.getInstance(getApplicationContext()).setDeviceTag(
                        friend.getFriendId(), name, mWebCallback2);
            }
        }
    }

    public enum EDITTYPE {
        EDITTYPE_NAME, EDITTYPE_MARK, EDITTYPE_DNAME, EDITTYPE_DTAG
    }

}
