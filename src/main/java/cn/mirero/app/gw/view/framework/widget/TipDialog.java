/*
 * Shows a one-button message dialog configured through the nested Builder. Its setters store the
 * title, content, button text with an action listener, and a cancelable flag. build() constructs
 * the dialog from them and keeps it for the button handler. The constructor copies only non-empty
 * title and content into the views from initView(), and wires the button only when
 * setPositiveBtn() was called.
 */
package cn.mirero.app.gw.view.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class TipDialog extends BaseDialog {

	/**
	 * These fields have no initializers. A field initializer runs after super() returns and would
	 * overwrite anything initView() stored during the superclass constructor.
	 */
	private View mView;
	private TextView mTitleView;
	private Button mPositiveBtn;

	private TextView mContentView;

	public TipDialog(final Builder builder) {
		super(builder.mContext);

		if (!TextUtils.isEmpty(builder.mTitle)) {
			mTitleView.setText(builder.mTitle);
		}
		if (builder.isPositiveVisible) {
			mPositiveBtn.setText(builder.mPositiveText);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The action runs before dismissal. The listener may be null, in which case
					// the click only dismisses.
					if (builder.mActionListener != null) {
						builder.mActionListener.onClick();
					}
					// builder.mDialog is assigned by build() after this constructor returns, so
					// create the dialog through build() for this dismiss to work.
					if (builder.isCancelable)
						builder.mDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		if (!TextUtils.isEmpty(builder.mContentText)) {
			mContentView.setText(builder.mContentText);
		}
	}

	@Override
	protected View initView() {
		mView = mInflater.inflate(R.layout.dialog_tip, null);
		mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
		mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
		mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
		return mView;
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mPositiveText;
		private CharSequence mContentText;

		private boolean isPositiveVisible = false;

		/**
		 * Defaults to true. false keeps the dialog open after the button action runs.
		 */
		private boolean isCancelable = true;

		private BaseDialogClickListener.OnActiconListener mActionListener;

		private TipDialog mDialog;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * Resolves a string resource with the builder's Context at the time the setter is called.
		 */
		private String getString(int resource) {
			return mContext.getResources().getString(resource);
		}

		public Builder setTitle(int resource) {
			mTitle = getString(resource);
			return this;
		}

		public Builder setContent(int resource) {
			mContentText = getString(resource);
			return this;
		}

		public Builder setPositiveBtn(int resource,
				BaseDialogClickListener.OnActiconListener listener) {
			// Any setPositiveBtn call marks the button as used, so the constructor gives it text
			// and a click handler.
			mPositiveText = getString(resource);
			mActionListener = listener;
			isPositiveVisible = true;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setContent(CharSequence content) {
			mContentText = content;
			return this;
		}

		public Builder setPositiveBtn(CharSequence text,
				BaseDialogClickListener.OnActiconListener listener) {
			mPositiveText = text;
			mActionListener = listener;
			isPositiveVisible = true;
			return this;
		}

		public Builder setCancelable(boolean isCancel) {
			isCancelable = isCancel;
			return this;
		}

		public BaseDialog build() {
			mDialog = new TipDialog(this);
			return mDialog;
		}
	}
}
