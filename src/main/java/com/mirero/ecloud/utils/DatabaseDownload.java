/*
 * Downloads a packaged database on a background thread, decrypts it into the app's database folder
 * and, if a database is then present at a fixed path, migrates it to the encrypted store. A caller
 * builds the object with a listener and calls startDownload. The thread reads shared preferences
 * and only goes ahead when the databasecopyed39 value is 0. Listener calls start with onStart and
 * progress updates, then give copy results followed by onComplete on success, or onError on a bad
 * response or any other exception. Progress and timing lines go to the DBLog v39 and v6.0 files.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.store.EncryptMigrate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 打包数据库下载类
 */
public class DatabaseDownload {
	private Context context;
	private DatabaseDownloadListener listener;
	private DownloaderTask downloaderTask;
	/**
	 * Assigned by the worker thread in run and reused in download to set the encrypted flag, so it
	 * is null until the thread starts.
	 */
	private SharedPreferences mPrefs;

	public DatabaseDownload(Context context, DatabaseDownloadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Returns at once. The work and every listener callback happen on a new DownloaderTask thread
	 * created for each call.
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}
	// 判断文件是否存在
	public boolean fileIsExists(){
	    // Checks a fixed relative path under an app databases folder; any exception leaves the
	    // result false.
	    boolean flag = false;
	    try{
			  
			String fileC = "data/data/cn.mirero.app.gw/databases/"+"csair_ecloud_enc.db";
	    	
			File mfile=new File(fileC);
	        if(mfile.exists()==true){
	            flag = true;
	        }
	    }catch(Exception e){
	    }
	    return flag;
	}
	
	// 判断加密文件是否存在
	public boolean fileIsExistsEnc(){
	    // Checks the same path as fileIsExists and returns the same result.
	    boolean flag = false;
	    try{
			  
			String fileC = "data/data/cn.mirero.app.gw/databases/"+"csair_ecloud_enc.db";
	    	
			File mfile=new File(fileC);
	        if(mfile.exists()==true){
	            flag = true;
	        }
	    }catch(Exception e){
	    }
	    return flag;
	}

	/**
	 * Worker thread. isOk records whether the response body was fully written and moved to its
	 * final name.
	 */
	private class DownloaderTask extends Thread {
		private boolean isOk = false;

		public DownloaderTask() {
		}

		public void run() {
	        mPrefs = context.getSharedPreferences(ECloudApp
					.getAppInstance().getResources()
					.getString(R.string.packagename), Context.MODE_PRIVATE);
			// Missing keys read as 0, so a fresh install downloads. Only databasecopyed39 decides
			// whether to download, and the first value is used only for logging.
			int databaseCopied = mPrefs.getInt("databasecopyed", 0);
			int databaseCopied39 = mPrefs.getInt("databasecopyed39", 0);
			int databaseEncrypted = mPrefs.getInt("databaseEncrypted", 0);
			DBLog.write_V60_Mesage("download  6==>"+databaseCopied);
			// 3.9版本首次下载数据库
			if (databaseCopied39==0) {
				download();
			}
		}

