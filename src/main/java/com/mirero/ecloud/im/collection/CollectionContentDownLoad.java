/*
 * Downloads favorited chat attachments on one background thread and reports progress, completion
 * and failure to a single listener. addDownload records the item's id in a shared set and hands
 * the item to the worker's queue. The worker takes items in order, builds the request URL and
 * target path from the message type, streams the body into a "_part" file and renames it when the
 * download succeeds. The id leaves the set when the item finishes or fails, or when stopDownload
 * drops it from the queue, and after that the same id can be queued again. startDownload must run
 * before addDownload, and setDownloadListener must run before any item is processed, because the
 * worker calls the listener directly.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.Encript;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录收藏下载管理类
 *
 */
public class CollectionContentDownLoad {

    /**
     * Holds the ids of items that are queued or downloading. It is guarded by its own monitor.
     * Paths that need both locks take this one before the queue's lock.
     */
    private HashSet<Integer> runStatus;

    private DownloaderTask downloaderTask;
    private Context context;
    private LoginInfo loginInfo;
    private CollectionDownloadListener listener;

    public interface CollectionDownloadListener {
        public void onTransferred(int process, ChatFavoriteModel chat);

        public void onComplete(ChatFavoriteModel chat);

        public void onError(ChatFavoriteModel chat);
    }

    /**
     * The worker thread is not created here. startDownload creates it, and the listener is set
     * separately.
     */
    public CollectionContentDownLoad(Context context, LoginInfo loginInfo) {
        runStatus = new HashSet<Integer>();
        this.context = context;
        this.loginInfo = loginInfo;
    }

    /**
     * Each call creates and starts a new worker and replaces the reference. An earlier worker is
     * not stopped here.
     */
    public void startDownload() {
        downloaderTask = new DownloaderTask();
        downloaderTask.start();
    }

    /**
     * First clears pending items through the worker, then interrupts it so that a wait in run that
     * sees the interrupt ends the loop.
     */
    public void stopDownload() {
        if (downloaderTask != null) {
            downloaderTask.stopDownload();
            downloaderTask.interrupt();
        }
    }

    /**
     * A request for an id that is already queued or downloading is dropped. The check and the
     * enqueue both happen under the runStatus lock, so stopDownload cannot clear the queue between
     * them.
     */
    public void addDownload(ChatFavoriteModel chat) {
        synchronized (runStatus) {
            if (!runStatus.contains(chat.getId())) {

                runStatus.add(chat.getId());
                downloaderTask.notifyDownload(chat);
            }
        }
    }

    public boolean isDownLoading(ChatFavoriteModel chat) {
        synchronized (runStatus) {
            return runStatus.contains(chat.getId());
        }
    }

    /**
     * Called by the worker after each item ends, so isDownLoading turns false and the id may be
     * added again.
     */
    private void removeRunStatus(Integer id) {
        synchronized (runStatus) {
            runStatus.remove(id);
        }
    }

    public void setDownloadListener(CollectionDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The only consumer of the queue. Items are downloaded one at a time, in the order they were
     * added.
     */
    private class DownloaderTask extends Thread {

        /**
         * Only stopDownload sets this to false. After that the loop ends, and a Thread cannot be
         * started again.
         */
        private boolean isRunning = true;

        private Vector<ChatFavoriteModel> queue;

        public DownloaderTask() {
            queue = new Vector<ChatFavoriteModel>();
        }

        @Override
        public void run() {
            // Waits on the queue monitor while the queue is empty. notifyDownload and stopDownload
            // both notify that monitor. isRunning is checked again after waking, so a stop is seen
            // before another item is taken.
            while (isRunning) {
                ChatFavoriteModel chat = null;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        if (!isRunning) {
                            break;
                        } else {
                            try {
                                queue.wait();
                            } catch (InterruptedException e) {
                                break;
                            }
                        }

                    }
                    if (!isRunning) {
                        break;
                    }
                    chat = queue.remove(0);
                }
                if (chat != null) {
                    download(chat);
                }
            }
        }

        /**
         * Called from addDownload with runStatus already held, which keeps the
         * runStatus-then-queue lock order.
         */
        public void notifyDownload(ChatFavoriteModel chat) {
            synchronized (queue) {
                queue.add(chat);
                queue.notify();
            }
        }

        /**
         * Ids of items still queued are released so isDownLoading reports false for them. Those
         * items get no listener callback.
         */
        public void stopDownload() {
            synchronized (runStatus) {
                synchronized (queue) {
                    this.isRunning = false;
                    for (ChatFavoriteModel queued : queue) {
                        runStatus.remove(queued.getId());
                    }
                    queue.clear();
                    queue.notify();
                }
            }
        }

