/*
 * Handles a broadcast, which its log calls the boot message, by logging it under the PullService
 * tag. It then reads the push switch from the private login_info preferences, which defaults to on
 * when never saved.
 */
package cn.mirero.app.gw.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.mirero.app.gw.common.util.LogUtil;

/**
 * 开机广播接收器，读取推送开关设置
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.i("PullService", "receive boot message");

        SharedPreferences preferences = context
                .getSharedPreferences("login_info", Context.MODE_PRIVATE);

        // 是否开启推送，默认开启
        boolean isPushSwitch = preferences.getBoolean("push_service_switch",
                true);

        if (isPushSwitch) {
        }
    }

}
