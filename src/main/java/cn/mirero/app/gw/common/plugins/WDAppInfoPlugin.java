/*
 * Answers getAppInfo with one JSON object describing the app, the device and the signed-in user:
 * the stored vid and app version, the IMEI, the OS version and model, the screen size and the user
 * id. execute stores the callback and builds and sends the object. It then returns whatever the
 * base string-argument execute returns.
 */
package cn.mirero.app.gw.common.plugins;

import android.os.Build;
import android.util.DisplayMetrics;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.net.bean.office.self.UserBean;
import cn.mirero.app.gw.view.util.DeviceUtil;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.sdk.platformtools.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class WDAppInfoPlugin extends CordovaPlugin {

	public CallbackContext callbackContext;
	private OaApplication app;
	private DeviceUtil deviceUtil;

	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		
		if(action != null){
			if(action.equals("getAppInfo")){
				getAppInfo();
			}
		}
		return super.execute(action, args, callbackContext);
	}
	
	/**
	 * 方法描述：app 信息获取
	 */
	private void getAppInfo() {
		// A null user throws NullPointerException at the user id line, and the JSONException catch
		// below does not handle it.
		UserBean user = OAGlobal.getInstance().mUserModel.getUserInfo();
		
		app = OaApplication.getInstance();
		deviceUtil = DeviceUtil.getInstance(cordova.getActivity());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("vid", app.spLogin.getString("vid", ""));// vid
			jsonObject.put("devicetype", "1");// type 1表示安卓(字符串)
			jsonObject.put("devicetoken", deviceUtil.getIMEI());// token 存储的是imei(字符串)
			jsonObject.put("devid", deviceUtil.getIMEI());// 设备imei(字符串)
			// When no version is stored, put with a null value removes the key, so appversion is
			// left out of the result.
			jsonObject.put("appversion", app.spLogin.getString("appVersion", null));// appversion(字符串)
			jsonObject.put("sysversion", android.os.Build.VERSION.RELEASE);// sysversion系统版本号(字符串)
			jsonObject.put("systype", "android");// systype 手机系统(字符串)
			jsonObject.put("phonemodel", android.os.Build.MODEL);// phonemodel 手机型号
			// 屏幕分辨率 width*height
			jsonObject.put("resolution", getDisplay());
			jsonObject.put("userid", user.getUserId());
		} catch (JSONException e) {
			// After the error callback, execution continues to the success call below, which sends
			// whatever keys were added so far.
			callbackContext.error(e.getMessage());
			e.printStackTrace();
		}
		Log.i("lele", "jsonObject === " + (jsonObject instanceof JSONObject ?
				NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString()));
		callbackContext.success(jsonObject);
	}
	
	/**
	 * 方法描述：屏幕分辨率，返回屏幕的宽*高
	 */
	private String getDisplay(){
		DisplayMetrics dm = new DisplayMetrics();   
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Example: a display with metrics 1080 wide and 1920 high gives "1080*1920".
		return screenWidth + "*" + screenHeight;
	}

}
