/*
 * An Application subclass that sets up libraries, the crash handler, the language and the
 * communication service at start, then serves as a process-wide store of session state. The
 * constructor publishes the instance through the static i() and getAppInstance() accessors and
 * creates the status maps. Presence data comes in through setUserStatus and goes out through
 * getUserLogintype and getUserOnLineType, which consult the special-user hide bits decoded by the
 * is...Hidden helpers. Version and language settings live in a private preference file named from
 * the packagename string resource. The communication service proxy arrives asynchronously through
 * the service connection.
 */
package com.mirero.ecloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import com.cydelix.TangSdkApp;
import com.cydelix.sdk.TangInterface;
import com.mirero.ecloud.im.net.WxRetrofitUtil;
import com.mirero.ecloud.model.CompanyInfo;
import com.mirero.ecloud.model.ConfigInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.MessageContentResolver;
import com.mirero.ecloud.service.PullStatusThread;
import com.mirero.ecloud.service.RomoteService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.x;

@SuppressLint("UseSparseArrays")
public class ECloudApp extends Application {

	private static ECloudApp instance = null;
	/**
	 * Shared with the crash handler, which reads its size to decide on a relaunch and finishes
	 * each non-null entry.
	 */
	public static LinkedList<Activity> activityList = new LinkedList<Activity>();
	public static HashSet<String> activitys = new HashSet<String>();
	
	private PullStatusThread pullStatusThread = null;
	/**
	 * These three objects are created in the constructor and returned directly by their getters,
	 * so every caller works on the same instances.
	 */
	private LoginInfo loginInfo = null;
	private ConfigInfo configInfo = null;
	private CompanyInfo companyInfo = null;

	// 客户端是否有更新版本
	private String optVersion = "";
	private String optVersionURL = "";

	private boolean isConnect = false;
	private boolean isConnecting = false;
	private boolean isRepeatLogin = false;
	private boolean isForbidden = false;
	private boolean isNoNetwork = false;
	private boolean isLogout = false;
	public Map<String, String> contentMap = new HashMap<String, String>();
	/**
	 * 后台启动时间(开机后的总时间)
	 */
	private long elapsedRealtime;
	/**
	 * 服务器端当前时间
	 */
	private int serverCurrentTime;

	private ICommunicationService iCommunicationService;
	private String chatid = "";
	private boolean downloadapk;
	private CrashHandler crashHandler;

	private boolean hasUpgrade;
	private boolean needUpgrade;

	private boolean isServerOverload = false;
	private String confId;
	private MessageContentResolver messageContentResolver;

	// 0:还没下载 1: 下载了一段还没下载完 2:全部下载完
	private int orgDownloadStep = 0;
	private boolean isFreqConChanged = false;

	// 当前使用的语言，简体0 英文1
	private int currnetLang = 0;

	private boolean isLoginActivity = false;
	public Activity loginActivity = null;

	public boolean bFirstChechTime = false;
	public Map<String, Integer> chatMap = new HashMap<String, Integer>();
	//记录db4o拷贝状态，-1:原始状态  2:正在copy
	public int dbcopyStep = -1;
	public boolean isLoginAndWait=false;
	//记录app首次加载状态
	public boolean isLoaded=false;
	//记录超级群和尺寸
	public List<String> superGroupList=new ArrayList<String>();
	
	public Map<String, Integer> superGroupSize=new HashMap<String, Integer>();
	public Map<String, Integer> superGroupReceivedSize=new HashMap<String, Integer>();
	
	public boolean isSuperRequsted=false;//请求标记位，true代表请求过了
	//记录机器人和不可发送的群
	public ArrayList<RobotUser> robotList=new ArrayList<RobotUser>();
	public ArrayList<Integer> virtualGroupList=new ArrayList<Integer>();
	private boolean showConferenceBall=false;
	
	private boolean isUseOABrowser = true;
	
	/**
	 * On connection the binder is wrapped in the service proxy; a disconnection is only logged.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			DBLog.write_V39_Mesage("ECloudApp mServiceConnection onServiceDisconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 得到service端的代理
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
		}
	};

	/**
	 * Runs before onCreate, so the static instance and the status maps exist as soon as the
	 * application object does.
	 */
	public ECloudApp() {
		instance = this;
		userLogintype = new HashMap<Integer, UserStatus>();
		statusTimestamp = new HashMap<Integer, Long>();
		deptTreeMap = new HashMap<Integer, DeptTree>();
		hideStatus = new HashMap<String, Integer>();
		specialUserList = new HashMap<Integer, Integer>();
		loginInfo = new LoginInfo();
		configInfo = new ConfigInfo();
		companyInfo = new CompanyInfo();
		// api lev 16以下，才需要初始化对象
		if (Build.VERSION.SDK_INT < 16) {
			messageContentResolver = MessageContentResolver.getInstance();
		}
	}

