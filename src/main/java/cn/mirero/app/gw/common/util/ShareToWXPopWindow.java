/*
 * Shows a bottom popup with two share buttons that pass the shareBean to WeiXinAPITool and report
 * success to the Cordova caller. The constructor stores the callback and bean, inflates the
 * layout, binds both buttons to onClick and then configures the window. Each tap shares, reports
 * success and dismisses.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.apache.cordova.CallbackContext;

public class ShareToWXPopWindow extends PopupWindow implements View.OnClickListener {
	
	
	private Context context;
	private ImageButton imageButton_weiXin,imageButton_timeLine;

	public ShareToWXPopWindow(Context context, CallbackContext callbackContext, ShareBean shareBean) {
		super(context);
		this.context = context;
		this.callbackContext = callbackContext;
		this.shareBean = shareBean;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_share_to_wx, null);	
		initView(view);
		setListener();
		initSetting(view);
	}

	private void initSetting(View view) {
		this.setContentView(view);    
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);    
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    
		this.setFocusable(true);    
		this.setAnimationStyle(R.style.dialogAnimation);
		// ARGB 0x7dc0c0c0 is light grey at alpha 0x7d (125 of 255), so the screen behind shows
		// through about half.
		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);    
		this.setBackgroundDrawable(dw);   
	}

	private void initView(View view) {
		imageButton_weiXin = (ImageButton) view.findViewById(R.id.imageButton_weiXin);
		imageButton_timeLine = (ImageButton) view.findViewById(R.id.imageButton_timeLine);
	}
	
	private void setListener() {
		imageButton_weiXin.setOnClickListener(this);
		imageButton_timeLine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.imageButton_weiXin:
				// Only this button writes a log entry, with the share title as the service.
				SystemLog.addLog().setModel("分享").setService(shareBean.getTitle()).commit(context);
				// The two buttons differ only in this last argument, 0 here and 1 for the timeline
				// button.
				WeiXinAPITool.getTool().shareUrlToWX(context, shareBean, 0);
				// success is sent as soon as shareUrlToWX returns, carrying no result from the
				// share itself.
				callbackContext.success();
				dismiss();
				break;
			case R.id.imageButton_timeLine:
				WeiXinAPITool.getTool().shareUrlToWX(context, shareBean, 1);
				callbackContext.success();
				dismiss();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	private CallbackContext callbackContext;
	private ShareBean shareBean;
}
