/*
 * A click listener that finishes the held ShowBigContentActivity, wrapping the call between the
 * click-tracing engine's enter and exit hooks.
 */
package com.mirero.ecloud;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ShowBigContentCloseListener implements View.OnClickListener {
	final ShowBigContentActivity activity;

	ShowBigContentCloseListener(ShowBigContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		this.activity.finish();
		NBSEventTraceEngine.onClickEventExit();
	}
}