        /**
         * Every path ends with onComplete or onError followed by removeRunStatus. Exceptions from
         * anywhere in the body are caught at the end and reported as errors.
         */
        private void download(ChatFavoriteModel chat) {

            File tfile = null;
            File savedFile = null;
            String savedFilePath = null;
            try {

                // The suffix is taken from the display name and lowercased, e.g. "Photo.JPG" gives
                // ".jpg". It is appended to the stored name below.
                String fileSuffix = getExtension(chat.getFileName());
                String tempFileName = "";
                String fileName = "";
                // Robot-response items are stored under their file name, others under the token
                // from getFileurl, e.g. token abc with ".jpg" gives "abc.jpg" and the temporary
                // "abc.jpg_part".
                if (chat.getContent().contains("robotResponse")) {
                    tempFileName = chat.getFileName() + fileSuffix + "_part";
                    fileName = chat.getFileName() + fileSuffix;
                } else {
                    tempFileName = chat.getFileurl() + fileSuffix + "_part";
                    fileName = chat.getFileurl() + fileSuffix;
                }

                // Type 1 goes to the image directory, 2 to voice, 3 to video, and any other type
                // to the user's file directory.
                int contenttype = chat.getMsg_type();
                String fileHttp;
                if (contenttype == 1) {
                    int imageType = 1;

                    // Robot-response items use their stored URL as it is. Other items get a URL
                    // built from a configured base, the token, image type 1 and the signed
                    // parameters.
                    if (chat.getContent().contains("robotResponse")) {
                        fileHttp = chat.getFileurl();
                    } else {
                        fileHttp = context.getResources().getString(R.string.imagedownload_url) + "/?token=" + chat.getFileurl() + "&type="
                                + imageType + new_newUrlSuffix_down();
                    }
                    // The directory template is filled with the user code and the group id.
                    String dirPath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(), chat.getGroupid());
                    tfile = new File(dirPath + tempFileName);
                    savedFile = new File(dirPath + fileName);
                    savedFilePath = dirPath;
                } else {

                    if (chat.getContent().contains("robotResponse")) {
                        fileHttp = chat.getFileurl();
                    } else {
                        fileHttp = context.getResources().getString(R.string.filedownload_url) + "/?token="
                                + chat.getFileurl() + new_newUrlSuffix_down();
                    }
                    if (contenttype == 2) {
                        String dirPath = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(), chat.getGroupid());
                        tfile = new File(dirPath + tempFileName);
                        savedFile = new File(dirPath + fileName);
                        savedFilePath = dirPath;
                    } else if (contenttype == 3) {
                        String dirPath = String.format(FileHelper.ECLOUD_VIDEO, loginInfo.getUsercode(), chat.getGroupid());
                        tfile = new File(dirPath + tempFileName);
                        savedFile = new File(dirPath + fileName);
                        savedFilePath = dirPath;
                    } else {
                        // The file directory takes only the user code. Here the original file name
                        // replaces the token-based name.
                        String dirPath = String.format(FileHelper.ECLOUD_FILE, loginInfo.getUsercode());
                        tempFileName = chat.getFileName() + "_part";
                        fileName = chat.getFileName();
                        tfile = new File(dirPath + tempFileName);
                        savedFile = new File(dirPath + fileName);
                        savedFilePath = dirPath;
                        // Avoids overwriting by trying name(1) through name(19) with the lowercase
                        // suffix, e.g. an existing "Report.PDF" leads to "Report(1).pdf". If every
                        // candidate exists, the last one tried is kept. The temporary file keeps
                        // the unnumbered name.
                        if (savedFile.exists()) {
                            for (int i = 1; i < 20; i++) {
                                String copyFileName = getFileName(fileName) + "(" + i + ")"
                                        + fileSuffix;
                                savedFile = new File(dirPath + copyFileName);
                                if (!savedFile.exists()) {
                                    break;
                                }
                            }
                        }
                    }

                }

                // Rejects names whose canonical path leaves the target directory, such as names
                // containing "../". The IOException goes to the catch below and produces onError.
                if (!isInsideDir(savedFilePath, tfile) || !isInsideDir(savedFilePath, savedFile)) {
                    throw new IOException("invalid file name: " + fileName);
                }

