/*
 * Exposes CommunicationService to bound clients as the ICommunicationService AIDL stub. Apart from
 * checkContactUpdate, updateContact and getServiceName, each method passes its arguments unchanged
 * to the service given to the constructor. It either adds or removes a client callback on one of
 * the service's callback fields, or calls the matching service operation. The binder keeps no
 * state besides that reference, so ordering, threading and results are decided by
 * CommunicationService. When a client in another process calls in, the method runs on a binder
 * thread, not the service's main thread.
 */
package com.mirero.ecloud.service;

import android.os.RemoteException;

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

/**
 * The Binder provided to the clients
 */
public class CommunicationBinder extends ICommunicationService.Stub {
  /**
   * The service every call is forwarded to. It is set once in the constructor and never reassigned
   * here.
   */
  private CommunicationService communicationService;

  /**
   * No method checks the reference for null, so a null ref makes every forwarding call throw
   * NullPointerException.
   */
  public CommunicationBinder(CommunicationService ref) {
    communicationService = ref;
  }

  /**
   * Adds the client's login listener to the service's loginCallbacks. Remove it with
   * unregisterLoginCallback, passing the same object.
   */
  @Override
  public void registerLoginCallback(ILoginCallback c) throws RemoteException {
    communicationService.loginCallbacks.register(c);
  }

  @Override
  public void unregisterLoginCallback(ILoginCallback c) throws RemoteException {
    // Takes out a listener that registerLoginCallback added.
    communicationService.loginCallbacks.unregister(c);
  }

  /**
   * Returns the service's own login result unchanged. The binder adds no checks on the name or
   * password.
   */
  @Override
  public boolean login(String loginname, String password) throws RemoteException {
    return communicationService.login(loginname, password);
  }

  @Override
  public void registerContactUpdate(IContactUpdateCallback c) throws RemoteException {
    // Subscribes the client to contact updates through the service's contactUpdateCallback field.
    communicationService.contactUpdateCallback.register(c);
  }

  @Override
  public void unregisterContactUpdate(IContactUpdateCallback c) throws RemoteException {
    // Reverses registerContactUpdate for the same callback object.
    communicationService.contactUpdateCallback.unregister(c);
  }

  @Override
  public boolean checkContactUpdate() throws RemoteException {
    return false;
  }

  @Override
  public void updateContact() throws RemoteException {
  }

  @Override
  public void refreshContacts() throws RemoteException {
    // Asks the service to refresh contacts. Nothing comes back to the caller from this method.
    communicationService.refreshContacts();
  }

  public void publishSchedule(int creatorid, String scheduleid, String schedulename, String content, String groupid, int starttime, int endtime, int type, int operType, int[] memberid) throws RemoteException {
    // Passes the ten schedule arguments to the service's publishSchedule in the same order.
    // Results are reported through the callbacks added by registerPublishSchedule, if the service
    // uses them.
    communicationService.publishSchedule(creatorid, scheduleid, schedulename, content, groupid, starttime, endtime, type, operType, memberid);
  }

  @Override
  public void registerUserSetting(IEditUserCallback c) throws RemoteException {
    // User-setting listeners go on the service's editUserInfoCallback field.
    communicationService.editUserInfoCallback.register(c);
  }

  @Override
  public void unregisterUserSetting(IEditUserCallback c) throws RemoteException {
    // Reverses registerUserSetting for the same callback object.
    communicationService.editUserInfoCallback.unregister(c);
  }

  @Override
  public void editUserInfo(int type, String value) throws RemoteException {
    // Passes type and value straight to editUserInfo. How type selects the field is decided by the
    // service.
    communicationService.editUserInfo(type, value);
  }

  @Override
  public void registerConversation(IConversationCallback c) throws RemoteException {
    // Conversation listeners go on the service's conversationCallback field.
    communicationService.conversationCallback.register(c);
  }

  @Override
  public void unregisterConversation(IConversationCallback c) throws RemoteException {
    // Reverses registerConversation for the same callback object.
    communicationService.conversationCallback.unregister(c);
  }

  /**
   * 注册获取联系人信息或获取群的信息
   */
  @Override
  public void registerContactView(IContactViewCallback cb) throws RemoteException {
    // The listener is stored on the service's contactInfoCallback field, which getContactInfo
    // results are expected to use.
    communicationService.contactInfoCallback.register(cb);
  }

  @Override
  public void unregisterContactView(IContactViewCallback cb) throws RemoteException {
    // Reverses registerContactView for the same callback object.
    communicationService.contactInfoCallback.unregister(cb);
  }

