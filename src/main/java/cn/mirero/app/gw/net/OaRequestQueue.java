/*
 * Holds a single process-wide HTTP client and a shared list of pending requests, and feeds those
 * requests to a background executor that sends each one on its own thread. For each added request,
 * a short-lived thread appends it under the list's lock and calls notifyAll, which wakes the
 * executor's loop waiting on the same list. Responses are handed to a Handler on the main looper,
 * so request callbacks run on the UI thread.
 */
package cn.mirero.app.gw.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class OaRequestQueue {

    static final String TAG = "OaRequestQueue";

    private static OaRequestQueue instance;

    static final int DEFAULT_MAX_CONNECTIONS = 100;
    static final int DEFAULT_HOST_CONNECTIONS = 100;
    /**
     * Milliseconds, i.e. 50 seconds, used alike for the pool wait, the connect and the socket
     * read.
     */
    static final int DEFAULT_TIME_OUT = 50000;
    static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

    private HttpClient mHttpClient = null;
    private OaReuqestExecutor mRequestExecutor;
    /**
     * Shared with the executor, which polls and waits on it; both sides synchronize on this list
     * object.
     */
    private LinkedList<AbsRequest<?>> mRequestQueue = new LinkedList<AbsRequest<?>>();

    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OaResponseDelivery mResponseDelivery;

    /**
     * The client, the delivery and the executor are built here and the executor started, so its
     * loop is already waiting when the first request is added.
     */
    private OaRequestQueue(Context ctx) {
        mHttpClient = getHttpClient();
        this.mResponseDelivery = new OaResponseDelivery(mUiHandler);
        this.mRequestExecutor = new OaReuqestExecutor(mHttpClient, mRequestQueue, mResponseDelivery);
        mRequestExecutor.start();
    }

    /**
     * Created on the first call and reused after that. The Context is only passed to the private
     * constructor, which does not store it.
     */
    public static OaRequestQueue getInstance(Context cxt) {
        if (instance == null) {
            instance = new OaRequestQueue(cxt);
        }
        return instance;
    }

    /**
     * 将请求加入请求队列
     */
    public void add(final AbsRequest<?> request) {
        if (request != null) {
            // The lock is taken on a new thread so the caller never blocks while the looper holds
            // it. As a result, add returns before the request is queued, and the order of two
            // quick calls depends on which thread locks first.
            new Thread() {
                @Override
                public void run() {
                    synchronized (mRequestQueue) {
                        mRequestQueue.add(request);
                        mRequestQueue.notifyAll();
                    }
                }
            }.start();
        }
    }

    /**
     * Removes the first queued entry equal to the request; a request the executor has already
     * taken is not stopped.
     */
    public void cancelAll(final AbsRequest<?> request) {
        if (request != null) {
            new Thread() {
                @Override
                public void run() {
                    synchronized (mRequestQueue) {
                        mRequestQueue.remove(request);
                        mRequestQueue.notifyAll();
                    }
                }
            }.start();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mRequestExecutor != null) {
            mRequestExecutor.stop();
        }
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Builds a client with a thread-safe pooled connection manager, because every RequestThread
     * uses it at the same time. Any exception during setup gives a plain default client instead.
     */
    private HttpClient getHttpClient() {
        DefaultHttpClient httpClient = null;
        try {
            final HttpParams httpParams = new BasicHttpParams();

            // 从连接池中取连接的超时时间
            ConnManagerParams.setTimeout(httpParams, DEFAULT_TIME_OUT);

            // 连接超时
            HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_TIME_OUT);

            // 请求超时
            HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_BUFFER_SIZE);
            HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_TIME_OUT);

            // 设置最大连接
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
                    new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
            ConnManagerParams.setMaxTotalConnections(httpParams,
                    DEFAULT_HOST_CONNECTIONS);

            // 设置重定向
            HttpClientParams.setRedirecting(httpParams, true);

            // 设置user agent
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1); //传输协议版本号
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8"); // 内容的编码
            String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

            HttpProtocolParams.setUserAgent(httpParams, userAgent);

            // 设置http https支持
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // When the URL gives no port, http connects on port 80 and https on port 443.
            schemeRegistry.register(new Scheme("https", sf, 443));

            ClientConnectionManager threadMgr = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);

            // Set after the manager is built, but on the same params object the client receives,
            // so it still applies to requests.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);

            httpClient = new DefaultHttpClient(threadMgr, httpParams);

        } catch (Exception e) {
            e.printStackTrace();
            // 失败了就创建一个最简单的默认的 HttpClient
            httpClient = new DefaultHttpClient();
        }

        return httpClient;

    }

}
