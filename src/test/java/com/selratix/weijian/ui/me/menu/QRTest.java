package com.selratix.weijian.ui.me.menu;

import static com.selratix.weijian.ui.me.menu.FriendSteps.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job: a user's QR code (me tab) scanned by another from the add-friend screen sends a request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRTest {

	/**
	 * Composites the code over white and saves it as a PNG temp file. The path stands in for what
	 * the camera sees. PNG is lossless, so the quality argument of 100 does not change the pixels.
	 */
	private static String png(Bitmap code) throws Exception {
		// the code is drawn on the white the screen shows behind it
		Bitmap pic = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(pic);
		c.drawColor(Color.WHITE);
		c.drawBitmap(code, 0, 0, null);
		File f = File.createTempFile("code", ".png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			pic.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f.getPath();
	}

	/** A scan from the add-friend screen with this picture in front of the camera. */
	private static void scan(AddFriendsActivity add, String picture) {
		add.findViewById(R.id.rl_sm).performClick();
		ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), req.intent.getComponent().getClassName());
		// The add screen's request is not run as is. The test builds CaptureActivity from a copy
		// of that intent with the picture added, so the scan decodes the file.
		Activity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(req.intent).putExtra(CaptureActivity.CAMERA_PICTURE, picture)).setup().get();
		// Anything but RESULT_OK means the picture was not decoded, and the result passed back
		// below would carry nothing.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Delivers the capture's reply to the add screen as the answer to its own request.
		shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
	}

	@Test
	public void myCodeScannedByAnotherSendsARequest_unknownCodeGetsTheScreensAnswer() throws Exception {
		FriendSteps.user("13800000062", "阿乙");
		MainActivity main = FriendSteps.main();
		FriendSteps.tab(main, R.id.tv_bottom_me);
		main.findViewById(R.id.ib_qr_code).performClick();
		QRActivity qr = started(QRActivity.class);
		// The code is read off the me tab's image view and saved now, before a second user is set
		// up, because the second user would change what the tab shows.
		String mine = png(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());

		String a = FriendSteps.user("13800000061", "阿甲");
		FriendSteps.tab(main, R.id.tv_bottom_relation);
		main.findViewById(R.id.rl_relation_friends).performClick();
		started(FriendsActivity.class).findViewById(R.id.tv_preview).performClick();
		AddFriendsActivity add = started(AddFriendsActivity.class);

		// A well-formed link whose id no account holds, to reach the screen's "not registered"
		// answer rather than a decode failure.
		BitMatrix m = new QRCodeWriter().encode("http://www.app.example/f/wj999999", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap unknown = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// Renders the matrix one pixel per module: set modules black, the rest white.
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				unknown.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		scan(add, png(unknown));
		TestSupport.waitFor(() -> "对方未注册微见或未绑定帐号".equals(ShadowToast.getTextOfLatestToast()));

		scan(add, mine);
		TestSupport.waitFor(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The request is stored for the owner of the scanned code, so log back in as that user to
		// read it.
		FriendSteps.login("13800000062");
		List<Map<String, String>> got = TestSupport.<List<Map<String, String>>>await(
				cb -> MsgNewController.getInstance(FriendSteps.app()).friend(cb)).data;
		// The first new-friend entry must come from the scanner, whose id `user` returned.
		assertEquals(a, got.get(0).get("UFID"));
	}
}
