/*
 * Sets the user's overdue flag to false through PreferenceServiceUtil once fifteen minutes after
 * timerStart; timerStop cancels the pending task. The static handler binds to the Looper of the
 * thread that loads the class.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.os.Handler;

public class TimerUtil {


    static Handler handler = new Handler();
    static Runnable runnable = null;

    public static void timerStart(final String userName, final Context context) {
        runnable = new Runnable() {
            @Override
            public void run() {
                // timerStop below removes this repost while runnable still refers to this task.
                handler.postDelayed(this, 15 * 60 * 1000);
                PreferenceServiceUtil ps = new PreferenceServiceUtil(context);
                ps.updateisOverdue(userName, false);
                timerStop();
            }
        };
        handler.postDelayed(runnable, 15 * 60 * 1000);
    }

    public static void timerStop() {
        handler.removeCallbacks(runnable);
    }

}
