/*
 * Carries every call as one synchronous transaction. The Proxy writes the interface token and then
 * the arguments in declaration order, and the Stub's onTransact case with the same code reads them
 * back in that order. The case then calls the implementation and writes a no-exception marker,
 * followed by the return value for the four methods that have one. Callback parameters are sent as
 * binders and rebuilt with that callback type's Stub.asInterface, and arrays go through
 * writeIntArray/createIntArray or their long forms. Codes follow declaration position, so
 * inserting a method moves the code of every method after it.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of CommunicationService, the IM engine. CommunicationBinder implements it
 * for the service, and RomoteService offers the same set. Clients get it through
 * Stub.asInterface on the IBinder they receive in onServiceConnected. Callback arguments travel
 * as binders, so a client registers a callback Stub and later unregisters the same object.
 */
public interface ICommunicationService extends IInterface {
    /**
     * The callback crosses the process as a binder and is rebuilt on the receiving side with
     * ILoginCallback.Stub.asInterface, as the TRANSACTION_registerLoginCallback case shows.
     */
    public void registerLoginCallback(final ILoginCallback c) throws RemoteException;

    public void unregisterLoginCallback(final ILoginCallback c) throws RemoteException;

    /**
     * loginname is written before password. The caller blocks until the service's login returns,
     * and the boolean comes back as the int 1 or 0.
     */
    public boolean login(final String loginname, final String password) throws RemoteException;

    public void registerContactUpdate(final IContactUpdateCallback c) throws RemoteException;

    public void unregisterContactUpdate(final IContactUpdateCallback c) throws RemoteException;

    /**
     * Takes no argument, so only the interface token is sent; the boolean result comes back as an
     * int after the exception marker.
     */
    public boolean checkContactUpdate() throws RemoteException;

    /**
     * Sends only the token and returns nothing, yet the call still waits for the reply before
     * returning.
     */
    public void updateContact() throws RemoteException;

    public void refreshContacts() throws RemoteException;

    /**
     * Ten values travel in this order: creatorid, four strings, four ints, then memberid as an int
     * array. A null memberid arrives as null on the other side, not as an empty array.
     */
    public void publishSchedule(final int creatorid, final String scheduleid, final String schedulename, final String content, final String groupid, final int starttime, final int endtime, final int type, final int operType, final int[] memberid) throws RemoteException;

    public void registerUserSetting(final IEditUserCallback c) throws RemoteException;

    public void unregisterUserSetting(final IEditUserCallback c) throws RemoteException;

    /**
     * The int type is written before the string value, and the Stub reads them in the same order.
     */
    public void editUserInfo(final int type, final String value) throws RemoteException;

    public void registerConversation(final IConversationCallback c) throws RemoteException;

    public void unregisterConversation(final IConversationCallback c) throws RemoteException;

    public void registerContactView(final IContactViewCallback cb) throws RemoteException;

    public void unregisterContactView(final IContactViewCallback cb) throws RemoteException;

    /**
     * Two ints, uid first; the reply carries only the exception marker.
     */
    public void getContactInfo(final int uid, final int requesttype) throws RemoteException;

    /**
     * uids may be null, and then createIntArray returns null on the other side; an empty array
     * stays an empty array.
     */
    public void pullStatus(final int pulltype, final int[] uids) throws RemoteException;

    /**
     * The callback is sent with writeStrongBinder. Across processes the service side gets an
     * IChatMessageCallback Proxy whose calls become transactions back into the registering
     * process.
     */
    public void registerChatMessage(final IChatMessageCallback c) throws RemoteException;

    /**
     * For a remote caller, asInterface builds a new Proxy on every call, so the object passed here
     * is a different wrapper from the one passed to registerChatMessage. Comparing the wrappers
     * themselves does not match them.
     */
    public void unregisterChatMessage(final IChatMessageCallback c) throws RemoteException;

    /**
     * chatId is written first, then chatType.
     */
    public void setChatId(final String chatId, final int chatType) throws RemoteException;

    public void registerUserStatus(final IUserStatusCallback c) throws RemoteException;

    public void unregisterUserStatus(final IUserStatusCallback c) throws RemoteException;

    public void registerQuitGroup(final IQuitGroupCallback c) throws RemoteException;

    public void unregisterQuitGroup(final IQuitGroupCallback c) throws RemoteException;

    /**
     * One of four methods whose reply carries a value after the no-exception marker; the others
     * are login, checkContactUpdate and getServiceName. The other sixty-one methods return nothing
     * but still wait for the reply.
     */
    public boolean clientExit() throws RemoteException;

