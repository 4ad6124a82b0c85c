/*
 * Close-click handler for ConferenceModifyActivity: it hides the soft keyboard first, then
 * finishes the activity it was given.
 */
package com.mirero.ecloud.im.activity;

import android.view.View;

class ConferenceCloseListener implements View.OnClickListener{
    final ConferenceModifyActivity activity;

    ConferenceCloseListener(ConferenceModifyActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.hideSoftInput();
        activity.finish();
    }
}
