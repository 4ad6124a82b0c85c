/*
 * Builds and shows a dialog anchored to the bottom of the screen with three tappable text rows,
 * reports which row was tapped through OnActionSheetSelected, and then dismisses itself. showSheet
 * inflates the layout and gives each row its own click listener. It then pins the window to the
 * bottom and only after that sets the content and shows it, so the Dialog it returns is already
 * visible.
 */
package com.mirero.ecloud.im.collection;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.R;

// PopUp窗口，效果为从底部弹出
public class ActionSheet {
	public interface OnActionSheetSelected {
		// index 0：content，1：cancel，2：title
		void onClick(int index);
	}

	private ActionSheet() {
	}

	/**
	 * The selection listener must be non-null, since every row click calls it. cancelListener is
	 * optional and fires only when the dialog is cancelled, for example by the back key, and not
	 * when the cancel row is tapped, because row clicks dismiss rather than cancel.
	 */
	public static Dialog showSheet(Context context,
			final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);

		// 自定义dialog显示内容
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.actionsheet, null);
		// A minimum width far wider than any screen makes the inflated sheet stretch across the
		// whole width of the dialog.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);

		TextView mTitle = (TextView) layout.findViewById(R.id.title);
		TextView mContent = (TextView) layout.findViewById(R.id.content);
		TextView mCancel = (TextView) layout.findViewById(R.id.cancel);

		mTitle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);// 统计代码
				actionSheetSelected.onClick(2);
				dlg.dismiss();
				NBSEventTraceEngine.onClickEventExit();// 统计代码
			}
		});

		mContent.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);// 统计代码
				actionSheetSelected.onClick(0);
				dlg.dismiss();
				NBSEventTraceEngine.onClickEventExit();// 统计代码
			}
		});

		mCancel.setOnClickListener(new android.view.View.OnClickListener() {
			// 取消
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);// 统计代码
				actionSheetSelected.onClick(1);
				dlg.dismiss();
				NBSEventTraceEngine.onClickEventExit();// 统计代码
			}
		});

		final Window w = dlg.getWindow();
		final WindowManager.LayoutParams lp = w.getAttributes();
		// With bottom gravity, y is an offset up from the bottom edge, so a large negative value
		// pushes the window as low as the system allows.
		final int cMakeBottom = -1000;
		lp.x = 0;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// A touch outside the sheet does not close it; only a row tap or a cancel such as the back
		// key does.
		dlg.setCanceledOnTouchOutside(false);

		if(null != cancelListener) {
            dlg.setOnCancelListener(cancelListener);  
		}
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}
}
