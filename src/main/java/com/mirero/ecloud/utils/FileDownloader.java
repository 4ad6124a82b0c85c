/*
 * Downloads one file over HTTP on a background thread into a folder the caller gives and reports
 * progress, completion or error through an optional listener. The URL is a service base from
 * string resources plus the caller's key, and the thumbnail constructor adds type and key query
 * parameters. The saved name is the key, or an explicit save name, plus the extension taken from
 * the Content-Disposition header. A canonical-path check keeps the result inside the save folder.
 * Set the listener and id before calling download, because the thread reads them while it runs.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileDownloader {
	private String fileurl;
	private String savePath;
	private String saveFileName;
	private String fileHttp = "";

	private DownloadListener listener;
	private int _id;

	/**
	 * @param url
	 *            url
	 * @param savePath
	 *            savePath, must end with /
	 * @param thumbnailType
	 *            thumbnail type
	 */
	// 缩略图
	public FileDownloader(String url, String savePath, int thumbnailType,
			Context context) {
		// The key is appended after "key=", so type 2 gives the base plus ?type=2&key= followed by
		// url.
		this.fileurl = url;
		this.savePath = savePath;
		this.fileHttp = context.getResources().getString(
				R.string.imagedownload_url)
				+ "?type=" + thumbnailType + "&key=";
	}

	public FileDownloader(String url, String savePath, Context context) {
		this.fileurl = url;
		this.savePath = savePath;
		this.fileHttp = context.getResources().getString(
				R.string.filedownload_url);
	}

	/**
	 * Uses the same service as the two-argument form, but the saved name starts with saveFileName
	 * in place of the key.
	 */
	public FileDownloader(String url, String savePath, String saveFileName,
			Context context) {
		this.fileurl = url;
		this.savePath = savePath;
		this.saveFileName = saveFileName;
		this.fileHttp = context.getResources().getString(
				R.string.filedownload_url);
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setId(int id) {
		this._id = id;
	}

	/**
	 * savePath must end with a separator, because file names are joined to it by plain
	 * concatenation.
	 */
	public void download() {
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		new Thread() {
			public void run() {
				HttpURLConnection http = null;
				try {
					URL url = new URL(fileHttp + fileurl);
					http = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
					http.setConnectTimeout(5 * 1000);
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					http.setRequestProperty("Connection", "close");
					http.connect();
					if (http.getResponseCode() == 200) {
						int fileSize = http.getContentLength();
						// Example: a Content-Disposition filename of Photo.JPG is lowercased to
						// photo.jpg and gives .jpg, so with key abc the file is abc.jpg. With no
						// header, the random .tmp name gives .tmp.
						String extension = getExtension(getFileName(http));
						String fileName = fileurl + extension;
						if (saveFileName != null) {
							fileName = saveFileName + extension;
						}
						File target = new File(savePath + fileName);
						// Canonical paths resolve .. and links, so a key such as ../x that would
						// land outside savePath is refused before anything is written, and the
						// listener gets onError.
						if (!isInside(new File(savePath), target)) {
							throw new IOException("Invalid file name: " + fileName);
						}
						InputStream inStream = http.getInputStream();
						FileOutputStream fos = null;
						try {
							byte[] buffer = new byte[1024];
							fos = new FileOutputStream(target);
							int receive = 0;
							int offset;
							while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
								fos.write(buffer, 0, offset);
								receive += offset;
								// Progress needs a known length, because getContentLength returns
								// -1 otherwise.
								if (listener != null && fileSize > 0) {
									float num = Float.valueOf(receive)
											/ (float) fileSize;
									int process = (int) (100 * num);
									listener.onTransferred(process, _id);
								}
							}
						} finally {
							if (fos != null) {
								fos.close();
							}
							inStream.close();
						}
						if (listener != null) {
							// The reported path is savePath plus the name, which is the same file
							// target points to.
							listener.onComplete(savePath + fileName, _id);
						}
					} else {
						if (listener != null) {
							listener.onError();
						}
					}
				} catch (Exception ex) {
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

	/**
	 * Appending the separator stops a sibling such as /data/ab from passing as inside /data/a.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	private String getFileName(HttpURLConnection conn) {
		// Fallback name used when the header is missing or has no filename, which gives a .tmp
		// extension.
		String filename = UUID.randomUUID() + ".tmp";
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			// The header is lowercased before matching, so the name and extension come out
			// lowercase. The greedy group takes everything after filename=, with quotes removed.
			Matcher m = Pattern.compile(".*filename=(.*)").matcher(
					disposition.toLowerCase());
			if (m.find())
				filename = m.group(1).replace("\"", "").trim();
		}
		// Percent-escapes in the name are decoded with the platform default charset.
		return URLDecoder.decode(filename);
	}

	/**
	 * Returns the last dot and what follows it, lowercased. A leading or trailing dot gives "", so
	 * archive.tar.gz gives .gz and .profile gives "".
	 */
	public static String getExtension(String fileName) {
		String ext = "";
		int i = fileName.lastIndexOf('.');
		if (i > 0 && i < fileName.length() - 1) {
			ext = fileName.substring(i).toLowerCase();
		}
		return ext;
	}

	public interface DownloadListener {
		public void onTransferred(int transferred, int id);

		public void onComplete(String path, int id);

		public void onError();

	}

}
