/*
 * Shows a recording popup for "startRecord" and leaves the recording to RecordPopWindow, which
 * receives the time limit, the format and this call's callback. The arguments are read on the
 * calling thread, and the popup is created and shown on the UI thread. BrowserActivity's
 * popWinHandler gets message 1 once the popup is shown and message 0 when it is dismissed. A call
 * with another action or without arguments returns true and sends nothing.
 */
package cn.mirero.app.gw.common.plugins;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.util.RecordPopWindow;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDRecordingPlugin extends CordovaPlugin {

    /**
     * Read by startRecord on the UI thread after execute returns, so the popup gets whichever
     * callback is stored then.
     */
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        if (action != null) {
            if (action.equals("startRecord")) {
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        // recordTime and format arrive as strings, for example
                        // {"recordTime":"60","format":"2"}; a missing key or non-numeric text
                        // throws out of execute before anything is shown.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // 最长录音时间
                        final int recordTime = Integer.valueOf(jsonObject.getString("recordTime"));
                        final int format = Integer.valueOf(jsonObject.getString("format"));
                        // 弹窗在主线程创建和显示
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                startRecord(recordTime, format);
                            }
                        });
                    }
                }

            }
        }
        return true;
    }

    private void startRecord(int recordTime, int format) {

        // 录音的popWindow
        RecordPopWindow getPicturePopWindow = new RecordPopWindow(cordova.getActivity(),
                recordTime, callbackContext, format);
        // Anchored at the bottom centre over the activity's container view. The dismiss listener
        // and message 1 follow after the popup is already visible.
        getPicturePopWindow.showAtLocation((View) cordova.getActivity().findViewById(R.id.container),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // 关闭时通知页面
        getPicturePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // Runs on the UI thread when the popup closes, for any reason.
            public void onDismiss() {
                ((BrowserActivity) cordova.getActivity()).popWinHandler
                        .sendEmptyMessage(0);
             }
        });

        ((BrowserActivity) cordova.getActivity()).popWinHandler
                .sendEmptyMessage(1);
    }
}
