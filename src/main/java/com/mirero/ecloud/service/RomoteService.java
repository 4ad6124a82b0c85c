/*
 * Runs as an Android service that keeps a binding to CommunicationService and starts and rebinds
 * it whenever that connection drops or this service is destroyed. onCreate builds the connection
 * object (MyConn) and the binder (MyBinder) before any start or bind request arrives.
 * onStartCommand opens the binding, and MyConn stores the remote interface once the system
 * connects. Clients that bind to this service receive MyBinder, which implements the whole
 * ICommunicationService AIDL interface, but only getServiceName returns a value of its own; the
 * other methods have empty bodies or return false.
 */
package com.mirero.ecloud.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.mirero.ecloud.service.aidl.IBroadcastMessageCallback;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IContactUpdateCallback;
import com.mirero.ecloud.service.aidl.IContactViewCallback;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.service.aidl.IPlatformMessageCallback;
import com.mirero.ecloud.service.aidl.IPublicshSheduleCallback;
import com.mirero.ecloud.service.aidl.IQuitGroupCallback;
import com.mirero.ecloud.service.aidl.IRoamDataEditCallback;
import com.mirero.ecloud.service.aidl.IScheduleDeleteCallback;
import com.mirero.ecloud.service.aidl.IScheduleNoticeCallback;
import com.mirero.ecloud.service.aidl.IUpdateChatCallback;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.service.aidl.IYhwyChatMessageCallback;

public class RomoteService extends Service {


