/*
 * Handles the search bar's map-mode button by logging a statistics event and sending the
 * route-guide state machine a message chosen by the owner's current mode. The timers are reset
 * first so the click counts as interaction. In each case the event ID logged depends on whether
 * BNavConfig.pRGLocateMode is 2.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class MapModeClickListener implements View.OnClickListener {
    final SearchBarView owner;
    final Context context;

    MapModeClickListener(SearchBarView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // 点击事件算一次交互
        RGViewController.getInstance().resetAutoScaleTimer();
        RGViewController.getInstance().resetAutoQuitWorkTimer(5000);

        // owner.mode picks the message: 1 sends the 3D car-heading-up click, 2 the 2D north-up
        // click and 3 the back-to-car-position click; any other value does nothing beyond the
        // timer resets.
        switch (owner.mode) {

        case 1: {
            if (BNavConfig.pRGLocateMode == 2) {
                BNStatisticsManager.onEvent(context, "10121", "10121");
            } else {
                BNStatisticsManager.onEvent(context, "10127", "10127");
            }

            RouteGuideFSM.getInstance().run("[3D车头向上]按钮点击");
            break;
        }

        case 2: {
            if (BNavConfig.pRGLocateMode == 2) {
                BNStatisticsManager.onEvent(context, "10123", "10123");
            } else {
                BNStatisticsManager.onEvent(context, "10129", "10129");
            }

            RouteGuideFSM.getInstance().run("[2D正北]按钮点击");
            break;
        }

        case 3: {
            // In mode 3 during a surrounding search, the click exits that search instead, so no
            // statistics event is logged and no state-machine message is sent.
            if ("SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
                owner.exitSpaceSearch();
                break;
            }

            if (BNavConfig.pRGLocateMode == 2) {
                BNStatisticsManager.onEvent(context, "10120", "10120");
            } else {
                BNStatisticsManager.onEvent(context, "10126", "10126");
            }

            RouteGuideFSM.getInstance().run("[回车位]按钮点击");
            break;
        }

        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
