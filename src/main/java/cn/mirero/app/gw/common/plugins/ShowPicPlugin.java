/*
 * Opens the picture viewer with the argument array's text in the "pics" extra and reports success.
 * OaBrowserFragment.isOpen is a shared static gate that this plug-in clears. After that, calls do
 * nothing until other code sets the gate to true again, yet they still return true.
 */
package cn.mirero.app.gw.common.plugins;

import android.content.Intent;

import cn.mirero.app.gw.common.browser.OaBrowserFragment;
import cn.mirero.app.gw.common.browser.ShowPicActivity;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShowPicPlugin extends CordovaPlugin {

	public CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray jsonArray,
			CallbackContext callbackContext) throws JSONException {

		// Kept per instance, so only the latest call's callback is stored.
		this.callbackContext = callbackContext;
		if (OaBrowserFragment.isOpen) {
			OaBrowserFragment.isOpen = false;
			Intent intent = new Intent(cordova.getActivity(),
					ShowPicActivity.class);
			intent.putExtra("pics", jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString());
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
		}
		return true;
	}

}
