package cn.mirero.app.gw.meeting.business;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 解析工具：JSON 对象转为 bean，JSON 数组转为 List
 */
public class GsonUtils
{
	private static final Gson gson = new Gson();
	
	/**
	 * JSON 对象字符串转为指定类的对象，空串返回null
	 */
	public static Object string2Object(String json, Class<?> c)
	{
		return gson.fromJson(json, c);
	}
	
	/**
	 * JSON 数组字符串转为 type (TypeToken) 所指的 List，空串返回null
	 */
	public static Object string2List(String json, Type type)
	{
		return gson.fromJson(json, type);
	}
}
