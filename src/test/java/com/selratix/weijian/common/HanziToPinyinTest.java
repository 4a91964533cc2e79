package com.selratix.weijian.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts screens group a name by the first letter of convert(firstChar, false). */
@RunWith(RobolectricTestRunner.class)
public class HanziToPinyinTest {

	@Test
	public void hanGivesUpperCasePinyinAndOtherTextPassesThrough() {
		// false gives upper case and true gives lower case. Non-Han text such as "7" comes back
		// unchanged.
		assertEquals("ZHANG", HanziToPinyin.getInstance().convert("张", false));
		assertEquals("li", HanziToPinyin.getInstance().convert("李", true));
		assertEquals("7", HanziToPinyin.getInstance().convert("7", false));
	}
}
