/*
 * Plays voice clips stored as local files, one at a time, through a single shared MediaPlayer.
 * Each play() first stops the current clip, resets the player and plays the file named by a chat
 * message or a favorite entry. Completion and errors are reported to a callback held only through
 * a weak reference, so the callback does not keep its owner alive. isPlaying and the current item
 * fields are the shared state isPlaySelf reads to tell which item is sounding. setVoiceCallback
 * must run before any play, since the playback and error paths read the weak reference without a
 * null check.
 */
package com.mirero.ecloud.utils;

import android.media.MediaPlayer;
import android.util.Log;

import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.model.ChatContentModel;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class VoicePlayer {
    private MediaPlayer mMediaPlayer = null;
    /**
     * Once the callback's owner is garbage collected, get() returns null and notifications are
     * silently skipped.
     */
    private WeakReference<VoiceCallback> voiceCallbackWref = null;
    private ChatContentModel contentMode;
    /**
     * Set only by the favorite play(); the chat play() clears it, so a non-null value marks a
     * favorite as current.
     */
    private ChatFavoriteModel contentModel;
    private boolean isPlaying;
    private VoicePlayer() {
        mMediaPlayer = new MediaPlayer();
        // Both listeners are attached once here and serve every clip the shared player plays.
        mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
        mMediaPlayer.setOnErrorListener(audioPlayError);
    }

    private static class VoicePlayerHolder {
        private static final VoicePlayer INSTANCE = new VoicePlayer();
    }

    /**
     * The holder class creates the instance on the first call, and class initialization happens
     * only once even across threads.
     */
    public static synchronized VoicePlayer getInstance() {
        return VoicePlayerHolder.INSTANCE;
    }

    /**
     * 处理播放成功后的回调操作
     */
    private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            VoiceCallback voiceCallback = voiceCallbackWref.get();
            if (voiceCallback != null)
                voiceCallback.onPlayCompletion(contentMode);
            isPlaying =false;
        }
    };

    /**
     * 处理播放错误的回调操作
     */
    private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // reset() returns the player to the idle state so the next play() can set a new
            // source; returning false makes MediaPlayer call the completion listener too, so
            // onPlayCompletion follows onPlayError.
            mMediaPlayer.reset();
            VoiceCallback voiceCallback = voiceCallbackWref.get();
            if (voiceCallback != null)
                voiceCallback.onPlayError(contentMode);
            isPlaying =false;
            return false;
        }
    };

    public void setVoiceCallback(VoiceCallback callbacl) {
        voiceCallbackWref = new WeakReference<VoiceCallback>(callbacl);
    }


    /**
     * 播放语音文件
     */
    public void play(ChatContentModel contentMode) {
        // Stopping first clears isPlaying; the reset below then makes the stopped player reusable.
        if(isPlaying) {
            stop();
        }
        try {
            isPlaying = true;
            this.contentMode = contentMode;
            this.contentModel = null;
            // MediaPlayer accepts a data source only in the idle state, which reset() guarantees
            // whatever state the last clip left.
            mMediaPlayer.reset();
            File file = new File(contentMode.getAttachment());
            FileInputStream fis = new FileInputStream(file);
            try {
                // The player takes its own copy of the descriptor, so the stream can be closed in
                // finally once these calls return; prepare() blocks until the clip is ready.
                mMediaPlayer.setDataSource(fis.getFD());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } finally {
                fis.close();
            }
        }
        catch (Exception e) {
            mMediaPlayer.reset();
            isPlaying =false;
            Log.e("VoicePlayer", "播放音频文件出错", e);
            DBLog.writeLoseMesage("播放音频文件出错");
            VoiceCallback voiceCallback = voiceCallbackWref.get();
            if (voiceCallback != null)
                voiceCallback.onPlayError(this.contentMode);
        }
    }

    /**
     * 收藏单独播放
     */
    public void play(ChatFavoriteModel contentMode) {
        if(isPlaying) {
            stop();
        }
        try {
            isPlaying = true;
            this.contentModel = contentMode;
            mMediaPlayer.reset();
            File file = new File(contentMode.getFileattachment());
            FileInputStream fis = new FileInputStream(file);
            try {
                mMediaPlayer.setDataSource(fis.getFD());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } finally {
                fis.close();
            }
        }
        catch (Exception e) {
            mMediaPlayer.reset();
            isPlaying =false;
            Log.e("VoicePlayer", "播放音频文件出错", e);
            DBLog.writeLoseMesage("播放音频文件出错");
            VoiceCallback voiceCallback = voiceCallbackWref.get();
            if (voiceCallback != null)
                voiceCallback.onPlayError(this.contentMode);
        }
    }

    /**
     * Does nothing when no clip is playing and sends no callback; a state error from the player is
     * caught and printed.
     */
    public void stop() {
        if(isPlaying){
            try {
                isPlaying =false;
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only while playing and when the given chat item equals the current one by equals().
     */
    public boolean isPlaySelf(ChatContentModel contentMode) {
        return isPlaying && this.contentMode.equals(contentMode);
    }
    public boolean isPlaySelf(ChatFavoriteModel contentMode) {
        // The null check is needed because the chat play() clears contentModel.
        return isPlaying && this.contentModel != null && this.contentModel.equals(contentMode);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Both methods receive the chat item stored by the last chat play().
     */
    public interface VoiceCallback {

        void onPlayCompletion(ChatContentModel contentMode);

        void onPlayError(ChatContentModel contentMode);
    }

}
