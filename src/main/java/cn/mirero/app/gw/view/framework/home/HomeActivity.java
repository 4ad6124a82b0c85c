/*
 * Hosts the main home screen. onCreate chooses one of two home fragments from the login
 * preferences and logs the visit. onStart turns a notification launch into navigation to the
 * pushed target. A push of type 1 goes to its target activity when the user is logged in, or to
 * LoginActivity with the dispatch id otherwise. Type 0 opens the push's web URL in
 * BrowserActivity. onDestroy logs out of IM when the IM link status is 0.
 */
package cn.mirero.app.gw.view.framework.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.push.PullService;
import cn.mirero.app.gw.push.PushEvent;
import cn.mirero.app.gw.push.PushManager;
import cn.mirero.app.gw.view.framework.BaseActivity;
import cn.mirero.app.gw.view.home.GroupHome;
import cn.mirero.app.gw.view.home.GroupHomeTableFragment;

import java.util.LinkedList;

public class HomeActivity extends BaseActivity {
	
	private OaApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = OaApplication.getInstance();
		this.setContentView(R.layout.fragment_home);
		// A spLogin "home" value of 0 selects GroupHome. Any other value, including the default 1,
		// selects GroupHomeTableFragment.
		Fragment mContent = app.spLogin.getInt("home", 1) == 0 ? new GroupHome() : new GroupHomeTableFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content_frame, mContent).commit();
		
		 SystemLog.addLog().setModel("APP首页")
		.setActionUrl("wdappoa://apphome").commit();
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent it = this.getIntent();
		if (it != null) {
			// 处理推送信息
			if (it.getBooleanExtra("isLauchedByNotification", false)) {
				// Clears the flag on the activity's own intent, because onStart runs again each
				// time the screen returns to the foreground and would otherwise replay the push.
				it.putExtra("isLauchedByNotification", false);
				PullService.PushMessageItemBean pushMsg = it.getParcelableExtra("dispatchMessage");
				PushManager pushMgr = PushManager.getInstance();
				int dispatId = pushMgr.parseDispatchMessage(pushMsg);
				LinkedList<PushEvent> eventArray = pushMgr.getDispatchQueue(dispatId);
				if (eventArray != null) {
					// Only the head event of the dispatch queue is used, and poll removes it from
					// the queue.
					PushEvent event = eventArray.poll();
					if (event != null) {
						if (event.getType() == 1) {
							if (app.spLogin.getBoolean("isLogin", false)) {
								Intent target = new Intent(this, event.getTarget());
								target.putExtra("isLauchedByNotification", true);
								target.putExtra("dispatch_id", dispatId);
								target.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(target);
							} else {
								Intent target = new Intent(this, LoginActivity.class);
								target.putExtra("isLauchedByNotification", true);
								target.putExtra("dispatch_id", dispatId);
								target.putExtra("type", "4");
								startActivity(target);
							}
						} else if (event.getType() == 0) {
							Intent target = new Intent(this, BrowserActivity.class);
							String url = pushMgr.getWabUrl(dispatId);
							target.putExtra("url", url);
							startActivity(target);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean IsShowLogin() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(OaApplication.getInstance().getIMmanager()!=null){
			int status = OaApplication.getInstance().getIMmanager().getAppLinkStatus();
			if (status == 0) {
				OaApplication.getInstance().dealIMLogout();
			}
		}
	}
	
	public static Intent buildIntent(Context context) {
	// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity in the task
	// instead of stacking another one on top.
	return new Intent(context, HomeActivity.class).setFlags(
	Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}


}
