/*
 * Builds one usage log record at a time and posts it to the log service. Static state set through
 * updateVid, updateAppVersion and updateRequestOperator is shared by every record, while addLog
 * starts a record whose Parameters the chained setters fill. commit passes the record to
 * sendLogRequest, which merges it with the shared device fields and a fresh timestamp, then sends
 * a POST through the shared operator. updateRequestOperator must run before any commit: without an
 * operator the send throws inside the try block, and the record is dropped after a printed stack
 * trace.
 */
package cn.mirero.app.gw;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.BaseBean;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemLog {
    private static final String TAG = "SystemLog";
    
	/**
	 * Formats opertime as year-month-day and 24-hour time to the second; one instance serves every
	 * record.
	 */
	private static SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * These start empty and are sent as empty strings until updateVid and updateAppVersion replace
	 * them.
	 */
	private static String vid = "";
	private static String appversion = "";
	/**
	 * These device fields are read once at class load and sent with every record; they are public
	 * and not final, so other code can overwrite them before a send.
	 */
	public static   String sysversion =Build.VERSION.RELEASE;
	public static   String devtype="1";
	public static   String phonemodel=Build.BRAND+"-"+Build.MODEL;
	public static   String systype="Android";
	public static final String APPCODE_ANNOUNCEMENT="LIGHTAPP_1fe8eebdbe094ab2be9060dcbc408923";
	public static final String APPCODE_OA_APPROVE="LIGHTAPP_2ed9bf7cab6e43628480dd0392772395";
	public static final String APPCODE_OA_REPORT="REPORT_a72f6bc89b3149b4aec6771d52f9d022";
	public static final String APPCODE_FEED_BACK="b32b63a0358d44a8b72966a26a39d9a4";
	
	public static final String MODEL_OA_APPROVE="OA审批";
	public static final String MODEL_OA_REPORT="报表";
	 

	public static final String MODEL_CHATS="万信";
	public static final String MODEL_CONTACTS="通讯录";
	public static final String MODEL_SMAIL_WALL="笑脸墙";
	public static final String MODEL_FIRENDS="合作伙伴";
	public static final String MODEL_ME="我";
	public static final String MODEL_OA_HOME="OA首页";
	public static final String MODEL_APP_HOME="APP首页";
	public static final String MODEL_SERVICE="服务";
	public static final String MODEL_APP_SETTING="设置";
	
	
	public static final String MODEL_NEWS_CENTER="新闻中心";
	public static final String MODEL_ANNOUNCEMENT="公告";
	public static final String MODEL_LOGIN="登录";
	public static final String MODEL_MOBIE_NEWS="手机报";
	public static final String MODEL_WANDA_MONTHLY="万达月刊";
	public static final String MODEL_VIDEO_CENTER="视频中心";
	public static final String MODEL_MEETING_BOOK="会议室预定";
	public static final String MODEL_SYSTEM="制度";
	public static final String MODEL_TASK_SUPERVISION="任务督办";
	
	
	public static final String MODEL_CHILDREN_REPORT="儿童报表";
	public static final String MODEL_DEPARTMENT_STORE_REPORT="百货报表";
	
	public static final String MODEL_BACKLOG="待办";
	public static final String MODEL_FEED_BACK="意见反馈";
	public static final String MODEL_WEBSITE="微官网";
	public static final String MODEL_UNKNOW = "未知";
	
	
	public static final String MODEL_MODULARIZATION = "模块化";
	public static final String MODEL_NEWS_SHARE = "分享";
	public static final String MODEL_ADVERTISEMENT ="广告";
	
	
	
	
	public static final String URL_OA_WEBSITE="https://www.company.example/mobile/?from=oa";
	public static final String URL_OA_ANNOUNCEMENT="wdappoa://oaannouncement"; 
	public static final String URL_OA_APPROV="wdappoa://oaapprov";
	
	public static final String URL_CHATS="wdappoa://chat";
	public static final String URL_CONTACTS="wdappoa://addressbook";
	public static final String URL_FIRENDS="wdappoa://wandafriends";
	public static final String URL_ME="wdappoa://officeme";
	public static final String URL_OA_HOME="wdappoa://officehome";
	public static final String URL_OA_LOGIN="wdappoa://login";
	public static final String URL_SERVICE="wdappoa://servicelist";
	public static final String URL_FEED_BACK="wdappoa://feedback";
	public static final String URL_APP_HOME="wdappoa://apphome";
	public static final String URL_APP_SETTING="wdappoa://setting";
	
	/**
	 * Stays null until updateRequestOperator sets it; sendLogRequest uses it for every send.
	 */
	private static OaRequestOperator operator = null;

	
	public static final void updateVid(String vidStr){
		vid = vidStr;
	}
	
	public static final void updateAppVersion(String appVersionStr){
		appversion = appVersionStr;
	}
	
	public static final void updateRequestOperator(OaRequestOperator op){
		operator = op;
	}


	/**
	 * Values of one record. service, durationTime and appCode are sent only when non-null. userId
	 * falls back to the stored login id when null. model and actionurl are added whatever their
	 * value.
	 */
	static class Parameters{
		String durationTime;
		String model;
		String service;
		String actionurl;
		String userId;
		String appCode;
	}

	/**
	 * Created in the constructor and never replaced, so sendLogRequest always receives a non-null
	 * record.
	 */
	private Parameters params;

	/**
	 * Each call makes a new record, so values set for one log never carry into the next.
	 */
	public static SystemLog addLog() {
		return new SystemLog();
	}

	private SystemLog() {
		params = new Parameters();
	}

	/**
	 * Stored as decimal text: setDuration(1500) sends durationTime "1500".
	 */
	public SystemLog setDuration(long duration) {
		params.durationTime = String.valueOf(duration);
		return this;
	}
	public SystemLog setModel(String model) {
		params.model = model;
		return this;
	}
	public SystemLog setService(String service) {
		params.service = service;
		return this;
	}
	public SystemLog setActionUrl(String auctionUrl) {
		params.actionurl= auctionUrl;
		return this;
	}
	/**
	 * Leaving this unset makes the send use the id stored at login.
	 */
	public SystemLog setUserId(String userId) {
		params.userId= userId;
		return this;
	}
	public SystemLog setAppCode(String appCode) {
		params.appCode= appCode;
		return this;
	}

	/**
	 * The context goes to the request parameters and the request, but the device id is read
	 * through the application instance instead. Exceptions from building or sending are caught in
	 * sendLogRequest and never reach the caller.
	 */
	public void commit(Context context) {
		sendLogRequest(params,context);
	}

	/**
	 * 用应用的 Context 提交
	 */
	public void commit() {
		commit(OaApplication.getInstance());
	}

	/**
	 * Adds parameters in a fixed order: device type, user id, the optional fields, device and app
	 * details, the send time, then model and actionurl. Each send builds its own request object.
	 */
	private final void sendLogRequest(Parameters p,Context context){
		try {//系统日志中带有opertime
			if(p != null){
				OaRequestParams requestArg = new OaRequestParams(context);
				requestArg.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
				// Only null triggers the fallback; an empty string set by the caller is sent as it
				// is.
				if(p.userId != null){
					requestArg.addParam("userid",p.userId);
				} else {
					// Reads userId from the login preferences, defaulting to an empty string, and
					// stores it back in the record so the printout below shows the value actually
					// sent.
					p.userId = OaApplication.getInstance().spLogin.getString("userId", "");
					requestArg.addParam("userid",p.userId);
				}
				if(p.service != null){
					requestArg.addParam("service", p.service);
				}
				if(p.durationTime != null){
					requestArg.addParam("durationTime", p.durationTime);
				}
				if(p.appCode!=null){
					requestArg.addParam("appcode", p.appCode);
				}
				String devid="";
				// Looked up on every send through the application's telephony service; if the
				// lookup throws, the catch below drops the record.
				TelephonyManager tm = (TelephonyManager) OaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				devid= tm.getDeviceId();
				requestArg.addParam("devid", devid);
				requestArg.addParam("vid", vid);
				requestArg.addParam("appversion", appversion);
				requestArg.addParam("sysversion", sysversion);
				requestArg.addParam("devtype", devtype);
				requestArg.addParam("phonemodel", phonemodel);
				requestArg.addParam("systype", systype);
				// The time is taken at send time, not when the record was built. The printout
				// formats the clock again, so its value can differ from the one sent.
				requestArg.addParam("opertime",dateformatter.format(new Date(System.currentTimeMillis())));
				requestArg.addParam("model", p.model);
				requestArg.addParam("actionurl", p.actionurl);
				// Echoes each parameter to standard output; these lines do not affect the request.
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>"+OARequestConst.Common.KEY_DEVICE_TYPE+"："+"   "+ OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>service："+"   "+p.service);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>userid："+"   "+p.userId);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>durationTime："+"   "+p.durationTime);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>appcode："+"   "+p.appCode);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>appcode："+"   "+p.appCode);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>vid："+"   "+vid);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>appversion："+"   "+appversion);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>sysversion："+"   "+sysversion);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>devtype："+"   "+devtype);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>phonemodel："+"   "+phonemodel);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>systype："+"   "+systype);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>opertime："+"   "+dateformatter.format(new Date(System.currentTimeMillis())));
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>model："+"   "+p.model);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>actionurl："+"   "+p.actionurl);
				System.out.println("------------sendLogRequest>>>>>>>>>>>>>>>devid："+"   "+devid);
				 
                // POSTs the parameters to the log URL and parses the reply as LogResultBean.
                String targetUrl = OARequestConst.SysLog.LOG_URL;
                OaRequest<LogResultBean> request = new OaRequest<LogResultBean>(Request.Method.POST, requestArg, targetUrl, new Response.Listener<LogResultBean>() {
                    @Override
                    public void onResponse(LogResultBean response) { 
						// Both listeners only write to the log; a failed send is neither retried
						// nor reported to the caller.
						if (response!=null)
						{
							LogUtil.i(TAG, "add log: " + response.getStatus()); 
						}
                    }
                }, new Response.ErrorListener() { 
                    @Override
                    public void onErrorResponse(VolleyError error) { 
                    	if (error!=null)
						{
							LogUtil.i(TAG, "add log error: " + error.getMessage()); 
						} 
                    }
                }, LogResultBean.class, context);
                // Throws when no operator has been set, and the catch below absorbs it.
                operator.request(request, false, false);
             
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//日志
	public class LogResultBean extends BaseBean{
	}

}
