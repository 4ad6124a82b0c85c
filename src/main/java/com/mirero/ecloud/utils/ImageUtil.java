package com.mirero.ecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 图片工具
 * Bitmap helpers for portraits and chat images: rounded corners, the gray look of offline users,
 * downsampled decoding, JPEG compression into a folder, the composite icon of a group made of its
 * members' portraits, the icon of a file type, the real type of an image file, and the placeholder
 * portrait of a user by sex and online state.
 */
public final class ImageUtil {

	/**
	 * Longest side of the images getSmallBitmap decodes.
	 */
	private static final int SMALL_SIZE = 800;

	private ImageUtil() {
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return toRoundCorner(bitmap, (float) pixels);
	}

	/**
	 * A copy of bitmap with corners rounded by the radius pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * A gray copy of bitmap, for users who are not online.
	 */
	public static Bitmap getGray(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/**
	 * The image at path decoded with its longest side reduced to about SMALL_SIZE, null when it
	 * cannot be read.
	 */
	public static Bitmap getSmallBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return FileHelper.readImageFile(path, SMALL_SIZE, SMALL_SIZE);
	}

	/**
	 * Writes bitmap as JPEG (quality 80, longest side at most 1280) to dir + name and returns the
	 * path, "" when it could not be written.
	 */
	public static String compressImages(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return "";
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap scaled = bitmap;
		if (max > 1280) {
			float scale = 1280f / max;
			scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name);
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The icon of a group: the portraits (or placeholders) of its first four members in a 2 x 2
	 * grid, one member filling it alone. null for a group without members.
	 */
	public static Bitmap createCGroupIcon(List<ChatMemberModel> members, ECloudApp app) {
		if (members == null || members.size() == 0) {
			return null;
		}
		int size = 120;
		int count = Math.min(4, members.size());
		int cell = count == 1 ? size : size / 2;
		Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		canvas.drawColor(0xffdddddd);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		for (int i = 0; i < count; i++) {
			ChatMemberModel member = members.get(i);
			Bitmap portrait = FileHelper.readUserAlbum(member.getUserid(), cell, cell, 1);
			if (portrait == null) {
				portrait = BitmapFactory.decodeResource(app.getResources(),
						getUserStatusRes(member.getUserid(), member.getSex()));
			}
			if (portrait == null) {
				continue;
			}
			int left = (i % 2) * cell;
			int top = (i / 2) * cell;
			if (count == 3 && i == 2) {
				left = cell / 2;
			}
			canvas.drawBitmap(portrait, null, new Rect(left, top, left + cell, top + cell), paint);
		}
		return icon;
	}

	/**
	 * The icon of a file by the extension of its name.
	 */
	public static int getFileIcon(String name, ECloudApp app) {
		String ext = "";
		if (name != null && name.lastIndexOf(".") >= 0) {
			ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
		}
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
			return R.drawable.file_icon_word;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et")) {
			return R.drawable.file_icon_excel;
		} else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
			return R.drawable.file_icon_ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.file_icon_pdf;
		} else if (ext.equals("txt") || ext.equals("log")) {
			return R.drawable.file_icon_txt;
		} else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z")) {
			return R.drawable.file_icon_zip;
		} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp")) {
			return R.drawable.file_icon_image;
		} else if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("aac")) {
			return R.drawable.file_icon_audio;
		} else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mov")) {
			return R.drawable.file_icon_video;
		} else if (ext.equals("apk")) {
			return R.drawable.file_icon_apk;
		} else if (ext.equals("htm") || ext.equals("html")) {
			return R.drawable.file_icon_html;
		}
		return R.drawable.file_icon_other;
	}

	/**
	 * The type of the image file at path from its first bytes: "gif", "png", "jpg", "bmp", or ""
	 * when it is none of them or cannot be read.
	 */
	public static String getImageType(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] head = new byte[4];
			if (in.read(head) < 4) {
				return "";
			}
			if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
				return "gif";
			} else if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
				return "png";
			} else if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
				return "jpg";
			} else if (head[0] == 'B' && head[1] == 'M') {
				return "bmp";
			}
			return "";
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The placeholder portrait of a user without a stored one: by sex (0 woman), and gray while the
	 * user is offline.
	 */
	public static int getUserStatusRes(int userid, int sex) {
		boolean online = ECloudApp.getAppInstance().getUserOnLineType(userid) != 0;
		if (sex == 0) {
			return online ? R.drawable.lady : R.drawable.lady_offline;
		}
		return online ? R.drawable.man : R.drawable.man_offline;
	}
}
