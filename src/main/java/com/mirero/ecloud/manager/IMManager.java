/*
 * Connects a host app to the chat module through a lazily created singleton. It keeps the
 * application context and binds CommunicationService. It also receives the ICommunicationService
 * proxy in onServiceConnected, which wakes any thread blocked in waitService. imLogin saves the
 * credentials and starts and binds the service. Then, on a worker thread, it waits for the proxy,
 * refreshes the server address in the app preferences and calls login. A successful login callback
 * starts the status poller and broadcasts the result. The other calls read ECloudApp state, the
 * local database or preferences, or open chat screens from currentActivity when one is set.
 */
package com.mirero.ecloud.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.CommonActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.FileHelperActivity;
import com.mirero.ecloud.im.share.ChatGroupThread;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.PullStatusThread;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumUpLoad;
import com.mirero.ecloud.utils.CRC8;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 企信（IM）对 OA 应用的入口：保存登录信息，启动并绑定 CommunicationService，
 * 通过 ICommunicationService 登录、退出，报告连接状态，打开企信界面。
 * OA 应用在 Application.onCreate 中 initIMManager 一次，之后通过 getInstance 使用。
 */
public class IMManager implements IMInterface {

	private static final String TAG = "IMManager";

	/**
	 * imLogin 的返回值：登录请求已发出，结果稍后以广播 com.mirero.ecloud.im.login 送达。
	 */
	public static final int LOGIN_STARTED = 100;
	/**
	 * imLogin 的返回值：同一用户已经在线，无需再登录。
	 */
	public static final int LOGIN_ALREADY = 0;

	/** getAppLinkStatus 的返回值 */
	public static final int LINK_CONNECTED = 0;
	public static final int LINK_CONNECTING = 1;
	public static final int LINK_DISCONNECTED = 2;

	/** setProfile 的设置类型（与 OA 侧 Const.RTX_*_TYPE 相同） */
	private static final int PROFILE_MESSAGE = 1;
	private static final int PROFILE_SOUND = 2;
	private static final int PROFILE_VIBRATE = 3;
	/** setProfile 的取值：1 开启，2 关闭 */
	private static final int PROFILE_USABLE = 1;

	/** GetIMBufferSize 的缓存类型：1 图片，2 文件 */
	private static final int BUFFER_IMAGE = 1;
	private static final int BUFFER_FILE = 2;

	/** 修改个人头像的编辑类型（见 UserEditController.EDIT_ALBUM） */
	private static final int EDIT_ALBUM = 15;

	/** 等待服务绑定的最长时间 */
	private static final long BIND_TIMEOUT = 10 * 1000L;

	/**
	 * Created on first use by getInstance under the class lock; it lives for the rest of the
	 * process.
	 */
	private static IMManager instance;

	private Context context;
	private Class<? extends Activity> mainActivity;
	private Class<? extends Activity> launchActivity;
	/**
	 * OA 当前界面（setActivity 设置），不带 Context 的 launch* 方法从它打开企信界面。
	 */
	private Activity currentActivity;

	/**
	 * Written only under bindLock by the connection callbacks. Methods such as imLogout and
	 * getPortraitPath read it without the lock and skip their remote call when it is null.
	 */
	private ICommunicationService iCommunicationService;
	/**
	 * Set from the result of bindService and never reset in this class, so once a bind succeeds,
	 * later bindService calls do nothing.
	 */
	private boolean isBound = false;
	/**
	 * Guards isBound and iCommunicationService, and is the monitor that waitService sleeps on and
	 * onServiceConnected notifies.
	 */
	private final Object bindLock = new Object();

	/** 系统日历同步设置（setSysCalendar/getCalendar） */
	private static final String PREF_SYS_CALENDAR = "syscalendar";

	/**
	 * Synchronized on the class, so two threads making the first call still share one instance.
	 */
	public static synchronized IMManager getInstance() {
		if (instance == null) {
			instance = new IMManager();
		}
		return instance;
	}

	private IMManager() {
	}

	/**
	 * @param context        OA 的 Application
	 * @param mainActivity   OA 的主界面（企信界面需要回到主界面时打开它）
	 * @param launchActivity OA 的启动界面（点击通知栏时打开它）
	 */
	public void initIMManager(Context context, Class<? extends Activity> mainActivity,
			Class<? extends Activity> launchActivity) {
		// The application context is stored, not the argument, so the long-lived singleton never
		// holds on to a passed-in activity.
		this.context = context.getApplicationContext();
		this.mainActivity = mainActivity;
		this.launchActivity = launchActivity;
		// Binding this early usually means the proxy is already there when imLogin needs it.
		bindService();
	}

