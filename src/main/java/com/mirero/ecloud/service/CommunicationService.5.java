package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0047;
import com.mirero.ecloud.communication.protocol.outgoing.Out0051;
import com.mirero.ecloud.communication.protocol.outgoing.Out0057;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.communication.protocol.outgoing.Out0081;
import com.mirero.ecloud.communication.protocol.outgoing.Out0083;
import com.mirero.ecloud.communication.protocol.outgoing.Out0089;
import com.mirero.ecloud.communication.protocol.outgoing.Out0097;
import com.mirero.ecloud.communication.protocol.outgoing.Out0102;
import com.mirero.ecloud.communication.protocol.outgoing.Out0109;
import com.mirero.ecloud.communication.protocol.outgoing.Out0177;
import com.mirero.ecloud.communication.protocol.outgoing.Out0193;
import com.mirero.ecloud.communication.protocol.outgoing.Out0208;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.EmoticonRegexp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

// Members used here but declared in other parts of this class:
//   public boolean isBackground()
//   public void requestHideDeptUpdate()
//   private void checkContactUpdate()
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

    private MyConn conn;
    public int userid;
    private int companyid;

    /**
     * 畅聊文件发送
     * @param chattype 7：圈子消息，0：单聊，其他：群聊
     * @param url 文件地址
     */
    public void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content,
                  int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receipt, int receiveId)
    {

        // Chat type 7 takes its receiver from receiveId and its group id from chatid parsed as a
        // long. It does not update currentChatId.
        if (chattype == 7)
        {
            out0061 = new Out0061(userid, msgid, contenttype, content, chattime, 0, id, msgtype, receipt, Long.valueOf(chatid));
            out0061.setReceiver(receiveId);
        }
        else
        {
            currentChatId = chatid;
            out0061 = new Out0061(userid, msgid, contenttype, content, chattime,
                    chattype, id, msgtype, receipt, 0L);
            if (chattype == 0)
            {
                // In a one-to-one chat, chatid must be a numeric user id, or parseInt throws.
                out0061.setReceiver(Integer.parseInt(currentChatId));
            }
            else
            {
                out0061.setGroupID(currentChatId);
                // The sender name is added only after the outgoing message is built. The server
                // gets the plain content, and only the local conversation callbacks see
                // "name:content".
                content = app.getLoginInfo().getUsername() + ":" + content;
            }
        }
        out0061.setFilename(filename);
        out0061.setUrl(url);
        out0061.setFilesize(filesize);

        // The message is queued by msgid before sending, even when messenger is null. A repeated
        // msgid replaces the earlier entry but keeps its original position.
        out0061Queue.put(msgid, out0061);

        if (messenger != null)
        {

            messenger.send(out0061);
            // Every beginBroadcast must be matched by finishBroadcast. Each callback's
            // RemoteException is caught inside the loop, so one dead client does not stop the
            // rest.
            int n = conversationCallback.beginBroadcast();

            for (int i = 0; i < n; i++)
            {
                try
                {
                    conversationCallback.getBroadcastItem(i).onChatArrived(chatid, content, chattime, contenttype,
                            0);
                } catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }
    }

    /**
     * 发送已读回执
     */
    public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype)
    {
        Out0073 out0073 = new Out0073(userid, receiveid, msgid, readtime, msgtype);
        if (messenger != null)
        {
            messenger.send(out0073);
        }
    }

    /**
     * 创建群组
     *
     * @throws RemoteException
     */
    public void createChatGroup(String groupid, String groupname, int[] membersid) throws RemoteException
    {
        // Server time is kept in seconds and advanced by the monotonic clock since the last sync,
        // so device clock changes do not affect it. Example: server time 1000 s plus 2500 ms since
        // sync gives 1002500 ms, sent as 1002 s.
        long _chattime = ECloudApp.i().getServerCurrentTime() * 1000
                + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        Out0047 out0047 = new Out0047(userid, groupid, groupname, (int) (_chattime / 1000), membersid);
        messenger.send(out0047);
    }

    /**
     * 更新群组名称
     */
    public void updateChatGroup(String groupid, String groupname)
    {
        long _chattime = ECloudApp.i().getServerCurrentTime() * 1000
                + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        Out0051 out0051 = new Out0051(userid, groupid, groupname, (int) (_chattime / 1000));
        messenger.send(out0051);
    }

    /**
     * 更改群成员
     */
    public void editChatGroupMember(String groupid, int type, int[] memberid) throws RemoteException
    {
        long _chattime = ECloudApp.i().getServerCurrentTime() * 1000
                + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        Out0057 out0057 = new Out0057(userid, groupid, type, (int) (_chattime / 1000), memberid);
        messenger.send(out0057);
    }

    /**
     * 退群
     */
    public void quitGroup(String groupid)
    {
        Out0089 out0089 = new Out0089(userid, groupid);
        messenger.send(out0089);
    }

    public void publishSchedule(int creatorid, String scheduleid, String schedulename, String content, String groupid,
                                int starttime, int endtime, int type, int operType, int[] memberid)
    {
        Out0102 out0102 = new Out0102(creatorid, scheduleid, schedulename, content, groupid, starttime, endtime, type,
                operType, memberid);
        messenger.send(out0102);
    }

    public void deleteSchedule(int creatorid, String scheduleid, String groupid)
    {
        Out0109 out0109 = new Out0109(creatorid, scheduleid, groupid);
        messenger.send(out0109);
    }

    public void sendPlatformMsg(String msg, int transactionid)
    {
        Out0097 out0097 = new Out0097(1, app.getLoginInfo().getUsercode(), transactionid, msg, "upMessage");
        messenger.send(out0097);
    }

    /**
     * 发送广播操作
     */
    public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content)
    {
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        // Each queued entry is a JSON string holding "msgid" and a receiver array "arr". One
        // Out0069 is sent per entry, and a malformed entry is logged and skipped.
        ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid, userid);
        for (String reciver : sendQueue)
        {
            try
            {
                JSONObject obj = NBSJSONObjectInstrumentation.init(reciver);
                long message_id = obj.getLong("msgid");
                JSONArray reciversJson = (JSONArray) obj.get("arr");

                int length = reciversJson.length();
                Out0069 out0069 = new Out0069(userid, reciversJson, length, message_id, sendtime, contenttype, msgtype,
                        scrmsgid, content);
                // Queued under the entry's own msgid, not under scrmsgid, which is shared by all
                // entries of one broadcast.
                out0069Queue.put(message_id, out0069);
                messenger.send(out0069);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送广播操作
     *
     * @param filesize 上传文件大小
     */
    public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid,
                                         String content, String filename, String url, int filesize)
    {
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid, userid);
        for (String reciver : sendQueue)
        {
            try
            {
                JSONObject obj = NBSJSONObjectInstrumentation.init(reciver);
                long message_id = obj.getLong("msgid");
                JSONArray reciversJson = (JSONArray) obj.get("arr");
                int length = reciversJson.length();
                Out0069 out0069 = new Out0069(userid, reciversJson, length, message_id, sendtime, contenttype, msgtype,
                        scrmsgid, content);
                out0069.setFileValue(filesize, filename, url);
                out0069Queue.put(message_id, out0069);
                messenger.send(out0069);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新几种隐藏的用户或部门
     *
     * @param idType     0：用户 1：部门
     * @param specialId  用户或部门的ID
     * @param hidetype   0：不隐藏
     */
    private void updateSpecialOrg(int idType, int specialId, int hidetype)
    {
        OrganizationDAO dao = OrganizationDAO.getInstance();
        if (idType == 0)
        {
            dao.updateDeptUserHideType(specialId, hidetype);
            int depts[] = orgDao.getUserDeptNoHide(specialId);
            if (hidetype == 0)
            { // 全部显示
                // hidetype 0 removes the user from the special list. Any other value only updates
                // users already in the list, and never adds one.
                if (app.getSpecialUserList().containsKey(specialId))
                {
                    app.getSpecialUserList().remove(Integer.valueOf(specialId));
                }
            }
            else
            { // 隐藏

                if (app.getSpecialUserList().containsKey(specialId))
                {
                    app.getSpecialUserList().put(specialId, hidetype);
                }

            }
            // A hidden user is removed from the online set of each of their departments. Otherwise
            // the user is re-added only when their online status is 1 or 2.
            if (app.isAllHidden(hidetype) || app.isStatusHidden(hidetype))
            {
                for (int deptid : depts)
                {
                    // Departments missing from the tree map are skipped.
                    if (app.getDeptTreeMap().containsKey(deptid))
                    {
                        ((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().remove(specialId);
                    }
                }
            }
            else
            {
                int status = app.getUserOnLineType(specialId);
                for (int deptid : depts)
                {
                    if (status == 1 || status == 2)
                    {
                        if (app.getDeptTreeMap().containsKey(deptid))
                        {
                            ((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().add(specialId);
                        }
                    }
                }
            }
        }
        else if (idType == 1)
        {
            // Departments are only updated in the database. idType values other than 0 and 1 do
            // nothing.
            dao.updateDeptIsShow(specialId, hidetype);
        }
    }

    /**
     * 离线消息接收完成
     */
    public void onReceiveOfflineFinish()
    {
        if (lcldtimestamp == 0)
        {
        }
    }

    private boolean isBackground = false;
    public String currentChatId;
    public SharedPreferences mPrefs;
    public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
    public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
    public ECloudMessenger messenger;
    private NotificationManager mNotiManager;
    private Out0061 out0061;
    private LinkedHashMap<Long, Out0061> out0061Queue;
    public LinkedHashMap<Long, Out0069> out0069Queue;// 广播发送列表
    private OrganizationDAO orgDao;
    private ECloudApp app;

    private long notificationTime = 0;
    private Bitmap largeIcon;

    /**
     * 显示通知
     */
    public void showNotification(PendingIntent contextIntent, String notificationName, String contentTitle,
                                 String contentText)
    {
        int logintype = app.getUserLogintype(userid);
        // The recall marker is shown as readable text in the ticker.
        String tickerText = EmoticonRegexp.findNotifictionEmoticon(notificationName.replace("@\"recall msg\"", "[撤回一条消息]"));
        // 去掉机器人回复时多余的/wx
        if (contentText.contains("robotResponse"))
        {
            // Robot replies skip HTML escaping and only drop the extra "[/wx]，" before emoticon
            // conversion.
            if (contentText.contains("[/wx]，"))
            {
                contentText = contentText.replace("[/wx]，", "");
            }
            contentText = EmoticonRegexp.findNotifictionEmoticon(contentText);
        } else
        {
            // "&" is escaped first so the entities added after it are not escaped twice.
            contentText = contentText.replace("&", "&amp;").replace(" ", "&nbsp;").replace("&nbsp;", " ").replace("@\"recall msg\"", "[撤回一条消息]");
            contentText = contentText.replace("<", "&lt;").replace(">", "&gt;");
            // "\r\n" is replaced before lone "\r" and "\n", so a CRLF becomes one <br> rather than
            // two.
            contentText = contentText.replace("\r\n", "<br>");
            contentText = contentText.replace("\r", "<br>").replace("\n", "<br>");
            contentText = EmoticonRegexp.findNotifictionEmoticon(contentText);
        }
        boolean bNotifi = false;
        // Sound and vibration fire at most once per 2 seconds. notificationTime only moves when
        // one of them actually fires, so a message 1500 ms after an alert is shown silently.
        if ((System.currentTimeMillis() - notificationTime) > 2000)
        {
            bNotifi = true;
        }
        boolean playbytang = mPrefs.getBoolean("playbytang", true);
        boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
        AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = volMgr.getRingerMode();
        // In the background a full notification is posted under the fixed id R.string.app_name, so
        // each new message replaces the previous one.
        if (isBackground())
        {
            // The large icon is decoded once and reused for later notifications.
            if (null == largeIcon)
            {
                largeIcon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_notificatioin);
            }
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(getApplicationContext())
                        .setContentIntent(contextIntent)
                        .setTicker(tickerText)
                        .setSmallIcon(R.drawable.notify_newmessage)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setLargeIcon(largeIcon)
                        .setWhen(System.currentTimeMillis());
            // Bit 0x4 is Notification.DEFAULT_LIGHTS, and bit 0x1 (DEFAULT_SOUND) is added below.
            // Vibration uses its own pattern instead of DEFAULT_VIBRATE.
            int flag = 0x00000004;
            // Login type 3 and silent ringer mode get neither sound nor vibration. The
            // notification itself is still posted.
            if (ringerMode != AudioManager.RINGER_MODE_SILENT && logintype != 3)
            {

                if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi)
                { // 系统提示音
                    flag |= 0x00000001;
                    notificationTime = System.currentTimeMillis();

                }
                if (playbyshake && bNotifi)
                { // 自定义震动设置
                    // Pattern in ms: no delay, vibrate 100, pause 200, vibrate 100.
                    builder.setVibrate(new long[]
                            { 0, 100, 200, 100 });
                    notificationTime = System.currentTimeMillis();
                }
            }
            builder.setDefaults(flag);
            // Removes any notification posted earlier under the same id, including the ongoing one
            // from the other branch.
            mNotiManager.cancel(R.string.app_name);
            boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
            DBLog.writeReConnectMesage("====isShowSysIcon2======" + isShowSysIcon);
            if (isShowSysIcon)
            {
                // The old foreground notification is removed before the new one is posted. The
                // service stays in the foreground with the latest message.
                stopForeground(true);
                startForeground(R.string.app_name, builder.build());
            } else
            {

                // When the status icon is turned off, the notification is still posted, but as
                // ongoing and not swipe-dismissable.
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                mNotiManager.notify(R.string.app_name, builder.build());
            }
        }
        else if (ringerMode != AudioManager.RINGER_MODE_SILENT 
                && logintype != 3)
        {
            // In the foreground, nothing is posted when both sound and vibration are turned off.
            if (!playbytang && !playbyshake)
            {
                return;
            }
            // This bare notification carries only defaults and vibration. It exists to alert, not
            // to show content.
            Notification notification = new Notification();
            
            int flag = 0x00000004;
            if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi)
            { // 系统提示音
                flag |= 0x00000001;
                notificationTime = System.currentTimeMillis();
            }
            if (playbyshake && bNotifi)
            { // 自定义震动设置
                notification.vibrate = new long[]
                        { 0, 100, 200, 100 };
                notificationTime = System.currentTimeMillis();
            }
            try
            {
                notification.defaults = flag;
                mNotiManager.notify(R.string.app_name, notification);
            } catch (Exception e)
            {
                return;
            }
        }
    }

    /**
     * calltype selects the callback: 1 new message, 2 sent, 3 received, 4 send failed, 5 group
     * updated, 6 group quit, 7 read notice. Other values call nothing.
     */
    public void callChatMessageCallback(int calltype, String chatid, int senderid, int recverid, long msgid, int type,
                       String groupname, int result, int localmsgid)
    {
        try
        {
            int n = chatMessageCallback.beginBroadcast();
            for (int i = 0; i < n; i++)
            {
                if (calltype == 1)
                {
                    chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();

                }
                else if (calltype == 2)
                {
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()开始");
                    chatMessageCallback.getBroadcastItem(i).onMessageSent(result, localmsgid);
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()结束");
                }
                else if (calltype == 3)
                {
                    chatMessageCallback.getBroadcastItem(i).onMessageReceive(localmsgid, chatid);
                }
                else if (calltype == 4)
                {
                    chatMessageCallback.getBroadcastItem(i).onSendFail();
                    DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback 发送失败");
                }
                else if (calltype == 5)
                {
                    chatMessageCallback.getBroadcastItem(i).onGroupUpdate(chatid, groupname);

                }
                else if (calltype == 6)
                {
                    chatMessageCallback.getBroadcastItem(i).onGroupQuit(type);
                }
                else if (calltype == 7)
                {
                    chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid, recverid, msgid);
                }
            }
            chatMessageCallback.finishBroadcast();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void checkTime()
    {
        if (messenger != null)
        {
            Out0083 out0083 = new Out0083();
            messenger.send(out0083);

        }

        else
        {
            DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
        }

    }

    // -----------通讯录----------
    private Vector<OutgoingMessage> contactUpdateQueue;
    private int lcldtimestamp, lclutimestamp, lcldutimestamp;

    /**
     * 刷新通讯录
     */
    public void refreshContacts()
    {
        if (OrganizationDAO.getInstance() == null)
        {
            return;
        }
        // Stored contacts are emptied and all three timestamps are reset to 0, so
        // checkContactUpdate requests everything again.
        OrganizationDAO.getInstance().emptyContacts(companyid);
        lcldtimestamp = 0;
        lcldutimestamp = 0;
        lclutimestamp = 0;
        checkContactUpdate();
        // When no contact update was queued, the hidden-department time is reset to 0 so the
        // hidden list is also fetched in full.
        if (contactUpdateQueue == null || contactUpdateQueue.size() <= 0)
        {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("hideDeptUpdateTime", 0);
            editor.commit();
            requestHideDeptUpdate();
        }
    }

    public void RoamDataEdit(final int editobjtype,final int editoperatetype,final int[] ids)
    {
        if (messenger != null)
        {
            Out0177 out0177 = new Out0177(userid, companyid, editobjtype, editoperatetype, ids);
            messenger.send(out0177);
        }
    }
    /**
     * 请求超级群信息
     */
    public void updateSuperGroup() {
        // Cached super group data is cleared before the request, so replies rebuild it from empty.
        // Nothing is cleared when messenger is null.
        if (messenger != null) {
            app.isSuperRequsted = true;
            app.superGroupList.clear();
            app.superGroupSize.clear();
            app.superGroupReceivedSize.clear();
            Out0081 out0081 = new Out0081(ECloudApp.i().getLoginInfo().getUserid(), 0);
            messenger.send(out0081);
        }
    }
    /**
     * 通讯录整体更新完成
     *
     * @param timeStamp 最后更新时间
     */
    public void entireUpdateDone(int userID, int timeStamp)
    {
        Out0193 out0193 = new Out0193(userID, timeStamp);
        messenger.send(out0193);
    }

    /**
     * 通知服务器的收藏夹变更
     *
     * @param updatetype 变更类型
     */
    public void collectionModNotice(String message, int msgtype, int updatetype, int id, int sender,
            String groupid, long msgid, int sendtime, int filelen, String filename, String fileurl, int wNum,
            long[] msgIDs)
    {

        ChatFavoriteModel collectionNoticeModel = new ChatFavoriteModel();
        collectionNoticeModel.setMessage(message);
        collectionNoticeModel.setMsg_type(msgtype);
        collectionNoticeModel.setUpdatetype(updatetype);
        collectionNoticeModel.setId(id);
        // Update time is in seconds.
        collectionNoticeModel.setUpdatetime((int) (System.currentTimeMillis() / 1000));
        collectionNoticeModel.setSerder(sender);// 发送人id
        // A null or empty group id marks the favorite as a one-to-one message.
        if (groupid == null || groupid.equals(""))
        {
            collectionNoticeModel.setIsgroup(0);
        }
        else
        {
            collectionNoticeModel.setIsgroup(1);
        }
        collectionNoticeModel.setGroupid(groupid);
        collectionNoticeModel.setMsg_id(msgid);// 消息id
        collectionNoticeModel.setSendtime(sendtime + "");// 发送时间
        // Size is the message's length in chars, not in bytes.
        collectionNoticeModel.setMsg_size(message.length());// 消息长度

        collectionNoticeModel.setFilelen(filelen + "");
        collectionNoticeModel.setFileName(filename);
        collectionNoticeModel.setFileurl(fileurl);
        Out0208 out0208 = new Out0208(companyid, ECloudApp.i().getLoginInfo().getUserid(), wNum, collectionNoticeModel,
                msgIDs);

        if (messenger != null)
        {
            messenger.send(out0208);
        }
    }

    /**
     * Watches the binding to RomoteService and rebinds it when it drops.
     */
    class MyConn implements ServiceConnection
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {

        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            System.out.println("------------->>>>>>>>>>>>>>>>>CommunicationService is been killed");
            // 远程服务断开后重新启动并绑定
            Intent i1 = new Intent(CommunicationService.this, RomoteService.class);
            // The service is started before it is bound, so it keeps running on its own after an
            // unbind. BIND_IMPORTANT raises its priority while bound.
            startService(i1);
            bindService(new Intent(CommunicationService.this, RomoteService.class), conn, Context.BIND_IMPORTANT);

        }

    }

}
