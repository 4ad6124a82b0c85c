/*
 * Static wrappers that build and show Toasts. They skip the call when the context is null and turn
 * a millisecond duration into one of the two Toast lengths.
 */
package cn.mirero.app.gw.view.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类。时长可以是 Toast.LENGTH_SHORT / LENGTH_LONG，也可以是毫秒数(如 4000)，
 * 毫秒数达到 LENGTH_LONG 的 3.5 秒时按长提示显示。
 */
public class ToastUtil {

	private static final int LONG_DELAY_MS = 3500;

	private ToastUtil() {
	}

	private static int toDuration(int duration) {
		// The two constants pass through unchanged; any other value is read as milliseconds, so
		// 4000 gives LENGTH_LONG and 2000 gives LENGTH_SHORT. Because LENGTH_LONG is 1, a value of
		// 1 is taken as the constant, not as 1 ms.
		if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
			return duration;
		}
		return duration >= LONG_DELAY_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, toDuration(duration));
	}

	public static void showToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * 显示并返回该 Toast
	 */
	public static Toast showToast(Context context, String text, int duration) {
		// Returns null for a null context, so callers must check before using the result.
		if (context == null) {
			return null;
		}
		Toast toast = makeText(context, text, duration);
		toast.show();
		return toast;
	}

	public static void showToastCenter(Context context, int resId) {
		if (context == null) {
			return;
		}
		showToastCenter(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToastCenter(Context context, String text, int duration) {
		if (context == null) {
			return;
		}
		Toast toast = makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