	public Class<? extends Activity> getMainFragment() {
		return mainActivity;
	}

	public Class<? extends Activity> getOALaunchActivity() {
		return launchActivity;
	}

	private ECloudApp app() {
		return ECloudApp.i();
	}

	private SharedPreferences appPrefs() {
		// A private preferences file named by the R.string.packagename text. The server address,
		// invaliduser, the alert switches, language and calendar settings all live here.
		return context.getSharedPreferences(context.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
	}

	// ------------------------------ 服务绑定 ------------------------------

	private void bindService() {
		synchronized (bindLock) {
			if (!isBound) {
				Intent intent = new Intent(context, CommunicationService.class);
				// When bindService returns false, isBound stays false, so the next call to this
				// method tries again.
				isBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (bindLock) {
				iCommunicationService = ICommunicationService.Stub.asInterface(service);
				try {
					// Runs on every connection, including reconnections after
					// onServiceDisconnected, so the login callback is registered again each time.
					// A RemoteException only skips the registration; waiters are still woken
					// below.
					iCommunicationService.registerLoginCallback(mLoginCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// notifyAll, not notify, because several imLogin threads may be waiting at once.
				bindLock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (bindLock) {
				// The binding stays in place after a disconnect (BIND_AUTO_CREATE), so Android
				// calls onServiceConnected again when the service comes back.
				iCommunicationService = null;
			}
			DBLog.writeLoseMesage("IMManager onServiceDisconnected");
		}
	};

	/**
	 * 等待服务绑定完成，最多 BIND_TIMEOUT。不可在主线程调用（绑定回调在主线程到达）。
	 */
	private ICommunicationService waitService() {
		synchronized (bindLock) {
			// The wait is measured against one fixed deadline. For example, if a wake-up comes
			// after 4 s and the proxy is still null, the loop waits only the 6 s left of
			// BIND_TIMEOUT.
			long end = System.currentTimeMillis() + BIND_TIMEOUT;
			while (iCommunicationService == null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					bindLock.wait(left);
				} catch (InterruptedException e) {
					// An interrupt ends the wait at once; the method then returns whatever the
					// field holds, possibly null.
					break;
				}
			}
			return iCommunicationService;
		}
	}

	/**
	 * 服务的登录应答。成功时通知 OA 侧（广播 com.mirero.ecloud.im.login，code 0），
	 * 并启动联系人状态轮询线程。失败码 3、35、40 由服务自己广播（loginCode），这里不重复。
	 */
	private ILoginCallback.Stub mLoginCallback = new ILoginCallback.Stub() {

		@Override
		public void onLogin(int result) throws RemoteException {
			Log.i(TAG, "IM login result:" + result);
			// Only result 0 is handled here; any other code is logged and nothing more.
			if (result == 0) {
				startPullStatus();
				Intent intent = new Intent("com.mirero.ecloud.im.login");
				intent.putExtra("code", 0);
				context.sendBroadcast(intent);
			}
		}
	};

	/**
	 * 登录成功后建立并启动状态轮询线程，由 ECloudApp.SetStatusThread 交给各界面使用。
	 * 重连后的再次登录沿用同一个线程。
	 */
	private void startPullStatus() {
		ECloudApp app = app();
		// Starts a poller only when none exists and the proxy is present, so repeated logins after
		// reconnects keep one thread.
		if (app.GetStatusThread() == null && iCommunicationService != null) {
			PullStatusThread thread = new PullStatusThread(iCommunicationService, app);
			app.SetStatusThread(thread);
			thread.start();
		}
	}

	private void stopPullStatus() {
		ECloudApp app = app();
		PullStatusThread thread = app.GetStatusThread();
		if (thread != null) {
			thread.stopPull();
			// Clearing the slot lets the next successful login create a new thread.
			app.SetStatusThread(null);
		}
	}

	// ------------------------------ 登录与退出 ------------------------------

	/**
	 * 登录企信。用户名和密码存入 login_info（服务重连时用它们重新登录），然后在后台线程里
	 * 取服务器地址并通过 ICommunicationService 登录。
	 *
	 * @param tellnum  登录名
	 * @param password 密码
	 * @return LOGIN_ALREADY 同一用户已在线；LOGIN_STARTED 登录已发起，结果见广播
	 */
	@Override
	public int imLogin(String tellnum, String password, boolean isSandbox) {
		// tellnum must not be null. Lower-casing makes "Abc" and "abc" match the saved LASTUSER.
		final String name = tellnum.toLowerCase();
		final String pwd = password;
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// Skips login only when the app is connected and the saved user is the same. A different
		// user logs in even while connected.
		if (app().isConnect() && name.equals(sp.getString(CommunicationService.LASTUSER, ""))) {
			return LOGIN_ALREADY;
		}
		// commit() writes at once, so the service can read the new credentials when it reconnects.
		sp.edit().putString(CommunicationService.LASTUSER, name)
				.putString(CommunicationService.LASTUSER_PASSWORD, pwd).commit();
		// 新的登录清除上次的无效用户标记，否则企信界面一打开就会关闭
		appPrefs().edit().putBoolean("invaliduser", false).commit();
		app().setLogout(false);

		// A started service keeps running without a binding, so the connection outlives any
		// unbind.
		context.startService(new Intent(context, CommunicationService.class));
		bindService();

		// Worker thread, because waitService can block for up to BIND_TIMEOUT and must not block
		// the main thread that delivers the binding callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ICommunicationService service = waitService();
				// No proxy within the timeout: the login is dropped and nothing is broadcast from
				// here, although the caller has already received LOGIN_STARTED.
				if (service == null) {
					DBLog.writeLoseMesage("IMManager imLogin: CommunicationService 未绑定");
					return;
				}
				// 与 CommunicationService.reconnectIfNecessary 相同：取服务器地址并保存
				ECloudMessengerFactory messengerFactory = ECloudMessengerFactory.getInstance();
				// On failure the serviceip, serviceport, version and upgradeurl saved by an
				// earlier run stay in place.
				if (messengerFactory.initService(context)) {
					SharedPreferences.Editor editor = appPrefs().edit();
					editor.putString("serviceip", messengerFactory.getServiceip());
					editor.putInt("serviceport", messengerFactory.getServiceport());
					editor.putString("version", messengerFactory.getUpgradeVer());
					editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
					editor.commit();
				} else {
					DBLog.writeLoseMesage("IMManager imLogin: initService 失败，使用保存的服务器地址");
				}
				try {
					// The boolean only says whether the request was accepted; the outcome comes
					// back through mLoginCallback.
					boolean started = service.login(name, pwd);
					DBLog.writeLoseMesage("IMManager imLogin: login started=" + started);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Returned before the worker thread has even bound or logged in.
		return LOGIN_STARTED;
	}

	/**
	 * 退出企信：停止状态轮询，让服务退出登录并断开连接。
	 */
	@Override
	public int imLogout(String tellnum, boolean isSandbox) {
		// The poller is stopped and the logout flag set before the remote call, so a
		// RemoteException still leaves the local state logged out.
		stopPullStatus();
		app().setLogout(true);
		// 服务退出时不改连接状态，这里改：否则之后的 imLogin 以为已在线
		app().setConnect(false);
		// If no proxy is connected, only the local flags change.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.clientExit();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * @return LINK_CONNECTED 已连接；LINK_CONNECTING 正在连接；LINK_DISCONNECTED 未连接
	 */
	@Override
	public int getAppLinkStatus() {
		ECloudApp app = app();
		// Connected takes precedence, so an app flagged both connected and connecting reports
		// LINK_CONNECTED.
		if (app.isConnect()) {
			return LINK_CONNECTED;
		} else if (app.isConnecting()) {
			return LINK_CONNECTING;
		}
		return LINK_DISCONNECTED;
	}

	@Override
	public String getConfUserId() {
		return app().getLoginInfo().getConferenceUserId();
	}

	// ------------------------------ OA 界面生命周期 ------------------------------

	/**
	 * OA 主界面创建：确保服务已绑定，并记下当前界面。
	 */
	public void onCreate(Activity activity) {
		// Lets onCreate work even when initIMManager has not run yet; mainActivity and
		// launchActivity then stay null.
		if (context == null) {
			context = activity.getApplicationContext();
		}
		bindService();
		currentActivity = activity;
	}

	public void setActivity(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * 与 com.mirero.ecloud.BaseActivity.onResume 相同：有界面显示时通知服务（BACKGROUND）。
	 */
	public void onResume(String className) {
		// Pairs with onStop: each resumed screen adds its class name, and the FOREGROUND action is
		// sent only when the last one is removed.
		ECloudApp.activitys.add(className);
		Intent i = new Intent(context, CommunicationService.class);
		i.setAction(CommunicationService.ACTION_BACKGROUND);
		context.startService(i);
	}

	/**
	 * 与 com.mirero.ecloud.BaseActivity.onStop 相同：没有界面显示时通知服务（FOREGROUND）。
	 */
	public void onStop(String className) {
		ECloudApp.activitys.remove(className);
		if (ECloudApp.activitys.size() == 0) {
			Intent i = new Intent(context, CommunicationService.class);
			i.setAction(CommunicationService.ACTION_FOREGROUND);
			context.startService(i);
		}
	}

	public void onDestroy(Activity activity) {
		// Cleared only if it is still the same screen, so a later setActivity is not undone by an
		// older screen's destroy.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	/**
	 * 关闭所有企信界面（com.mirero.ecloud.BaseActivity 记录在 ECloudApp.activityList 中）。
	 */
	@Override
	public void finishAllRTXActivity() {
		// Iterates over a copy, so the loop is not affected if activityList changes while the
		// activities finish.
		ArrayList<Activity> list = new ArrayList<Activity>(ECloudApp.activityList);
		for (Activity activity : list) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	// ------------------------------ 设置 ------------------------------

	@Override
	public void openIMSetting(Context context) {
		Intent intent = new Intent(context, CommonActivity.class);
		// A non-activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 消息提醒设置。types 与 values 按下标一一对应：类型 2 声音、3 震动，
	 * 值 1 开启、2 关闭，存入服务读取的 playbytang/playbyshake。
	 * 类型 1（接收消息通知）企信侧没有单独的开关：OA 关闭它时同时关闭声音和震动。
	 */
	@Override
	public int setProfile(int[] types, int[] values) {
		SharedPreferences.Editor editor = appPrefs().edit();
		// Pairs entries up to the shorter array. For example, types {2, 3} with values {1} sets
		// only playbytang to true.
		for (int i = 0; i < types.length && i < values.length; i++) {
			boolean usable = values[i] == PROFILE_USABLE;
			if (types[i] == PROFILE_SOUND) {
				editor.putBoolean("playbytang", usable);
			} else if (types[i] == PROFILE_VIBRATE) {
				editor.putBoolean("playbyshake", usable);
			} else if (types[i] == PROFILE_MESSAGE) {
				// Turning type 1 on changes nothing; the sound and vibrate switches keep their
				// values.
				if (!usable) {
					editor.putBoolean("playbytang", false);
					editor.putBoolean("playbyshake", false);
				}
			} else {
				// Returns before commit, so changes queued for earlier entries are dropped. For
				// example, types {2, 9} with values {1, 1} leaves playbytang untouched and returns
				// -1.
				return -1;
			}
		}
		editor.commit();
		return 0;
	}

	/**
	 * @param lauge 1 中文，2 英文（企信的语言序号 0 中文，1 英文）
	 */
	@Override
	public void setLanguage(int lauge) {
		// Any value other than 2 means Chinese: 1 gives 0, 2 gives 1, 0 or 3 give 0.
		int langIndex = lauge == 2 ? 1 : 0;
		ECloudApp app = app();
		app.switchLanguage(langIndex);
		appPrefs().edit().putInt("lang_select_index", langIndex).commit();
		app.SetCurrnetLang(langIndex);
	}

	@Override
	public void setSysCalendar(int value) {
		appPrefs().edit().putInt(PREF_SYS_CALENDAR, value).commit();
	}

	@Override
	public int getCalendar() {
		// Returns 0 until setSysCalendar has stored a value.
		return appPrefs().getInt(PREF_SYS_CALENDAR, 0);
	}

	// ------------------------------ 数据查询 ------------------------------

	/**
	 * 当前用户所有会话的未读消息总数（im_chat.newcount 之和）。
	 */
	@Override
	public int getUnReadCount(Context context) {
		int userid = app().getLoginInfo().getUserid();
		int count = 0;
		try {
			// Uses the stored application context; the context argument is not read. Any database
			// error leaves the count at 0.
			SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase("YOUR_DATABASE_KEY");
			Cursor cursor = db.rawQuery("select sum(newcount) from im_chat where userid=? and deleted=0",
					new String[] { String.valueOf(userid) });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 由登录名（usercode）取企信用户 ID，找不到时返回空串。
	 */
	@Override
	public String getUserId(String imId) {
		UserShortInfo info = OrganizationDAO.getInstance().getUserShortInfo(imId);
		if (info == null) {
			return "";
		}
		return String.valueOf(info.getUserid());
	}

	/**
	 * 联系人在线状态：userIds 为登录名，返回其中在线的人数。
	 */
	@Override
	public int getOnlineStatus(String[] userIds) {
		int online = 0;
		for (String code : userIds) {
			String id = getUserId(code);
			// Unknown codes are skipped, and any non-zero online type counts. For example, {"a",
			// "b", "x"} with x unknown and only a online gives 1.
			if (!TextUtils.isEmpty(id) && app().getUserOnLineType(Integer.parseInt(id)) != 0) {
				online++;
			}
		}
		return online;
	}

	/**
	 * 请求自己头像的本地路径，结果以广播 com.mirero.ecloud.im.getportrait（extra image）送达。
	 * 本地还没有头像时让服务下载，返回 1。
	 */
	@Override
	public int getPortraitPath() {
		int userid = app().getLoginInfo().getUserid();
		String path = FileHelper.getAlbum(userid);
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			Intent intent = new Intent("com.mirero.ecloud.im.getportrait");
			intent.putExtra("image", path);
			context.sendBroadcast(intent);
			return 0;
		}
		// The download request goes out only with a live proxy; either way the method returns 1
		// and sends no broadcast from here.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.getContactInfo(userid, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * 设置自己的头像：写入本地头像文件，上传，成功后通知服务（与 UserEditController.updateAlbum 相同）并广播 com.mirero.ecloud.im.setportrait。
	 */
	@Override
	public int setPortrait(Bitmap pc) {
		final int userid = app().getLoginInfo().getUserid();
		// Returns 1 before writing anything when there is no bitmap or no proxy.
		if (pc == null || iCommunicationService == null) {
			return 1;
		}
		// The local album file is written first; the upload below reads it from
		// FileHelper.ecloud_album joined with this name.
		String localAlbum = FileHelper.writeUserAlbum("" + userid, pc);
		AlbumUpLoad fileupload = new AlbumUpLoad(new AlbumUpLoad.UploadListener() {
			@Override
			public void onSuccess(String resultMsg) {
				try {
					// The service is told the new album through EDIT_ALBUM, with the current time
					// in seconds as its value.
					long stime = System.currentTimeMillis() / 1000;
					iCommunicationService.editUserInfo(EDIT_ALBUM, "" + stime);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// 上传成功：OA 的“我的”页收到后提示
				context.sendBroadcast(new Intent("com.mirero.ecloud.im.setportrait"));
			}

			@Override
			public void onTransferred(int num) {
			}

			@Override
			public void onError() {
				Log.i(TAG, "头像上传失败");
			}

			@Override
			public void onCancel() {
			}
		}, context);
		// The checksum input is userid and time joined as text. For example, userid 42 and time
		// "123" give CRC8 of "42123".
		String time = "" + System.currentTimeMillis() / 1000;
		fileupload.upload("" + userid, time, CRC8.getCrc8(userid + time), FileHelper.ecloud_album + localAlbum);
		// Returns 0 once the upload has started; success or failure arrives later through the
		// listener.
		return 0;
	}

	// ------------------------------ 缓存 ------------------------------

	/**
	 * 企信缓存大小（MB，保留两位小数）。
	 *
	 * @param cacheSize 1 聊天图片，2 聊天文件
	 */
	@Override
	public float GetIMBufferSize(int cacheSize) {
		long size = 0;
		// Type 1 measures only images and type 2 only files. Any other value selects neither, so
		// the result is 0.
		for (File dir : bufferDirs(cacheSize == BUFFER_IMAGE, cacheSize == BUFFER_FILE)) {
			size += sizeOf(dir);
		}
		// Rounds to two decimals in MB. For example, 1,000,000 bytes gives 95.37 after the *100,
		// which rounds to 95 and returns 0.95.
		return Math.round(size * 100f / (1024 * 1024)) / 100f;
	}

	/**
	 * 清除企信缓存。
	 *
	 * @param needDelSDb 清除聊天图片
	 * @param killOrm    清除聊天文件
	 */
	@Override
	public void CleanIMBuffer(boolean needDelSDb, boolean killOrm) {
		// Both flags true clears both kinds; both false deletes nothing.
		for (File dir : bufferDirs(needDelSDb, killOrm)) {
			delete(dir);
		}
	}

	/**
	 * 当前用户的缓存目录：各会话的图片目录（FileHelper.ECLOUD_IMAGE）和文件目录（FileHelper.ECLOUD_FILE）。
	 */
	private ArrayList<File> bufferDirs(boolean images, boolean files) {
		ArrayList<File> dirs = new ArrayList<File>();
		String usercode = app().getLoginInfo().getUsercode();
		// With no logged-in user code the list is empty, so the size is 0 and cleaning does
		// nothing.
		if (TextUtils.isEmpty(usercode)) {
			return dirs;
		}
		if (images) {
			for (String chatid : loadChatIds()) {
				// One image directory per chat, built by filling the ECLOUD_IMAGE pattern with the
				// user code and the chat id.
				dirs.add(new File(String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid)));
			}
		}
		if (files) {
			dirs.add(new File(String.format(FileHelper.ECLOUD_FILE, usercode)));
		}
		return dirs;
	}

	private LinkedHashSet<String> loadChatIds() {
		// The set drops repeated chat ids while keeping query order. Unlike the unread count,
		// deleted chats are included, so their images are measured and cleared too.
		LinkedHashSet<String> ids = new LinkedHashSet<String>();
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase("YOUR_DATABASE_KEY");
			Cursor cursor = db.rawQuery("select chatid from im_chat where userid=?",
					new String[] { String.valueOf(app().getLoginInfo().getUserid()) });
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	private static long sizeOf(File file) {
		// A missing path counts as 0 bytes.
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null for an unreadable directory, which then adds nothing.
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static void delete(File file) {
		if (!file.exists()) {
			return;
		}
		// Children are deleted first because File.delete cannot remove a non-empty directory.
		// Delete failures are not reported.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	// ------------------------------ 打开企信界面 ------------------------------

	/**
	 * 打开界面：优先从 OA 当前界面打开，否则从 Application 以新任务打开。
	 */
	private void startActivity(Intent intent) {
		Activity activity = currentActivity;
		// A finishing screen is not used to launch anything; the application context is used
		// instead.
		if (activity != null && !activity.isFinishing()) {
			activity.startActivity(intent);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private Context uiContext() {
		// Falls back to the application context; startActivity then adds NEW_TASK for that case.
		return currentActivity != null ? currentActivity : context;
	}

	@Override
	public void launchFileHelper() {
		startActivity(new Intent(uiContext(), FileHelperActivity.class));
	}

	/**
	 * 打开通讯录选择联系人发起聊天（与会话列表的“发起聊天”相同）。
	 */
	@Override
	public void launchContactSelect() {
		Intent intent = new Intent(uiContext(), ContactSelectActivity.class);
		intent.putExtra("chattype", -1);
		intent.putExtra("origin", ContactSelectActivity.ORIGIN_CHAT);
		intent.putExtra("value", "");
		startActivity(intent);
	}

	/**
	 * @param userId 登录名（usercode）或企信用户 ID
	 */
	@Override
	public void launchContactInfo(String userId) {
		int id = toImUserId(userId);
		// A code that maps to no user opens nothing and reports nothing.
		if (id == 0) {
			return;
		}
		Intent intent = new Intent(uiContext(), ContactViewActivity.class);
		intent.putExtra("userid", id);
		startActivity(intent);
	}

	/**
	 * 登录名换成企信用户 ID；本身是数字 ID 时原样使用；找不到时为 0。
	 */
	private int toImUserId(String userCode) {
		if (TextUtils.isEmpty(userCode)) {
			return 0;
		}
		// A name match wins. A digit-only code with no match is used as the id itself, so "1024"
		// becomes 1024; anything else becomes 0.
		String id = getUserId(userCode);
		if (!TextUtils.isEmpty(id)) {
			return Integer.parseInt(id);
		}
		if (TextUtils.isDigitsOnly(userCode)) {
			return Integer.parseInt(userCode);
		}
		return 0;
	}

	/**
	 * 与 masterUserId 中的人发起聊天：一人（不含自己）为单聊，多人为群聊，已有同样成员的群则直接进入。
	 *
	 * @param masterUserId  对方的登录名
	 * @param slaverUserIds 群聊名称，空时用成员名
	 * @return 0 已打开；1 有联系人不在本地通讯录（通讯录仍在同步）；2 没有可聊天的对象
	 */
	@Override
	public int launchGroupChat(String[] masterUserId, String slaverUserIds) {
		int myid = app().getLoginInfo().getUserid();
		LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		// The own id goes in first, so it is always userids[0] and, in a one-to-one chat, the
		// other person is userids[1].
		ids.add(myid);
		StringBuilder names = new StringBuilder();
		for (String code : masterUserId) {
			UserShortInfo info = OrganizationDAO.getInstance().getUserShortInfo(code);
			if (info == null) {
				// A single unknown code aborts with 1 before anything is opened.
				return 1;
			}
			// Self and repeated users are kept out of both the id set and the names. For example,
			// {"bob", "bob", "me"} gives ids {me, bob} and names "Bob", which leads to a single
			// chat.
			if (info.getUserid() != myid && ids.add(info.getUserid())) {
				if (names.length() > 0) {
					names.append(",");
				}
				names.append(info.getUsername());
			}
		}
		// Fewer than two ids means an empty array or only oneself, which returns 2.
		if (ids.size() < 2) {
			return 2;
		}
		int[] userids = new int[ids.size()];
		int index = 0;
		for (Integer id : ids) {
			userids[index++] = id;
		}
		String groupName = TextUtils.isEmpty(slaverUserIds) ? names.toString() : slaverUserIds;
		// Exactly one other person: the chat id is that user's id as text, chattype is 0, and
		// groupName is not used.
		if (userids.length == 2) {
			int other = userids[1];
			Intent intent = new Intent(uiContext(), ChatActivity.class);
			intent.putExtra("chatid", String.valueOf(other));
			intent.putExtra("subject", ChatDAO.getInstance().getUsername(other));
			intent.putExtra("chattype", 0);
			startActivity(intent);
			return 0;
		}
		String existChatID = ChatDAO.getInstance().findChatGroupID(userids);
		// An empty string from findChatGroupID means no group with exactly these members exists.
		if (!"".equals(existChatID)) {
			Intent intent = new Intent(uiContext(), ChatActivity.class);
			intent.putExtra("chatid", existChatID);
			intent.putExtra("subject", groupName);
			intent.putExtra("chattype", 1);
			startActivity(intent);
			return 0;
		}
		// 新建群聊（与 MeetingPop.startGroupChat 相同）；需要 OA 当前界面显示进度框
		Activity activity = currentActivity;
		// A new group needs a screen for the progress dialog; without currentActivity it returns 2
		// even though all contacts were valid.
		if (activity == null) {
			return 2;
		}
		// The new group's id comes from ConstantModel.getGroupId using the own user id.
		String chatid = ConstantModel.getGroupId(myid).trim();
		ProgressDialog progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.launch_chating), true, true);
		ChatGroupThread groupThread = new ChatGroupThread(0, userids, groupName, activity, chatid,
				iCommunicationService, progressDialog);
		groupThread.start();
		return 0;
	}

	/**
	 * 打开聊天：userIds 为对方登录名，一人单聊，多人群聊。
	 */
	@Override
	public int launchChat(String[] userIds, String confId, int modoel, boolean isSandBox) {
		// Only userIds is used. The empty name lets a new group take the members' names, and the
		// result codes are those of launchGroupChat.
		return launchGroupChat(userIds, "");
	}

	/**
	 * 本工程的企信模块没有收藏列表界面，收藏只在会话中查看，这里不打开界面。
	 */
	@Override
	public void launchCollection(Context context) {
		Log.i(TAG, "launchCollection: 企信模块没有收藏列表界面");
	}

	/**
	 * 本工程的企信模块没有会议列表界面（会议在会话中展示），这里不打开界面。
	 */
	@Override
	public void launchConferenceList(Context context) {
		Log.i(TAG, "launchConferenceList: 企信模块没有会议列表界面");
	}

	/**
	 * 没有调用方；企信模块不提供对外分享入口。
	 */
	@Override
	public Intent share() {
		// Always null, so any caller must handle a missing Intent.
		return null;
	}
}
