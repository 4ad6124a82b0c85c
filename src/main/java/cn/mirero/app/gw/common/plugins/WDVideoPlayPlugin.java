/*
 * Controls video playback for the page. "startPlay" opens VideoPlayerActivity with the first
 * argument as its "path" extra, while "pausePlay" and "stopPlay" act on the player view of that
 * activity's static instance. Pause and stop report success even when no instance exists, and
 * startPlay reports success once the activity is requested, not when playback begins.
 */
package cn.mirero.app.gw.common.plugins;

import android.content.Intent;
import android.text.TextUtils;

import com.mirero.ecloud.im.video.VideoPlayerActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WDVideoPlayPlugin extends CordovaPlugin {

    public CallbackContext callbackContext;
 
    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext)
            throws JSONException {
        
        this.callbackContext = callbackContext;
        if (action != null) {
            if (action.equals("startPlay")) {
                // optString gives an empty string when there is no first element, so startPlay
                // answers with an error instead of throwing.
                startPlay(jsonArray.optString(0));
            } else if (action.equals("pausePlay")) {  
                pausePlay();
            } else if (action.equals("stopPlay")) {   
                stopPlay();
            }
        }

        return true;
    }
 

    private void startPlay(String path) {
        // Covers both a null and an empty path.
        if (TextUtils.isEmpty(path)) {
            callbackContext.error("no video address");
            return;
        }
        Intent intent = new Intent(cordova.getActivity(), VideoPlayerActivity.class);
        intent.putExtra("path", path);
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    private void pausePlay() {
        // When no player instance is set, the call has no effect but still succeeds.
        if (VideoPlayerActivity.instance != null) {
            VideoPlayerActivity.instance.mPlayerView.pause();
        }
        callbackContext.success();
    }

    private void stopPlay() {
        if (VideoPlayerActivity.instance != null) {
            VideoPlayerActivity.instance.mPlayerView.stop();
        }
        callbackContext.success();
    }

}
