/*
 * Runs HTTP file transfers on new background threads through one shared instance. The POST
 * download and the upload each build their own client with getHttpClient, report progress and
 * outcome through a ProcessCallback on the worker thread, and shut that client down when they end.
 * The second download uses HttpURLConnection and reports nothing back. One volatile cancel flag is
 * shared by every download on the instance: download() clears it before starting its thread and
 * cancelDownload() sets it, so a cancel stops every POST download running at that moment, and a
 * later download() call clears it again.
 */
package cn.mirero.app.gw.net.util;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.net.OaRequestParams;

import com.mirero.ecloud.utils.FileHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 功能:网络操作工具类
 */
public final class ServerUtil
{
    private static final String TAG = "ServerUtil";
    /** multi task type: upload */
    public static final int TASK_UPLOAD = 0;
    /** multi task type: download */
    public static final int TASK_DOWNLOAD = 1;
    /**
     * 网络请求模式
     *
     */
    public static final int MODE_POST = 0;
    public static final int MODE_GET = 1;
    // instance
    private static ServerUtil instance = new ServerUtil();
    /** 取消下载 */
    private volatile boolean cancelDownload = false;

    /**
     * Private, so getInstance() always hands out the single instance that is created when the
     * class loads.
     */
    private ServerUtil() {}

    /**
     * 返回单例对象
     *
     * @return {@link ServerUtil}
     */
    public static ServerUtil getInstance() {
        return instance;
    }

    /**
     * 取消正在进行的下载
     */
    public void cancelDownload() {
        // One flag covers all downloads on the singleton. The flag is reset to false when
        // download() is called, so a cancel requested before the response arrives still applies.
        cancelDownload = true;
    }

