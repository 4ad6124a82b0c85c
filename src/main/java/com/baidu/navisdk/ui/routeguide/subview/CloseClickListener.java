/*
 * Hides a popup panel's content when its close control is clicked, records a statistics event,
 * tells the panel's listener and hides the tip view if it is showing.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CloseClickListener implements View.OnClickListener {

    final PopupPanelView owner;

    CloseClickListener(PopupPanelView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Nothing happens unless the panel has a listener, so a panel without one stays visible
        // after the click.
        if (owner.listener != null) {
            BNStatisticsManager.onEvent(owner.context, "10222", "10222");
            owner.contentView.setVisibility(View.GONE);
            owner.listener.onCloseClick();

            if (owner.tipView != null && owner.tipView.isShown()) {
                owner.tipView.setVisibility(View.GONE);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
