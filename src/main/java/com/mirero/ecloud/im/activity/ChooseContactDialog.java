/*
 * Builds a contact-confirmation dialog through a fluent Builder. Its setters record a name, an
 * avatar bitmap, a status icon code, a text gravity and optional action and cancel buttons, and
 * build() constructs the dialog and keeps it in the builder. The constructor then copies that
 * state onto the views that initView inflates from dialog_choosecontact. Each configured button
 * runs its listener, if one was given, and then dismisses the dialog through the builder's stored
 * reference.
 */
package com.mirero.ecloud.im.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.collection.BaseDialog;

public class ChooseContactDialog extends BaseDialog {
    private ImageView mIv_user_icon;
    private TextView mTv_user_name;
    private ImageView mIv_leave_ico;

    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private View mView;

    public ChooseContactDialog(final Builder builder) {
        // The view fields used below are assigned only in initView, so this code needs initView to
        // have run during the super call.
        super(builder.mContext);
        // Buttons are wired only when a setPositiveBtn or setNegativeBtn overload was called.
        // Otherwise their text and click behaviour stay as the layout defines them.
        if (builder.isPositiveVisible) {
            mPositiveBtn.setText(builder.mPositiveText);
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.mActionListener != null) {
                        builder.mActionListener.onClick();
                    }
                    // build() sets mDialog right after this constructor returns, so by the time of
                    // a click it refers to this dialog.
                    builder.mDialog.dismiss();
                }
            });
        }

        if (builder.isNegativeVisible) {
            mNegativeBtn.setText(builder.mNegativeText);
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.mCancelListener != null) {
                        builder.mCancelListener.onClick();
                    }
                    builder.mDialog.dismiss();
                }
            });
        }
        // A null or empty name hides the name view instead of showing blank text.
        if (!TextUtils.isEmpty(builder.mTv_user_name)) {
            mTv_user_name.setText(builder.mTv_user_name);
        }else{
            mTv_user_name.setVisibility(View.GONE);
        }
        // Without a bitmap the avatar view is hidden.
        if (builder.mIv_user_icon!=null) {
            mIv_user_icon.setImageBitmap(builder.mIv_user_icon);
        }else{
            mIv_user_icon.setVisibility(View.GONE);
        }

        // Status codes: 1 shows the leave icon, 2 shows the phone icon and 3 hides the view. Any
        // other value, including the default 0, leaves the view as the layout has it.
        if (builder.mIv_leave_ico==1){
            mIv_leave_ico.setVisibility(View.VISIBLE);
            mIv_leave_ico.setImageResource(R.drawable.state_leave);
        }else if (builder.mIv_leave_ico==2){
            mIv_leave_ico.setImageResource(R.drawable.state_phone);
            mIv_leave_ico.setVisibility(View.VISIBLE);
        }else if (builder.mIv_leave_ico==3){
            mIv_leave_ico.setVisibility(View.GONE);
        }

        // Gravity is applied only when positive, so the default 0 keeps the layout's gravity.
        if (builder.mContentGravity > 0) {
            mTv_user_name.setGravity(builder.mContentGravity);
        }
    }


    @Override
    protected View initView() {
        // Inflated with a null root, and every view lookup below runs against this tree.
        mView = mInflater.inflate(R.layout.dialog_choosecontact, null);
        mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
        mNegativeBtn = (Button) mView.findViewById(R.id.btn_dialog_cancel);
        mTv_user_name = (TextView) mView.findViewById(R.id.tv_user_name);
        mIv_user_icon = (ImageView) mView.findViewById(R.id.iv_user_icon);
        mIv_leave_ico = (ImageView) mView.findViewById(R.id.iv_leave_ico);
        return mView;
    }

    /**
     * Collects dialog settings. Each setter returns the builder for chaining, and a later call to
     * the same setter replaces the earlier value.
     */
    public static class Builder {

        private final Context mContext;
        private CharSequence mTv_user_name;
        private  Bitmap mIv_user_icon ;
        private int mIv_leave_ico;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private BaseDialog.BaseDialogClickListener.OnActiconListener mActionListener;
        private BaseDialog.BaseDialogClickListener.OnCancelListener mCancelListener;
        private ChooseContactDialog mDialog;

        private boolean isNegativeVisible = false;
        private boolean isPositiveVisible = false;

        private int mContentGravity;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The int overloads resolve resource ids at setter time through the builder's context, not
         * when the dialog is built.
         */
        private String getString(int id) {
            String content = mContext.getResources().getString(id);
            return content;
        }

        /**
         * Decodes the drawable resource into a Bitmap through the instrumented BitmapFactory
         * wrapper.
         */
        private Bitmap getImg(int id) {
            Bitmap bm = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), id);
            return bm;
        }

        public Builder setUserName(CharSequence dialogContent) {
            mTv_user_name = dialogContent;
            return this;
        }

        public Builder setIv_leave_ico(int Iv_leave_ico) {
            mIv_leave_ico = Iv_leave_ico;
            return this;
        }


        public Builder setUserImg(Bitmap iv_user_icon) {
            mIv_user_icon = iv_user_icon;
            return this;
        }

        public Builder setContentGravity(int gravity) {
            mContentGravity = gravity;
            return this;
        }

        /**
         * Setting a button also marks it visible. With a null listener, a click on the button
         * still dismisses the dialog.
         */
        public Builder setNegativeBtn(CharSequence negative, BaseDialog.BaseDialogClickListener.OnCancelListener listener) {
            mNegativeText = negative;
            mCancelListener = listener;
            isNegativeVisible = true;
            return this;
        }

        public Builder setPositiveBtn(CharSequence positive, BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
            mPositiveText = positive;
            mActionListener = listener;
            isPositiveVisible = true;
            return this;
        }

        public Builder setPositiveBtn(int positive, BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
            mPositiveText = getString(positive);
            mActionListener = listener;
            isPositiveVisible = true;
            return this;
        }

        public Builder setUserName(int dialogContent) {
            mTv_user_name = getString(dialogContent);
            return this;
        }

        public Builder setUserImg(int iv_user_icon) {
            mIv_user_icon = getImg(iv_user_icon);
            return this;
        }

        public Builder setNegativeBtn(int negative, BaseDialog.BaseDialogClickListener.OnCancelListener listener) {
            mNegativeText = getString(negative);
            mCancelListener = listener;
            isNegativeVisible = true;
            return this;
        }

        /**
         * Stores the new dialog before returning it, so the button handlers can dismiss it.
         */
        public BaseDialog build() {
            mDialog = new ChooseContactDialog(this);
            return mDialog;
        }
    }


}
