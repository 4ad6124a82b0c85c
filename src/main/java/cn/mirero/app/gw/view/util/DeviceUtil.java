/*
 * Process-wide singleton that reports the app version name, a device identifier and the current
 * hour. It holds the application context when one is available. The identifier is resolved once
 * through a fallback chain and cached in a field for later calls.
 */
package cn.mirero.app.gw.view.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.mirero.app.gw.Const;

import java.util.Calendar;
import java.util.UUID;

/**
 * 设备信息：应用版本名、设备唯一标识、当前小时。
 */
public class DeviceUtil {

	private static final String KEY_DEVICE_UUID = "device_uuid";

	private static DeviceUtil instance;

	private Context context;

	private String imei;

	private DeviceUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public static synchronized DeviceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceUtil(context);
		}
		return instance;
	}

	/**
	 * 应用的版本名(versionName)，取不到时返回 ""
	 */
	public String getVersionName() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备唯一标识：优先取 IMEI，无权限或取不到时用 ANDROID_ID，再取不到时用首次生成并保存的 UUID。
	 * 在 Application.onCreate 中调用，所以不抛异常。
	 */
	public synchronized String getIMEI() {
		// The result is cached after the first call. The method is synchronized so concurrent
		// first calls cannot each generate and save a different UUID.
		if (!TextUtils.isEmpty(imei)) {
			return imei;
		}
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId can throw without the phone-state permission. Any failure just moves
				// on to the next source.
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		if (TextUtils.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(
					Const.SP_FILE_NAME_COMMON, Context.MODE_PRIVATE);
			id = sp.getString(KEY_DEVICE_UUID, null);
			if (TextUtils.isEmpty(id)) {
				// Removing hyphens gives 32 hex characters. commit writes synchronously, so the
				// same value is found after a restart.
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_DEVICE_UUID, id).commit();
			}
		}
		imei = id;
		return imei;
	}

	/**
	 * 当前是一天中的第几个小时(0-23)
	 */
	public int getHourForDay() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
}
