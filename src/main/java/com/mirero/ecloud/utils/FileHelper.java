package com.mirero.ecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * 文件目录与文件操作
 * The app keeps its files on external storage under ecloud_root (the CTX folder): portraits in
 * ecloud_album, per user and chat folders for images, voices and videos, a file folder per user,
 * conference files, flight photos, and its logs in the root itself. The helpers check the storage,
 * read and write portraits, decode images within a size, copy files into the chat folders, format
 * sizes, and unpack the password-protected archives the server hands out.
 */
public final class FileHelper {

	/**
	 * 根目录, ending with "/".
	 */
	public static String ecloud_root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CTX/";

	/**
	 * 日志目录: the logs lie in the root, where DBLog also removes them after seven days.
	 */
	public static String LOG_File = ecloud_root;

	/**
	 * 头像目录: the large portrait of a user is stored under its user id, the small one under "small"
	 * and the user id.
	 */
	public static String ecloud_album = ecloud_root + "album/";

	/**
	 * 会议文件目录
	 */
	public static String Conf_File = ecloud_root + "conference/";

	/**
	 * 飞机大联动图片目录
	 */
	public static String mmtf_image = ecloud_root + "mmtf/";

	/**
	 * Chat folders, formatted with the user code and the chat id.
	 */
	public static String ECLOUD_IMAGE = ecloud_root + "%s/%s/images/";
	public static String ECLOUD_VOICE = ecloud_root + "%s/%s/voices/";
	public static String ECLOUD_VIDEO = ecloud_root + "%s/%s/videos/";

	/**
	 * Received files of a user, formatted with the user code.
	 */
	public static String ECLOUD_FILE = ecloud_root + "%s/files/";

	static {
		if (isSDCardMounted()) {
			new File(ecloud_album).mkdirs();
			new File(Conf_File).mkdirs();
			new File(mmtf_image).mkdirs();
		}
	}

