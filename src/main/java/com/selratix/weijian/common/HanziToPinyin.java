package com.selratix.weijian.common;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音（用 ICU 的 Han-Latin 转写），供通讯录按首字母分组。
 */
public class HanziToPinyin {

	private static HanziToPinyin instance;

	/**
	 * Han-Latin gives toned pinyin, and Latin-ASCII then strips the tone marks. android.icu
	 * requires API level 24.
	 */
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/**
	 * @param lowerCase false 时返回大写拼音
	 */
	public String convert(String input, boolean lowerCase) {
		// Syllable spaces are removed, so "中国" becomes "ZHONGGUO" in upper case.
		String pinyin = transliterator.transliterate(input).replace(" ", "");
		return lowerCase ? pinyin.toLowerCase(Locale.US) : pinyin.toUpperCase(Locale.US);
	}
}