    /**
     * Eleven values: msgid at position three and srcMessageId at position eleven are longs, and
     * the rest are ints and two strings. Both sides must use the same type at each position, or
     * every later value is misread.
     */
    public void sendMessageWithReceipt(final int id, final String chatid, final long msgid, final int contenttype, final String content, final int chattime, final int chattype, final int msgtype, final int receipt, final int receiveId, final long srcMessageId) throws RemoteException;

    /**
     * The first eight values match sendMessageWithReceipt, and receiveId follows directly, with no
     * receipt and no source message id.
     */
    public void sendMessage(final int id, final String chatid, final long msgid, final int contenttype, final String content, final int chattime, final int chattype, final int msgtype, final int receiveId) throws RemoteException;

    /**
     * Thirteen values: after chattype come filename and url as strings, then filesize, msgtype,
     * receipt and receiveId as ints.
     */
    public void sendFileMessageWithReceipt(final int id, final String chatid, final long msgid, final int contenttype, final String content, final int chattime, final int chattype, final String filename, final String url, final int filesize, final int msgtype, final int receipt, final int receiveId) throws RemoteException;

    /**
     * The same twelve values as sendFileMessageWithReceipt without receipt, so msgtype is followed
     * directly by receiveId.
     */
    public void sendFileMessage(final int id, final String chatid, final long msgid, final int contenttype, final String content, final int chattime, final int chattype, final String filename, final String url, final int filesize, final int msgtype, final int receiveId) throws RemoteException;

    /**
     * receiveid as an int, msgid as a long, then readtime and msgtype as ints.
     */
    public void sendReceipt(final int receiveid, final long msgid, final int readtime, final int msgtype) throws RemoteException;

    /**
     * Two strings, then the member ids as an int array that the Stub rebuilds with createIntArray.
     */
    public void createChatGroup(final String groupid, final String groupname, final int[] memberids) throws RemoteException;

    /**
     * The operation int sits between the group id string and the member array.
     */
    public void editChatGroupMember(final String groupid, final int operation, final int[] members) throws RemoteException;

    public void registerGroupChat(final IGroupChatCallback b) throws RemoteException;

    public void unregisterGroupChat(final IGroupChatCallback b) throws RemoteException;

    /**
     * A single string argument; nothing comes back except the exception marker.
     */
    public void getChatGroupInfo(final String gid) throws RemoteException;

    /**
     * groupid then groupname, both strings.
     */
    public void updateChatGroup(final String groupid, final String groupname) throws RemoteException;

    public void quitGroup(final String groupid) throws RemoteException;

    public void registerUpdateChat(final IUpdateChatCallback cb) throws RemoteException;

    public void unregisterUpdateChat(final IUpdateChatCallback cb) throws RemoteException;

    public void registerPublishSchedule(final IPublicshSheduleCallback cb) throws RemoteException;

    public void unregisterPublishSchedule(final IPublicshSheduleCallback cb) throws RemoteException;

    public void registerPlatformMessage(final IPlatformMessageCallback cb) throws RemoteException;

    public void unregisterPlatformMessage(final IPlatformMessageCallback cb) throws RemoteException;

    /**
     * The xml text goes first, then transactionid.
     */
    public void sendPlatformRes(final String xml, final int transactionid) throws RemoteException;

    public void registerScheduleNotice(final IScheduleNoticeCallback cb) throws RemoteException;

    public void unregisterScheduleNotice(final IScheduleNoticeCallback cb) throws RemoteException;

    public void registerScheduleDelete(final IScheduleDeleteCallback cb) throws RemoteException;

    public void unregisterScheduleDelete(final IScheduleDeleteCallback cb) throws RemoteException;

    /**
     * One int and two strings, in the order creatorid, scheduleid, groupid.
     */
    public void deleteSchedule(final int creatorid, final String scheduleid, final String groupid) throws RemoteException;

    public void registerYhbyMessage(final IChatYhbyMessageCallback c) throws RemoteException;

    public void unregisterYhbyMessage(final IChatYhbyMessageCallback c) throws RemoteException;

    public void registerBroadcastMeesage(final IBroadcastMessageCallback c) throws RemoteException;

    public void unregisterBroadcastMeeage(final IBroadcastMessageCallback c) throws RemoteException;

    /**
     * Six values; scrmsgid is the only long and is sent just before the content string.
     */
    public void sendBroadcastMessage(final int userid, final int sendtime, final int contenttype, final int msgtype, final long scrmsgid, final String content) throws RemoteException;

    /**
     * Nine values: the six of sendBroadcastMessage in the same order, followed by filename, url
     * and filesize.
     */
    public void sendBroadcastFileMessage(final int userid, final int sendtime, final int contenttype, final int msgtype, final long scrmsgid, final String content, final String filename, final String url, final int filesize) throws RemoteException;

    public void registerYhwyMessage(final IYhwyChatMessageCallback c) throws RemoteException;

