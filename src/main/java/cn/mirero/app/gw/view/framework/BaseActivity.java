package cn.mirero.app.gw.view.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.net.OaRequestOperator;

/**
 * OA 页面的基类：持有应用的请求管理器 operator；子类用 IsShowLogin() 说明本页面是否属于登录后
 * 的页面，属于时空闲计时(AutoClock)到期后再回到前台时进入登录页。用户每次操作都重新计时。
 */
public abstract class BaseActivity extends FragmentActivity {

	protected OaRequestOperator operator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		operator = OaApplication.getInstance().getRequestOperator();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AutoClock clock = OaApplication.getInstance().autoClock;
		if (clock == null) {
			return;
		}
		clock.isShowLogin = IsShowLogin();
		if (IsShowLogin() && clock.isTurnToLogin()) {
			// 空闲超时：重新计时并进入登录页
			clock.setTurnToLogin(false);
			clock.setClock_flag(0);
			clock.setRunning(true);
			startActivity(LoginActivity.buildIntent(this));
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		AutoClock clock = OaApplication.getInstance().autoClock;
		if (clock != null) {
			clock.setClock_flag(0);
		}
	}

	/**
	 * 本页面是否需要登录后才能显示
	 */
	protected abstract boolean IsShowLogin();
}