    /**
     * Single connection object passed to every bindService call in this class, so all bindings to
     * CommunicationService report their connect and disconnect events to the same MyConn.
     */
    MyConn conn;
    /**
     * Built once in onCreate and returned from onBind, so every client shares this one instance.
     */
    MyBinder myBinder;
    /**
     * Set in MyConn.onServiceConnected; stays null until the first connection completes and keeps
     * its last value after a disconnect.
     */
    ICommunicationService iCommunicationService;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        conn = new MyConn();
        myBinder = new MyBinder();
    }


    /**
     * Each start request binds again with BIND_IMPORTANT, which asks the system to rank
     * CommunicationService's process as highly as this client's. This includes the request the
     * system issues when it recreates a sticky service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("------------->>>>>>>>>>>>>>>>>RomoteService is started");
        // The explicit component always targets CommunicationService in this package. The incoming
        // intent is not read, which matters because a sticky restart can deliver it as null.
        Intent cIntent = new Intent(RomoteService.this,CommunicationService.class);
        bindService(cIntent, conn, Context.BIND_IMPORTANT);
        // START_STICKY makes the system recreate the service after its process is killed and call
        // onStartCommand again, so the bind above is repeated.
        return START_STICKY;
    }

    /**
     * startService is called before bindService so that CommunicationService stays started on its
     * own request even after the system releases the bindings held by this destroyed service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        startService(new Intent(this, CommunicationService.class));
        bindService(new Intent(this, CommunicationService.class), conn, Context.BIND_IMPORTANT);
    }

    /**
     * Holds no state of its own; it writes the connected interface into the outer field and reacts
     * to disconnects by starting and rebinding.
     */
    class MyConn implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the local object when CommunicationService runs in this process,
            // and a cross-process proxy when it does not.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);
        }

        /**
         * The system calls this when the process hosting CommunicationService stops while the
         * binding is still held; it does not call it for an unbind made by this side.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println("------------->>>>>>>>>>>>>>>>>RomoteService is been killed");
            // Starting first makes CommunicationService run again as a started service. The bind
            // that follows reuses conn, so the next connect or disconnect lands in this same
            // object again.
            startService(new Intent(RomoteService.this,CommunicationService.class));
            Intent cIntent = new Intent(RomoteService.this,CommunicationService.class);
            bindService(cIntent, conn, Context.BIND_IMPORTANT);
        }
    }


    /**
     * Calls from other processes arrive on binder threads. No method here reads or forwards to
     * iCommunicationService, so nothing a client calls reaches CommunicationService through this
     * binder.
     */
    class MyBinder extends ICommunicationService.Stub{


        /**
         * Every register/unregister pair below has an empty body. The callback passed in is
         * neither stored nor called, so a client registered here receives no notifications through
         * this binder.
         */
        @Override
        public void registerLoginCallback(ILoginCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterLoginCallback(ILoginCallback cb) throws RemoteException {

        }

        @Override
        public void registerContactUpdate(IContactUpdateCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterContactUpdate(IContactUpdateCallback cb) throws RemoteException {

        }

        @Override
        public void registerUserSetting(IEditUserCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterUserSetting(IEditUserCallback cb) throws RemoteException {

        }

        @Override
        public void registerConversation(IConversationCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterConversation(IConversationCallback cb) throws RemoteException {

        }

        @Override
        public void registerRoamDataEdit(IRoamDataEditCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterRoamDataEdit(IRoamDataEditCallback cb) throws RemoteException {

        }

        @Override
        public void registerUserStatus(IUserStatusCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterUserStatus(IUserStatusCallback cb) throws RemoteException {

        }

        @Override
        public void registerContactView(IContactViewCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterContactView(IContactViewCallback cb) throws RemoteException {

        }

        @Override
        public void registerChatMessage(IChatMessageCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterChatMessage(IChatMessageCallback cb) throws RemoteException {

        }

        @Override
        public void registerGroupChat(IGroupChatCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterGroupChat(IGroupChatCallback cb) throws RemoteException {

        }

        @Override
        public void registerQuitGroup(IQuitGroupCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterQuitGroup(IQuitGroupCallback cb) throws RemoteException {

        }

        @Override
        public void registerUpdateChat(IUpdateChatCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterUpdateChat(IUpdateChatCallback cb) throws RemoteException {

        }

        @Override
        public void registerPublishSchedule(IPublicshSheduleCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterPublishSchedule(IPublicshSheduleCallback cb) throws RemoteException {

        }

        @Override
        public void registerPlatformMessage(IPlatformMessageCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterPlatformMessage(IPlatformMessageCallback cb) throws RemoteException {

        }

        @Override
        public void registerScheduleNotice(IScheduleNoticeCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterScheduleNotice(IScheduleNoticeCallback cb) throws RemoteException {

        }

        @Override
        public void registerScheduleDelete(IScheduleDeleteCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterScheduleDelete(IScheduleDeleteCallback cb) throws RemoteException {

        }

        @Override
        public void registerYhbyMessage(IChatYhbyMessageCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterYhbyMessage(IChatYhbyMessageCallback cb) throws RemoteException {

        }

        @Override
        public void registerBroadcastMeesage(IBroadcastMessageCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterBroadcastMeeage(IBroadcastMessageCallback cb) throws RemoteException {

        }

        @Override
        public void registerYhwyMessage(IYhwyChatMessageCallback cb) throws RemoteException {

        }

        @Override
        public void unregisterYhwyMessage(IYhwyChatMessageCallback cb) throws RemoteException {

        }

        /**
         * Returns false for any login name and password without reading them. A caller that treats
         * false as a failed login therefore sees every attempt through this binder fail.
         */
        @Override
        public boolean login(String loginname, String password) throws RemoteException {
            return false;
        }

        @Override
        public void editUserInfo(int type, String param) throws RemoteException {

        }

        /**
         * Reports false on every call, so a caller asking whether a contact update is pending is
         * told there is none.
         */
        @Override
        public boolean checkContactUpdate() throws RemoteException {
            return false;
        }

        @Override
        public void updateContact() throws RemoteException {

        }

        @Override
        public void refreshContacts() throws RemoteException {

        }

        @Override
        public void getContactInfo(int userid, int type) throws RemoteException {

        }

        @Override
        public void pullStatus(int pullType, int[] idList) throws RemoteException {

        }

        @Override
        public void setChatId(String chatid, int type) throws RemoteException {

        }

        @Override
        public void RoamDataEdit(int requestType, int editType, int[] idList) throws RemoteException {

        }

        /**
         * Returns false without doing anything else, so a caller waiting for true as an exit
         * confirmation gets none here.
         */
        @Override
        public boolean clientExit() throws RemoteException {
            return false;
        }

        /**
         * The send methods below take full message fields, such as ids, content, times, type codes
         * and receipt flags, and return without storing or sending them. Null strings or arrays
         * are never dereferenced, so nothing is thrown for them.
         */
        @Override
        public void sendMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) throws RemoteException {

        }

        @Override
        public void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receipt, int receiveId) throws RemoteException {

        }

        @Override
        public void sendMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receiveId) throws RemoteException {

        }

        @Override
        public void sendFileMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receiveId) throws RemoteException {

        }

        @Override
        public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype) throws RemoteException {

        }

        @Override
        public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content) throws RemoteException {

        }

        @Override
        public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content, String filename, String url, int filesize) throws RemoteException {

        }

        /**
         * The group, schedule and platform methods that follow also return at once. A null groupid
         * or memberid array causes no exception, since the bodies never touch their arguments.
         */
        @Override
        public void createChatGroup(String groupid, String groupname, int[] memberid) throws RemoteException {

        }

        @Override
        public void editChatGroupMember(String groupid, int type, int[] memberid) throws RemoteException {

        }

        @Override
        public void getChatGroupInfo(String groupid) throws RemoteException {

        }

        @Override
        public void updateChatGroup(String groupid, String groupname) throws RemoteException {

        }

        @Override
        public void quitGroup(String groupid) throws RemoteException {

        }

        @Override
        public void publishSchedule(int creatorid, String scheduleid, String schedulename, String content, String groupid, int starttime, int endtime, int type, int operType, int[] memberid) throws RemoteException {

        }

        @Override
        public void deleteSchedule(int creatorid, String scheduleid, String groupid) throws RemoteException {

        }

        @Override
        public void sendPlatformRes(String xml, int transactionid) throws RemoteException {

        }

        @Override
        public void updateSuperGroup() throws RemoteException {

        }

        @Override
        public void entireUpdateDone(int userid, int entireUpdateTimestamp) throws RemoteException {

        }

        @Override
        public void collectionModNotice(String message, int msgtype, int updatetype, int id, int sender, String groupid, long msgid, int sendtime, int filesize, String filename, String fileurl, int wNum, long[] msgIDs) throws RemoteException {

        }

        /**
         * Lets a client tell which service's binder it holds. getSimpleName drops the package, so
         * this returns the string RomoteService.
         */
        @Override
        public String getServiceName() throws RemoteException {
            return RomoteService.class.getSimpleName();
        }

    }

}
