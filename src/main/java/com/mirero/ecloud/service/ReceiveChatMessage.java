/*
 * Turns incoming chat traffic from the communication service into stored records, UI callbacks and
 * status-bar notifications. save2DB is the main path. It remaps the chat type when the sender is
 * the logged-in user and works out the content type: text with embedded images, forms, recalls,
 * unsupported types, robot replies parsed by parseRobot, or JSON meeting notices. It then saves
 * through ChatDAO, broadcasts to listeners, may call sendNotification, and sends an Out0064
 * acknowledgement. Offline bursts go through the SaveOfflineMessage worker, which buffers messages
 * and saves them in one pass before refreshing the UI once. The fields model, images, content,
 * chatid and ids are scratch state that each save2DB call overwrites.
 */
package com.mirero.ecloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ConfeMemberInfo;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConferenceFile;
import com.mirero.ecloud.model.ConferenceUser;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.ReadedNotice;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.JsonValidator;
import com.mirero.ecloud.utils.ScreenshotRegexp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class ReceiveChatMessage {

    private NotificationManager mNotiManager;
    private ChatDAO chatDAO;
    /**
     * Scratch model that each save2DB call rebuilds. parseRobot writes into this same object, and
     * the conference save methods return it unchanged.
     */
    private ChatContentModel model;
    private CommunicationService communicationService;
    /**
     * Map from image keys to image sources, filled by ScreenshotRegexp.findImages. It is replaced
     * with a new map at the start of each text-parsing call.
     */
    private HashMap<String, String> images;
    private OrganizationDAO orgDao;
    /**
     * Stays null until startSaveOffline runs. While it reports running, saveOffline hands messages
     * to its queue instead of saving them directly.
     */
    private SaveOfflineMessage saveOfflineThread;

    /**
     * Looks up the notification manager through the service's system services and keeps the DAO
     * singletons used by every save path.
     */
    public ReceiveChatMessage(CommunicationService communicationService) {
        this.communicationService = communicationService;
        chatDAO = ChatDAO.getInstance();
        orgDao = OrganizationDAO.getInstance();
        mNotiManager = (NotificationManager) communicationService.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Working text of the message being processed. save2DB assigns it on every type branch before
     * reading it, and saveCollectionDB clears it first, so non-text favorites skip robot parsing.
     */
    private String content = "";


    /**
     * Conversation key set by save2DB: the sender id for one-to-one chat types 0 and 3, and the
     * group id for every other type.
     */
    private String chatid = "";

    /**
     * Row ids returned by chatDAO.saveChatContent. Each one is announced to the open chat screen
     * together with the model's own id.
     */
    private int[] ids;

    /**
     * Marks each notice's chat as read up to the notice timestamp for the logged-in user. For
     * example, with chat "A" open and notices for "A" and "B", only "B" sets the flag. With no
     * chat open, no callback is sent, because currentChatId is empty.
     */
    public void updateReaded2DB(ArrayList<ReadedNotice> msg) {

        boolean bnotify = false;
        for (ReadedNotice notice : msg) {
            chatDAO.updateMessageRead(notice.getChatID(), ECloudApp.getAppInstance().getLoginInfo().getUserid(), notice.getTimestamp());

            if (!TextUtils.isEmpty(communicationService.currentChatId) && !communicationService.currentChatId.equals(notice.getChatID())) {
                bnotify = true;
            }
        }

        //通知界面更新未读标记
        if (bnotify) {
            // One kind-1 callback covers all notices, however many differ from the open chat.
            communicationService.callChatMessageCallback(1, "", 0, 0, 0, 0, "", 0, 0);
        }

    }

    /**
     * 处理当前收藏的消息
     *
     * @param model
     */
    public ChatFavoriteModel saveCollectionDB(ChatFavoriteModel model) {
        int messageType = model.getMsg_type();
        new ChatFavoriteModel();
        // Fresh map and empty text on every call, so images or text left from an earlier call
        // cannot leak in. For message types other than 0, content stays empty and the robot check
        // below is skipped.
        images = new HashMap<String, String>();
        content = "";
        if (messageType == 0) {
            content = model.getMessage();
            content = ScreenshotRegexp.findImages(content, images);

            // A message made only of images (no text left after extraction, at least one image
            // found) becomes an image item, type 1. One image is taken in the map's iteration
            // order. Its source minus the extension becomes the file URL: "abc.jpg" gives URL
            // "abc" and name "abc.jpg".
            if ("".equals(content) && !(images.size() == 0)) {
                model.setMsg_type(1);
                Iterator<String> iterator = images.keySet().iterator();

                if (iterator.hasNext()) {
                    String key = iterator.next();
                    String imgSrc = images.remove(key);
                    content = "";
                    model.setFileurl(imgSrc.substring(0, imgSrc.lastIndexOf(".")));
                    model.setFileName(imgSrc);
                }
            }

        }
        // Robot replies are re-parsed into a separate favorite model, and the parsed fields are
        // copied back. A null file length becomes "0", since the image and video branches set a
        // length but other branches may not.
        if (content.contains("robotResponse")) {
            ChatFavoriteModel contentModel = parseCollectionRobot(content);
            model.setContent(contentModel.getContent());
            model.setMessage(contentModel.getMessage());
            model.setMsg_type(contentModel.getMsg_type());
            model.setFileattachment(contentModel.getFileattachment());
            model.setFileName(contentModel.getFileName());
            model.setFileurl(contentModel.getFileurl());
            model.setFilelen(contentModel.getFilelen());
            if (model.getFilelen() == null) {
                model.setFilelen("0");
            }
        }
        //存人库
        chatDAO.saveSyncCollectionContent(model, ECloudApp.getAppInstance().getLoginInfo().getUserid());
        //通知列表数据发生相应的变化
        try {
            // RemoteCallbackList broadcast. beginBroadcast must always be paired with
            // finishBroadcast, which is why finishBroadcast sits in the finally block, even when a
            // listener call throws.
            int n = communicationService.chatMessageCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                communicationService.chatMessageCallback.getBroadcastItem(i).onMessageReceive(0, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            communicationService.chatMessageCallback.finishBroadcast();
        }
        return model;
    }

    /**
     * 会话变化的时候。把消息存入本地数据库，同时通知会话列表更新显示
     *
     * @param msg消息
     */
    public ChatContentModel save2DB(ChatMessage msg) {


        int messageType = msg.getMessageType();
        // Checked before the type branches so that types this client does not know fall into the
        // placeholder-text branch.
        boolean nonExistedMessageType = !ConstantModel.MessageTypeSet.containsKey(messageType);
        int chattype = msg.getGroupFlag();

        model = new ChatContentModel();
        images = new HashMap<String, String>();

        // When the logged-in user is the sender, one-to-one type 0 becomes 3 and group type 1
        // becomes 4. Discussion type 2 keeps its value, so later steps test the sender id directly
        // for it.
        if (msg.getSenderId() == communicationService.userid) {

            if (chattype == 0) {//消息类型为个人时,设置消息类型为本人的个人消息
                chattype = 3;
            } else if (chattype == 1) {//消息类型为群组时,设置消息类型为本人的群组消息

                chattype = 4;
            } else if (chattype == 2) {//讨论组消息不区分个人还是讨论组
                chattype = 2;
            }
        }

        // Plain text goes through the same image extraction as favorites. A message that is only
        // images is promoted to type 1, using one image as the attachment.
        if (messageType == 0) {
            content = msg.getMessage();
            content = ScreenshotRegexp.findImages(content, images);

            if ("".equals(content) && !(images.size() == 0)) {
                messageType = 1;
                Iterator<String> iterator = images.keySet().iterator();
                if (iterator.hasNext()) {
                    String key = iterator.next();
                    String imgSrc = images.remove(key);
                    content = "";
                    msg.setUrl(imgSrc.substring(0, imgSrc.lastIndexOf(".")));
                    msg.setFilename(imgSrc);
                }
            }

            // Any images still in the map are attached to the model. That is every image when text
            // remains, or the extra images beyond the one used as the attachment.
            if (!(images.size() == 0)) {
                model.setImages(images);
            }
        } else if (messageType == 7) {
            //表单消息
            content = msg.getMessage();
        } else if (messageType == 50) {
            //撤回消息
            content = msg.getMessage();
        } else if (nonExistedMessageType) {
            //当前客户端不支持的类型消息，显示字样："当前版本过低，消息无法显示。"
            content = "当前版本过低，消息无法显示。";
            // Unsupported types are stored as plain text, type 0, showing a fixed "version too
            // old, message cannot be shown" string, so they render like ordinary text.
            messageType = 0;

        } else {
            // Other known types carry no text here. Their attachment URL, name and size come from
            // the message in the plain branch below.
            content = "";
        }

        // Robot detection comes first and JSON detection second, so a robot reply that is also
        // valid JSON is never treated as a meeting notice. parseRobot fills the shared model and
        // returns that same object.
        if (content.contains("robotResponse")) {
            model = parseRobot(content);
        } else if (JsonValidator.validate(content)) {//如果为json格式，显示不出的信息
            try {


                // Very short JSON is only logged as a suspect meeting notice; parsing continues. A
                // missing "msgtype" key throws, and the exception is printed and swallowed.
                if (content.length() < 5) {
                    DBLog.write_V40_Mesage(ECloudApp.getAppInstance().getLoginInfo().getUserid() + "收到下发会议通知有问题===》》》" + content);

                }
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
                int conferenceType = jsonObject.getInt("msgtype");
                if (conferenceType == 0) {
                    model.setContenttype(207);
                } else if (conferenceType == 1) {
                    model.setContenttype(205);
                } else if (conferenceType == 2) {
                    model.setContenttype(201);
                } else if (conferenceType == 3) {
                    model.setContenttype(202);
                } else if (conferenceType == 4) {
                    model.setContenttype(203);
                } else if (conferenceType == 5) {
                    model.setContenttype(204);
                } else if (conferenceType == 6) {
                    model.setContenttype(206);
                }

                model.setContent(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            model.setContent(content);
            model.setContenttype(messageType);
            model.setAttachmentUrl(msg.getUrl());
            model.setAttachmentName(msg.getFilename());
            model.setAttachment("");
            model.setAttachmentSize(msg.getFilesize());
        }

        // These fields are copied for every content branch, after the branch-specific content and
        // type have been set.
        model.setSelfid(communicationService.userid);//本人ID
        model.setUserid(msg.getSenderId());//发送消息的人ID
        model.setChattime(msg.getSendtime());//发送消息的时间
        model.setMsgid(msg.getMessageId());//消息唯一标识
        model.setReceipt(msg.getReceipt());//消息是否加急
        model.setMsgType(msg.getCallreply());//消息是否需要回复
        model.setGrouptime(msg.getGrouptime());//群时间
        model.setSrcMsgid(msg.getScrMessageId());//引用

        // Flag 2 marks the user's own messages, types 3 and 4; everything else gets 1. The sender
        // check further down also covers type 2, which was not remapped.
        if (chattype == 3 || chattype == 4) {
            model.setFromToFlag(2);
        } else {
            model.setFromToFlag(1);
        }

        // For type 3, the chat id is taken from the sender before the sender is replaced by the
        // receiver, and the model's user id is reset to match. Types 1, 2 and 4 use the group id.
        if (chattype == 0) {
            chatid = String.valueOf(msg.getSenderId());
        } else if (chattype == 3) {
            chatid = String.valueOf(msg.getSenderId());
            msg.setSenderId(msg.getReceiverId());//会话列表单聊发送方均为接收方
            model.setUserid(msg.getSenderId());
        } else {

            chatid = msg.getGroupId();
        }


        model.setChatid(chatid);


        // Catches the user's own discussion-group messages (type 2, sender equals self), which the
        // chat-type test above labelled 1.
        if (msg.getSenderId() == communicationService.userid) {
            model.setFromToFlag(2);
        }

        if (msg.getSenderId() == communicationService.userid) {
            model.setReadflag(1);//本人新发的消息设为已读
        } else {
            // A message from someone else is stored as read when its msgtotal is 2. Any other
            // value stores it unread.
            if (msg.getMsgtotal() == 2) {
                model.setReadflag(1);
            } else {
                model.setReadflag(0);//默认接收到的消息为未读消息
            }
        }

        // Saving is skipped only when the id already exists and the (possibly swapped) sender
        // equals the model's self id. A repeated id from another user, for example sender 5 when
        // self is 9, is still saved.
        boolean flag = chatDAO.isExistMsgId(msg.getMessageId(), msg.getSenderId());
        if (!flag || model.getSelfid() != msg.getSenderId()) {
            try {

                // The model's id, read below to gate UI updates, is taken from the model after
                // this save.
                ids = chatDAO.saveChatContent(chattype, model, true);
                // Recall handling runs after the recall record itself is saved. The original
                // message, found through its source id, is rewritten to type 50 with "<name>
                // recalled a message". The name is replaced by the word for "you" when the
                // recaller is the logged-in user or the chat is type 3. Then the conversation's
                // counts are recomputed.
                if (messageType == 50) {
                    //接收消息撤回
                    long msgid = msg.getScrMessageId();
                    String username = chatDAO.getUsername(model.getUserid());
                    int userid = ECloudApp.getAppInstance().getLoginInfo().getUserid();

                    if (model.getUserid() == userid || chattype == 3) {
                        username = "您";
                    }
                    chatDAO.updataContentType(model.getSrcMsgid(), model.getId());
                    chatDAO.updateContent(model.getMsgid() + "", username + "撤回一条信息");
                    chatDAO.updateContenttype(msgid + "", 50, username + "撤回一条信息", chatid, 1);

                    // 更新会话最新列表信息
                    chatDAO.upDateChatMessageCount(model.getChatid());
                }
                // Content type 4, which includes robot video replies, is also saved to the chat
                // file list.
                if (model.getContenttype() == 4) {
                    chatDAO.saveChatFile(model.toChatFileModel());
                }

                // Only live messages (offline flag 0) trigger per-message UI work. Messages saved
                // by the offline worker keep their own flag and are announced once by that worker
                // after the batch.
                if (msg.getOffline() == 0) {
                    //通知会话界面在上方显示该消息

                    try {
                        int n = communicationService.conversationCallback.beginBroadcast();
                        for (int i = 0; i < n; i++) {
                            // Each listener call has its own catch, so one dead remote listener
                            // does not stop the others from receiving the chat.
                            try {
                                communicationService.conversationCallback.getBroadcastItem(i).onChatArrived(chatid, model.getChatContent(), model.getChattime(), model.getContenttype(), model.getGrouptime());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        communicationService.conversationCallback.finishBroadcast();
                    }


                    // UI and notifications need a stored row with a positive id. A notification is
                    // raised only for another user's unread message in a chat whose hide status is
                    // 0.
                    if (model.getId() > 0) {
                        if (msg.getSenderId() != communicationService.userid && chatDAO.getHideStatus(chatid) == 0 && model.getReadflag() == 0) {
                            sendNotification(model.getContenttype(), content, msg.getSenderId(), chattype, chatid);
                        }

                        // If this chat is on screen, it gets a kind-3 callback for the model's row
                        // and for each extra row id. Otherwise an open chat gets a kind-1 refresh,
                        // and content observers of Chat.CONTENT_URI are told to reload.
                        if (!TextUtils.isEmpty(communicationService.currentChatId) && communicationService.currentChatId.equals(chatid)) {
                            communicationService.callChatMessageCallback(3, chatid, 0, 0, 0, 0, "", 0, model.getId());
                            if (ids != null) {
                                for (int j = 0; j < ids.length; j++) {
                                    communicationService.callChatMessageCallback(3, chatid, 0, 0, 0, 0, "", 0, ids[j]);
                                }
                            }
                        } else {
                            //通知会话界面，触发从数据库中装载会话列表
                            if (!TextUtils.isEmpty(communicationService.currentChatId)) {
                                communicationService.callChatMessageCallback(1, "", 0, 0, 0, 0, "", 0, 0);
                            }

                            communicationService.getApplicationContext().getContentResolver().notifyChange(Chat.CONTENT_URI, null);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // 发送消息已收到通知
        int receiverId = msg.getReceiverId();
        long messageId = msg.getMessageId();
        int netId = msg.getNetId();
        Out0064 out = new Out0064(receiverId, messageId, netId);

        communicationService.messenger.send(out);
        return model;

    }


    /**
     * 接收聊天信息转化为会议导入的通讯录
     *
     * @param conferenceuser
     * @return
     */
    public ChatContentModel saveConferenceUserInfo2DB(ConferenceUser conferenceuser) {

        // Stores the contact through the ConferenceDAO singleton. The returned model is whatever
        // save2DB last left in the field, or null before the first save.
        ConferenceDAO conferenceDAO = ConferenceDAO.getInstance();

        conferenceDAO.saveConferenceUserInfo(conferenceuser);

        return model;

    }

    /**
     * 接收聊天信息转化为会议文件的存储信息
     *
     * @param conferenceFile
     * @return
     */
    public ChatContentModel saveConferenceFileInfo2DB(ConferenceFile conferenceFile) {

        // Stores the meeting file record and, like the other conference savers, returns the shared
        // model untouched.
        ConferenceDAO conferenceDAO = ConferenceDAO.getInstance();

        conferenceDAO.saveConferenceFileInfo(conferenceFile);

        return model;

    }

    /**
     * 接收聊天信息转化为会议导入的与会人信息
     *
     * @param member
     * @return
     */
    public ChatContentModel saveConferenceMemberInfo2DB(ConfeMemberInfo member) {

        // Stores the attendee record through ConferenceDAO. No chat model is built here.
        ConferenceDAO conferenceDAO = ConferenceDAO.getInstance();

        conferenceDAO.saveConferenceMemberInfo(member);

        return model;

    }

    /**
     * 同步会议基础信息
     *
     * @param conference
     * @return
     */
    public ChatContentModel sysConference2DB(ConferenceBasicInfo conference) {

        // Syncs the meeting's base record. The return value is the shared model from the last
        // save2DB call, not anything derived from the conference.
        ConferenceDAO conferenceDAO = ConferenceDAO.getInstance();

        conferenceDAO.sysConferenceBaseInfo(conference);

        return model;

    }

    public void saveOffline(ChatMessage im) {
        // While the worker runs, messages are queued for the batch. Otherwise the message is saved
        // as live (offline 0), so it gets the normal per-message UI updates and notification.
        if (saveOfflineThread != null && saveOfflineThread.isRunning()) {
            this.saveOfflineThread.saveOfflineMessage(im);
        } else {
            im.setOffline(0);
            save2DB(im);
        }

    }

    public void startSaveOffline(int offlinemsgtotal) {
        // Each call creates and starts a new worker. The given total is only a starting value;
        // each dequeued message replaces it with its own total.
        this.saveOfflineThread = new SaveOfflineMessage(offlinemsgtotal);
        this.saveOfflineThread.start();
    }

    /**
     * Must follow startSaveOffline, since it uses the worker that call creates. It only wakes the
     * worker; if the queue is empty at that moment, the worker stops collecting and saves what it
     * has.
     */
    public void stopSaveOffline() {
        this.saveOfflineThread.stopSaveOfflineMessage();
    }

    /**
     * Worker that collects offline messages, saves them in one pass, saves late arrivals, then
     * refreshes the UI and posts at most one notification. isRunning is volatile because other
     * threads read it through isRunning(). waittime is 0 (wait without limit) until the first
     * message arrives and 10 000 ms after that.
     */
    private class SaveOfflineMessage extends Thread {

        private int offlinemsgcount;
        private int offlinemsgtotal;
        private Vector<ChatMessage> queue;
        private int waittime = 0;
        private volatile boolean isRunning;

        public SaveOfflineMessage(int offlinemsgtotal) {

            this.queue = new Vector<ChatMessage>();
            this.isRunning = true;
            this.offlinemsgtotal = offlinemsgtotal;
        }

        @Override
        public void run() {
            ChatMessage msg = null;
            ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
            ChatContentModel offlineModel = null;

            isRunning = true;
            while (isRunning) {
                synchronized (queue) {
                    // The first wait has no time limit. After a message has been taken, each wait
                    // lasts at most 10 seconds. Waking to an empty queue, through a timeout or
                    // stopSaveOfflineMessage, ends collection.
                    if (queue.isEmpty()) {
                        try {
                            if (waittime == 0) {
                                queue.wait();
                            } else {
                                queue.wait(waittime);
                            }
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (!queue.isEmpty()) {


                        // Each message's own total replaces the expected count, so the most
                        // recently dequeued message decides when collection ends.
                        msg = queue.remove(0);
                        offlinemsgtotal = msg.getOfflinemsgtotal();
                        waittime = 10000;
                    } else {
                        break;
                    }
                }


                messageList.add(msg);
                offlinemsgcount++;
                // With total 3, the loop stops right after the third message, and later arrivals
                // stay queued for the drain step. Because the count starts at 1, a total of 0
                // never matches, and only a timeout or a stop ends collection.
                if (offlinemsgcount == offlinemsgtotal) {
                    Log.w("ChatMessageSaveThread", "离线消息已经收取完");
                    DBLog.writeLoseMesage("离线消息已经收取完");
                    break;
                }
            }

            // The batch is saved between beginTransaction and endTransaction on the helper's
            // writable database. Each save is in its own try, so one failing message does not
            // abort the others. bnotify becomes true if any saved model is unread.
            DatabaseHelper helper = DatabaseHelper.getInstance(ECloudApp.getAppInstance());
            SQLiteDatabase db = helper.getWritableDatabase("DB_CIPHER_KEY_PLACEHOLDER");
            db.beginTransaction();
            int messageTotal = messageList.size();
            boolean bnotify = false;
            for (int i = 0; i < messageTotal; i++) {
                // save2DB replaces the shared model field on every call, so offlineModel always
                // ends as the model of the last message saved from the list.
                try {
                    offlineModel = save2DB(messageList.get(i));
                    if (offlineModel.getReadflag() == 0) {
                        bnotify = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            // isRunning is cleared and the queue drained while holding the same lock
            // saveOfflineMessage uses. A message therefore either lands in the queue before this
            // drain or sees the flag false and saves itself directly.
            synchronized (queue) {
                isRunning = false;
                while (!queue.isEmpty()) {
                    save2DB(queue.remove(0));
                }
            }
            // The service is told that offline receipt is finished before listeners are asked to
            // reload their conversation lists.
            communicationService.onReceiveOfflineFinish();

            //刷新界面
            try {
                int n = communicationService.conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    communicationService.conversationCallback.getBroadcastItem(i).onReload();
                }
            } catch (Exception e) {
                DBLog.write_V39_Mesage("ReceverChatMessage beginBroadcast exception");
                e.printStackTrace();
            }
            communicationService.conversationCallback.finishBroadcast();


            // One summary notification for the whole batch. It uses the last saved model's type,
            // content and chat id, plus the sender and raw group flag of the last message taken in
            // the collection loop.
            if (offlineModel != null && bnotify) {
                sendNotification(offlineModel.getContenttype(), offlineModel.getContent(), msg.getSenderId(), msg.getGroupFlag(), offlineModel.getChatid());
            }

            //通知会话界面，触发从数据库中装载会话列表
            if (!TextUtils.isEmpty(communicationService.currentChatId)) {
                communicationService.callChatMessageCallback(1, "", 0, 0, 0, 0, "", 0, 0);
            }
            communicationService.getApplicationContext().getContentResolver().notifyChange(Chat.CONTENT_URI, null);

        }

        /**
         * Under the queue lock, a message that arrives after the worker has finished is saved
         * immediately as live. Otherwise it is queued, and the waiting worker is woken.
         */
        public void saveOfflineMessage(ChatMessage im) {
            synchronized (queue) {
                if (!isRunning) {
                    im.setOffline(0);
                    save2DB(im);
                    return;
                }
                queue.add(im);
                queue.notify();
            }
        }

        public boolean isRunning() {
            return isRunning;
        }

        public int getOfflinemsgcount() {
            return offlinemsgcount;
        }

        /**
         * Wakes the worker without adding anything. An empty queue makes it leave the collection
         * loop.
         */
        public void stopSaveOfflineMessage() {
            synchronized (queue) {
                queue.notify();
            }
        }
    }


    /**
     * 发送聊天消息并显示消息至顶部状态栏
     *
     * @param contenttype
     * @param message
     * @param notificationid
     * @param chattype
     */
    private void sendNotification(int contenttype, String message, int notificationid, int chattype, String chatid) {
        // Three outcomes. With the app in the background, a status-bar notification is built. In
        // the foreground with this chat open, a short vibration plays (pattern 0, 100, 200, 100
        // ms) unless the "playbyshake" preference is false. In any other case, showNotification is
        // called with a null intent and empty strings.
        if (communicationService.isBackground()) {

            String username = orgDao.getEmployeeName(notificationid);
            String myName = orgDao.getEmployeeName(communicationService.userid);
            final String content;

            // Text types 0, 7 and 50 show the message itself. Types 1, 2 and 3 show image, voice
            // and video labels, and every other type shows the attachment label.
            if (contenttype == 0) {
                content = message;
            } else if (contenttype == 7) {
                content = message;
            } else if (contenttype == 50) {
                content = message;
            } else if (contenttype == 1) {
                content = "[图片信息]";
            } else if (contenttype == 2) {
                content = "[语音信息]";
            } else if (contenttype == 3) {
                content = "[视频信息]";
            } else {
                content = "[附件信息]";
            }

            // The ticker is "sender:text", with the text cut to 20 characters. A 25-character
            // message shows its first 20 characters followed by "...".
            StringBuilder notificationName = new StringBuilder();
            notificationName.append(username);
            if (content.length() > 20) {
                notificationName.append(":").append(content.subSequence(0, 20)).append("...");
            } else {
                notificationName.append(":").append(content);
            }

            String contentTitle;
            String contentText = "";
            // When more than one contact has unread messages, the title is the app name. The text
            // is an @-mention line when a group message contains "@" plus the user's own name.
            // Otherwise it summarises the number of contacts and the total unread count, and stays
            // empty when the total is 0.
            int contactCount = chatDAO.getContactCountWithUnReadMsg(communicationService.userid);

            if (contactCount > 1) {


                contentTitle = communicationService.getApplication().getString(R.string.app_name);
                if (chattype == 1) {
                    if (message.contains("@" + myName)) {
                        contentText = username + ECloudApp.getAppInstance().getResources().getString(R.string.group_chat_at_you);
                    } else {

                        int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(communicationService.userid));
                        if (totalCount > 0) {
                            contentText = ECloudApp.getAppInstance().getResources().getString(R.string.have) + contactCount + ECloudApp.getAppInstance().getResources().getString(R.string.contact_send_you) + totalCount + ECloudApp.getAppInstance().getResources().getString(R.string.new_message);
                        }
                    }
                } else {

                    int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(communicationService.userid));
                    if (totalCount > 0) {
                        contentText = ECloudApp.getAppInstance().getResources().getString(R.string.have) + contactCount + ECloudApp.getAppInstance().getResources().getString(R.string.contact_send_you) + totalCount + ECloudApp.getAppInstance().getResources().getString(R.string.new_message);
                    }
                }
            } else {
                // With at most one unread contact, the text is built from this chat's unread
                // count. For a group it is the @-mention line, or "sender:text" for 1 unread, or
                // "N new messages" for more than 1, with the chat subject as title. A one-to-one
                // chat shows the count when above 1, otherwise the text, titled with the sender.
                // Other types show the text and the sender.
                int msgCount = chatDAO.getUnreadCount(chatid, communicationService.userid);

                if (chattype == 1) {
                    if (message.contains("@" + myName)) {
                        contentText = username + ECloudApp.getAppInstance().getResources().getString(R.string.group_chat_at_you);
                    } else {
                        if (msgCount == 1) {
                            contentText = username + ":" + content;
                        } else if (msgCount > 1) {
                            contentText = msgCount + ECloudApp.getAppInstance().getResources().getString(R.string.new_message);
                        }
                    }
                    contentTitle = chatDAO.getChatSubject(chatid);
                } else if (chattype == 0) {

                    if (msgCount > 1) {
                        contentText = msgCount + ECloudApp.getAppInstance().getResources().getString(R.string.new_message);
                    } else {
                        contentText = content;
                    }
                    contentTitle = username;
                } else {
                    contentText = content;
                    contentTitle = username;
                }
            }
            final Intent intent = new Intent();

            // With activities on the stack and exactly one unread contact, chat id and type extras
            // are added. CLEAR_TOP is used if the preferences record a different chat as open,
            // SINGLE_TOP otherwise. These flags stay on the carrier intent; only its extras are
            // copied into the launch intent.
            if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
                boolean ischat = communicationService.mPrefs.getBoolean("ischat", false);
                String currentChatid = communicationService.mPrefs.getString("chatid", "");
                if (ischat && !currentChatid.equals(chatid)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {

                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                intent.putExtra("chatid", chatid);
                intent.putExtra("chattype", chattype);

                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("wandaappoa://chatView"));
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.setClass(ECloudApp.getAppInstance(), IMManager.getInstance().getOALaunchActivity());
                intent2.putExtras(intent);
                // PendingIntent matching compares the action, so a timestamp action keeps each
                // notification's intent distinct despite request code 0 and FLAG_UPDATE_CURRENT.
                intent2.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp.getAppInstance(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                communicationService.showNotification(contextIntent, notificationName.toString(), contentTitle, contentText);

            } else {
                // No chat extras are added on this path, so tapping opens the launch activity
                // without a target conversation.
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("wandaappoa://chatView"));
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.setClass(ECloudApp.getAppInstance(), IMManager.getInstance().getOALaunchActivity());
                intent2.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp.getAppInstance(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                communicationService.showNotification(contextIntent, notificationName.toString(), contentTitle, contentText);
            }

        } else if (!TextUtils.isEmpty(communicationService.currentChatId) && communicationService.currentChatId.equals(chatid)) {

            boolean playbyshake = communicationService.mPrefs.getBoolean("playbyshake", true);
            if (playbyshake) {
                Notification notification = new Notification();
                notification.vibrate = new long[]{0, 100, 200, 100};
                mNotiManager.notify(R.string.app_name, notification);
            }

        } else {
            communicationService.showNotification(null, "", "", "");
        }


    }


    /**
     * Fills the shared model from a robot reply by testing markers in a fixed order: image, music,
     * image-text, wiki, video, related questions, "link submit", "[link]", then a fallback.
     * Command lists are read by position. Only the wiki branch catches parsing failures; in the
     * others, an exception leaves this method. The raw reply is always stored as the message at
     * the end.
     */
    private ChatContentModel parseRobot(String content) {

        if (content.contains("<name>imgmsg</name>")) {
            RobotMessage robotmsg = RobotMessage.parseImg(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String downloadurl = commands.get(0);
            String s1 = commands.get(1);
            String title = commands.get(2);
            String s3 = commands.get(3);
            String s4 = commands.get(4);
            String imgmsg = commands.get(5);

            model.setAttachment("");
            model.setAttachmentName(title);
            model.setAttachmentSize(2);
            model.setContent("");
            // The content type is the last command parsed as an integer. The other fields come
            // from the command positions read above.
            model.setContenttype(Integer.valueOf(imgmsg));
            model.setAttachmentUrl(downloadurl);
            model.setFromToFlag(1);
            model.setMsgid(4611707541226275523L);
            model.setUsername("小万");
            model.setUserid(5011);
            model.setId(17);
            model.setRobot_flag(1);

        } else if (content.contains("<name>musicmsg</name>")) {
            RobotMessage robotmsg = RobotMessage.parseMusic(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String title = commands.get(0);
            String s1 = commands.get(1);
            String s2 = commands.get(2);
            String musicUrl = commands.get(3);
            String s4 = commands.get(4);
            String musicSize = commands.get(5);
            String musicmsg = commands.get(6);

            // Sizes ending in "MB" are rounded to a whole number with DecimalFormat("0"), which
            // rounds half-even, then scaled by 1024*1024: "3.6MB" gives 4 and 4194304. Anything
            // else has "KB" stripped and is scaled by 1024: "512 KB" gives 524288. A parse failure
            // leaves the earlier size.
            try {
                if (musicSize.contains("MB")) {
                    String sisze = musicSize.replace("MB", "").trim();
                    Double x = Double.valueOf(sisze);
                    DecimalFormat df = new DecimalFormat("0");

                    int filesize = Integer.parseInt(df.format(x));
                    model.setAttachmentSize(filesize * 1024 * 1024);

                } else {
                    String sisze = musicSize.replace("KB", "").trim();
                    Double x = Double.valueOf(sisze);

                    DecimalFormat df = new DecimalFormat("0");

                    int filesize = Integer.parseInt(df.format(x));
                    model.setAttachmentSize(filesize * 1024);
                }
            } catch (Exception e) {

            }

            model.setContent("");
            model.setContenttype(Integer.valueOf(musicmsg));
            model.setAttachmentUrl(musicUrl);
            model.setAttachmentName(title);
            model.setContent("");
            model.setUsername("小万");
            model.setRobot_flag(1);

        } else if (content.contains("<name>imgtxtmsg</name>")) {
            RobotMessage robotmsg = RobotMessage.parseImageTxt(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String s = commands.get(0);
            String s1 = commands.get(1);
            String s2 = commands.get(2);
            String args = commands.get(3);
            String imgtxtmsg = commands.get(4);

            model.setContenttype(Integer.valueOf(imgtxtmsg));
            model.setContent(args);
            model.setFromToFlag(1);


            model.setUsername("小万");
            model.setUserid(5011);
            model.setId(17);

            model.setRobot_flag(1);

        } else if (content.contains("<name>wiki</name>")) {
            try {
                RobotMessage robotmsg = RobotMessage.parseWiki(content);
                ArrayList<String> commands = robotmsg.getCommands();
                String name = commands.get(0);
                String wikiurl = commands.get(1);
                String imageurl = commands.get(2);
                String text = commands.get(3);
                String type = commands.get(4);

                model.setContenttype(Integer.valueOf(type));
                model.setContent(name);
                model.setAttachmentName(text);
                model.setAttachmentUrl(wikiurl);
                model.setAttachment(imageurl);

                model.setFromToFlag(1);

                model.setUsername("小万");
                model.setUserid(5011);
                model.setId(17);

                model.setRobot_flag(1);
            } catch (Exception e) {

                // Fallback when wiki parsing fails: a fixed "not sure, try rephrasing" reply. The
                // content type stays as the model already had it.
                model.setContent("不大明白，要不您换个问法再试试");

                model.setFromToFlag(1);

                model.setUsername("小万");
                model.setUserid(5011);
                model.setId(17);

                model.setRobot_flag(1);

                e.printStackTrace();
            }
        } else if (content.contains("<name>videomsg</name>")) {
            RobotMessage robotmsg = RobotMessage.parseVideo(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String videourl = commands.get(0);
            String s = commands.get(1);
            String s1 = commands.get(2);
            String videotitle = commands.get(3);
            String s3 = commands.get(4);
            String videosize = commands.get(5);
            // Video replies always get content type 4, which makes save2DB also store them in the
            // chat file list. The size is reset to 0 first, so it stays 0 if parsing fails.
            model.setContenttype(4);


            model.setAttachmentName(videotitle);
            model.setAttachmentSize(0);
            try {
                if (videosize.contains("MB")) {
                    String sisze = videosize.replace("MB", "").trim();
                    Double x = Double.valueOf(sisze);
                    DecimalFormat df = new DecimalFormat("0");

                    int filesize = Integer.parseInt(df.format(x));
                    model.setAttachmentSize(filesize * 1024 * 1024);

                } else {
                    String sisze = videosize.replace("KB", "").trim();
                    Double x = Double.valueOf(sisze);

                    DecimalFormat df = new DecimalFormat("0");

                    int filesize = Integer.parseInt(df.format(x));
                    model.setAttachmentSize(filesize * 1024);
                }
            } catch (Exception e) {

            }
            model.setAttachmentUrl(videourl);
            model.setContent("");
            model.setFromToFlag(1);
            model.setMsgid(4611707541226275523L);
            model.setUsername("小万");
            model.setUserid(5011);
            model.setId(17);

            model.setRobot_flag(1);

        } else if (content.contains("<relatedQuestions>")) {
            RobotMessage robotmsg = RobotMessage.parseRelatedQuestionsTag(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String xmlcontent = robotmsg.getContent();
            // Each related question is appended to the reply text with no separator. Two questions
            // "A?" and "B?" after "Try:" give "Try:A?B?".
            for (int i = 0; i < commands.size(); i++) {
                xmlcontent += commands.get(i);
            }
            model.setContent(xmlcontent);
            model.setRobot_flag(1);

        } else if (content.contains("link submit")) {
            // Within "link submit" replies, "[AGENT]" selects the agent parser and also sets the
            // agent flag.
            if (content.contains("[AGENT]")) {
                RobotMessage robotmsg = RobotMessage.parseAgentTag(content);
                ArrayList<String> commands = robotmsg.getCommands();
                String xmlcontent = robotmsg.getContent();
                model.setContent(xmlcontent);
                model.setRobot_flag(1);

                model.setAgent_flag(1);
            } else {
                RobotMessage robotmsg = RobotMessage.parseLinkSubmitTag(content);
                ArrayList<String> commands = robotmsg.getCommands();
                String xmlcontent = robotmsg.getContent();
                model.setContent(xmlcontent);
                model.setRobot_flag(1);
            }

        } else if (content.contains("[link]")) {
            RobotMessage robotmsg = RobotMessage.parseLinkTag(content);
            String xmlcontent = robotmsg.getContent();
            model.setContent(xmlcontent);
            model.setRobot_flag(1);

        } else {
            RobotMessage robotmsg = RobotMessage.parseOtherTag(content);
            String xmlcontent = robotmsg.getContent();
            // In the fallback branch, the agent flag comes from a plain "AGENT" substring test, so
            // the flag is always set here, to 1 or 0.
            if (content.contains("AGENT")) {
                model.setAgent_flag(1);
            } else {
                model.setAgent_flag(0);
            }
            model.setContent(xmlcontent);
            model.setRobot_flag(1);
        }
        model.setMessage(content);

        return model;
    }

    /**
     * Mirrors parseRobot's marker order, but builds a new favorite model. This local variable
     * hides the shared field, so nothing in save2DB's state changes. File lengths are strings, and
     * the raw reply goes into the content field. Unlike parseRobot, a wiki failure sets message
     * type 0.
     */
    private ChatFavoriteModel parseCollectionRobot(String content) {

        ChatFavoriteModel model = new ChatFavoriteModel();
        if (content.contains("<name>imgmsg</name>")) {

            RobotMessage robotmsg = RobotMessage.parseImg(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String downloadurl = commands.get(0);
            String s1 = commands.get(1);
            String title = commands.get(2);
            String s3 = commands.get(3);
            String s4 = commands.get(4);
            String imgmsg = commands.get(5);

            model.setFileattachment("");
            model.setFileName(title);
            // Image favorites use a fixed length string "2", while music uses "1".
            // saveCollectionDB copies these back and only replaces a null length.
            model.setFilelen("2");
            model.setMessage("");
            model.setMsg_type(Integer.valueOf(imgmsg));
            model.setFileurl(downloadurl);
            model.setFromToFlag(1);
            model.setMsg_id(4611707541226275523l);
            model.setUsername("小万");
            model.setUserid(5011);
            model.setId(17);

        } else if (content.contains("<name>musicmsg</name>")) {
            RobotMessage robotmsg = RobotMessage.parseMusic(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String title = commands.get(0);
            String s1 = commands.get(1);
            String s2 = commands.get(2);
            String musicUrl = commands.get(3);
            String s4 = commands.get(4);
            String s5 = commands.get(5);
            String musicmsg = commands.get(6);

            model.setMessage("");
            model.setMsg_type(Integer.valueOf(musicmsg));
            model.setFileurl(musicUrl);
            model.setFileName(title);
            model.setFilelen("1");
            model.setMessage("");
            model.setUsername("小万");

        } else if (content.contains("<name>imgtxtmsg</name>")) {
            RobotMessage robotmsg = RobotMessage.parseImageTxt(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String s = commands.get(0);
            String s1 = commands.get(1);
            String s2 = commands.get(2);
            String args = commands.get(3);
            String imgtxtmsg = commands.get(4);

            model.setMsg_type(Integer.valueOf(imgtxtmsg));
            model.setMessage(args);

            model.setUsername("小万");
            model.setUserid(5011);
            model.setId(17);

        } else if (content.contains("<name>wiki</name>")) {
            try {
                RobotMessage robotmsg = RobotMessage.parseWiki(content);
                ArrayList<String> commands = robotmsg.getCommands();
                String name = commands.get(0);
                String wikiurl = commands.get(1);
                String imageurl = commands.get(2);
                String text = commands.get(3);
                String type = commands.get(4);

                model.setMsg_type(Integer.valueOf(type));
                model.setMessage(name);
                model.setFileName(text);
                model.setFileurl(wikiurl);

                model.setFileattachment(imageurl);

                model.setUsername("小万");
                model.setUserid(5011);
                model.setId(17);

            } catch (Exception e) {

                model.setMessage("不大明白，要不您换个问法再试试");
                model.setMsg_type(0);

                e.printStackTrace();
            }
        } else if (content.contains("<name>videomsg</name>")) {
            RobotMessage robotmsg = RobotMessage.parseVideo(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String videourl = commands.get(0);
            String s = commands.get(1);
            String s1 = commands.get(2);
            String videotitle = commands.get(3);
            String s3 = commands.get(4);
            String videosize = commands.get(5);
            model.setMsg_type(4);


            model.setFileName(videotitle);
            model.setFilelen("0");
            try {
                if (videosize.contains("MB")) {
                    String sisze = videosize.replace("MB", "").trim();
                    Double x = Double.valueOf(sisze);
                    DecimalFormat df = new DecimalFormat("0");

                    int filesize = Integer.parseInt(df.format(x));
                    // Same half-even rounding as the chat path, stored as text: "1.2MB" rounds to
                    // 1 and is stored as "1048576". A parse failure keeps the "0" set above.
                    model.setFilelen("" + filesize * 1024 * 1024);

                } else {
                    String sisze = videosize.replace("KB", "").trim();
                    Double x = Double.valueOf(sisze);

                    DecimalFormat df = new DecimalFormat("0");

                    int filesize = Integer.parseInt(df.format(x));
                    model.setFilelen("" + filesize * 1024);
                }
            } catch (Exception e) {

            }
            model.setFileurl(videourl);
            model.setMessage("");
            model.setMsg_id(4611707541226275523l);
            model.setUsername("小万");
            model.setUserid(5011);
            model.setId(17);


        } else if (content.contains("<relatedQuestions>")) {
            RobotMessage robotmsg = RobotMessage.parseRelatedQuestionsTag(content);
            ArrayList<String> commands = robotmsg.getCommands();
            String xmlcontent = robotmsg.getContent();
            for (int i = 0; i < commands.size(); i++) {
                xmlcontent += commands.get(i);
            }
            model.setMessage(xmlcontent);

        } else if (content.contains("link submit")) {
            if (content.contains("[AGENT]")) {
                RobotMessage robotmsg = RobotMessage.parseAgentTag(content);
                ArrayList<String> commands = robotmsg.getCommands();
                String xmlcontent = robotmsg.getContent();
                model.setMessage(xmlcontent);
            } else {
                RobotMessage robotmsg = RobotMessage.parseLinkSubmitTag(content);
                ArrayList<String> commands = robotmsg.getCommands();
                String xmlcontent = robotmsg.getContent();
                model.setMessage(xmlcontent);
            }

        } else if (content.contains("[link]")) {
            RobotMessage robotmsg = RobotMessage.parseLinkTag(content);
            String xmlcontent = robotmsg.getContent();
            model.setMessage(xmlcontent);
        } else {
            RobotMessage robotmsg = RobotMessage.parseOtherTag(content);
            String xmlcontent = robotmsg.getContent();
            model.setMessage(xmlcontent);
        }
        // The untouched reply is kept as content while the parsed text goes to the message, so
        // saveCollectionDB copies both back.
        model.setContent(content);
        return model;

    }

}
