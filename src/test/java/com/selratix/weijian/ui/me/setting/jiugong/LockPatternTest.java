package com.selratix.weijian.ui.me.setting.jiugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.selratix.weijian.pref.UserPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gesture password: a stroke over the grid becomes the dots' digits in drawing order, which
 * is what is saved and later checked.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Touch at the centre of (row, column) on a 300 x 300 grid. */
	private static MotionEvent touch(int action, int row, int column) {
		// Column sets x and row sets y, each at the centre of a 100-pixel cell, so row 2, column 1
		// is touched at (150, 250).
		return MotionEvent.obtain(0, 0, action, 50 + column * 100, 50 + row * 100, 0);
	}

	@Test
	public void strokeIsReportedAsDigitsInDrawingOrder() {
		LockPatternView view = new LockPatternView(context);
		// Without a layout the view has no size and no touch would land on a cell.
		view.layout(0, 0, 300, 300);
		final List<List<LockPatternView.Cell>> detected = new ArrayList<>();
		view.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				detected.add(pattern);
			}
		});
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 1));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0)); // already drawn: not again
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 2));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 1));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 2, 1));

		// Only the lifting of the finger reports the pattern, and it reports it once.
		assertEquals(1, detected.size());
		String pwd = LockPatternUtils.patternToString(detected.get(0));
		// Each dot's digit is row * 3 + column + 1, so (0,0), (1,1), (2,2), (2,1) give 1, 5, 9, 8.
		assertEquals("1598", pwd);
		// The string turns back into the same cells, so a saved password can be compared as a
		// pattern.
		assertEquals(detected.get(0), LockPatternUtils.stringToPattern(pwd));
	}

	@Test
	public void savedPatternIsTheHandPasswordThatChecks() {
		LockPatternUtils utils = new LockPatternUtils(context);
		List<LockPatternView.Cell> pattern = LockPatternUtils.stringToPattern("7415");
		utils.saveLockPattern(pattern);

		assertEquals("7415", UserPreference.getInstance(context).getHandPwd());
		assertTrue(utils.checkPattern(pattern));
		// The same four dots in another order must not check, because order is part of the
		// password.
		assertFalse(utils.checkPattern(LockPatternUtils.stringToPattern("5147")));
	}
}
