/*
 * Dismisses the search bar's newbie guide overlay on click and stores false under
 * "sp_net_refresh_newbie_guide" in the preferences.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

import com.baidu.navisdk.util.common.PreferenceHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class NewbieGuideDismissListener implements View.OnClickListener {
    final SearchBarView owner;
    final PreferenceHelper preferences;

    NewbieGuideDismissListener(SearchBarView owner, PreferenceHelper preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (owner.newbieGuideView != null) {
            // The view becomes INVISIBLE rather than GONE, so it keeps its layout space; the
            // preference is written only when the guide view exists.
            owner.newbieGuideView.setVisibility(View.INVISIBLE);
            preferences.putBoolean("sp_net_refresh_newbie_guide", false);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
