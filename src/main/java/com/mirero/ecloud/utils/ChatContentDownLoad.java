/*
 * Downloads chat attachments on one background thread and reports progress through a listener.
 * addDownload records the message id in runStatus and queues the message on the DownloaderTask, so
 * startDownload must run first. The worker takes messages in order, builds the request URL, and
 * picks a per-user folder by content type. It then streams the body into a "_part" file and
 * renames that file into place. The id leaves runStatus after onComplete or onError, so the
 * message can be queued again. Static helpers build signed query suffixes from the user id, a
 * server-adjusted time, a GUID and an MD5.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatContentDownLoad {

	private Context context;

	/**
	 * Holds the ids of messages that are queued or downloading. It is synchronized because callers
	 * add ids on their own thread while the worker removes them.
	 */
	private Set<Integer> runStatus = Collections.synchronizedSet(new HashSet<Integer>());

	private ContentDownloadListener listener;

	private DownloaderTask downloaderTask;

	private LoginInfo loginInfo;
	
	private boolean isrotbotfile = false;
	public ChatContentDownLoad(Context context, LoginInfo loginInfo) {
		this.context = context;
		this.loginInfo = loginInfo;
	}
	/*
	 * 开始下载
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	/*
	 * 停止下载
	 */
	public void stopDownload() {
		if (downloaderTask != null) {
			downloaderTask.stopDownload();
			downloaderTask.interrupt();
		}
	}

	/*
	 *  添加下载文件
	 */
	public void addDownload(ChatContentModel chatContent) {
		// A message already in runStatus is ignored until its current download ends.
		if (runStatus.contains(chatContent.getId())) {
			return;
		}
		runStatus.add(chatContent.getId());

		downloaderTask.notifyDownload(chatContent);
	}

	/*
	 * 判断是否正在下载
	 */
	public boolean isDownLoading(ChatContentModel chatContent) {
		return runStatus.contains(chatContent.getId());
	}

	public void setDownloadListener(ContentDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * The callbacks run on the worker thread, and the listener must be set before the first
	 * download. onTransferred receives a percentage of the reported content length.
	 */
	public interface ContentDownloadListener {
		public void onTransferred(int percent, ChatContentModel chatContent);

		public void onComplete(ChatContentModel chatContent);

		public void onError(ChatContentModel chatContent);
	}

	private class DownloaderTask extends Thread {

		/**
		 * Pending messages in arrival order. The queue's own monitor guards it and also serves
		 * wait and notify.
		 */
		private Vector<ChatContentModel> queue = new Vector<ChatContentModel>();

		private boolean isRunning = true;

		public DownloaderTask() {

		}

		@Override
		public void run() {

			while (isRunning) {

				ChatContentModel chatContent;

				// Waits only when the queue is empty. isRunning is checked again after waking, so
				// stopDownload ends the thread instead of letting it take another item.
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!isRunning) {
							return;
						}
						
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (!isRunning) {
						return;
					}
					chatContent = queue.remove(0);
				}

				if (chatContent != null) {
					download(chatContent);
				}

			}
		}
		public void notifyDownload(ChatContentModel chatContent) {
			synchronized (queue) {
				queue.add(chatContent);
				queue.notify();
			}				
		}
		public void stopDownload() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
		/**
		 * The extension is taken, lowercased and with its dot, from the attachment name. Non-robot
		 * messages use the URL token as the base name, so token "ab12" and name "Photo.JPG" give
		 * "ab12.jpg" and "ab12.jpg_part".
		 */
		private void download(ChatContentModel chatContent) {
			try {
				isrotbotfile = false;
				String fileHttp = "";
				String fileUrl;
				String fileType = getExtension(chatContent.getAttachmentName());
				String tempfileUrl ="";
				if(chatContent.getRobot_flag()==1){
					tempfileUrl = chatContent.getAttachmentName()
						+ fileType+"_part";
					fileUrl = chatContent.getAttachmentName() + fileType;
				}else {
					tempfileUrl =chatContent.getAttachmentUrl()+fileType+ "_part";
					fileUrl = chatContent.getAttachmentUrl() + fileType;
				}
				
				int contenttype = chatContent.getContenttype();
				String dir;
				File father= null;
				File file = null;
				File part= null;
				if (contenttype == 1) {
					//图片
					int  type = chatContent.getIsthumbnail()==0 ? 1 : 2;
					
					if(chatContent.getRobot_flag() == 1){
						fileHttp = chatContent.getAttachmentUrl();
					}else{
						fileHttp = context.getResources().getString(
								R.string.imagedownload_url)
								+ "/?token="
								+ chatContent.getAttachmentUrl()
								+ "&type=" 
								+ type
								+ new_newUrlSuffix_down();
					}
					dir = String.format(FileHelper.ECLOUD_IMAGE,loginInfo.getUsercode(),chatContent.getChatid());
					part = fileInDir(dir, tempfileUrl);
					file = fileInDir(dir, fileUrl);
				} else {
					//文件、 语音和视频
					if(chatContent.getRobot_flag()==1){
						fileHttp = chatContent.getAttachmentUrl();
					}else if (chatContent.getContenttype()==0&&chatContent.getRobot_flag()==0&&chatContent.getAttachmentUrl().contains("http://")) {
						fileHttp = chatContent.getAttachmentUrl();
						isrotbotfile = true;
					} else {
						fileHttp = context.getResources().getString(
								R.string.filedownload_url)
								+ "/?token="
								+ chatContent.getAttachmentUrl()
								+ new_newUrlSuffix_down();
					}
					if (contenttype == 2) {
						dir = String.format(FileHelper.ECLOUD_VOICE,loginInfo.getUsercode(),chatContent.getChatid());
						part = fileInDir(dir, tempfileUrl);
						file = fileInDir(dir, fileUrl);
					} else if (contenttype == 3) {
						dir = String.format(FileHelper.ECLOUD_VIDEO,loginInfo.getUsercode(),chatContent.getChatid());
						part = fileInDir(dir, tempfileUrl);
						file = fileInDir(dir, fileUrl);
					} else {
						// Other files share one per-user folder across all chats and keep the
						// attachment name rather than the token.
						dir = String.format(FileHelper.ECLOUD_FILE, loginInfo.getUsercode());
						
						fileUrl = chatContent.getAttachmentName();
						tempfileUrl = fileUrl+"_part";
						part = fileInDir(dir, tempfileUrl);
						file = fileInDir(dir, fileUrl);

						// 同名文件已存在时依次尝试 name(1).ext ... name(19).ext
						if(file.exists()){
							// If all nineteen names exist, the last one is kept. The suffix uses
							// the lowercased extension, so "A.TXT" becomes "A(1).txt".
							for(int i=1;i<20;i++){
								String fileName=getFileName(fileUrl)+"("+i+")"+fileType;

								file = fileInDir(dir, fileName);

								if(!file.exists()){
									break;
								}
							}
						}
					}
				}
				
				// The folder is created here because fileInDir only checks paths and creates
				// nothing.
				father =new File(dir);
				if(!father.exists()){
					father.mkdirs();
				}
				
				HttpURLConnection http = null;
				boolean isOk = false;
				URL url = new URL(fileHttp);
				// Two attempts are made. A non-200 status or a failed header check repeats the
				// request once, and after that the download is reported as an error.
				int times = 2;
				while (times > 0) {
					times--;
					if (http != null) {
						http.disconnect();
					}
					http = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
					// setFollowRedirects is static, so it changes the default for
					// HttpURLConnection instances created after this call, not only this one.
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
					if (ret == 200) {
						// Server downloads must answer with exactly application/octet-stream and a
						// Content-Disposition header; otherwise the next attempt runs.
						if(chatContent.getRobot_flag()!=1&&!isrotbotfile){
							String strContentType = http.getHeaderField("Content-Type");
							if (TextUtils.isEmpty(strContentType) || !strContentType.equals("application/octet-stream")) {
								continue;
							}
							String strRet = http.getHeaderField("Content-Disposition");
							if (TextUtils.isEmpty(strRet)) {
								continue;
							}
							String temp =strRet.toLowerCase();

							Pattern patt = Pattern.compile(".*filename=(.*)");
							Matcher m = patt.matcher(temp);

							if (m.find()){
								URLDecoder.decode(m.group(1));
							}
						}
				        /**连接状态OK，取得文件长度用来计算百分比进度*/
						
						//  根据服务器返回的内容长度计算出文件的长度。
						int fileSize = http.getContentLength();  
						InputStream inputStream = http.getInputStream();
						byte[] buffer = new byte[1024];
						int offset = 0;
						int receive = 0;
						FileOutputStream fos = new FileOutputStream(part);
						try {
							while ((offset = inputStream.read(buffer, 0, 1024)) != -1) {
								fos.write(buffer, 0, offset);
								receive += offset;
								// Progress is bytes received over the reported length, so 512 of
								// 2048 gives 25. When the length is unknown (-1), no progress is
								// reported.
								if (fileSize > 0) {
									float num = Float.valueOf(receive) / fileSize;
									int process = (int) (num * 100);
									listener.onTransferred(process, chatContent);
								}
							}
						} finally {
							try {
								fos.close();
							} finally {
								inputStream.close();
							}
						}
						// The rename runs only after both streams close. A transfer that throws
						// therefore leaves its data only in the _part file.
						part.renameTo(file);
						chatContent.setAttachment(file.getAbsolutePath());
						isOk = true;
						isrotbotfile = false;
						break;
					}
					// Reached only for non-200 statuses; header-check failures continue past this
					// log.
					DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():"+ ret);
					isOk = false;
				}
				if (http != null) {
					http.disconnect();
				}

				if (isOk) {
					listener.onComplete(chatContent);
					runStatus.remove(chatContent.getId());
				} else {
					listener.onError(chatContent);
					runStatus.remove(chatContent.getId());
				}
			} catch (Exception e) {
				// Any exception, including a path rejected by fileInDir, reports onError and frees
				// the id.
				e.printStackTrace();
				listener.onError(chatContent);
				runStatus.remove(chatContent.getId());
			}
		}
		/**
		 * Throws when the canonical target escapes dir, for example through "../". dir is joined
		 * to name with no separator, so dir must already end with one or every name is rejected.
		 */
		private File fileInDir(String dir, String name) throws IOException {
			File base = new File(dir).getCanonicalFile();
			File target = new File(dir + name);
			String targetPath = target.getCanonicalPath();
			String basePath = base.getPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!targetPath.startsWith(prefix)) {
				throw new IOException("Invalid file name: " + name);
			}
			return target;
		}

		/**
		 * Returns "" when there is no dot, when the dot is the first character, or when it is the
		 * last. "a.PNG" gives ".png", while ".bashrc" and "a." both give "".
		 */
		private String getExtension(String fileName) {
			String extension = "";
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				extension = fileName.substring(i).toLowerCase();
			}
			return extension;
		}
		
		/**
		 * Uses the same dot rules as getExtension, so "a.txt" gives "a" and ".bashrc" stays whole.
		 */
		private String getFileName(String fileName) {
			String result = fileName;
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				result = fileName.substring(0,i);
			}
			return result;
		}
	}
	/**
	 * Asks the file server with act=q whether a token is still valid. It makes one attempt and
	 * returns true only for status 200; any other status or exception gives false.
	 */
	public static  boolean isFileValidInServer(String url){
		try{
			String fileHttp = ECloudApp.i().getResources().getString(R.string.filedownload_url)
					+ "/?token="+url+"&act=q"+new_newUrlSuffix_down();
			HttpURLConnection http = null;
			int ret;
			URL url2 = new URL(fileHttp);
			int times = 1;
			while (times > 0) {
				times--;
				http = (HttpURLConnection) NBSInstrumentation.openConnection(url2.openConnection());
				HttpURLConnection.setFollowRedirects(false);
				http.setConnectTimeout(10000);
				http.setReadTimeout(30000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Charset", "UTF-8");
				http.setRequestProperty("Connection", "close");
				http.connect();
				ret = http.getResponseCode();
				if (ret == 200) {
					if (http != null) {
						http.disconnect();
					}
					return true;
						
				}
				DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:"+url+"http Response Code:" + ret);
			}
			if (http != null) {
				http.disconnect();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * mdkey = md5(oldUrl+uid+t+guid+key)
	 * @param url 原始地址
	 */
	public static String newUrlSuffix(String url){
		
		// t here is in milliseconds: server time times 1000 plus the realtime elapsed since the
		// app's reference point. For 1000 and 2500 ms that gives 1002500.
		String uid = ""+ECloudApp.i().getLoginInfo().getUserid();
		String t = ""+(ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime()));
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(url+uid+t+guid+"YOUR_SIGN_KEY").toLowerCase();
		
		String suffix = "";
		suffix += ("&uid="+uid);
		suffix += ("&t="+t);
		suffix += ("&guid="+guid);
		suffix += ("&mdkey="+mdkey);
		
		return suffix;
	}
	/**
	 * mdkey = md5(uid+t+guid+key)
	 * @param filePath 文件绝对路径
	 */
	public static String new_newUrlSuffix(String filePath,String filename,long filesize,int type,String url){

		// t here is in whole seconds because elapsed milliseconds are divided by 1000 first, so
		// 1000 and 2500 ms give 1002. With url null the suffix describes the file at filePath;
		// otherwise it carries url as the token. The file MD5 is computed in both cases, and the
		// result has no leading "&".
		String uid = ""+ECloudApp.i().getLoginInfo().getUserid();
		File  file = new File(filePath);
		String filemd5 = Encript.getFileMD5(file).toLowerCase();
		String t = ""+(ECloudApp.i().getServerCurrentTime()+((SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime())/1000));
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(uid+t+guid+"YOUR_SIGN_KEY").toLowerCase();
		String suffix = "";
		if (url==null) {
			suffix += ("userid="+uid);
			suffix += ("&filemd5="+filemd5);
			suffix += ("&filename="+filename);
			suffix += ("&filesize="+filesize);
			suffix += ("&type="+type);
			suffix += ("&t="+t);
			suffix += ("&guid="+guid);
			suffix += ("&mdkey="+mdkey);
		}else {
			suffix += ("userid="+uid);
			suffix += ("&token="+url);
			suffix += ("&type="+type);
			suffix += ("&t="+t);
			suffix += ("&guid="+guid);
			suffix += ("&mdkey="+mdkey);
		}
		return suffix;
	}
	public static String new_newUrlSuffix_down(){

		// Builds the same seconds-based t and mdkey as new_newUrlSuffix, but without file fields.
		// The result starts with "&" so it can follow the token in download and query URLs.
		String uid = ""+ECloudApp.i().getLoginInfo().getUserid();
		String t = ""+(ECloudApp.i().getServerCurrentTime()+((SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime())/1000));
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(uid+t+guid+"YOUR_SIGN_KEY").toLowerCase();
		
		String suffix = "";
		suffix += ("&userid="+uid);
		suffix += ("&t="+t);
		suffix += ("&guid="+guid);
		suffix += ("&mdkey="+mdkey);
		
		return suffix;
	}
}
