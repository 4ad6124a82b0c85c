/*
 * Downloads a file over HTTP on a background thread into a local folder and reports progress,
 * completion and failure through a listener. The constructor picks the base URL from a string
 * resource, either an image endpoint that takes type and key query parameters or a file endpoint,
 * and download() appends fileurl to it. The saved name is saveFileName (or else fileurl) plus the
 * extension of the file name the server sends in Content-Disposition. The worker thread reads the
 * listener and id while it runs, so set them before calling download().
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TopicDownloader {
    /**
     * The request URL ends with "&key=", so fileurl becomes the key value: condition 2 and fileurl
     * "abc" give the resource URL plus "?type=2&key=abc".
     */
    public TopicDownloader(String fileurl, String savePath, int condition, Context context) {
        this.fileurl = fileurl;
        this.savePath = savePath;
        this.fileHttp = context.getResources().getString(R.string.imagedownload_url)
                + "?type=" + condition + "&key=";
    }
    /**
     * Uses the file endpoint with fileurl appended directly; with no saveFileName the file is
     * saved under fileurl plus the extension.
     */
    public TopicDownloader(String fileurl, String savePath, Context context) {
        this.fileurl = fileurl;
        this.savePath = savePath;

        this.fileHttp = context.getResources().getString(R.string.filedownload_url);
    }
    /**
     * Same endpoint as the two-argument form, but the saved file is named saveFileName plus the
     * extension from the response.
     */
    public TopicDownloader(String fileurl, String savePath, String saveFileName, Context context) {
        this.fileurl = fileurl;
        this.savePath = savePath;
        this.saveFileName = saveFileName;
        this.fileHttp = context.getResources().getString(R.string.filedownload_url);
    }

    private  DownloadListener listener;
    private  String fileurl;
    private  String savePath;
    private  String saveFileName;
    /**
     * Passed unchanged to onTransferred and onComplete so one listener can tell several
     * downloaders apart.
     */
    private  int _id;
    private String fileHttp = "";

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
    public void setId(int id) {
        this._id = id;
    }
    /**
     * Only the folder is created on the caller's thread; the method then returns at once, and
     * every listener callback runs on the new thread, not the main thread.
     */
    public void download() {
        // savePath is joined to the file name with no separator, so it must end with one, e.g.
        // "/data/x/" + "abc.jpg".
        File saveFolder = new File(savePath);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection http = null;
                try {
                    URL url = new URL(fileHttp + fileurl);
                    http = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                    http.setConnectTimeout(5000);
                    http.setRequestMethod("GET");
                    http.setRequestProperty(
                            "Accept",
                            "image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
                    http.setRequestProperty("Accept-Language", "zh-CN");
                    http.setRequestProperty("Charset", "UTF-8");
                    http.setRequestProperty("Connection", "close");
                    http.connect();

                    // Any status other than 200, including other 2xx codes, is reported as a bare
                    // onError.
                    if (http.getResponseCode() == 200) {
                        // getContentLength gives -1 when the length is unknown; progress callbacks
                        // are then skipped and only onComplete fires.
                        int fileSize = http.getContentLength();
                        // A header name "Report.PDF" yields ".pdf"; with no header the random
                        // ".tmp" name yields ".tmp".
                        String extension = getExtension(getFileName(http));
                        String name = fileurl+extension;
                        if(saveFileName!=null) {
                            name = saveFileName + extension;
                        }
                        InputStream inStream = http.getInputStream();
                        byte[] buffer = new byte[1024];
                        int offset = 0;
                        int receive = 0;
                        FileOutputStream fos = null;
                        try {
                        fos = new FileOutputStream(savePath + name);
                        while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                            fos.write(buffer, 0, offset);
                            receive += offset;
                            if (listener != null && fileSize > 0) {
                                // Receiving 512 of 2048 bytes gives 0.25, so 25; the percentage is
                                // truncated and is sent after every chunk, so the same value can
                                // repeat.
                                float num = Float.valueOf(receive)
                                        / fileSize;
                                int result = (int) (num * 100);
                                listener.onTransferred(result,_id);
                            }
                        }
                        } finally {
                            // Both streams are closed before onComplete, so the file is fully
                            // written when the listener gets its path.
                            FileHelper.closeQuietly(fos);
                            FileHelper.closeQuietly(inStream);
                        }
                        if (listener != null) {
                            listener.onComplete(savePath + name, _id);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, from building the URL to writing the file, ends in onError;
                    // the finally block still releases the connection.
                    ex.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                } finally {
                    if (http != null) {
                        http.disconnect();
                    }
                }
            }
        }.start();
    }

    //解析文件名
    private String getFileName(HttpURLConnection conn) {
        // This random name is used when the header is absent or the pattern does not match.
        String filename = UUID.randomUUID()+".tmp";

        String disposition = conn.getHeaderField("Content-Disposition");
        if (disposition != null) {
            // The header is lowercased before matching, so the captured name is lowercase.
            // Everything after "filename=" is taken, without surrounding quotes.
            Matcher m = Pattern.compile(".*filename=\"?([^\"]*)").matcher(disposition.toLowerCase());
            if (m.find()) filename = m.group(1);
        }

        // Percent escapes are decoded and only the text after the last '/' or '\' is kept, so
        // "a%2fb.txt" becomes "a/b.txt" and then "b.txt".
        String name = URLDecoder.decode(filename);
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        name = name.substring(sep + 1);
        // A name that ends up empty, "." or ".." is replaced with a fresh random ".tmp" name.
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = UUID.randomUUID() + ".tmp";
        }
        return name;
    }

    /**
     * 获取文件扩展名
     */
    public static String getExtension(String filename) {
        // Returns the last dot and what follows it, lowercased: "Photo.JPG" gives ".jpg". Returns
        // "" when there is no dot, or the dot is the first or last character.
        String ext = "";
        int index = filename.lastIndexOf('.');
        if (index > 0 && index < filename.length() - 1) {
            ext = filename.substring(index).toLowerCase();
        }

        return ext;
    }

    /**
     * Callbacks arrive on the download thread: onTransferred gets a 0–100 percentage and the id,
     * onComplete the full saved path and the id.
     */
    public interface DownloadListener {
        public abstract void onTransferred(int num,int id);

        public abstract void onComplete(String saveap,int id);

        public abstract void onError();
    }
}
