/*
 * Runs ECloudMessenger against an ImServer loaded from im-data.txt under the standin.data system
 * property, with a fresh server started before each test and stopped after it. The connect helper
 * creates each messenger, records it for teardown and connects it to the server's port on
 * 127.0.0.1. Events turns every CommunicationEvent callback into a queued array through a dynamic
 * proxy, and next waits for a named one. The login helper sends Out0021 and returns the result
 * code from onLogin. The tests then send protocol messages and check the fields of the events that
 * come back, including those seen by a second logged-in session.
 */
package com.mirero.ecloud.communication.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0047;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.communication.protocol.outgoing.Out0201;
import com.mirero.ecloud.communication.protocol.outgoing.Out0206;
import com.mirero.ecloud.communication.protocol.outgoing.Out0208;
import com.mirero.ecloud.communication.protocol.outgoing.Out0211;
import com.mirero.ecloud.communication.protocol.outgoing.Out0218;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ConfeMemberInfo;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConferenceFile;
import com.mirero.ecloud.model.ConferenceUser;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.VirtualGroupInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.mirero.app.gw.AppTestRunner;
import standin.im.ImServer;

/** The IM protocol through ECloudMessenger against the stand-in IM server (data/im-data.txt). */
@RunWith(AppTestRunner.class)
public class ECloudMessengerTest {

