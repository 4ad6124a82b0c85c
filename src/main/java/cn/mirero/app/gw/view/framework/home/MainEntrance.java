package cn.mirero.app.gw.view.framework.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

public class MainEntrance extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String uri = getIntent().getDataString();
		boolean isOALogin = OaApplication.getInstance().spLogin.getBoolean("isLogin", false);
		
		if (!TextUtils.isEmpty(uri) && ("wandaappoa://homeview").equals(uri)) {
			if(!isOALogin) {

				Intent intent = new Intent(MainEntrance.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				OaApplication.getInstance().finishMeetingAll();
				OaApplication.getInstance().finishAll();
				Intent intent = new Intent(MainEntrance.this, OfficeFragmentActivity.class);
				intent.putExtra("Index", "IndexHomeFragment");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}		
		// Reached on every path, so the activity closes even when the URI is missing or does not
		// match.
		finish();
	}

	
	

}
