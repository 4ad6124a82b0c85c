/*
 * Confirmation dialog with an optional title, optional content text and up to two buttons, put
 * together through its Builder. The Builder collects texts, listeners and which buttons to set.
 * build() passes the Builder to the constructor, which fills the views created by initView, and
 * then stores the dialog back in the Builder so the button handlers can dismiss it. A button click
 * runs its listener, if there is one, and then dismisses the dialog.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.R;

public class ChooseDialog extends BaseDialog {
    private View mView;

    private TextView mTitleView;

    private Button mPositiveBtn;

    private Button mNegativeBtn;

    private TextView mContentView;

    /**
     * The view fields are assigned only in initView, so initView must already have run when this
     * body starts using them.
     */
    public ChooseDialog(final ChooseDialog.Builder builder) {
        super(builder.mContext);

        //如果定制标题
        if(!TextUtils.isEmpty(builder.mTitle)) {
            mTitleView.setText(builder.mTitle);
        }
        else {
        	//没有标题内容，则不显示标题视图。
        	mTitleView.setVisibility(View.GONE);
        }

        //如果定制正面按钮
        if(builder.isPositiveVisible) {
            mPositiveBtn.setText(builder.mPositiveText);
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);//统计代码
                    if(builder.mActionListener != null) {
                    	builder.mActionListener.onClick();
                    }
                    // build() assigns builder.mDialog after this constructor returns, so it refers
                    // to this dialog by the time a click arrives only when the dialog came from
                    // build().
                    builder.mDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();//统计代码
				}
			});
        }
        //如果定制反面按钮
        if(builder.isNegativeVisible) {
            mNegativeBtn.setText(builder.mNegativeText);
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);//统计代码
                    if(builder.mCancelListener != null) {
                    	builder.mCancelListener.onClick();
                    }
                    builder.mDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();//统计代码
				}
			});
        }
        //如果定制内容
        if(!TextUtils.isEmpty(builder.mContentText)) {
            mContentView.setText(builder.mContentText);
        }else {
        	mContentView.setVisibility(View.GONE);
        }
        // The default of 0 (Gravity.NO_GRAVITY) means unset and keeps the layout's gravity; for
        // example, setContentGravity(Gravity.CENTER), which is 17, centers the text.
        if(builder.mContentGravity > 0){
			mContentView.setGravity(builder.mContentGravity);
		}
    }

    @Override
    protected View initView() {
        // Inflates the dialog layout with mInflater from BaseDialog and keeps references to its
        // four child views for the constructor to fill.
        mView = mInflater.inflate(R.layout.dialog_collection, null);
        mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
        mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
        mNegativeBtn = (Button) mView.findViewById(R.id.btn_dialog_cancel);
        mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
        return mView;
    }
    
    /**
     * Dialog构造者
     */
    public static class Builder {
        private final Context mContext;

        //定制标题
        private CharSequence mTitle;
        //定义正面按钮监听
        private BaseDialogClickListener.OnActiconListener mActionListener;
        //定义反面按钮监听
        private BaseDialogClickListener.OnCancelListener mCancelListener;
        //正面按钮文字
        private CharSequence mPositiveText;
        //反面按钮文字
        private CharSequence mNegativeText;
        //内容文本
        private CharSequence mContentText;
        
        private int mContentGravity;

        //当前Dialog
        private ChooseDialog mDialog;

        //是否存在反面按钮
        private boolean isNegativeVisible = false;
        //是否存在正面按钮
        private boolean isPositiveVisible = false;


        /**
         * Setters return this for chaining. Calling a setter again, in either its text or its
         * resource-id form, overwrites the earlier value, and the stored context also resolves
         * those resource ids.
         */
        public Builder(Context context) {
            mContext = context;    
        }

        //通过资源获取文本
        private String getString(int stringId) {
            // Resolves the id against the builder's context when the setter is called, so the text
            // is fixed at that point rather than when the dialog appears.
            String value = mContext.getResources().getString(stringId);
            return value;
        }

        //设置标题
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }
        //设置内容
        public Builder setContent(CharSequence title) {
            mContentText = title;
            return this;
        }
        
        public Builder setContentGravity(int gravity){
        	mContentGravity = gravity;
        	return this;
        }

        //设置反面按钮
        public Builder setNegativeBtn(CharSequence confirmText, BaseDialogClickListener.OnCancelListener cancelListener) {
            mNegativeText = confirmText;
            mCancelListener = cancelListener;
            // Setting a button, even with a null listener, makes the constructor set its text and
            // click handler; with a null listener a click only dismisses the dialog.
            isNegativeVisible = true;
            return this;
        }

        //设置正面按钮
        public Builder setPositiveBtn(CharSequence confirmText, BaseDialogClickListener.OnActiconListener actionListener) {
            mPositiveText = confirmText;
            mActionListener = actionListener;
            isPositiveVisible = true;
            return this;
        }
        //设置正面按钮
        public Builder setPositiveBtn(int confirmTextId, BaseDialogClickListener.OnActiconListener actionListener) {
            mPositiveText = getString(confirmTextId);
            mActionListener = actionListener;
            isPositiveVisible = true;
            return this;
        }
        //通过资源id来设置标题
        public Builder setTitle(int titleId) {
            mTitle = getString(titleId);
            return this;
        }
        //通过资源id来设置正文
        public Builder setContent(int contentId) {
            mContentText = getString(contentId);
            return this;
        }
        //通过资源id来设置反面按钮
        public Builder setNegativeBtn(int cancelTextId, BaseDialogClickListener.OnCancelListener cancelListener) {
            mNegativeText = getString(cancelTextId);
            mCancelListener = cancelListener;
            isNegativeVisible = true;
            return this;
        }


        /**
         * Each call creates a new dialog and replaces the one in mDialog, so buttons on a dialog
         * built earlier then dismiss the newest one.
         */
        public BaseDialog build() {
            mDialog = new ChooseDialog(this);
            return mDialog;
        }
    }

}
