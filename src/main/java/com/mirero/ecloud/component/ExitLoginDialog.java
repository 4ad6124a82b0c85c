/*
 * A dimmed AlertDialog with login and exit options from exit_login_dialog, where login shows only
 * when app.isRepeatLogin() is true. Tapping an option passes that view's id to the DialogClick
 * callback and then closes the dialog. Tapping dialog_layout, touching outside or pressing back
 * also closes it.
 */
package com.mirero.ecloud.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

public class ExitLoginDialog extends AlertDialog implements View.OnClickListener{
	
	private LinearLayout login;
	private LinearLayout exit;
	private RelativeLayout dialogLayout;
	private Context context;
	private DialogClick click;
	private ECloudApp app;
	
	public ExitLoginDialog(Context context,DialogClick click,ECloudApp app) {
		super(context);
		this.context = context;
		this.click = click;
		this.app = app;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Content is set on the window here, so the findViewById calls below must come after it.
		window.setContentView(R.layout.exit_login_dialog);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(R.style.exit_login_dialog_style);
		
		login = (LinearLayout) findViewById(R.id.login_dialog_layout);
		exit = (LinearLayout) findViewById(R.id.exit_dialog_layout);
		
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		login.setOnClickListener(this);
		exit.setOnClickListener(this);
		
		if (!app.isRepeatLogin()) {
			login.setVisibility(View.GONE);
		}
		
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// flag is R.id.login_dialog_layout or R.id.exit_dialog_layout, and the callback runs
		// before dismiss.
		int flag = v.getId();
		click.onClick(flag);
		dismiss();
		NBSEventTraceEngine.onClickEventExit();
	}
	
	public interface DialogClick{
		public void onClick(int flag);
	}

}
