package com.selratix.weijian.ui.me.menu;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback from the discovery tab: an empty text is refused, a text is sent (system/advice). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void emptyRefusedThenSent() {
		Steps.login("13900000501");
		MainActivity main = Steps.mainTab(R.id.tv_bottom_discovery);
		main.findViewById(R.id.ll_disc_menu_feed).performClick();
		FeedbackActivity fb = Steps.started(FeedbackActivity.class);
		// With no text the send is refused with feed_back_str8 and nothing is sent.
		fb.findViewById(R.id.tv_preview).performClick();
		Steps.toast(fb.getString(R.string.feed_back_str8));
		((EditText) fb.findViewById(R.id.et_feedback)).setText("定位很准");
		((EditText) fb.findViewById(R.id.et_contact)).setText("13900000501");
		fb.findViewById(R.id.tv_preview).performClick();
		Steps.toast(fb.getString(R.string.feed_back_str9));
		// After a successful send the screen finishes itself.
		assertTrue(fb.isFinishing());
	}
}
