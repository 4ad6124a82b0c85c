/*
 * Base screen for the app's activities: it handles the shared header bar, keeps the login identity
 * across recreation and does app-wide bookkeeping. onCreate finishes at once when the stored
 * invalid-user flag is set. Otherwise it registers the activity in ECloudApp.activityList and
 * loads userid, usercode and companyid from the app's login info or from saved state. Subclasses
 * call initHeader after setting their layout, then override call, titleCall or back to react to
 * header taps. startActivity and finish queue slide animations in AnimationUtil, which onPause
 * applies, and onResume and onStop keep a tag collection in ECloudApp.activitys that decides which
 * action is sent to CommunicationService.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.AnimationUtil;

abstract public class BaseActivity extends FragmentActivity
{
	/**
	 * Header views found by initHeader; any of them stays null when the current layout lacks the
	 * matching id, which is why most setters check for null first.
	 */
	protected TextView top_title_tv;
	protected Button back_button;
	protected ImageButton function_button;
	protected Button funTextButton;
	protected ImageView funImageTextButton;
	protected ECloudApp app;

	/**
	 * Identity of the logged-in user, copied into each activity so it can be written to and
	 * restored from the instance-state bundle.
	 */
	protected int userid;
	protected String usercode;
	protected int companyid;
	/**
	 * Subclass-supplied key that onResume adds to and onStop removes from ECloudApp.activitys.
	 */
	protected abstract String getTAG();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView, so subclasses may set their layout
		// only after this super call returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置调节声音只针对多媒体
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The preferences file is named by the packagename string resource; when invaliduser is
		// true the activity finishes before registering, so app stays null and userid, usercode
		// and companyid stay at 0 or null for that instance.
		SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		boolean loginverify = pref.getBoolean("invaliduser", false);
		if (loginverify) {
			finish();
		} else {
			// addFirst keeps the newest activity at the head of the shared list; onDestroy removes
			// it again.
			ECloudApp.activityList.addFirst(this);// 记录创建的activity;
			app = (ECloudApp) getApplicationContext();
			// Fresh start takes the identity from the app-wide login info; a restored start reads
			// it from the bundle written by onSaveInstanceState and writes it back into the login
			// info, so later reads of app.getLoginInfo() see the saved values.
			if(savedInstanceState == null)
			{
				userid=app.getLoginInfo().getUserid();
				usercode=app.getLoginInfo().getUsercode();
				companyid = app.getLoginInfo().getCompanyid();
			}
			else
			{
				userid=savedInstanceState.getInt("userid");
				usercode=savedInstanceState.getString("usercode");
				companyid = savedInstanceState.getInt("companyid");
				app.getLoginInfo().setUserid(userid);
				app.getLoginInfo().setUsercode(usercode);
				app.getLoginInfo().setCompanyid(companyid);
			}
		}
	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		// These keys must match the ones read in the restore branch of onCreate.
		super.onSaveInstanceState(outState);
	    //将属性信息 放入Bundle 中
		outState.putInt("userid", userid);
		outState.putString("usercode", usercode);
		outState.putInt("companyid", companyid);
	 }
	
	/**
	 * Call after setContentView; views missing from the layout stay null and get no listener. The
	 * title goes to titleCall, the back button to back, and all three function views to call, each
	 * click wrapped in NBSEventTraceEngine enter and exit calls for tracing.
	 */
	protected void initHeader()
	{
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		back_button = (Button) findViewById(R.id.btn_back);
		function_button = (ImageButton) findViewById(R.id.function_button);
		funTextButton = (Button) findViewById(R.id.function_text_button);
		funImageTextButton = (ImageView) findViewById(R.id.function_image_text_button);
		if (top_title_tv != null)
			top_title_tv.setOnClickListener(
			 new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					NBSEventTraceEngine.onClickEventEnter(v, this);
					titleCall();
					NBSEventTraceEngine.onClickEventExit();
				}
			});

		if (back_button != null) {

			back_button.setOnClickListener(
			 new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					NBSEventTraceEngine.onClickEventEnter(v, this);
					back();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		
		}

		if (function_button != null) {
			function_button.setOnClickListener(
			 new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					NBSEventTraceEngine.onClickEventEnter(v, this);
					call();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		if (funTextButton != null) {
			funTextButton.setOnClickListener(
			 new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					NBSEventTraceEngine.onClickEventEnter(v, this);
					call();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		if (funImageTextButton != null) {
			funImageTextButton.setOnClickListener(
			 new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					NBSEventTraceEngine.onClickEventEnter(v, this);
					call();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

	/**
	 * Unlike the other header setters this has no null check, so the layout must contain btn_back
	 * and initHeader must already have run.
	 */
	protected void setBackButtonText(String text) {
		back_button.setText(text);
	}

	/**
	 * INVISIBLE keeps the button's space in the header; hiddenFunctionText uses GONE instead,
	 * which collapses the space.
	 */
	protected void hiddenFunctionButton() {
		if (function_button != null)
			function_button.setVisibility(View.INVISIBLE);
	}

	protected void showFunctionButton() {
		if (function_button != null)
			function_button.setVisibility(View.VISIBLE);
	}

	protected void hiddenFunctionImageTextButton() {
		if (funImageTextButton != null)
			funImageTextButton.setVisibility(View.INVISIBLE);
	}

	protected void showFunctionImageTextButton() {
		if (funImageTextButton != null)
			funImageTextButton.setVisibility(View.VISIBLE);
	}

	protected void setFunctionImageTextButtonSrc(int resid) {
		if (funImageTextButton != null)
			funImageTextButton.setBackgroundResource(resid);
	}

	protected void hiddenBackButton() {
		if (back_button != null) {
			back_button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Default back action; because finish is overridden, this also queues the left-to-right exit
	 * animation.
	 */
	protected void back()
	{
		finish();
	}

	/**
	 * Hooks for subclasses; empty by default, so header taps do nothing unless overridden.
	 */
	protected void call()
	{
		
	}
	protected void titleCall(){
		
	}

	protected void setTopTitle(String title)
	{
		if (null != top_title_tv)
			top_title_tv.setText(title);
	}

	protected void setTopTitle(int resid) {

		if (null != top_title_tv)
			top_title_tv.setText(resid);
	}

	protected void setBackButtonSrc(int resid) {
		if (back_button != null) {
			back_button.setBackgroundResource(resid);
		}

	}

	protected void setTitleRightButtonSrc(int resid)
	{
		if (function_button != null)
		{
			function_button.setImageResource(resid);
		}

	}
	/**
	 * Setting text or a background also forces the text button visible, undoing an earlier
	 * hiddenFunctionText.
	 */
	protected void setFunctionText(String text){
		if (funTextButton != null)
		{
			funTextButton.setVisibility(View.VISIBLE);
			funTextButton.setText(text);
		}
	}

	protected void setFunctionBackGround(int resid){
		if (funTextButton != null)
		{
			funTextButton.setVisibility(View.VISIBLE);
			funTextButton.setBackgroundResource(resid);
		}
	}

	protected void hiddenFunctionText() {
		if (funTextButton != null) {
			funTextButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Goes through the overridden startActivity, so the right-to-left transition is queued as
	 * well.
	 */
	protected void starteCloudActivity(Class<?> pClass)
	{
		Intent _Intent = new Intent(this,pClass);
		startActivity(_Intent);
	}
	
	protected void starteCloudActivity(Class<?> pClass,Bundle pBundle)
	{
		Intent _Intent = new Intent(this,pClass);
		_Intent.putExtras(pBundle);
		startActivity(_Intent);
	}

	protected void displayToastShort(String pMsg)
	{
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}
	
	protected void displayToastLong(String pMsg)
	{
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addFirst in onCreate.
		ECloudApp.activityList.remove(this);
	}
	
	@Override
	public void finish() {
		// Queue the exit animation before finishing; onPause later applies it with
		// overridePendingTransition.
		AnimationUtil.setLayout(R.anim.in_from_left,R.anim.out_to_right);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The tag was just added, so the size check always passes and every resume sends the
		// BACKGROUND action to CommunicationService.
		ECloudApp.activitys.add(getTAG());
		if (ECloudApp.activitys.size()>0) {
			Intent i = new Intent(getApplicationContext(),CommunicationService.class);
			i.setAction("com.mirero.ecloud.communication.BACKGROUND");
			startService(i);
		}
	}
	
	@Override
	protected void onPause() {
		// Applies the animation pair queued by startActivity or finish only when both resource ids
		// are non-zero, then calls AnimationUtil.clear().
		if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
			super.overridePendingTransition(AnimationUtil.ANIM_IN,
					AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// FOREGROUND is sent only when no tag is left in the collection after this one is removed.
		ECloudApp.activitys.remove(getTAG());
		if (ECloudApp.activitys.size() == 0) {
			Intent i = new Intent(getApplicationContext(),CommunicationService.class);
			i.setAction("com.mirero.ecloud.communication.FOREGROUND");
			startService(i);
		}
	}


	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Queued after super.startActivity; the pair is picked up in this activity's onPause,
		// which runs after the launch.
		AnimationUtil.setLayout(R.anim.in_from_right,R.anim.out_to_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimationUtil.setLayout(R.anim.in_from_right,R.anim.out_to_left);
	}
}
