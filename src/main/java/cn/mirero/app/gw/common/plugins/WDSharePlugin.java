/*
 * Passes share details from the page to ShareToWXPopWindow. For "shareToWX", title, imageurl, url
 * and des are copied from the first argument object into a ShareBean, and the popup is shown on
 * the UI thread. Absent keys leave the bean's field unset. The popup receives the callback, so any
 * result comes from it; execute sends none and always returns true.
 */
package cn.mirero.app.gw.common.plugins;

import android.view.Gravity;
import android.view.View;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.ShareBean;
import cn.mirero.app.gw.common.util.ShareToWXPopWindow;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDSharePlugin extends CordovaPlugin {

    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        if (action != null) {
            if (action.equals("shareToWX")) {

                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        // Only the first array element is read, and its keys are lowercase.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        shareToWX(jsonObject);
                    }
                }

            }
        }
        return true;
    }

    private void shareToWX(JSONObject jsonObject) {
        try {
            // Declared final so the UI-thread runnable can capture it; it is fully filled before
            // that runnable is posted.
            final ShareBean shareBean = new ShareBean();
            // Each key is checked with has, so a missing key is skipped instead of making
            // getString throw.
            if (jsonObject.has("title")) {
                shareBean.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("imageurl")) {
                shareBean.setImageUrl(jsonObject.getString("imageurl"));
            }
            if (jsonObject.has("url")) {
                shareBean.setUrl(jsonObject.getString("url"));
            }
            if (jsonObject.has("des")) {
                shareBean.setDes(jsonObject.getString("des"));
            }

            // 获取分享的popWindow，在主线程创建和显示
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ShareToWXPopWindow shareToWXPopWindow = new ShareToWXPopWindow(cordova.getActivity(),
                            callbackContext, shareBean);
                    shareToWXPopWindow.showAtLocation((View) cordova.getActivity().findViewById(R.id.container),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

}
