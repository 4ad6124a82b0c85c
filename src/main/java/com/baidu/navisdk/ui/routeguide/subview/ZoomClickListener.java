/*
 * Handles the zoom-in, zoom-out and reset buttons of a zoom control view. Zooming in or out
 * changes the map scale, logs a statistics event and schedules a delayed restore through the
 * panel's handler, while the reset button only logs and notifies the listener. Each click first
 * cancels any pending restore, so the delay starts over.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.routeguide.control.RGMapController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ZoomClickListener implements View.OnClickListener {
    final ZoomControlView zoomPanel;
    /**
     * The restore runnable last posted to the handler, kept so the next click can remove it; each
     * zoom creates a new one.
     */
    private Runnable pendingRestore;

    ZoomClickListener(ZoomControlView owner) {
        this.zoomPanel = owner;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // 点击时若有自动复位，则取消并重新开始计数
        zoomPanel.handler.removeMessages(8);
        zoomPanel.handler.removeCallbacks(pendingRestore);

        if (v == zoomPanel.zoomInView) {
            BNStatisticsManager.onEvent(zoomPanel.context, "10134", "10134");
            // 地图放大
            RGMapController.getInstance().zoomIn();
            // 启动自动复位
            resetZoomDelayed();

            if (zoomPanel.listener != null) {
                zoomPanel.listener.onZoomIn();
                // The state-machine message goes out only when a listener is attached.
                RouteGuideFSM.getInstance().run("[放大缩小]按钮点击");
            }
        } else if (v == zoomPanel.zoomOutView) {
            BNStatisticsManager.onEvent(zoomPanel.context, "10135", "10135");
            // 地图缩小
            RGMapController.getInstance().zoomOut();
            // 启动自动复位
            resetZoomDelayed();

            if (zoomPanel.listener != null) {
                zoomPanel.listener.onZoomOut();
                RouteGuideFSM.getInstance().run("[放大缩小]按钮点击");
            }
        } else if (v == zoomPanel.resetView) {
            BNStatisticsManager.onEvent(zoomPanel.context, "10140", "10140");
            if (zoomPanel.listener != null) {
                zoomPanel.listener.onZoomReset();
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void resetZoomDelayed() {
        pendingRestore = new ZoomRestoreRunnable(this);
        zoomPanel.handler.postDelayed(pendingRestore, BNavigator.MAP_ZOOM_DELAY);
    }
}
