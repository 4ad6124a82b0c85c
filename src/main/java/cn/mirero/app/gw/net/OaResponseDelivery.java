/*
 * Wraps a Handler so that each command runs on the thread that owns the handler's looper.
 */
package cn.mirero.app.gw.net;

import android.os.Handler;

class OaResponseDelivery {

    private Handler handler;

    public OaResponseDelivery(Handler handler) {
        this.handler = handler;
    }

    public void execute(Runnable command) {
        handler.post(command);
    }
}
