/*
 * Uploads one voice file on a background thread and reports through a FileUploader.UploadListener.
 * upload builds request parameters from the user id and file through RobotRequest, reports
 * progress 0, and posts the file. It then calls onSuccess with a non-null result, or onError
 * otherwise. cancel can run from another thread: it raises a volatile flag, calls onCancel at
 * once, closes any non-null stream and socket fields and interrupts the worker. The flag then
 * stops the worker from reporting anything further.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class RobotVoiceFileUploader {
    private Thread uploadThread;
    /**
     * Volatile so the worker sees a cancel made on another thread.
     */
    private volatile boolean cancelled = false;
    private Socket socket = null;
    private InputStream fs = null;
    private OutputStream out = null;
    private InputStream is = null;
    private final FileUploader.UploadListener listener;
    private Context context;

    public RobotVoiceFileUploader(FileUploader.UploadListener listener, int fileSize, Context ctx) {
        this.listener = listener;
        this.context = ctx;
    }

    /**
     * Cancels uploading.
     */
    public void cancel() {
        // Set first, so a post that returns or fails after this point reports nothing more.
        cancelled = true;
        listener.onCancel();

        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fs != null) {
            try {
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // uploadThread is assigned only in upload, so cancel must follow a call to upload.
        uploadThread.interrupt();
    }

    /**
     * Starts a new separated thread to upload the given voice file.
     *
     * @param userid   Id of the user the voice file belongs to.
     * @param fileName Path of file to be uploaded.
     */
    public void upload(final String userid, final String fileName) {
        // Reset so an uploader reused after cancel reports its next result.
        cancelled = false;
        uploadThread = new Thread() {

            @Override
            public void run() {
                String str = RobotRequest.CreateVoiceParms(userid + "", new File(fileName));
                try {
                    // The only progress value this class reports.
                    listener.onTransferred(0);
                    String result = RobotRequest.post(str, new File(fileName), context);
                    // A null result or an IOException is reported as onError unless cancelled.
                    if (cancelled) {
                        return;
                    }
                    if (result != null) {
                        listener.onSuccess(result);
                    } else {
                        listener.onError();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!cancelled) {
                        listener.onError();
                    }
                }
            }
        };
        uploadThread.start();
    }

    public interface UploadListener {
        /**
         * Invoked to deliver uploading progress.
         *
         * @param progress Uploading progress.
         */
        void onTransferred(int progress);

        /**
         * - Upload failed.
         */
        void onError();

        /**
         * - Cancelled.
         */
        void onCancel();

        /**
         * - Upload succeeded.
         */
        void onSuccess(String responseCode);
    }
}
