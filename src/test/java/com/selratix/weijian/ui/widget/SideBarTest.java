package com.selratix.weijian.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The index bar reports the letter under the finger (A-Z then #), once per change, and shows it
 * until the finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@Test
	public void letterUnderFingerReachesListener() {
		SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
		// The bar is 270 px tall, so each of the 27 letters gets a 10 px band. The letter under
		// the finger is y / 10: 5 gives A, 25 gives C, 265 gives #.
		bar.layout(0, 0, 20, 270); // 27 letters, 10 px each
		TextView shown = new TextView(RuntimeEnvironment.getApplication());
		bar.setTextView(shown);
		final List<String> letters = new ArrayList<>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});

		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		// 8 px is still in band 0, so a second A must not reach the listener.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 8, 0));
		// This jumps from band 0 to band 2, so B is never reported.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 25, 0));
		assertEquals("C", shown.getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());
		// 265 px falls in band 26, the last one, which is #.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 265, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 265, 0));

		assertEquals(java.util.Arrays.asList("A", "C", "#"), letters);
		assertEquals(View.INVISIBLE, shown.getVisibility());
	}
}
