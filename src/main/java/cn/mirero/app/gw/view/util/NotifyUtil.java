/*
 * Lazily created singleton that shows toasts, one shared common dialog, a fixed-id status bar
 * notification and a floating window, all through the context stored at first use. Every showToast
 * overload ends in showToast(String,int), which reuses one Toast so a new message replaces the
 * text of the current one. Each dialog method returns early when an Activity context is finishing,
 * then gets a new full-width dialog from obtainCommonDialog, which dismisses the previous one. It
 * inflates a layout and wires the buttons, with dismissDialog as the default action, before
 * showing it. The field dialog always holds the latest dialog, and dismissDialog and
 * isDialogShowing act on it.
 */
package cn.mirero.app.gw.view.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.FloatsWindowView;
import cn.mirero.app.gw.view.framework.home.LoadingActivity;
import cn.mirero.app.gw.view.framework.home.MainEntrance;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 通知工具类
 */
public class NotifyUtil {
    public static final String TAG = "NotifyUtil";
    
    /**
     * Application context from getInstance; setContext can replace it, and the isFinishing checks
     * only matter once an Activity has been set.
     */
    private Context context = null;
    
    private NotificationManager mNotificationManager;
    
    private WindowManager mWindowMgr = null;
    
    private WindowManager.LayoutParams mWindowMgrParams = null;
    
    /**
     * Null until getWindowLayout first runs; this null check keeps the floating view from being
     * added twice.
     */
    private FloatsWindowView mFloatsWindowView = null;
    
    /**
     * Latest dialog created by any show method; earlier ones are no longer referenced here.
     */
    private Dialog dialog;
    
    /**
     * Created without synchronization; the first caller's context is kept, and later arguments to
     * getInstance are ignored.
     */
    private static NotifyUtil instance = null;
    
    /**
     * Built on the first toast and then reused for all later messages.
     */
    private Toast toast = null;
    
    private NotifyUtil(Context context) {
        super();
        this.context = context;
    }
    
