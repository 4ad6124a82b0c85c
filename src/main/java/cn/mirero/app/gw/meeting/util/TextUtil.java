/*
 * Wraps a string in a new SpannableString carrying one span over a character range, either bold or
 * a fixed small size.
 */
package cn.mirero.app.gw.meeting.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

/**
 * 文字样式工具：对字符串的 [start, end) 部分加粗或改变字号，flags 为 Spanned 的 SPAN_* 标志
 */
public class TextUtil {

	/** setSize 设置的字号(dp) */
	private static final int SMALL_TEXT_SIZE = 12;

	public static SpannableString setBold(String text, int start, int end, int flags) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
		return ss;
	}

	public static SpannableString setSize(String text, int start, int end, int flags) {
		SpannableString ss = new SpannableString(text);
		// The true argument makes AbsoluteSizeSpan read 12 as dp rather than pixels. Each call
		// builds a fresh SpannableString, so these methods cannot combine bold and size.
		ss.setSpan(new AbsoluteSizeSpan(SMALL_TEXT_SIZE, true), start, end, flags);
		return ss;
	}
}
