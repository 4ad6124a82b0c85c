package cn.mirero.app.gw.view.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mirero.app.gw.R;

/**
 * 模态的加载中对话框：转圈加上一行可选的提示文字，点外部不关闭。
 */
public class ProgressiveDialog extends Dialog {

	private TextView mMessageView;

	public ProgressiveDialog(Context context) {
		super(context, R.style.OaBaseDialog);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				(int) (36 * density), (int) (36 * density)));

		mMessageView = new TextView(context);
		mMessageView.setTextColor(Color.WHITE);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mMessageView.setText(R.string.tips_loading);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = padding / 2;
		layout.addView(mMessageView, lp);

		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(int resId) {
		mMessageView.setText(resId);
		mMessageView.setVisibility(View.VISIBLE);
	}
}
