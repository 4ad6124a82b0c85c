/*
 * Builds a confirmation dialog whose content text can scroll inside its own view. A fluent Builder
 * gathers the title, content, gravity, button texts and listeners. build() passes the Builder to
 * the constructor, which fills the views created by initView from the dialog_choose_updata layout.
 * Each configured button calls its optional listener and then dismisses the dialog held in the
 * Builder. A null or empty title or content hides that view.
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

/**
 * 确认对话框，内容可滚动
 */
public class ChooseDialogUpData extends BaseDialog {

	private View mView;
	private TextView mTitleView;
	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private TextView mContentView;

	/**
	 * The setters only store values and return this. The string-resource overloads look the text
	 * up immediately through the stored Context, so later resource changes are not picked up.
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
		 * Left at 0 unless set, and only values greater than zero reach setGravity.
		 */
		private int mContentGravity;

		/**
		 * Set to true only by the matching setNegativeBtn or setPositiveBtn overload, whether or
		 * not a listener is supplied. An unset button keeps its layout state.
		 */
		private boolean isNegativeVisible = false;
		private boolean isPositiveVisible = false;

		/**
		 * Filled in by build() once construction finishes. The button handlers dereference it when
		 * clicked, not when the dialog is built.
		 */
		private ChooseDialogUpData mDialog;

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
			mDialog = new ChooseDialogUpData(this);
			return mDialog;
		}
	}

	/**
	 * Reading the view fields right after super() depends on initView having run inside the
	 * BaseDialog constructor. The fields lack initializers, so those values survive.
	 */
	public ChooseDialogUpData(final Builder builder) {
		super(builder.mContext);

		if (!TextUtils.isEmpty(builder.mTitle)) {
			mTitleView.setText(builder.mTitle);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
		
		// The positive button is configured only when a positive setter was called. Otherwise it
		// has no click handler from here.
		if(builder.isPositiveVisible) {
			mPositiveBtn.setText(builder.mPositiveText);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// A null listener is allowed: the click then only dismisses. The listener
					// always runs first, so an exception from it leaves the dialog showing.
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

		// Null or zero-length content hides the content view entirely instead of showing an empty
		// area.
		if (!TextUtils.isEmpty(builder.mContentText)) {
			mContentView.setText(builder.mContentText);
		} else {
			mContentView.setVisibility(View.GONE);
		}
		
		// With a value such as Gravity.LEFT (3), the content is realigned. The unset default of 0
		// skips this call.
		if(builder.mContentGravity > 0) {
			mContentView.setGravity(builder.mContentGravity);
		}

	}

	@Override
	protected View initView() {
		mView = mInflater.inflate(R.layout.dialog_choose_updata, null);
		mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
		// 确定按钮
		mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
		// 取消按钮
		mNegativeBtn = (Button) mView.findViewById(R.id.btn_dialog_cancel);
		mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
		// Lets the TextView scroll its own text when the content is taller than the view, which is
		// what separates this dialog from ChooseDialog.
		mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		return mView;
	}

}
