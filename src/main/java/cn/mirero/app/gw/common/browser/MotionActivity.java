/*
 * Listens to the accelerometer only while the activity is resumed: onResume registers and onPause
 * unregisters. Each sample's total acceleration minus standard gravity is compared with
 * SHAKE_THRESHOLD. The first sample over the threshold runs onShake, which vibrates, reports
 * success to WDMotionPlugin.callbackContext if it is still open, and finishes. The back button
 * finishes without any callback.
 */
package cn.mirero.app.gw.common.browser;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.plugins.WDMotionPlugin;

/**
 * 摇一摇：用加速度传感器判断手机被摇动，摇动后振动一下，告诉页面（WDMotionPlugin 的回调）并关闭。
 * 由 WDMotionPlugin 和浏览器菜单打开。
 */
public class MotionActivity extends Activity implements SensorEventListener {

	/** 去掉重力后的加速度超过这个值（m/s²）算一次摇动 */
	static final float SHAKE_THRESHOLD = 8.0f;
	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate(long).
	 */
	private static final long VIBRATE_DURATION = 200L;

	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Set by the first shake, so samples still queued before finish completes cannot report or
	 * vibrate a second time.
	 */
	private boolean shaken = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_motion);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		findViewById(R.id.motion_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer, no shake is ever detected and only the back button
		// closes the page.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (shaken || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest the magnitude is about 9.81, so the result is about 0. For (15, 10, 6):
		// sqrt(225+100+36) = 19, and 19 − 9.81 = 9.19 > 8, which counts as a shake. For (12, 10,
		// 6): sqrt(280) ≈ 16.73, giving 6.92, which does not.
		double acceleration = Math.sqrt(x * x + y * y + z * z)
				- SensorManager.GRAVITY_EARTH;
		if (acceleration > SHAKE_THRESHOLD) {
			onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void onShake() {
		shaken = true;
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
		if (WDMotionPlugin.callbackContext != null
				&& !WDMotionPlugin.callbackContext.isFinished()) {
			WDMotionPlugin.callbackContext.success();
		}
		finish();
	}
}
