/*
 * Singleton that converts text character by character into lower-case pinyin without tones through
 * pinyin4j, writing ü as v. Characters pinyin4j gives no reading for, such as Latin letters or
 * digits, are appended unchanged.
 */
package com.bradano.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into lower-case pinyin without tones; other characters are kept as they are. Characters
 * with several readings take the one they have in city names (厦门, 长沙, 重庆).
 */
public class CharacterParser {

	/**
	 * PLACE_CHARS and PLACE_READINGS pair by index, so the two must keep the same order and
	 * length.
	 */
	private static final String PLACE_CHARS = "厦长重";
	private static final String[] PLACE_READINGS = { "xia", "chang", "chong" };
	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// The place table is checked before pinyin4j's answer, so 长 in 长沙 yields chang
			// whatever order pinyin4j lists its readings in.
			int place = PLACE_CHARS.indexOf(c);
			if (place >= 0) {
				buffer.append(PLACE_READINGS[place]);
			} else if (pinyin != null && pinyin.length > 0) {
				// Any other character with several readings takes only the first one returned.
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