	private FileHelper() {
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space on external storage in MB.
	 */
	public static int getSDFreeSize() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return (int) (stat.getAvailableBytes() / (1024 * 1024));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A size for display: 512B, 1.50KB, 2.25MB, 1.00GB.
	 */
	public static String getFormatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * The stored portrait of a user: the small one when there is one, otherwise the large one, ""
	 * when neither is stored.
	 */
	public static String getAlbum(int userid) {
		File small = new File(ecloud_album + "small" + userid);
		if (small.exists()) {
			return small.getAbsolutePath();
		}
		return getBigAlbum(userid);
	}

	/**
	 * The stored large portrait of a user, "" when it is not stored.
	 */
	public static String getBigAlbum(int userid) {
		File big = new File(ecloud_album + userid);
		return big.exists() ? big.getAbsolutePath() : "";
	}

	/**
	 * The portrait of a user decoded within w x h; type 1 prefers the small portrait, any other
	 * type the large one. null when none is stored.
	 */
	public static Bitmap readUserAlbum(int userid, int w, int h, int type) {
		String path = type == 1 ? getAlbum(userid) : getBigAlbum(userid);
		if ("".equals(path)) {
			path = getAlbum(userid);
		}
		if ("".equals(path)) {
			return null;
		}
		return readImageFile(new File(path), w, h);
	}

	public static Bitmap readUserAlbum(File file, int w, int h) {
		if (file == null || !file.exists()) {
			return null;
		}
		return readImageFile(file, w, h);
	}

	/**
	 * Stores a portrait as JPEG under name in ecloud_album and returns the name, or "" when it
	 * could not be written.
	 */
	public static String writeUserAlbum(String name, Bitmap bitmap) {
		File dir = new File(ecloud_album);
		dir.mkdirs();
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(new File(dir, name)));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return name;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Deletes the portrait file name from ecloud_album.
	 */
	public static void deleteUserAlbum(String name) {
		File file = new File(ecloud_album + name);
		if (file.exists()) {
			file.delete();
		}
	}

	public static Bitmap readImageFile(String path, int w, int h) {
		if (path == null) {
			return null;
		}
		return readImageFile(new File(path), w, h);
	}

	/**
	 * Decodes an image with the largest power-of-two reduction that still covers w x h, or null when
	 * the file is missing or no image.
	 */
	public static Bitmap readImageFile(File file, int w, int h) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		if (w > 0 && h > 0) {
			while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Copies an image into a chat's image folder and returns the copy's path ("" on failure).
	 */
	public static String copyImageFile(File file, String dir) {
		return copyFile(file, dir);
	}

	/**
	 * Copies a voice file into a chat's voice folder and returns the copy's path ("" on failure).
	 */
	public static String copyAudioFile(File file, String dir) {
		return copyFile(file, dir);
	}

	/**
	 * A file already in dir is its own copy; a name taken by another file gets the time in front.
	 */
	private static String copyFile(File file, String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		if (file.getParentFile() != null && folder.getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
			return file.getAbsolutePath();
		}
		File target = new File(folder, file.getName());
		if (target.exists()) {
			target = new File(folder, System.currentTimeMillis() + "_" + file.getName());
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Unpacks a ZIP archive protected with the classic ZIP password scheme (ZipCrypto) into outDir;
	 * entries stored without a password are unpacked as well. Only stored and deflated entries are
	 * read. Errors are logged and leave what was unpacked so far.
	 */
	public static void DecrypttWithPsw(String archivePath, String outDir, String password) {
		RandomAccessFile zip = null;
		try {
			zip = new RandomAccessFile(archivePath, "r");
			File dir = new File(outDir);
			dir.mkdirs();
			// End of central directory: 22 bytes plus an optional comment of up to 64 KB.
			long length = zip.length();
			long eocd = -1;
			for (long pos = length - 22; pos >= 0 && pos >= length - 22 - 65535; pos--) {
				zip.seek(pos);
				if (readInt(zip) == 0x06054b50) {
					eocd = pos;
					break;
				}
			}
			if (eocd < 0) {
				DBLog.writeLoseMesage("DecrypttWithPsw no zip archive:" + archivePath);
				return;
			}
			zip.seek(eocd + 10);
			int entries = readShort(zip);
			zip.seek(eocd + 16);
			long central = readInt(zip) & 0xffffffffL;
			for (int i = 0; i < entries; i++) {
				zip.seek(central);
				if (readInt(zip) != 0x02014b50) {
					break;
				}
				zip.seek(central + 8);
				int flags = readShort(zip);
				int method = readShort(zip);
				zip.seek(central + 16);
				long crc = readInt(zip) & 0xffffffffL;
				long compressed = readInt(zip) & 0xffffffffL;
				long size = readInt(zip) & 0xffffffffL;
				int nameLength = readShort(zip);
				int extraLength = readShort(zip);
				int commentLength = readShort(zip);
				zip.seek(central + 42);
				long local = readInt(zip) & 0xffffffffL;
				byte[] nameBytes = new byte[nameLength];
				zip.readFully(nameBytes);
				String name = new String(nameBytes, (flags & 0x800) != 0 ? "UTF-8" : "GBK");
				central += 46 + nameLength + extraLength + commentLength;

				File target = new File(dir, name);
				if (!target.getCanonicalPath().equals(dir.getCanonicalPath()) && !target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (name.endsWith("/")) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();

				zip.seek(local + 26);
				int localName = readShort(zip);
				int localExtra = readShort(zip);
				zip.seek(local + 30 + localName + localExtra);
				byte[] data = new byte[(int) compressed];
				zip.readFully(data);
				if ((flags & 1) != 0) {
					data = zipCryptoDecrypt(data, password, (flags & 8) != 0 ? -1 : crc);
					if (data == null) {
						DBLog.writeLoseMesage("DecrypttWithPsw wrong password:" + name);
						continue;
					}
				}
				InputStream in = new ByteArrayInputStream(data);
				Inflater inflater = null;
				if (method == 8) {
					inflater = new Inflater(true);
					in = new InflaterInputStream(in, inflater);
				} else if (method != 0) {
					DBLog.writeLoseMesage("DecrypttWithPsw unsupported method " + method + ":" + name);
					continue;
				}
				OutputStream out = new FileOutputStream(target);
				CRC32 check = new CRC32();
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						check.update(buffer, 0, len);
					}
				} finally {
					closeQuietly(in);
					closeQuietly(out);
					if (inflater != null) {
						inflater.end();
					}
				}
				if (check.getValue() != crc || target.length() != size) {
					DBLog.writeLoseMesage("DecrypttWithPsw damaged entry:" + name);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			DBLog.writeLoseMesage("DecrypttWithPsw failed:" + e.getMessage());
		} finally {
			closeQuietly(zip);
		}
	}

	/**
	 * ZipCrypto: the three keys start from fixed values and take in the password; the first 12
	 * bytes of the data are the encryption header, whose last byte must equal the high byte of the
	 * CRC (or of the modification time when a data descriptor follows, given here as crc -1). Returns
	 * the decrypted data after the header, or null when the password does not fit.
	 */
	private static byte[] zipCryptoDecrypt(byte[] data, String password, long crc) throws IOException {
		if (data.length < 12) {
			return null;
		}
		int[] keys = { 0x12345678, 0x23456789, 0x34567890 };
		for (byte b : password.getBytes("UTF-8")) {
			updateKeys(keys, b);
		}
		byte[] plain = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			int temp = (keys[2] | 2) & 0xffff;
			int c = (data[i] ^ ((temp * (temp ^ 1)) >>> 8)) & 0xff;
			updateKeys(keys, (byte) c);
			plain[i] = (byte) c;
		}
		if (crc >= 0 && (plain[11] & 0xff) != ((crc >>> 24) & 0xff)) {
			return null;
		}
		byte[] result = new byte[data.length - 12];
		System.arraycopy(plain, 12, result, 0, result.length);
		return result;
	}

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private static void updateKeys(int[] keys, byte b) {
		keys[0] = CRC_TABLE[(keys[0] ^ b) & 0xff] ^ (keys[0] >>> 8);
		keys[1] = keys[1] + (keys[0] & 0xff);
		keys[1] = keys[1] * 134775813 + 1;
		keys[2] = CRC_TABLE[(keys[2] ^ (keys[1] >>> 24)) & 0xff] ^ (keys[2] >>> 8);
	}

	private static int readInt(RandomAccessFile file) throws IOException {
		int b0 = file.read(), b1 = file.read(), b2 = file.read(), b3 = file.read();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	private static int readShort(RandomAccessFile file) throws IOException {
		int b0 = file.read(), b1 = file.read();
		return b0 | (b1 << 8);
	}

	public static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
