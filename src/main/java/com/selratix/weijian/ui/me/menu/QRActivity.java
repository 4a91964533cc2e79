/*
 * Shows a QR code page for the contact id passed in the intent. If the id equals the signed-in
 * user's id, it fills the nickname, signature, QR code and avatar from mUserPreference. Otherwise
 * it looks up the Friend record and finishes when there is none. qrCode builds the encoded text
 * with a "d" path segment for friends whose dtype is 1 and "f" for everyone else, then draws it at
 * a fixed 500x500. Avatars come from ImageController's cache, and on a miss ImageHelp fetches them
 * and onCallback rereads the cache.
 */
package com.selratix.weijian.ui.me.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selratix.weijian.R;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.CircularImage;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 二维码显示页
 * 
 */
public class QRActivity extends BaseMeActivity implements ImageHelp.ImageHelpCallback<ImageView> {
	private static final int WIDTH = 500;// 二维码宽
	private static final int HEIGHT = 500;// 二维码高

	private ImageHelp<ImageView> mImageHelp;
	private ImageController mImageController;
	
	// header 头像控件
	private CircularImage ivAvatar;
	// 联系人Id
	private String id;

	/**
	 * 跳转到查看二维码页面
	 * 
	 * @param context
	 * @param id
	 */
	public static void startActivity(Context context, final String id) {
		// The anonymous Intent subclass sets the extra and FLAG_ACTIVITY_NEW_TASK in its
		// initializer, and the flag lets a non-Activity context start this page.
		context.startActivity(new Intent(context, QRActivity.class) {
			{
				putExtra("id", id);
				setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接受联系人Id
		id = getIntent().getStringExtra("id");
		// Without an id there is nothing to show, so it returns before inflating and init never
		// dereferences a null id.
		if (TextUtils.isEmpty(id)) {
			finish();
			return;
		}

		// The page body goes into the base class's rlBody before init, because init finds its
		// views by id.
		getLayoutInflater().inflate(R.layout.activity_qr, rlBody, true);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mImageController = ImageController.getInstance(getApplicationContext());
		mImageHelp = new ImageHelp<ImageView>();
		mImageHelp.init(this, this);

		tvTitle.setText(R.string.my_qr);
		ivAvatar = (CircularImage) findViewById(R.id.iv_me_avatar);

		// 如果是本人,则显示本人信息
		if (id.equals(mUserPreference.getId())) {
			((TextView) findViewById(R.id.tv_nickname)).setText(mUserPreference.getName() != null ? mUserPreference
					.getName() : mUserPreference.getId());
			((TextView) findViewById(R.id.tv_person_sign)).setText(mUserPreference.getTag() != null ? mUserPreference
					.getTag() : "这是一条个性签名");
			((ImageView) findViewById(R.id.iv_qr_code)).setImageBitmap(qrCode(
					mUserPreference.getWId() != null ? mUserPreference.getWId() : mUserPreference.getId(), 0, false));
			String imgId = mUserPreference.getImgId();
			byte[] byteimg = mImageController.getImage(imgId);
			if (byteimg == null) {
				// On a cache miss the view's toString acts as the request key, and onCallback
				// later reloads by image id.
				mImageHelp.attach(imgId, ivAvatar.toString(), ivAvatar);
			} else {
				ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length));
			}

		} else {
			// 不是本人则很具Id获取信息

			Friend friend = mFriendController.getByFriendId(id);
			// When the id matches no stored friend the page closes without filling any views.
			if (friend == null) {
				finish();
			} else {
				((TextView) findViewById(R.id.tv_nickname)).setText(friend.getName() != null ? friend.getName()
						: friend.getFriendId());
				((TextView) findViewById(R.id.tv_person_sign)).setText(friend.getTag() != null ? friend.getTag()
						: "这是一条个性签名");
				((ImageView) findViewById(R.id.iv_qr_code)).setImageBitmap(qrCode(
						friend.getDtype() == 1 ? friend.getMid() : friend.getFriendId(), 0, friend.getDtype() == 1));
				// For device friends (dtype 1) the QR code above encodes getMid under "d", and the
				// caption below switches to the device string.
				byte[] byteimg = mImageController.getImage(friend.getImgId());
				if (byteimg == null) {
					mImageHelp.attach(friend.getImgId(), ivAvatar.toString(), ivAvatar);
				} else {
					ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length));
				}

				((TextView) findViewById(R.id.tv_qr_str)).setText(getString(friend.getDtype() == 1 ? R.string.qr_str_device
						: R.string.qr_str));
			}

		}

	}

	@Override
	protected void onDestroy() {
		// mImageHelp is still null when onCreate finished early, before init ran.
		if (mImageHelp != null)
			mImageHelp.destroy();
		super.onDestroy();
	}

	/**
	 * 处理二维码
	 * 
	 * @param id
	 *            内容
	 * @param logoImgRes
	 *            二维码中间的Logo
	 * @param isDType
	 *            是否为设备
	 * @return
	 */
	private Bitmap qrCode(String id, int logoImgRes, boolean isDType) {
		// The content is a base address followed by "/f/abc" for a non-device id "abc", or
		// "/d/abc" when isDType is true.
		StringBuilder buil = new StringBuilder();
		buil.append("http://www.app.example").append('/').append(isDType ? "d" : "f").append("/").append(id);

		Bitmap bitmap = null;
		MultiFormatWriter writer = new MultiFormatWriter();
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		// The UTF-8 hint makes non-ASCII ids encode as UTF-8 bytes.
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		try {
			BitMatrix matrix = writer.encode(buil.toString(), BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hst);

			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[WIDTH * HEIGHT];

			// The int array starts as all 0, which is fully transparent, so only set modules
			// become opaque black and the rest stay transparent rather than white.
			for (int y = 0; y < HEIGHT; y++) {
				for (int x = 0; x < WIDTH; x++) {
					if (matrix.get(x, y)) {
						// The index is row-major: x=3, y=2 gives 2*500+3 = 1003.
						pixels[y * WIDTH + x] = 0xff000000;
					}

				}
			}

			bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
			if (logoImgRes != 0) {
				// 在二维码中间绘制Logo
				Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), logoImgRes);
				logoBitmap = BitmapUtil.resizeBitmap(logoBitmap, 80);
				Canvas canvas = new Canvas(bitmap);
				// The logo is centred, so one 80 pixels wide starts at (500-80)/2 = 210.
				canvas.drawBitmap(logoBitmap, (WIDTH - logoBitmap.getWidth()) / 2, (HEIGHT - logoBitmap.getHeight()) / 2,
						new Paint());
			}
		} catch (WriterException e) {
			e.printStackTrace();
			// A failed encode returns null, so the QR ImageView receives a null bitmap.
			bitmap = null;
		}

		return bitmap;
	}

	@Override
	protected void onPreview() {

	}

	@Override
	public void onCallback(ArrayList<String> onlyStrs, ArrayList<ImageView> cookies, final String imgid) {
		// The view update is posted to the UI thread, since views may only be changed there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				byte[] bs = mImageController.getImage(imgid);
				// If the image is still not cached, the current avatar is left as it is.
				if (bs != null) {
					ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length));
				}

			}
		});
	}
}
