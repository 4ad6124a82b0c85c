/*
 * Opens the contact selection screen and passes the raw argument string as the "json" extra. Only
 * the action "forwordPersion" launches anything. Every call returns true, and this class sends no
 * callback; the callback is only kept in the static field.
 */
package cn.mirero.app.gw.common.plugins;

import android.content.Intent;

import cn.mirero.app.gw.view.office.oneself.relay.ContactsHomeRelay;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class WDForwardPlugin extends CordovaPlugin {

	public static CallbackContext callbackContext;

	@Override
	public boolean execute(String action, String args,
			CallbackContext callbackContext) throws JSONException {

		WDForwardPlugin.callbackContext = callbackContext;
		if(action != null){
			if(action.equals("forwordPersion")){
				forwordPersion(args);
			}
		}
		
		return true;
	}
	
	/**
	 * 方法描述：跳转到所选人页面
	 */
	private void forwordPersion(String args) {
		Intent intent = new Intent(cordova.getActivity(), ContactsHomeRelay.class);
		intent.putExtra("json", args);
		cordova.getActivity().startActivity(intent);
	}

}
