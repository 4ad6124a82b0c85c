/*
 * Shows a one-pixel window pinned to the top-left corner whose only content is a plain view. The
 * view's touch listener and a receiver for ACTION_FINISH are each given this activity. The
 * receiver is registered in onCreate and unregistered in onDestroy, so those two calls must stay
 * paired.
 */
package cn.mirero.app.gw;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 保活用的 1 像素透明页面：收到 ACTION_FINISH 广播或被触摸时关闭。
 */
public class KeepLiveActivity extends Activity {

	/**
	 * The broadcast action matched by the filter that onCreate registers for finishReceiver.
	 */
	public static final String ACTION_FINISH = "cn.mirero.app.gw.keeplive_finish";

	private KeepLiveFinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Top-left gravity with x = y = 0 and a 1×1 size keeps the window in the corner.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = 1;
		params.height = 1;
		window.setAttributes(params);

		View view = new View(this);
		view.setOnTouchListener(new KeepLiveTouchListener(this));
		setContentView(view);

		finishReceiver = new KeepLiveFinishReceiver(this);
		registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
