/*
 * A broadcast receiver that closes the KeepLiveActivity it was built with whenever any broadcast
 * reaches it, after writing a line to standard output.
 */
package cn.mirero.app.gw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KeepLiveFinishReceiver extends BroadcastReceiver {
    final KeepLiveActivity activity;

    KeepLiveFinishReceiver(KeepLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("-------------KeepLiveActivity>>>>>>>>>>>>>>finish");
        activity.finish();
    }
}
