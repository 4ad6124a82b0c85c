/*
 * Handles the search bar's locate button: it counts the click as user interaction by resetting the
 * view controller's timers, then either cancels a surrounding search in progress or repositions
 * the map.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class LocateClickListener implements View.OnClickListener {
    final SearchBarView owner;
    final Context context;

    LocateClickListener(SearchBarView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // 点击事件算一次交互
        RGViewController.getInstance().resetAutoScaleTimer();
        RGViewController.getInstance().resetAutoQuitWorkTimer(5000);

        // While the guidance state machine is in "SpaceSearch", the click only cancels that
        // search; otherwise BNavConfig.pRGLocateMode decides, with 2 choosing locateCar and any
        // other value choosing locateNorth.
        if (!"SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
            if (BNavConfig.pRGLocateMode == 2) {
                owner.locateCar(context);
            } else {
                owner.locateNorth(context);
            }
        } else {
            // 周边搜索中，取消搜索
            owner.cancelSpaceSearch();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
