package com.selratix.weijian.ui.me.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.me.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About, from the me tab: the installed version. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheVersion() {
		Steps.login("13900000601");
		MainActivity main = Steps.meTab();
		main.findViewById(R.id.rl_about).performClick();
		ActivityAbout about = Steps.started(ActivityAbout.class);
		// The build's version name is expected to be "1.0". Changing it breaks this check.
		assertEquals(about.getString(R.string.about_version, "1.0"),
				((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}
