/*
 * Maps three page navigation actions onto the hosting activity. "backAction" finishes the
 * activity, while "previouAction" and "hiddenNavi" post messages to BrowserActivity's
 * titleBarHandler, which decides what each message code means. Unknown actions are ignored and
 * every call returns true. The casts assume the plugin runs inside a BrowserActivity.
 */
package cn.mirero.app.gw.common.plugins;

import android.os.Message;

import cn.mirero.app.gw.common.browser.BrowserActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WDNaviPlugin extends CordovaPlugin {

    public boolean execute(String action, JSONArray data, CallbackContext callbackContext)
            throws JSONException {

        if ("backAction".equals(action)) {
            backAction();
        } else if ("previouAction".equals(action)) {
            previouAction();
        } else if ("hiddenNavi".equals(action)) {
           // Defaults to 1 when no argument is given or it can't be parsed; for example ["0"]
           // sends message 0, while ["x"] keeps 1.
           int ids = 1;
           if (data.length() > 0) {
               try {
                   // The argument must be a JSON string; a number makes the cast throw, and the
                   // value falls back to 1.
                   ids = Integer.parseInt((String) data.get(0));
               } catch (Exception e){
                   e.printStackTrace();
               }
           }
           hiddenNavi(ids);
        }
        return true;
    }

    private void backAction(){
        cordova.getActivity().finish();
    }

    private void previouAction(){
        // Passes the current web view to the handler as obj, with message code 2.
        Message msg = new Message();
        msg.obj = webView;
        msg.what = 2;
        ((BrowserActivity)cordova.getActivity()).titleBarHandler.sendMessage(msg);
    }

    /**
     * The id is passed straight through as the empty message's what code.
     */
    private void hiddenNavi(int id){
        ((BrowserActivity)cordova.getActivity()).titleBarHandler.sendEmptyMessage(id);
    }
}