  @Override
  public void getContactInfo(int uid, int requesttype) throws RemoteException {
    // Forwards the user id and request type. Nothing is returned here, so answers can only reach
    // the client through a registered callback.
    communicationService.getContactInfo(uid, requesttype);
  }

  @Override
  public void pullStatus(int pulltype, int[] uids) throws RemoteException {
    // Sends every id in uids to the service in one call, together with pulltype.
    communicationService.pullStatus(pulltype, uids);
  }

  @Override
  public void registerChatMessage(IChatMessageCallback c) throws RemoteException {
    // Chat message listeners go on the service's chatMessageCallback field.
    communicationService.chatMessageCallback.register(c);
  }

  @Override
  public void unregisterChatMessage(IChatMessageCallback c) throws RemoteException {
    // Reverses registerChatMessage for the same callback object.
    communicationService.chatMessageCallback.unregister(c);
  }

  public void setChatId(String chatId, int chatType) throws RemoteException {
    // Passes the chat id and chat type to the service's setChatId unchanged.
    communicationService.setChatId(chatId, chatType);
  }

  // ///////////////聊天 end//////////////////

  // ///////////////好友状态变更 start//////////////////

  @Override
  public void registerUserStatus(IUserStatusCallback c) throws RemoteException {
    // Status listeners go on the service's userStatusCallback field.
    communicationService.userStatusCallback.register(c);
  }

  @Override
  public void unregisterUserStatus(IUserStatusCallback c) throws RemoteException {
    // Reverses registerUserStatus for the same callback object.
    communicationService.userStatusCallback.unregister(c);
  }

  // ///////////////好友状态变更 end//////////////////

  // ///////////////退出讨论组 start//////////////////

  @Override
  public void registerQuitGroup(IQuitGroupCallback c) throws RemoteException {
    // Listeners for leaving a group go on the service's quitGroupCallback field.
    communicationService.quitGroupCallback.register(c);
  }

  @Override
  public void unregisterQuitGroup(IQuitGroupCallback c) throws RemoteException {
    // Reverses registerQuitGroup for the same callback object.
    communicationService.quitGroupCallback.unregister(c);
  }

  // ///////////////退出讨论组 end//////////////////

  // ///////////////退出app start//////////////////
  @Override
  public boolean clientExit() throws RemoteException {
    // Returns true once exitApp returns normally. If exitApp throws, the exception propagates and
    // no value is returned.
    communicationService.exitApp();
    return true;
  }

  // ///////////////退出app end//////////////////

  // ///////////////发送聊天消息 start//////////////////

