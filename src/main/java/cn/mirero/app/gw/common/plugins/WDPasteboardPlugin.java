/*
 * Copies text from the page to the system clipboard. For "copyString", the first array element is
 * trimmed, written through ClipboardManager and answered with success. Another action, a null
 * array or an empty array sends no result.
 */
package cn.mirero.app.gw.common.plugins;

import android.content.ClipboardManager;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WDPasteboardPlugin extends CordovaPlugin {

    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext)
            throws JSONException {
        // Stored so copyString can answer the same call.
        this.callbackContext = callbackContext;
        if (action != null) {
            if (action.equals("copyString")) {
                String msg;
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        // getString coerces a non-string element to text before copying.
                        msg = jsonArray.getString(0);
                        copyString(msg);
                    }
                }
            }
        }
        return true;
    }

    private void copyString(String str) {
        ClipboardManager cmb = (ClipboardManager) cordova.getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is dropped before copying, so "  a b " is copied as "a
        // b".
        cmb.setText(str.trim());
        callbackContext.success();
    }
}
