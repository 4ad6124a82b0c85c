/*
 * Builds the dialog inflated from the dialog_make_call layout: an optional title, optional content
 * and up to two buttons. A chained Builder records texts, listeners and gravity. Its build()
 * constructs the dialog, which applies those values to the views found in initView, and then keeps
 * the result so the click handlers can dismiss it. Each button is set up only if its setter ran,
 * and a click calls the caller's listener before dismissing.
 */
package cn.mirero.app.gw.view.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MakeCallDialog extends BaseDialog {

	private View mView;
	private TextView mTitleView;
	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private TextView mContentView;

	/**
	 * The int overloads turn a resource ID into text at call time through the Context given here.
	 * The CharSequence overloads store the value as passed.
	 */
	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mContentText;
		private CharSequence mPositiveText;
		private BaseDialog.BaseDialogClickListener.OnActiconListener mActionListener;
		private CharSequence mNegativeText;
		private BaseDialog.BaseDialogClickListener.OnCancelListener mCancelListener;
		/**
		 * An unset value stays 0, which the constructor treats as keeping the layout's gravity.
		 */
		private int mContentGravity;

		/**
		 * These become true only inside the button setters and are never reset. A setter called
		 * with null text still marks the button as configured.
		 */
		private boolean isNegativeVisible = false;
		private boolean isPositiveVisible = false;

		/**
		 * Stays null until build() returns from the constructor. The click handlers read it only
		 * when a button is pressed.
		 */
		private MakeCallDialog mDialog;

		public Builder(Context ctx) {
			mContext = ctx;
		}

		private String getString(int res) {
			return mContext.getResources().getString(res);
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setContent(CharSequence content) {
			mContentText = content;
			return this;
		}

		public Builder setContentGravity(int gravity) {
			mContentGravity = gravity;
			return this;
		}

		public Builder setNegativeBtn(CharSequence value, BaseDialog.BaseDialogClickListener.OnCancelListener cancelListener) {
			mNegativeText = value;
			mCancelListener = cancelListener;
			isNegativeVisible = true;
			return this;
		}

		public Builder setPositiveBtn(CharSequence value, BaseDialog.BaseDialogClickListener.OnActiconListener actionListener) {
			mPositiveText = value;
			mActionListener = actionListener;
			isPositiveVisible = true;
			return this;
		}

		public Builder setPositiveBtn(int value, BaseDialog.BaseDialogClickListener.OnActiconListener actionListener) {
			mPositiveText = getString(value);
			mActionListener = actionListener;
			isPositiveVisible = true;
			return this;
		}

		public Builder setTitle(int value) {
			mTitle = getString(value);
			return this;
		}

		public Builder setContent(int value) {
			mContentText = getString(value);
			return this;
		}

		public Builder setNegativeBtn(int value, BaseDialog.BaseDialogClickListener.OnCancelListener cancelListener) {
			mNegativeText = getString(value);
			mCancelListener = cancelListener;
			isNegativeVisible = true;
			return this;
		}

		public BaseDialog build() {
			mDialog = new MakeCallDialog(this);
			return mDialog;
		}
	}

	/**
	 * The views are used immediately after super(), which needs initView to have assigned them
	 * during the base constructor. Without field initializers, those assignments remain in place.
	 */
	public MakeCallDialog(final Builder builder) {
		super(builder.mContext);

		// A null or zero-length title hides the title view with GONE, so it takes no space.
		if (!TextUtils.isEmpty(builder.mTitle)) {
			mTitleView.setText(builder.mTitle);
		} else {
			mTitleView.setVisibility(View.GONE);
		}

		// An unconfigured positive button receives no text or handler here and shows whatever the
		// layout defines.
		if (builder.isPositiveVisible) {
			mPositiveBtn.setText(builder.mPositiveText);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The optional action callback runs first and the dismiss comes after it. If
					// the callback throws, the dismiss does not happen.
					if (builder.mActionListener != null) {
						builder.mActionListener.onClick();
					}
					builder.mDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		if (builder.isNegativeVisible) {
			mNegativeBtn.setText(builder.mNegativeText);
			mNegativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (builder.mCancelListener != null) {
						builder.mCancelListener.onClick();
					}
					builder.mDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		// Null or zero-length content hides the content view.
		if (!TextUtils.isEmpty(builder.mContentText)) {
			mContentView.setText(builder.mContentText);
		} else {
			mContentView.setVisibility(View.GONE);
		}

		// Only positive gravity values are applied. For example, Gravity.CENTER_HORIZONTAL (1)
		// centres the text, while 0 keeps the layout setting.
		if (builder.mContentGravity > 0) {
			mContentView.setGravity(builder.mContentGravity);
		}

	}

	@Override
	protected View initView() {
		// Inflated without a parent. The lookups below search only this tree.
		mView = mInflater.inflate(R.layout.dialog_make_call, null);
		mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
		// 确定按钮
		mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
		// 取消按钮
		mNegativeBtn = (Button) mView.findViewById(R.id.btn_dialog_cancel);
		mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
		return mView;
	}

}
