package com.mirero.ecloud.communication.event;

import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ConfeMemberInfo;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConferenceFile;
import com.mirero.ecloud.model.ConferenceUser;
import com.mirero.ecloud.model.ContactAck;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;
import com.mirero.ecloud.model.ReadedNotice;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.model.VirtualGroupInfo;
import com.mirero.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 服务器应答与推送的回调，CommunicationService 的 eCloudEventAdapter 实现全部方法。
 * ECloudMessenger 在读线程上调用它们；onDisconnected 和 exceptionCaught 也可能在调用 stop、send 的线程上。
 * 每个方法前注明触发它的消息。
 */
public interface CommunicationEvent {

	/** In0022 登录应答 */
	void onLogin(int result, Employee employee, LoginParam loginParam);

	/** In0176 漫游数据（应答 Out0175） */
	void onRoamData(int type, HashSet<Integer> idList);

	/** In0028 心跳应答 */
	void onAlive(int result);

	/** In0084 时间校验应答（serial 为请求ID） */
	void onServTime(int serial, int servtime);

	/** 连接断开：读线程发现断开，或 stop/destroy 关闭了连接 */
	void onDisconnected();

	/** In0086 离线消息总数 */
	void onOfflineMessage(int total);

	/** In0063 聊天消息（含离线） */
	void onMessageReceive(ChatMessage msg);

	/** In0065 其他终端已读 */
	void onReadedNotice(ArrayList<ReadedNotice> msg);

	/** In0062 聊天消息发送应答 */
	void onSent(int result, long messageid);