	public static ECloudApp i() {
		return instance;
	}

	/**
	 * The same instance as i().
	 */
	public static ECloudApp getAppInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//应用程序启动起始时间
		DBLog.writeLoseMesage("ECloudApp:onCreate");
		x.Ext.init(this);
		x.Ext.setDebug(true); // 输出debug日志
		
		/**
		 * sdk初始化
		 */
		TangSdkApp.initSdk(this);
		/**
		 * 选择连接的环境
		 */
		if( WxRetrofitUtil.is_publish ){
			TangInterface.initEnvironment(TangInterface.Environment.ONLINE); // 正式环境
		}else{
			TangInterface.initEnvironment(TangInterface.Environment.BETA);//测试环境
		}
		
		/**
		 * 【可选】对是否显示最小化功能菜单按钮进行设置
		 */
		TangInterface.showMinimzeFucBtn(TangInterface.MeetingMinimze.YES);
		
		// 捕获全局异常，并统一处理
		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// The handler is installed after the SDK set-up above, so a crash during those steps does
		// not reach it.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		// 兼容数据文件夹修改
		  File oldfile = new
		  File(Environment.getExternalStorageDirectory().getAbsolutePath() +
		  "/csair_ecloud/"); File newfile = new
		  File(Environment.getExternalStorageDirectory().getAbsolutePath() +
		  "/CTX/"); if(oldfile.exists()&&!newfile.exists()){
		  // The old folder is renamed only when it exists and the new one does not, so data
		  // already in the new folder is not overwritten.
		  oldfile.renameTo(newfile); }
		// 读取语言设置
		SharedPreferences mPrefs = getSharedPreferences(getResources()
				.getString(R.string.packagename), Context.MODE_PRIVATE);
		// -1 marks an unset preference. On first launch the code picks 0 for a Chinese device
		// locale and 1 otherwise, then stores the choice.
		currnetLang = mPrefs.getInt("lang_select_index", -1);
		// 如果语言文件没有设置，则程序一开始启动采用和手机相同的语言设置
		if(-1 == currnetLang){
			if(isZh()){
				currnetLang = 0;
			}else{
				currnetLang = 1;
			}
			mPrefs.edit().putInt("lang_select_index", currnetLang).commit();
		}
		// Both the chat date format and the resource locale follow the chosen index.
		ChatDAO.setDateFormat(currnetLang);
		switchLanguage(currnetLang);
		mPrefs.getInt(
				"databasecopyed39", 0);
		loadVersionInfo();
		//绑定服务
		Intent i = new Intent(this, CommunicationService.class);
		// iCommunicationService stays null until onServiceConnected runs, and getUserInfo skips
		// its call until then.
		bindService(i, mServiceConnection, BIND_AUTO_CREATE);
		// This service is started, not bound, so it runs independently of the binding above.
		Intent intent = new Intent(this, RomoteService.class);
		startService(intent);
		
		
	}

	public LoginInfo getLoginInfo() {
		return this.loginInfo;
	}

	public ConfigInfo getConfigInfo() {
		return this.configInfo;
	}

	public CompanyInfo getCompanyInfo() {
		return this.companyInfo;
	}

	/**
	 * 获取客户端版本号
	 */
	public String getCurrentVersion() {
		// Returns an empty string if the package lookup fails.
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// 版本名称
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Holds entries only for users whose online type is neither 0 nor 3, and a missing key reads
	 * as offline.
	 */
	private HashMap<Integer, UserStatus> userLogintype;

	/**
	 * Records the time of the last setUserStatus call for each user, in milliseconds since the
	 * epoch.
	 */
	private HashMap<Integer, Long> statusTimestamp;

	private HashMap<Integer, DeptTree> deptTreeMap;

	private HashMap<String, Integer> hideStatus;

	/**
	 * Maps a user id to the hide-type bit field that the is...Hidden helpers decode.
	 */
	private HashMap<Integer, Integer> specialUserList;

	public void setUserStatus(int userid, UserStatus status) {
		// The timestamp is refreshed on every call, even when the entry is removed; status must
		// not be null.
		SetStatusTimestamp(userid, System.currentTimeMillis());
		if (status.getOnLinetype() == 0 || status.getOnLinetype() == 3) {
			userLogintype.remove(userid);
		} else {
			userLogintype.put(userid, status);
		}
	}
//返回0时，表示不在线
	public int getUserLogintype(int userid) {
		if (!userLogintype.containsKey(userid)) {
			return 0;
		} else {
			// A special user whose hide type has the status-hidden digit set is reported as 0, as
			// if offline.
			if (specialUserList.containsKey(userid)) {
				int hideType = specialUserList.get(userid);
				if (isStatusHidden(hideType)) {
					return 0;
				}
			}
			return userLogintype.get(userid).getLogintype();
		}
	}

	/**
	 * Does the same lookup as getUserLogintype but returns the online type instead of the login
	 * type.
	 */
	public int getUserOnLineType(int userid) {
		if (!userLogintype.containsKey(userid)) {
			return 0;// 离线
		} else {
			if (specialUserList.containsKey(userid)) {
				int hideType = specialUserList.get(userid);
				if (isStatusHidden(hideType)) {

					return 0;// 离线
				}
			}
			return userLogintype.get(userid).getOnLinetype();
		}

	}

	public void clearUserLogintype() {
		userLogintype.clear();
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}

	public boolean isRepeatLogin() {
		return isRepeatLogin;
	}

	public void setRepeatLogin(boolean isRepeatLogin) {
		this.isRepeatLogin = isRepeatLogin;
	}

	public long getElapsedRealtime() {
		return elapsedRealtime;
	}

	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}

	public int getServerCurrentTime() {
		return serverCurrentTime;
	}

	public void setServerCurrentTime(int serverCurrentTime) {
		this.serverCurrentTime = serverCurrentTime;
	}

	public boolean isLogout() {
		return isLogout;
	}

	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}

	public boolean isDownloadapk() {
		return downloadapk;
	}

	public void setDownloadapk(boolean downloadapk) {
		this.downloadapk = downloadapk;
	}

	public HashMap<String, Integer> getHideStatus() {
		return hideStatus;
	}

	public void setHideStatus(HashMap<String, Integer> hideStatus) {
		this.hideStatus = hideStatus;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public boolean isHasUpgrade() {
		return hasUpgrade;
	}

	public void setHasUpgrade(boolean hasUpgrade) {
		this.hasUpgrade = hasUpgrade;
	}

	public boolean isNeedUpgrade() {
		return needUpgrade;
	}

	public void setNeedUpgrade(boolean needUpgrade) {
		this.needUpgrade = needUpgrade;
	}

	public boolean isServerOverload() {
		return isServerOverload;
	}

	public void setServerOverload(boolean isServerOverload) {
		this.isServerOverload = isServerOverload;
	}

	public MessageContentResolver getMessageContentResolver() {
		return this.messageContentResolver;
	}

	public boolean isNoNetwork() {
		return isNoNetwork;
	}

	public void setNoNetwork(boolean isNoNetwork) {
		this.isNoNetwork = isNoNetwork;
	}

	public boolean isForbidden() {
		return isForbidden;
	}

	public void setForbidden(boolean isForbidden) {
		this.isForbidden = isForbidden;
	}

	private String hideType2BinString(int value) {
		// Pads the binary form to at least four digits, so 5 gives 101 and then 0101. The helpers
		// below read fixed indexes 0 to 3 from the left. For values 0 to 15, index 3 is the 1 bit,
		// index 2 the 2 bit, index 1 the 4 bit and index 0 the 8 bit. Larger values give a longer
		// string, so the indexes fall on the highest digits instead.
		String str = Integer.toBinaryString(value);
		int length = str.length();
		int _len = 0;
		if (length < 4) {
			_len = 4 - length;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _len; i++) {
			sb.append("0");
		}

		return sb.toString() + str;
	}

	/**
	 * 对彼此都隐藏
	 */
	public boolean isAllHidden(int value) {
		// Reads index 3, the 1 bit for values up to 15, so 5 (0101) gives true.
		String bit = String.valueOf(hideType2BinString(value).charAt(3));
		return "1".equals(bit) ? true : false;
	}

	/**
	 * 隐藏数据
	 */
	public boolean isDataHidden(int value) {
		// Reads index 2, the 2 bit for values up to 15, so 5 (0101) gives false.
		String bit = String.valueOf(hideType2BinString(value).charAt(2));
		return "1".equals(bit) ? true : false;
	}

	/**
	 * 隐藏状态
	 */
	public boolean isStatusHidden(int value) {
		// Reads index 1, the 4 bit for values up to 15, so 5 (0101) counts as status-hidden and 3
		// (0011) does not.
		String bit = String.valueOf(hideType2BinString(value).charAt(1));
		return "1".equals(bit) ? true : false;
	}

	/**
	 * 隐藏会话
	 */
	public boolean isNoSession(int value) {
		// Reads index 0, the 8 bit for values up to 15, so 9 (1001) gives true.
		String bit = String.valueOf(hideType2BinString(value).charAt(0));
		return "1".equals(bit) ? true : false;
	}

	public HashMap<Integer, DeptTree> getDeptTreeMap() {
		return deptTreeMap;
	}

	public HashMap<Integer, Integer> getSpecialUserList() {
		return specialUserList;
	}

	public void setOptVersion(String optVersion) {
		this.optVersion = optVersion;
	}

	public String getOptVersion() {
		return optVersion;
	}

	public void setOptVersionURL(String optVersionURL) {
		this.optVersionURL = optVersionURL;
	}

	public String getOptVersionURL() {
		return optVersionURL;
	}

	/**
	 * Reads the stored latest version and upgrade link, each defaulting to an empty string;
	 * saveversionInfo writes the same keys.
	 */
	public void loadVersionInfo() {
		// 取得SharedPreferences对象。
		SharedPreferences sharedata = getSharedPreferences(getResources()
				.getString(R.string.packagename), Context.MODE_PRIVATE);
		optVersion = sharedata.getString("version", "");
		optVersionURL = sharedata.getString("upgradeurl", "");
	}

	public void saveversionInfo() {
		// 取得SharedPreferences对象。
		SharedPreferences sharedata = getSharedPreferences(getResources()
				.getString(R.string.packagename), Context.MODE_PRIVATE);
		// 存数据
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString("version", optVersion);
		editor.putString("upgradeurl", optVersionURL);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public void SetStatusTimestamp(int chatID, long timestamp) {
		statusTimestamp.put(chatID, timestamp);
	}

	/**
	 * Returns 0 when no status has been recorded for the id.
	 */
	public long GetStatusTimestamp(int chatID) {
		if (statusTimestamp.containsKey(chatID)) {
			return statusTimestamp.get(chatID);
		} else {
			return 0;
		}
	}

	public void SetStatusThread(PullStatusThread thread) {
		pullStatusThread = thread;
	}

	public PullStatusThread GetStatusThread() {
		return pullStatusThread;
	}

	public void SetOrgDownloadStep(int step) {
		orgDownloadStep = step;
	}

	public int GetOrgDownloadStep() {
		return orgDownloadStep;
	}

	public void SetIsFreqConChanged(boolean isFreqConChanged) {
		this.isFreqConChanged = isFreqConChanged;
	}

	public boolean GetIsFreqConChanged() {
		return this.isFreqConChanged;
	}
	/**
	 * Updates only the field and the chat date format, leaving the resource locale and the stored
	 * preference unchanged.
	 */
	public void SetCurrnetLang(int currnetLang){
		this.currnetLang = currnetLang;
		ChatDAO.setDateFormat(currnetLang);
	}
	public int GetCurrnetLang() {
		return this.currnetLang;
	}
	public boolean GetIsLoginActivity() {
		return this.isLoginActivity;
	}
	public void SetIsLoginActivity(boolean isLoginActivity) {
		this.isLoginActivity = isLoginActivity;
	}
	/**
	 * Asks the service for contact info only when the employee's initialize value is 0 or 2. The
	 * call is skipped while the service proxy is not yet connected.
	 */
	public void getUserInfo(int userid,int type) {
		// 查询用户信息并补全
		Employee employee = OrganizationDAO.getInstance().getEmployee(userid);
		// The && short-circuits, so the employee is read only once the proxy exists, and at that
		// point the DAO must return non-null for userid.
		if (iCommunicationService != null && (employee.getInitialize() == 0
				|| employee.getInitialize() == 2)) {
			try {
				iCommunicationService.getContactInfo(userid,type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	public String getConfId() {
		return confId;
	}
	public void setConfId(String confId) {
		this.confId = confId;
	}
	
	public void destroy() {
		// Unbinding is attempted only after the connection has delivered a proxy.
		if(null != iCommunicationService){
			unbindService(mServiceConnection);
		}
	}

	/**
	 * app中切换语言
	 */
	public void switchLanguage(int curLang) {
		// 应用内配置
		Configuration config = getResources().getConfiguration();
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// 0 selects the China locale and every other value selects English.
		if (curLang == 0) {
			config.locale = Locale.CHINA;
		}else {
			config.locale = Locale.ENGLISH;
		}
		// The configuration object is changed in place, then pushed back so later resource lookups
		// use the new locale.
		resources.updateConfiguration(config, dm);
	}
	
	private boolean isZh(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Tests whether the device language code ends in zh.
		if(language.endsWith("zh"))
			return true;
		else
			return false;
	}

	public boolean isShowConferenceBall() {
		return showConferenceBall;
	}

	public void setShowConferenceBall(boolean showConferenceBall) {
		this.showConferenceBall = showConferenceBall;
	}

	public boolean isUseOABrowser() {
		return isUseOABrowser;
	}

}
