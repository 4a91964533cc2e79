package com.selratix.weijian.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The switch: a tap toggles it, a slide sets it by direction, and each change reaches the
 * OnCheckedChangeListener.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideSwitchViewTest {

	private static void gesture(SlideSwitchView view, float fromX, float toX) {
		// Both events carry time 0; only x tells a tap from a slide, at a fixed y of 10.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void tapAndSlideChangeStateThroughListener() {
		SlideSwitchView view = new SlideSwitchView(RuntimeEnvironment.getApplication());
		// A width of 100, so x values of 10, 50 and 90 all fall inside the view.
		view.layout(0, 0, 100, 40);
		final List<Boolean> changes = new ArrayList<>();
		view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changes.add(isChecked);
			}
		});

		gesture(view, 50, 50);   // tap: off -> on
		gesture(view, 90, 90);   // tap: on -> off
		gesture(view, 10, 90);   // slide right: on
		gesture(view, 10, 90);   // slide right again: stays on, no change
		gesture(view, 90, 10);   // slide left: off

		// Five gestures give four changes, because the repeated slide right calls no listener.
		assertEquals(java.util.Arrays.asList(true, false, true, false), changes);
		assertFalse(view.isChecked());
	}
}
