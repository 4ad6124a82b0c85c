/*
 * Handles taps on the player: a tap during playback closes the activity, and any other tap hides
 * the play icon and loads the file into the player view.
 */
package com.mirero.ecloud.im.video;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class PlayerClickListener implements View.OnClickListener {
    final VideoPlayerActivity videoPlayerActivity;

    PlayerClickListener(VideoPlayerActivity videoPlayerActivity) {
        this.videoPlayerActivity = videoPlayerActivity;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the handler body so the tap is recorded as one traced
        // click event.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (videoPlayerActivity.mPlayerView.isPlaying()) {
            videoPlayerActivity.finish();
        } else {
            videoPlayerActivity.ivVideoPlayerIcon.setVisibility(View.GONE);
            videoPlayerActivity.mPlayerView.setDataSource(videoPlayerActivity.playerFilePath);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
