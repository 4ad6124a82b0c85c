/*
 * Sends one request on its own thread and turns the outcome into a marked string. doGet and doPost
 * return "OA_SUCCESS" plus the body for status 200, and "OA_FAIL" plus a reason otherwise.
 * dealResult strips that marker and posts the request's success or error callback through the
 * delivery, so the callback runs on the delivery's thread rather than here. The HTTP client comes
 * from the queue and is shared by all such threads.
 */
package cn.mirero.app.gw.net;

import cn.mirero.app.gw.common.util.LogUtil;


import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class RequestThread extends Thread {
    private HttpClient httpClient;
    private AbsRequest<?> request;
    private OaResponseDelivery delivery;


    public RequestThread(HttpClient httpClient, AbsRequest<?> request,
                         OaResponseDelivery delivery) {
        this.httpClient = httpClient;
        this.request = request;
        this.delivery = delivery;
    }


    @Override
    public void run() {
        // If any of the three is missing, the thread only logs and ends, so no callback is
        // delivered for the request.
        if ((httpClient == null) || (request == null) || (delivery == null)) {
            // 参数不正确
            LogUtil.e("OaRequestQueue", "argument is null!");
            return;
        }

        try {
            // getMethod: 0 为 GET，其余为 POST
            if (request.getMethod() == 0) {
                String result = doGet(request.getUrl());
                dealResult(request, result);
            } else {
                String result = doPost(request.getUrl(), request.getRequestParams());
                dealResult(request, result);
            }
        } catch (Throwable t) {
            LogUtil.i("OaRequestQueue", "request error" + t.getMessage());
            dealResult(request, "OA_FAIL" + t.getMessage());
        } finally {
            if (httpClient != null) {
                httpClient = null;
            }
        }
    }

    private void dealResult(final AbsRequest<?> request, String result) {
        LogUtil.i("OaRequestQueue", " === ********** ===  ");
        LogUtil.i("OaRequestQueue", "request:" + request.getUrl());
        if (request.getRequestParams() != null) {
            LogUtil.i("OaRequestQueue", "param:" + request.getRequestParams().getStringParams());
        }

        if ((result != null) && (request != null)) {

            if (result.startsWith("OA_SUCCESS")) {
                // Drops the 10-character marker; for example, "OA_SUCCESS{"a":1}" becomes
                // "{"a":1}".
                final String finalResult = result.substring(result.indexOf("OA_SUCCESS") + 10);
                LogUtil.i("OaRequestQueue", "final result:" + finalResult);

                delivery.execute(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverStrResponse(finalResult);
                    }
                });
            } else {
                // Drops the 7-character marker; for example, "OA_FAILerror code:HTTP/1.1 404 Not
                // Found" becomes "error code:HTTP/1.1 404 Not Found", which becomes the
                // VolleyError message.
                final String finalResult = result.substring(result.indexOf("OA_FAIL") + 7);

                delivery.execute(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverError(new VolleyError(finalResult));
                    }
                });

            }

            LogUtil.i("OaRequestQueue", " === ********** ===  ");
        } else {

            LogUtil.e("OaRequestQueue", "error!!!! result or request2 is null !!!!!!!");

        }
    }

    /**
     * Builds a client with only HTTP/1.1, UTF-8 and the http and https schemes, without the
     * timeouts and pool limits the queue sets. Any exception gives a default client instead.
     */
    public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    public String doPost(String urlStr, OaRequestParams param) {

        String strResult = null;
        // param is used before the try block, so a null value throws out of doPost and is caught
        // in run.
        List<NameValuePair> params = param.getNameValuePairListParams();
        // 创建httppost
        HttpPost httpRequest = new HttpPost(urlStr);
        try {


            // 设置请求参数
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 取得HTTP response
            HttpResponse httpResponse = NBSInstrumentation.execute(httpClient, httpRequest);
            // 若状态码为 200 ok
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 取出响应字符串
                strResult = "OA_SUCCESS" + EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            } else {
                strResult = "OA_FAIL" + "error code：" + httpResponse.getStatusLine().toString();
            }
        } catch (ClientProtocolException e) {
            strResult = "OA_FAIL" + e.getClass().getName() + e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            strResult = "OA_FAIL" + e.getClass().getName() + e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            strResult = "OA_FAIL" + e.getClass().getName() + e.getMessage();
            e.printStackTrace();
        } finally {
            // abort runs on every path, so a response whose body was not read, such as a non-200
            // one, does not keep holding its pooled connection.
            if (httpRequest != null) httpRequest.abort();
        }
        return strResult;
    }

    /**
     * Same flow as doPost but without a body. The request's parameter object is not sent here, so
     * any query values must already be in urlStr.
     */
    public String doGet(String urlStr) {
        String strResult = null;
        HttpGet httpRequest = new HttpGet(urlStr);
        try {
            // 取得HTTP response
            HttpResponse httpResponse = NBSInstrumentation.execute(httpClient, httpRequest);
            // 若状态码为200 ok
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 取出响应字符串
                strResult = "OA_SUCCESS" + EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            } else {
                strResult = "OA_FAIL" + "error code:" + httpResponse.getStatusLine().toString();
            }
        } catch (ClientProtocolException e) {
            strResult = "OA_FAIL" + e.getClass().getName() + e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            strResult = "OA_FAIL" + e.getClass().getName() + e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            strResult = "OA_FAIL" + e.getClass().getName() + e.getMessage();
            e.printStackTrace();
        } finally {
            if (httpRequest != null) httpRequest.abort();
        }
        return strResult;
    }

}
