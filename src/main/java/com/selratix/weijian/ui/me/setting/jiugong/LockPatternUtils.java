package com.selratix.weijian.ui.me.setting.jiugong;

import android.content.Context;

import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.pref.UserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture password as text: one digit per dot, 1-9 row by row (top left "1", bottom right "9"),
 * in the order drawn. The saved text is the user's hand password (local preference and server).
 */
public class LockPatternUtils {

	private Context mContext;

	public LockPatternUtils(Context context) {
		// Holding the application context keeps no activity alive through this object.
		mContext = context.getApplicationContext();
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder(pattern.size());
		// Row 1, column 2 gives '1' + 1*3 + 2 = '6'.
		for (LockPatternView.Cell cell : pattern)
			sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
		return sb.toString();
	}

	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>(string.length());
		for (int i = 0; i < string.length(); i++) {
			// This is the reverse of patternToString: '6' gives n = 5, which is row 1, column 2.
			// Only the digits '1' to '9' map onto grid cells.
			int n = string.charAt(i) - '1';
			pattern.add(LockPatternView.Cell.of(n / 3, n % 3));
		}
		return pattern;
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		UserController.getInstance(mContext).setHandPwd(patternToString(pattern), null);
	}

	/** Whether the pattern is the saved hand password. */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		// This is an exact text match, so the same dots must be drawn in the same order.
		return patternToString(pattern).equals(UserPreference.getInstance(mContext).getHandPwd());
	}
}
