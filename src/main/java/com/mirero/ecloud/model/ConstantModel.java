package com.mirero.ecloud.model;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常量表
 * The emoticon tables (the faces offered by the chat screen and the [/name] codes that stand for
 * them in a message), the message types this client can show, and small helpers for group ids,
 * schedule reminder names and input checks.
 */
public final class ConstantModel {

	/**
	 * 普通表情
	 */
	public static final int[] common_face_array = { R.drawable.face_weixiao, R.drawable.face_piezui,
			R.drawable.face_se, R.drawable.face_fadai, R.drawable.face_deyi, R.drawable.face_liulei,
			R.drawable.face_haixiu, R.drawable.face_bizui, R.drawable.face_shui, R.drawable.face_daku,
			R.drawable.face_ganga, R.drawable.face_fanu, R.drawable.face_tiaopi, R.drawable.face_ciya,
			R.drawable.face_jingya, R.drawable.face_nanguo, R.drawable.face_ku, R.drawable.face_lenghan,
			R.drawable.face_zhuakuang, R.drawable.face_tu, R.drawable.face_touxiao, R.drawable.face_keai,
			R.drawable.face_baiyan, R.drawable.face_aoman };

	private static final String[] common_face_names = { "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞",
			"闭嘴", "睡", "大哭", "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐", "偷笑",
			"可爱", "白眼", "傲慢" };

	/**
	 * 牛牛表情
	 */
	public static final int[] niu_face_array = { R.drawable.niu_haha, R.drawable.niu_daku,
			R.drawable.niu_haixiu, R.drawable.niu_shengqi, R.drawable.niu_yun, R.drawable.niu_zaijian,
			R.drawable.niu_jiayou, R.drawable.niu_dianzan };

	private static final String[] niu_face_names = { "牛哈哈", "牛大哭", "牛害羞", "牛生气", "牛晕", "牛再见", "牛加油",
			"牛点赞" };

	/**
	 * drawable id -> face name
	 */
	public static final Map<Integer, String> face_name_mapping = new HashMap<Integer, String>();

	/**
	 * face name -> drawable id
	 */
	public static final Map<String, Integer> name_face_mapping = new HashMap<String, Integer>();

	/**
	 * 客户端能显示的消息类型: 0 文本, 1 图片, 2 语音, 3 视频, 4 文件, 7 长文本, 50 撤回
	 */
	public static final Map<Integer, String> MessageTypeSet = new HashMap<Integer, String>();

	static {
		for (int i = 0; i < common_face_array.length; i++) {
			face_name_mapping.put(common_face_array[i], common_face_names[i]);
			name_face_mapping.put(common_face_names[i], common_face_array[i]);
		}
		for (int i = 0; i < niu_face_array.length; i++) {
			face_name_mapping.put(niu_face_array[i], niu_face_names[i]);
			name_face_mapping.put(niu_face_names[i], niu_face_array[i]);
		}
		MessageTypeSet.put(0, "text");
		MessageTypeSet.put(1, "image");
		MessageTypeSet.put(2, "voice");
		MessageTypeSet.put(3, "video");
		MessageTypeSet.put(4, "file");
		MessageTypeSet.put(7, "longtext");
		MessageTypeSet.put(50, "recall");
	}

	private ConstantModel() {
	}

	/**
	 * A new group id made by the creator: its user id followed by the low ten digits of the
	 * current time in milliseconds, so ids of one creator differ and stay within 20 characters.
	 */
	public static String getGroupId(int userid) {
		long time = System.currentTimeMillis() % 10000000000L;
		return String.format("%d%010d", userid, time);
	}

	/**
	 * The name of a schedule reminder type (0 none, 1 at start, 2 ten minutes, 3 half an hour, 4 an
	 * hour, 5 a day before), as the reminder choices of R.array.schedule_type.
	 */
	public static String getScheduleType(int type) {
		String[] types = ECloudApp.getAppInstance().getResources().getStringArray(R.array.schedule_type);
		if (type < 0 || type >= types.length) {
			return types[0];
		}
		return types[type];
	}

	/**
	 * Whether the text holds only Chinese characters.
	 */
	public static boolean isChinese(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		return Pattern.matches("[\\u4e00-\\u9fa5]+", str);
	}

	/**
	 * Whether typed search text is accepted: only letters, digits, Chinese characters, white space
	 * (a typed newline included) and the characters . _ @ - that user codes and mail addresses use.
	 * The search fields cut off text for which this is false.
	 */
	public static boolean isSymbol(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		return Pattern.matches("[a-zA-Z0-9\\u4e00-\\u9fa5\\s._@-]+", str);
	}
}
