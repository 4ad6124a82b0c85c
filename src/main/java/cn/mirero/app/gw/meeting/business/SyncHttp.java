/*
 * Runs blocking HTTP requests over one shared DefaultHttpClient and hands each successful body to
 * a caller-supplied ResponseHandler, whose return value becomes the call's result. The static
 * initializer sets the connect and read timeouts, then builds the client with a request and a
 * response interceptor that share session state through Const.sessionId. Each response's sessionId
 * header is saved there, and each later request sends it back. doGet and doPost can attach the
 * stored login name and the fixed passwd value, and both catch exceptions and return null.
 * uploadFile and the helpers build query strings and parameter lists.
 */
package cn.mirero.app.gw.meeting.business;

import android.text.TextUtils;
import android.util.Log;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OaApplication;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class SyncHttp
{
	private static final String TAG = SyncHttp.class.getSimpleName();
	
	/**
	 * Shared by doGet and doPost, so the interceptors and timeouts set in the static block apply
	 * to both; it is created once per class load.
	 */
	private static DefaultHttpClient httpClient = null;
	
	/**
	 * Set only by setHttpTimeOut, which has to run before the client is constructed from it.
	 */
	private static HttpParams httpParams = null;
	
	/**
	 * Fixed value sent as passwd by addDefaultParams, and by doPost when addKey is true; unlike
	 * the login name, it is not read from stored preferences.
	 */
	private static String mUserPwd = "K5IEiskXsQpBnWMMirwVI5XisDOOuvSpFbDN4DDQoKqq4JaYpJAwYp16r8zEMGRUU7ei2z9M7x0W%0AzTqLH01JXsNayydK2J8FiZlBenrHw4zT4QCpR9Ub41D6Ruvu1qkN47%2FcPGlXn%2B7iMFWchHco8Fa3%0AArFXu4emLEUP60BqbCw%3D";
	
	/**
	 * Header name used both to send the session and to capture it from responses.
	 */
	private static final String SESSIONID = "sessionId";
	
	static
	{
		// Runs first so that httpParams holds the 10 s connect and 30 s read timeouts when the
		// client is built from it on the next line.
		SyncHttp.setHttpTimeOut(10000, 30000);
		httpClient = new DefaultHttpClient(httpParams);
		httpClient.addRequestInterceptor(new HttpRequestInterceptor()
		{
			public void process(final HttpRequest request,
					final HttpContext context)
			{
				// No header is sent until some response has supplied a session id.
				if (Const.sessionId != null)
				{
					request.addHeader(SESSIONID, Const.sessionId);
				}
			}
		});
		httpClient.addResponseInterceptor(new HttpResponseInterceptor()
		{
			
			public void process(final HttpResponse response,
					final HttpContext context)
			{
				if (response == null)
					return;
				// Any response on the shared client, from any call, can replace the stored session
				// id.
				Header[] headers = response.getHeaders(SESSIONID);
				SyncHttp.handleHeader(headers);
			}
		});
	}
	
	/**
	 * Receives the body decoded as UTF-8 from doGet or doPost and returns the parsed result; an
	 * exception thrown here is caught by the calling method and becomes null.
	 */
	public interface ResponseHandler
	{
		Object handleResponse(final String strReponse);
	}
	
	private SyncHttp()
	{
	}
	
	/**
	 * 发送POST请求
	 * 
	 * @param addKey
	 *            为true时在url上附加登录名、密码和时间
	 */
	public static Object doPost(String baseUrl, boolean addKey,
			RequestParams params, ResponseHandler handler)
	{
		try
		{
			if ((baseUrl == null) || (baseUrl == ""))
				return null;
			
			String strRequestUrl = baseUrl;
			if (addKey)
			{
				// For example, base …/x becomes …/x?loginName=<user>&passwd=<fixed
				// value>&time=<millis>.
				strRequestUrl = baseUrl
						+ "?"
						+ "loginName="
						+ getUserName()
						+ "&passwd="
						+ mUserPwd
						+ "&time="
						+ Calendar.getInstance().getTimeInMillis();
			}
			
			HttpPost post = new HttpPost(strRequestUrl);
			HttpEntity paramEntity = null;
			// Params go into the request body, not the query; with no params the POST has no body.
			if (params != null)
			{
				paramEntity = params.getEntity();
			}
			if (paramEntity != null)
			{
				post.setEntity(paramEntity);
			}
			String url = post.getURI().toString();
			HttpResponse response;
			if (!(httpClient instanceof HttpClient))
			{
				response = httpClient.execute(post);
			} else
			{
				response = NBSInstrumentation.execute(
						(HttpClient) httpClient, post);
			}
			// Only 200 is accepted here, whereas doGet also takes 201; any other code falls
			// through to null without the body being read.
			int responseState = response.getStatusLine().getStatusCode();
			// 把返回的数据存储在StrResult中
			if (200 == responseState)
			{
				String strResult = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				// An exception from the handler is caught below and also yields null.
				return handler.handleResponse(strResult);
			}
		} catch (Exception e)
		{
			Log.e(TAG, "doPost failed", e);
		}
		return null;
	}
	
	/**
	 * http get 请求
	 * 
	 * @param isLogin
	 *            :为true时加上默认的用户名和密码参数
	 * @param handler
	 * @result : 返回handler对服务器回复的处理结果
	 */
	public static Object doGet(String baseUrl, boolean isLogin,
			RequestParams params, ResponseHandler handler)
	{
		try
		{
			if (TextUtils.isEmpty(baseUrl))
				return null;
			
			// 判断是否需要将基本的userName和password加上去
			RequestParams newParams = null;
			// addDefaultParams adds to the caller's RequestParams object, so if that object is
			// reused it already holds loginName and passwd.
			if (isLogin)
				newParams = addDefaultParams(params);
			else
				newParams = params;
			String url = SyncHttp.getUrlWithQueryString(baseUrl, newParams);
			// 加上一个时间，以防止缓存
			url = url + (url.indexOf("?") == -1 ? "?" : "&") + "time=" + Calendar.getInstance().getTimeInMillis();
			
			HttpGet requestGet = new HttpGet(url);
			HttpResponse response;
			if (!(httpClient instanceof HttpClient))
			{
				response = httpClient.execute(requestGet);
			} else
			{
				response = NBSInstrumentation.execute(
						(HttpClient) httpClient, requestGet);
			}
			
			int getStatusCode = response.getStatusLine().getStatusCode();
			String strMsg = "";
			// A 200 or 201 with no entity, or any other status, returns null without calling the
			// handler.
			if (getStatusCode == 200 || getStatusCode == 201)
			{
				if (response.getEntity() != null)
				{
					strMsg = EntityUtils.toString(response.getEntity(), "UTF-8");
					return handler.handleResponse(strMsg);
				}
			}
		} catch (Exception e)
		{
			Log.e(TAG, "doGet failed: " + baseUrl, e);
		}
		return null;
	}
	
	public static Object uploadFile(String filePath, String baseUrl)
	{
		String strResult = null;
		
		if ((filePath == null) || (baseUrl == null))
			return null;

		// A separate client is created per upload, so it has none of the shared timeouts or
		// sessionId header, and it is shut down in finally.
		HttpClient httpClient = new DefaultHttpClient();
		try
		{

			// Only the login pair goes into the query, with no time value, unlike doGet; the file
			// travels as the multipart part named file.
			RequestParams params = addDefaultParams(null);
			String url = SyncHttp.getUrlWithQueryString(baseUrl, params);

			HttpPost httppost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			FileBody imageFile = new FileBody(new File(filePath));
			reqEntity.addPart("file", imageFile);
			httppost.setEntity(reqEntity);
			HttpResponse response;
			if (!(httpClient instanceof HttpClient))
			{
				response = httpClient.execute(httppost);
			} else
			{
				response = NBSInstrumentation.execute(httpClient, httppost);
			}
			int StatusCode = response.getStatusLine().getStatusCode();
			if (200 == StatusCode)
			{
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null)
				{
					// The raw body is returned with no handler applied; a non-200 status or a
					// failure gives null.
					strResult = EntityUtils.toString(resEntity);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	
	public static String getUrlWithQueryString(String url, RequestParams params)
	{
		if (params != null)
		{
			String paramString = params.getParamString();
			// For example, base a/b with x=1 gives a/b?x=1, and base a/b?y=2 gives a/b?y=2&x=1;
			// null params leave the URL unchanged.
			if (url.indexOf("?") == -1)
			{
				url += "?" + paramString;
			} else
			{
				url += "&" + paramString;
			}
		}
		return url;
	}
	
	public static void handleHeader(Header[] headers)
	{
		if (headers == null || headers.length == 0)
			return;
		// If several sessionId headers arrive, the last matching one read wins, and the name match
		// ignores case.
		for (Header h : headers)
		{
			String v = h.getName();
			if (v != null)
			{
				if (v.equalsIgnoreCase(SESSIONID))
				{
					Const.sessionId = h.getValue();
				}
			}
		}
	}
	
	public static RequestParams addDefaultParams(RequestParams params)
	{
		// Creates the params when null, so callers such as uploadFile can pass nothing; otherwise
		// it adds to and returns the same object.
		if (params == null)
			params = new RequestParams();
		params.put("loginName", getUserName());
		params.put("passwd", mUserPwd);
		return params;
	}
	
	/**
	 * 当前登录名：每次请求时读取，类加载之后才登录（或换了用户）也用当前用户
	 */
	private static String getUserName()
	{
		// Looks up the key lastuser in the spLogin preferences; with no stored user it returns an
		// empty string, which is then sent as an empty loginName.
		return OaApplication.getInstance().spLogin.getString("lastuser", "");
	}
	
	public static ArrayList<NameValuePair> wrapParams(String keys[],
			String values[])
	{
		ArrayList<NameValuePair> retParams = new ArrayList<NameValuePair>();
		
		// Null arrays or arrays of different lengths give an empty list rather than an error; e.g.
		// keys {a,b} with values {1,2} give [a=1, b=2].
		if ((keys == null) || (values == null) || (keys.length != values.length))
			return retParams;
		
		int len = values.length;
		for (int index = 0; index < len; index++)
			retParams.add(new BasicNameValuePair(keys[index], values[index]));
		return retParams;
	}
	
	private static void setHttpTimeOut(int iCTime, int iRTime)
	{
		
		// 连接超时和读取超时
		httpParams = new BasicHttpParams();
		// A negative time leaves that timeout unset; redirects are turned on for the shared client
		// in every case.
		if (iCTime >= 0)
		{
			HttpConnectionParams.setConnectionTimeout(httpParams, iCTime);
		}
		if (iRTime >= 0)
		{
			HttpConnectionParams.setSoTimeout(httpParams, iRTime);
		}
		HttpClientParams.setRedirecting(httpParams, true);
	}
}
