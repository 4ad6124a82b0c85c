/*
 * Contract for managing video views by user id. It covers showing and removing views, and stopping
 * all video, which returns id arrays. It also tracks desktop-share state with its companion id
 * list, picks the camera, reports the view count and wires in a user-list presenter.
 */
package com.cydelix.tangmeeting.meeting.video;

import com.cydelix.tangmeeting.meeting.list.UserListContract;

public interface IViewManager {

    void showVideoView(long userId);

    long[] stopAllVideo();
    long[] stopAllVideoWithoutSettingId();

    void onDesktopShared(boolean isShared);

    void startViewDesktop();

    void setVideoListWithDesktop(long[] ids);

    long[] getVideoListWithDesktop();

    boolean isDesktopShowing();

    long[] getShowingVideoIds();

    void setCurrentCamera(int id);

    int getCurrentCamera();

    void showVideo(long userId);

    void shareMyVideo(boolean openCamera);

    void stopMyVideo();

    void removeVideoView(long userId);

    int getVideoCount();

    void setUserListPresenter(UserListContract.Presenter userListPresenter);
}
