package cn.mirero.app.gw.meeting.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device camera (a device, which a run does not have): gives the scanner its
 * preview frames from an image file instead of the camera sensor. CameraManager uses it when the
 * system property "meeting.camera.image" names a file. The file is a binary PGM (P5, 8-bit grey),
 * or any image BitmapFactory decodes; it is read once and every requested frame is that picture,
 * as NV21 data (grey luminance plane, neutral chroma) like a camera preview frame.
 */
final class ImageFileCamera {

	/** 系统属性：预览帧图片文件路径 */
	static final String PROPERTY_IMAGE = "meeting.camera.image";

	/** 两帧之间的间隔，约相当于相机的帧间隔 */
	private static final long FRAME_INTERVAL_MS = 100L;

	private final int width;
	private final int height;
	private final byte[] frame;

	ImageFileCamera(String path) throws IOException {
		byte[] luminance;
		int w;
		int h;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			in.mark(2);
			if (in.read() == 'P' && in.read() == '5') {
				w = readPgmNumber(in);
				h = readPgmNumber(in);
				int maxValue = readPgmNumber(in);
				if (maxValue > 255) {
					throw new IOException("16-bit PGM is not supported: " + path);
				}
				luminance = new byte[w * h];
				new DataInputStream(in).readFully(luminance);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					throw new IOException("cannot read image " + path);
				}
				w = bitmap.getWidth();
				h = bitmap.getHeight();
				int[] pixels = new int[w * h];
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				luminance = new byte[w * h];
				for (int i = 0; i < pixels.length; i++) {
					int p = pixels[i];
					int r = (p >> 16) & 0xff;
					int g = (p >> 8) & 0xff;
					int b = p & 0xff;
					luminance[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
				}
			}
		} finally {
			in.close();
		}
		width = w;
		height = h;
		// NV21：亮度平面之后是宽×高/2 的交错色度，取中性值128
		frame = new byte[w * h * 3 / 2];
		System.arraycopy(luminance, 0, frame, 0, luminance.length);
		for (int i = luminance.length; i < frame.length; i++) {
			frame[i] = (byte) 128;
		}
	}

	/**
	 * PGM 头中的一个十进制数，跳过空白和 # 注释
	 */
	private static int readPgmNumber(InputStream in) throws IOException {
		int c = in.read();
		while (c == '#' || Character.isWhitespace(c)) {
			if (c == '#') {
				while (c != '\n' && c != -1) {
					c = in.read();
				}
			}
			c = in.read();
		}
		int value = 0;
		while (c >= '0' && c <= '9') {
			value = value * 10 + (c - '0');
			c = in.read();
		}
		// 数字后的一个空白字符已读掉，其后即为像素数据
		return value;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	/**
	 * 隔一帧的时间把帧数据以 Message(what=message, arg1=宽, arg2=高, obj=byte[]) 发给 handler
	 */
	void requestPreviewFrame(Handler handler, int message) {
		handler.sendMessageDelayed(handler.obtainMessage(message, width, height, frame.clone()),
				FRAME_INTERVAL_MS);
	}
}
