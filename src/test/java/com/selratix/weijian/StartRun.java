package com.selratix.weijian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selratix.weijian.controller.user.UserController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): the host's part only. It starts the backend's stand-in, launches
 * the app from the manifest's launcher intent and follows the screens it opens; for each it prints
 * the activity's name and visible texts and saves a PNG under target/start/. With -Dstart.phone and
 * -Dstart.password it then registers that account (if new), logs in through the app's own
 * UserController and launches again, and taps each tab of the main screen's bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

	/**
	 * Relative to the working directory the run starts in.
	 */
	private final File out = new File("target/start");
	private int shot;

	@Test
	public void start() throws Exception {
		out.mkdirs();
		TestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// the device: a mounted SD card and a network, as a phone has them at start
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A sticky broadcast is delivered again to any receiver registered later, so screens that
		// start listening after this still see a connectivity change.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		launch(app);

		String phone = System.getProperty("start.phone");
		String password = System.getProperty("start.password");
		// Without both properties, only the logged-out screens are shown.
		if (phone == null || password == null)
			return;
		UserController users = UserController.getInstance(app);
		// The reg reply is ignored, so an existing account simply goes on to login.
		TestSupport.<JSONObject>await(cb -> users.reg(phone, password, true, phone, cb));
		// The ret is printed, not asserted, and the run goes on whatever it is.
		int ret = TestSupport.<JSONObject>await(cb -> users.login(phone, password, true, cb)).ret;
		System.out.println("login " + phone + ": ret=" + ret);
		// A second launch lets the launcher activity find the stored login and move on from there.
		Activity main = launch(app);
		// Null only when the package has no launch intent.
		if (main == null)
			return;
		// each tab of the bottom bar, as a tap would pick it
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.fl_bottom);
		// clickables stops at the first clickable view down each branch, so a tab counts once even
		// if its children are clickable too.
		for (View tab : clickables(bar)) {
			tab.performClick();
			idle(2);
			show(main, "tab");
		}
	}

	/** Launches from the launcher intent and follows each started activity; returns the last one. */
	private Activity launch(Application app) throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity last = null;
		// At most six screens. The loop ends early once a screen starts no further activity, which
		// also stops two screens that keep opening each other.
		for (int i = 0; i < 6 && intent != null; i++) {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			last = Robolectric.buildActivity(c, intent).setup().get();
			// idleFor moves the looper clock on by 5 s, so anything a screen posts with a delay
			// shorter than that runs before the shot.
			idle(5);
			show(last, "screen");
			// Each call takes the intent off the queue, so the same start is never followed twice.
			intent = shadowOf(app).getNextStartedActivity();
		}
		return last;
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void show(Activity activity, String what) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		String name = activity.getClass().getName();
		System.out.println("== " + what + ": " + name);
		System.out.println("   texts: " + texts);
		// createBitmap throws on a zero width or height, and a view that was never laid out
		// measures 0.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The running number keeps the files in order and keeps them apart when one activity is
		// shown twice, e.g. 03-MainActivity.png.
		File png = new File(out, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream os = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("   png: " + png);
	}

	private static void collectTexts(View v, List<String> texts) {
		// A hidden view is skipped along with all its children.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
	}

	private static List<View> clickables(View v) {
		List<View> found = new ArrayList<View>();
		if (v == null || !v.isShown())
			return found;
		if (v.isClickable())
			found.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(clickables(((ViewGroup) v).getChildAt(i)));
		return found;
	}
}
