/*
 * Starts playback on the activity's player view once it is prepared, and when a video ends it
 * loads the same file path into the view again.
 */
package com.mirero.ecloud.im.video;

class PlayerCallback implements TextureVideoView.MediaPlayerListener {
    final VideoPlayerActivity videoPlayerActivity;

    PlayerCallback(VideoPlayerActivity videoPlayerActivity) {
        this.videoPlayerActivity = videoPlayerActivity;
    }

    @Override
    public void onVideoPrepared() {
        videoPlayerActivity.mPlayerView.play();
    }

    @Override
    public void onVideoEnd() {
        videoPlayerActivity.mPlayerView.setDataSource(videoPlayerActivity.playerFilePath);
    }
}
