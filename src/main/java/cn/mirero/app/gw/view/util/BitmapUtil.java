/*
 * Static bitmap helpers for avatars and ad images. They crop a portrait image to a square, mask an
 * image to rounded corners, and decode a local file subsampled to roughly screen size.
 */
package cn.mirero.app.gw.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 头像、广告图片的处理工具
 */
public class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * 截取图片顶部的正方形(宽小于高时)，其他情况原样返回；null 返回 null
	 */
	public static Bitmap cropBitmap(Bitmap loadedImage) {
		if (loadedImage == null) {
			return null;
		}
		int width = loadedImage.getWidth();
		int height = loadedImage.getHeight();
		// A 300x500 image returns its top 300x300. A 500x300 or square image is returned as the
		// same object.
		if (width < height) {
			return Bitmap.createBitmap(loadedImage, 0, 0, width, width);
		}
		return loadedImage;
	}

	/**
	 * 圆角(正方形图片即为圆形)头像；null 返回 null，绘制失败时返回原图
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// 半径等于宽度，正方形图片成为圆形
			final float roundPx = bitmap.getWidth();
			// The canvas is cleared, an opaque mask shape is painted, and the bitmap is then drawn
			// with SRC_IN, so source pixels survive only where the mask is.
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (Throwable e) {
			// Throwable also catches OutOfMemoryError from createBitmap; in that case the caller
			// gets the unmasked input.
			output = bitmap;
		}
		return output;
	}

	/**
	 * 按屏幕大小缩小采样读取本地图片；路径为空或文件不存在时返回 null
	 */
	public static Bitmap compress(Context context, String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		DisplayMetrics dm = UiHelper.getInstance(context).getMetrics();
		int ww = Math.max(1, dm.widthPixels);
		int hh = Math.max(1, dm.heightPixels);
		int be = 1;
		// Scales by the longer side. A 4000x3000 file on a 1080-wide screen gives 4000/1080 = 3. A
		// 1080x2400 file on a 1920-high screen gives 1, so no reduction happens until a side
		// reaches twice the screen.
		if (w > h && w > ww) {
			be = w / ww;
		} else if (w <= h && h > hh) {
			be = h / hh;
		}
		if (be <= 0) {
			be = 1;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = be;
		return BitmapFactory.decodeFile(path, opts);
	}
}
