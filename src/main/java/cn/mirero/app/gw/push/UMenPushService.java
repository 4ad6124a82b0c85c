/*
 * Turns an incoming push payload into a system notification whose tap target depends on whether
 * the app has a task running and whether the user is logged in. onMessage parses the "body" extra
 * into a UMessage, asks isRunning about the task list, and passes both to myNotification.
 * myNotification reads the url from the message extras and unwraps it. It then picks the activity
 * intent and posts the notification, copying sound, vibration and light defaults from the message
 * flags. The static MSG_COUNT is shared by every message in the process and numbers both the
 * pending intent and the notification.
 */
package cn.mirero.app.gw.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.view.framework.home.LoadingActivity;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;

public class UMenPushService extends UmengBaseIntentService {
    private static final String TAG = UMenPushService.class.getName();
    /**
     * Incremented once per message before use, so the first notification gets 1; it serves as both
     * PendingIntent request code and notification id, so later pushes add notifications instead of
     * replacing earlier ones.
     */
    private static int MSG_COUNT = 0;

    private static final String NAME_PACKAGE = "cn.mirero.app.gw";

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);

        try {
            String message = intent.getStringExtra("body");
            // Any parse failure falls into the catch below and the message is dropped without a
            // notification.
            JSONObject object = NBSJSONObjectInstrumentation.init(message);

            UMessage msg = new UMessage(object);

            if (isRunning(context)) {
                myNotification(context, msg, true);
            } else {
                myNotification(context, msg, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void myNotification(Context context, UMessage msg, boolean isRunning) {
        try {
            System.out.println("----------UMenPushService>>>>>>>>>>myNotification>>>" + isRunning);
            MSG_COUNT++;

            // 用于控制推送的目标跳转页，判断当前用户合法的登陆状态
            boolean isOALogin = OaApplication.getInstance().spLogin.getBoolean("isLogin", false);

            // 从消息体中获取通知的「url」信息
            JSONObject jsonObject = new JSONObject(msg.extra);
            // getString throws when the extras lack "url", which ends in the catch with no
            // notification shown.
            String url = jsonObject.getString("url");
            String title = msg.title;
            jsonObject.optString("badge");

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (url != null && url.trim().contains("url=")) {
                String[] urls = url.split("url=");
                if (urls.length > 1) {
                    url = urls[1];
                }
            }

            // A missing, empty or literal "null" title posts nothing, though MSG_COUNT has already
            // advanced.
            if (title != null && !"".equals(title) && !"null".equals(title)) {
                Intent intent = null;

                // Running and logged in opens the page directly; running but logged out goes
                // through LoadingActivity with the url under "uMen_url"; with no running task the
                // app's launcher intent carries it the same way.
                if (isRunning) {
                    if (isOALogin) {
                        intent = new Intent(context, BrowserActivity.class);
                        intent.putExtra("url", url);
                    } else {
                        intent = new Intent(context, LoadingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("uMen_url", url);
                    }
                } else {
                    intent = getPackageManager().getLaunchIntentForPackage(NAME_PACKAGE);
                    intent.putExtra("uMen_url", url);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code, so a reused count still carries this message's url.
                PendingIntent pi = PendingIntent.getActivity(context, MSG_COUNT, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(msg.text);
                mBuilder.setTicker(msg.ticker);
                mBuilder.setAutoCancel(true);
                mBuilder.setSmallIcon(R.drawable.user_icon);
                mBuilder.setContentIntent(pi);

                // The seven branches cover every on/off mix of vibrate, lights and sound except
                // all-off, which leaves the defaults unset.
                if (msg.play_vibrate == true && msg.play_lights == true && msg.play_sound == true) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }

                if (msg.play_vibrate == false && msg.play_lights == false && msg.play_sound == false) {
                }

                if (msg.play_vibrate == true && msg.play_lights == false && msg.play_sound == false) {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                }

                if (msg.play_vibrate == false && msg.play_lights == true && msg.play_sound == false) {
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                }

                if (msg.play_vibrate == false && msg.play_lights == false && msg.play_sound == true) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                }

                if (msg.play_vibrate == true && msg.play_lights == true && msg.play_sound == false) {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }

                if (msg.play_vibrate == true && msg.play_lights == false && msg.play_sound == true) {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                }

                if (msg.play_vibrate == false && msg.play_lights == true && msg.play_sound == true) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                }

                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                nm.notify(MSG_COUNT, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断本应用是否有正在运行的任务
     *
     * @param context
     * @return
     */
    private boolean isRunning(Context context) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            // A task counts only when both its top and base activity belong to this package; up to
            // 100 tasks are checked.
            if (info.topActivity.getPackageName().equals(NAME_PACKAGE)
                    && info.baseActivity.getPackageName().equals(NAME_PACKAGE)) {

                isRunning = true;

                break;
            }
        }

        return isRunning;
    }
}
