/*
 * Starts file downloads through the system DownloadManager and reports each one's outcome to an
 * optional listener. downloadFileWithSysUtil validates its arguments, builds and enqueues a
 * request, and stores the listener under the id that enqueue returns. A single receiver,
 * registered lazily on the application context, handles each completion broadcast. It removes the
 * listener for that id, reads the download's status and calls onDownloadComplete or
 * onDownloadError. The id-to-listener map is shared static state guarded by synchronizing on the
 * map itself.
 */
package cn.mirero.app.gw.net.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.webkit.MimeTypeMap;

import cn.mirero.app.gw.common.util.LogUtil;

/**
 * 文件下载方法，用于下载文件
 */
public final class DownloadUtil {

    /**
     * Tag passed to LogUtil for this class's error messages.
     */
    public static final String TAG = "DownloadUtil";

    /**
     * Maps DownloadManager enqueue ids to listeners. Entries are added only for non-null
     * listeners, and are removed when the download finishes.
     */
    private static LongSparseArray<DownloadListener> callbackContainner = new LongSparseArray<DownloadListener>();

    /**
     * Stays null until the first download that has a listener. Nothing here unregisters it, so one
     * receiver serves every later download.
     */
    private static BroadcastReceiver completeReceiver;

    /**
     * Being static synchronized keeps two concurrent first calls from registering two receivers.
     * Registering on the application context keeps the receiver independent of whatever context
     * the caller passed in.
     */
    @SuppressLint("NewApi")
    private static synchronized void ensureCompleteReceiver(Context ctx) {
        if (completeReceiver != null) {
            return;
        }
        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An id with no stored listener, including the -1 fallback, makes get return null,
                // so downloads started without a listener are ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadListener listener;
                synchronized (callbackContainner) {
                    listener = callbackContainner.get(id);
                    // The entry is removed before reporting, so each listener is called at most
                    // once for its id.
                    callbackContainner.remove(id);
                }
                if (listener == null) {
                    return;
                }
                boolean success = false;
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The broadcast alone does not tell success from failure, so the row's status is
                // compared with STATUS_SUCCESSFUL. A null cursor or an empty row counts as an
                // error.
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        success = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                == DownloadManager.STATUS_SUCCESSFUL;
                    }
                    cursor.close();
                }
                if (success) {
                    listener.onDownloadComplete();
                } else {
                    listener.onDownloadError();
                }
            }
        };
        ctx.getApplicationContext().registerReceiver(completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 利用系统自带的下载工具服务进行下载，自带的下载服务在API 9以上才有，更低版本不进行下载。
     * 
     * @param ctx
     *            - 上下文
     * @param url
     *            - 下载地址
     * @param dir
     *            - 文件目录，如果为null则使用默认目录即download文件夹。
     * @param fileName
     *            - 文件名
     * @param listener
     *            - 下载回调
     */
    @SuppressLint("NewApi")
    public static void downloadFileWithSysUtil(Context ctx, String url, String dir, String fileName,
            DownloadListener listener) {
        // These early returns, and the API check below, end without calling the listener, so a
        // caller never hears back in those cases.
        if (ctx == null || url == null || fileName == null) {
            LogUtil.e(TAG, "arguments null!");
            return;
        }
        if (!NetworkUtil.isLegalUrl(url)) {
            LogUtil.e(TAG, "url illegal!");
            return;
        }
        if (!NetworkUtil.isNetworkAvaliable(ctx)) {
            LogUtil.e(TAG, "network unavaliable!");
            return;
        }
        if (Build.VERSION.SDK_INT >= 9) {
            Uri resource = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            // 指定下载网络
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            // 设置文件类型
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // Example: for ".../a.apk" the extension is "apk". A URL without a recognizable
            // extension can yield no MIME type.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            request.setMimeType(mimeString);
            // 不在通知栏中显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(true);
            // 指定下载到自定义路径的子文件夹
            if (dir == null) {
                // Example: dir "apk" with fileName "a.apk" saves into the app's external files
                // directory under apk/a.apk. A null dir uses the download subfolder instead.
                request.setDestinationInExternalFilesDir(ctx, "/download/", fileName);
            } else {
                request.setDestinationInExternalFilesDir(ctx, "/" + dir + "/", fileName);
            }
            // 设置下载标题
            request.setTitle("正在下载:" + fileName);
            // 获取系统下载服务
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver is registered before enqueue, so it already exists when the completion
            // broadcast arrives.
            if (listener != null) {
                ensureCompleteReceiver(ctx);
            }
            // 加入下载队列
            long id = downloadManager.enqueue(request);
            // With a null listener no entry is stored, and the receiver skips that id.
            if (listener != null) {
                synchronized (callbackContainner) {
                    callbackContainner.put(id, listener);
                }
            }
        }
    }

    public interface DownloadListener {
        public void onDownloadComplete();

        public void onDownloadError();
    }
}
