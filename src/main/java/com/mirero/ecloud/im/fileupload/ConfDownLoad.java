/*
 * Downloads one conference file for a list row and reports progress, success and failure to a
 * Handler supplied by the caller. The constructor builds a signed download URL and a save path
 * from the file model and shows the row's progress bar. startDownLoad then posts that URL through
 * xUtils, which saves the body to the path. Each message carries the row's progress bar so the
 * handler can update the right view. On success, the saved path is recorded against the file's
 * chat id before the handler is told.
 */
package com.mirero.ecloud.im.fileupload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.WxRetrofitUtil;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 会议文件下载使用类
 */

public class ConfDownLoad {

    /**
     * Found inside convertView and passed as Message.obj in every message sent to the handler.
     */
    private ProgressBar progressBar;
    private Context context;
    private View convertView;
    private Handler downloaderHandler;
    private int position;
    private ChatFileModel contentModel;
    /**
     * Base download URL; the constructor appends the query string to it.
     */
    private String url = WxRetrofitUtil.FileBaseURL + "cloudFilesService/download";
    /**
     * Folder prefix for saved conference files; the constructor appends the file's name to it.
     */
    private String savePath = FileHelper.Conf_File;

    public ConfDownLoad(View convertView, Context context, int position, final ChatFileModel contentModel, final Handler downloaderHandler) {
        this.convertView = convertView;
        this.context = context;
        this.position = position;
        this.contentModel = contentModel;
        progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_chat_item_file);
        this.downloaderHandler = downloaderHandler;
        // Only the last path element of the file name is kept, so a name such as a/b/report.pdf is
        // saved as report.pdf under the conference folder.
        savePath += new File(String.valueOf(contentModel.getFileName())).getName();
        // One timestamp, in seconds, is used for t, for guid and as the signature input, so all
        // three agree. For a time of 5,999 ms, each becomes 5.
        long time = System.currentTimeMillis();
        progressBar.setVisibility(View.VISIBLE);
        url += "?token=" + contentModel.getChatid();
        url += "&userid=" + ECloudApp.i().getLoginInfo().getUserid();
        url += "&t=" + time / 1000;
        url += "&guid=" + time / 1000;
        // The mdkey signature is computed from the user id and the same seconds value that is sent
        // as t.
        url += "&mdkey=" + Const.getConfWXmd5(ECloudApp.i().getLoginInfo().getUserid(), time / 1000 + "");
        url += "&type=2";
        url += "&conferenceId=" + contentModel.getConfId();
        // 只记录不带令牌和签名的地址
        DBLog.lnLog("会议文件下载链接===》》》" + url.substring(0, url.indexOf("?token=")));
    }

    /**
     * Starts the asynchronous POST, whose callbacks follow. Call this after construction; the URL
     * is not rebuilt between calls.
     */
    public void startDownLoad() {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        x.http().post(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Message what 1 carries the bytes received so far in arg1 and the progress bar in
                // obj. The total is not sent.
                Message m = downloaderHandler.obtainMessage();
                m.what = 1;
                m.arg1 = (int) current; //已经下载的数量
                m.obj = progressBar;
                downloaderHandler.sendMessage(m);
            }

            @Override
            public void onSuccess(File result) {
                DBLog.lnLog("====>>>>下载成功");
                //更新数据库
                ConferenceDAO.getInstance().insertFilePath2ConfFile(contentModel.getChatid(), savePath);
                Message m = downloaderHandler.obtainMessage();
                // Message what 5 marks success; arg2 holds the list position so the handler knows
                // which row finished.
                m.what = 5;
                m.obj = progressBar;
                m.arg2 = position;
                downloaderHandler.sendMessage(m);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DBLog.lnLog(">>>>>>>>>>>>下载失败===" + ex.getMessage());
                Message m = downloaderHandler.obtainMessage();
                // Message what 2 marks failure. Only the progress bar is sent, with no position.
                m.what = 2;
                m.obj = progressBar;
                downloaderHandler.sendMessage(m);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
