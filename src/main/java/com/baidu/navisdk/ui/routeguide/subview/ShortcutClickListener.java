/*
 * Shows the map layer through the view controller when the shortcut button is clicked, after
 * logging a statistics event with the owner's context.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ShortcutClickListener implements View.OnClickListener {
    final SearchBarView owner;

    ShortcutClickListener(SearchBarView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        BNStatisticsManager.onEvent(owner.context, "10146", "10146");

        RGViewController.getInstance().showMapLayer();
        NBSEventTraceEngine.onClickEventExit();
    }
}
