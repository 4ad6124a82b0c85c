/*
 * Answers the page's "ssoAccount" request with the signed-in user's profile as one JSON object.
 * execute stores the callback, dispatches on the action name and then still returns whatever the
 * base class returns. ssoAccount reads the user from the global user model and "vid" from the
 * application's login preferences, then sends the object as a success.
 */
package cn.mirero.app.gw.common.plugins;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.net.bean.office.self.UserBean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDLoginPlugin extends CordovaPlugin {

    public CallbackContext callbackContext;
    private OaApplication app;

    @Override
    public boolean execute(String action, String data, CallbackContext callbackContext) throws JSONException {

        // Kept in a field because ssoAccount reports through it rather than taking it as an
        // argument.
        this.callbackContext = callbackContext;


        if (action != null) {

            if (action.equals("ssoAccount")) {
                ssoAccount();
            }

        }

        return super.execute(action, data, callbackContext);
    }


    private void ssoAccount() {
        UserBean user = OAGlobal.getInstance().mUserModel.getUserInfo();
        app = OaApplication.getInstance();

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            // When the "vid" preference is missing, an empty string is sent.
            jsonObject.put("Vid", app.spLogin.getString("vid", ""));
            jsonObject.put("Employeeid", user.getUserId());
            jsonObject.put("Name", user.getName());
            jsonObject.put("Imageurl", user.getImageurl());
            jsonObject.put("Aportment", user.getApartment());
            jsonObject.put("Position", user.getPosition());
            jsonObject.put("Email", user.getEmail());
            jsonObject.put("Mobile", user.getMobile());
            jsonObject.put("Tel", user.getTel());
            jsonObject.put("Fax", user.getFax());
            jsonObject.put("Address", user.getAddress());
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("---------WDLoginPlugin>>>>>>>>>>>>" + jsonObject.toString());
        callbackContext.success(jsonObject);
    }

}
