/*
 * Recalculates the route from the car's current position to the destinations still left. It reads
 * the remaining destinations from the route planner, builds a list that starts with a node at the
 * car point and hands that list back to the planner.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.routeguide.control.RGLocationController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

class RoutePlanClickListener implements View.OnClickListener {
    final SearchBarView owner;

    RoutePlanClickListener(SearchBarView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        ArrayList<RoutePlanNode> remainedNodeList = BNRoutePlaner.getInstance().getRemainedDestList();

        int remainedNodeCount = remainedNodeList.size();
        // Only 1 to 4 remaining destinations are accepted; with none or more than four, the click
        // does nothing.
        if (remainedNodeCount < 1 || remainedNodeCount > 4) {
            // Each early return calls the exit hook first, so every onClickEventEnter stays paired
            // with an onClickEventExit.
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        GeoPoint startPt = RGLocationController.getInstance().getCarPoint();
        if (!startPt.isValid()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        // 以当前车点为起点重新算路
        RoutePlanNode startNode = new RoutePlanNode(startPt, 1, null, null);

        ArrayList<RoutePlanNode> dstNodeList = new ArrayList<>();
        dstNodeList.add(startNode);

        for (int i = 0; i < remainedNodeList.size(); ++i) {
            RoutePlanNode node = remainedNodeList.get(i);
            // Null entries and nodes without set data are dropped: with 3 remaining nodes of which
            // one has no data, the planner receives the start node plus 2.
            if (node != null && node.isNodeSettedData()) {
                dstNodeList.add(node);
            }
        }

        BNRoutePlaner.getInstance().setPointsToCalcRoute(dstNodeList, 3);
        NBSEventTraceEngine.onClickEventExit();
    }
}
