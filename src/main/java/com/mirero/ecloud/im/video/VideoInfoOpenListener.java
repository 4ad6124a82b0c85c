/*
 * On click, opens the video list screen with startActivityForResult and request code 0, so its
 * result returns to VideoActivity's onActivityResult.
 */
package com.mirero.ecloud.im.video;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class VideoInfoOpenListener implements View.OnClickListener {
    final VideoActivity videoActivity;

    VideoInfoOpenListener(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        Intent intent = new Intent(videoActivity, VideoInfoListActivity.class);
        videoActivity.startActivityForResult(intent, 0);
        NBSEventTraceEngine.onClickEventExit();
    }
}
