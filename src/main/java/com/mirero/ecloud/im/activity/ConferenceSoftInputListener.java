/*
 * Click handler that opens the soft keyboard for ConferenceModifyActivity only when isSoftShowing
 * reports it hidden, so taps while it is already open do nothing.
 */
package com.mirero.ecloud.im.activity;

import android.view.View;

class ConferenceSoftInputListener implements View.OnClickListener {
    final ConferenceModifyActivity activity;

    ConferenceSoftInputListener(ConferenceModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isSoftShowing()) {//显示出软键盘
            activity.showSoftInput();
        }
    }
}
