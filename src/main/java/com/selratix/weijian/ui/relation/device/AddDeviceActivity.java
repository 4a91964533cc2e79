/*
 * Shows a guide for adding a device: a header above eight illustrated tips, and an add button that
 * leads to a QR scan. The button first checks whether the account has a bound phone number. If it
 * has none, a reusable prompt leads to the bind-number screen; otherwise the scanner opens for a
 * result. The prefix of the scanned text chooses between a friend request through
 * mFriendController and a device check through DeviceController. The device check's status then
 * shows a toast, reopens the bind prompt, or passes the device id to the bind or identified
 * screen.
 */
package com.selratix.weijian.ui.relation.device;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.account.AccountBindSimActivity;
import com.selratix.weijian.ui.me.menu.AddFriendsActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueAlertDialogBuilder;
import com.selratix.weijian.zxing.CaptureActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备引导
 */
public class AddDeviceActivity extends BaseMeActivity {
	private static final String TAG = "AddDeviceActivity";
	/**
	 * Request code that ties the scanner's result back to onActivityResult; a result with any
	 * other code is passed to super and otherwise ignored.
	 */
	private static final int REQ_QRCODEADD = 312;
	private ScrollView scrollView;
	private ProgressingDialog pDialog;
	private ListViewForScrollView mListView;
	private Dialog aDialog;
	private DeviceController mDeviceController;
	/**
	 * Row maps for the SimpleAdapter, keyed by "title", "sub" and "icon"; initData fills it and
	 * nothing here clears it, so a second call would duplicate every row.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.activity_add_device, rlBody, true);
		tvTitle.setText(R.string.device_add);

		mListView = (ListViewForScrollView) findViewById(R.id.lv_footprint);
		scrollView = (ScrollView) findViewById(R.id.sv_lv);
		scrollView.smoothScrollTo(0, 0);
		// One progress dialog is shared by both request paths in adding: it is shown before each
		// request and dismissed first thing in each callback.
		pDialog = new ProgressingDialog(this, R.string.adding);
		mDeviceController = DeviceController.getInstance(getApplicationContext());

		// 将表头添加到ListView，在setAdapter之前添加
		View headView = getLayoutInflater().inflate(R.layout.device_head, null, false);
		mListView.addHeaderView(headView);

		findViewById(R.id.bt_add).setOnClickListener(this);

		initData();
	}

	/**
	 * Builds the tip rows from three parallel resource arrays and binds them to the list, whose
	 * header was already added in onCreate.
	 */
	private void initData() {
		int[] title = { R.string.device_main1, R.string.device_main2,
				R.string.device_main3, R.string.device_main4,
				R.string.device_main5, R.string.device_main6,
				R.string.device_main7, R.string.device_main8 };
		int[] sub = { R.string.device_title1, R.string.device_title2,
				R.string.device_title3, R.string.device_title4,
				R.string.device_title5, R.string.device_title6,
				R.string.device_title7, R.string.device_title8 };
		int[] icon = { R.drawable.icon_device1, R.drawable.icon_device2,
				R.drawable.icon_device3, R.drawable.icon_device4,
				R.drawable.icon_device5, R.drawable.icon_device6,
				R.drawable.icon_device7, R.drawable.icon_device8 };
		// The loop is bounded by title.length alone, so sub and icon need at least as many
		// entries; row i pairs entry i of all three arrays.
		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("title", getString(title[i]));
			map.put("sub", getString(sub[i]));
			// Each icon is decoded into a full Bitmap up front and kept in its row map as long as
			// listItem holds it.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					icon[i]);
			map.put("icon", bitmap);
			listItem.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, listItem,	R.layout.activity_addtip_device,
				new String[] { "icon", "title", "sub" }, new int[] { R.id.iv_icon, R.id.tv_name, R.id.tv_tag });