    public void unregisterYhwyMessage(final IYhwyChatMessageCallback c) throws RemoteException;

    public void registerRoamDataEdit(final IRoamDataEditCallback c) throws RemoteException;

    public void unregisterRoamDataEdit(final IRoamDataEditCallback c) throws RemoteException;

    /**
     * Two ints, then idList as an int array; a null idList arrives as null.
     */
    public void RoamDataEdit(final int requestType, final int editType, final int[] idList) throws RemoteException;

    public void updateSuperGroup() throws RemoteException;

    /**
     * Two ints, userid first and lastSyncTimestamp second.
     */
    public void entireUpdateDone(final int userid, final int lastSyncTimestamp) throws RemoteException;

    /**
     * Thirteen values ending with msgIDs, a long array written with writeLongArray and rebuilt
     * with createLongArray; a null array arrives as null.
     */
    public void collectionModNotice(final String message, final int msgtype, final int updatetype, final int id, final int sender, final String groupid, final long msgid, final int sendtime, final int filesize, final String filename, final String fileurl, final int wNum, final long[] msgIDs) throws RemoteException;

    /**
     * The string result is read after the exception marker and is null when the service returns
     * null.
     */
    public String getServiceName() throws RemoteException;

    /**
     * Calls from another process reach onTransact on binder threads of the service process, so
     * several implementation methods can run at the same time. A caller in the same process
     * bypasses onTransact, because asInterface hands back the Stub itself.
     */
    public static abstract class Stub extends Binder implements ICommunicationService {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.ICommunicationService";
        /**
         * Codes follow the order of the methods above; both processes must use the same order.
         */
        static final int TRANSACTION_registerLoginCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterLoginCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerContactUpdate = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_unregisterContactUpdate = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_checkContactUpdate = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_updateContact = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_refreshContacts = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_publishSchedule = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_registerUserSetting = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_unregisterUserSetting = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_editUserInfo = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_registerConversation = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_unregisterConversation = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_registerContactView = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_unregisterContactView = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getContactInfo = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_pullStatus = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_registerChatMessage = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_unregisterChatMessage = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_setChatId = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_registerUserStatus = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_unregisterUserStatus = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_registerQuitGroup = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_unregisterQuitGroup = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_clientExit = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_sendMessageWithReceipt = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_sendFileMessageWithReceipt = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_sendFileMessage = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_sendReceipt = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_createChatGroup = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_editChatGroupMember = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_registerGroupChat = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_unregisterGroupChat = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getChatGroupInfo = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_updateChatGroup = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_quitGroup = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_registerUpdateChat = (IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_unregisterUpdateChat = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_registerPublishSchedule = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_unregisterPublishSchedule = (IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_registerPlatformMessage = (IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_unregisterPlatformMessage = (IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_sendPlatformRes = (IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_registerScheduleNotice = (IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_unregisterScheduleNotice = (IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_registerScheduleDelete = (IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_unregisterScheduleDelete = (IBinder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_deleteSchedule = (IBinder.FIRST_CALL_TRANSACTION + 49);
        static final int TRANSACTION_registerYhbyMessage = (IBinder.FIRST_CALL_TRANSACTION + 50);
        static final int TRANSACTION_unregisterYhbyMessage = (IBinder.FIRST_CALL_TRANSACTION + 51);
        static final int TRANSACTION_registerBroadcastMeesage = (IBinder.FIRST_CALL_TRANSACTION + 52);
        static final int TRANSACTION_unregisterBroadcastMeeage = (IBinder.FIRST_CALL_TRANSACTION + 53);
        static final int TRANSACTION_sendBroadcastMessage = (IBinder.FIRST_CALL_TRANSACTION + 54);
        static final int TRANSACTION_sendBroadcastFileMessage = (IBinder.FIRST_CALL_TRANSACTION + 55);
        static final int TRANSACTION_registerYhwyMessage = (IBinder.FIRST_CALL_TRANSACTION + 56);
        static final int TRANSACTION_unregisterYhwyMessage = (IBinder.FIRST_CALL_TRANSACTION + 57);
        static final int TRANSACTION_registerRoamDataEdit = (IBinder.FIRST_CALL_TRANSACTION + 58);
        static final int TRANSACTION_unregisterRoamDataEdit = (IBinder.FIRST_CALL_TRANSACTION + 59);
        static final int TRANSACTION_RoamDataEdit = (IBinder.FIRST_CALL_TRANSACTION + 60);
        static final int TRANSACTION_updateSuperGroup = (IBinder.FIRST_CALL_TRANSACTION + 61);
        static final int TRANSACTION_entireUpdateDone = (IBinder.FIRST_CALL_TRANSACTION + 62);
        static final int TRANSACTION_collectionModNotice = (IBinder.FIRST_CALL_TRANSACTION + 63);
        /**
         * getServiceName has the highest offset, 64, so there are sixty-five codes in all. A
         * method appended after it would get offset 65 without moving any existing code, while a
         * method inserted earlier moves every later one.
         */
        static final int TRANSACTION_getServiceName = (IBinder.FIRST_CALL_TRANSACTION + 64);

        /**
         * attachInterface makes queryLocalInterface return this object for DESCRIPTOR, which is
         * how asInterface recognizes a service in the same process.
         */
        public Stub() {
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A non-null result is either the local Stub or a Proxy
         * around obj, and a new Proxy is built on every call for a remote binder.
         */
        public static ICommunicationService asInterface(IBinder obj) {
            ICommunicationService iface;
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof ICommunicationService)) {
                    iface = new ICommunicationService.Stub.Proxy(obj);
                }
                else {
                    iface = ((ICommunicationService)iin);
                }
            }

            return iface;
        }

        /**
         * The Stub is its own binder, so writeStrongBinder on it sends this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every numbered case consumes the token, reads the arguments in the order its Proxy
         * method wrote them, calls the implementation, then writes the no-exception marker and any
         * return value. Returning true tells Binder the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case TRANSACTION_registerLoginCallback: {
                    // The token comes before the arguments in the parcel, so it has to be consumed
                    // before any argument can be read.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // readStrongBinder gives the client's binder, and
                    // ILoginCallback.Stub.asInterface wraps it, so the implementation gets an
                    // object it can call back into the client through.
                    this.registerLoginCallback(ILoginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterLoginCallback: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // A new wrapper is built here too, separate from the object handed to
                    // registerLoginCallback for the same client.
                    this.unregisterLoginCallback(ILoginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Arguments are evaluated left to right, so the first readString is loginname
                    // and the second is password, matching the Proxy's write order.
                    boolean result = this.login(data.readString(), data.readString());
                    reply.writeNoException();
                    // The result is written after the marker because the Proxy calls readException
                    // before readInt; true becomes 1 and false becomes 0.
                    reply.writeInt(result ? 1 : 0);
                    return handled;
                }
                case TRANSACTION_registerContactUpdate: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The binder is read and rebuilt as an IContactUpdateCallback before the call.
                    this.registerContactUpdate(IContactUpdateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterContactUpdate: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The unregister call receives a freshly built wrapper, not the object given
                    // at registration.
                    this.unregisterContactUpdate(IContactUpdateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_checkContactUpdate: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The boolean goes back as an int, 1 for true and 0 for false, after the
                    // marker.
                    boolean result = this.checkContactUpdate();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return handled;
                }
                case TRANSACTION_updateContact: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // No argument follows the token, so nothing is read before the call.
                    this.updateContact();
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_refreshContacts: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Like updateContact, the token is the only content of the request.
                    this.refreshContacts();
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_publishSchedule: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Ten reads in declaration order: one int, four strings, four ints, then
                    // createIntArray for memberid. If the other side wrote a null array, memberid
                    // is null here.
                    this.publishSchedule(data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.createIntArray());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerUserSetting: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The binder is rebuilt with IEditUserCallback.Stub.asInterface.
                    this.registerUserSetting(IEditUserCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterUserSetting: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterUserSetting(IEditUserCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_editUserInfo: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // readInt gives type, then readString gives value.
                    this.editUserInfo(data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerConversation: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Conversation callbacks are rebuilt with
                    // IConversationCallback.Stub.asInterface.
                    this.registerConversation(IConversationCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterConversation: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterConversation(IConversationCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerContactView: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IContactViewCallback.Stub.asInterface; cb is the parameter name
                    // on both sides.
                    this.registerContactView(IContactViewCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterContactView: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterContactView(IContactViewCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_getContactInfo: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // uid is read first, then requesttype.
                    this.getContactInfo(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_pullStatus: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // pulltype is read first, then the uid array; a null array written by the
                    // Proxy comes back as null.
                    this.pullStatus(data.readInt(), data.createIntArray());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerChatMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // IChatMessageCallback.Stub.asInterface returns a Proxy here for a client in
                    // another process, so calls the service makes on it become transactions back
                    // into that client.
                    this.registerChatMessage(IChatMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterChatMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The wrapper built here is a new Proxy, not the object that was passed to
                    // registerChatMessage.
                    this.unregisterChatMessage(IChatMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_setChatId: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // chatId string first, then chatType int.
                    this.setChatId(data.readString(), data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerUserStatus: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IUserStatusCallback.Stub.asInterface.
                    this.registerUserStatus(IUserStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterUserStatus: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterUserStatus(IUserStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerQuitGroup: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IQuitGroupCallback.Stub.asInterface.
                    this.registerQuitGroup(IQuitGroupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterQuitGroup: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterQuitGroup(IQuitGroupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_clientExit: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // clientExit's boolean goes back as 1 or 0 after the marker, the same encoding
                    // as login and checkContactUpdate.
                    boolean result = this.clientExit();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return handled;
                }
                case TRANSACTION_sendMessageWithReceipt: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Eleven reads mirroring the Proxy's write order; the two readLong calls sit
                    // at the third and eleventh positions, for msgid and srcMessageId.
                    this.sendMessageWithReceipt(data.readInt(),
                            data.readString(),
                            data.readLong(),
                            data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readLong());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Nine reads, and the only long is msgid at position three.
                    this.sendMessage(data.readInt(),
                            data.readString(),
                            data.readLong(),
                            data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_sendFileMessageWithReceipt: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Thirteen reads; filename and url are the two readString calls right after
                    // chattype.
                    this.sendFileMessageWithReceipt(data.readInt(),
                            data.readString(),
                            data.readLong(),
                            data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_sendFileMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Twelve reads, the same as sendFileMessageWithReceipt without receipt, so
                    // msgtype is followed by receiveId.
                    this.sendFileMessage(data.readInt(),
                            data.readString(),
                            data.readLong(),
                            data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_sendReceipt: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Reads an int, a long, an int and an int, in that order.
                    this.sendReceipt(data.readInt(), data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_createChatGroup: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Two strings, then the member id array.
                    this.createChatGroup(data.readString(), data.readString(), data.createIntArray());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_editChatGroupMember: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // operation is read between the group id and the member array.
                    this.editChatGroupMember(data.readString(), data.readInt(), data.createIntArray());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerGroupChat: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IGroupChatCallback.Stub.asInterface.
                    this.registerGroupChat(IGroupChatCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterGroupChat: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterGroupChat(IGroupChatCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_getChatGroupInfo: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Only the group id string follows the token.
                    this.getChatGroupInfo(data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_updateChatGroup: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // groupid then groupname.
                    this.updateChatGroup(data.readString(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_quitGroup: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Only the group id string is read.
                    this.quitGroup(data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerUpdateChat: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IUpdateChatCallback.Stub.asInterface.
                    this.registerUpdateChat(IUpdateChatCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterUpdateChat: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterUpdateChat(IUpdateChatCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerPublishSchedule: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IPublicshSheduleCallback.Stub.asInterface.
                    this.registerPublishSchedule(IPublicshSheduleCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterPublishSchedule: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterPublishSchedule(IPublicshSheduleCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerPlatformMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IPlatformMessageCallback.Stub.asInterface.
                    this.registerPlatformMessage(IPlatformMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterPlatformMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterPlatformMessage(IPlatformMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_sendPlatformRes: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The xml string is read first, then transactionid.
                    this.sendPlatformRes(data.readString(), data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerScheduleNotice: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IScheduleNoticeCallback.Stub.asInterface.
                    this.registerScheduleNotice(IScheduleNoticeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterScheduleNotice: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterScheduleNotice(IScheduleNoticeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerScheduleDelete: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IScheduleDeleteCallback.Stub.asInterface.
                    this.registerScheduleDelete(IScheduleDeleteCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterScheduleDelete: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterScheduleDelete(IScheduleDeleteCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_deleteSchedule: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // creatorid int, then the scheduleid and groupid strings.
                    this.deleteSchedule(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerYhbyMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IChatYhbyMessageCallback.Stub.asInterface.
                    this.registerYhbyMessage(IChatYhbyMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterYhbyMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterYhbyMessage(IChatYhbyMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerBroadcastMeesage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IBroadcastMessageCallback.Stub.asInterface.
                    this.registerBroadcastMeesage(IBroadcastMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterBroadcastMeeage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterBroadcastMeeage(IBroadcastMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_sendBroadcastMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Six reads: four ints, the long scrmsgid, then content.
                    this.sendBroadcastMessage(data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readLong(),
                            data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_sendBroadcastFileMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Nine reads: the six of sendBroadcastMessage, then filename, url and
                    // filesize.
                    this.sendBroadcastFileMessage(data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readLong(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerYhwyMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IYhwyChatMessageCallback.Stub.asInterface.
                    this.registerYhwyMessage(IYhwyChatMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterYhwyMessage: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterYhwyMessage(IYhwyChatMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_registerRoamDataEdit: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Rebuilt with IRoamDataEditCallback.Stub.asInterface.
                    this.registerRoamDataEdit(IRoamDataEditCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_unregisterRoamDataEdit: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.unregisterRoamDataEdit(IRoamDataEditCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_RoamDataEdit: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // requestType, then editType, then idList through createIntArray.
                    this.RoamDataEdit(data.readInt(), data.readInt(), data.createIntArray());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_updateSuperGroup: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Nothing is read after the token.
                    this.updateSuperGroup();
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_entireUpdateDone: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // userid is read first, then lastSyncTimestamp.
                    this.entireUpdateDone(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_collectionModNotice: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Thirteen reads ending with createLongArray for msgIDs; the long msgid is the
                    // seventh value.
                    this.collectionModNotice(data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readLong(),
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.createLongArray());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_getServiceName: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    String result = this.getServiceName();
                    reply.writeNoException();
                    // The string is written after the marker. writeString accepts null, and the
                    // Proxy's readString then returns null.
                    reply.writeString(result);
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Codes not listed go to Binder.onTransact, which answers its own standard
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.ICommunicationService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder, not this wrapper, so handing the Proxy on passes the
             * service's own binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * This token is written first in every call, and the Stub's enforceInterface checks
             * it.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void registerLoginCallback(ILoginCallback c) throws RemoteException {
                // Parcels come from a shared pool; the finally block recycles both whether
                // transact and readException succeed or throw.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // A null callback is sent as a null binder instead of failing here.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    // flags 0 makes the call two-way, so the client waits until the service's
                    // registerLoginCallback returns.
                    this.mRemote.transact(Stub.TRANSACTION_registerLoginCallback, data, reply, 0);
                    // Rethrows any exception the service wrote in place of the no-exception
                    // marker.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterLoginCallback(ILoginCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The same binder must be sent as at registration for the service side to find
                    // the matching callback.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterLoginCallback, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean login(String loginname, String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // loginname is written before password, and the Stub reads two strings in that
                    // order.
                    data.writeString(loginname);
                    data.writeString(password);
                    this.mRemote.transact(Stub.TRANSACTION_login, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, so the Stub's 1 gives true and 0 gives
                    // false.
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                // The result was copied out before the parcels were recycled in finally, so
                // returning it here reads no recycled parcel.
                return result;
            }

            @Override
            public void registerContactUpdate(IContactUpdateCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // A null c is written as a null binder.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerContactUpdate, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterContactUpdate(IContactUpdateCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterContactUpdate, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkContactUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The request holds only the token.
                    this.mRemote.transact(Stub.TRANSACTION_checkContactUpdate, data, reply, 0);
                    reply.readException();
                    // Decoded like login's result: non-zero is true.
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void updateContact() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // A request with no arguments still waits for the service to return.
                    this.mRemote.transact(Stub.TRANSACTION_updateContact, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refreshContacts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Like updateContact, only the token is sent.
                    this.mRemote.transact(Stub.TRANSACTION_refreshContacts, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void publishSchedule(int creatorid, String scheduleid, String schedulename, String content, String groupid, int starttime, int endtime, int type, int operType, int[] memberid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(creatorid);
                    data.writeString(scheduleid);
                    data.writeString(schedulename);
                    data.writeString(content);
                    data.writeString(groupid);
                    data.writeInt(starttime);
                    data.writeInt(endtime);
                    data.writeInt(type);
                    data.writeInt(operType);
                    // writeIntArray writes the length and then each element, or -1 for null, which
                    // createIntArray turns back into null.
                    data.writeIntArray(memberid);
                    // The ten values above must stay in the order the publishSchedule case reads
                    // them.
                    this.mRemote.transact(Stub.TRANSACTION_publishSchedule, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerUserSetting(IEditUserCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // A null c goes as a null binder.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerUserSetting, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterUserSetting(IEditUserCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterUserSetting, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void editUserInfo(int type, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // type is written first and value second, as the editUserInfo case reads them.
                    data.writeInt(type);
                    data.writeString(value);
                    this.mRemote.transact(Stub.TRANSACTION_editUserInfo, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerConversation(IConversationCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The conversation callback is sent as a binder.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerConversation, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterConversation(IConversationCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterConversation, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerContactView(IContactViewCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // cb is sent as a binder, or as null if cb is null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerContactView, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterContactView(IContactViewCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterContactView, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getContactInfo(int uid, int requesttype) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(uid);
                    // requesttype follows uid.
                    data.writeInt(requesttype);
                    this.mRemote.transact(Stub.TRANSACTION_getContactInfo, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pullStatus(int pulltype, int[] uids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(pulltype);
                    // The uid array goes after pulltype, with its length first.
                    data.writeIntArray(uids);
                    this.mRemote.transact(Stub.TRANSACTION_pullStatus, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerChatMessage(IChatMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Passing a Stub of this process lets the service call back into this process
                    // through it.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerChatMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterChatMessage(IChatMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // This sends the same binder that was passed to registerChatMessage, if the
                    // caller passes the same Stub.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterChatMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setChatId(String chatId, int chatType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // chatId is written before chatType.
                    data.writeString(chatId);
                    data.writeInt(chatType);
                    this.mRemote.transact(Stub.TRANSACTION_setChatId, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerUserStatus(IUserStatusCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The status callback is sent as a binder.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerUserStatus, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterUserStatus(IUserStatusCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterUserStatus, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerQuitGroup(IQuitGroupCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The quit-group callback is sent as a binder.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerQuitGroup, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterQuitGroup(IQuitGroupCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterQuitGroup, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clientExit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    this.mRemote.transact(Stub.TRANSACTION_clientExit, data, reply, 0);
                    reply.readException();
                    // clientExit's reply holds the marker and then one int, decoded as non-zero
                    // means true.
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void sendMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(id);
                    data.writeString(chatid);
                    // msgid goes as a long, eight bytes; writing it as an int would shift every
                    // later read in the Stub by four bytes.
                    data.writeLong(msgid);
                    data.writeInt(contenttype);
                    data.writeString(content);
                    data.writeInt(chattime);
                    data.writeInt(chattype);
                    data.writeInt(msgtype);
                    data.writeInt(receipt);
                    data.writeInt(receiveId);
                    // srcMessageId is the last value and the second long.
                    data.writeLong(srcMessageId);
                    this.mRemote.transact(Stub.TRANSACTION_sendMessageWithReceipt, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receiveId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(id);
                    data.writeString(chatid);
                    data.writeLong(msgid);
                    data.writeInt(contenttype);
                    data.writeString(content);
                    data.writeInt(chattime);
                    data.writeInt(chattype);
                    data.writeInt(msgtype);
                    // receiveId is the ninth and last value, read by the final readInt in the
                    // Stub.
                    data.writeInt(receiveId);
                    this.mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receipt, int receiveId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(id);
                    data.writeString(chatid);
                    data.writeLong(msgid);
                    data.writeInt(contenttype);
                    data.writeString(content);
                    data.writeInt(chattime);
                    data.writeInt(chattype);
                    // filename and url are written as strings right after chattype.
                    data.writeString(filename);
                    data.writeString(url);
                    data.writeInt(filesize);
                    data.writeInt(msgtype);
                    data.writeInt(receipt);
                    // receiveId closes the thirteen values.
                    data.writeInt(receiveId);
                    this.mRemote.transact(Stub.TRANSACTION_sendFileMessageWithReceipt, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendFileMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receiveId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(id);
                    data.writeString(chatid);
                    data.writeLong(msgid);
                    data.writeInt(contenttype);
                    data.writeString(content);
                    data.writeInt(chattime);
                    data.writeInt(chattype);
                    data.writeString(filename);
                    data.writeString(url);
                    data.writeInt(filesize);
                    data.writeInt(msgtype);
                    // receiveId directly follows msgtype here, since there is no receipt value.
                    data.writeInt(receiveId);
                    this.mRemote.transact(Stub.TRANSACTION_sendFileMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(receiveid);
                    // msgid is a long between the receiveid and readtime ints.
                    data.writeLong(msgid);
                    data.writeInt(readtime);
                    data.writeInt(msgtype);
                    this.mRemote.transact(Stub.TRANSACTION_sendReceipt, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void createChatGroup(String groupid, String groupname, int[] memberids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(groupid);
                    data.writeString(groupname);
                    // The member ids go last, written with their length first.
                    data.writeIntArray(memberids);
                    this.mRemote.transact(Stub.TRANSACTION_createChatGroup, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void editChatGroupMember(String groupid, int operation, int[] members) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(groupid);
                    data.writeInt(operation);
                    // operation is written between the group id and the member array.
                    data.writeIntArray(members);
                    this.mRemote.transact(Stub.TRANSACTION_editChatGroupMember, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerGroupChat(IGroupChatCallback b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // A null b is written as a null binder.
                    data.writeStrongBinder(b != null ? b.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerGroupChat, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterGroupChat(IGroupChatCallback b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(b != null ? b.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterGroupChat, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getChatGroupInfo(String gid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Only the group id follows the token.
                    data.writeString(gid);
                    this.mRemote.transact(Stub.TRANSACTION_getChatGroupInfo, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateChatGroup(String groupid, String groupname) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // groupid is written before groupname.
                    data.writeString(groupid);
                    data.writeString(groupname);
                    this.mRemote.transact(Stub.TRANSACTION_updateChatGroup, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void quitGroup(String groupid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Only the group id is written.
                    data.writeString(groupid);
                    this.mRemote.transact(Stub.TRANSACTION_quitGroup, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerUpdateChat(IUpdateChatCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The update-chat callback is sent as a binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerUpdateChat, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterUpdateChat(IUpdateChatCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterUpdateChat, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerPublishSchedule(IPublicshSheduleCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The publish-schedule callback is sent as a binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerPublishSchedule, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterPublishSchedule(IPublicshSheduleCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterPublishSchedule, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerPlatformMessage(IPlatformMessageCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The platform-message callback is sent as a binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerPlatformMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterPlatformMessage(IPlatformMessageCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterPlatformMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendPlatformRes(String xml, int transactionid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // xml is written before transactionid.
                    data.writeString(xml);
                    data.writeInt(transactionid);
                    this.mRemote.transact(Stub.TRANSACTION_sendPlatformRes, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerScheduleNotice(IScheduleNoticeCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The schedule-notice callback is sent as a binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerScheduleNotice, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterScheduleNotice(IScheduleNoticeCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterScheduleNotice, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerScheduleDelete(IScheduleDeleteCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The schedule-delete callback is sent as a binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerScheduleDelete, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterScheduleDelete(IScheduleDeleteCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterScheduleDelete, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteSchedule(int creatorid, String scheduleid, String groupid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // creatorid is written first, then the two strings.
                    data.writeInt(creatorid);
                    data.writeString(scheduleid);
                    data.writeString(groupid);
                    this.mRemote.transact(Stub.TRANSACTION_deleteSchedule, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerYhbyMessage(IChatYhbyMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The callback is sent as a binder, or as null.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerYhbyMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterYhbyMessage(IChatYhbyMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterYhbyMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerBroadcastMeesage(IBroadcastMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The broadcast-message callback is sent as a binder.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerBroadcastMeesage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterBroadcastMeeage(IBroadcastMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterBroadcastMeeage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(userid);
                    data.writeInt(sendtime);
                    data.writeInt(contenttype);
                    data.writeInt(msgtype);
                    // scrmsgid is the fifth value and the only long.
                    data.writeLong(scrmsgid);
                    data.writeString(content);
                    this.mRemote.transact(Stub.TRANSACTION_sendBroadcastMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content, String filename, String url, int filesize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(userid);
                    data.writeInt(sendtime);
                    data.writeInt(contenttype);
                    data.writeInt(msgtype);
                    // The long scrmsgid keeps the fifth position here as well, before the three
                    // strings.
                    data.writeLong(scrmsgid);
                    data.writeString(content);
                    data.writeString(filename);
                    data.writeString(url);
                    // filesize is the ninth and last value.
                    data.writeInt(filesize);
                    this.mRemote.transact(Stub.TRANSACTION_sendBroadcastFileMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerYhwyMessage(IYhwyChatMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The callback is sent as a binder, or as null.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerYhwyMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterYhwyMessage(IYhwyChatMessageCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterYhwyMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerRoamDataEdit(IRoamDataEditCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The roam-data callback is sent as a binder.
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerRoamDataEdit, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterRoamDataEdit(IRoamDataEditCallback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeStrongBinder(c != null ? c.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterRoamDataEdit, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void RoamDataEdit(int requestType, int editType, int[] idList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(requestType);
                    data.writeInt(editType);
                    // idList goes last, with its length first, or -1 for null.
                    data.writeIntArray(idList);
                    this.mRemote.transact(Stub.TRANSACTION_RoamDataEdit, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSuperGroup() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // The request holds only the token.
                    this.mRemote.transact(Stub.TRANSACTION_updateSuperGroup, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void entireUpdateDone(int userid, int lastSyncTimestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(userid);
                    // userid is written before lastSyncTimestamp.
                    data.writeInt(lastSyncTimestamp);
                    this.mRemote.transact(Stub.TRANSACTION_entireUpdateDone, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void collectionModNotice(String message, int msgtype, int updatetype, int id, int sender, String groupid, long msgid, int sendtime, int filesize, String filename, String fileurl, int wNum, long[] msgIDs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(message);
                    data.writeInt(msgtype);
                    data.writeInt(updatetype);
                    data.writeInt(id);
                    data.writeInt(sender);
                    data.writeString(groupid);
                    data.writeLong(msgid);
                    data.writeInt(sendtime);
                    data.writeInt(filesize);
                    data.writeString(filename);
                    data.writeString(fileurl);
                    data.writeInt(wNum);
                    // writeLongArray writes the length and then each long, or -1 for null;
                    // createLongArray in the Stub rebuilds it.
                    data.writeLongArray(msgIDs);
                    // The thirteen values above must match the thirteen reads of the
                    // collectionModNotice case.
                    this.mRemote.transact(Stub.TRANSACTION_collectionModNotice, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    this.mRemote.transact(Stub.TRANSACTION_getServiceName, data, reply, 0);
                    reply.readException();
                    // Read after readException; null if the service returned null.
                    result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                // The string was read into a local before recycling, so it stays valid after the
                // parcels go back to the pool.
                return result;
            }
        }
    }
}
