// Stand-in for the networkbench APM agent's BitmapFactory wrapper (no registry serves it): it
// decodes through android.graphics.BitmapFactory; the timing is not recorded.
package com.networkbench.agent.impl.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {

	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
		return BitmapFactory.decodeResource(res, id, opts);
	}

	public static Bitmap decodeFile(String pathName) {
		return BitmapFactory.decodeFile(pathName);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
		return BitmapFactory.decodeByteArray(data, offset, length, opts);
	}
}