	/** In0075 已读回执通知（flag 为 0） */
	void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime, int flag);

	/** In0071 广播通知 */
	void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title, String message, long messageId, int contentType, int callreply, long srcMessageId, int filesize, String filename, String url);

	/** In0067 广播回复 */
	void onBroadcastMessageReply(ChatMessage msg);

	/** In0070 广播发送应答 */
	void onBroadcastMessageSent(int result, long messageid);

	/** In0038 部门分页 */
	void onDeptDownload(ArrayList<DeptInfo> depts, boolean last);

	/** In0044 部门用户分页 */
	void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean last);

	/** In0042 变更用户分页 */
	void onChangeEmployeeDownload(int result, ArrayList<ChangeEmployee> changeEmployees, boolean last);

	/** In0030 资料修改应答 */
	void onUserInfoEdit(int result, int type, String value);

	/** In0048 建群应答 */
	void onGroupCreated(int result, String chatid, String subject, int chattime, int[] users);

	/** In0049 建群通知 */
	void onGroupCreateNotice(int creator, String chatid, String subject, int chattime, int[] users);

	/** In0052 改群名应答 */
	void onGroupEdit(int result, String chatid, String subject, int chattime);

	/** In0053 改群名通知 */
	void onGroupEditNotice(String chatid, String subject, int moduser, int chattime);

	/** In0056 群信息 */
	void onGroupInfoGet(int result, int ownerid, String chatid, String subject, int moditime, int[] users);

	/** In0058 群成员变更应答 */
	void onGroupMemberEdit(int result, String chatid, int type, int chattime, int[] users);

	/** In0059 群成员变更通知 */
	void onGroupMemberEditNotice(int edituser, String chatid, int type, int chattime, int[] users);

	/** In0090 退群应答 */
	void onQuitGroup(int result, String chatid);

	/** In0091 退群通知 */
	void onQuitGroupNotice(int user, int chattime, String chatid);

	/** In0088 屏蔽群应答 */
	void onScreenGroup(int result, String chatid);

	/** In0087 虚拟组下载 */
	void onVirtualGroupDownload(String groupid, String groupname, int timestamp, int[] members);

	/** In0046 用户资料 */
	void onEmployeeInfoDownload(int result, int updatealbum, Employee employee);

	/** In0094 联系人资料变更通知 */
	void onUserInfoEditNotice(int user, int type, String value);

	/** In0184 状态变更推送 */
	void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus);

	/** In0183 状态拉取应答（应答 Out0182） */
	void onEmployeeStateGet(HashMap<Integer, UserStatus> userstatus, int currentPage);

	/** 消息未发出，type 为其功能号 */
	void exceptionCaught(int type, MessageNotSendException me);

	/** In0103 发布日程应答 */
	void onCreatSchedule(int result, String scheduleid, int opertype);

	/** In0104 日程通知 */
	void onCreatScheduleNotice(ScheduleModel schedule);

	/** In0105 平台日程消息 */
	void onPlatformScheduleMessageNotice(String message);

	/** In0110 删除日程应答 */
	void onDeleteSchedule(int result, String scheduleid);

	/** In0111 删除日程通知 */
	void onDeleteScheduleNotice(int creatorid, String scheduleid, String groupid);

	/** In0099 服务号消息 */
	void onPlatformMessageNotice(PlatformMessage message);

	/** In0098 服务号消息应答（transactionid 为请求ID） */
	void onPlatformMessageRsp(int transactionid);

	/** In0100 服务号同步 */
	void onPlatformSync(int offset, ArrayList<Platform> platforms);

	/** In0101 服务号群通知 */
	void onPlatGroupCreateNotice(int creator, String chatid, String subject, int chattime, int[] users);

	/** In0113 职级同步 */
	void onUpdateUserRank(int offset, ArrayList<UserRank> ranks);

	/** In0114 职务同步 */
	void onUpdateUserWork(int offset, ArrayList<UserWork> works);

	/** In0115 地区同步 */
	void onUpdateUserRegion(int offset, ArrayList<UserRegion> regions);

	/** In0116 企业通讯录时间戳通知 */
	void onCompLastTimeNotice(int companyid, int dupdatetime, int duupdatetime, int uuptime, int growptime);

	/** In0074 已读回执发送应答 */
	void onMessageReadSent(int result, long messageid);

	/** In0131 特殊名单与白名单（应答 Out0130） */
	void onSpecialListGet(int specialts, int whits, List<SpecialMemberModel> smMembers, List<WhiteMemberModel> wmMembers);

	/** In0132 特殊名单与白名单变更通知（以 Out0133 确认） */
	void onSpecialListUpdateNotice(int specialts, int whists, List<SpecialMemberModel> specialMemberModels, List<WhiteMemberModel> whiteMemberModels, long msgId);

	/** In0076 固定群 */
	void onFixedGroupCreated(int creatorId, String groupId, String groupName, String groupNotice, int modifyTime, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList);

	/** In0082 固定群分页（应答 Out0081） */
	void onSuperFixedGroupCreated(int creatorId, String groupId, String groupName, String groupNotice, int modifyTime, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList, int totalPage, int curPage);

	/** In0077 固定群成员变更 */
	void onFixedGroupMemberChange(int userId, int modifyTime, int modifyType, String groupId, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList);

	/** In0078 固定群删除 */
	void onFixedGroupDelete(int userId, int modifyTime, String groupId);

	/** In0079 固定群改名 */
	void onFxedGroupNameChange(int userId, int modifyTime, String groupId, String groupName);

	/** In0080 固定群公告变更 */
	void onFxedGroupNoticeChange(int userId, int modifyTime, String groupId, String groupNotice);

	/** In0024 帐号在别处登录 */
	void onUserRelogin(int userid, int loginType);

	/** In0160 头像变更列表（应答 Out0159） */
	void onAlbumChangeList(int offset, HashMap<Integer, Integer> changeList, boolean last);

	/** In0178 漫游数据修改应答（应答 Out0177） */
	void onRoamDataEditAck(int code);

	/** In0107 通讯录更新检查应答（应答 Out0106） */
	void onContactsAck(int result, ContactAck contactAck);

	/** In0026 帐号禁用 */
	void onForbidden(int userid);

	/** In0192 通讯录整体更新通知 */
	void onEntireUpdate(int timeStamp, int updateType, int countBack);

	/** In0210 收藏通知 */
	void collectionNotice(ChatFavoriteModel model, int num, long[] msgIDs);

	/** In0207 收藏同步应答 */
	void collectionSyncResponse(int result, int userID, int totalNum);

	/** In0209 收藏修改应答 */
	void collectionModResponse(int result, int userID, int operateType);

	/** In0213、In0220 会议 */
	void conferenceSyncResponse(int result, ConferenceBasicInfo conference);

	/** In0214、In0219 会议成员 */
	void conferenceMemberInfo(int result, ConfeMemberInfo confeMemberInfo);

	/** In0216 会议帐号 */
	void conferenceUserInfo(int result, ConferenceUser conferenceuser);

	/** In0215 会议文件 */
	void conferenceFileInfo(int result, ConferenceFile conferenceFile);

	/** In0202 虚拟群应答（应答 Out0201） */
	void virtualGroupResp(int result, int type, int companyid, int userid, int groupNum);

	/** In0203 虚拟群通知 */
	void virtualGroupNotice(int type, int companyid, int userid, int totalnum, int curnum, VirtualGroupInfo virtualGroupInfo);

	/** In0212 隐藏部门分页（应答 Out0211） */
	void onHideDeptDownload(ArrayList<DeptInfo> depots, boolean last, int defaultShowLevel, int updatetime);

}
