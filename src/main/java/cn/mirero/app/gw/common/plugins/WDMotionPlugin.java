/*
 * Opens MotionActivity for any non-empty action name and reports every call as handled. No result
 * is sent through the callback here.
 */
package cn.mirero.app.gw.common.plugins;

import android.content.Intent;

import cn.mirero.app.gw.common.browser.MotionActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WDMotionPlugin extends CordovaPlugin {

    /**
     * This field is public and static, so it is reachable from other classes after the call
     * returns. Each execute overwrites it.
     */
    public static CallbackContext callbackContext;

    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action != null && !action.equals(""))
            motioning();
        return true;
    }

    private void motioning() {
        Intent intentMotion = new Intent(cordova.getActivity(), MotionActivity.class);
        cordova.getActivity().startActivity(intentMotion);
    }
}