  @Override
  public void sendMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime,
                                     int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) throws RemoteException {
    // Same as sendMessage plus the receipt flag and srcMessageId, both passed through unchanged.
    communicationService.sendMessageWithReceipt(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, receipt, receiveId, srcMessageId);
  }

  @Override
  public void sendMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime,
                          int chattype, int msgtype, int receiveId) throws RemoteException {
    // Forwards the nine message fields in order to the service's sendMessage.
    communicationService.sendMessage(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, receiveId);
  }

  @Override
  public void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content,
                                         int chattime, int chattype, String filename, String url, int filesize,
                                         int msgtype, int receipt, int receiveId) throws RemoteException {
    // File variant with a receipt. The file name, url and size travel alongside the usual message
    // fields.
    communicationService.sendFileMessageWithReceipt(id, chatid, msgid, contenttype, content, chattime, chattype, filename, url, filesize, msgtype, receipt, receiveId);
  }

  @Override
  public void sendFileMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime,
                              int chattype, String filename, String url, int filesize, int msgtype, int receiveId)
      throws RemoteException {
    // File variant without a receipt. It takes the same arguments as sendFileMessageWithReceipt
    // minus receipt.
    communicationService.sendFileMessage(id, chatid, msgid, contenttype, content, chattime, chattype, filename, url, filesize, msgtype, receiveId);
  }

  @Override
  public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype)
      throws RemoteException {
    // Forwards a read receipt for msgid, with the time it was read.
    communicationService.sendReceipt(receiveid, msgid, readtime, msgtype);
  }

  // ///////////////发送聊天消息 end//////////////////

  // ///////////////创建，编辑群 start//////////////////

  @Override
  public void createChatGroup(String groupid, String groupname, int[] memberids) throws RemoteException {
    // Creates a group from the given id, name and member ids by calling the service directly.
    communicationService.createChatGroup(groupid, groupname, memberids);
  }

  @Override
  public void editChatGroupMember(String groupid, int operation, int[] members)
      throws RemoteException {
    // The operation code is passed through untouched, so its meaning is defined by the service.
    communicationService.editChatGroupMember(groupid, operation, members);
  }

  /**
   * 注册创建群成功的接口回调
   *
   * @param b
   * @throws RemoteException
   */
  @Override
  public void registerGroupChat(IGroupChatCallback b) throws RemoteException {
    // Group-chat listeners go on the service's groupChatCallback field.
    communicationService.groupChatCallback.register(b);
  }

  @Override
  public void unregisterGroupChat(IGroupChatCallback b) throws RemoteException {
    // Reverses registerGroupChat for the same callback object.
    communicationService.groupChatCallback.unregister(b);
  }

  @Override
  public void getChatGroupInfo(String gid) throws RemoteException {
    // Requests information for group gid. Nothing is returned here.
    communicationService.getChatGroupInfo(gid);
  }

  @Override
  public void updateChatGroup(String groupid, String groupname) throws RemoteException {
    // Forwards a rename of groupid to groupname.
    communicationService.updateChatGroup(groupid, groupname);
  }

  @Override
  public void quitGroup(String groupid) throws RemoteException {
    // Forwards the request to leave groupid. Listeners on quitGroupCallback are the registered
    // channel for that event.
    communicationService.quitGroup(groupid);
  }

  // ///////////////创建，编辑群 end//////////////////

  // ///////////////编辑群消息 start//////////////////

  @Override
  public void registerUpdateChat(IUpdateChatCallback cb) throws RemoteException {
    // Listeners go on the service's updateChatCallback field.
    communicationService.updateChatCallback.register(cb);
  }

  @Override
  public void unregisterUpdateChat(IUpdateChatCallback cb) throws RemoteException {
    // Reverses registerUpdateChat for the same callback object.
    communicationService.updateChatCallback.unregister(cb);
  }

  /**
   * 注册日程发布的接口回调
   */
  @Override
  public void registerPublishSchedule(IPublicshSheduleCallback cb) throws RemoteException {
    // Schedule-publishing listeners go on the service's publishScheduleCallback field.
    communicationService.publishScheduleCallback.register(cb);
  }

  @Override
  public void unregisterPublishSchedule(IPublicshSheduleCallback cb) throws RemoteException {
    // Reverses registerPublishSchedule for the same callback object.
    communicationService.publishScheduleCallback.unregister(cb);
  }

  /**
   * 平台消息 接口回调
   *
   * @param cb
   * @throws RemoteException
   */
  @Override
  public void registerPlatformMessage(IPlatformMessageCallback cb) throws RemoteException {
    // Platform message listeners go on the service's platformMessageCallback field.
    communicationService.platformMessageCallback.register(cb);
  }

  @Override
  public void unregisterPlatformMessage(IPlatformMessageCallback cb) throws RemoteException {
    // Reverses registerPlatformMessage for the same callback object.
    communicationService.platformMessageCallback.unregister(cb);
  }

  @Override
  public void sendPlatformRes(String xml, int transactionid) throws RemoteException {
    // The interface name is sendPlatformRes, but this calls the service's sendPlatformMsg with the
    // same xml and transaction id.
    communicationService.sendPlatformMsg(xml, transactionid);
  }

  // ///////////////编辑群消息 end//////////////////

  // ///////////////日程相关 start//////////////////

  /**
   * 注册日程提醒
   */
  @Override
  public void registerScheduleNotice(IScheduleNoticeCallback cb) throws RemoteException {
    // Reminder listeners go on the service's scheduleNoticeCallback field.
    communicationService.scheduleNoticeCallback.register(cb);
  }

  @Override
  public void unregisterScheduleNotice(IScheduleNoticeCallback cb) throws RemoteException {
    // Reverses registerScheduleNotice for the same callback object.
    communicationService.scheduleNoticeCallback.unregister(cb);
  }

  @Override
  public void registerScheduleDelete(IScheduleDeleteCallback cb) throws RemoteException {
    // Deletion listeners go on the service's scheduledeleteCallback field.
    communicationService.scheduledeleteCallback.register(cb);
  }

  @Override
  public void unregisterScheduleDelete(IScheduleDeleteCallback cb) throws RemoteException {
    // Reverses registerScheduleDelete for the same callback object.
    communicationService.scheduledeleteCallback.unregister(cb);
  }

  @Override
  public void deleteSchedule(int creatorid, String scheduleid, String groupid) throws RemoteException {
    // Forwards the creator, schedule id and group id for deletion.
    communicationService.deleteSchedule(creatorid, scheduleid, groupid);
  }

  // ///////////////日程相关 end//////////////////

  @Override
  public void registerYhbyMessage(IChatYhbyMessageCallback c) throws RemoteException {
    // Listeners go on the service's yhbyMessageCallback field.
    communicationService.yhbyMessageCallback.register(c);
  }

  @Override
  public void unregisterYhbyMessage(IChatYhbyMessageCallback c) throws RemoteException {
    // Reverses registerYhbyMessage for the same callback object.
    communicationService.yhbyMessageCallback.unregister(c);
  }

  // ///////////////广播消息 start//////////////////

  @Override
  public void registerBroadcastMeesage(IBroadcastMessageCallback c) throws RemoteException {
    // Broadcast listeners go on the service's broadcastMessageCallback field.
    communicationService.broadcastMessageCallback.register(c);
  }

  @Override
  public void unregisterBroadcastMeeage(IBroadcastMessageCallback c) throws RemoteException {
    // Reverses registerBroadcastMeesage for the same callback object.
    communicationService.broadcastMessageCallback.unregister(c);
  }

  // 发送广播文本
  @Override
  public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content) throws RemoteException {
    // Passes the sender, time, types, scrmsgid and content to sendBroadcastMessage in the same
    // order.
    communicationService.sendBroadcastMessage(userid, sendtime, contenttype, msgtype, scrmsgid, content);
  }

  // 发送广播附件
  @Override
  public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid,
                                       String content, String filename, String url, int filesize) throws RemoteException {
    // Like sendBroadcastMessage, plus the attachment's name, url and size.
    communicationService.sendBroadcastFileMessage(userid, sendtime, contenttype, msgtype, scrmsgid, content, filename, url, filesize);
  }

  // ///////////////广播消息 end//////////////////

  @Override
  public void registerYhwyMessage(IYhwyChatMessageCallback c) throws RemoteException {
    // Listeners go on the service's yhwyMessageCallback field.
    communicationService.yhwyMessageCallback.register(c);
  }

  @Override
  public void unregisterYhwyMessage(IYhwyChatMessageCallback c) throws RemoteException {
    // Reverses registerYhwyMessage for the same callback object.
    communicationService.yhwyMessageCallback.unregister(c);
  }

  // ///////////////漫游数据 start//////////////////

  @Override
  public void registerRoamDataEdit(IRoamDataEditCallback c) throws RemoteException {
    // Roaming-data listeners go on the service's roamDataEditCallback field.
    communicationService.roamDataEditCallback.register(c);
  }

  @Override
  public void unregisterRoamDataEdit(IRoamDataEditCallback c) throws RemoteException {
    // Reverses registerRoamDataEdit for the same callback object.
    communicationService.roamDataEditCallback.unregister(c);
  }

  /**
   * 编辑漫游数据
   *
   * @param requestType 请求类型
   * @param editType    编辑类型
   * @param idList      id列表
   * @throws RemoteException
   */
  public void RoamDataEdit(int requestType, int editType, int[] idList) throws RemoteException {
    // Forwards requestType, editType and the id list to the service's RoamDataEdit.
    communicationService.RoamDataEdit(requestType, editType, idList);
  }

  // ///////////////漫游数据 END//////////////////

  // ///////////////超级群更新 start//////////////////

  /**
   * 超级群更新
   *
   * @throws RemoteException
   */
  public void updateSuperGroup() throws RemoteException {
    // Takes no arguments and simply triggers the service's updateSuperGroup.
    communicationService.updateSuperGroup();
  }

  // ///////////////超级群更新 END//////////////////

  /**
   * 全量数据更新成功
   *
   * @param userid
   * @param lastSyncTimestamp
   * @throws RemoteException
   */
  public void entireUpdateDone(int userid, int lastSyncTimestamp) throws RemoteException {
    // Passes the user id and sync timestamp on to entireUpdateDone.
    communicationService.entireUpdateDone(userid, lastSyncTimestamp);
  }

  public void collectionModNotice(final String message, final int msgtype, final int updatetype, final int id, final int sender, final String groupid, final long msgid, final int sendtime, final int filesize, final String filename, final String fileurl, final int wNum, final long[] msgIDs) throws RemoteException {
    // Passes all thirteen arguments to the service's collectionModNotice in the same order,
    // including the msgIDs array.
    communicationService.collectionModNotice(message, msgtype, updatetype, id, sender, groupid, msgid, sendtime,
            filesize, filename, fileurl, wNum, msgIDs);
  }

  @Override
  public String getServiceName() throws RemoteException {
    // Returns the literal simple class name without touching communicationService, so it works
    // even when that reference is null.
    return CommunicationService.class.getSimpleName();
  }
}
