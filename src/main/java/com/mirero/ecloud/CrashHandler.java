/*
 * Runs as the default uncaught-exception handler. On a crash it shows a toast and appends the
 * stack trace to a per-day log file on external storage. It then either schedules a relaunch of
 * the welcome screen or stops the communication service, and finally finishes every tracked
 * activity and kills the process. init must supply a context before any crash, because the toast,
 * alarm and service calls all use mContext.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** CrashHandler实例 */
	private static CrashHandler INSTANCE = new CrashHandler();
	/** 程序的Context对象 */
	private Context mContext;
	/**
	 * Builds the log file name, so every crash on the same calendar day lands in one file.
	 */
	private final static SimpleDateFormat sdf1 = new SimpleDateFormat(
			"yyyy-MM-dd");

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		try {
			// The 1.5 second pause gives the toast thread time to show before the process is
			// killed.
			Thread.sleep(1500);
			// A relaunch happens only when the user has not logged out and more than two
			// activities are tracked. Every other case, including a stack of two or fewer, stops
			// the service instead.
			if (!ECloudApp.i().isLogout()
					&& ECloudApp.activityList.size() > 2) {
				// 如果非主动注销，且页面栈跳数大于2，则自动重启程序。
				Intent intent = new Intent();
				intent.setClassName("com.mirero.ecloud",
						"com.mirero.ecloud.WelcomeActivity");
				PendingIntent restartIntent = PendingIntent.getActivity(
						mContext.getApplicationContext(), 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager mgr = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				// The alarm fires one second later by the wall clock and starts the welcome
				// activity afresh.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
						restartIntent);
			} else {
				// 主动注销，则关闭通信主进程
				Intent i = new Intent(mContext, CommunicationService.class);
				i.setAction("com.mirero.ecloud.communication.STOP");
				mContext.startService(i);
			}
			// 退出activity页面栈
			for (Activity activity : ECloudApp.activityList) {
				if (null != activity) {
					activity.finish();
				}
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable is not handled, so no toast is shown and no file is written.
		if (ex == null) {
			return false;
		}
		ex.printStackTrace();
		// 使用Toast来显示异常信息
		new Thread() {
			@Override
			public void run() {
				// Toast needs a looper on the calling thread, so this worker thread prepares one
				// and loops to let the toast display.
				Looper.prepare();
				Toast.makeText(mContext, R.string.crash_hint, Toast.LENGTH_SHORT)
						.show();
				Looper.loop();
			}
		}.start();
		// 保存错误报告文件
		saveCrashInfo2File(ex);
		return true;
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 */
	private void saveCrashInfo2File(Throwable ex) {

		// Nothing is written unless external storage is mounted.
		if (!FileHelper.isSDCardMounted()) {
			return;
		}

		try {

			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			String errorlog = writer.toString();
			StringBuffer sb = new StringBuffer();

			sb.append(new Date() + "\n");
			sb.append(errorlog + "\n");
			String log = sb.toString();
			// The file is opened in append mode below, so each crash adds an entry made of the
			// current date line followed by the stack trace.
			File file = new File(FileHelper.ecloud_root, sdf1
					.format(Calendar.getInstance().getTime()) + "-bug.log");
			if (!file.exists()) {
				file.createNewFile();

			}

			FileWriter writer1 = new FileWriter(file, true);
			try {
				writer1.write(log);
				writer1.flush();
			} finally {
				writer1.close();
			}

		} catch (Exception e) {
		}
	}
}
