/*
 * Records voice on a background thread in back-to-back segments of at most 60 seconds, and hands
 * each finished file to SendVoiceCallback. startRecordVoice starts the thread, which opens a
 * temporary .amr file through recordVoice and waits on a lock for up to 60 seconds. A timeout
 * sends the segment as 60 seconds and opens the next file. stopRecodeVoice sends the last segment
 * if it lasted 2 seconds or more, and close deletes it instead. The thread and the outer methods
 * share audioFile and voiceRecorder, which recordVoice replaces for each segment.
 */
package com.mirero.ecloud.service;

import com.mirero.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;

public class ChatRecordLongVoice {

    private SendVoiceCallback voiceCallback;
    private String voiceSavePath;
    private VoiceRecorder voiceRecorder;
    private RecordVoiceThread voiceThread;

    private File audioFile;

    public interface SendVoiceCallback {
        // 发语音文件
        public void sendVoice(String recordFilePath, int recordLen, String fileName);
    }

    private class RecordVoiceThread extends Thread {
        private boolean isRunning = true;
        /**
         * Set only by close. It tells run to delete the current file rather than send it.
         */
        private boolean isStop = false;
        private Object object = new Object();
        private long starttime = 0;

        @Override
        public void run() {
            starttime = System.currentTimeMillis();
            recordVoice();
            // recordVoice leaves voiceRecorder null when the file could not be created, so there
            // is nothing to stop or send.
            if (voiceRecorder == null) {
                return;
            }
            while (true) {
                synchronized (object) {
                    try {
                        // Skips the wait when stopVoice or close already ran, so a stop request
                        // made before the wait is not missed.
                        if (isRunning) {
                            object.wait(60000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isStop) {
                        voiceRecorder.measureStop();
                        audioFile.delete();
                        break;
                    }
                    // Still running after the wait means the 60-second limit ran out, so this
                    // segment is sent as 60 seconds and a new one starts at once.
                    if (isRunning) {
                        voiceRecorder.measureStop();
                        sendVoice(60);
                        recordVoice();
                        if (voiceRecorder == null) {
                            break;
                        }
                        starttime = System.currentTimeMillis();
                        continue;
                    } else {
                        // Whole seconds, truncated. A stop after 5.7 s gives 5 and is sent. A stop
                        // after 1.9 s gives 1, which is below 2, so nothing is sent.
                        int len = (int) ((System.currentTimeMillis() - starttime) / 1000);
                        voiceRecorder.measureStop();
                        if (len >= 2) {
                            sendVoice(len);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * 关闭录音线程 保存正在录制的数据
         * */
        public void stopVoice() {
            synchronized (object) {
                isRunning = false;
                object.notify();
            }
        }

        /**
         * 关闭录音线程 删除正在录制的数据
         * */
        public void close() {
            synchronized (object) {
                isRunning = false;
                isStop = true;
                object.notify();
            }
        }
    }

    /**
     * 关闭录音线程 删除正在录制的数据
     * */
    public void close() {
        if (voiceThread != null) {
            voiceThread.close();
        }
    }

    /***
     * @param voiceSavePath 录音文件保存目录
     * @param voiceCallback 录音数据回调处理 用于发送语音
     * **/
    public ChatRecordLongVoice(String voiceSavePath, SendVoiceCallback voiceCallback) {
        this.voiceSavePath = voiceSavePath;
        this.voiceCallback = voiceCallback;
    }

    public void recordVoice() {
        try {
            File iRecAudioDir = new File(voiceSavePath);
            if (!iRecAudioDir.exists()) {
                iRecAudioDir.mkdirs();
            }
            // Each call creates a new, uniquely named file in the directory, so one segment never
            // overwrites another.
            audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
            voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
            voiceRecorder.measureStart();
        } catch (IOException e) {
            e.printStackTrace();
            // Nulling both lets the recording thread see the failure and stop.
            audioFile = null;
            voiceRecorder = null;
        }
    }

    /**
     * 开始录音
     * */
    public void startRecordVoice() {
        voiceThread = new RecordVoiceThread();
        voiceThread.start();

    }

    /**
     * 停止录音,保存数据
     * */
    public void stopRecodeVoice() {
        if (voiceThread != null)
            voiceThread.stopVoice();
    }

    /**
     * Only drops the reference. The thread is not signalled and keeps running until its own wait
     * ends.
     */
    public void destory() {
        voiceThread = null;
    }

    /**
     * 发送语音消息
     */
    public void sendVoice(int recordLen) {
        // Uses whatever audioFile holds now, which is why run calls this before recordVoice
        // replaces the file.
        voiceCallback.sendVoice(audioFile.getAbsolutePath(), recordLen, audioFile.getName());
    }

}
