/*
 * Downloads one contact-data file on a worker thread, decrypts it, and passes its records to a
 * listener in batches. The constructor picks the URL and password from the acknowledgement by type
 * (1 DeptInfo, 2 UserDept, 3 ChangeEmployee records). startDownload starts DownloaderTask, whose
 * run calls download, then FileHelper decryption, then parseFile. parseFile turns each
 * pipe-separated line into a model and hands the batches to the listener. All listener callbacks
 * run on that worker thread.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.res.Resources;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.ContactAck;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.UserDept;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ContactsFileDownload {
	private Context context;
	private DownloadListener listener;
	private String urlpath;
	private String password;
	private int type;
	private ContactAck contactAck;
	private DownloaderTask downloaderTask;
	/**
	 * Batch buffers filled by parseLine. Each is handed to the listener and then replaced with a
	 * new list once it exceeds 20 entries.
	 */
	private ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();
	private ArrayList<UserDept> userDepts = new ArrayList<UserDept>();
	private ArrayList<ChangeEmployee> users = new ArrayList<ChangeEmployee>();
	private String fileName;
	
	/**
	 * type must be 1, 2 or 3; any other value leaves urlpath null and the substring call throws.
	 * fileName is the last path segment without its extension, so .../c/dept.txt gives dept. A
	 * segment with no dot makes lastIndexOf return -1, and substring(0, -1) throws.
	 */
	public ContactsFileDownload(Context context, DownloadListener listener,
			int type, ContactAck contactAck) {
		this.context = context;
		this.listener = listener;
		this.contactAck = contactAck;
		this.type = type;
		if (type == 1) {
			urlpath = contactAck.pathDept;
			password = contactAck.psdDept;
		} else if (type == 2) {
			urlpath = contactAck.pathDeptUser;
			password = contactAck.psdDeptUser;
		} else if (type == 3) {
			urlpath = contactAck.pathUser;
			password = contactAck.psdUser;
		}
		fileName = urlpath.substring(urlpath.lastIndexOf("/") + 1);
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
	}

	/**
	 * Each call starts a new thread, so callbacks arrive off the calling thread.
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	public interface DownloadListener {
		public void onTransferred(int percent);

		public void onError();

		public void onComplete();
		
		public void onUserData(ArrayList<ChangeEmployee> users);
		
		public void onDeptUserData(ArrayList<UserDept> userDepts);
		
		public void onDeptData(ArrayList<DeptInfo> depts);
		
		public void onCopySuccess();
		
		public void onCopyFailure();
	}

	private class DownloaderTask extends Thread {
		/**
		 * Set by download and read by run to decide whether decryption and parsing follow.
		 */
		private boolean isOk = false;
		public DownloaderTask() {
		}

		public void run() {
			download();
			if (isOk) {
				try {
					// Decrypts the downloaded file named after the type into ecloud_root. Only
					// Resources.NotFoundException is caught here; it is reported as onCopyFailure,
					// and parsing is then skipped.
					FileHelper.DecrypttWithPsw(FileHelper.ecloud_root + type,
							FileHelper.ecloud_root, password);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					listener.onCopyFailure();
					return;
				}
				parseFile();
			}
		}
		
		public void parseFile(){
			InputStream inStream = null;
			File file = new File(FileHelper.ecloud_root+fileName);
			try {
				inStream = new FileInputStream(file);
				// Without a charset argument, the reader decodes with the platform default.
				InputStreamReader reader = new InputStreamReader(inStream);
				int len;
				char[] buf = new char[1024];
				len = reader.read(buf);
				String str = new String(buf, 0, len);
				// The first line is discarded before any record is parsed.
				str = str.substring(str.indexOf("\n")+1);
				// Each complete line is cut from the front of the buffer, and the text after the
				// last newline waits for the next read. A record split across two 1024-char reads
				// is therefore joined before it is parsed.
				while (str.contains("\n")) {
					String line = str.split("\n")[0];
					str = str.substring(str.indexOf("\n")+1);
					parseLine(line);
				}
				while ((len = reader.read(buf)) != -1) {
					str += new String(buf, 0, len);
					while (str.contains("\n")) {
						String line = str.split("\n")[0];
						str = str.substring(str.indexOf("\n")+1);
						parseLine(line);
					}
				}
				
				// The tail after the last newline is the final record. parseLine ignores it when
				// it is shorter than 8 chars, for example when it is empty.
				parseLine(str);
				// Remaining records are delivered only when the batch is non-empty. A call with
				// null follows in every case, after the last batch.
				if (type==1) {
					if (depts.size()>0) {
						listener.onDeptData(depts);
					}
					listener.onDeptData(null);
				}else if (type==2) {
					if (userDepts.size()>0) {
						listener.onDeptUserData(userDepts);
					}
					listener.onDeptUserData(null);
				}else if (type==3) {
					if (users.size()>0) {
						listener.onUserData(users);
					}
					listener.onUserData(null);
				}
				// The decrypted file is deleted only after the whole parse has run without an
				// IOException.
				file.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				listener.onError();
			} catch (IOException e) {
				e.printStackTrace();
				listener.onError();
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Replacing | with newlines and splitting drops trailing empty fields, so a|b|| yields two
		 * params. Type 1 needs 8 fields, type 2 needs at least 12 with an optional 13th logo URL,
		 * and type 3 needs at least 16, of which only the first and sixteenth are read. A
		 * non-numeric or missing field throws NumberFormatException or
		 * ArrayIndexOutOfBoundsException, which parseFile does not catch.
		 */
		private void parseLine(String str){
			str = str.replace("\n", "");
			if (str.length()>=8) {
				str = str.replace("|", "\n") + "\n";
				String[] params = str.split("\n");
				if (type==1) {
					DeptInfo deptInfo = new DeptInfo();
					deptInfo.setDeptid(Integer.parseInt(params[0]));
					deptInfo.setParentid(Integer.parseInt(params[1]));
					deptInfo.setDeptname(params[2]);
					deptInfo.setDeptname_en(params[3]);
					deptInfo.setEdittype(Integer.parseInt(params[4]));
					deptInfo.setSequence(Integer.parseInt(params[5]));
					deptInfo.setDeptphone(params[6]);
					deptInfo.setUpdatetime(Integer.parseInt(params[7]));
					depts.add(deptInfo);
					// Flushes at 21 entries and starts a fresh list, so a delivered list is not
					// filled again.
					if (depts.size()>20) {
						listener.onDeptData(depts);
						depts = new ArrayList<DeptInfo>();
					}
				}else if (type==2) {
					UserDept userDept = new UserDept();
					userDept.setDeptid(Integer.parseInt(params[0]));
					userDept.setUserid(Integer.parseInt(params[1]));
					userDept.setUsercode(params[2]);
					userDept.setUsername(params[3]);
					userDept.setUsernameEn(params[4]);
					userDept.setSex(Integer.parseInt(params[5]));
					userDept.setSort(Integer.parseInt(params[6]));
					userDept.setUpdatetype(Integer.parseInt(params[7]));
					userDept.setUpdateTime(Integer.parseInt(params[8]));
					userDept.setRankid(Integer.parseInt(params[9]));
					userDept.setWorkid(Integer.parseInt(params[10]));
					userDept.setAreaid(Integer.parseInt(params[11]));
					if (params.length>12) {
						userDept.setLogourl(params[12]);
					}else {
						userDept.setLogourl("");
					}
					userDepts.add(userDept);
					if (userDepts.size()>20) {
						listener.onDeptUserData(userDepts);
						userDepts = new ArrayList<UserDept>();
					}
				}else if (type==3) {
					ChangeEmployee user = new ChangeEmployee();
					user.setUserid(Integer.parseInt(params[0]));
					user.setUpdateType(Integer.parseInt(params[15]));
					users.add(user);
					if (users.size()>20) {
						listener.onUserData(users);
						users = new ArrayList<ChangeEmployee>();
					}
				}
			}
		}

		/**
		 * Writes into <type>_part and renames it to <type> only after the whole body is read, so
		 * the unsuffixed name appears only for a completed transfer. Any old <type> file is
		 * deleted first.
		 */
		private void download() {
			try {
				int fileSize;
				String fileHttp = urlpath;
				String savePath = FileHelper.ecloud_root;
				int cachedSize = 0;
				String name = type + "_part";
				String _name = type + "";
				File _fileName = new File(savePath + name);
				File name_ = new File(savePath + _name);
				if (name_.exists()) {
					name_.delete();
				}
				File filePath = new File(savePath);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				URL url = new URL(fileHttp);
				HttpURLConnection urlConn = null;
				// Makes a single attempt, because the loop body runs once. A non-200 response
				// leaves isOk false and ends in onError.
				int maxTry = 1;
				try {
				while (maxTry-- > 0) {
					isOk = false;
					urlConn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
					// setFollowRedirects is static and applies to HttpURLConnection instances
					// created afterwards anywhere in the process.
					HttpURLConnection.setFollowRedirects(false);
					urlConn.setConnectTimeout(10000);
					urlConn.setReadTimeout(30000);
					urlConn.setRequestMethod("GET");
					urlConn.setRequestProperty("Accept", "*/*");
					urlConn.setRequestProperty("Accept-Language", "zh-CN");
					urlConn.setRequestProperty("Charset", "UTF-8");
					urlConn.setRequestProperty("Connection", "close");
					urlConn.connect();
					int ret = urlConn.getResponseCode();
					if (ret == HttpURLConnection.HTTP_OK) {
						fileSize = urlConn.getContentLength();
						InputStream inStream = urlConn.getInputStream();
						FileOutputStream fos = null;
						try {
						byte[] buffer = new byte[1024];
						fos = new FileOutputStream(_fileName);
						int offset = 0;
						while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
							fos.write(buffer, 0, offset);
							cachedSize += offset;
							// Example: 512 of 2048 bytes gives 25. Without a Content-Length
							// header, fileSize is -1 and no percent is reported.
							if (fileSize > 0) {
								float num = Float.valueOf(cachedSize) / fileSize;
								int i = (int) (num * 100);
								listener.onTransferred(i);
							}
						}
						} finally {
							FileHelper.closeQuietly(fos);
							FileHelper.closeQuietly(inStream);
						}
						_fileName.renameTo(name_);
						isOk = true;
						break;
					}
				}
				} finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
				}
				// onComplete reports the transfer only; decryption and parsing in run come after
				// it.
				if (isOk) {
					listener.onComplete();
				} else {
					listener.onError();
				}
			} catch (Exception ex) {
				isOk = false;
				ex.printStackTrace();
				listener.onError();
			}
		}

		/**
		 * 获取文件名称（不包括后缀名）
		 */
		private String getFileName(String fileUrl) {
			String result = "";
			int index = fileUrl.lastIndexOf('.');
			// Returns the text before the last dot. It returns an empty string when there is no
			// dot, when the dot is first, or when the dot is last; for example, dir/a.txt gives
			// dir/a.
			if (index > 0 && index < fileUrl.length() - 1) {
				result = fileUrl.substring(0, index);
			}
			return result;
		}

		/**
		 * Returns the extension with its dot, lower-cased, so Photo.JPG gives .jpg. The
		 * empty-string cases are the same as in getFileName.
		 */
		private String getExtension(String fileName) {
			String result = "";
			int index = fileName.lastIndexOf('.');
			if (index > 0 && index < fileName.length() - 1) {
				result = fileName.substring(index).toLowerCase();
			}
			return result;
		}
	}
}
