/*
 * Builds a dialog with a title, a content text and up to two buttons. The nested Builder collects
 * texts, listeners and a content gravity, and build() hands itself to the dialog constructor,
 * which fills the views that initView inflated. A button is wired only if its setter was called.
 * Its click runs the caller's listener, if one was given, and then dismisses the dialog that
 * build() stored back into the Builder. An empty title or content hides the matching view.
 */
package cn.mirero.app.gw.view.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ChooseDialog extends BaseDialog {

	private View mView;
	private TextView mTitleView;
	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private TextView mContentView;

	/**
	 * Every setter returns the same Builder, so calls can be chained. The int overloads resolve a
	 * string resource through the Context passed in here.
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
		 * The default 0 means no gravity is applied, because the constructor only uses values
		 * above zero.
		 */
		private int mContentGravity;

		/**
		 * These flags become true only when the matching button setter is called, even if its text
		 * or listener is null. They decide whether the constructor touches that button at all.
		 */
		private boolean isNegativeVisible = false;
		private boolean isPositiveVisible = false;

		/**
		 * Assigned by build() after the constructor returns. The click handlers read it at click
		 * time to find the dialog to dismiss.
		 */
		private ChooseDialog mDialog;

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

		public Builder setNegativeBtn(CharSequence value,
				BaseDialog.BaseDialogClickListener.OnCancelListener cancelListener) {
			mNegativeText = value;
			mCancelListener = cancelListener;
			isNegativeVisible = true;
			return this;
		}

		public Builder setPositiveBtn(CharSequence value,
				BaseDialog.BaseDialogClickListener.OnActiconListener actionListener) {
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
			mDialog = new ChooseDialog(this);
			return mDialog;
		}
	}

	/**
	 * The view fields are read straight after super(), so initView must already have filled them
	 * during the BaseDialog constructor. They have no field initializers, so those assignments are
	 * not overwritten afterwards.
	 */
	public ChooseDialog(final Builder builder) {
		super(builder.mContext);

		// TextUtils.isEmpty treats null and zero-length text alike, so a title that was never set
		// hides the title view.
		if (!TextUtils.isEmpty(builder.mTitle)) {
			mTitleView.setText(builder.mTitle);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
		
		// If no positive setter was called, the button gets neither text nor a listener and keeps
		// what the layout gives it.
		if(builder.isPositiveVisible) {
			mPositiveBtn.setText(builder.mPositiveText);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The caller's callback runs before dismiss(). If it throws, the dismiss is
					// skipped.
					if (builder.mActionListener != null) {
						builder.mActionListener.onClick();
					}
					builder.mDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		if(builder.isNegativeVisible) {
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

		if (!TextUtils.isEmpty(builder.mContentText)) {
			mContentView.setText(builder.mContentText);
		} else {
			mContentView.setVisibility(View.GONE);
		}
		
		// For example, Gravity.CENTER (17) is applied, while 0 or a negative value leaves the
		// layout's own gravity in place.
		if(builder.mContentGravity > 0) {
			mContentView.setGravity(builder.mContentGravity);
		}

	}

	@Override
	protected View initView() {
		// Inflated with no parent view. The fields below are looked up by ID within this inflated
		// tree.
		mView = mInflater.inflate(R.layout.dialog_choose, null);
		mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
		// 确定按钮
		mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
		// 取消按钮
		mNegativeBtn = (Button) mView.findViewById(R.id.btn_dialog_cancel);
		mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
		return mView;
	}

}
