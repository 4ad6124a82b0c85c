/*
 * Launches the code-scanning CaptureActivity when the page calls "scanning"; every action returns
 * true. The callback sits in a public static field, which leaves it reachable from other classes
 * after the call returns.
 */
package cn.mirero.app.gw.common.plugins;

import android.content.Intent;

import cn.mirero.app.gw.zxing.CaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WDQRCodePlugin extends CordovaPlugin {

    /**
     * Overwritten on every call, so only the latest request's callback is kept.
     */
    public static CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        if ("scanning".equals(action)) {
            scanning();
        }
        return true;
    }

    private void scanning() {
        // 启动二维码扫描界面
        Intent intentQRScan = new Intent(cordova.getActivity(), CaptureActivity.class);
        cordova.getActivity().startActivity(intentQRScan);
    }
}
