/*
 * Drives press-and-hold video recording from touch events on a view. Pressing shows a hint toast
 * that stays up and starts recording to the activity's file path. Sliding more than 30 pixels
 * above the view deletes the file and stops recording. Lifting the finger hides the toast, then
 * either posts message 1 to the activity's handler or, for a recording that is too short, deletes
 * the file and shows a short toast.
 */
package com.mirero.ecloud.im.video;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

import java.io.File;

class VideoTouchListener implements View.OnTouchListener {
    final VideoActivity videoActivity;

    VideoTouchListener(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event_press) {
        // 按下
        if (event_press.getAction() == MotionEvent.ACTION_DOWN) {
            // 创建 toast
            videoActivity.toast_press = Toast.makeText(ECloudApp.getAppInstance(), R.string.towards_remove_cancel, 1);
            // Both gravity flags are the same, so the toast is centred and moved 200 pixels down.
            videoActivity.toast_press.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 200);// 向下偏移 200 像素
            //让 toast 一直显示
            videoActivity.showUntilCancel();
            //按住时就开始录制视频文件
            videoActivity.mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

                @Override
                public void onRecordFinish() {
                    // When the recorder finishes by itself, it posts the same message 1 that a
                    // long enough lift sends.
                    videoActivity.handler.sendEmptyMessage(1);
                }
            }, videoActivity.videoFilePath);
            // 在 ACTION_MOVE 里监听坐标变化
        } else if (event_press.getAction() == MotionEvent.ACTION_MOVE) {
            // 判断手指向上移动滑动距离
            if (event_press.getY() < -30) {
                // getY is relative to the view's top, so a value below -30 means the finger is
                // more than 30 pixels above it; every move event past that point runs this branch
                // again.
                videoActivity.toast_press.setText(R.string.undo_cancel);
                videoActivity.toast_press.setDuration(1000);
                //让 toast 一直显示
                videoActivity.showUntilCancel();
                // 上滑取消：删除录制文件并停止录制
                if (null != videoActivity.mRecorderView.getVecordFile()) {
                    new File(videoActivity.mRecorderView.getVecordFile()).delete();
                }
                videoActivity.mRecorderView.stop();
            }
            // ACTION_UP 是用户抬起手指
        } else if (event_press.getAction() == MotionEvent.ACTION_UP) {
            // 释放手指前隐藏 toast_press 提示
            if (videoActivity.toast_press != null) {
                videoActivity.toast_press.cancel();
                videoActivity.toast_press = null;// 经 cancel 过的 toast 以为不能再显示所以将其释放
            }
            // 如果录制文件存在就根据录制时长决定发送或丢弃
            File moveFile = new File(
                    videoActivity.mRecorderView.getVecordFile());
            if (moveFile.exists()) {
                // Message 1 is sent only for a count above 1: a count of 2 sends it, while 1 or 0
                // deletes the file and shows the too-short toast.
                if (videoActivity.mRecorderView.getTimeCount() > 1) {
                    // 录制时长足够，通知界面处理录制结果
                    videoActivity.handler.sendEmptyMessage(1);
                } else {
                    // 直接停止并删除录制文件
                    if (null != videoActivity.mRecorderView.getVecordFile()) {
                        new File(videoActivity.mRecorderView.getVecordFile()).delete();
                    }
                    videoActivity.mRecorderView.stop();
                    // 创建提示录制时间太短 toast
                    Toast	toast_short = Toast.makeText(ECloudApp
                            .getAppInstance(), R.string.recording_time_is_too_short, Toast.LENGTH_SHORT);
                    toast_short.setGravity(Gravity.BOTTOM | Gravity.CENTER,
                            0, 0);
                    toast_short.show();
                }
            }
        }
        // Returning false passes each event on to the view's own onTouchEvent; the move and up
        // events reach this listener only while that view takes the gesture.
        return false;
    }
}
