/*
 * Popup offering two map buttons and a cancel button. Each map button turns its intent URI string
 * from the constructor into an Intent, starts it, then closes the popup. Failures to parse the
 * string or to find a handling app are only printed, so the popup still closes with nothing
 * opened.
 */
package cn.mirero.app.gw.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.net.URISyntaxException;

public class PickMapPopWindow extends PopupWindow implements View.OnClickListener {

	private Button button_baidu;
	private Button button_cancel;
	private Button button_gaode;
	private Context context;
	
	private String baiduURI,gaodeURI;

	/**
	 * baiduURI and gaodeURI must be intent-URI strings that Intent.getIntent can parse, as used by
	 * onClick.
	 */
	public PickMapPopWindow(Context context,String baiduURI,String gaodeURI) {
		super(context);
		this.context = context;
		this.baiduURI=baiduURI;
		this.gaodeURI=gaodeURI;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.popwindow_pickmap, null);
		// initView must run before setListener, which needs the button fields it sets.
		initView(v);
		setListener();
		initSetting(v);
	}

	private void initSetting(View v) {
		this.setContentView(v);
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.dialogAnimation);
		ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
		this.setBackgroundDrawable(dw);
	}

	private void initView(View v) {
		button_baidu=(Button) v.findViewById(R.id.button_baidu);
		button_gaode=(Button) v.findViewById(R.id.button_gaode);
		button_cancel = (Button) v.findViewById(R.id.button_cancel);
	}

	private void setListener() {
		button_baidu.setOnClickListener(this);
		button_gaode.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.button_cancel:
			this.dismiss();
			break;
		case R.id.button_baidu:
			try {
				// Intent.getIntent parses the whole intent URI, including action, package and
				// extras, not just a data Uri.
				Intent mIntent = Intent.getIntent(baiduURI);
				context.startActivity(mIntent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Dismissal follows the try, so the popup closes whether the launch worked or failed.
			this.dismiss();
			break;
		case R.id.button_gaode:
			try {
				Intent mIntent = Intent.getIntent(gaodeURI);
				context.startActivity(mIntent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			this.dismiss();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
