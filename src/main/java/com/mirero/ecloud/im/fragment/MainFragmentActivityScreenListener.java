/*
 * Screen-state listener for MainFragmentActivity. When the screen turns off, it pauses the
 * application's status thread if one exists; turning the screen on does nothing here.
 */
package com.mirero.ecloud.im.fragment;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.service.ScreenObserver;

class MainFragmentActivityScreenListener implements ScreenObserver.ScreenStateListener {
	final MainFragmentActivity activity;

	MainFragmentActivityScreenListener(MainFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScreenOn() {
	}

	@Override
	public void onScreenOff() {
		ECloudApp app = (ECloudApp) activity.getApplicationContext();
		if(app.GetStatusThread() != null){
			app.GetStatusThread().Pause();
		}
	}
	
}
