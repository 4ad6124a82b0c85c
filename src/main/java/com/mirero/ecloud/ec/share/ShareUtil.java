/*
 * Static image helpers for sharing. compress re-encodes a bitmap as JPEG until it fits a size
 * limit and decodes the result back, while bmpToByteArray turns a bitmap into PNG bytes.
 */
package com.mirero.ecloud.ec.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的图片工具：压缩缩略图、把图片转成字节数组。
 */
public class ShareUtil {

	/**
	 * 以 JPEG 逐步降低质量，直到不超过 maxKb 千字节（微信缩略图限 32KB），返回压缩后的图片。
	 */
	public static Bitmap compress(Bitmap image, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps 100, 90, ... 10, so at most nine retries; if 10 is still too large the
		// loop ends anyway. Integer division means 33700 bytes counts as 32 KB and passes a limit
		// of 32.
		while (baos.toByteArray().length / 1024 > maxKb && quality > 10) {
			// reset drops the previous attempt so each pass measures only its own bytes.
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 图片转为 PNG 字节数组；needRecycle 为 true 时转换后回收图片。
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// compress has already written the bytes, so recycling here does not affect the
			// output, but bmp must not be used afterwards.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
