/*
 * Records microphone audio into AMR files with pause support, and joins the paused segments into
 * one file on stop. startRecord opens a new segment file and recorder, and pauseRecord stops the
 * recorder and appends the segment to nameList. stopRecord either returns the single file's path
 * or merges the list with mergeFiles3 and deletes the segments. A one-second timer counts up in
 * second and calls stopRecordAmr on the UI thread once recordTime is reached. Recorder, timer,
 * flags, counter and list are static and shared by all instances; file and callbackContext belong
 * to one instance.
 */
package cn.mirero.app.gw.common.plugins;

import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import cn.mirero.app.gw.view.util.ToastUtil;

import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDRecordPlugin extends CordovaPlugin {

    /**
     * Non-null only while a segment is being recorded; startRecordAmr and pauseRecordAmr test it
     * to decide whether to act.
     */
    private static MediaRecorder mediaRecorder;
    private static Timer timer;

    /**
     * Set by the first pause of a session and cleared by stopRecordAmr; it tells stop that there
     * are segments to merge.
     */
    private static boolean isPause = false;
    /**
     * True while paused and not yet resumed; it also picks the toast texts in start and stop.
     */
    private static boolean isThePause = false;

    /**
     * Reset only by stopRecordAmr and the timer's limit branch, so it counts the total across all
     * segments of a session while the timer is cancelled during pauses.
     */
    private static int second = 0;

    private static ArrayList<File> nameList;

    /**
     * Limit in seconds, default 60. A startRecord with arguments overwrites it, and later calls
     * without arguments keep the last value.
     */
    private static int recordTime = 60;

    /**
     * Segment being recorded or last recorded; pause and stop add it to nameList, and
     * deleteListRecord(true) deletes it.
     */
    private File file;
    public CallbackContext callbackContext;
    private static String formatStr = ".aac";

    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext)
            throws JSONException {

        this.callbackContext = callbackContext;
        if (action != null) {

            if (action.equals("startRecord")) {

                int format = 0;

                if (nameList == null) {
                    nameList = new ArrayList<File>();
                }
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // Both values arrive as strings in the first argument object, for example
                        // {"format":"1","recordTime":"30"}; a missing key or non-numeric text
                        // throws out of execute.
                        format = Integer.valueOf(jsonObject.getString("format"));
                        recordTime = Integer.valueOf(jsonObject.getString("recordTime"));
                    }
                }

                formatStr = format == 2 ? ".amr" : format == 1 ? ".wav" : ".aac";

                // 此处强制处理为amr
                formatStr = ".amr";

                if (formatStr.equals(".amr")) {
                    startRecordAmr();
                }
            } else if (action.equals("pauseRecord")) {  //暂停
                pauseRecordAmr();
            } else if (action.equals("stopRecord")) {   //停止
                stopRecordAmr();
            }

        }

        return true;
    }


    // 开始
    private void startRecordAmr() {
        // A second start while recording is ignored and sends no result for that call.
        if (mediaRecorder == null) {
            // Clearing this marks the session as resumed, so a later stop also merges the segment
            // now starting.
            isThePause = false;
            start();
        }
    }


    // 暂停
    private void pauseRecordAmr() {
        // Pausing while no recorder is active does nothing and leaves the call unanswered.
        if (mediaRecorder != null) {
            // 将当前录好的音节暂存，但并不合并
            nameList.add(file);
            System.out.println("-----------pauseRecord>>>>>>>>>>file.getPath：  " + file.getPath());
            System.out.println("-----------pauseRecord>>>>>>>>>>nameList长度：  " + nameList.size());

            isPause = true;
            isThePause = true;
            stop();
            callbackContext.success();
        }
    }

    // 停止录音并合成
    private void stopRecordAmr() {

        // Pause does not reset the counter, so the recordTime limit covers a whole session; for
        // example 40 s, a pause, then 20 s more reaches a limit of 60.
        second = 0;
        if (isPause) { // 点过暂停
            isPause = false;
            if (isThePause) { // 暂停后未继续录音
                // 不添加最后一次的文件名
                mergeFiles3(nameList, false);
            } else { // 暂停后又继续录音，直接点了停止

                // 将当前录好的音节并入列表中，开始合并
                nameList.add(file);

                // 停止当前录音
                stop();

                // 开始合并
                mergeFiles3(nameList, true);   // true 表示删除当前录好的音节文件
            }
            // Clearing both flags returns the plugin to the never-paused state for the next
            // session.
            isThePause = false;
        } else {  // 没点过暂停
            // Without a pause there is only one file, so its path is returned with nothing to
            // merge.
            stop();
            callbackContext.success(file.getPath());
        }
    }

    /**
     * Creates the timer first, then a new timestamped file and recorder, and finally sends a kept
     * result with the file path on the startRecord callback.
     */
    private void start() {

        // 定时
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, which is why the stop is posted to the UI thread
                // below.
                second++;
                System.out.println("-----------TimerTask>>>>>>>>>>" + second);
                // The first tick fires one second after scheduling, so with recordTime 60 and no
                // pause the 60th tick stops the recording.
                if (second >= recordTime) {
                    // 到时在主线程停止（Toast 与回调都在主线程）
                    cancel();
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            stopRecordAmr();
                        }
                    });
                    second = 0;
                }
            }
        };

        timer = new Timer();
        // A 1000 ms delay and a 1000 ms period give one tick per second.
        timer.schedule(timerTask, 1000, 1000);

        try {

            // 准备工作
            file = new File(getSDPath(), "wandaOAVoice_"
                    + System.currentTimeMillis() + formatStr);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // AMR narrow-band is used for both the container and the encoder. The calls run in the
            // order MediaRecorder requires: source, format, encoder, output file, prepare, start.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());//设置录制好的音频文件保存路径
            mediaRecorder.prepare();

            // 录音
            mediaRecorder.start();

            // 提示
            ToastUtil.makeText(cordova.getActivity(), isThePause ? "继续录音..." : "开始录音...",
                    Toast.LENGTH_SHORT).show();

            // 保留回调：到时自动停止时，录好的文件路径也由这次 startRecord 的回调交给页面
            PluginResult result = new PluginResult(PluginResult.Status.OK, file.getPath());
            // Keeping the callback lets the same callback be answered again later by pause, stop
            // or the timer-driven stop.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (IOException e) {
            e.printStackTrace();
            timer.cancel();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            callbackContext.error(e.toString());
        }
    }


    // 停止录音
    protected void stop() {
        // Does nothing when no recorder is active, so calling it after a pause or from onDestroy
        // only resets state.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;

            if (timer != null) {
                timer.cancel();
            }

            // Shows the pause text when pausing and the stop text otherwise.
            ToastUtil.makeText(cordova.getActivity(), isThePause ? "暂停录音..." : "停止录音...",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the external storage root when it is mounted and the app cache otherwise. It creates a
     * fixed voice subfolder there and returns its path with a trailing slash, so callers append a
     * file name directly.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        } else {
            sdDir = cordova.getActivity().getCacheDir(); // 直接存在Cache里面
        }
        isFolderExists(sdDir.toString() + "/WandaOAVoice/");
        return sdDir.toString() + "/WandaOAVoice/";
    }

    /**
     * mkdir creates only the last directory level and returns false on failure; getSDPath ignores
     * the result.
     */
    boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);

        if (!file.exists()) {
            if (file.mkdir()) {
                return true;
            } else
                return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Stopping first releases the recorder and timer; the flags, the current file and the
        // segment list are then reset, so a later session starts with no pending segments.
        stop();
        isPause = false;
        isThePause = false;
        file = null;
        if (nameList != null) {
            nameList.clear();
            nameList = null;
        }
        super.onDestroy();
    }


    /**
     * Joins files by reading each one whole into a buffer sized by available(). Each file after
     * the first is written without its first 6 bytes, and the segments are then deleted and the
     * path returned.
     */
    public void getInputCollection(
            ArrayList<File> tempFiles, boolean isAddLastRecord) {
        String name = "wandaOAVoice_" + System.currentTimeMillis()
                + formatStr;
        String path = getSDPath() + name;
        System.out
                .println("--------------getInputCollection>>>>>>>>>>>>>path:   "
                        + path);
        File file = new File(getSDPath(), name);

        FileOutputStream fileOutputStream = null;
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileInputStream fileInputStream = null;
        byte[] myByte;
        // If the output can't be opened, nothing is merged, the segments are kept and no result is
        // sent.
        if (fileOutputStream != null) {
            for (int i = 0; i < tempFiles.size(); i++) {
                try {
                    fileInputStream = new FileInputStream(tempFiles.get(i));
                    myByte = new byte[fileInputStream.available()];
                    int length = myByte.length;

                    if (i == 0) {
                        while (fileInputStream.read(myByte) != -1) {
                            fileOutputStream.write(myByte, 0, length);
                        }
                    } else {
                        while (fileInputStream.read(myByte) != -1) {
                            fileOutputStream.write(myByte, 6, length - 6);// 从第七个字节开始读
                        }
                    }
                    fileOutputStream.flush();
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            deleteListRecord(isAddLastRecord);

            callbackContext.success(path);
        }
    }

    // 方法2
    public void mergeFiles2(
            ArrayList<File> tempFiles, boolean isAddLastRecord) {
        String name = "wandaOAVoice_" + System.currentTimeMillis()
                + formatStr;
        String path = getSDPath() + name;
        File realFile = new File(getSDPath(), name);
        try {
            FileOutputStream fos = new FileOutputStream(realFile);
            FileChannel mFileChannel = fos.getChannel();
            for (File f : tempFiles) {
                FileChannel inFileChannel = new FileInputStream(f).getChannel();
                inFileChannel.transferTo(0, inFileChannel.size(), mFileChannel);
                inFileChannel.close();
            }
            fos.close();
            mFileChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteListRecord(isAddLastRecord);

        callbackContext.success(path);
    }

    // 方法3
    public void mergeFiles3(
            ArrayList<File> tempFiles, boolean isAddLastRecord) {

        String name = "wandaOAVoice_" + System.currentTimeMillis()
                + formatStr;
        String path = getSDPath() + name;

        FileOutputStream fos = null;
        RandomAccessFile ra = null;
        try {
            File realFile = new File(getSDPath(), name);
            fos = new FileOutputStream(realFile);

            for (int i = 0; i < tempFiles.size(); i++) {
                ra = new RandomAccessFile(tempFiles.get(i), "r");
                if (i != 0) {
                    // Only the first segment keeps its first 6 bytes, so those bytes appear once
                    // in the output, taken from the first segment.
                    ra.seek(6);
                }
                byte[] buffer = new byte[1024 * 8];
                int len = 0;
                while ((len = ra.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                ra.close();
            }

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            nameList.clear();
            callbackContext.error(e.toString());
            return;
        } finally {
            // Also runs after a success, when both streams are already closed; closing an already
            // closed stream has no effect.
            FileHelper.closeQuietly(ra);
            FileHelper.closeQuietly(fos);
        }

        deleteListRecord(isAddLastRecord);

        callbackContext.success(path);
    }

    /**
     * Deletes each listed segment that still exists and then empties the list. In stopRecordAmr's
     * resumed case, file is already in nameList, so the loop deletes it before the extra delete
     * below.
     */
    private void deleteListRecord(boolean isAddLastRecord) {
        // 删除临时文件
        int size = nameList.size();
        for (int i = 0; i < size; i++) {
            File file = nameList.get(i);
            if (file.exists()) {
                file.delete();
            }
        }
        if (isAddLastRecord) {
            // This is the field, because the loop's local file is out of scope here.
            file.delete();
        }
        // 清空文件名称
        nameList.clear();
    }
}
