package com.mirero.ecloud.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import opensource.jpinyin.PinyinHelper;

/**
 * 字符串工具: display truncation and pinyin ordering.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * The text cut to maxLen characters with "..." appended when it is longer; null gives "".
	 */
	public static String getStrSub(int maxLen, String text) {
		if (text == null) {
			return "";
		}
		if (text.length() <= maxLen) {
			return text;
		}
		return text.substring(0, maxLen) + "...";
	}

	/**
	 * The texts sorted by their pinyin (Chinese characters by sound, others as they are): ascending
	 * for type 1, descending otherwise. The list passed in is not changed.
	 */
	public static List<String> getPinyinSort(List<String> list, final int type) {
		final PinyinHelper helper = new PinyinHelper();
		List<String> sorted = new ArrayList<String>(list);
		Collections.sort(sorted, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int result = helper.getPinYin(a).compareToIgnoreCase(helper.getPinYin(b));
				return type == 1 ? result : -result;
			}
		});
		return sorted;
	}
}
