/*
 * Profile screen that shows the user's nickname, phone and head image from UserPreferences and
 * lets the user replace the head picture. Tapping the head row or button opens a two-item dialog:
 * either the camera writes into a fixed cache file, or the gallery returns a content Uri that is
 * resolved to a file path, and both feed the system crop activity. The cropped bitmap is rounded,
 * PNG-encoded and uploaded on a worker thread; on success the bytes are cached under the returned
 * image id, and that id is stored in preferences. As a preference listener, the fragment redraws
 * the name, phone and image when those values change.
 */
package com.selratix.weijian.ui.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.global.BaseFragment;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.PreferenceListener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.dialog.MeHelpDialog;
import com.selratix.weijian.ui.home.MainActivity;
import com.selratix.weijian.ui.me.setting.ModifyPwdActivity;
import com.selratix.weijian.ui.screen.qzcore.QRCodeActivity;
import com.selratix.weijian.util.BitmapUtil;
import com.selratix.weijian.util.DialogUtil;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeFragment extends BaseFragment<MainActivity> implements View.OnClickListener, PreferenceListener, CompoundButton.OnCheckedChangeListener {
	protected static final String LTAG = MeFragment.class.getName();
	
	/**
	 * These request codes let onActivityResult tell the camera, gallery and crop results apart.
	 */
	private static final int REQCODE_CAMERA = 101;
	private static final int REQCODE_GALLARY = 102;
	private static final int REQCODE_CROP = 103;

	/**
	 * Resolved through FileHandler; the camera writes here, and the file is deleted once a crop
	 * result arrives.
	 */
	private static final String CAMERA_CACHE_PATH = "/selratix/cache/tempHead.png";
	
	/**
	 * Used both as the key of the one-time help guide and as the analytics page name.
	 */
	private static final String GUIDE_FLAG = "MeFragment";

	private RelativeLayout rl_me_nickname;
	private TextView tv_item_value_nickname;
	private RelativeLayout rl_me_phone;
	private TextView tv_item_value_phone;
	private RelativeLayout rl_me_pass;
	private Button btMeHead;
	private RelativeLayout rlMyQrcode;
	private RelativeLayout rl_me_item_head;
	private ImageView iv_me_item_head;

	private UserPreferences mUserPreferences = UserPreferences.getInstance();

	private Dialog mEditHeadDialog;
	private ProgressDialog mPutHeadDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_me, container, false);
		init(view);
		
		/*帮助*/
		if(mUserPreferences.isFirstToMain() && mUserPreferences.getMaskGuidance(GUIDE_FLAG)){
			MeHelpDialog dialog = new MeHelpDialog(mActivity);
			dialog.show();
			
			mUserPreferences.setMaskGuidance(GUIDE_FLAG, false);
			mUserPreferences.setIsFirstToMain(false);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket the time this screen is visible,
		// reported to the analytics SDK under GUIDE_FLAG.
		MobclickAgent.onPageStart(GUIDE_FLAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(GUIDE_FLAG);
	}

	private void init(View view) {
		rl_me_nickname = (RelativeLayout) ViewUtils.findViewById(view, R.id.rl_me_nickname);
		tv_item_value_nickname = (TextView) ViewUtils.findViewById(view, R.id.tv_item_value_nickname);

		rl_me_phone = (RelativeLayout) ViewUtils.findViewById(view, R.id.rl_me_phone);
		tv_item_value_phone = (TextView) ViewUtils.findViewById(view, R.id.tv_item_value_phone);

		rl_me_pass = (RelativeLayout) ViewUtils.findViewById(view, R.id.rl_me_pass);

		rl_me_item_head = (RelativeLayout) ViewUtils.findViewById(view, R.id.rl_me_item_head);
		iv_me_item_head = (ImageView) ViewUtils.findViewById(view, R.id.iv_me_item_head);
		btMeHead = (Button) ViewUtils.findViewById(view, R.id.btMeHead);
		rlMyQrcode = (RelativeLayout) ViewUtils.findViewById(view, R.id.rlMyQrcode);

		tv_item_value_nickname.setText(UserPreferences.getInstance().getUserName());
		tv_item_value_phone.setText(UserPreferences.getInstance().getUserPhone());

		rl_me_nickname.setOnClickListener(this);
		rl_me_phone.setOnClickListener(this);
		rl_me_pass.setOnClickListener(this);
		rlMyQrcode.setOnClickListener(this);

		rl_me_item_head.setOnClickListener(this);
		btMeHead.setOnClickListener(this);

		// Item order matters: MHeadClickListener maps index 0 to the camera and index 1 to the
		// gallery.
		mEditHeadDialog = DialogUtil.getAlertItemDialog(mActivity, "设置头像", new String[] { "拍照", "从相册中选择" },
				new MHeadClickListener()).create();
		// BitmapResponse shows and dismisses this dialog around the upload request.
		mPutHeadDialog = DialogUtil.createLoadingDialog(mActivity, mPutHeadDialog, "头像上传", "头像正在上传中");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registers before loading the image so that later id changes reach onValueChange;
		// onDestroy unregisters.
		mUserPreferences.registerPreferenceListener(this);
		checkUserImage(mUserPreferences.getUserImgId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUserPreferences.unRegisterPreferenceListener(this);
	}

	private void checkUserImage(String imgId) {
		XCloudImageCacheManager.getInstance(mActivity).displayImg(iv_me_item_head, imgId, null, null);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.rl_me_nickname) {
			mActivity.startActivity(new Intent(mActivity, SetNicknameActivity.class));
		} else if (viewId == R.id.rl_me_pass) {
			mActivity.startActivity(new Intent(mActivity, ModifyPwdActivity.class));
		} else if (viewId == R.id.btMeHead || viewId == R.id.rl_me_item_head) {
			mEditHeadDialog.show();
		} else if (viewId == R.id.rlMyQrcode) {
			this.startActivity(new Intent(mActivity, QRCodeActivity.class));
		}
	}

	private class MHeadClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			switch (i) {
			case 0:
				go2Camera();
				break;
			case 1:
				go2Gallary();
				break;
			}
		}
	}

	@Override
	public void onValueChange(String key, String value) {
		// The keys compared here are the preference keys for name, phone and image id; other keys
		// are ignored.
		if ("username".equals(key)) {
			tv_item_value_nickname.setText(value);
		} else if ("userphone".equals(key)) {
			tv_item_value_phone.setText(value);
		} else if ("user_img_id" == key) {
			checkUserImage(value);
		}
	}
	
	private void go2Camera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file and its parent folders are created up front so the camera has a target for
		// EXTRA_OUTPUT; a failure here is only printed.
		File file = FileHandler.getInstance().getFile(CAMERA_CACHE_PATH);
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With EXTRA_OUTPUT the camera writes the photo to this file, so onActivityResult reads
		// the photo back from the file and not from the result intent.
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intentFromCapture, REQCODE_CAMERA);
	}

	private void go2Gallary() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, REQCODE_GALLARY);
	}

	private void go2CropImage(Uri data) {
		Intent intent = new Intent();
		// Asks for a 1:1 crop scaled to 200 by 200 pixels; return-data true makes the crop
		// activity put the bitmap itself in the "data" extra that is read under REQCODE_CROP.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQCODE_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Results other than RESULT_OK, such as the user backing out, end the flow without
		// cropping.
		case REQCODE_CAMERA:// 相机
			if (resultCode == Activity.RESULT_OK) {
				File file = null;
				// When the cache file is missing, file stays null and nothing is cropped.
				if (FileHandler.getInstance().isExsit(CAMERA_CACHE_PATH)) {
					file = FileHandler.getInstance().getFile(CAMERA_CACHE_PATH);
				}
				if (file != null)
					go2CropImage(Uri.fromFile(file));
			}
			break;
		case REQCODE_GALLARY:// 图库
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns a content Uri, which is turned into a file path so the crop
				// gets a file Uri; a path that cannot be resolved or a missing file drops the
				// pick.
				String path = getFilePathLocal(data.getData());
				File file = path == null ? null : new File(path);
				if(file != null && file.exists()){
					go2CropImage(Uri.fromFile(file));
				}
			}
			break;
		case REQCODE_CROP:// 剪切
			if (resultCode == Activity.RESULT_OK) {
				// The camera cache file is removed on every successful crop, whether the image
				// came from the camera or the gallery.
				final Bitmap bmap = data.getParcelableExtra("data");
				FileHandler.getInstance().delete(CAMERA_CACHE_PATH);
				// Rounding, encoding and the upload call run off the main thread; a plain Thread
				// has no Looper, which is why BitmapResponse binds itself to the main looper.
				new Thread() {
					@Override
					public void run() {
						Bitmap roundbmap = BitmapUtil.toRoundBitmap(bmap);
						// 拿到要上传参数bitmap
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so compress ignores the quality value 100.
						roundbmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bByte = baos.toByteArray();
						// The handle is kept so that cancelling the upload dialog can abort the
						// request; the same bytes go to the handler so they can be cached locally
						// after success.
						userSetImageRequestHandle = XCloudApiUtil.User.setImage(bByte, new BitmapResponse(bByte));
					}
				}.start();
			}
			break;
		}
	}

	private String getFilePathLocal(Uri uri) {
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		String result = null;
		if (cursor == null) {
			return null;
		}
		// Reads the data column of the first row and returns null when there are no rows or the
		// provider has no such column.
		int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (index >= 0 && cursor.moveToFirst()) {
			result = cursor.getString(index);
		}
		cursor.close();
		return result;
	}

	/**
	 * Callbacks for the head upload: on start the dialog is shown with a cancel hook, on finish it
	 * is cleaned up, and on success the first returned item supplies the new image id.
	 */
	private class BitmapResponse extends JSONArrayBeanXCloudResponseHandlerInterface<BitmapInfo> implements DialogInterface.OnCancelListener{

		byte[] bmapByte;

		public BitmapResponse(byte[] bmapByte) {
			// Binds the handler to the main looper because setImage is called from a worker
			// thread.
			super(Looper.getMainLooper());
			this.bmapByte = bmapByte;
		}

		@Override
		public void onStart() {
			mPutHeadDialog.show();
			// Cancelling the dialog, for example with the back key, calls
			// onCancel(DialogInterface) below, which aborts the request.
			mPutHeadDialog.setOnCancelListener(this);
		}

		@Override
		public void onFinish() {
			mPutHeadDialog.dismiss();
			// Clearing the listener and the handle keeps a later dialog cancel from acting on a
			// request that has already finished.
			mPutHeadDialog.setOnCancelListener(null);
			userSetImageRequestHandle = null;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<BitmapInfo>> bean) {
			LogUtil.i(LTAG, "上传头像成功");
			// Only the first item of the response array is used; its ImgID was read in
			// getResponseDataItem.
			final BitmapInfo info = bean.getData().get((0));
			new Thread() {
				@Override
				public void run() {
						/* IMGID放入cache对象 */
					XCloudImageCacheManager.getInstance(mActivity).putImage(info.imgID, null, bmapByte);
					postRunnable(new Runnable() {

						@Override
						public void run() {
							// Storing the new id is the change that this fragment's onValueChange
							// handles under the user_img_id key.
							mUserPreferences.setUserImgId(info.imgID);
						}
						
					});
				}
			}.start();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				IXCloudApiBean<List<BitmapInfo>> bean) {
			LogUtil.i(LTAG, "上传头像失败");
			ToastUtil.showToast(mActivity, "上传头像失败");
		}

		@Override
		public void onCancel() {
			// A cancelled request is reported to the user with the same failure toast as
			// onFailure.
			LogUtil.i(LTAG, "上传头像取消");
			super.onCancel();
			ToastUtil.showToast(mActivity, "上传头像失败");
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(userSetImageRequestHandle != null){
				// Passing true allows a request that is already running to be interrupted.
				userSetImageRequestHandle.cancel(true);
			}
		}

		@Override
		public BitmapInfo getResponseDataItem(JSONObject jsonItem) throws Throwable {
			BitmapInfo bitmapInfo = new BitmapInfo();
			bitmapInfo.imgID = jsonItem.getString("ImgID");
			return bitmapInfo;
		}

	}

	/**
	 * Set on the worker thread in onActivityResult, cleared in onFinish, and read when the upload
	 * dialog is cancelled.
	 */
	private RequestHandle userSetImageRequestHandle;

	/**
	 * Holds the image id that the upload response returns for the new head picture.
	 */
	private class BitmapInfo {
		String imgID;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the toggle state as the auto-position preference.
		mUserPreferences.setAutoPos(isChecked);
	}
}
