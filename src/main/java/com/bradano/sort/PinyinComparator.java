package com.bradano.sort;

import com.bradano.entity.Province;

import java.util.Comparator;

/**
 * Orders cities by their index letter, "#" last, then by the pinyin of their names.
 */
public class PinyinComparator implements Comparator<Province> {

	private final CharacterParser characterParser = CharacterParser.getInstance();

	@Override
	public int compare(Province o1, Province o2) {
		String s1 = o1.getSort(), s2 = o2.getSort();
		// Different letters: "#" sorts after every letter, and other letters use plain string
		// order. Same letter: the whole names are compared by pinyin, so 长沙 "changsha" comes
		// before 重庆 "chongqing".
		if (!s1.equals(s2)) {
			if (s1.equals("#")) {
				return 1;
			} else if (s2.equals("#")) {
				return -1;
			}
			return s1.compareTo(s2);
		}
		return characterParser.getSelling(o1.getName()).compareTo(characterParser.getSelling(o2.getName()));
	}
}
