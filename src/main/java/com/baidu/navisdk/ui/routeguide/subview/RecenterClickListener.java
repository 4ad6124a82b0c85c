/*
 * Recenters the map when the search bar's button is clicked: it resets the auto-scale and
 * auto-quit timers so the click counts as interaction, logs a statistics event and then calls the
 * owner's recenter method.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class RecenterClickListener implements View.OnClickListener {
    final SearchBarView owner;
    final Context context;

    RecenterClickListener(SearchBarView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The handler body sits between onClickEventEnter and onClickEventExit so the click is
        // traced as one event.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // 点击事件算一次交互
        RGViewController.getInstance().resetAutoScaleTimer();
        RGViewController.getInstance().resetAutoQuitWorkTimer(5000);
        BNStatisticsManager.onEvent(context, "10119", "10119");

        owner.recenter();
        NBSEventTraceEngine.onClickEventExit();
    }
}
