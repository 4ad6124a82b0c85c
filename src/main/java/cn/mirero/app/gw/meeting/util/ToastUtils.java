/*
 * Shows a short Toast from a string resource id or from literal text.
 */
package cn.mirero.app.gw.meeting.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示（Toast）工具
 */
public class ToastUtils {

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