		mListView.setAdapter(adapter);
		// SimpleAdapter's default binding for an ImageView only accepts a resource id or a string,
		// so Bitmap values go through this binder; returning false leaves the two text columns to
		// the default binding.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if((view instanceof ImageView) && (data instanceof Bitmap)){
					ImageView iv = (ImageView)view;
					iv.setImageBitmap((Bitmap)data);
					return true;
				}
                return false;
            }
        });
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add:
			// With no bound number the scan never starts; the prompt is built on first need and
			// reused on later taps.
			if (!mUserPreference.getAccountBindSim()) {//判断是否已经绑定手机号
				if (aDialog == null) {
					initBindAlertDialog();
				}
				aDialog.show();
			} else {
				startActivityForResult(new Intent(this, CaptureActivity.class), REQ_QRCODEADD);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPreview() {

	}

	private void initBindAlertDialog() {
		// Built once and kept in aDialog. OK opens the bind-number screen without waiting for a
		// result, so the user has to tap add again afterwards.
		aDialog = new BlueAlertDialogBuilder(AddDeviceActivity.this)
				.setTitle(getString(R.string.warm_tip))
				.setContent(getString(R.string.tips_bind_device))
				.setOk(getString(R.string.tips_posi))
				.setCancle(getString(R.string.tips_nega))
				.setOnItemClickListener(new BlueAlertDialogBuilder.OnItemClickerListener() {
					@Override
					public void onOkClick(BlueAlertDialogBuilder dialog) {
						startActivity(new Intent(AddDeviceActivity.this, AccountBindSimActivity.class));
						dialog.dismiss();
					}

					@Override
					public void onCancelClick(BlueAlertDialogBuilder dialog) {
						dialog.dismiss();
					}
				}).create();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Only this screen's QR scan result is parsed here; the result must be non-null, and one
		// shorter than the prefix length plus three characters is ignored.
		case REQ_QRCODEADD:

			if (resultCode == RESULT_OK) {
				// The scanner returns its decoded text in the "result" extra.
				callStr = data.getStringExtra("result");
				if (callStr.length() < "http://www.vendor.example".length() + 3) {
					break;
				}
				// The prefix plus three characters is compared to the two marked forms: for
				// prefix+"/d/abc", temp is prefix+"/d/", callStr becomes "abc" and the device path
				// runs; prefix+"/f/abc" gives "abc" on the friend path.
				String temp = callStr.substring(0,
						("http://www.vendor.example".length() + 3));
				if (temp.equals("http://www.vendor.example/f/")) {
					callStr = callStr.substring("http://www.vendor.example"
							.length() + 3);
					adding(AddFriendsActivity.AUTH.FRIEND, callStr);
				} else if (temp.equals("http://www.vendor.example/d/")) {
					callStr = callStr.substring("http://www.vendor.example"
							.length() + 3);
					adding(AddFriendsActivity.AUTH.DEVICE, callStr);
				} else {
					// Any other text drops the prefix length plus one character and is sent as a
					// friend request, whatever the text actually begins with.
					callStr = callStr.substring("http://www.vendor.example"
							.length() + 1);
					adding(AddFriendsActivity.AUTH.FRIEND, callStr);
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the code left after the prefix is stripped; inside adding, the parameter of the same
	 * name shadows it.
	 */
	private String callStr = "";

	/**
	 * Sends the scanned code either as a friend request or as a device bind check; every outcome
	 * is reported only through toasts, dialogs or the next screen.
	 */
	private void adding(AddFriendsActivity.AUTH auth, String callStr) {
		pDialog.show();
		switch (auth) {
		case FRIEND:// 朋友
			// Friend request with an empty second argument.
			mFriendController.add(callStr, "", new WebCallback<JSONObject>() {
				@Override
				public void onCompleted(Exception ex,
						AsyncHttpResponse resp, int ret, final JSONObject data) {
					// When ex is non-null, nothing beyond hiding the progress dialog happens.
					pDialog.dismiss();
					if (ex == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// ret 0 means the request was sent; -1 shows the server's message
								// from the "err" header; 1 means the other side has no account or
								// no binding. Any other value shows nothing.
								if (ret == 0) {
									ToastUtil.showToast(AddDeviceActivity.this, "请求已发送");
								} else if (ret == -1) {
									try {
										// The header value is URL-decoded as UTF-8. Any exception,
										// such as a missing header, falls back to a fixed "add
										// friend failed" toast.
										String err = resp.headers().get("err");
										err = URLDecoder.decode(err, "UTF-8");
										ToastUtil.showToast(AddDeviceActivity.this, err);
									} catch (Exception e) {
										ToastUtil.showToast(AddDeviceActivity.this, "添加好友失败");
									}
								} else if (ret == 1) {
									Toast.makeText(AddDeviceActivity.this, "对方未注册微见或未绑定帐号", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}

				@Override
				public void onProgress(AsyncHttpResponse resp, long downloaded,	long total) {

				}

				@Override
				public void onConnect(AsyncHttpResponse resp) {

				}

			});
			break;
		case DEVICE:// 设备
			mDeviceController.checkBind(callStr, new WebCallback<JSONObject>() {
				@Override
				public void onConnect(AsyncHttpResponse resp) {

				}

				@Override
				public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

				}

				@Override
				public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
					pDialog.dismiss();
					if (e == null) {
						// A non-zero ret or a null body ends silently once the progress dialog is
						// hidden.
						if (ret == 0 && data != null) {
							try {
								// Both fields are read before the switch, so a missing "DeviceID"
								// throws for every status, even the toast-only ones; the exception
								// is only printed.
								int status = data.getInt("status");
								String deviceId = data.getString("DeviceID");
								// Toasts go through runOnUiThread, while statuses 0, 1 and 2 start
								// screens or show the dialog straight from the callback; statuses
								// outside -1 to 4 do nothing.
								switch (status) {
								case -1:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(AddDeviceActivity.this, getString(R.string.device_statu__1_str));
										}
									});
									break;
								case 0:
									//无关联
									bindDevice(deviceId, mUserPreference.getSIM());
									break;
								case 1:
									//已关联
									identifiedDevice(deviceId, data.getString("Admin"), callStr);
									break;
								case 2:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(AddDeviceActivity.this, getString(R.string.device_statu_2_str));
										}
									});
									// Status 2 reuses the same bind-number prompt as the add
									// button.
									if (aDialog == null) {
										initBindAlertDialog();
									}
									aDialog.show();
									break;
								case 3:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(AddDeviceActivity.this, getString(R.string.device_statu_3_str));
										}
									});
									break;
								case 4:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(AddDeviceActivity.this, getString(R.string.device_statu_4_str));
										}
									});
									break;
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}

	private void identifiedDevice(String deviceId, String deviceSim, String sim) {
		DeviceIdentifiedActivity.startActivity(this, deviceId, deviceSim, sim);
	}

	private void bindDevice(String deviceId, String sim) {
		DeviceBindActivity.startActivity(this, deviceId, sim);
	}
}
