package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.FileUploader;
import com.mirero.ecloud.utils.RobotVoiceFileUploader;
import com.mirero.ecloud.utils.VoicePlayer;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener,
        VoicePlayer.VoiceCallback {
    /**
     * Static, so the target decode size is shared by every adapter instance and both handlers.
     */
    private static int mDstWidth;
    private static int mDstHeight;
    private final ListView listView;
    /**
     * Values are SoftReferences, so cached bitmaps may be reclaimed under memory pressure, and a
     * lookup can find an empty reference.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private ChatDAO chatDao;
    private IMessageSendCallBack messageSend;
    private UploaderHandler uploaderHandler;

    private class RobotUploader {
        private final ChatContentModel model;
        private int fileType = 1;

        public RobotUploader(ChatContentModel model, int fileType) {
            this.model = model;
            this.fileType = fileType;
        }

        public void upload() {
            RobotVoiceFileUploader fileupload = new RobotVoiceFileUploader(new FileUploader.UploadListener() {

                @Override
                public void onTransferred(int num) {
                    // Progress is passed as arg1 (and arg2). Posting through the handler keeps
                    // view changes on the handler's thread, whatever thread the listener is called
                    // on.
                    Message message = uploaderHandler.obtainMessage(0, num, num);
                    message.obj = model;
                    uploaderHandler.sendMessage(message);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(String result) {

                    // Code 5 is ignored by UploaderHandler, so the row keeps its current send
                    // state. Only the model's flag is reset to 0 below.
                    Message message = new Message();
                    message.obj = model;
                    message.what = 5;//这里给个新的消息类型，在界面上可以什么都不做，即不改变发送状态
                    uploaderHandler.sendMessage(message);

                    model.setSendflag(0);
                    messageSend.sendRobotClick("您问小万：" + result);

                    if (model.getContenttype() == 7) {
                        final File file = new File(model.getAttachment());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onError() {
                    // The failed flag is set on the model and stored before the message is posted,
                    // so the row and the stored record both show the failure.
                    model.setSendflag(2);
                    chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 1;
                    uploaderHandler.sendMessage(message);
                }
            }, fileType, getContext());
            // A file message (type 4) that already has a remote URL is treated as a resend. The
            // robot uploader passes the user id here rather than the map.
            if (model.getContenttype() == 4 && model.getAttachmentUrl() != null
                    && model.getAttachmentUrl().length() > 0) {// 文件重发
                Map<String, String> map = new HashMap<String, String>();
                map.put("filetype", model.getContenttype() + "");
                map.put("url", model.getAttachmentUrl());
                fileupload.upload(model.getUserid() + "", model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }
        }
    }

    private class Uploader {
        private final ChatContentModel model;
        private int fileType = 1;

        public Uploader(ChatContentModel model, int fileType) {
            this.model = model;
            this.fileType = fileType;
        }

        public void upload() {
            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {

                @Override
                public void onTransferred(int num) {
                    Message message = uploaderHandler.obtainMessage(0, num, num);
                    message.obj = model;
                    uploaderHandler.sendMessage(message);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(String result) {
                    // The returned URL is stored on the model and in the store before
                    // fileMessageSend, so the message that goes out carries the uploaded URL.
                    model.setAttachmentUrl(result);
                    chatDao.updateAttachmentUrl(model.getId(), result);
                    messageSend.fileMessageSend(model);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 2;
                    uploaderHandler.sendMessage(message);

                    // For long-text messages (type 7) the local attachment is deleted only after a
                    // successful upload. On error it stays, so a resend can upload it again.
                    if (model.getContenttype() == 7) {
                        final File file = new File(model.getAttachment());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onError() {
                    // Mark the message failed in memory and in the store first. Message 1 then
                    // shows the send-status icon with a resend listener.
                    model.setSendflag(2);
                    chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 1;
                    uploaderHandler.sendMessage(message);
                }
            }, fileType, getContext());
            // A resend of a file message (type 4) that already has a URL sends its file type and
            // URL along with the upload.
            if (model.getContenttype() == 4 && model.getAttachmentUrl() != null
                    && model.getAttachmentUrl().length() > 0) {// 文件重发
                Map<String, String> map = new HashMap<String, String>();
                map.put("filetype", model.getContenttype() + "");
                map.put("url", model.getAttachmentUrl());
                fileupload.upload(map, model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }
        }
    }

    static class UploaderHandler extends Handler {

        private ListView listView;
        private ChatContentAdapter adapter;
        /**
         * Overwritten on each message; it only holds the model of the message currently being
         * handled.
         */
        private ChatContentModel model;

        UploaderHandler(ListView listView, ChatContentAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            model = (ChatContentModel) msg.obj;
            // getPosition looks the model up in the adapter's list, so the same instance or an
            // equal model must still be in the adapter.
            int position = adapter.getPosition(model);
            int contenttype = model.getContenttype();
            int what = msg.what;
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            // The +1 assumes one list row sits ahead of the adapter's rows, because adapter
            // positions and ListView positions differ by that offset. Example: adapter position 5
            // with first visible list position 3 gives child index 3. A null child means the row
            // is off screen, so nothing is updated.
            View view = listView.getChildAt(position - firstvisiblePosition + 1);
            if (view != null) {
                if (contenttype == 1 || contenttype == 3) {
                    ImageView fileTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
                    TextView fileProgress = (TextView) view.findViewById(R.id.tvImageProgress);
                    if (fileProgress != null) {
                        if (what == 0) {
                            fileTrans.setVisibility(View.VISIBLE);
                            fileProgress.setVisibility(View.VISIBLE);
                            fileProgress.setText(msg.arg1 + "%");
                        } else if (what == 1) {
                            fileTrans.setVisibility(View.INVISIBLE);
                            fileProgress.setVisibility(View.INVISIBLE);
                        } else if (what == 2) {
                            fileTrans.setVisibility(View.INVISIBLE);
                            fileProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                }
                if (what == 1) {
                    ImageView status = (ImageView) view.findViewById(R.id.ivSendStatus);
                    if (status != null) {
                        status.setVisibility(View.VISIBLE);
                        // The resend listener holds this model, so the retry acts on the failed
                        // item.
                        status.setOnClickListener(adapter.new ResendMsgListener(model));
                    }
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.sendProgress);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    static class DownloaderHandler extends Handler {

        private ListView listView;
        private ChatContentAdapter adapter;
        private TextureVideoView videoView;

        DownloaderHandler(ListView listView, ChatContentAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatContentModel model = (ChatContentModel) msg.obj;
            int conenttype = model.getContenttype();
            int position = adapter.getPosition(model);
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            // Same mapping as in UploaderHandler: child index = adapter position - first visible
            // position + 1. A null view skips every branch below.
            View view = listView.getChildAt(position - firstvisiblePosition + 1);
            int what = msg.what;
            if (view != null) {
                if (what == 1) {
                    if (model.getFromToFlag() == 1) {
                        ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                        if (ivDownloadStatus != null) {
                            ivDownloadStatus.setVisibility(View.GONE);
                        }
                    }

                    if (conenttype == 7) {
                        TextView textMessage = (TextView) view.findViewById(R.id.tvChatContent);
                        LinearLayout ll_textContentView = (LinearLayout) view.findViewById(R.id.ll_textContent);
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);

                        boolean showReceipt = model.getReceipt() == 1;
                        adapter.showLongTextMessage(model, textMessage, showReceipt, ll_textContentView);
                        // Redraw the whole list, since the long-text row may have changed height.
                        adapter.notifyDataSetChanged();
                    } else if (conenttype == 1) {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);
                        final ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
                        imageView.setVisibility(View.VISIBLE);

                        File imageFile = new File(model.getAttachment());
                        // The image is decoded to the shared target size. Only non-null bitmaps
                        // are cached, keyed by attachment path. A null bitmap still clears the
                        // image view.
                        final Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
                        if (bitmap != null) {
                            adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        imageView.setImageBitmap(bitmap);
                    } else if (conenttype == 3) {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);

                        videoView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
                        videoView.setVisibility(View.GONE);

                        ImageView ivImageIconNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
                        ivImageIconNomal.setVisibility(View.GONE);

                        final ImageView ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
                        // The video's first frame serves as the thumbnail and is cached under the
                        // video's path, as images are.
                        final Bitmap bitmap = adapter.getFirstFrame(model.getAttachment());
                        if (bitmap != null) {
                            adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        ivImageIco.setImageBitmap(bitmap);
                        ivImageIco.setVisibility(View.VISIBLE);

                        final ImageView ivVideoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
                        ivVideoPlayerIcon.setVisibility(View.VISIBLE);
                    } else if (conenttype == 2) {
                        // Voice items whose text contains "robotResponse" only get the click
                        // handler. The progress bar and unheard marker are left as they are.
                        if (model.getMessage().contains("robotResponse")) {
                            FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);

                            // Creating the inner listener needs the enclosing adapter instance, so
                            // adapter must be non-null here.
                            voiceLayout.setOnClickListener(Objects.requireNonNull(adapter).new VoiceClick(model));
                        } else {
                            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                            progressBar.setVisibility(View.GONE);

                            if (model.getFromToFlag() == 1) {
                                ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                                if (ivNewFlag != null) {
                                    int listenflag = model.getListenflag();
                                    // listenflag 1 means the voice has been heard, so the
                                    // new-message marker is hidden.
                                    ivNewFlag.setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                                }
                            }
                            FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
                            voiceLayout.setOnClickListener(Objects.requireNonNull(adapter).new VoiceClick(model));
                        }
                    } else if (conenttype == 4) {
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_down);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.GONE);
                        Toast.makeText(
                                ECloudApp.getAppInstance(),
                                model.getAttachmentName()
                                        + ECloudApp.getAppInstance().getResources()
                                        .getString(R.string.chat_content_file_down_scuess),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (what == 2) {
                    if (conenttype == 4) {
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_downing);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.VISIBLE);
                        // arg1 carries the download progress for the file progress bar.
                        bar.setProgress(msg.arg1);
                    }

                }

                else if (what == 3) {
                    if (conenttype == 4) {
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_undown);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.GONE);
                        Toast.makeText(
                                ECloudApp.getAppInstance(),
                                model.getAttachmentName()
                                        + ECloudApp.getAppInstance().getResources()
                                        .getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                    }

                    else {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Only received messages (fromToFlag 1) get the retry icon, and its
                        // listener starts the download again.
                        if (model.getFromToFlag() == 1) {
                            ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                            if (ivDownloadStatus != null) {
                                ivDownloadStatus.setVisibility(View.VISIBLE);
                                ivDownloadStatus.setOnClickListener(Objects.requireNonNull(adapter).new ReLoadMsgListener(model));
                            }
                            // A failed voice download hides the unheard marker.
                            if (conenttype == 2) {
                                ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                                if (ivNewFlag != null) {
                                    ivNewFlag.setVisibility(View.GONE);
                                }
                            }
                            // A failed long-text download hides the receipt icon.
                            if (conenttype == 7) {
                                ImageView ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
                                if (ivReceipt != null) {
                                    ivReceipt.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private class ReLoadMsgListener implements View.OnClickListener {

        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel model) {
            contentModel = model;
        }

        @Override
        public void onClick(View v) {
            // Reload only when there is no local attachment path but a remote URL exists.
            // Otherwise the click does nothing.
            if (TextUtils.isEmpty(contentModel.getAttachment()) && TextUtils.isEmpty(contentModel.getAttachmentUrl()) == false) {
                int position = getPosition(contentModel);
                int firstvisiblePosition = listView.getFirstVisiblePosition();
                // Same adapter-to-child mapping as the handlers use. If the row has scrolled away,
                // the download is not started either.
                View view = listView.getChildAt(position - firstvisiblePosition + 1);
                if (view == null) {
                    return;
                }
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                downloadChatContent(contentModel);
            }

        }

    }

    private class ResendMsgListener implements View.OnClickListener {

        private ChatContentModel model;

        public ResendMsgListener(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            showResendDialog(model);
        }

    }
}
