/*
 * Shows a user found by search, taking the SearchInfoModel from saved state first and from the
 * intent extra otherwise, and finishing if neither has one. The rel value picks the action: 0
 * offers adding a friend through the verification page with the wid, 1 opens single chat with the
 * uid, and 2 hides the button. The avatar is shown from the cache or fetched through ImageHelp,
 * whose callback updates it.
 */
package com.selratix.weijian.ui.me.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.model.SearchInfoModel;
import com.selratix.weijian.ui.im.IMFriendActivity;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.CircularImage;

import java.util.ArrayList;

public class SearchInfoResultItemActivity extends BaseMeActivity implements ImageHelp.ImageHelpCallback<CircularImage> {
	private ImageHelp<CircularImage> mImageHelp;
	private SearchInfoModel infoModel;
	// header 头像控件
	private CircularImage ivAvatar;

	private ImageController mImageController;

	public static void startActivity(Context context, final SearchInfoModel infoModel) {
		context.startActivity(new Intent(context, SearchInfoResultItemActivity.class) {
			{
				putExtra("info", infoModel);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeping the model in the saved state lets a recreated page restore it without depending
		// on the intent.
		outState.putParcelable("SearchInfoResultItemActivity:info", infoModel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is checked before the intent, so a restored model takes precedence.
		if (savedInstanceState != null && savedInstanceState.containsKey("SearchInfoResultItemActivity:info")) {
			infoModel = savedInstanceState.getParcelable("SearchInfoResultItemActivity:info");
		}
		if (infoModel == null) {
			infoModel = getIntent().getParcelableExtra("info");
		}

		if (infoModel == null) {
			finish();
			return;
		}

		getLayoutInflater().inflate(R.layout.activity_search_info_result, rlBody, true);
		// 获得图片管理器
		mImageController = ImageController.getInstance(getApplicationContext());

		mImageHelp = new ImageHelp<CircularImage>();
		mImageHelp.init(this, this);
		tvTitle.setText(infoModel.getName());
		((TextView) findViewById(R.id.textView8)).setText(infoModel.getName());
		((TextView) findViewById(R.id.textView10)).setText(infoModel.getWid());
		((TextView) findViewById(R.id.tv_tag)).setText(Html.fromHtml(getString(R.string.tag_str, infoModel.getTag())));
		Button btnSend = (Button) findViewById(R.id.btn_send);
		// rel 2 hides the button; rel 0 labels it "add friend" and any other value labels it "send
		// message".
		if (infoModel.getRel() == 2) {
			btnSend.setVisibility(View.GONE);
		} else {
			btnSend.setText(getString(infoModel.getRel() == 0 ? R.string.friends_add : R.string.send_message));
		}
		ivAvatar = (CircularImage) findViewById(R.id.iv_me_avatar);
		byte[] imgByte = mImageController.getImage(infoModel.getImgId());
		if (imgByte == null) {
			mImageHelp.attach(infoModel.getImgId(), ivAvatar.toString(), ivAvatar);
		} else {
			ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
		}

	}

	public void clickSend(View v) {
		// A rel of 2 or any other value does nothing here, which matches the hidden button for 2.
		if (infoModel.getRel() == 0) {
			AddFriendVerificationActivity.startActivity(this, infoModel.getWid());
		} else if (infoModel.getRel() == 1) {
			// 跳转到通讯单聊面板
			IMFriendActivity.startActivity(this, infoModel.getUid());
			// This page closes after opening the chat, so going back skips it.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is null when onCreate returned early because no model was found.
		if (mImageHelp != null)
			mImageHelp.destroy();

	}

	@Override
	protected void onPreview() {
	}

	@Override
	public void onCallback(ArrayList<String> onlyStrs, final ArrayList<CircularImage> cookies, final String imgid) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				byte[] bs = mImageController.getImage(imgid);
				// A failed fetch leaves nothing cached, so the default head image is shown.
				if (bs == null) {
					ivAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_default_head));
				} else {
					for (CircularImage iv : cookies) {
						// The bitmap is applied only if this page's avatar view is among the views
						// that waited for the image.
						if (iv == ivAvatar) {
							ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length));
						}
					}
				}

			}
		});
	}
}
