/*
 * Singleton over the application context that exposes display metrics, screen size in pixels and
 * dp-to-pixel conversion. It also forwards rounded-bitmap requests to BitmapUtil.
 */
package cn.mirero.app.gw.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸、密度换算
 */
public class UiHelper {

	private static UiHelper instance;

	private Context context;

	private UiHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public static synchronized UiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UiHelper(context);
		}
		return instance;
	}

	public DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * wh[0] 为屏幕宽，wh[1] 为屏幕高(像素)
	 */
	public void getScreenSize(int[] wh) {
		DisplayMetrics dm = getMetrics();
		// Arrays that are null or shorter than 2 are left unchanged.
		if (wh != null && wh.length >= 2) {
			wh[0] = dm.widthPixels;
			wh[1] = dm.heightPixels;
		}
	}

	public int dpToPixel(int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 7 dp at density 1.5 gives 11
		// px.
		return (int) (dp * getMetrics().density + 0.5f);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return BitmapUtil.getRoundedCornerBitmap(bitmap);
	}
}
