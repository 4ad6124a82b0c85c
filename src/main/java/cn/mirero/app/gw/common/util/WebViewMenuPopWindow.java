/*
 * Pop-up menu for a Cordova web view page: the constructor inflates its layout, keeps references
 * to its nine buttons, sends all their clicks to this object, and then sets the size, focus,
 * animation and background of the window. onClick dismisses the menu on cancel, opens the motion
 * screen or the scanner screen, or reloads the web view and dismisses. The sign, night, font,
 * share and talk buttons get the listener but fall to the default case, so clicking them does
 * nothing and the menu stays open. Every click is wrapped in enter and exit calls to the event
 * tracing engine.
 */
package cn.mirero.app.gw.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.MotionActivity;
import cn.mirero.app.gw.zxing.CaptureActivity;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.apache.cordova.CordovaWebView;

public class WebViewMenuPopWindow extends PopupWindow implements OnClickListener {
	private Button button_cancel;
	private ImageButton imageButton_shake;
	private ImageButton imageButton_sweep;
	private ImageButton imageButton_sign;
	private ImageButton imageButton_night;
	private ImageButton imageButton_font;
	private ImageButton imageButton_share;
	private ImageButton imageButton_talk;
	private ImageButton imageButton_reload;
	
	private CordovaWebView webView;
	private Activity context;
	
	public WebViewMenuPopWindow(Activity context,CordovaWebView webView) {
		super(context);
		this.context = context;
		this.webView = webView;
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_webview_menu, null);
		// initView must run before setListener, which calls methods on the fields that initView
		// fills.
		initView(view);
		setListener();
		initSetting(view);
	}
	
	private void initSetting(View view) {
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A focusable popup takes the Back key and, with the background drawable set below, closes
		// when the user touches outside it.
		setFocusable(true);
		setAnimationStyle(R.style.dialogAnimation);
		// ARGB colour with alpha 0x7D (125 of 255, about half opaque) over light grey, so the page
		// shows through behind the menu.
		ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
		setBackgroundDrawable(dw);
	}

	private void initView(View view) {
		button_cancel = (Button) view.findViewById(R.id.button_cancel);
		imageButton_shake = (ImageButton) view.findViewById(R.id.imageButton_shake);
		imageButton_sweep = (ImageButton) view.findViewById(R.id.imageButton_sweep);
		imageButton_sign = (ImageButton) view.findViewById(R.id.imageButton_sign);
		imageButton_night = (ImageButton) view.findViewById(R.id.imageButton_night);
		imageButton_font = (ImageButton) view.findViewById(R.id.imageButton_font);
		imageButton_share = (ImageButton) view.findViewById(R.id.imageButton_share);
		imageButton_talk = (ImageButton) view.findViewById(R.id.imageButton_talk);
		imageButton_reload = (ImageButton) view.findViewById(R.id.imageButton_reload);
	}

	private void setListener() {
		button_cancel.setOnClickListener(this);
		imageButton_shake.setOnClickListener(this);
		imageButton_sweep.setOnClickListener(this);
		imageButton_sign.setOnClickListener(this);
		imageButton_night.setOnClickListener(this);
		imageButton_font.setOnClickListener(this);
		imageButton_share.setOnClickListener(this);
		imageButton_talk.setOnClickListener(this);
		imageButton_reload.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The enter and exit tracing calls bracket the switch; every branch ends in break, so the
		// exit call always runs.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch(view.getId()){
			case R.id.button_cancel:
				dismiss();
				break;
			case R.id.imageButton_shake:
				Intent intent = new Intent(context, MotionActivity.class);
				context.startActivity(intent);
				dismiss();
				break;
			case R.id.imageButton_sweep:
				Intent intent1 = new Intent(context, CaptureActivity.class);
				context.startActivity(intent1);
				dismiss();
				break;
			case R.id.imageButton_reload:
				webView.reload();
				dismiss();
				break;
			// Sign, night, font, share and talk clicks end here with no action, and the popup
			// stays open.
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
