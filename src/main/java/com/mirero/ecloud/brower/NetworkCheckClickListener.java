/*
 * A click listener that asks a browser fragment to check the network.
 */
package com.mirero.ecloud.brower;

import android.view.View;

import cn.mirero.app.gw.common.browser.OaBrowserFragment;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class NetworkCheckClickListener implements View.OnClickListener {

    final OaBrowserFragment fragment;

    NetworkCheckClickListener(OaBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls to NBSEventTraceEngine bracket the network check, so the trace
        // covers exactly that call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        fragment.checkNetWork();
        NBSEventTraceEngine.onClickEventExit();
    }
}
