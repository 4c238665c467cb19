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
		String s1 = o1.getSort() == null ? "#" : o1.getSort();
		String s2 = o2.getSort() == null ? "#" : o2.getSort();
		if (!s1.equals(s2)) {
			if (s1.equals("#")) {
				return 1;
			} else if (s2.equals("#")) {
				return -1;
			}
			return s1.compareTo(s2);
		}
		return key(o1).compareTo(key(o2));
	}

	private String key(Province province) {
		return province.getName() == null ? "" : characterParser.getSelling(province.getName());
	}
}
