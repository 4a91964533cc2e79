package com.selratix.weijian.ui.relation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.ui.me.menu.FriendsActivity;
import com.selratix.weijian.zxing.CaptureActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The steps the device tests share: a QR picture handed to the camera, a scan from a screen, a
 * device bound by its admin through the controller, and the device's page opened from the
 * relation tab's friends list, where devices stand as DType 1 rows.
 */
public final class DeviceSteps {

	/**
	 * Static steps only; never instantiated.
	 */
	private DeviceSteps() {
	}

	/** A PNG of the QR code for text, as the camera would photograph it. */
	public static String qrPicture(String text) throws Exception {
		// Encoding at 240x240 gives a 240x240 matrix, so each module maps to one pixel of the
		// bitmap below.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		// A set matrix bit is a dark module and is painted black; every other pixel is white.
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		// A temp file, because the capture screen reads the picture from the path passed as
		// CAMERA_PICTURE.
		File f = File.createTempFile("qrcode", ".png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			// PNG is lossless, so the modules reach the decoder unchanged; the quality 100 has no
			// effect for PNG.
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f.getPath();
	}

	/** Taps the screen's add button, points the camera at a QR code of text and hands the result back. */
	public static void scan(Activity screen, String text) throws Exception {
		screen.findViewById(R.id.bt_add).performClick();
		Intent cap = shadowOf(Steps.app()).getNextStartedActivity();
		// The add button must open the capture screen, or the scan below has nothing to answer.
		assertEquals(CaptureActivity.class.getName(), cap.getComponent().getClassName());
		// The capture screen is built by hand from a copy of the started intent plus the picture
		// path, and it decodes the picture during setup.
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(cap).putExtra(CaptureActivity.CAMERA_PICTURE, qrPicture(text))).setup().get();
		// The screen has finished, so its result code and intent are set.
		assertTrue(c.isFinishing());
		// Hands the capture result back to the screen as if the capture screen had returned.
		shadowOf(screen).receiveResult(cap, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Waits for the next started activity and checks its class. */
	public static Intent nextStarted(Class<?> cls) {
		// Polls with peek so nothing is consumed while waiting; the get below then takes the
		// intent off the queue.
		TestSupport.waitFor(() -> shadowOf(Steps.app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(Steps.app()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Presses a button of the latest alert dialog. */
	public static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Runs what the button's click posted before the caller goes on.
		Steps.idle();
	}

	/**
	 * Confirms the latest alert dialog with its positive button.
	 */
	public static void ok() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The logged-in user binds the device of this IMEI as its admin; returns the device id. */
	public static String bindAsAdmin(String imei, String sim) throws Exception {
		DeviceController dc = DeviceController.getInstance(Steps.app());
		JSONObject st = TestSupport.<JSONObject>await(cb -> dc.checkBind(imei, cb)).data;
		// Status 0 is required: the device must be unbound before this step binds it.
		assertEquals(0, st.getInt("status"));
		String id = st.getString("DeviceID");
		// ret 0 means the bind succeeded; any other value fails the test here.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> dc.bind(id, sim, cb)).ret);
		return id;
	}

	/** The logged-in user, a family number of the device, joins it. */
	public static void join(String imei) {
		DeviceController dc = DeviceController.getInstance(Steps.app());
		assertEquals(0, TestSupport.<JSONObject>await(cb -> dc.identified(imei, cb)).ret);
	}

	public static void loginAgain(String phone) {
		UserController users = UserController.getInstance(Steps.app());
		// Signs in with the fixed password abc123, so the account must already exist with that
		// password.
		assertEquals(0, TestSupport.<JSONObject>await(cb -> users.login(phone, "abc123", true, cb)).ret);
	}

	/** The logged-in user's friends and devices, as the app loads them on start (the controllers are shared by the users a test switches between). */
	public static void reloadFriends() {
		FriendController fc = FriendController.getInstance(Steps.app());
		// The returned list is ignored; the call is made only for the reload it performs.
		TestSupport.<java.util.List<java.util.Map<String, String>>>await(cb -> fc.allInfo(cb));
	}

	/** Relation tab, friends, the device's row: the device's page. */
	public static DevicesItemActivity openDevicePage(String deviceId) {
		FriendController fc = FriendController.getInstance(Steps.app());
		// Reloads first so the controller's list holds the device before its position is looked
		// up.
		reloadFriends();
		Steps.mainTab(R.id.tv_bottom_relation).findViewById(R.id.rl_relation_friends).performClick();
		FriendsActivity friends = Steps.started(FriendsActivity.class);
		ListView lv = (ListView) friends.findViewById(R.id.lv_friends);
		int pos = -1;
		// The row position comes from the controller's list, so the friends screen must show its
		// rows in that same order; on a duplicate id the last match wins.
		for (int i = 0; i < fc.getAllFriends().size(); i++)
			if (fc.getAllFriends().get(i).getFriendId().equals(deviceId))
				pos = i;
		assertTrue("device not in the friends list", pos >= 0);
		// The position doubles as the item id for the click.
		lv.performItemClick(lv, pos, pos);
		DevicesItemActivity page = Steps.started(DevicesItemActivity.class);
		assertNotNull(page.findViewById(R.id.tv_name));
		return page;
	}
}
