package com.selratix.weijian.ui.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.ByteBufferList;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Profile: name and sign edited from the me tab; avatar and background picked, uploaded, fetched back. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Answers the picker the fragment started with a small PNG file, then the crop screen with its bitmap. */
	private static void pickAndCrop(MainActivity main) throws Exception {
		// The fragment starts the gallery and then the crop screen for a result. Both are answered
		// here in that order.
		ShadowActivity sa = shadowOf(main);
		Intent picker = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File png = new File(main.getCacheDir(), "pick.png");
		Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked image comes back as a file URI in the cache directory.
		sa.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the bitmap in the "data" extra.
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bm));
	}

	@Test
	public void editNameSignAvatarAndBackground() throws Exception {
		String phone = "13900000101";
		String uid = Steps.login(phone);
		MainActivity main = Steps.meTab();
		Fragment me = main.getSupportFragmentManager().findFragmentByTag(MainActivity.F_TAG_MAIN_ME);
		View root = me.getView();
		// the header keeps the size the fragment gives it and still shows the binding icons
		assertTrue(root.findViewById(R.id.iv_wx).getHeight() > 0);

		// name: empty first (the screen refuses), then a name with a space, which is dropped
		root.findViewById(R.id.iv_me_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_edit_nickname).performClick();
		EditMeActivity edit = Steps.started(EditMeActivity.class);
		EditText et = (EditText) edit.findViewById(R.id.et_name);
		// A single space is refused the same way as an empty name.
		et.setText(" ");
		edit.findViewById(R.id.tv_preview).performClick();
		Steps.toast(edit.getString(R.string.nickname_cannot_empty));
		// Spaces are dropped on save, so "小明 A" is stored as "小明A".
		et.setText("小明 A");
		edit.findViewById(R.id.tv_preview).performClick();
		Steps.toast("修改成功");
		assertTrue(edit.isFinishing());
		TextView name = (TextView) root.findViewById(R.id.tv_nickname);
		// The tab learns of the change asynchronously, so this polls.
		TestSupport.waitFor(() -> "小明A".contentEquals(name.getText())); // the tab hears of the change

		// sign
		root.findViewById(R.id.iv_me_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_edit_sign).performClick();
		edit = Steps.started(EditMeActivity.class);
		((EditText) edit.findViewById(R.id.et_name)).setText("出门在外");
		edit.findViewById(R.id.tv_preview).performClick();
		// The sign is saved once the edit screen finishes.
		TestSupport.waitFor(edit::isFinishing);

		UserController users = UserController.getInstance(main);
		// Searching by phone returns the profile. Its first match must carry the new Name and Tag.
		List<Map<String, String>> found = TestSupport.<List<Map<String, String>>>await(cb -> users.search(phone, cb)).data;
		assertEquals("小明A", found.get(0).get("Name"));
		assertEquals("出门在外", found.get(0).get("Tag"));

		// avatar: edit dialog -> avatar -> gallery -> crop -> upload
		root.findViewById(R.id.iv_me_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_me_avatar).performClick();
		// The option is found by its text and clicked.
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择");
		pickAndCrop(main);
		Steps.toast(main.getString(R.string.avatar_upload_success));

		ImageController images = ImageController.getInstance(main);
		// imgID returns both ImgID and BackImgID for the user.
		JSONObject ids = TestSupport.<JSONObject>await(cb -> images.imgID(uid, cb)).data;
		String imgId = ids.getString("ImgID");
		assertEquals(UserPreference.getInstance(main).getImgId(), imgId);
		byte[] uploaded = images.getImage(imgId);
		// fetched again: the controller caches what user/imgContent returns
		assertEquals(0, TestSupport.<ByteBufferList>await(cb -> images.imgContent(imgId, cb)).ret);
		assertArrayEquals(uploaded, images.getImage(imgId));

		// background: tap it -> gallery -> crop -> upload; then back to the default
		root.findViewById(R.id.iv_zoom).performClick();
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择");
		pickAndCrop(main);
		Steps.toast("背景图上传成功");
		String bk = TestSupport.<JSONObject>await(cb -> images.imgID(uid, cb)).data.getString("BackImgID");
		assertEquals(UserPreference.getInstance(main).getBkImg(), bk);
		assertNotNull(images.getImage(bk));

		root.findViewById(R.id.iv_zoom).performClick();
		// Resetting to the default clears BackImgID on the server to "".
		Steps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为默认");
		// imgID is asked again on every poll until the reset shows.
		TestSupport.waitFor(() -> "".equals(TestSupport.<JSONObject>await(cb -> images.imgID(uid, cb)).data.getString("BackImgID")));
	}
}
