/*
 * Base for fragments that share a header with a title, a back button, a function button and a
 * download tip line. onCreate takes the user id, user code and company id from the app's login
 * info, or on re-creation from the saved bundle, which it also writes back into the login info.
 * initHeader finds the header views, wires their clicks to back, call and titleCall, registers the
 * broadcast receivers and shows the current progress. ShowTip and ShowCopyTip switch between the
 * tip line and the title. startActivity and startActivityForResult store slide animations in
 * AnimationUtil, which onPause applies.
 */
package com.mirero.ecloud.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.AnimationUtil;

public class BaseFragment extends Fragment {
	protected Context context;
	private View view;
	protected ImageButton function_button;
	protected Button back_button;
	protected TextView top_title_tv;
	/**
	 * Receiver for the database-copied action. It is not assigned in this class; initHeader
	 * registers whatever it holds at that moment, and onDestroy unregisters the same field.
	 */
	protected BroadcastReceiver mDatabaseCopyed;
	protected ECloudApp app;
	private TextView downloadTip;

	protected String usercode;
	protected int userid;
	protected int companyid;

	/**
	 * Passes the step extra of a download-step broadcast to ShowTip; a missing step counts as 0,
	 * which restores the normal header. The null checks skip broadcasts that arrive before
	 * initHeader has found the views.
	 */
	private BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (!intent.getAction().equals("com.mirero.ecloud.im.download.step")) {
				return;
			}
			if (downloadTip == null || top_title_tv == null) {
				return;
			}
			int step = intent.getIntExtra("step", 0);
			ShowTip(step);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (ECloudApp) context.getApplicationContext();
		// A null bundle means a fresh start, so the values come from login info; otherwise the
		// saved values win and are copied back into login info so later readers of it see them
		// too.
		if (savedInstanceState == null) {
			userid = app.getLoginInfo().getUserid();
			usercode = app.getLoginInfo().getUsercode();
			companyid = app.getLoginInfo().getCompanyid();
		} else {
			userid = savedInstanceState.getInt("userid");
			usercode = savedInstanceState.getString("usercode");
			companyid = savedInstanceState.getInt("companyid");
			app.getLoginInfo().setUserid(userid);
			app.getLoginInfo().setUsercode(usercode);
			app.getLoginInfo().setCompanyid(companyid);
		}

	}

	/**
	 * These keys must match the ones read in onCreate.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("userid", userid);
		outState.putString("usercode", usercode);
		outState.putInt("companyid", companyid);
	}

	/**
	 * This must run once with the fragment's root view. onDestroy unregisters both receivers
	 * registered here, and only when this has run.
	 */
	protected void initHeader(View view) {
		this.view = view;
		downloadTip = (TextView) view.findViewById(R.id.top_tip_tv);
		top_title_tv = (TextView) view.findViewById(R.id.top_title_tv);
		IntentFilter intentfilter = new IntentFilter("com.mirero.ecloud.im.download.step");
		context.registerReceiver(downloadStepBroadCast, intentfilter);

		IntentFilter intentfiltercopy = new IntentFilter("com.mirero.ecloud.im.database.copyed");
		context.registerReceiver(mDatabaseCopyed, intentfiltercopy);

		back_button = (Button) view.findViewById(R.id.btn_back);
		function_button = (ImageButton) view.findViewById(R.id.function_button);
		// ShowTip runs next and sets all three views in every branch, so the download step decides
		// what stays shown.
		if (ECloudApp.i().isLoginAndWait && app.dbcopyStep >= 0) {
			ShowCopyTip(app.dbcopyStep);
		}

		ShowTip(app.GetOrgDownloadStep());
		if (top_title_tv != null) {
			top_title_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					titleCall();
				}
			});

		}
		if (back_button != null) {
			back_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back();
				}

			});
		}
		if (function_button != null) {
			function_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					call();
				}

			});
		}
	}

	/**
	 * @Description: 启动并跳转到另外一个的Activity
	 * 
	 * @param pClass
	 *            要跳转去的Activity
	 */
	protected void starteCloudActivity(Class<?> pClass) {
		Intent _Intent = new Intent(context, pClass);
		startActivity(_Intent);
	}

	/**
	 * 设置头部标题
	 * 
	 */
	protected void setTopTitle(int resid) {
		if (top_title_tv != null)
			top_title_tv.setText(resid);
	}

	protected void setTopTitle(String title) {
		if (top_title_tv != null)
			top_title_tv.setText(title);
	}

	/***
	 * 设置 右惻功能按纽的图片
	 * 
	 * @param resid
	 */
	protected void setTitleRightButtonSrc(int resid) {
		if (function_button != null)
			function_button.setImageResource(resid);
	}

	/***
	 * hidden 功能按纽
	 */
	protected void hiddenFunctionButton() {
		if (function_button != null)
			function_button.setVisibility(View.INVISIBLE);
	}

	/***
	 * hidden 后退按纽
	 */
	protected void hiddenBackButton() {
		if (back_button != null) {
			back_button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pops the host's fragment back stack and then finishes the host Activity.
	 */
	protected void back() {
		getActivity().getSupportFragmentManager().popBackStack();
		getActivity().finish();
	}

	/**
	 * Empty here; the header click listeners call this and titleCall, so overriding them adds
	 * behavior.
	 */
	protected void call() {
	}

	protected void titleCall() {
	}

	public void onPause() {
		// Animations recorded by startActivity are applied while this fragment pauses, only when
		// both ids are nonzero, and then AnimationUtil.clear is called.
		if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
			((Activity) context).overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Recorded after the launch so that this fragment's onPause can apply them.
		AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// view is set only in initHeader, so without it the receivers were never registered and
		// unregistering is skipped.
		if (view != null) {
			context.unregisterReceiver(downloadStepBroadCast);
			context.unregisterReceiver(mDatabaseCopyed);
		}
	}

	/**
	 * Uses all three header views without null checks; they are found in initHeader. Steps 1 to 3
	 * show please_wait, a newline, "(n/3)" and a stage text; for example, step 2 gives "(2/3)"
	 * with downloading_contacts. Step 4 shows an update text with no counter. 0 and every other
	 * value hide the tip and show the title and function button.
	 */
	protected void ShowTip(int step) {
		if (step == 0) {
			downloadTip.setVisibility(View.GONE);
			top_title_tv.setVisibility(View.VISIBLE);
			function_button.setVisibility(View.VISIBLE);
		} else if (step == 1) {
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n(1/3)"
					+ context.getResources().getString(R.string.downloading_structure));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		} else if (step == 2) {
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n(2/3)"
					+ context.getResources().getString(R.string.downloading_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		} else if (step == 3) {
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n(3/3)"
					+ context.getResources().getString(R.string.storing_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		} else if (step == 4) {
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n"
					+ context.getResources().getString(R.string.updating_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		} else {
			downloadTip.setVisibility(View.GONE);
			top_title_tv.setVisibility(View.VISIBLE);
			function_button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Step 0 shows the waiting tip and steps 1 to 3 restore the title; any other value, negative
	 * or above 3, leaves the views as they are.
	 */
	protected void ShowCopyTip(int step) {
		if (step >= 0) {
			if (step == 1 || step == 3 || step == 2) {
				downloadTip.setVisibility(View.GONE);
				top_title_tv.setVisibility(View.VISIBLE);
				function_button.setVisibility(View.VISIBLE);
			} else if (step == 0) {
				downloadTip.setVisibility(View.VISIBLE);
				downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n"
						+ context.getResources().getString(R.string.downloading_contacts));
				top_title_tv.setVisibility(View.INVISIBLE);
				function_button.setVisibility(View.INVISIBLE);
			}
		}

	}

}
