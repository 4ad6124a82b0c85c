/*
 * Shows feedback to the user: toasts, centered custom dialogs, progress dialogs and a plain alert,
 * plus a few time and permission checks. getInstance keeps one instance whose context is replaced
 * on every call, and toasts and custom dialogs use that context. Each custom dialog method returns
 * early for a finishing activity, then gets a fresh screen-wide dialog from obtainCommonDialog and
 * fills it from a layout. obtainCommonDialog first dismisses the dialog held in the dialog field,
 * and the new one is stored there, so dismissDialog and isDialogShowing act on the latest one. The
 * two progress dialogs use the activity field instead; each is created on first use and reused
 * afterwards.
 */
package com.mirero.ecloud.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.FloatsWindowView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotifyUtil {
    public static final String TAG = "NotifyUtil";
    /**
     * Set only by the Activity constructor; the progress-dialog methods pass it to
     * ProgressDialog.show, so they need an instance built that way.
     */
    private Activity activity = null;
    private Dialog dialog;
    private Context context = null;
    private Toast toast = null;
    private WindowManager mWindowMgr = null;
    private WindowManager.LayoutParams mWindowMgrParams = null;
    private FloatsWindowView mFloatsWindowView = null;
    private NotificationManager mNotificationManager;
    private ProgressDialog progressDialog;

    private static NotifyUtil instance = null;

    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    /**
     *
     * @return - converted time string
     */

    public static String getCurrentSFMTime() {
        // 24-hour local time, e.g. 14:05:09.
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static NotifyUtil getInstance(Context context) {
        // The first call creates the instance; later calls only swap in the new context, so toasts
        // and dialogs use whichever context was passed most recently.
        if (instance == null) {
            instance = new NotifyUtil(context);
        } else {
            instance.setContext(context);
        }

        return instance;
    }

    /**
     * Leaves context and activity null, so the toast methods do nothing until setContext is
     * called.
     */
    public NotifyUtil() {
    }

    /**
     * context stays null here, so toasts are skipped on an instance built this way.
     */
    public NotifyUtil(Activity activity) {
        this.activity = activity;
    }

    private NotifyUtil(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showToast(final int strId) {
        showToast(strId, Toast.LENGTH_LONG);
    }

    public void showToast(final int strId, final int duration) {

        // Without a context the call is dropped silently.
        if (context != null) {
            String msg = context.getResources().getString(strId);
            showToast(msg, duration);
        }
    }

    public void showToast(final String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void showToast(final String msg, final int duration) {
        if (context != null) {
            // One Toast is created and reused; later calls only replace its text and show it
            // again, so the duration from the first call stays in effect.
            if (toast == null) {
                toast = Toast.makeText(context, msg, duration);
            }

            toast.setText(msg);

            toast.show();
        }
    }

    public void showAlertDialog(String strMsg, String btnMsg, android.view.View.OnClickListener listener) {
        // A finishing activity cannot show a dialog, so the call returns without showing anything.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // obtainCommonDialog has already dismissed the previous dialog; this new one replaces it
        // in the dialog field.
        dialog = obtainCommonDialog();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_onekey, null);
        TextView txt = (TextView) contentView
                .findViewById(R.id.content);
        txt.setText(strMsg);
        Button btnSure = (Button) contentView.findViewById(R.id.sure);
        btnSure.setText(btnMsg);
        // Without a listener the button just closes the dialog; the trace engine's enter and exit
        // calls bracket the click.
        listener = (listener == null) ? new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        } : listener;
        btnSure.setOnClickListener(listener);
        dialog.setContentView(contentView);
        // Not cancelable, so the back key does not close it; only the button or a call to
        // dismissDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same single-button flow as showAlertDialog, but inflated from the confirm layout.
     */
    public void showConfirmDialog(String strMsg, String btnMsg,
                                  android.view.View.OnClickListener listener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        dialog = obtainCommonDialog();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_confirm, null);
        TextView txt = (TextView) contentView
                .findViewById(R.id.content);
        txt.setText(strMsg);
        Button btnSure = (Button) contentView.findViewById(R.id.sure);
        btnSure.setText(btnMsg);
        listener = (listener == null) ? new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        } : listener;
        btnSure.setOnClickListener(listener);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Two-button variant; each button closes the dialog when its listener is null. setCancelable
     * is not called, so the dialog stays closable by back or by the outside touch that
     * obtainCommonDialog() enables.
     */
    public void showConfirmDialog(String strMsg, String btnMsg, String btnCancelMsg,
                                  android.view.View.OnClickListener listener,
                                  android.view.View.OnClickListener cancelListener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        dialog = obtainCommonDialog();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView txt = (TextView) contentView
                .findViewById(R.id.content);
        txt.setText(strMsg);
        Button btnSure = (Button) contentView.findViewById(R.id.sure);
        btnSure.setText(btnMsg);
        listener = (listener == null) ? new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        } : listener;
        btnSure.setOnClickListener(listener);

        Button btnCancel = (Button) contentView.findViewById(R.id.cancel);
        btnCancel.setText(btnCancelMsg);
        cancelListener = (cancelListener == null) ? new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        } : cancelListener;
        btnCancel.setOnClickListener(cancelListener);

        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Like the two-button variant above, but closing on an outside touch is enabled only when
     * isCanTouchOutside is true; when false, the dialog's default is left as is.
     */
    public void showConfirmDialog(boolean isCanTouchOutside, String strMsg, String btnMsg, String btnCancelMsg,
                                  android.view.View.OnClickListener listener,
                                  android.view.View.OnClickListener cancelListener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        dialog = obtainCommonDialog(isCanTouchOutside);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView txt = (TextView) contentView
                .findViewById(R.id.content);
        txt.setText(strMsg);
        Button btnSure = (Button) contentView.findViewById(R.id.sure);
        btnSure.setText(btnMsg);
        listener = (listener == null) ? new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        } : listener;
        btnSure.setOnClickListener(listener);

        Button btnCancel = (Button) contentView.findViewById(R.id.cancel);
        btnCancel.setText(btnCancelMsg);
        cancelListener = (cancelListener == null) ? new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        } : cancelListener;
        btnCancel.setOnClickListener(cancelListener);

        dialog.setContentView(contentView);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    public Dialog obtainCommonDialog() {
        // Defaults to closing on an outside touch.
        return obtainCommonDialog(true);
    }

    public Dialog obtainCommonDialog(boolean isCanTouchOutside) {
        // Returns null for a finishing activity; the show methods check this first, so other
        // callers must handle null.
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {

            return null;
        } else {

            // Closes the dialog currently held in the dialog field before building a new one.
            dismissDialog();
            Dialog dialog1 = new Dialog(context, android.R.style.Theme_Dialog);
            if (isCanTouchOutside) {
                dialog1.setCanceledOnTouchOutside(true);
            }

            Window window = dialog1.getWindow();
            window.setGravity(Gravity.CENTER);
            // Color 0 is fully transparent, so only the inflated layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(R.anim.common_dialog);
            WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
            int[] sizes = new int[2];
            // Width comes from the first value UiHelper writes into sizes; height is left
            // unchanged.
            UiHelper.getInstance(context).getScreenSize(sizes);

            if (sizes != null) {
                params.width = sizes[0];
            }

            dialog1.getWindow().setAttributes(params);

            return dialog1;
        }
    }

    public void hiddenStatusbar(){
        mNotificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Cancels only the notification posted with id 1.
        mNotificationManager.cancel(1);
    }

    /**
     * 初始化windowManager
     */
    private void initParams() {
        // Places a 136-pixel (17 * 8) square at the right edge, 300 px from the top; on a screen
        // 1080 pixels wide, x is 944. mWindowMgrParams must be set before this runs.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWindowMgrParams.x = dm.widthPixels - 17 * 8;
        mWindowMgrParams.y = 300;
        mWindowMgrParams.width = 17 * 8;
        mWindowMgrParams.height = 17 * 8;
    }

    /**
     * Returns the number of minutes, rounded up, that have passed since the
     * given time in seconds.
     */
    public static long getBeforeMinute(int atime) {
        StringBuffer desc = new StringBuffer();
        // Widens the int seconds to long; multiplying by 1000L keeps the millisecond value in long
        // range.
        long time = Long.parseLong(String.valueOf(atime));
        long now = System.currentTimeMillis();
        // Elapsed milliseconds are divided by 60 as longs, then by 1000.0 as a float, and rounded
        // up. For example, 90000 ms gives 1500, then 1.5, then 2 minutes; a time in the future
        // gives zero or a negative count.
        long mill = (long) Math.ceil((now - time * 1000L) / 60L / 1000.0F); // 分钟
        return mill;
    }

    public static long getBeforeSecond(int atime) {
        StringBuffer desc = new StringBuffer();
        long time = Long.parseLong(String.valueOf(atime));
        long now = System.currentTimeMillis();
        // All division here is long division, so elapsed time is truncated to whole seconds before
        // ceil; 1999 ms gives 1.
        long mill = (long) Math.ceil((now - (time * 1000L)) / 1000);// 秒
        return mill;
    }

    /**
     * Created once, indeterminate and cancelable. On later calls, only non-empty title and
     * msg replace the current text, so msg must be non-null once the dialog exists.
     */
    public void showConferenceDialog(String title, String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, msg, true, true);

        } else {
            if (title != null && !title.isEmpty()) {
                progressDialog.setTitle(title);
            }
            if (!msg.isEmpty()) {
                progressDialog.setMessage(msg);
            }
        }
        // Shown again on every call, which also brings back a dialog that hideConferenceDialog
        // dismissed.
        progressDialog.show();

    }

    public void hideConferenceDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // alpha scales the opacity of the whole activity window, e.g. 0.5f for half-transparent
        // and 1.0f to restore; FLAG_DIM_BEHIND is added each time and is not cleared by this
        // method.
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void dialog(String title, Context mContext) {
        // Builds a standalone alert on mContext rather than the stored context, with a fixed title
        // and one negative button that only dismisses it. It is not kept in the dialog field, so
        // dismissDialog does not affect it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext); // 先得到构造器
        builder.setMessage(title); // 设置内容
        builder.setTitle("提示"); // 设置标题
        //设置按钮
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show(); // 生成dialog并show出来

    }

    public boolean isConferenceMaxNum(int confUserCount) {
        // Only users holding purview 7 are limited, and its parameter is the maximum: with a
        // maximum of 10, a count of 11 returns true and 10 returns false. Without that purview the
        // method returns false.
        if (ECloudApp.i().getLoginInfo().containsPurview(7)) {
            int maxNum = ECloudApp.i().getLoginInfo().getPurviewParam(7);
            if (confUserCount > maxNum) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kept apart from progressDialog; it is created indeterminate and not cancelable, so the back
     * key does not close it and hideconfFileDialog does.
     */
    private ProgressDialog confFileDialog;

    public void showconfFileDialog(String title, String msg) {
        if (confFileDialog == null) {
            confFileDialog = ProgressDialog.show(activity, title, msg, true, false);
        } else {
            // Unlike showConferenceDialog, both title and msg must be non-null once the dialog
            // exists; empty strings keep the current text.
            if (!title.isEmpty()) {
                confFileDialog.setTitle(title);
            }
            if (!msg.isEmpty()) {
                confFileDialog.setMessage(msg);
            }
        }
        confFileDialog.show();
    }

    public void setConfFileDialogContext(String msg) {
        // Does nothing until showconfFileDialog has created the dialog.
        if (confFileDialog != null) {
            confFileDialog.setMessage(msg);
        }
    }

    public void hideconfFileDialog() {
        if (null != confFileDialog) {
            if (confFileDialog.isShowing()) {
                confFileDialog.dismiss();
            }
        }
    }
}
