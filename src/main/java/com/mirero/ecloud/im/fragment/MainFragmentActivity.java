/*
 * Hosts the four IM tabs in one container and switches between them with fragment replace
 * transactions driven by the bottom RadioGroup. It also listens for screen-on and screen-off
 * broadcasts and forwards them to a MainFragmentActivityScreenListener.
 */
package com.mirero.ecloud.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.service.ScreenObserver;

/**
 * 企信的主界面：会话、通讯录、我的、设置四个页签，各放一个 fragment；屏幕熄灭时暂停在线状态轮询。
 */
public class MainFragmentActivity extends BaseActivity {

	public static final String TAG = "MainFragmentActivity";

	/**
	 * One fragment instance per tab, indexed 0 to 3 in the order the tab listener uses; switching
	 * back to a tab reuses the same instance.
	 */
	private Fragment[] fragments;
	/**
	 * -1 means nothing is shown yet, so the first showTab(0) always commits.
	 */
	private int current = -1;
	private ScreenObserver.ScreenStateListener screenListener;

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				screenListener.onScreenOff();
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				screenListener.onScreenOn();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_main_fragment);
		fragments = new Fragment[] { new ConversationFragment(), new OrganizationFragment(), new MyFragment(),
				new SettingsFragment() };
		RadioGroup tabs = (RadioGroup) findViewById(R.id.im_main_tab_rg);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.im_main_tab_contact) {
					showTab(1);
				} else if (checkedId == R.id.im_main_tab_my) {
					showTab(2);
				} else if (checkedId == R.id.im_main_tab_setting) {
					showTab(3);
				} else {
					showTab(0);
				}
			}
		});
		showTab(0);
		// Created before the receiver is registered because onReceive calls it without a null
		// check.
		screenListener = new MainFragmentActivityScreenListener(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Screen-on and screen-off broadcasts reach only receivers registered in code, so this
		// registration is paired with the unregister in onDestroy.
		registerReceiver(screenReceiver, filter);
	}

	private void showTab(int index) {
		// Reselecting the shown tab would replace a fragment with itself, so the call is skipped.
		if (index == current) {
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.im_main_content, fragments[index]).commit();
		current = index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
