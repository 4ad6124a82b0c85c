/*
 * Opens the map activity from a Cordova call and passes the whole argument array as JSON text in
 * the "json" extra. A flag lets one launch through and then blocks further launches until the host
 * activity resumes. Blocked calls still store their callback and return true, but they send no
 * result.
 */
package cn.mirero.app.gw.common.plugins;

import android.content.Intent;

import cn.mirero.app.gw.common.browser.BaiduMapActivity;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class BaiDuMayPlugin extends CordovaPlugin {

	public static CallbackContext callbackContext;
	private boolean isOpen = true;

	@Override
	public boolean execute(final String action, final JSONArray jsonArray,
			final CallbackContext callbackContext) throws JSONException {
		// The static field always holds the latest call's callback, including calls the flag
		// blocks.
		BaiDuMayPlugin.callbackContext = callbackContext;
		if (isOpen) {
			isOpen = false;
			Intent intent = new Intent(cordova.getActivity(),
					BaiduMapActivity.class);
			intent.putExtra("json", jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString());
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
		}
		return true;
	}

	@Override
	public void onResume(boolean multitasking) {
		// Re-arms the launch gate when the page comes back, for example after the map activity
		// closes.
		isOpen = true;
		super.onResume(multitasking);
	}

}
