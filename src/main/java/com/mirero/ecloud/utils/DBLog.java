/*
 * Appends timestamped lines to per-day log files, with one file family per category, and prunes
 * old files when a day's file is first created. Every writer method takes the same path: it skips
 * the write when external storage is not mounted, builds the file name from today's date, deletes
 * files older than seven days from the app root when creating that file, then opens the file,
 * appends one line and closes it. The writers are static synchronized, so they serialize on the
 * class lock, which also covers the shared writer field and both date formats.
 */
package com.mirero.ecloud.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBLog {

	/**
	 * Each writer method reassigns this shared field and closes it before returning on the normal
	 * path, so it never carries an open stream from one call to the next.
	 */
	private static FileWriter	writer	   = null;


	/**
	 * Prefix written before each line; SimpleDateFormat keeps mutable state, and here it is only
	 * touched inside the synchronized writers.
	 */
	private static final SimpleDateFormat	sdf		= new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");
	/**
	 * Day stamp used in file names, so each calendar day starts a new file, and the first write of
	 * that day triggers pruning.
	 */
	private static final SimpleDateFormat	sdf1		= new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Goes only to logcat under the tag "ln"; nothing is written to disk and no lock is taken.
	 */
	public static void lnLog(String messagge) {
			Log.i("ln", messagge);
	}

	/**
	 * Shares the recon_ daily file with writeReConnectMesage, so lines from both interleave in one
	 * file. Errors are printed and swallowed, and callers get no failure signal.
	 */
	public static synchronized void writeLoseMesage (String messagge){
		if (FileHelper.isSDCardMounted()) {
			try {
					File file = new File(FileHelper.LOG_File, "recon_"
					+ sdf1.format(Calendar.getInstance().getTime())
					+ "-log.txt");
					// Only the first write of a day for this file name reaches this branch, so
					// pruning runs about once per day per file family.
					if (!file.exists()) {
						deleteExpireFiles(FileHelper.ecloud_root,7);
						file.createNewFile();
					}
					// Append mode keeps the earlier lines of the day, and each line ends with
					// CRLF.
					writer = new FileWriter(file, true);
					writer.append(sdf.format(Calendar.getInstance().getTime())
							+ ":" + messagge + "\r\n");
					writer.flush();
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
	  
	/**
	 * Same steps and same recon_ file as writeLoseMesage.
	 */
	public static synchronized void writeReConnectMesage(String messagge) {
        if (FileHelper.isSDCardMounted()) {
                try {
                                File file = new File(FileHelper.LOG_File, "recon_"
                                                + sdf1.format(Calendar.getInstance().getTime())
                                                + "-log.txt");
                                if (!file.exists()) {
                                	deleteExpireFiles(FileHelper.ecloud_root,7);
                                        file.createNewFile();
                                }
                                writer = new FileWriter(file, true);
                                writer.append(sdf.format(Calendar.getInstance().getTime())
                                                + ":" + messagge + "\r\n");
                                writer.flush();
                                writer.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

}

	
	/**
	 * Writes to the daily -log_v40.txt file, following the same open, append, close pattern.
	 */
	public static synchronized void write_V40_Mesage(String messagge) {
		if (FileHelper.isSDCardMounted()) {
			try {
					File file = new File(FileHelper.LOG_File,
					sdf1.format(Calendar.getInstance().getTime())
							+ "-log_v40.txt");
					if (!file.exists()) {
						deleteExpireFiles(FileHelper.ecloud_root,7);
						file.createNewFile();
					}
					writer = new FileWriter(file, true);
					writer.append(sdf.format(Calendar.getInstance().getTime())
							+ ":" + messagge + "\r\n");
					writer.flush();
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * log3.9
	 */
	public static synchronized void write_V39_Mesage(String messagge) {
		// Writes to the daily -log_v39.txt file; DatabaseDownload logs its download result and
		// migration steps here.
		if (FileHelper.isSDCardMounted()) {
			try {
					File file = new File(FileHelper.LOG_File,
					sdf1.format(Calendar.getInstance().getTime())
							+ "-log_v39.txt");
					if (!file.exists()) {
						deleteExpireFiles(FileHelper.ecloud_root,7);
						file.createNewFile();
					}
					writer = new FileWriter(file, true);
					writer.append(sdf.format(Calendar.getInstance().getTime())
							+ ":" + messagge + "\r\n");
					writer.flush();
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	// 群信息
	public static synchronized void write_GROUP_Mesage(String messagge) {
		// Writes to the daily -GROUP.txt file.
		if (FileHelper.isSDCardMounted()) {
			try {
					File file = new File(FileHelper.LOG_File,
					sdf1.format(Calendar.getInstance().getTime())
							+ "-GROUP.txt");
					if (!file.exists()) {
						deleteExpireFiles(FileHelper.ecloud_root,7);
						file.createNewFile();
					}
					writer = new FileWriter(file, true);
					writer.append(sdf.format(Calendar.getInstance().getTime())
							+ ":" + messagge + "\r\n");
					writer.flush();
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	  // 删除文件
    public static void deleteExpireFiles(String dirPath, int days) {// dirpath 要删除的文件路径，days删除多少天以前的文件
        // Only plain files directly inside dirPath are checked; subdirectories and their contents
        // are left untouched.
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return;
        }
        File files[] = dir.listFiles();
        // listFiles returns null on an I/O error or when the path cannot be listed; that case,
        // like an empty folder, ends the scan.
        if (files == null || files.length <= 0) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                continue;
            }
            // Both times are cut to whole seconds. With days = 7 the limit is 7*24*60*60 = 604800
            // s, so a file modified 604801 s ago is deleted and one modified exactly 604800 s ago
            // is kept.
            long fileTime = f.lastModified() / 1000;
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime - fileTime > days * 24 * 60 * 60) {// 删除days天前的文件
                // The result of delete is ignored; a file that cannot be deleted stays until a
                // later pass.
                f.delete();
            }
        }
    }
    
    // 拍照
    public static synchronized void Take_pic_Mesage(String messagge) {
		// Writes to the daily -TakePic.txt file.
		if (FileHelper.isSDCardMounted()) {
			try {
					File file = new File(FileHelper.LOG_File,
					sdf1.format(Calendar.getInstance().getTime())
							+ "-TakePic.txt");
					if (!file.exists()) {
						deleteExpireFiles(FileHelper.ecloud_root,7);
						file.createNewFile();
					}
					writer = new FileWriter(file, true);
					writer.append(sdf.format(Calendar.getInstance().getTime())
							+ ":" + messagge + "\r\n");
					writer.flush();
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
    
    /**
     * Writes to the daily -log_v6.0.txt file; DatabaseDownload writes most of its progress and
     * timing lines here.
     */
    public static synchronized void write_V60_Mesage(String messagge) {
		if (FileHelper.isSDCardMounted()) {
			try {
					File file = new File(FileHelper.LOG_File,
					sdf1.format(Calendar.getInstance().getTime())
							+ "-log_v6.0.txt");
					if (!file.exists()) {
						deleteExpireFiles(FileHelper.ecloud_root,7);
						file.createNewFile();
					}
					writer = new FileWriter(file, true);
					writer.append(sdf.format(Calendar.getInstance().getTime())
							+ ":" + messagge + "\r\n");
					writer.flush();
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
    
    
    /**
     * Writes to the daily -log_sys.txt file.
     */
    public static synchronized void write_sysConferen_Mesage(String messagge) {
		if (FileHelper.isSDCardMounted()) {
			try {
					File file = new File(FileHelper.LOG_File,
					sdf1.format(Calendar.getInstance().getTime())
							+ "-log_sys.txt");
					if (!file.exists()) {
						deleteExpireFiles(FileHelper.ecloud_root,7);
						file.createNewFile();
					}
					writer = new FileWriter(file, true);
					writer.append(sdf.format(Calendar.getInstance().getTime())
							+ ":" + messagge + "\r\n");
					writer.flush();
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	

}
