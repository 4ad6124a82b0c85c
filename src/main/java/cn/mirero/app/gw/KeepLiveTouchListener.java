/*
 * A touch listener that finishes the KeepLiveActivity it was built with on any touch event, and
 * returns true so the event is consumed.
 */
package cn.mirero.app.gw;

import android.view.MotionEvent;
import android.view.View;

class KeepLiveTouchListener implements View.OnTouchListener {
    final KeepLiveActivity activity;

    KeepLiveTouchListener(KeepLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.finish();
        return true;
    }
}
