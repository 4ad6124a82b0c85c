package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0029;
import com.mirero.ecloud.communication.protocol.outgoing.Out0037;
import com.mirero.ecloud.communication.protocol.outgoing.Out0041;
import com.mirero.ecloud.communication.protocol.outgoing.Out0043;
import com.mirero.ecloud.communication.protocol.outgoing.Out0045;
import com.mirero.ecloud.communication.protocol.outgoing.Out0055;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0085;
import com.mirero.ecloud.communication.protocol.outgoing.Out0159;
import com.mirero.ecloud.communication.protocol.outgoing.Out0182;
import com.mirero.ecloud.communication.protocol.outgoing.Out0211;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.mirero.ecloud.utils.DBLog;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

    public ECloudMessenger messenger;
    private boolean mStarted = false;

    public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();

    // 标示前台正在用的对话ID
    public String currentChatId;

    // 当前登录用户ID
    public int userid;

    private ScheduleReconnect scheduleReconnect;

    private int           lclutimestamp;

    private int           srvutimestamp;
    private int           srvdtimestamp;
    private int           srvalbumtimestamp;

    // 服务是否在运行，退出时只执行一次
    private boolean isServiceRuning;

    // 同步个人信息时使用
    private int            updateuserid;
    // 需要同步个人信息的用户
    private HashSet<Integer> needUpdateContacts;

    // 需要排队发送的更新通讯录包消息
    private Vector<OutgoingMessage> contactUpdateQueue;

    private DeptSync deptSync;
    private ChangeEmployeeSync changeEmployeeSync;
    //图片同步
    private AlbumChangeListSync albumChangeListSync;
    private EmployeeDeptSync employeeDeptSync;
    private AlbumDownLoadManager albumDownLoadManager;
    private int companyid;

    private int lcldtimestamp;

    private int lcldutimestamp;
    private int srvdutimestamp;

    private int conferenceflag = 0;

    private OrganizationDAO orgDao;
    // 聊天有关
    private ChatDAO chatDAO;

    private ECloudApp app;

    // 消息接收
    private ReceiveChatMessage receiveChatMessage;

    private NotificationManager mNotiManager;
    /**
     * Milliseconds since the epoch of the last keep-alive. At 0, type 101 always asks for a
     * reconnect.
     */
    private long               keepAliveTime           = 0;
    public SharedPreferences mPrefs;


    /**
     * Holds the packet most recently built by one of the send methods.
     */
    private Out0061            out0061;

    private LinkedHashMap<Long, Out0061> out0061Queue;

    private void updateContactInfo() {
        // 同步用户个人信息
        int contactid;
        // The HashSet merges ids from both DAOs, so each contact is requested only once.
        needUpdateContacts = new HashSet<Integer>();
        orgDao.getNeedUpdateUser(userid, needUpdateContacts);
        chatDAO.getNeedUpdateUser(userid, needUpdateContacts);

        for (Iterator<Integer> iterator = needUpdateContacts.iterator(); iterator.hasNext();) {
            contactid = iterator.next();
            Out0045 out45 = new Out0045(contactid, 1);
            messenger.send(out45);
        }
    }

    /**
     * <p>
     * 接下来的方法都是对ECloudMessenger类的操作
     *
     */

    public boolean login(String loginname, String password) {
        // 先连接服务器
        String serviceip = mPrefs.getString("serviceip", "");
        int serviceport = mPrefs.getInt("serviceport", 0);
        System.out.println("messenger=" + (messenger == null));
        // The messenger is created once and reused across logins. The event adapter is attached
        // only at creation.
        if (messenger == null) {
            messenger = new ECloudMessenger();
            messenger.setCommunicationEvent(eCloudEventAdapter);
        }

        // The return value reports only whether the connection started, not whether login
        // succeeded. A failure while building or sending Out0021 is caught and true is still
        // returned.
        boolean isStart = messenger.start(serviceip, serviceport);
        // 如果连接上了，就发送登录包
        if (isStart) {
            try {
                Out0021 out0021 = new Out0021(loginname, password, app.getCurrentVersion());
                messenger.send(out0021);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isStart;
    }

    public void exitApp() {
        // 这里退出服务
        DBLog.writeLoseMesage("exitApp:执行logout方法");
        logout();
    }

    /**
     * synchronized together with isServiceRuning makes the teardown run at most once. Later calls
     * still clear isLoginAndWait and conferenceflag.
     */
    private synchronized boolean logout() {
        //下线标志
        app.isLoginAndWait = false;

        conferenceflag = 0;
        if (isServiceRuning) {
            isServiceRuning = false;
            if (albumDownLoadManager != null){
                albumDownLoadManager.stopDown();
                albumDownLoadManager = null;
            }
            DBLog.writeLoseMesage("CommunicationService logout()退出");
            final Service service = this;
            // The messenger is stopped and destroyed off the calling thread, and stopSelf follows
            // only after that. The rest of the logout below does not wait for it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DBLog.writeLoseMesage("CommunicationService logout()线程启动退出");
                    if (messenger != null) {
                        messenger.stop();
                        messenger.destroy();
                        messenger = null;
                    }
                    service.stopSelf();
                    DBLog.writeLoseMesage("CommunicationService logout()退出结束");
                }
            }).start();
            mNotiManager.cancelAll();
            stopKeepAlives();

            mPrefs.edit().putBoolean("repeatlogin", false).commit();
            mPrefs.edit().putBoolean("started", false).commit();
            mPrefs.edit().putBoolean("SuperFixUpdated", false).commit();
            app.getLoginInfo().setfreqcontacttime(0);
            app.getLoginInfo().setdefaultfreqcontacttime(0);
            app.getLoginInfo().setfreqdepttime(0);
            chatDAO.cleanChats();
            mStarted = false;
            // userid 0 marks no logged-in user. Packets built after this carry 0.
            userid = 0;
            if (scheduleReconnect != null) {
                scheduleReconnect.stopSchedule();
                scheduleReconnect = null;
            }
        }
        return true;
    }

    public void requestHideDeptUpdate() {
        // Without a stored hideDeptUpdateTime the request starts from timestamp 0.
        int clienttimestamp = mPrefs.getInt("hideDeptUpdateTime", 0);
        Out0211 out0211 = new Out0211(companyid, userid, 1, clienttimestamp);
        messenger.send(out0211);
        DBLog.write_V39_Mesage("开始请求隐藏部门");
        System.out.println("开始请求隐藏部门==>" + companyid + " " + userid + " " + clienttimestamp);
    }

    // 检查服务器这边通讯录是否有更新
    private void checkContactUpdate(){
        DBLog.write_V39_Mesage("download checkContactUpdate ==>timestamp==>"
                + srvdtimestamp + "-" + lcldtimestamp + "-" + srvdutimestamp
                + "-" + lclutimestamp);
        System.out.println("download checkContactUpdate ==>timestamp==>"
                + srvdtimestamp + "-" + lcldtimestamp + "-" + srvdutimestamp
                + "-" + lclutimestamp);

        Log.i("CommunicationService", "lcldtimestamp:" + lcldtimestamp + " lcldtimestamp:" + lcldtimestamp);

        OutgoingMessage message = null;
        // theLastUpdate ends up naming the last sync queued below (1 departments, 2
        // department-employee links, 3 user changes), and only that sync gets
        // synsCompleteCallback. Its initial value matters only when the queue is non-empty.
        int theLastUpdate = 1;
        //检查部门
        if (srvdtimestamp > lcldtimestamp) {
            if (contactUpdateQueue == null) {
                contactUpdateQueue = new Vector<OutgoingMessage>();
            }
            // 加入队列，不直接请求
            Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
            contactUpdateQueue.add(out0037);
            DBLog.write_V39_Mesage("download checkContactUpdate ==>部门同步");
            deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
            theLastUpdate = 1;
        }

        //关联部门与员工
        if (srvdutimestamp > lcldutimestamp) {
            if (contactUpdateQueue == null) {
                contactUpdateQueue = new Vector<OutgoingMessage>();
            }
            // 加入队列，不直接请求

            Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
            contactUpdateQueue.add(out0043);
            DBLog.write_V39_Mesage("download checkContactUpdate ==>部门与人员关系同步");
            employeeDeptSync = new EmployeeDeptSync(userid, companyid, srvdutimestamp, mPrefs);
            theLastUpdate = 2;
        }
        // 最近用户变更
        if (srvutimestamp > lclutimestamp && lclutimestamp > 0) {
            if (contactUpdateQueue == null) {
                contactUpdateQueue = new Vector<OutgoingMessage>();
            }
            // 加入队列，不直接请求

            Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
            contactUpdateQueue.add(out0041);
            DBLog.write_V39_Mesage("download checkContactUpdate ==>用户变更同步");
            changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
            theLastUpdate = 3;
        } else {
            DBLog.write_V39_Mesage("download checkContactUpdate==>saveCompanyInfo");
            ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
            orgDao.saveCompanyInfo();
        }

        if (contactUpdateQueue != null && contactUpdateQueue.size() > 0) {
            DBLog.write_V39_Mesage("checkContactUpdate contactUpdateQueue.size()==>" + contactUpdateQueue.size());
            // Only the head of the queue is sent and its sync started here. The rest stay in
            // contactUpdateQueue for later.
            message = (OutgoingMessage) contactUpdateQueue.remove(0);
            if (message instanceof Out0037) {
                deptSync.start();

                app.SetOrgDownloadStep(1);
                Intent intent=new Intent();
                intent.setAction("com.mirero.ecloud.im.download.step");
                intent.putExtra("step", 1);
                sendBroadcast(intent);
            } else if (message instanceof Out0043) {
                employeeDeptSync.start();

                app.SetOrgDownloadStep(2);
                Intent intent=new Intent();
                intent.setAction("com.mirero.ecloud.im.download.step");
                intent.putExtra("step", 2);
                sendBroadcast(intent);
            } else if (message instanceof Out0041) {
                changeEmployeeSync.start();

                // The step numbers broadcast are 1, 2 and 4 for the three kinds of sync. Any
                // receiver of this action relies on these values.
                app.SetOrgDownloadStep(4);
                Intent intent=new Intent();
                intent.setAction("com.mirero.ecloud.im.download.step");
                intent.putExtra("step", 4);
                sendBroadcast(intent);
            }
            DBLog.write_V39_Mesage("download checkContactUpdate step==>");
            if (theLastUpdate == 1) {
                deptSync.setCompleteCallback(synsCompleteCallback);
            } else if (theLastUpdate == 2) {
                employeeDeptSync.setCompleteCallback(synsCompleteCallback);
            } else if (theLastUpdate == 3) {
                changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
            }
            messenger.send(message);
        } else {
            // This branch runs only when nothing is queued. Offline messages, Out0085 and album
            // work therefore start only after every contact sync has drained.
            requestHideDeptUpdate(); //请求隐藏部门，需要放在 所有包含部门信息 的包之后发送

            // 开启线程保存离线消息
            receiveChatMessage.startSaveOffline(0);

            Out0085 out0085 = new Out0085(userid);
            messenger.send(out0085);

            handleAlbumChangeList();
            // The download manager is created once per running service and restarted if it has
            // stopped. logout clears it so the next session builds a new one.
            if (albumDownLoadManager == null) {
                albumDownLoadManager = new AlbumDownLoadManager(app, userid);
                albumDownLoadManager.start();
            } else if (!albumDownLoadManager.isRunning()) {
                albumDownLoadManager.start();
            }
        }
    }

    public void handleAlbumChangeList(){
        // An album time of 0 means albums were never fetched. The server stamp is adopted without
        // any request, so the first run downloads no change list.
        if (app.getCompanyInfo().getalbumtime() == 0){
            // 如果从没下载过图谱，则直接赋值
            app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
            orgDao.saveCompanyInfo();
        }else{
            int loacalAlbumTime = app.getCompanyInfo().getalbumtime();
            // Only a newer server stamp triggers Out0159. It carries the local time, for example
            // local 500 and server 800 asks for changes since 500.
            if (srvalbumtimestamp > loacalAlbumTime){
                albumChangeListSync = new AlbumChangeListSync(srvalbumtimestamp);
                albumChangeListSync.start();
                Out0159 out0159 = new Out0159(userid,companyid,loacalAlbumTime);
                messenger.send(out0159);
            }
        }
    }

    /**
     * <p>
     * editUserInfo编辑 个人资料
     */
    public void editUserInfo(int type, String value) {
        Out0029 out0029 = new Out0029(userid, type, value);
        messenger.send(out0029);
    }

    /**
     * <p>
     * getContactInfo(同步联系人信息）
     *
     * @param type
     *            0 请求联系人资料，1 下载联系人图谱
     */
    public void getContactInfo(int contactid, int type) {
        if (type == 0) {
            // updateuserid remembers the last contact asked for with type 0. The request is
            // skipped when there is no messenger.
            updateuserid = contactid;
            Out0045 out0045 = new Out0045(contactid, 0);
            if (messenger != null) {
                messenger.send(out0045);
            }
        } else if (type == 1) {
            Employee employee = new Employee();
            employee.setUserid(contactid);
            employee.setAlbumUpdateTime(srvalbumtimestamp);
            // Album downloads are dropped until checkContactUpdate has created the download
            // manager. Types other than 0 and 1 do nothing.
            if (albumDownLoadManager != null){
                albumDownLoadManager.addDownload(employee);
            }
        }
    }

    /*
    * 拉取状态
    * t_type 100 校验时间，101 开屏时间校验（超时则触发重连），其他值按ID数组拉取状态
    * t_alist 需要拉取状态的ID数组
    * */
    public void pullStatus(int t_type, int[] t_alist) {
        if (t_type == 100) {
            checkTime();
        } else if (t_type == 101) {
            // Type 101 asks for a reconnect when the last keep-alive is more than 15 000 ms old.
            // For example, a keepAliveTime 20 s in the past triggers notifyConnect.
            if (System.currentTimeMillis() - keepAliveTime > 1000 * 15) {
                Log.i("CommunicationService", "重连触发来自时间校验");
                DBLog.writeLoseMesage("CommunicationService：重连触发来自时间校验");
                if (scheduleReconnect != null) {
                    scheduleReconnect.notifyConnect();
                } else {
                    DBLog.writeLoseMesage("CommunicationService：重连线程未启动");
                }
            } else {
                DBLog.writeLoseMesage("开屏时间校验成功");
            }
        } else if (t_alist.length == 0) {
            Log.i("CommunicationService", "状态拉取请求ID为空");
        } else {
            // 状态拉取(单用户or批量)
            Out0182 out0182 = new Out0182(companyid, userid, t_type, t_alist);
            if (messenger != null) {
                messenger.send(out0182);
            }
        }
    }

    public void getChatGroupInfo(String groupid) {
        Out0055 out0055 = new Out0055(userid, groupid);
        messenger.send(out0055);
    }

    public void setChatId(String chatid, int chattype) {

        currentChatId = chatid;
        if (!TextUtils.isEmpty(chatid)) {

            if (chattype == 0) {
                // 只有单聊生效
                boolean flag = orgDao.isUpdateUserInfo(Integer.valueOf(chatid));
                if (flag) {
                    // 当策略中有需要同步的用户就重新发送同步包
                    Out0045 out0045 = new Out0045(Integer.valueOf(chatid), 1);
                    messenger.send(out0045);
                }
            } else {
                // 群同步组员信息
                HashSet<Integer> members = new HashSet<Integer>();
                // Group members each get an Out0045 with 0, while a single chat sends Out0045 with
                // 1.
                chatDAO.loadChatMemberId(chatid, members);
                // 需要更新的数据
                for (Iterator<Integer> iterator = members.iterator(); iterator.hasNext();) {
                    int memberid = iterator.next();
                    boolean flag = orgDao.isUpdateUserInfo(memberid);
                    if (flag) {
                        Out0045 out0045 = new Out0045(memberid, 0);
                        messenger.send(out0045);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * sendMessage(发送聊天消息)
     */
    public void sendMessage(int tuserid, String receiver, long mid,
                            int contentype, String pcontent, int timestamp,
                            int chattype, int seriesid, int conferenceId) {

        // Chat type 7 is a conference message. receiver must parse as a long and the packet is
        // addressed by conferenceId; currentChatId is left unchanged.
        if (chattype == 7) {
            // 如果是视频会议聊天消息
            out0061 = new Out0061(userid, mid, contentype, pcontent,
                    timestamp, 0, tuserid, seriesid, Long.valueOf(receiver));
            out0061.setReceiver(conferenceId);
        } else {
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, 0L);
            // Sending a non-conference message moves currentChatId to this receiver.
            currentChatId = receiver;
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                // The username prefix is added after the packet is built. Only the local callback
                // sees "name:content", while the packet keeps the plain text.
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        }

        // Messages are kept by mid even when there is no messenger to send them. A repeated mid
        // replaces the earlier entry.
        out0061Queue.put(Long.valueOf(mid), out0061);

        if (messenger != null) {
            messenger.send(out0061);
            // beginBroadcast and finishBroadcast must pair. RemoteCallbackList allows one
            // broadcast at a time.
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onChatArrived(receiver, pcontent, timestamp, contentype, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }
    }

    /**
     * 发送带回执的消息
     *
     * @param tuserid
     * @param receiver
     * @param mid
     * @param contentype
     * @param pcontent
     * @param timestamp
     * @param chattype
     * @param seriesid
     * @param revicer
     * @param conferenceId
     * @param srcMessage
     */
    public void sendMessageWithReceipt(int tuserid, String receiver, long mid, int contentype,
                                       String pcontent, int timestamp, int chattype, int seriesid, int revicer,
                                       int conferenceId, long srcMessage) {

        if (chattype == 7) {
            // 如果是视频会议聊天消息
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp, 0,
                    tuserid, seriesid, revicer, Long.valueOf(receiver));
            out0061.setReceiver(conferenceId);
        } else if (chattype != 7 && contentype == 50) {
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, revicer, srcMessage);
            currentChatId = receiver;
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        } else {
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, revicer, 0L);
            currentChatId = receiver;
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        }
        out0061Queue.put(mid, out0061);
        if (messenger != null) {
            messenger.send(out0061);
            try {
                int n = conversationCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    conversationCallback.getBroadcastItem(i).onChatArrived(
                            receiver, pcontent, timestamp, contentype, 0);
                }
                conversationCallback.finishBroadcast();
            } catch (Exception e) {
                DBLog.write_V39_Mesage("CommunicationService beginBroadcast exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * sendFileMessage(发送文件消息)
     */
    public void sendFileMessage(int tuserid, String receiver, long mid,
                                int contentype, String pcontent, int timestamp, int chattype,
                                String filename, String url, int filesize, int seriesid, int conferenceId) {
        if (chattype == 7) {
            // 如果是视频会议聊天消息
            out0061 = new Out0061(userid, mid, contentype, pcontent,
                    timestamp, 0, tuserid, seriesid, Long.valueOf(receiver));
            out0061.setReceiver(conferenceId);
        } else {
            currentChatId = receiver;
            out0061 = new Out0061(userid, mid, contentype, pcontent, timestamp,
                    chattype, tuserid, seriesid, 0L);
            if (chattype == 0) {
                out0061.setReceiver(Integer.parseInt(currentChatId));
            } else {
                out0061.setGroupID(currentChatId);
                pcontent = app.getLoginInfo().getUsername() + ":" + pcontent;
            }
        }
        // File fields are set after both branches, so conference messages carry them too.
        out0061.setFilename(filename);
        out0061.setUrl(url);
        out0061.setFilesize(filesize);

        out0061Queue.put(Long.valueOf(mid), out0061);

        if (messenger != null) {
            messenger.send(out0061);
            int n = conversationCallback.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    conversationCallback.getBroadcastItem(i).onChatArrived(
                            receiver, pcontent, timestamp, contentype, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            conversationCallback.finishBroadcast();
        }
    }
}
