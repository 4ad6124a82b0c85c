// Stand-in for the vendored opensource.jpinyin.PinyinHelper (no registry serves this package). It
// hands on to the served jpinyin (com.github.stuxuhai.jpinyin), whose API is static only.
package opensource.jpinyin;

import com.github.stuxuhai.jpinyin.PinyinFormat;

public class PinyinHelper {

	/** The name's full pinyin without tones or separators, e.g. "张三" gives "zhangsan". */
	public String getPinYin(String text) {
		return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(text, "", PinyinFormat.WITHOUT_TONE);
	}
}
