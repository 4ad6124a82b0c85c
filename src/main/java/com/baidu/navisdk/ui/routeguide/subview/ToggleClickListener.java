/*
 * Switches the search bar between its expanded and collapsed states on each click by calling the
 * owner's toggleExpanded inside the click trace enter and exit calls.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ToggleClickListener implements View.OnClickListener {
    final SearchBarView owner;

    ToggleClickListener(SearchBarView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        owner.toggleExpanded();
        NBSEventTraceEngine.onClickEventExit();
    }
}
