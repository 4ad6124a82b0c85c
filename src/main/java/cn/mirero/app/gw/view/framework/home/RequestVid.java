/*
 * Registers this device with the server and stores the vid the server returns. getVID sends a POST
 * with the push registration id, app version, IMEI, SDK level and phone model. The instance is
 * both the success and the error listener for that request. On a successful reply, onResponse
 * stores the vid, may start the push service and then notifies the optional OnResponseListener.
 * getInstance keeps one shared instance, so a listener set later still receives the reply to an
 * earlier request.
 */
package cn.mirero.app.gw.view.framework.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.home.registBean;
import cn.mirero.app.gw.push.PullService;
import cn.mirero.app.gw.view.util.DeviceUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.message.UmengRegistrar;

public class RequestVid implements Response.Listener<registBean>, Response.ErrorListener {

    public static RequestVid newInstance(Context context, OaApplication app) {
        // Switching to the application context keeps a long-lived shared instance from holding
        // onto an activity.
        context = context.getApplicationContext();
        RequestVid self = new RequestVid(context, app);

        DeviceUtil deviceUtil = DeviceUtil.getInstance(context);
        // These setters assign the same fields the constructor already set, this time using the
        // application context.
        self.setContext(context);
        self.setApp(app);
        self.setDeviceUtil(deviceUtil);
        self.setEditor(app.spLogin.edit());
        self.setOperator(app.getRequestOperator());
        self.setVersionCode(deviceUtil.getVersionName());
        return self;
    }

    private static RequestVid sInstance;

    /**
     * 共享的实例(第一次调用时由 newInstance 建立)，所以后设置的监听器对先发出的请求也有效
     */
    public static synchronized RequestVid getInstance(Context context, OaApplication app) {
        // The method is synchronized, so two threads calling it at once cannot both create an
        // instance.
        if (sInstance == null) {
            sInstance = newInstance(context, app);
        }
        return sInstance;
    }

    /**
     * The constructor uses the context exactly as given; only newInstance converts it to the
     * application context.
     */
    public RequestVid(Context _context, OaApplication _app) {

        context = _context;
        app = _app;
        editor = app.spLogin.edit();
        operator = _app.getRequestOperator();
        deviceUtil = DeviceUtil.getInstance(_context);
        versionCode = deviceUtil.getVersionName();

    }

    private OnResponseListener listener;

    public void setOnResponseListener(OnResponseListener e) {
        listener = e;
    }

    OaRequest<registBean> oaRequest;
    private OaApplication app;
    private Context context;
    private SharedPreferences.Editor editor;
    private OaRequestOperator operator;
    private DeviceUtil deviceUtil;
    private String versionCode;

    /**
     * Only the request from the latest getVID can be cancelled, because each call replaces
     * oaRequest.
     */
    public void cancel() {
        operator.cancelRequest(oaRequest);
    }

    public void getVID() {

        System.out.println("-------------RequestVid>>>>>>>>>>>getIMEI>>>"+deviceUtil.getIMEI());
        System.out.println("-------------RequestVid>>>>>>>>>>>getRegistrationId>>>"+UmengRegistrar.getRegistrationId(context));
        OaRequestParams para = new OaRequestParams(context);
        // The registration id is read a second time here for the request itself.
        String registationId = UmengRegistrar.getRegistrationId(context);
        para.addParam("devicetoken",registationId);        //device token
        para.addParam("devtype",1); 				        //device type  1 - android
        para.addParam("appversion",versionCode);   //app version code
        para.addParam("devid",deviceUtil.getIMEI());     						//device identification
        // sysversion is the numeric API level, not the release name.
        para.addParam("sysversion",android.os.Build.VERSION.SDK_INT);
        para.addParam("phonemodel",	android.os.Build.BRAND + "-" + android.os.Build.MODEL);     //the phone brand and model
        para.addParam("systype","android"); 					//system type ios android

        // Passing this twice makes the instance handle both the parsed registBean and any Volley
        // error.
        oaRequest = new OaRequest<registBean>(Request.Method.POST, para,
                OARequestConst.Home.REGIST_URL, this, this, registBean.class, context);
        operator.request(oaRequest);

    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        // Every failure shows the same time-out toast whatever its cause. No vid is stored and the
        // listener is not called.
        NotifyUtil.getInstance(context).showToast(R.string.tips_time_out);
    }

    @Override
    public void onResponse(registBean arg0) {
        // Only status "0" with a non-null vid counts as success. Any other reply is dropped
        // silently and the listener never fires.
        if (arg0 != null) {
            if ("0".equals(arg0.getStatus())) { // 根据服务器返回的响应码来处理
                String vidStr = arg0.getVid();
                if (vidStr != null) {
                    // The vid is written to three places: the log, the static request parameter
                    // used by later requests, and the login preferences.
                    SystemLog.updateVid(vidStr);
                    OaRequestParams.vid = vidStr;
                    editor.putString("vid", vidStr).commit();

                    // If the push switch was never saved it defaults to true, so push starts
                    // unless the user turned it off.
                    if(app.spLogin.getBoolean("push_service_switch", true)){
                        /**
                         * 启动push service
                         */
                        PullService.actionStart(context, 0);
                    }

                    // The listener is called only after the vid has been saved, so it can read the
                    // vid from the preferences right away.
                    if (listener != null)
                        listener.onResponse();

                }
            }
        }
    }

    public void setApp(OaApplication app) {
        this.app = app;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public DeviceUtil getDeviceUtil() {
        return deviceUtil;
    }

    public void setDeviceUtil(DeviceUtil deviceUtil) {
        this.deviceUtil = deviceUtil;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setOperator(OaRequestOperator operator) {
        this.operator = operator;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    /**
     * The callback takes no arguments, so the receiver reads the vid from the preferences or from
     * OaRequestParams.vid.
     */
    public interface OnResponseListener {
        public void onResponse();
    }

}