    public static NotifyUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyUtil(context.getApplicationContext());
        } 
        return instance;
    }
    
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Resource-id forms default to LENGTH_LONG, while string forms default to LENGTH_SHORT.
     */
    public void showToast(int strId) {
        showToast(strId, Toast.LENGTH_LONG);
    }
    
    public void showToast(int strId, int duration) {
        // With a null context nothing is shown.
        if (context != null) {
           String msg = context.getResources().getString(strId);
           showToast(msg, duration);
        }
    }
    
    public void showToast(String msg) {
    	showToast(msg, Toast.LENGTH_SHORT);
    }
    
    public void showToast(String msg, int duration) {
        if (context != null) {
            // 防止吐纸太久无法消失的bug
            if (toast == null) {
                toast = Toast.makeText(context, msg, duration);
            }
            toast.setDuration(duration);
            toast.setText(msg);
            toast.show();
        }
    }
    
    public void showAlertDialog(String message, String sureText, View.OnClickListener sure) {
    	if (context instanceof Activity && ((Activity)context).isFinishing()) {
    		return;
    	}
    	// obtainCommonDialog has already dismissed the previous dialog and returns a new one, so
    	// this check normally finds it not showing.
    	dialog = obtainCommonDialog();
    	if(dialog.isShowing()){
    		dialog.dismiss();
    	}
    	View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_onekey, null);
    	((TextView)rootView.findViewById(R.id.content)).setText(message);
    	((Button)rootView.findViewById(R.id.sure)).setText(sureText);
        // A null listener makes the sure button just dismiss the dialog.
        if (sure == null) {
            sure = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismissDialog();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
        }
        ((Button)rootView.findViewById(R.id.sure)).setOnClickListener(sure);
        Log.i("showAlertDialog==", "show log====");
        dialog.setContentView(rootView);
        // Not cancelable, so the back key cannot close it; only the sure button can.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    
    /**
     * One-button variant on the common_dialog_confirm layout, also not cancelable.
     */
    public void showConfirmDialog(String message, String sureText, View.OnClickListener sure) {
    	if (context instanceof Activity && ((Activity)context).isFinishing()) {
    		return;
    	}
    	dialog = obtainCommonDialog();
    	if(dialog.isShowing()){
    		dialog.dismiss();
    	}
    	View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_confirm, null);
    	((TextView)rootView.findViewById(R.id.content)).setText(message);
    	((Button)rootView.findViewById(R.id.sure)).setText(sureText);
    	if (sure == null) {
            sure = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismissDialog();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
        }
        ((Button)rootView.findViewById(R.id.sure)).setOnClickListener(sure);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Two-button variant; cancelable is left at the default and the dialog closes on an outside
     * touch.
     */
    public void showConfirmDialog(String message, String sureText, String cancelText
            , View.OnClickListener sure, View.OnClickListener cancel) {
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        dialog = obtainCommonDialog();
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        ((TextView)rootView.findViewById(R.id.content)).setText(message);
        ((Button)rootView.findViewById(R.id.sure)).setText(sureText);
        if (sure == null) {
            sure = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismissDialog();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
        }
        ((Button)rootView.findViewById(R.id.sure)).setOnClickListener(sure);
        ((Button)rootView.findViewById(R.id.cancel)).setText(cancelText);
        if (cancel == null) {
            cancel = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismissDialog();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
        }
        ((Button)rootView.findViewById(R.id.cancel)).setOnClickListener(cancel);
        dialog.setContentView(rootView);
        dialog.show();
    }
    
    /**
     * Same two-button dialog, but the caller decides whether an outside touch cancels it.
     */
    public void showConfirmDialog(boolean iSCanTouchOutside, String message, String sureText, String cancelText
            , View.OnClickListener sure, View.OnClickListener cancel) {
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        dialog = obtainCommonDialog(iSCanTouchOutside);
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        ((TextView)rootView.findViewById(R.id.content)).setText(message);
        ((Button)rootView.findViewById(R.id.sure)).setText(sureText);
        if (sure == null) {
            sure = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismissDialog();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
        }
        ((Button)rootView.findViewById(R.id.sure)).setOnClickListener(sure);
        ((Button)rootView.findViewById(R.id.cancel)).setText(cancelText);
        if (cancel == null) {
            cancel = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismissDialog();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
        }
        ((Button)rootView.findViewById(R.id.cancel)).setOnClickListener(cancel);
        dialog.setContentView(rootView);
        dialog.show();
    }
    
    /**
     * Does nothing when no dialog has been created or it is already hidden.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
    
    public boolean isDialogShowing() {
        return dialog == null ? false : dialog.isShowing();
    }
    
    
    public Dialog obtainCommonDialog() {
    	return obtainCommonDialog(true);
    }
    /**
     * This returns null when the Activity context is finishing. Any earlier dialog is dismissed
     * first, so only one common dialog is shown at a time. cancelOnTouchOutside only decides whether a touch
     * outside cancels the dialog.
     */
    public Dialog obtainCommonDialog(boolean cancelOnTouchOutside) {
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return null;
        }
        dismissDialog();
        // Each call builds a new dialog on the platform Theme_Dialog style.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        if(cancelOnTouchOutside){
        	dialog.setCanceledOnTouchOutside(true);
        } else {
        	dialog.setCanceledOnTouchOutside(false);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Fully transparent background, so only the inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setWindowAnimations(R.style.common_dialog);
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
        int[] wh = new int[2];
        // The window width is set to wh[0], the first value filled by UiHelper.getScreenSize.
        UiHelper.getInstance(context).getScreenSize(wh);
        if(wh != null) {
            mParams.width = wh[0];
        }
        dialog.getWindow().setAttributes(mParams);
        return dialog;
    }
    
    
    public Notification getStatusBar() {
	   // Tapping the notification opens MainEntrance with a VIEW intent carrying this URI;
	   // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent and updates it.
	   Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("wandaappoa://homeview"));
	   intent.setClass(context, MainEntrance.class);
	   PendingIntent pi = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	   Notification.Builder builder = new Notification.Builder(context); // 创建Builder
	   builder.setContentTitle(context.getString(R.string.message_status_bar_title));
       builder.setContentText(context.getString(R.string.message_app_running));
       builder.setSmallIcon(R.drawable.user_app_icon);
       builder.setContentIntent(pi);
       // getNotification returns the notification assembled by the builder.
       Notification notification = builder.getNotification();
       return notification;
	}
	
	public void displayStatusbar() {
	    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling and then posting under the same id leaves at most one such notification
        // however often this is called.
        mNotificationManager.cancel(65536);
		mNotificationManager.notify(65536, getStatusBar());
	}
	
	public void hiddenStatusbar() {
	    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.cancel(65536);
	}
	 
	private void initParams() {
	    // A square of 136 px placed flush with the right edge; e.g. on a 1080 px wide screen x is
	    // 944 and y is 300.
	    final int SIZE = 136; 
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWindowMgrParams.x = dm.widthPixels - SIZE;
        mWindowMgrParams.y = 300;
        mWindowMgrParams.width = SIZE ;
        mWindowMgrParams.height = SIZE;
    }
	private void getWindowLayout() {
        if (mFloatsWindowView == null) {
            mWindowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 初始化后台窗口 
            mWindowMgrParams = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ALERT draws above other apps' windows, which requires the system alert
            // window permission.
            mWindowMgrParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            mWindowMgrParams.format = PixelFormat.RGBA_8888;
            // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
            mWindowMgrParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // 设置浮动窗口的位置
            mWindowMgrParams.gravity = Gravity.LEFT | Gravity.TOP;
            initParams();
            mFloatsWindowView = new FloatsWindowView(context, LoadingActivity.class);
            // Added once, with the parameters set above and LoadingActivity passed to the view.
            mWindowMgr.addView(mFloatsWindowView, mWindowMgrParams);
        }
    }
}
