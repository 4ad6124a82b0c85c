/*
 * Downloads an APK from a URL into the app's root folder while showing a progress notification,
 * then opens the system installer or posts a failure notice. The constructor posts notification
 * 130 with a custom progress layout and marks the app as downloading. doInBackground streams the
 * file and publishes percentages, and onProgressUpdate redraws the bar. onPostExecute clears the
 * downloading flag and then cancels or replaces notification 130. All notices share id 130, so
 * each one replaces the one before it.
 */
package com.mirero.ecloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateAppAsycTask extends AsyncTask<Void, Integer, Integer> {

	private String upgradeurl;
	private NotificationManager mNotiManager;
	private Notification notification;
	private String title; // 标题
	/**
	 * Last percentage drawn, so that the same step is not redrawn.
	 */
	private int currentProgress;

	public UpdateAppAsycTask(String url, Context context, String title) {
		this.upgradeurl = url;
		this.title = title;
		mNotiManager = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
		// 绘制进度条
		notification = new Notification(
				R.drawable.ic_notificatioin,
				context.getResources().getString(R.string.downloading_feixin),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent downLoadIntent = new Intent();
		// The current time gives each task a unique action, so this PendingIntent does not match
		// an earlier one that FLAG_UPDATE_CURRENT would otherwise update.
		downLoadIntent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp.i(), 0, downLoadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contextIntent;
		// Notification属性
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.apk_download_view);
		// Cancelling first removes any earlier progress or failure notice under id 130 before the
		// new one is posted.
		mNotiManager.cancel(130);
		mNotiManager.notify(130, notification);
		// This flag stays true until onPostExecute resets it.
		ECloudApp.i().setDownloadapk(true);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result = 0;
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(upgradeurl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15 * 1000);
			conn.connect();
			int lenth = conn.getContentLength();
			is = new BufferedInputStream(conn.getInputStream());
			File root = new File(FileHelper.ecloud_root);
			if (!root.exists()) {
				root.mkdirs();
			}
			// Any previous ecloud.apk is deleted before the new download is written to it.
			File file = new File(FileHelper.ecloud_root + "ecloud.apk");
			if (file.exists()) {
				file.delete();
			}
			os = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int len = 0;
			long total = 0;

			while ((len = is.read(data)) != -1) {
				// The percentage comes from the running total, for example 51200 of 204800 bytes
				// gives 25.
				total += len;
				// 得到下载百分比
				int progress = (int) (total * 100 / lenth);
				// 让进度条走起来了
				publishProgress(progress);
				os.write(data, 0, len);
			}
			os.flush();
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the connection, the read or the write sets the result to 1,
			// which onPostExecute treats as failure, while 0 means success.
			result = 1;
		} finally {
			// Closing again here covers the exception path, where the explicit closes above are
			// skipped.
			FileHelper.closeQuietly(os);
			FileHelper.closeQuietly(is);
		}
		return result;
	}

	/**
	 * The bar is redrawn only on positive multiples of 5 that differ from the last one drawn, so
	 * values 1 to 4 are skipped and repeated values post only once.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		// 更新进度条
		if (values[0] > 0 && values[0] % 5 == 0 && currentProgress != values[0]) {
			currentProgress = values[0];
			notification.contentView.setProgressBar(R.id.content_view_progress,
					100, values[0], false);
			mNotiManager.notify(130, notification);
		}
	}

	// 下载完成后的提示
	@Override
	protected void onPostExecute(Integer result) {
		ECloudApp.i().setDownloadapk(false);
		if (result == 1){
			Notification baseNotiffy = new Notification(
					R.drawable.ic_notificatioin,
					ECloudApp.i().getResources().getString(R.string.download_feixin_fail),
					System.currentTimeMillis());
			baseNotiffy.flags = Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(ECloudApp.i(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			baseNotiffy.setLatestEventInfo(ECloudApp.i(), this.title,
					ECloudApp.i().getResources().getString(R.string.download_feixin_fail),
					contentIntent);
			
			mNotiManager.cancel(130);
			mNotiManager.notify(130, baseNotiffy);
		} else {
			// 去安装app
			File file = new File(FileHelper.ecloud_root + "ecloud.apk");
			// NEW_TASK is required because startActivity is called on the application context, not
			// on an activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			ECloudApp.i().startActivity(intent);
			mNotiManager.cancel(130);
		}
	}
}
