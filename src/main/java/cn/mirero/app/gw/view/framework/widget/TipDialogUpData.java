/*
 * Shows a one-button dialog from the dialog_tip_updata layout whose content text scrolls inside
 * its view. A nested Builder collects the title, content, button text with an action listener, and
 * a cancelable flag. build() creates the dialog and stores it so the button can dismiss it. An
 * empty title or content leaves the layout's own text in place. The button gets text and a click
 * handler only when setPositiveBtn() was called.
 */
package cn.mirero.app.gw.view.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class TipDialogUpData extends BaseDialog {

	/**
	 * These fields have no initializers. A field initializer runs after super() returns and would
	 * overwrite anything initView() stored during the superclass constructor.
	 */
	private View mView;
	private TextView mTitleView;
	private Button mPositiveBtn;

	private TextView mContentView;

	public TipDialogUpData(final Builder builder) {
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
					// The action runs before dismissal. A null listener makes the click only
					// dismiss.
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
		mView = mInflater.inflate(R.layout.dialog_tip_updata, null);
		mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
		mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
		mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
		// Lets the user drag to scroll content text that is taller than the text view's bounds.
		mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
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

		private TipDialogUpData mDialog;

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
			mPositiveText = getString(resource);
			mActionListener = listener;
			// Any setPositiveBtn call marks the button as used, so the constructor gives it text
			// and a click handler.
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

		/**
		 * Stores the new dialog in mDialog so the button's click handler can dismiss it.
		 */
		public BaseDialog build() {
			mDialog = new TipDialogUpData(this);
			return mDialog;
		}
	}
}
