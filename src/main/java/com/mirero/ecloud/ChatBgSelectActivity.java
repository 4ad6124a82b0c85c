/*
 * Lets the user pick one of three bundled chat backgrounds, or clear the choice, by tapping
 * thumbnails. Each thumbnail has a check mark image, and at most one mark is visible, mirroring
 * the background name stored in the app config. Tapping the selected thumbnail clears the name to
 * empty. Tapping another selects it and hides the other marks. The config changes on each tap, and
 * leaving by the header back or the Back key returns RESULT_OK so that ChatSettingActivity reloads
 * the background.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/*
 * 聊天  ---   设置---聊天背景 默认背景选择
 */
public class ChatBgSelectActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String TAG = "ChatBgSelectActivity";
 
	private ImageView default_chat_bg;//默认背景
	private ImageView default_chat_bg1;//默认背景1 
	private ImageView default_chat_bg2;//默认背景2 
	
	private FrameLayout frameLayout;
	private FrameLayout frameLayout1;
	private FrameLayout frameLayout2;
	
	private ImageView select_flag;
	private ImageView select_flag1;
	private ImageView select_flag2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_bg_select);

		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.wanxin_setting_chat_bg));
		initView();
	}

	private void initView() {
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout); 
		frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1); 
		frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2); 
		
		default_chat_bg=(ImageView) findViewById(R.id.default_chat_bg);
		default_chat_bg1=(ImageView) findViewById(R.id.default_chat_bg1);
		default_chat_bg2=(ImageView) findViewById(R.id.default_chat_bg2);
		
		select_flag = (ImageView) findViewById(R.id.select);
		select_flag1 = (ImageView) findViewById(R.id.select1);
		select_flag2 = (ImageView) findViewById(R.id.select2);
		
		default_chat_bg.setOnClickListener(this);
		default_chat_bg1.setOnClickListener(this);
		default_chat_bg2.setOnClickListener(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics  dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// All marks start hidden, and the stored name then reveals at most one.
		select_flag.setVisibility(View.INVISIBLE);
		select_flag1.setVisibility(View.INVISIBLE);
		select_flag2.setVisibility(View.INVISIBLE);
		
		 String bg = ECloudApp.i().getConfigInfo().getBackground(); 
	        // An empty name counts as the first default, as ChatSettingActivity also treats it;
	        // any other name, such as a custom file path, leaves every mark hidden.
	        if(bg.equals("chat_bg_default") || bg.equals("")){ 
	        	select_flag.setVisibility(View.VISIBLE);
	        }else if(bg.equals("chat_bg_default1")){ 
	        	select_flag1.setVisibility(View.VISIBLE);
	        } else if(bg.equals("chat_bg_default2")){ 
	        	select_flag2.setVisibility(View.VISIBLE); 
	        } 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/*
		 * 默认背景
		 */
		case R.id.default_chat_bg:
			// Tapping the selected thumbnail deselects it and stores an empty name, which the
			// settings screen then loads as the first default background.
			if (select_flag.getVisibility() == View.VISIBLE){
				select_flag.setVisibility(View.INVISIBLE);
				app.getConfigInfo().setBackground(""); 
			}
			else{
				// Hides the other two marks so only this one shows, then stores its name.
				select_flag1.setVisibility(View.INVISIBLE);
				select_flag2.setVisibility(View.INVISIBLE);
				select_flag.setVisibility(View.VISIBLE);
				app.getConfigInfo().setBackground("chat_bg_default"); 
			}
			break;
			
		// Same toggle as above, for the second bundled background.
		case R.id.default_chat_bg1:
			 if (select_flag1.getVisibility() == View.VISIBLE){
				 	select_flag1.setVisibility(View.INVISIBLE);
				 	app.getConfigInfo().setBackground(""); 
			 }
			 else{
				 select_flag.setVisibility(View.INVISIBLE);
				 select_flag2.setVisibility(View.INVISIBLE);
				 select_flag1.setVisibility(View.VISIBLE);
				 app.getConfigInfo().setBackground("chat_bg_default1"); 
			 }
			 break;
			 
		// Same toggle, for the third bundled background.
		case R.id.default_chat_bg2:
			 if (select_flag2.getVisibility() == View.VISIBLE){
				 	select_flag2.setVisibility(View.INVISIBLE);
				 	app.getConfigInfo().setBackground(""); 
			 }
			 else{
				 select_flag.setVisibility(View.INVISIBLE);
				 select_flag1.setVisibility(View.INVISIBLE);
				 select_flag2.setVisibility(View.VISIBLE);
				 app.getConfigInfo().setBackground("chat_bg_default2"); 
			 }
			 break;
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void back() {
		// The intent carries no extras; the caller only checks RESULT_OK and rereads the config.
		Intent intent = new Intent(this, ChatSettingActivity.class);
		setResult(RESULT_OK, intent);
		super.back();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is handled like the header back, so the caller always gets RESULT_OK.
		if(keyCode == KeyEvent.KEYCODE_BACK){	
			Intent intent = new Intent(this, ChatSettingActivity.class);
			setResult(RESULT_OK, intent);
			super.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
