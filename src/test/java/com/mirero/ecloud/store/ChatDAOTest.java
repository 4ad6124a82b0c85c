/*
 * Exercises the organisation and IM stores on a freshly created database. Before each test, an
 * org-sync thread runs over one dept-user page and must finish before user 1001 is set as the
 * logged-in user. Each test then writes rows through the ChatDAO singleton, in the order the app's
 * flows use, and reads them back. Member names, unread counts and favourite sender names all
 * resolve against the org rows and user ids that this setup writes.
 */
package com.mirero.ecloud.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.collection.LoadCollectionChatContent;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.service.EmployeeDeptSync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;

/**
 * The IM store on a fresh install (real SQLite through the sqlcipher stand-in), written and read
 * the way the service and the chat screens do.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ChatDAOTest {

	/**
	 * Chat id shared by the group chat's rows, its messages and the synced favourite.
	 */
	private static final String GROUP = "1001170000020";
	private ChatDAO chatDAO;

	@Before
	public void orgSyncedAndLoggedIn() throws Exception {
		// the dept-user pages of the org sync (CommunicationService.onUserDeptDownload); wangwu moves
		// from dept 2 to dept 3
		EmployeeDeptSync sync = new EmployeeDeptSync(1001, 1, 1700000000,
				ECloudApp.i().getSharedPreferences("ecloud", 0));
		ArrayList<UserDept> page = new ArrayList<>();
		page.add(userDept(2, 1001, "zhangsan", "张三"));
		page.add(userDept(3, 1002, "lisi", "李四"));
		page.add(userDept(2, 1003, "wangwu", "王五"));
		// The later row for user 1003 is expected to leave him in dept 3 only, which
		// freshInstallOrgQueriesReadDimission checks by finding only 张三 in dept 2.
		page.add(userDept(3, 1003, "wangwu", "王五"));
		// the last page may come before the thread runs
		sync.syncEmployeeDept(page, true);
		sync.start();
		// Fails the setup if the sync thread has not ended within 10000 ms, since the tests then
		// read the org rows it writes.
		assertTrue(Host.waitFor(() -> !sync.isAlive(), 10000)); // it reports its steps by broadcast
		// User 1001 is the self id that every later load and unread count is asked for.
		ECloudApp.i().getLoginInfo().setUserid(1001);
		ECloudApp.i().getLoginInfo().setUsername("张三");
		chatDAO = ChatDAO.getInstance();
	}

	private static UserDept userDept(int dept, int user, String code, String name) {
		UserDept d = new UserDept();
		d.setDeptid(dept);
		d.setUserid(user);
		d.setUsercode(code);
		d.setUsername(name);
		d.setUpdatetype(1);
		return d;
	}

	@Test
	public void freshInstallOrgQueriesReadDimission() {
		OrganizationDAO org = OrganizationDAO.getInstance();
		List<String> dept2 = new ArrayList<>();
		for (DeptElement e : org.getEmployeesByDept(new DeptElement(2, "研发部", 0, 0, null), 1)) {
			dept2.add(e.getTitle());
		}
		assertEquals(List.of("张三"), dept2);
		List<String> dept3 = new ArrayList<>();
		for (DeptElement e : org.getEmployeesByDept(new DeptElement(3, "市场部", 0, 0, null), 1)) {
			dept3.add(e.getTitle());
		}
		assertTrue(dept3.containsAll(List.of("李四", "王五")));
	}

	@Test
	public void groupChatWithMessagesAndMembersIsSavedAndLoaded() {
		// CommunicationService.onGroupCreated
		ChatModel chat = new ChatModel();
		chat.setChatid(GROUP);
		chat.setChattime(1700000100);
		chat.setChattype(1);
		chat.setSubject("项目组");
		chat.setContent("");
		chat.setSelfid(1001);
		chat.setCreatorid(1001);
		chat.setCreateTime(1700000100);
		chat.setIs_show(1);
		chatDAO.saveChat(chat);
		for (int user : new int[] { 1001, 1002, 1003 }) {
			// Member names are looked up in the org store, so they depend on the sync done in the
			// setup.
			chatDAO.addChatMember(GROUP, user, OrganizationDAO.getInstance().getEmployeeName(user));
		}
		// The notice is saved before any message and is expected to load first, as content type
		// 100.
		chatDAO.saveChatNotice(GROUP, "你邀请李四,王五加入了群聊", 1001, 1700000100);
		// the own message (IMChatController) and its sent ack (onSent), then lisi's (ReceiveChatMessage)
		ChatContentModel mine = message(1001, 1700000200, "大家好", 1);
		chatDAO.saveChatContent(1, mine, false);
		// Uses the id held by mine after it is saved; a send flag of 0 is what the content load
		// checks for this row.
		chatDAO.updateSendStatus(String.valueOf(mine.getId()), 0);
		// Read flag 0 makes this the single unread message, so the count is 1 until
		// updateMessageRead.
		chatDAO.saveChatContent(4, message(1002, 1700000300, "@张三 收到", 0), true);

		List<ChatModel> chats = new ArrayList<>();
		chatDAO.loadChats(1001, chats);
		ChatModel loaded = chats.stream().filter(c -> c.getChatid().equals(GROUP)).findFirst().get();
		assertEquals("项目组", loaded.getSubject());
		// The chat's last content is the newest message prefixed with its sender's name and a
		// colon.
		assertEquals("李四:@张三 收到", loaded.getContent());
		assertEquals(1, chatDAO.getUnreadCount(GROUP, 1001));

		ArrayList<ChatContentModel> contents = new ArrayList<>();
		chatDAO.loadChatContents(GROUP, 1001, 0, contents, new HashSet<>());
		assertEquals(3, contents.size());
		assertEquals(100, contents.get(0).getContenttype());
		assertEquals("张三", contents.get(1).getUsername());
		assertEquals(0, contents.get(1).getSendflag());
		assertEquals("李四", contents.get(2).getUsername());
		assertEquals("@张三 收到", contents.get(2).getContent());

		HashSet<String> members = new HashSet<>();
		for (ChatMemberModel m : chatDAO.loadChatMember(GROUP)) {
			members.add(m.getUsername());
		}
		assertEquals(new HashSet<>(List.of("张三", "李四", "王五")), members);

		chatDAO.updateMessageRead(GROUP, 1001);
		assertEquals(0, chatDAO.getUnreadCount(GROUP, 1001));
	}

	private static ChatContentModel message(int sender, int time, String text, int read) {
		ChatContentModel m = new ChatContentModel();
		m.setChatid(GROUP);
		m.setSelfid(1001);
		m.setUserid(sender);
		// Multiplying by 10L keeps the id in long: 1700000200 * 10 = 17000002000 is past the int
		// range, plus sender 1001 gives 17000003001.
		m.setMsgid(time * 10L + sender);
		m.setChattime(time);
		m.setContent(text);
		m.setReadflag(read);
		m.setSendflag(read);
		// Flag 2 marks messages sent by self (1001) and 1 marks those from others.
		m.setFromToFlag(sender == 1001 ? 2 : 1);
		return m;
	}

	@Test
	public void favouritesAreStoredListedAndSyncedFrom() {
		// wangwu favours a message of his one-to-one chat with lisi (IMChatController.saveCollectionChat)
		ChatContentModel msg = message(1002, 1700000300, "明天九点开会", 0);
		// In a one-to-one chat, the chat id is the peer's user id and the self id is the viewer,
		// here 1003.
		msg.setChatid("1002");
		msg.setSelfid(1003);
		chatDAO.saveCollectionContent(0, msg, 1002, false);
		// one from another terminal (ReceiveChatMessage.saveCollectionDB)
		ChatFavoriteModel synced = new ChatFavoriteModel();
		synced.setSerder(1001);
		synced.setMsg_id(5151L);
		synced.setIsgroup(1);
		synced.setGroupid(GROUP);
		synced.setMsg_type(0);
		synced.setMessage("测试报告已上传");
		synced.setSendtime("1700000100");
		synced.setUpdatetype(1);
		// This update time is the largest among 1003's favourites, which is why
		// getCollectionMaxTime returns it.
		synced.setUpdatetime(1800000000);
		chatDAO.saveSyncCollectionContent(synced, 1003);

		LoadCollectionChatContent.HistoryModel all = new LoadCollectionChatContent(1003, null).new HistoryModel();
		// With type 10 the count and the list both take in the group favourite and the one-to-one
		// favourite.
		all.type = 10;
		assertEquals(2, chatDAO.getChatCollectionTotalCount(1003, all));
		ArrayList<ChatFavoriteModel> list = new ArrayList<>();
		chatDAO.loadCollectionChatContent(20, 0, all, list, 1003, 0);
		assertEquals("测试报告已上传", list.get(0).getMessage());
		// The synced favourite carries only a sender id, and its name 张三 is resolved from org user
		// 1001.
		assertEquals("张三", list.get(0).getUsername());
		assertEquals("明天九点开会", list.get(1).getMessage());
		assertEquals(0, list.get(1).getIsgroup());
		assertTrue(chatDAO.isExistCollectMsgId(msg.getMsgid(), 1003));
		// the favourites sync at login asks from the newest one
		assertEquals(1800000000, chatDAO.getCollectionMaxTime(1003));
	}
}
