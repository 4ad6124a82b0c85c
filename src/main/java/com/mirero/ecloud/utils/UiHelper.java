package com.mirero.ecloud.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for the dialogs.
 */
public class UiHelper {

	private static UiHelper instance;
	private final Context context;

	private UiHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized UiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UiHelper(context);
		}
		return instance;
	}

	/**
	 * Puts the screen width into sizes[0] and its height into sizes[1], in pixels.
	 */
	public void getScreenSize(int[] sizes) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		sizes[0] = metrics.widthPixels;
		sizes[1] = metrics.heightPixels;
	}
}
