/*
 * Regex helpers that convert between HTML and bracketed chat markers, where "[/name]" is an
 * emoticon and "[#name]" is an image. transformTohtml rewrites the last remaining marker into an
 * img tag and recurses until no marker matches. findImages and findEmoticon pass each marker
 * through that path and substitute the results. replaceHtmlTag goes the other way, turning a tag
 * attribute back into a marker.
 */
package com.mirero.ecloud.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlRegexpUtil {
	/**
	 * 过滤文本中的 HTML 标签
	 * 
	 * @param str
	 * @return 过滤后的文本
	 */
	public static String fiterHtmlTag(String str, String tag) {
		// tag is inserted into the pattern unescaped, and \s+ requires whitespace after the name.
		// So "<p class=x>" is removed, but "<p>" and closing tags stay.
		String regxp = "<\\s*" + tag + "\\s+([^>]*)\\s*>";
		Pattern pattern = Pattern.compile(regxp);
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result = matcher.find();
		while (result) {
			matcher.appendReplacement(sb, "");
			result = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 得到 html 中 img标签的src配置，返回结果以<img src=*?> 形式返回
	 * 
	 * @param message
	 * @return Map<img src =*?>
	 */
	public static HashMap<Integer, String> getImageSrc(String message) {
		// Keys are start offsets: "hi<img src=a>" gives {2="<img src=a>"}. HashMap iteration does
		// not follow offset order.
		HashMap<Integer, String> images = new HashMap<Integer, String>();
		String regxp_img = "<\\s*img\\s+([^>]+)\\s*>";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(message);
		boolean flag = m.find();
		while (flag) {
			String findStr = m.group();
			int start = m.start();
			images.put(start, findStr);
			flag = m.find();
		}
		return images;
	}

	/**
	 * 从图片标签获取图片的src
	 * 
	 * @param img
	 * @return
	 */
	public static String getImageSrcText(String img) {
		String str_src = "";
		// Only a quoted value made of word characters, '/', '-' and '.' matches. src="a/b.png"
		// yields "a/b.png"; a value containing a space or ':' yields "".
		Pattern p = Pattern
		.compile("<img[^>]*src\\s*=\\s*['\"]([\\w/\\-\\.]*)['\"][^>]*");
		Matcher m = p.matcher(img);
		if (m.find()) {
			str_src = m.group(1);
		}
		return str_src;
	}

	/**
	 * 替换 html 标签内的某一属性值
	 * 
	 * @param str
	 *            : 要替换内容的源字符串
	 * @param beforeTag
	 *            : 要替换内容的标签名
	 * @param tagAttrib
	 *            : 要替换内容的标签的属性名
	 * @param startTag
	 *            : 要替换内容的标签的属性值的前部分
	 * @param endTag
	 *            : 要替换内容的标签的属性值的后部分
	 * @return 替换内容后的字符串
	 */
	public static String replaceHtmlTag(String str, String beforeTag,
			String tagAttrib, String startTag, String endTag) {
		String regxpForTag = "<\\s*" + beforeTag + "\\s+([^>]*)\\s*>";
		String regxpForTagAttrib = tagAttrib + "=\"([^\"]+)\"";
		Pattern patternForTag = Pattern.compile(regxpForTag);
		Pattern patternForAttrib = Pattern.compile(regxpForTagAttrib);
		Matcher matcherForTag = patternForTag.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result = matcherForTag.find();
		while (result) {
			StringBuffer sbreplace = new StringBuffer();
			// Each tag becomes sbreplace: the attribute text before tagAttrib plus the marker,
			// with the rest of the tag dropped. A tag without tagAttrib="value" in double quotes
			// is replaced by nothing.
			Matcher matcherForAttrib = patternForAttrib.matcher(matcherForTag
					.group(1));
			if (matcherForAttrib.find()) {
				String content = matcherForAttrib.group(1);
				String mstartTag;
				// With endTag "]", src="f.jpg" becomes "[#f.jpg]", while src="smile" with startTag
				// "[/" becomes "[/smile]".
				if (content.contains(".")) {
					mstartTag = "[#";
				} else {
					mstartTag = startTag;
				}

				matcherForAttrib.appendReplacement(sbreplace, Matcher.quoteReplacement(mstartTag
						+ content + endTag));
			}
			matcherForTag.appendReplacement(sb, Matcher.quoteReplacement(sbreplace.toString()));
			result = matcherForTag.find();
		}
		matcherForTag.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 获取文本消息中的表情，替换成img标签
	 * 
	 * @param str
	 * @return string 带img表情符的文本
	 * */
	private static final String regxp = "(.*)\\[/([^\\]]*)\\](.*)";
	/**
	 * The greedy leading (.*) makes each pattern match the last marker first.
	 */
	private static final String regxp_a = "(.*)\\[#(.*)\\](.*)";
	private static final String emoticon_regxp = "(.*)\\[/(.*)\\](.*)";
	private static final String image_regxp = "(.*)\\[#(.*)\\](.*)";

	/**
	 * "a[/x]b[/y]" becomes "a[/x]b<img src="y"/>" and then "a<img src="x"/>b<img src="y"/>". The
	 * name is HTML-encoded.
	 */
	public static String transformTohtml(String str) {
		String msg = str;
		Pattern p = Pattern.compile(regxp);
		Matcher m = p.matcher(str);
		if (m.find()) {
			String before = m.group(1);
			String name = m.group(2);
			String after = m.group(3);
			msg = transformTohtml(before + "<img src=\"" + TextUtils.htmlEncode(name) + "\"/>" + after, p);
		}
		return msg;

	}

	/**
	 * The caller's pattern must define three groups: before, name and after.
	 */
	public static String transformTohtml(String str, String regxp) {
		String msg = str;
		Pattern p = Pattern.compile(regxp);
		Matcher m = p.matcher(str);
		if (m.find()) {
			String before = m.group(1);
			String name = m.group(2);
			String after = m.group(3);
			msg = transformTohtml(before + "<img src=\"" + TextUtils.htmlEncode(name) + "\"/>" + after, p);
		}
		return msg;
	}

	private static String transformTohtml(String str, Pattern p) {
		String msg = str;
		Matcher m = p.matcher(str);
		if (m.find()) {
			String before = m.group(1);
			String name = m.group(2);
			String after = m.group(3);
			msg = transformTohtml(before + "<img src=\"" + TextUtils.htmlEncode(name) + "\"/>" + after, p);
		}
		return msg;
	}

	public static String FilterHtml(String str) {
		// The lookahead keeps any tag whose text right after '<' starts with br or img. So
		// "<p>hi<br/></p>" gives "hi<br/>".
		return str.replaceAll("<(?!br|img)[^>]+>", "").trim();
	}

	/**
	 * Removes every "[#name]" marker together with its name and keeps the text around them.
	 */
	public static String transformTohtmlA(String str) {

		String msg = str;
		Pattern p = Pattern.compile(regxp_a);
		Matcher m = p.matcher(str);
		if (m.find()) {
			String before = m.group(1);
			String name = m.group(2);
			String after = m.group(3);
			// "a[#x]b[#y]c" becomes "a[#x]bc", then "abc".
			msg = transformTohtmlA(before + after, p);
		}
		return msg;

	}

	private static String transformTohtmlA(String str, Pattern p) {
		String msg = str;
		Matcher m = p.matcher(str);
		if (m.find()) {
			String before = m.group(1);
			String name = m.group(2);
			String after = m.group(3);
			msg = transformTohtmlA(before + after, p);
		}
		return msg;
	}

	/**
	 * 查找file图片
	 * 
	 * @param message
	 * @return
	 */
	public static String findImages(String message) {
		HashMap<String, String> images = new HashMap<String, String>();
		String imagemsg = message;
		// Keys are marker text, so a repeated marker is converted once and replace swaps every
		// occurrence. "see [#a.png]" gives "see <img src="a.png"/>".
		String regxp_img = "\\[#[^\\]]+]";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(message);
		boolean flag = m.find();
		while (flag) {
			String findStr = m.group();
			String imgsrc = HtmlRegexpUtil.transformTohtml(findStr,
					image_regxp);
			images.put(findStr, imgsrc);
			flag = m.find();
		}
		for (Map.Entry<String, String> entry : images.entrySet()) {
			imagemsg = imagemsg.replace(entry.getKey(), entry.getValue());
		}
		return imagemsg;
	}

	/**
	 * 查找表情
	 * 
	 * @param message
	 * @return
	 */
	public static String findEmoticon(String message) {
		HashMap<String, String> emoticons = new HashMap<String, String>();
		String emoticonmsg = message;
		String regxp_img = "\\[/[^\\]]+]";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(message);
		boolean flag = m.find();
		String emoticonsrc;
		while (flag) {
			String findStr = m.group();
			emoticonsrc = HtmlRegexpUtil.transformTohtml(m.group(),
					emoticon_regxp);
			emoticons.put(findStr, emoticonsrc);
			flag = m.find();
		}
		for (Map.Entry<String, String> entry : emoticons.entrySet()) {
			emoticonmsg = emoticonmsg.replace(entry.getKey(), entry.getValue());
		}
		return emoticonmsg;
	}
}
