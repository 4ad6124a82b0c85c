/*
 * Each display method first builds the dialog through one of DialogUtils' displayDialog variants
 * and then calls showDialog. setCancelable swaps the back-key listener, and downLoadDialog blocks
 * the back key before showing. getInstance creates one shared instance on its first call, while
 * other callers may construct separate instances. url is only stored and returned here.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

/**
 * 在 DialogUtils 之上的对话框持有者：display 系列方法建好对话框后立即显示；
 * 另外带一个下载地址(版本更新对话框的"更新"按钮使用)。可以 new 出多个，也可以用共享的 getInstance()。
 */
public class DialogUtilsT extends DialogUtils {

	private static DialogUtilsT mInstanceT;

	private String url;

	public DialogUtilsT() {
	}

	public static DialogUtilsT getInstance() {
		if (mInstanceT == null) {
			mInstanceT = new DialogUtilsT();
		}
		return mInstanceT;
	}

	/**
	 * 显示自定义 view 的对话框(带动画，点外部不关闭)
	 */
	@Override
	public void displayDialog(Context context, View view, int gravity) {
		super.displayDialog(context, view, gravity);
		showDialog();
	}

	/**
	 * 显示自定义 view 的对话框，无动画，点外部可关闭
	 */
	public void displayDialogNone(Context context, View view, int gravity) {
		super.displayDialog(context, view, gravity, 0, false, true);
		showDialog();
	}

	/**
	 * 下载进度对话框：无动画，点外部和返回键都不关闭(可用 setCancelable 改变)
	 */
	public void downLoadDialog(Context context, View view, int gravity) {
		super.displayDialog(context, view, gravity, 0, false, false);
		// The back key is blocked before showDialog, so the progress dialog cannot be dismissed
		// with back as soon as it appears.
		setCancelable(false);
		showDialog();
	}

	/**
	 * false 时返回键不关闭对话框
	 */
	public void setCancelable(boolean cancelable) {
		if (cancelable) {
			setKeyBack(null);
		} else {
			setKeyBack(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes the back key, both press and release, so it cannot
					// close the dialog. Other keys return false and keep their normal handling.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
	}

	public void showDiaLog() {
		showDialog();
	}

	public boolean isShowDialog() {
		return isShowing();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
