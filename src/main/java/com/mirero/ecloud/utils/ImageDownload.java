/*
 * Downloads a chat message's image attachment over HTTP on a new thread and stores it in a
 * per-user, per-chat directory. DownloaderTask streams the response into a "_part" file and
 * renames it. It then records the absolute path on the model and in ChatDAO, and calls the
 * listener. The listener is a field of the outer object, so each downLoadImage call redirects
 * callbacks from downloads still running to the newest listener.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.store.ChatDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownload {
	private DownloaderTask downloaderTask;
	private ChatDAO chatDao = null;
	private Context mContext;
	private LoginInfo loginInfo;
	private DownloadListener listener;

	public ImageDownload(Context context) {
		this.mContext = context;
		loginInfo = ECloudApp.i().getLoginInfo();
		chatDao = ChatDAO.getInstance();
	}

	public void downLoadImage(ChatContentModel model, DownloadListener l) {
		this.listener = l;
		downloaderTask = new DownloaderTask(model);
		downloaderTask.start();
	}

	public class DownloaderTask extends Thread {
		ChatContentModel model = null;

		public DownloaderTask(ChatContentModel model) {
			this.model = model;
		}

		public void run() {
			download(model);
		}

		private void download(ChatContentModel model) {
			// An isthumbnail of 0 requests type 1; any other value requests type 2.
			int type;
			if (0 == model.getIsthumbnail()) {
				type = 1;
			} else {
				type = 2;
			}
			HttpURLConnection http = null;
			// The attachment url is sent as the token query value.
			final String fileHttp = mContext.getResources().getString(
					R.string.imagedownload_url)
					+ "/?token="
					+ model.getAttachmentUrl()
					+ "&type="
					+ type
					+ ChatContentDownLoad.new_newUrlSuffix_down();
			final String urlAddr = fileHttp;
			final String path = String.format(FileHelper.ECLOUD_IMAGE,
					loginInfo.getUsercode(), model.getChatid());

			File fileDirs = new File(path);
			if (!fileDirs.exists()) {
				fileDirs.mkdirs();
			}
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(urlAddr);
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
				int responseCode = http.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					int fileLength = http.getContentLength();
					String fileName = model.getAttachmentName();
					String Extensions = getExtension(fileName);
					// Attachment url "abc" with name "Photo.JPG" gives "abc.jpg", which is written
					// first as "abc.jpg_part".
					fileName = model.getAttachmentUrl() + Extensions;
					String temp_fileName = fileName + "_part";
					// Both names are compared after canonicalisation. The IOException ends in
					// onError, so a name that resolves outside fileDirs, such as one containing
					// "../", is never written.
					if (!isInsideDir(fileDirs, new File(path + fileName))
							|| !isInsideDir(fileDirs, new File(path + temp_fileName))) {
						throw new IOException("Invalid attachment file name: "
								+ fileName);
					}
					is = http.getInputStream();
					byte[] buffer = new byte[1024];
					// write file
					fos = new FileOutputStream(path
							+ temp_fileName);
					int offset = 0;
					int receive = 0;
					while (true) {
						offset = is.read(buffer, 0, 1024);
						if (offset != -1) {
							fos.write(buffer, 0, offset);
							receive += offset;
							// getContentLength returns -1 when the length is unknown, so progress
							// is only reported for a known length: 512 of 2048 bytes gives 25.
							if (fileLength > 0) {
								float num = Float.valueOf(receive) / fileLength;
								int process = (int) (num * 100);
								listener.onTransferred(process, model.getId());
							}
						} else {
							break;
						}
					}

					fos.close();
					is.close();
					// The final name appears only after the whole body has been written to the
					// _part file.
					File oldName = new File(path + temp_fileName);
					File newName = new File(path + fileName);
					oldName.renameTo(newName);
					model.setAttachment(path + fileName);      //保存成功后，保存路径是绝对路径
					chatDao.updateAttachment(String.valueOf(model.getId()),path+fileName,1);
					listener.onComplete(path + fileName, model.getId());
				} else {
					DBLog.writeLoseMesage("ImageDownload http.getResponseCode():"
							+ responseCode);
					listener.onError(model.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				listener.onError(model.getId());
			} finally {
				FileHelper.closeQuietly(fos);
				FileHelper.closeQuietly(is);
				if (null != http) {
					http.disconnect();
				}
			}

		}

		/**
		 * Appending the separator keeps a sibling such as ".../img2/x" from counting as inside
		 * ".../img".
		 */
		private boolean isInsideDir(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		/**
		 * "x.PNG" gives ".png". "x." and ".png" give "".
		 */
		private String getExtension(String urlAddr) {
			String ext = "";
			int pos = urlAddr.lastIndexOf('.');
			if (pos > 0 && pos < urlAddr.length() - 1) {
				ext = urlAddr.substring(pos).toLowerCase();
			}
			return ext;
		}
	}

	public static interface DownloadListener {
		public void onTransferred(int progress, int id);

		public void onComplete(String path, int id);

		public void onError(int id);
	}
}