    /**
     * 返回用于网络请求的httpclient对象
     *
     * @return HttpClient
     */
    private HttpClient getHttpClient() {
        // Each call builds a new client with its own params and nothing here reuses it. The caller
        // owns it and must shut down its connection manager, as the finally blocks in download and
        // upload do.
        final HttpParams httpParams = new BasicHttpParams();
        // set connecting timeout
        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
        // set receive timeout
        HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
        // reset the buffer size of the connection
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        // disable redirect
        HttpClientParams.setRedirecting(httpParams, false);
        // set UserAgent
        String userAgent = "Mozilla/5.0 " +
            "(Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) " +
            "Gecko/20100115 Firefox/3.6";
        // The server sees this fixed desktop-browser user agent instead of the library's default.
        HttpProtocolParams.setUserAgent(httpParams, userAgent);

        return SSLSocketFactoryEx.getNewHttpClient(httpParams);
    }
    /**
     * 文件下载方法 【启动子线程进行下载操作】
     *
     * @param strUrl
     *            网络路径
     * @param cookie
     *            请求携带的Cookie
     * @param fileAbsolutePath
     *            文件保存的本地路径
     * @param args
     *            携带POST的数据
     * @param callback
     *            任务回调
     */
    public void download(final String strUrl, final String cookie,
        final String fileAbsolutePath, final OaRequestParams args,
        final ProcessCallback callback) {
        // Only the presence of a cookie is logged, never its value; the URL and the params'
        // toString() are logged as given.
        LogUtil.d(TAG, "download argument url " + strUrl);
        LogUtil.d(TAG, "download argument cookie " + (cookie != null ? "[set]" : "null"));
        if (args!=null) {
            LogUtil.d(TAG, "download argument params " + args.toString());
        }
        // 重置取消标志
        cancelDownload = false;
        // The method returns at once and nothing is queued, so several downloads can run side by
        // side, each on its own thread.
        new Thread() {
            @Override
            public void run() {
                HttpPost post = new HttpPost(strUrl);
                HttpClient client = getHttpClient();
                try {
                    HttpEntity entity = null;
                    // With no args the request is still a form-encoded POST, just with no fields.
                    if (args == null) {
                        ArrayList<NameValuePair> nvp
                            = new ArrayList<NameValuePair>();
                        entity = new UrlEncodedFormEntity(nvp);
                    } else {
                        entity = new UrlEncodedFormEntity(
                            args.getNameValuePairListParams());
                    }
                    post.setEntity(entity);
                    // 设置httppost的cookie
                    post.setHeader("Cookie", cookie);
                    LogUtil.d(TAG, "set cookie");

                    HttpContext httpCtx = new BasicHttpContext();

                    HttpResponse response = null;
                    if (!(client instanceof HttpClient)) {
                        response = client.execute(post, httpCtx);
                    } else {
                        response = NBSInstrumentation.execute(client, post, httpCtx);
                    }
                    // 若为200.则正确
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity resEntity = response.getEntity();

                        InputStream is = resEntity.getContent();
                        FileOutputStream fos = null;
                        try {
                        long totalLength = resEntity.getContentLength();
                        // 如果获得的长度小于0，则使用输入流返回长度
                        if (totalLength <= 0) {
                            // When the response declares no length, for example -1 for a chunked
                            // body, the total becomes the number of bytes the stream can give
                            // without blocking. onTaskStart may therefore receive a figure smaller
                            // than the file, or 0.
                            totalLength = is.available();
                        }
                        // 开始动作
                        callback.onTaskStart(totalLength);

                        // The target is opened only after a 200 response and onTaskStart, so a
                        // failed request leaves any existing file untouched. A successful one
                        // truncates and overwrites it.
                        fos = new FileOutputStream(new File(
                            fileAbsolutePath));
                        long currentLength = 0;
                        int readLength = 0;
                        // Progress is reported as a running total after every read. For example,
                        // if a 1300-byte body arrives in full 512-byte reads, onProcess receives
                        // 512, then 1024, then 1300.
                        byte[] buf = new byte[512];
                        // 读取数据，并告知回调函数进度
                        while ((readLength = is.read(buf)) > 0) {
                            fos.write(buf, 0, readLength);
                            currentLength += readLength;
                            callback.onProcess(currentLength);
                            // The flag is checked after each chunk has been written and reported,
                            // so a cancel leaves the bytes read so far in the file.
                            if (cancelDownload) {
                                break;
                            }
                        }
                        } finally {
                            // 完成读取
                            try {
                                // The nested finally still closes the output file when closing the
                                // network stream throws.
                                is.close();
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                            }
                        }

                        // The flag is read again after the streams close, so a cancel that lands
                        // after the last chunk still reports onTaskCanceled instead of
                        // onTaskFinish.
                        if (cancelDownload) {
                            callback.onTaskCanceled();
                        } else {
                            // A finished download passes no response text.
                            callback.onTaskFinish(null);
                        }
                    } else {
                        // A redirect is not followed either; onError reports its status.
                        callback.onError("网络响应失败( "
                            + response.getStatusLine().getStatusCode() + " )");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callback.onError("文件下载失败");
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onError("文件下载失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any I/O failure ends here, including a timeout from the 20-second limits or
                    // a failure to open the target file. A partly written file is left in place.
                    callback.onError("文件下载失败");
                } finally {
                    if (post != null) {
                        // The request is aborted even after a normal finish to release its
                        // connection. The per-call client is then shut down.
                        post.abort();
                    }
                    if (client != null && client.getConnectionManager() != null) {
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }
    /**
     * 文件下载方法2
     *
     * @param urlStr
     *            网络路径
     * @param fileAbsolutePath
     *            文件本地路径
     */
    public void download(final String urlStr, final String fileAbsolutePath) {
        // This variant is a plain GET with no cookie and no callback. Failures are only printed,
        // so the caller cannot learn the outcome.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(urlStr);
                    // The connection passes through NBSInstrumentation before use.
                    // getInputStream() sends the request and throws for an error status, which
                    // lands in the catch below.
                    conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

                    is = conn.getInputStream();
                    File targetFile = new File(fileAbsolutePath);

                    // For a missing file, the parent directories are created first. The path must
                    // have a parent directory, because getParentFile() is used without a null
                    // check.
                    if (!targetFile.exists()) {
                        if (targetFile.getParentFile().isDirectory() || targetFile.getParentFile().mkdirs()) {
                            if (!targetFile.createNewFile()) {
                                throw new IllegalStateException("创建文件失败");
                            }
                        } else {
                            throw new IllegalStateException("创建文件失败");
                        }
                    }
                    // An existing file is truncated and overwritten.
                    fos = new FileOutputStream(targetFile);
                    byte[] buf = new byte[512];
                    for (int readLength; (readLength = is.read(buf)) > 0;) {
                        fos.write(buf, 0, readLength);
                    }
                    // The explicit closes cover the normal path; closeQuietly in the finally
                    // covers the paths where an exception skipped them.
                    fos.close();
                    is.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    FileHelper.closeQuietly(fos);
                    FileHelper.closeQuietly(is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * 回调函数
     *
     */
    public interface ProcessCallback
    {
        /**
         * 任务开始， 返回总的大小
         * @param totalLength 总大小
         */
        void onTaskStart(long totalLength);
        /**
         * 任务进度
         * @param currenLength 当前大小
         */
        void onProcess(long currenLength);
        /**
         * 任务取消。
         */
        void onTaskCanceled();
        /**
         * 任务完成。
         * @param response 网络响应
         */
        void onTaskFinish(String response);
        /**
         * 出错时的回调函数。
         * @param errorInfo 错误信息
         */
        void onError(String errorInfo);
    }

    /**
     * 文件上传.【执行在子线程中】
     * @param url
     *          url
     * @param uploadFileKey
     *          上传文件的参数名
     * @param fileAbsolutePate
     *          本地文件地址
     * @param otherParams
     *          其他参数(key:String,Value:String)
     * @param callback
     *          任务回调
     */
    @SuppressLint("NewApi")
    public void upload(final String url, final String uploadFileKey,
        final String fileAbsolutePate, final OaRequestParams otherParams,
        final ProcessCallback callback) {
        new Thread() {
            @Override
            public void run() {
                HttpPost post = new HttpPost(url);
                HttpClient client = getHttpClient();
                try {
                    // This check runs on the worker thread, so a null argument surfaces there and
                    // not in the thread that called upload().
                    if (url == null || uploadFileKey == null ||
                        fileAbsolutePate == null) {
                        throw new IllegalArgumentException(
                                "url or path/fileParamName is illegal!!!");
                    }
                    File uploadedFile = new File(fileAbsolutePate);
                    // A path naming a directory or a missing file fails this test, and onError is
                    // reported without any request being sent.
                    if (uploadedFile.isFile()) {
                        // The body is multipart in browser-compatible mode with UTF-8. The
                        // listener forwards each transferred count it receives to onProcess when a
                        // callback exists.
                        MultiPartEntity uploadEntity = new MultiPartEntity(
                                HttpMultipartMode.BROWSER_COMPATIBLE,
                                null,
                                Charset.forName("UTF-8"),
                                new MultiPartEntity.ProgressListener() {

                                    @Override
                                    public void transferred(long num) {
                                        if (callback != null) {
                                            callback.onProcess(num);
                                        }
                                    }
                        });
                        // Each extra parameter becomes a UTF-8 text part, and all of them are
                        // added before the file part.
                        if (otherParams != null) {
                            StringBody strArg = null;
                            for (NameValuePair arg :
                                otherParams.getNameValuePairListParams()) {
                                strArg = new StringBody(arg.getValue(),
                                Charset.forName("UTF-8"));
                                uploadEntity.addPart(arg.getName(), strArg);
                            }
                        }
                        File uploadFile = new File(fileAbsolutePate);
                        FileBody fileBody = new FileBody(uploadFile);
                        uploadEntity.addPart(uploadFileKey, fileBody);

                        // The reported total is the file's size alone; the text parts and the
                        // multipart framing are not counted in it.
                        long totalLength = uploadFile.length();

                        if (callback != null) {
                            callback.onTaskStart(totalLength);
                        }

                        post.setEntity(uploadEntity);

                        HttpResponse response = null;

                        if (!(client instanceof HttpClient)) {
                            response = client.execute(post);
                        } else {
                            response = NBSInstrumentation.execute(client, post);
                        }

                        // Only status 200 counts as success; any other status goes to onError with
                        // its code.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            HttpEntity entity = response.getEntity();

                            long size = entity.getContentLength();
                            Log.i("TAG", "content length " + size);
                            InputStream is = entity.getContent();

                            // No charset is given, so the reply is decoded with the platform
                            // default.
                            BufferedReader br =
                                new BufferedReader(new InputStreamReader(is));
                            // Only the first line of the response body reaches onTaskFinish. An
                            // empty body passes null.
                            String line = br.readLine();
                            if (line != null) {
                                Log.i("TAG", "upload return: " + line);
                                callback.onTaskFinish(line);
                            } else {
                                callback.onTaskFinish(null);
                            }
                        } else {
                            callback.onError("网络响应失败( "
                                + response.getStatusLine().getStatusCode() + " )");
                        }
                    } else {
                        callback.onError("上传文件非法");
                    }
                } catch (UnsupportedEncodingException e1) {
                     e1.printStackTrace();
                     callback.onError("网络响应失败( " + e1.getMessage() + " )");
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onError("网络响应失败( " + e.getMessage() + " )");
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError("网络响应失败( " + e.getMessage() + " )");
                } finally {
                    if (post != null) {
                        // Whether or not the upload succeeded, the request is aborted and the
                        // client shut down, which also discards any unread remainder of the
                        // response body.
                        post.abort();
                    }
                    if (client != null && client.getConnectionManager() != null) {
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }
}
