package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.LinkifySpannableUtils;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.VoicePlayer;
import java.io.File;

/**
 * Builds chat rows and handles taps on attachments, voice clips, links and receipts, plus long
 * presses that reply to a user. It also receives download and voice-playback callbacks.
 */
@SuppressLint("NewApi") public class ChatContentAdapter extends ArrayAdapter<ChatContentModel>
        implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

    private VoicePlayer voicePlayer;
    private ChatDAO chatDao;
    private Context mContext;
    /**
     * Holds the message whose voice clip was started last.
     */
    private ChatContentModel voiceContentMode;
    private IMessageSendCallBack messageSend;
    private String fileName = "";

    private class AttachmentClick implements View.OnClickListener {
        private ChatContentModel model;

        public AttachmentClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            // With no local path but a remote URL, the attachment is downloaded. With a local
            // path, it is opened. With neither, the tap does nothing.
            if (TextUtils.isEmpty(model.getAttachment())
                    && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                // With no network the download is refused with a toast, and nothing is queued.
                if(NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // On mobile data the user must confirm before the download starts. Any network
                    // type other than "none" or "mobile" downloads at once.
                    if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(String.format(mContext.getResources().getString(
                                R.string.network_type_hint), model.getAttachmentName()));
                        builder.setTitle(mContext.getResources().getString(R.string.hint));
                        builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadChatContent(model);
                                    }
                                });
                        builder.setNegativeButton(mContext.getResources()
                                .getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        downloadChatContent(model);
                    }
                }

            } else if (!TextUtils.isEmpty(model.getAttachment())) {
                File currentPath = new File(model.getAttachment());

                if (!currentPath.exists()) {
                    Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                } else {
                    String fileName = currentPath.toString();
                    Intent intent = null;
                    try {
                        // Extension lists are checked in this order and the first match wins, so a
                        // suffix listed in two arrays opens with the earlier handler.
                        if (checkEndsWithInStringArray(
                                fileName,
                                getContext().getResources().getStringArray(
                                        R.array.fileEndingImage))) {
                            Intent imageIntent = new Intent(getContext(), ImageViewActivity.class);
                            imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                                    ImageViewActivity.IMAGE_SOURCE_FILE);
                            imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
                                    model.getAttachment());
                            imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                            getContext().startActivity(imageIntent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingWebText))) {
                            // 显示网页
                            intent = OpenFiles.getHtmlFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingPackage))) {
                            // 下载安装 软件
                            intent = OpenFiles.getApkFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingAudio))) {
                            // 播放音频
                            intent = OpenFiles.getAudioFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingVideo))) {
                            // 播放视频
                            intent = OpenFiles.getVideoFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingText))) {
                            // 显示文本文件
                            intent = OpenFiles.getTextFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingPdf))) {
                            // 显示PDF文档
                            intent = OpenFiles.getPdfFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingWord))) {
                            // 显示Word文档
                            intent = OpenFiles.getWordFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingExcel))) {
                            // 显示Excel文档
                            intent = OpenFiles.getExcelFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingPPT))) {
                            // 显示PPT文档
                            intent = OpenFiles.getPPTFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else {
                            // An unknown extension shows the same toast as a failure to start any
                            // of the viewers above.
                            Toast.makeText(getContext(),"无法打开，请安装相应的软件！",Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "无法打开，请安装相应的软件！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private class VoiceClick implements View.OnClickListener {

        private ChatContentModel model;

        public VoiceClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }

            File file = new File(model.getAttachment());
            // A missing or zero-length file stops here, before any player state changes.
            if (!file.exists() || file.length() == 0) {
                Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!TextUtils.isEmpty(model.getAttachment())) {

                // Tapping the message that is already playing stops it. Tapping another one first
                // stops whatever is playing, so only one clip runs at a time.
                if (voicePlayer.isPlaySelf(model)) {
                    stopVoicePlay();
                    voicePlayer.stop();
                } else {
                    if (voicePlayer.isPlaying()) {
                        stopVoicePlay();
                        voicePlayer.stop();
                    }
                    // The "audioincall" preference is false when never set, and it is passed
                    // straight to setSpeakerphoneOn before playback starts.
                    boolean audioPrefer = getContext().getSharedPreferences(
                            getContext().getResources().getString(R.string.packagename),
                            Context.MODE_PRIVATE).getBoolean("audioincall", false);
                    setSpeakerphoneOn(audioPrefer);
                    voiceContentMode = model;
                    // The listen flag is written to the database and also set on the model, so the
                    // row shows it as heard without reloading.
                    chatDao.updateListenFlag(model.getId());
                    model.setListenflag(1);
                    startVoicePlay();
                    voicePlayer.play(model);

                    // A read receipt goes out only for msgType 1, fromToFlag 1 and yhbyReadTag 0.
                    // Setting the tag to 1 afterwards keeps later taps on the same message from
                    // sending it again.
                    if (model.getMsgType() == 1 && model.getFromToFlag() == 1
                            && model.getYhbyReadTag() == 0) {
                        messageSend.sendYhbyRead(model);
                        model.setYhbyReadTag(1);
                    }
                }
            }
        }
    }

    class MyURLSpan extends ClickableSpan {
        private boolean mIsPressed;
        private int mPressedBackgroundColor;
        private int mPressedTextColor;
        private int mNormalTextColor;
        private String subject;
        private ChatContentModel contentModel;
        private int beginIndex = 0;
        private int endIndex = 0;

        MyURLSpan(String part, ChatContentModel model) {
            this.subject = part;
            this.contentModel = model;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 设置链接的显示
            super.updateDrawState(ds);
            // Pressed links draw gray and others blue. A bgColor of 0 keeps the link from painting
            // a background.
            ds.setColor(mIsPressed ? Color.GRAY : Color.BLUE);// 设置链接的文本颜色
            ds.bgColor = 0;
            ds.setUnderlineText(true);
            // 设置是否显示下划线
        }

        @Override
        public void onClick(View view) {// 点击后的动作
            try {
                // With agent_flag 1, the link text is looked up as a user and ChatActivity opens
                // for that user. Otherwise, .pdf and .docx links open in the browser, and any
                // other text goes back through the callback.
                if (contentModel.getAgent_flag() == 1) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    String chatId = chatDao.getUserId(subject);
                    intent.putExtra("chatid", chatId);
                    intent.putExtra("subject", subject);
                    intent.putExtra("origin", 2);
                    intent.putExtra("chattype", 0);
                    getContext().startActivity(intent);
                } else {
                    // 获取用户点击的文本对象
                    // 给外面留个发送的接口
                    if(subject.contains(".pdf") || subject.contains(".docx")){
                        beginIndex = contentModel.getContent().lastIndexOf("http:");
                        endIndex = contentModel.getContent().lastIndexOf("target=\"_blank\">") - 2;
                        String url = contentModel.getContent().substring(beginIndex,endIndex);
                        LinkifySpannableUtils.getInstance().openOaBrowser(url);
                    }else{
                        messageSend.sendRobotClick(subject);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ReceiptClickListener implements View.OnClickListener {

        private ChatContentModel model;

        public ReceiptClickListener(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            messageSend.sendReceipt(model);
        }
    }

    private class AlbumOnLongClick implements View.OnLongClickListener {

        private String username;

        public AlbumOnLongClick(String name) {
            this.username = name;
        }

        @Override
        public boolean onLongClick(View arg0) {
            messageSend.sendReply(this.username);
            // Returning true consumes the long press, so the view's normal click does not also
            // fire.
            return true;
        }
    };

    private class WxChatListener extends ContentObserver {

        // 定义Handler对象
        private Handler handler;

        // 构造方法
        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * 当ContentObserver监控到数据库的内容有改变时，就会执行这个方法
         */
        @Override
        public void onChange(boolean selfChange) {
            // Any change to the observed content is treated as a failed send: the handler gets
            // message 68 and a notice dialog is shown on mContext.
            handler.sendEmptyMessage(68);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示").setMessage("客户服务人员暂时无法提供服务，" + "如有紧急事宜请拨打电话联系(消息未发送成功)");
            builder.setNegativeButton("确定", null);
            builder.show();

            ChatContentModel model = new ChatContentModel();
            model.setSendflag(2);
        }
    }
}
