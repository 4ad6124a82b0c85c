/*
 * Performs the two login requests. clientLogin sends the credentials, device and push-registration
 * details through the shared SyncHttp client and returns the reply as a JSONObject. verify posts a
 * user name and password as a UTF-8 form through its own short-lived HttpClient and returns the
 * raw body text. Because clientLogin uses SyncHttp's client, any sessionId header in its reply is
 * stored by SyncHttp's response interceptor and sent on later requests; verify's separate client
 * neither sends nor stores that header. Both report failure by returning null.
 */
package cn.mirero.app.gw.meeting.business;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Common
{
	private static final String TAG = Login.class.getSimpleName();
	
	/**
	 * client登录的方法，会设置sessionId
	 * 
	 * @param baseUrl
	 * @param username
	 * @param password
	 */
	public static JSONObject clientLogin(String baseUrl, String username,
			String password, String passwordOriginal, int deviceType,
			String deviceID, String geTuiAppId, String geTuiClientId,
			String pushLogo, String phoneType, String phoneSystemVersion,
			String appVersion)
	{
		RequestParams params = new RequestParams();
		params.put("deviceType", "" + deviceType);
		params.put("deviceID", deviceID);
		params.put("geTuiAppId", geTuiAppId);
		params.put("geTuiClientId", geTuiClientId);
		params.put("pushLogo", pushLogo);
		params.put("phoneType", phoneType);
		params.put("phoneSystemVersion", phoneSystemVersion);
		params.put("appVersion", appVersion);
		// Name, password and a millisecond timestamp go into the URL itself, e.g.
		// clientLogin?loginName=u&passwd=p&time=<current millis>, with the values inserted as
		// given.
		String func = "clientLogin?" + "loginName=" + username + "&passwd="
				+ password + "&time=" + Calendar.getInstance().getTimeInMillis();
		String url = getAbsoluteUrl(baseUrl, func);
		
		// addKey is false because the URL already carries loginName and passwd; the device and
		// push fields travel as the POST body built from params.
		return (JSONObject) SyncHttp.doPost(url, false, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						JSONObject object = null;
						// A null body yields null; text that is not valid JSON is printed and also
						// yields null.
						if (strRes != null)
						{
							try
							{
								object = NBSJSONObjectInstrumentation.init(strRes);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						return object;
					}
				});
	}
	
	/**
	 * 登陆验证
	 * 
	 * @param baseUrl
	 * @param name
	 *            ：登陆用的用户名
	 * @param pass
	 */
	public static String verify(String baseUrl, String name, String pass)
	{
		// A null base URL, name or password returns null before any client is created.
		if (null == baseUrl)
			return null;
		String url = baseUrl + "verifiAppLogin.do";
		if ((null == name) || (null == pass))
			return null;
		// A fresh client is used, so the shared SyncHttp client's sessionId interceptors and
		// timeouts do not apply here.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("x-wap-profile", "");
		// 设置参数
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("userName", name));
		formParams.add(new BasicNameValuePair("password", pass));
		UrlEncodedFormEntity entity = null;
		try
		{
			// If the charset were rejected, entity would stay null and the POST would go out with
			// no body.
			entity = new UrlEncodedFormEntity(formParams, "UTF-8");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		httpPost.setEntity(entity);
		
		try
		{
			HttpResponse resp = null;
			if (!(httpClient instanceof HttpClient))
			{
				resp = httpClient.execute(httpPost);
			} else
			{
				// DefaultHttpClient implements HttpClient, so this instrumented branch is the one
				// that runs.
				resp = NBSInstrumentation.execute(
						(HttpClient) httpClient, httpPost);
			}
			// Integer division accepts the whole 2xx range: 200 and 204 both give 2, while 302
			// gives 3 and returns null.
			if (resp.getStatusLine().getStatusCode() / 100 != 2
					|| resp.getEntity() == null)
				return null;
			InputStream initIn = resp.getEntity().getContent();
			BufferedInputStream bs = new BufferedInputStream(initIn);
			BufferedReader ir = new BufferedReader(new InputStreamReader(bs,
					"UTF-8"));
			StringBuffer result = new StringBuffer("");
			String str = "";
			// readLine strips line terminators, so a multi-line body comes back joined into one
			// line.
			while ((str = ir.readLine()) != null)
				result.append(str);
			
			return result.toString();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			// Runs on every exit, including the returns inside try, releasing this per-call
			// client's connections after the body has been read.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
