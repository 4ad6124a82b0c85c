package cn.mirero.app.gw.common.plugins;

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
                startPlay();
            } else if (action.equals("pausePlay")) {  
                pausePlay();
            } else if (action.equals("stopPlay")) {   
                stopPlay();
            }
        }

        return true;
    }
 

    private void startPlay() {

    }

    private void pausePlay() {
    
    }

    private void stopPlay() {
     
    }

}
