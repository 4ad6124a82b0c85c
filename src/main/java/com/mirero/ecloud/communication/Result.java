/*
 * Static map from login result code to message text, filled once when the class loads; a code not
 * in the map gives null from get, e.g. get(1).
 */
package com.mirero.ecloud.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录结果码对应的提示文字（结果码见 CommunicationService 的 onLogin）。
 */
public class Result {

	public static final Map<Integer, String> ResultMessage = new HashMap<Integer, String>();

	static {
		ResultMessage.put(0, "登录成功");
		ResultMessage.put(3, "用户名不存在");
		ResultMessage.put(4, "密码错误");
		ResultMessage.put(12, "帐号已被禁用");
	}
}
