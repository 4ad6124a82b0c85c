/*
 * Hosts the GroupHomeTable fragment in the home content frame and registers itself with the
 * application on creation. On each resume, if the intent says it was launched by a notification,
 * it clears that flag. It then passes the parceled push message to PushManager to get a dispatch
 * ID and takes the next event queued for that ID. Type 1 events open the event's target activity,
 * or LoginActivity when the login preference is false. Type 0 events open BrowserActivity with the
 * URL held for that dispatch ID.
 */
package cn.mirero.app.gw.view.framework.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.push.PullService;
import cn.mirero.app.gw.push.PushEvent;
import cn.mirero.app.gw.push.PushManager;
import cn.mirero.app.gw.view.framework.BaseActivity;
import cn.mirero.app.gw.view.home.GroupHomeTable;

import java.util.LinkedList;

public class HomeFragmentActivity extends BaseActivity {

	private OaApplication app;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		app = (OaApplication) getApplication();
		app.addActivity(this);

		setContentView(R.layout.fragment_home);

		Fragment fragment = new GroupHomeTable();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_content_frame, fragment).commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Intent it = this.getIntent();

		if (it != null
				&& it.getBooleanExtra("isLauchedByNotification", false)) {
			// Clearing the flag on the held intent stops later resumes, such as returning from the
			// opened screen, from dispatching again.
			it.putExtra("isLauchedByNotification", false);

			PullService.PushMessageItemBean pushMsg = (PullService.PushMessageItemBean) it
					.getParcelableExtra("dispatchMessage");

			PushManager dispatMgr = PushManager.getInstance();

			int dispatId = dispatMgr.parseDispatchMessage(pushMsg);

			LinkedList<PushEvent> arrEvent = dispatMgr.getDispatchQueue(dispatId);
			if (arrEvent != null) {
				// poll removes the event, so each notification launch consumes at most one event
				// from the queue.
				PushEvent event = arrEvent.poll();
				if (event != null) {
					if (event.getType() == 1) {
						// 判断是否登录
						OaApplication app = (OaApplication) getApplication();
						boolean isLogin = app.spLogin.getBoolean("isLogin", false);
						if (isLogin) {
							Intent target = new Intent(this, event.getTarget());
							target.putExtra("isLauchedByNotification", true);
							target.putExtra("dispatch_id", dispatId);
							// With SINGLE_TOP, the existing target is reused when it is already on
							// top of the stack instead of a new copy being created.
							target.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							this.startActivity(target);
						} else {
							// LoginActivity receives the dispatch ID and type "4" along with the
							// notification flag.
							Intent target = new Intent(this, LoginActivity.class);
							target.putExtra("isLauchedByNotification", true);
							target.putExtra("dispatch_id", dispatId);
							target.putExtra("type", "4");
							this.startActivity(target);
						}
					} else if (event.getType() == 0) {
						Intent target = new Intent(this, BrowserActivity.class);
						String url = dispatMgr.getWabUrl(dispatId);
						target.putExtra("url", url);
						this.startActivity(target);
					}
				}
			}
		}
	}

	@Override
	protected boolean IsShowLogin() {
		return false;
	}

}
