/*
 * Save-click handler for ConferenceModifyActivity. It reads the text from the remark editor when
 * the activity's module is MODULE_REMARK, and from the general editor otherwise. It passes that
 * text to saveResult and only afterwards hides the soft keyboard.
 */
package com.mirero.ecloud.im.activity;

import android.view.View;

class ConferenceSaveListener implements  View.OnClickListener{
    final ConferenceModifyActivity activity;

    ConferenceSaveListener(ConferenceModifyActivity activity) {
        this.activity = activity;
    }

        @Override
        public void onClick(View v) {
            String updateContent = "";
            // module 3 edits the conference remark
            if(activity.module == ConferenceModifyActivity.MODULE_REMARK) {
                updateContent = activity.conferenceRemarkEdit.getText().toString();
            } else {
                updateContent = activity.edit.getText().toString();
            }
            activity.saveResult(updateContent);
            activity.hideSoftInput();
        }
}
