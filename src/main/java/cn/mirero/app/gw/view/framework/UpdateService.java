/*
 * Downloads a file by HTTP POST on the IntentService worker thread and reports progress to a
 * ProcessCallback. A starter puts "URL", "FILEPATH" and "FILENAME" extras on the intent and may
 * register a callback in callbacks under the target file's path. onHandleIntent resolves the file,
 * picks that callback or the static one, and calls download. download streams the response into
 * the file and normally ends with one of onTaskCanceled, onTaskFinish or onError.
 */
package cn.mirero.app.gw.view.framework;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.mirero.app.gw.net.OaRequestParams;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    public static final String  ACTION_DOWNLOAD   = "android.intent.action.DOWNLOADS";
    public static final String  CALLBACK_KEY      = "callback";
    public static ProcessCallback callback;
    /** 按保存的文件记下各自的回调：callback 只有一个，同时排队的下载会被后一个替换 */
    public static final Map<String, ProcessCallback> callbacks = new ConcurrentHashMap<String, ProcessCallback>();

    @Override
    protected void onHandleIntent(Intent intent) {
       String url = intent.getStringExtra("URL");
       String filepath=intent.getStringExtra("FILEPATH");
       String filename=intent.getStringExtra("FILENAME");
       // Missing directories are created first so the FileOutputStream in download can open the
       // file.
       File fileDir=new File(filepath);
       if(!fileDir.exists()){
    	   fileDir.mkdirs();
       }
       File file=new File(filepath,filename);
       
       if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            } 
            // The key is the File path built from FILEPATH and FILENAME, e.g. "/sdcard/app" and
            // "a.apk" give "/sdcard/app/a.apk"; remove makes each registered callback serve one
            // download.
            ProcessCallback fileCallback = callbacks.remove(file.getPath());
            download(url,file, null, fileCallback != null ? fileCallback : callback);
        }
    }
    
    /**
     * Checked after every written chunk; download resets it to false when a transfer begins, so
     * only a value set after that point stops the current file.
     */
    private boolean cancelDownload = false;

    /**
     * 文件下载计数器接口，获取下载进度时接收通知
     */
    public interface ProcessCallback {
        /**
         * 在文件开始下载时被调用
         * 
         * @param contentSize
         *            文件长度
         */
        void onTaskStart(long contentSize);

        /**
         * 在文件已被下载了一部分后被调用
         * 
         * @param downloadedSize
         *            已下载了的部分的大小
         */
        void onProcess(long downloadedSize);

        /**
         * 在文件下载完成时被调用
         * 
         * @param path
         *            下载好的文件的路径
         */
        void onTaskFinish(String path);

        /**
         * 在下载过程中发生错误时被调用
         * 
         * @param errMsg
         *            错误信息
         */
        void onError(String errMsg);

        /**
         * 在下载过程被中断时被调用
         */
        void onTaskCanceled();
    }

    /**
     * Posts args as a URL-encoded form when given, and holds this service's lock for the whole
     * request so downloads through one instance never overlap.
     */
    public void download(String url, File outFile, OaRequestParams args, ProcessCallback callback) {

        synchronized (this) {
            HttpPost post = new HttpPost(url);
            HttpClient client = new DefaultHttpClient();

            try {
                if (args != null) {
                    HttpEntity entity = new UrlEncodedFormEntity(args.getNameValuePairListParams());
                    post.setEntity(entity);
                }
                HttpResponse resp = null;
                if (!(client instanceof HttpClient)) {
                	resp = client.execute(post);
                }else{
                	resp = NBSInstrumentation.execute(client, post);
                }
                
                if (resp.getStatusLine().getStatusCode() == 200) {
                    // 获得响应体对应的输入流对象
                    HttpEntity respEntity = resp.getEntity();
                    InputStream is = respEntity.getContent();
                    // 获取响应体数据长度
                    long totalLength = respEntity.getContentLength();
                    // totalLength is negative when the server sends no length, so callers cannot
                    // always compute a percentage.
                    callback.onTaskStart(totalLength);
                    cancelDownload = false;
                    FileOutputStream fos = new FileOutputStream(outFile);
                    try {
                        byte[] buf = new byte[512];
                        int readLength = 0;
                        long currentLength = 0;
                        // Reads in 512-byte chunks and reports the running total after each write,
                        // e.g. a 1300-byte body gives 512, 1024, 1300 if the stream fills each
                        // buffer.
                        while ((readLength = is.read(buf)) > 0) {
                            fos.write(buf, 0, readLength);
                            currentLength += readLength;
                            callback.onProcess(currentLength);
                            // On cancel the partial file is left on disk.
                            if (cancelDownload) {
                                break;
                            }
                        }
                    } finally {
                        // Nested finally blocks close the input stream even if closing the file
                        // throws.
                        try {
                            fos.close();
                        } finally {
                            is.close();
                        }
                    }

                    if (cancelDownload) {
                        callback.onTaskCanceled();
                    } else {
                        callback.onTaskFinish(outFile.getPath());
                    }
                } else {
                    callback.onError("网络响应失败( " + resp.getStatusLine().getStatusCode() + " )");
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
                // Aborting and shutting down the connection manager releases the connection on
                // every path, including after errors.
                if (post != null) {
                    post.abort();
                }
                if (client != null && client.getConnectionManager() != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }
    }

}