	private ImServer server;
	private int port;
	/**
	 * Every messenger made by connect, so the teardown can destroy each one even after a failed
	 * assertion.
	 */
	private final List<ECloudMessenger> messengers = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new ImServer(new File(System.getProperty("standin.data"), "im-data.txt"));
		// start(0) returns the port the server listens on, which connect uses.
		port = server.start(0);
	}

	@After
	public void stopServer() {
		// Messengers are destroyed before the server stops.
		for (ECloudMessenger m : messengers) {
			m.destroy();
		}
		server.stop();
	}

	/** The events a messenger reports, in order, as {method name, arguments...}. */
	static final class Events {
		/**
		 * An unbounded queue, so add from the messenger's callback never blocks.
		 */
		final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();
		/**
		 * Each callback becomes an array of the method name followed by its arguments; for example
		 * onSent(0, 4242L) is stored as {"onSent", 0, 4242L}, which is why the tests read
		 * arguments from index 1.
		 */
		final CommunicationEvent proxy = (CommunicationEvent) Proxy.newProxyInstance(
				CommunicationEvent.class.getClassLoader(), new Class<?>[] { CommunicationEvent.class },
				(p, method, args) -> {
					Object[] e = new Object[1 + (args == null ? 0 : args.length)];
					e[0] = method.getName();
					if (args != null) {
						System.arraycopy(args, 0, e, 1, args.length);
					}
					queue.add(e);
					return null;
				});

		/** The next event of this name (others before it are skipped). */
		Object[] next(String name) throws InterruptedException {
			// One 10 s deadline covers the whole search, and each poll waits only for the time
			// left; once the time is spent, poll returns null and the AssertionError follows.
			long end = System.currentTimeMillis() + 10000;
			Object[] e;
			while ((e = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				// Events of other names are taken off the queue and dropped, so a later next call
				// cannot find them; callers must ask for events in the order they arrive.
				if (e[0].equals(name)) {
					return e;
				}
			}
			throw new AssertionError("no " + name);
		}
	}

	private ECloudMessenger connect(Events events) {
		ECloudMessenger m = new ECloudMessenger();
		messengers.add(m);
		m.setCommunicationEvent(events.proxy);
		// start must return true for the test to go on; the event handler is already set when it
		// runs.
		assertTrue(m.start("127.0.0.1", port));
		return m;
	}

	/** Logs in and returns the login result code. */
	private int login(ECloudMessenger m, Events events, String user, String password) throws Exception {
		m.send(new Out0021(user, password, "1.00.000"));
		Object[] e = events.next("onLogin");
		// Only on code 0 does onLogin carry an Employee whose user code equals the login name,
		// plus a non-null third argument.
		if ((Integer) e[1] == 0) {
			Employee me = (Employee) e[2];
			assertEquals(user, me.getUsercode());
			assertNotNull(e[3]);
		}
		return (Integer) e[1];
	}

	@Test
	public void loginAnswersTheCodesTheServiceHandles() throws Exception {
		Events events = new Events();
		ECloudMessenger m = connect(events);
		// An unknown user gives 3 and a wrong password 4, and a later login on the same connection
		// still gives 0.
		assertEquals(3, login(m, events, "nobody", "123456"));
		assertEquals(4, login(m, events, "zhangsan", "wrong"));
		assertEquals(0, login(m, events, "zhangsan", "123456"));
		m.stop();
		// Stopping the messenger must report onDisconnected.
		events.next("onDisconnected");
	}

	@Test
	public void chatBetweenTwoSessions() throws Exception {
		Events zs = new Events(), ls = new Events();
		ECloudMessenger zhangsan = connect(zs), lisi = connect(ls);
		assertEquals(0, login(zhangsan, zs, "zhangsan", "123456"));
		assertEquals(0, login(lisi, ls, "lisi", "123456"));

		Out0061 out = new Out0061(1001, 4242L, 0, "你好，李四", 1700000100, 0, 7, 0, 0L);
		// The receiver is set apart from the constructor, here lisi's id 1002.
		out.setReceiver(1002);
		zhangsan.send(out);
		// onSent reports result 0 and echoes message id 4242 given in Out0061.
		Object[] sent = zs.next("onSent");
		assertEquals(0, sent[1]);
		assertEquals(4242L, sent[2]);
		ChatMessage msg = (ChatMessage) ls.next("onMessageReceive")[1];
		assertEquals(1001, msg.getSenderId());
		assertEquals(1002, msg.getReceiverId());
		assertEquals(4242L, msg.getMessageId());
		assertEquals("你好，李四", msg.getMessage());
		assertEquals(0, msg.getOffline());
		// lisi answers with Out0064 using the received message and net ids; no event is checked
		// after it.
		lisi.send(new Out0064(1002, msg.getMessageId(), msg.getNetId()));
	}

	@Test
	public void groupCreateReachesCreatorAndMembers() throws Exception {
		Events zs = new Events(), ls = new Events();
		ECloudMessenger zhangsan = connect(zs), lisi = connect(ls);
		assertEquals(0, login(zhangsan, zs, "zhangsan", "123456"));
		assertEquals(0, login(lisi, ls, "lisi", "123456"));

		zhangsan.send(new Out0047(1001, "1001170000010", "项目组", 1700000100, new int[] { 1002, 1003 }));
		Object[] created = zs.next("onGroupCreated");
		assertEquals(0, created[1]);
		assertEquals("1001170000010", created[2]);
		assertEquals("项目组", created[3]);
		// The creator 1001 comes first in the member list, before the two members it named, both
		// in the creator's answer and in lisi's notice.
		assertArrayEquals(new int[] { 1001, 1002, 1003 }, (int[]) created[5]);
		Object[] notice = ls.next("onGroupCreateNotice");
		assertEquals(1001, notice[1]);
		assertEquals("1001170000010", notice[2]);
		assertArrayEquals(new int[] { 1001, 1002, 1003 }, (int[]) notice[5]);
	}

	/** A group broadcast's favourite whose text is shorter than the 15 bytes its layout quotes. */
	@Test
	public void favouritesAShortGroupBroadcast() throws Exception {
		Events ev = new Events();
		ECloudMessenger m = connect(ev);
		assertEquals(0, login(m, ev, "zhangsan", "123456"));

		// as CommunicationService.collectionModNotice builds it for a group broadcast (content type 7)
		ChatFavoriteModel fav = new ChatFavoriteModel();
		fav.setMessage("收到");
		fav.setMsg_type(7);
		fav.setUpdatetype(1);
		fav.setUpdatetime(1700000300);
		fav.setSerder(1002);
		fav.setIsgroup(1);
		fav.setGroupid("1001170000010");
		fav.setMsg_id(5252L);
		fav.setSendtime("1700000200");
		fav.setFilelen("0");
		fav.setFileName("");
		fav.setFileurl("");
		// The server's answer must be exactly the event name followed by 0, 1001 and 1.
		m.send(new Out0208(1, 1001, 0, fav, null));
		assertArrayEquals(new Object[] { "collectionModResponse", 0, 1001, 1 }, ev.next("collectionModResponse"));
	}

	/**
	 * One message of each incoming layout the first commit wrote (In0219 is In0214's twin): virtual
	 * groups, favourites (one from a one-to-one chat, which has no group id), hidden departments and
	 * the conference messages.
	 */
	@Test
	public void decodesEachExistingIncomingLayout() throws Exception {
		Events ev = new Events();
		ECloudMessenger m = connect(ev);
		assertEquals(0, login(m, ev, "zhangsan", "123456"));

		m.send(new Out0201(1, 1001, 0));
		// The group with id 9001, owner 1002 and members 1001 and 1003 comes from the server's
		// data file.
		Object[] vg = ev.next("virtualGroupNotice"); // In0203
		VirtualGroupInfo group = (VirtualGroupInfo) vg[6];
		assertEquals("9001", group.getBaseInfo().getStrGroupID());
		assertEquals(1002, group.getBaseInfo().getDwMainUserID());
		assertEquals(Arrays.asList(1001, 1003), group.getMemberList());

		// a favourite as CommunicationService.collectionModNotice builds it for a one-to-one chat
		ChatFavoriteModel fav = new ChatFavoriteModel();
		fav.setMessage("明天九点开会");
		fav.setMsg_type(0);
		fav.setUpdatetype(1);
		fav.setUpdatetime(1700000200);
		fav.setSerder(1002);
		fav.setIsgroup(0);
		// A one-to-one favourite carries an empty group id, and the notice must still decode.
		fav.setGroupid("");
		fav.setMsg_id(5151L);
		fav.setSendtime("1700000100");
		m.send(new Out0208(1, 1001, 0, fav, null));
		assertArrayEquals(new Object[] { "collectionModResponse", 0, 1001, 1 }, ev.next("collectionModResponse")); // In0209
		// After a sync request, the stored favourite comes back in a collectionNotice with its id,
		// text, sender, group flag and send time as sent.
		m.send(new Out0206(1001, 1, 0));
		assertArrayEquals(new Object[] { "collectionSyncResponse", 0, 1001, 1 }, ev.next("collectionSyncResponse")); // In0207
		ChatFavoriteModel got = (ChatFavoriteModel) ev.next("collectionNotice")[1]; // In0210
		assertEquals(5151L, got.getMsg_id());
		assertEquals("明天九点开会", got.getMessage());
		assertEquals(1002, got.getSerder());
		assertEquals(0, got.getIsgroup());
		assertEquals("1700000100", got.getSendtime());

		m.send(new Out0211(1, 1001, 1, 0));
		Object[] hidden = ev.next("onHideDeptDownload"); // In0212
		@SuppressWarnings("unchecked")
		DeptInfo dept = ((ArrayList<DeptInfo>) hidden[1]).get(0);
		assertEquals(4, dept.getDeptid());
		assertEquals(1, dept.getShowlevel());
		// The second argument is the hidden department list, and the third is the boolean true.
		assertEquals(true, hidden[2]);

		// One request gives a fixed series of conference events: user info, basic info, members,
		// files, then a second sync that carries the remark, and they are read in that order.
		m.send(new Out0218(1001, 1));
		ConferenceUser account = (ConferenceUser) ev.next("conferenceUserInfo")[2]; // In0216
		assertEquals("300001", account.getConfUserId());
		assertEquals("888888", account.getConfPwd());
		ConferenceBasicInfo conf = (ConferenceBasicInfo) ev.next("conferenceSyncResponse")[2]; // In0213
		assertEquals("c0000000000000000000000000000001", conf.getStrConfId());
		assertEquals("季度评审", conf.getStrConfTitle());
		assertEquals("三楼会议室", conf.getStrLocation());
		ConfeMemberInfo members = (ConfeMemberInfo) ev.next("conferenceMemberInfo")[2]; // In0214
		assertEquals(3, members.getBaseMemInfos().size());
		ConferenceFile files = (ConferenceFile) ev.next("conferenceFileInfo")[2]; // In0215
		assertEquals("议程.docx", files.getCfileInfos().get(0).getFileName());
		ConferenceBasicInfo remark = (ConferenceBasicInfo) ev.next("conferenceSyncResponse")[2]; // In0220
		assertEquals("请提前十分钟到场", remark.getStrConfRemark());
		// Only the events still left in the queue are checked for an exceptionCaught callback.
		assertFalse(ev.queue.stream().anyMatch(e -> e[0].equals("exceptionCaught")));
	}
}
