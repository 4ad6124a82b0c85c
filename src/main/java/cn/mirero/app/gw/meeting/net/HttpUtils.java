/*
 * Wraps Apache HttpClient for the app's server calls: binary, string and form POSTs, multipart
 * uploads of a file or byte array, and a GET whose JSON reply is flattened into a map. The
 * constructor builds one shared HttpParams with 30-second timeouts. Every request method creates a
 * fresh DefaultHttpClient from those params, stores it in the httpClient field, executes through
 * NBSInstrumentation.execute, and shuts that client's connection manager down in a finally block.
 * Failures are reported through sentinel return values rather than thrown: "", "-1", "exception",
 * null, an empty map, or a "success" entry of "false".
 */
package cn.mirero.app.gw.meeting.net;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils {
	/**
	 * Built once by setHttpTimeOut in the constructor and reused by every request; holds the
	 * connect and read timeouts and the redirect setting.
	 */
	private HttpParams httpParams = null;
	/**
	 * Replaced on every request and shut down when that request ends, so it only holds a live
	 * client while a method is running.
	 */
	private HttpClient httpClient = null;

	public HttpUtils() {
		// 30 * 1000 = 30000 ms for both the connection timeout and the socket read timeout.
		setHttpTimeOut(30 * 1000, 30 * 1000);
	}

	/**
	 * 发送二机流数据
	 * 
	 * @param baoliaoServer
	 *            用户自定义服务器地址
	 * @param byteData
	 *            播报数据
	 * @return
	 */
	public String httpPostData(String baoliaoServer, byte[] byteData,
			String baoliaoUrl) {
		String requestResult = "";
		// Only an exact empty string short-circuits. A null baoliaoUrl passes this test and is
		// concatenated as the text "null".
		if ("".equals(baoliaoUrl)) {
			requestResult = "";
		}

		else {
			// The URL is plain concatenation with no separator added, e.g. "srv/" + "up" gives
			// "srv/up".
			String httpUrl = baoliaoServer + baoliaoUrl;
			try {
				ByteArrayEntity arrayEntity = new ByteArrayEntity(byteData);
				arrayEntity.setContentEncoding("UTF-8");
				arrayEntity.setContentType("application/octet-stream");
				HttpPost httpPost = new HttpPost(httpUrl);
				httpPost.setEntity(arrayEntity);
				this.httpClient = new DefaultHttpClient(httpParams);
				// The field was just assigned a DefaultHttpClient, so this test is true and the
				// instrumented execute branch is the one taken.
				HttpResponse httpResponse = this.httpClient instanceof HttpClient ? NBSInstrumentation
						.execute(this.httpClient, httpPost) : this.httpClient
						.execute(httpPost);
				// On 200 the body is decoded as UTF-8 and every CRLF pair is stripped. Any other
				// status returns "-1" without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					requestResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8").replaceAll(
							"\r\n", "");
				} else {
					requestResult = "-1";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				requestResult = "exception";
			} catch (IOException e) {
				e.printStackTrace();
				requestResult = "exception";
			} finally {
				if (httpClient != null) {
					// Shutting down the connection manager releases the socket. It runs after the
					// body has been consumed, which is why a new client is built per call.
					this.httpClient.getConnectionManager().shutdown();
				}
			}

		}
		return requestResult;
	}

	/**
	 * 发送字符串数据
	 * 
	 * @param baoliaoServer
	 *            用户自定义服务器地址
	 * @param xmlStr
	 *            请求内容
	 * @return
	 */
	public String httpPostXmlStr(String baoliaoServer, String xmlStr,
			String baoliaoUrl) {
		String requestResult = "";
		// Returns "" without any network call, the same value as an empty successful reply, so
		// callers cannot tell the two apart.
		if ("".equals(baoliaoUrl)) {
			requestResult = "";
		}

		else {
			String httpUrl = baoliaoServer + baoliaoUrl;
			try {
				HttpPost httpPost = new HttpPost(httpUrl);
				this.httpClient = new DefaultHttpClient(httpParams);
				// The string body is sent with UTF-8 encoding. No content type is set beyond what
				// StringEntity itself supplies.
				httpPost.setEntity(new StringEntity(xmlStr, "UTF-8"));
				HttpResponse httpResponse = this.httpClient instanceof HttpClient ? NBSInstrumentation
						.execute(this.httpClient, httpPost)
						: this.httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// No charset is passed here, so decoding uses the entity's declared charset or
					// the library default rather than forcing UTF-8.
					requestResult = EntityUtils.toString(
							httpResponse.getEntity()).replaceAll("\r\n", "");
				} else {
					// A non-200 reply returns the error body as-is, with CRLFs kept. Callers
					// therefore get server text rather than a fixed marker.
					requestResult = EntityUtils.toString(httpResponse
							.getEntity());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				requestResult = "exception";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				requestResult = "exception";
			} catch (IOException e) {
				e.printStackTrace();
				requestResult = "exception";
			} finally {
				if (httpClient != null) {
					this.httpClient.getConnectionManager().shutdown();
				}
			}

		}
		return requestResult;
	}

	/**
	 * 上传List里的参数
	 * 
	 * @param strServerUrl
	 *            　服务器地址
	 * @param nameIds
	 *            　传入的数据列表
	 * @return 返回的响应内容，失败时为null
	 */
	public String httpPostList(String strServerUrl,
			ArrayList<NameValuePair> nameIds) {
		// Stays null when the status is not 200, so null covers both HTTP failure and exceptions.
		String strResult = null;

		int responseState;
		HttpResponse httpResponse = null;
		try {
			HttpPost httpPost = new HttpPost(strServerUrl);

			this.httpClient = new DefaultHttpClient(httpParams);

			// The pairs are URL-encoded as an application/x-www-form-urlencoded body in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(nameIds, "UTF-8"));
			httpResponse = (this.httpClient instanceof HttpClient) ? NBSInstrumentation
					.execute(this.httpClient, httpPost)
					: this.httpClient.execute(httpPost);

			responseState = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == responseState)
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
		}

		catch (Exception e) {
			e.getStackTrace();
			// Any exception, including an encoding or I/O error, makes the method return null; the
			// finally block still shuts the client down.
			return null;
		} finally {
			if (httpClient != null) {
				this.httpClient.getConnectionManager().shutdown();
			}
		}

		return strResult;
	}

	/**
	 * 提交键值对的方式提交表单
	 * 
	 * @param strServerUrl
	 *            服务器地址
	 * @param nameValuePairs
	 *            数据列表
	 * @return
	 */
	public HashMap<String, String> httpPostForm(String strServerUrl,
			ArrayList<NameValuePair> nameValuePairs) {

		// Receives either the top-level keys of the JSON reply or a single "success" flag.
		HashMap<String, String> strResult = new HashMap<String, String>();

		int responseState;
		HttpResponse httpResponse = null;
		try {
			HttpPost httpPost = new HttpPost(strServerUrl);
			this.httpClient = new DefaultHttpClient(httpParams);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httpResponse = (this.httpClient instanceof HttpClient) ? NBSInstrumentation
					.execute(this.httpClient, httpPost)
					: this.httpClient.execute(httpPost);
			// 判断请求是否成功
			responseState = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == responseState) {

				HttpEntity eResult = httpResponse.getEntity();
				String strEntity;
				if (eResult != null) {
					// Assumes the body is a JSON object. A non-object body makes the parse throw,
					// which the catch turns into success=false.
					strEntity = EntityUtils.toString(eResult, "UTF-8");
					JSONObject jsonResult = NBSJSONObjectInstrumentation
							.init(strEntity);
					Iterator iter = jsonResult.keys();
					while (iter.hasNext()) {
						String str = iter.next().toString();
						// Every value is stored as its toString form. Nested objects and arrays
						// become their JSON text, and numbers become digit strings.
						strResult.put(str, jsonResult.get(str).toString());
					}
				} else {
					// A 200 reply with no entity counts as success, since there is nothing to
					// parse.
					strResult.put("success", "true");
				}

			} else {
				strResult.put("success", "false");
			}
		}

		catch (Exception e) {
			e.getStackTrace();
			strResult.put("success", "false");
			return strResult;
		} finally {
			if (httpClient != null) {
				this.httpClient.getConnectionManager().shutdown();
			}
		}

		return strResult;
	}

	/**
	 * 发送二进制数据
	 * 
	 * @param baoliaoServer
	 * @param baoliaoUrl
	 * @param uniqid
	 * @param file
	 * @param strFilename
	 * @return
	 */
	public HashMap<String, Object> httpPostData2(String baoliaoServer,
			String baoliaoUrl, String uniqid, File file, String strFilename) {
		HashMap<String, Object> requestResult = new HashMap<String, Object>();
		if ("".equals(baoliaoUrl)) {
			// An empty baoliaoUrl yields null rather than a map, so callers must null-check before
			// reading "success".
			requestResult = null;
		} else {
			String httpUrl = baoliaoServer + baoliaoUrl;
			if (!"".equals(uniqid)) {
				// Adds the query parameter only for a non-empty uniqid, e.g. uniqid "42" gives
				// "srv/up?uniqid=42". A null uniqid is not equal to "", so it appends
				// "?uniqid=null".
				httpUrl += "?uniqid=" + uniqid;
			}

			try {
				HttpPost post = new HttpPost(httpUrl);
				this.httpClient = new DefaultHttpClient(httpParams);
				MultipartEntity muEntity = new MultipartEntity();
				FileBody byteBody = new FileBody(file);
				// strFilename is the multipart field name. FileBody supplies the file's own name
				// and content.
				muEntity.addPart(strFilename, byteBody);
				post.setEntity(muEntity);

				HttpResponse httpResponse = this.httpClient instanceof HttpClient ? NBSInstrumentation
						.execute(this.httpClient, post)
						: this.httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity eResult = httpResponse.getEntity();
					String strEntity;
					if (eResult != null) {
						strEntity = EntityUtils.toString(eResult, "UTF-8");
						JSONObject jsonResult = NBSJSONObjectInstrumentation
								.init(strEntity);
						Iterator iter = jsonResult.keys();
						while (iter.hasNext()) {
							String str = iter.next().toString();
							// Unlike httpPostForm, values keep their JSON types, such as Integer,
							// JSONObject or JSONArray, because the map holds Object.
							requestResult.put(str, jsonResult.get(str));
						}
					} else {
						requestResult.put("success", "true");
					}
				} else {
					requestResult.put("success", "false");
				}

			} catch (Exception e) {
				e.printStackTrace();
				requestResult.put("success", "false");
			} finally {
				if (httpClient != null) {
					this.httpClient.getConnectionManager().shutdown();
				}
			}
		}

		return requestResult;
	}

	/**
	 * 发送二机流数据
	 * 
	 * @param baoliaoServer
	 *            用户自定义服务器地址
	 * @param byteData
	 *            播报数据
	 * @return
	 */
	public HashMap<String, Object> httpPostData(String baoliaoServer,
			String baoliaoUrl, String uniqid, byte[] byteData, String strFilename) {
		HashMap<String, Object> requestResult = new HashMap<String, Object>();
		if ("".equals(baoliaoUrl)) {
			requestResult = null;
		} else {
			String httpUrl = baoliaoServer + baoliaoUrl;
			if (!"".equals(uniqid)) {
				httpUrl += "?uniqid=" + uniqid;
			}

			try {

				HttpPost post = new HttpPost(httpUrl);
				this.httpClient = new DefaultHttpClient(httpParams);
				MultipartEntity muEntity = new MultipartEntity();
				// strFilename serves as both the part's filename and, on the next line, its field
				// name.
				ByteArrayBody byteBody = new ByteArrayBody(byteData, strFilename);
				muEntity.addPart(strFilename, byteBody);
				post.setEntity(muEntity);

				HttpResponse httpResponse = this.httpClient instanceof HttpClient ? NBSInstrumentation
						.execute(this.httpClient, post)
						: this.httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity eResult = httpResponse.getEntity();
					String strEntity;
					if (eResult != null) {
						strEntity = EntityUtils.toString(eResult, "UTF-8");
						JSONObject jsonResult = NBSJSONObjectInstrumentation
								.init(strEntity);
						Iterator iter = jsonResult.keys();
						while (iter.hasNext()) {
							String str = iter.next().toString();
							requestResult.put(str, jsonResult.get(str));
						}
					} else {
						requestResult.put("success", "true");
					}
				} else {
					requestResult.put("success", "false");
				}

			} catch (Exception e) {
				e.printStackTrace();
				requestResult.put("success", "false");
			} finally {
				if (httpClient != null) {
					this.httpClient.getConnectionManager().shutdown();
				}
			}
		}

		return requestResult;
	}

	public Map<String, Object> doRequestGet(String httpUrl) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		// A null or empty URL skips the request and returns an empty map.
		if (httpUrl != null && !"".equals(httpUrl)) {
			try {
				HttpGet requestGet = new HttpGet(httpUrl);
				this.httpClient = new DefaultHttpClient(httpParams);
				HttpResponse responseGet = this.httpClient instanceof HttpClient ? NBSInstrumentation
						.execute(this.httpClient, requestGet)
						: this.httpClient.execute(requestGet);
				if (responseGet.getStatusLine().getStatusCode() == 200) {
					if (responseGet.getEntity() != null) {
						String strMsg = EntityUtils
								.toString(responseGet.getEntity());
						// An empty body, a missing entity, a non-200 status and an exception all
						// end as the same empty map, so callers can only detect failure by the
						// absence of keys.
						if (strMsg != null && !"".equals(strMsg)) {
							JSONObject oJsonObj = NBSJSONObjectInstrumentation
									.init(strMsg);
							Iterator<?> iter = oJsonObj.keys();
							while (iter.hasNext()) {
								String str = iter.next().toString();
								resMap.put(str, oJsonObj.get(str));
							}
						} else
							resMap.clear();
						}
					else
						resMap.clear();
				} else {
					resMap.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
				resMap.clear();
			} finally {
				if (httpClient != null) {
					this.httpClient.getConnectionManager().shutdown();
				}
				
			}
		} else
			resMap.clear();

		return resMap;
	}

	private void setHttpTimeOut(int mConnectionTimeout, int mSocketTimeout) {
		this.httpParams = new BasicHttpParams();
		// A negative value leaves that timeout unset, so HttpClient's own default applies. Zero is
		// passed through as-is.
		if (mConnectionTimeout >= 0) {
			HttpConnectionParams.setConnectionTimeout(this.httpParams,
					mConnectionTimeout);
		}
		if (mSocketTimeout >= 0) {
			HttpConnectionParams.setSoTimeout(this.httpParams, mSocketTimeout);
		}
		
		// Redirects are followed automatically, so callers only ever see the status of the final
		// hop.
		HttpClientParams.setRedirecting(this.httpParams, true);
	}
}
