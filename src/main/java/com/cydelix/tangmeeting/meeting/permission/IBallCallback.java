/*
 * Callback with a no-argument success notification and a click handler that receives a Context.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

public interface IBallCallback {
     void success();
     void ballClick(Context context);
}
