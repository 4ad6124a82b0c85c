package cn.mirero.app.gw.meeting.business;

public class Common
{
	/**
	 * 拼接完整的请求地址
	 * 
	 * @param baseUrl
	 * @param relUrl
	 * @return baseUrl为null时返回null
	 */
	public static String getAbsoluteUrl(String baseUrl, String relUrl)
	{
		return baseUrl != null ? baseUrl.concat(relUrl) : null;
	}
}