                boolean isOk = false;
                // If the directory still cannot be created, opening the temporary file throws, and
                // that is reported as an error.
                File dirfile = new File(savedFilePath);
                if (!dirfile.exists()) {
                    dirfile.mkdirs();
                }
                HttpURLConnection http = null;
                URL url;
                url = new URL(fileHttp);
                // Allows at most two attempts. A non-200 status is logged and retried. The
                // previous connection is disconnected before the next one opens.
                int retryCount = 2;
                while (retryCount > 0) {
                    retryCount--;
                    if (http != null) {
                        http.disconnect();
                    }
                    http = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                    // This is a static setting, so it applies to every HttpURLConnection in the
                    // process, not only this one.
                    HttpURLConnection.setFollowRedirects(false);
                    http.setConnectTimeout(10000);
                    http.setReadTimeout(30000);
                    http.setRequestMethod("GET");
                    http.setRequestProperty("Accept", "*/*");
                    http.setRequestProperty("Accept-Language", "zh-CN");
                    http.setRequestProperty("Charset", "UTF-8");
                    http.setRequestProperty("Connection", "close");
                    http.connect();
                    int ret = http.getResponseCode();
                    if (ret == HttpURLConnection.HTTP_OK) {

                        // For non-robot items, a 200 response is saved only when Content-Type is
                        // exactly application/octet-stream and a Content-Disposition header is
                        // present. Any other response uses up the attempt, and if no attempt
                        // succeeds isOk stays false and onError follows.
                        if (!chat.getContent().contains("robotResponse")) {
                            String contentType = http.getHeaderField("Content-Type");
                            if (!TextUtils.isEmpty(contentType) && contentType.equals("application/octet-stream")) {
                                String contentDisposition = http.getHeaderField("Content-Disposition");
                                if (TextUtils.isEmpty(contentDisposition)) {
                                    continue;
                                }
                                Pattern pattern = Pattern.compile(".*filename=(.*)");
                                Matcher matcher = pattern.matcher(contentDisposition.toLowerCase());
                                if (matcher.find()) {
                                    String fileName_ = matcher.group(1);
                                    fileName_ = URLDecoder.decode(fileName_);
                                }

                            } else {
                                continue;
                            }
                        }
                        // getContentLength returns -1 when the server sends no length. In that
                        // case no progress is reported, but the body is still saved.
                        int fileSize = http.getContentLength();
                        InputStream inStream = http.getInputStream();
                        byte[] buffer = new byte[1024];
                        int offset;
                        FileOutputStream fos = new FileOutputStream(tfile);
                        try {
                            int receive = 0;
                            while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                                fos.write(buffer, 0, offset);
                                receive = receive + offset;
                                // Percentage truncated toward zero, e.g. 512 of 2048 bytes gives 25.
                                // When the length is known, the listener is called once per chunk
                                // of up to 1024 bytes.
                                if (fileSize > 0) {
                                    float num = Float.valueOf(receive) / fileSize;
                                    int process = (int) (num * 100);

                                    listener.onTransferred(process, chat);
                                }
                            }
                        } finally {
                            // The nested finally closes the input stream even if closing the
                            // output throws.
                            try {
                                fos.close();
                            } finally {
                                inStream.close();
                            }
                        }
                        // Reached only after the whole body has been read. The attachment path is
                        // set on the model before onComplete, so the listener sees the final
                        // location.
                        tfile.renameTo(savedFile);
                        chat.setFileattachment(savedFile.getAbsolutePath());
                        isOk = true;
                        break;
                    } else {
                        isOk = false;

                        DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + ret);
                    }
                }

                // This disconnect covers the connection from the last attempt, whether it
                // succeeded or not.
                if (http != null) {
                    http.disconnect();
                }
                if (isOk) {
                    listener.onComplete(chat);
                    removeRunStatus(chat.getId());
                } else {
                    listener.onError(chat);
                    removeRunStatus(chat.getId());
                }

            } catch (Exception e) {
                e.printStackTrace();

                listener.onError(chat);
                removeRunStatus(chat.getId());
            }

        }

        /**
         * A separator is appended so that a sibling sharing the prefix fails, e.g. base /data/img
         * does not accept /data/img2/x. getCanonicalPath resolves ".." segments first.
         */
        private boolean isInsideDir(String dirPath, File file) throws IOException {
            String base = new File(dirPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        /**
         * Returns "" when there is no dot or the dot is the first character (".nomedia") or the
         * last ("a.").
         */
        private String getExtension(String fileName) {
            String suf = "";
            int idx = fileName.lastIndexOf('.');
            if (idx > 0 && idx < fileName.length() - 1) {
                suf = fileName.substring(idx).toLowerCase();
            }
            return suf;
        }

        /**
         * Name without its last extension, e.g. "a.b.txt" gives "a.b". The whole name when there
         * is no usable dot.
         */
        private String getFileName(String fileName) {
            String name = fileName;
            int idx = fileName.lastIndexOf('.');
            if (idx > 0 && idx < fileName.length() - 1) {
                name = fileName.substring(0, idx);
            }
            return name;
        }
    }

    /**
     * Makes one attempt (retryCount 1) with act=q. Returns true only for HTTP 200. Other codes are
     * logged, and they or any exception lead to false.
     */
    public static boolean isFileValidInServer(String token) {

        try {

            String fileHttp = ECloudApp.i().getResources().getString(R.string.filedownload_url) + "/?token=" + token + "&act=q"
                    + new_newUrlSuffix_down();
            HttpURLConnection http = null;
            URL url;
            url = new URL(fileHttp);
            int retryCount = 1;
            while (retryCount > 0) {
                retryCount--;
                http = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                HttpURLConnection.setFollowRedirects(false);
                http.setConnectTimeout(10000);
                http.setReadTimeout(30000);
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "*/*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("Connection", "close");
                http.connect();

                int ret = http.getResponseCode();
                if (ret == HttpURLConnection.HTTP_OK) {
                    if (http != null) {
                        http.disconnect();
                    }
                    return true;
                } else {
                    DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + token + "http Response Code:" + ret);
                }
            }
            if (http != null) {
                http.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 生成url验证参数
     * 
     * @param oldUrl
     * @return
     */
    public static String newUrlSuffix(String oldUrl) {
        String uid = "" + ECloudApp.i().getLoginInfo().getUserid();
        // t is in milliseconds: the server time times 1000, plus the milliseconds passed since the
        // stored elapsed-realtime mark. For example, a server time of 1000 and 2500 ms elapsed
        // gives 1002500.
        String t = "" + (ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp
                .i().getElapsedRealtime()));
        String guid = Encript.getGUID();
        // mdkey is the lowercase MD5 of the old URL, uid, t, the GUID and a fixed string. Each of
        // those values except the fixed string is also sent as a parameter.
        String mdkey = Encript.md5(oldUrl + uid + t + guid + "URL_SIGN_SECRET").toLowerCase();
        String resultUrl = "";
        resultUrl = resultUrl + "&uid=" + uid;
        resultUrl = resultUrl + "&t=" + t;
        resultUrl = resultUrl + "&guid=" + guid;
        resultUrl = resultUrl + "&mdkey=" + mdkey;
        return resultUrl;
    }

    /**
     * 生成文件上传url验证参数
     */
    public static String new_newUrlSuffix(String fileUrl, String fileName, long fileSize, int type, String

    filetokenType) {
        // Builds an upload query with no leading "&". Without a token it describes the file by
        // MD5, name, size and type; with a token it sends the token instead. The MD5 of the local
        // file at fileUrl is computed in both cases.
        String newFileUrl = "";

        String uid = "" + ECloudApp.i().getLoginInfo().getUserid();
        File file = new File(fileUrl);
        String filemd5 = Encript.getFileMD5(file).toLowerCase();
        // Here t is in seconds. Integer division drops the remainder, so 2500 ms after the mark
        // adds 2.
        String t = ""
                + (ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i()
                        .getElapsedRealtime()) / 1000);
        String guid = Encript.getGUID();
        // Unlike newUrlSuffix, the signed string contains no URL, only uid, t and the GUID plus
        // the fixed string.
        String mdkey = Encript.md5(uid + t + guid + "URL_SIGN_SECRET").toLowerCase();

        if (filetokenType == null) {

            newFileUrl = newFileUrl + "userid=" + uid;
            newFileUrl = newFileUrl + "&filemd5=" + filemd5;
            newFileUrl = newFileUrl + "&filename=" + fileName;
            newFileUrl = newFileUrl + "&filesize=" + fileSize;
            newFileUrl = newFileUrl + "&type=" + type;
            newFileUrl = newFileUrl + "&t=" + t;
            newFileUrl = newFileUrl + "&guid=" + guid;
            newFileUrl = newFileUrl + "&mdkey=" + mdkey;
        } else {
            newFileUrl = newFileUrl + "userid=" + uid;
            newFileUrl = newFileUrl + "&token=" + filetokenType;
            newFileUrl = newFileUrl + "&type=" + type;
            newFileUrl = newFileUrl + "&t=" + t;
            newFileUrl = newFileUrl + "&guid=" + guid;
            newFileUrl = newFileUrl + "&mdkey=" + mdkey;
        }
        return newFileUrl;
    }

    /**
     * 生成下载url验证参数
     */
    public static String new_newUrlSuffix_down() {
        // Uses the same signing and seconds-based t as the upload variant. The result starts with
        // "&" so it can be appended to a URL whose query already exists.
        String uid = "" + ECloudApp.i().getLoginInfo().getUserid();
        String t = ""
                + (ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i()
                        .getElapsedRealtime()) / 1000);
        String guid = Encript.getGUID();
        String mdkey = Encript.md5(uid + t + guid + "URL_SIGN_SECRET").toLowerCase();

        String resultUrl = "";
        resultUrl = resultUrl + "&userid=" + uid;
        resultUrl = resultUrl + "&t=" + t;
        resultUrl = resultUrl + "&guid=" + guid;
        resultUrl = resultUrl + "&mdkey=" + mdkey;
        return resultUrl;

    }

}
