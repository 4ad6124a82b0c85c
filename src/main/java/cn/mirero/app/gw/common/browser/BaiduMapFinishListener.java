/*
 * Click listener that closes the given map activity, placing the finish call between the trace
 * engine's enter and exit calls.
 */
package cn.mirero.app.gw.common.browser;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class BaiduMapFinishListener implements View.OnClickListener{
  final BaiduMapActivity activity;
  BaiduMapFinishListener (BaiduMapActivity activity) {
    this.activity = activity;
  }
  public void onClick(View view) {
	  NBSEventTraceEngine.onClickEventEnter(view, this);
    activity.finish();
    NBSEventTraceEngine.onClickEventExit();
  }
}