		private void download() {
			try {
				DBLog.write_V60_Mesage("download 9===>download()");
				listener.onStart();
				// The full URL is the configured base plus the file name, and both come from
				// string resources.
				String fileHttp = context.getResources().getString(R.string.dbfile_url) + context.getResources().getString(R.string.dbfile_name);
				String savePath = FileHelper.ecloud_root;
				String tempName = context.getResources().getString(R.string.dbfile_name) + "_part";
				String fileName = context.getResources().getString(R.string.dbfile_name);
				// Data streams into a _part file and is renamed only after the whole body is read,
				// so a half-finished transfer does not appear under the final name. ecloud_root is
				// joined by plain concatenation, so it must end with a separator.
				File tempFile = new File(savePath + tempName);
				File saveFile = new File(savePath + fileName);
				if (saveFile.exists()) {
				}
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				HttpURLConnection http = null;
				URL url = new URL(fileHttp);

				// One attempt only: times starts at 1 and is decremented before the request, so
				// the loop body runs once whether or not the response is 200.
				int times = 1;
				isOk = false;

				while (times > 0) {
					DBLog.write_V60_Mesage("download 10===>");
					times--;
					http =(HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
					// setFollowRedirects is a process-wide static flag that applies to connections
					// created afterwards.
					HttpURLConnection.setFollowRedirects(false);
					// The request gives up after 10 s without a connection or 30 s without data.
					http.setConnectTimeout(10000);
					http.setReadTimeout(30000);
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept", "*/*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					http.setRequestProperty("Connection", "close");
					http.connect();
					int ret = http.getResponseCode();
					if (ret == 200) {
						DBLog.write_V39_Mesage("download 11===>");
						// getContentLength returns -1 when the length is unknown, and then no
						// progress is reported.
						int fileSize = http.getContentLength();
						InputStream inStream = null;
						FileOutputStream fos = null;
						try {
							inStream = http.getInputStream();
							byte[] buffer = new byte[1024];
							fos = new FileOutputStream(tempFile);
							int receive = 0;
							int offset;
							while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
								fos.write(buffer, 0, offset);
								receive += offset;

								if (fileSize > 0) {
									// Example: 512 of 2048 bytes gives 0.25, reported as 25. The
									// int cast truncates, so 2047 of 2048 still reports 99.
									float num = Float.valueOf(receive) / (float) fileSize;
									int process = (int) (100 * num);
									listener.onTransferred(process);
								}
							}
							fos.close();
							inStream.close();
							tempFile.renameTo(saveFile);
							isOk = true;
							break;
						} finally {
							// These run again after the explicit closes above, so the streams are
							// also released when reading throws.
							FileHelper.closeQuietly(fos);
							FileHelper.closeQuietly(inStream);
							http.disconnect();
						}
					} else {
						isOk = false;
					}
				}
				DBLog.write_V39_Mesage("download  isOk==>"+isOk);
				if (http != null) {
					http.disconnect();
				}

				if (isOk) {
					try {
						// If the package lookup fails, the name stays empty and the path becomes
						// data/data//databases/.
						String packageName = "";
						DBLog.write_V39_Mesage("download  5==>");
						try {
							packageName = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0).packageName;

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
						DBLog.write_V60_Mesage("download  21==>DecrypttWithPsw");
						// 应用数据库目录
						 String mDataBasePath = "data/data/"+packageName+"/databases/";
						 // 解密下载的数据库文件
						 DBLog.write_V60_Mesage("time  1==>"+NotifyUtil.getCurrentSFMTime());
						 // Decrypts the downloaded file into the app's databases folder with the
						 // given password. The download is then deleted, so only the decrypted
						 // copy remains.
						 FileHelper.DecrypttWithPsw(FileHelper.ecloud_root
								 + context.getResources().getString(R.string.dbfile_name), mDataBasePath, "<db_password>");
						 DBLog.write_V60_Mesage("time  2==>"+NotifyUtil.getCurrentSFMTime());
						 // 删除下载的数据库文件
					     File mfile=new File(FileHelper.ecloud_root
								+ context.getResources().getString(R.string.dbfile_name));
					     if(mfile.exists()==true){ 
					         mfile.delete();
					     }
					    // Migration runs only when a database exists at the path fileIsExists
					    // checks; otherwise the copy counts as a success with no migration.
					    DBLog.write_V39_Mesage("download  22==> fileIsExists "+fileIsExists());
					    // 数据库迁移到加密，修改标志位
					    if(fileIsExists()){
					    	DBLog.write_V39_Mesage("download  23==>fileIsExists Migrate");
					    	DBLog.write_V39_Mesage("time  3==>"+NotifyUtil.getCurrentSFMTime());
							// 数据库迁移方法
							listener.onMigrate();
							// Migration runs on this worker thread. The encrypted flag is written
							// only after it returns, and commit writes synchronously.
							new EncryptMigrate(context).migrate();
							 DBLog.write_V60_Mesage("time  4==>"+NotifyUtil.getCurrentSFMTime());
							 // 数据库迁移完成，标志位已加密
							 mPrefs.edit().putInt("databaseEncrypted", 1).commit(); 
					         listener.onCopySuccess();
					         DBLog.write_V60_Mesage("download  24==>fileIsExists end");
					    }else{
					    	// 无需迁移
					    	listener.onCopySuccess();
					    }
						

					} catch (Resources.NotFoundException e) {
						// Only a missing resource during this stage is reported as a copy failure,
						// and onComplete still follows.
						e.printStackTrace();
						listener.onCopyFailure();
					} 
					listener.onComplete();
				} else {
					// On a non-200 response the listener gets onError and no onComplete.
					listener.onError();
				}

			} catch (Exception e) {
				// Any other exception, whether from the network, decryption or migration, ends
				// with onError and no onComplete.
				isOk = false;
				e.printStackTrace();
				listener.onError();
			}
		}

		private String getExtension(String fileName) {
			String ext = "";
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				ext = fileName.substring(i).toLowerCase();
			}
			return ext;
		}

		private String getFileName(String fileName) {
			String name = "";
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				name = fileName.substring(0, i);
			}
			return name;
		}
	}

	/**
	 * Callbacks arrive on the worker thread, so an implementation that updates views needs to post
	 * to the main thread.
	 */
	public interface DatabaseDownloadListener {

		/**
		 * Percent from 0 to 100, reported after each read of up to 1024 bytes when the length is
		 * known.
		 */
		public void onTransferred(int transferred);

		public void onComplete();
		
		public void onCopySuccess();

		public void onCopyFailure();

		public void onError();
		
		public void onMigrate();

		public void onStart();
	}
}
