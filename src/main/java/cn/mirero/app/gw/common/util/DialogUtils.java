/*
 * Keeps one app-wide Dialog. displayDialog closes any dialog still showing, then builds a new one
 * around the given view with gravity, background, optional animation and full screen width, but
 * does not show it. Callers then call showDialog and may attach a key listener with setKeyBack in
 * between; dismissDialog and isShowing act on whichever dialog was built last.
 */
package cn.mirero.app.gw.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.mirero.app.gw.R;

public class DialogUtils {
	private static DialogUtils mInstance;

	private Dialog mDialog;

	/**
	 * Lazy creation is unsynchronized, so it expects calls from one thread, such as the UI thread.
	 */
	public static DialogUtils getInstance() {
		if (mInstance == null) {
			mInstance = new DialogUtils();
		}
		return mInstance;
	}

	public void displayDialog(Context context, View view) {
		// Defaults are bottom gravity, background colour 0 (fully transparent) and animation on;
		// the chain ends with touch-outside cancel off.
		displayDialog(context, view, Gravity.BOTTOM, 0, true);
	}

	public void displayDialog(Context context, View view, int gravity) {
		displayDialog(context, view, gravity, 0, true);
	}
	
	public void displayDialog(Context context, View view, int gravity, boolean isAnim, boolean isCancelOnTouchOutside) {
		displayDialog(context, view, gravity, 0, isAnim, isCancelOnTouchOutside);
	}
	
	public void displayDialog(Context context, View view, int gravity, boolean isAnim) {
		displayDialog(context, view, gravity, 0, isAnim);
	}

	public void displayDialog(Context context, View view, int gravity,
			int backGround, boolean isAnim) {
		displayDialog(context, view, gravity, backGround, isAnim, false);
	}

	public void displayDialog(Context context, View view, int gravity,
			int backGround, boolean isAnim, boolean isCancelOnTouchOutside) {
		// Skips all work when context is an Activity that is already finishing, leaving mDialog
		// unchanged.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dismissDialog();
			mDialog = new Dialog(context, R.style.OaMenuDialog);
			mDialog.setContentView(view);
			mDialog.setCanceledOnTouchOutside(isCancelOnTouchOutside);
			Window window = mDialog.getWindow();
			window.setGravity(gravity);
			window.setBackgroundDrawable(new ColorDrawable(backGround));
			if (isAnim) {
				window.setWindowAnimations(R.style.PopMenuAnimation);
			}
			WindowManager.LayoutParams mParams = mDialog.getWindow()
					.getAttributes();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// Only the width is changed, set to the default display's full width.
			mParams.width = display.getWidth() * 1;
			mDialog.getWindow().setAttributes(mParams);
		}
	}

	public void setKeyBack(DialogInterface.OnKeyListener keyListener) {
		if (mDialog != null) {
			mDialog.setOnKeyListener(keyListener);
		}
	}

	public void showDialog() {
		// Guarding on isShowing makes repeated calls do nothing extra.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public boolean isShowing() {
		if (mDialog != null) {
			return mDialog.isShowing();
		}

		return false;
	}
}
