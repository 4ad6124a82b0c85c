/*
 * Runs the app's IM engine against the IM server. The OA side logs in through IMManager, messages
 * are sent and received through the bound CommunicationService, and the tests check what login
 * stores in the app database. The first test drives a second ECloudMessenger directly as another
 * user, recording its login result and received messages through a dynamic proxy of
 * CommunicationEvent. A Callback registered on the service records send results in the same events
 * list that the polling conditions read. Other tests cover link status after a network change,
 * favourites made on another device before login, and the virtual group stored at login.
 */
package com.mirero.ecloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.communication.protocol.outgoing.Out0208;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.collection.LoadCollectionChatContent;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;

/**
 * The IM engine in the real app (OaApplication) against the stand-in IM server: the OA side logs
 * in through IMManager, a chat screen's calls go through ICommunicationService, and another user
 * (a second session) answers.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CommunicationServiceTest {

	/**
	 * Written by the proxy handler and Callback and read by the wait conditions. A copy-on-write
	 * list lets a reader iterate while a write comes in. JUnit creates a new instance per test, so
	 * each test starts with this list empty.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	@Test
	public void logsInSendsAndReceivesChat() throws Exception {
		Host.backend();
		Application app = RuntimeEnvironment.getApplication();
		List<Integer> codes = new ArrayList<>();
		List<Integer> steps = new ArrayList<>();
		// Registered before the login so no broadcast is missed. Login broadcasts add their code
		// extra, and all other matched broadcasts add their step extra, each -1 when absent.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				if (i.getAction().endsWith(".login")) {
					codes.add(i.getIntExtra("code", -1));
				} else {
					steps.add(i.getIntExtra("step", -1));
				}
			}
		}, filter("com.mirero.ecloud.im.login", "com.mirero.ecloud.im.download.step"));

		// the OA side logs in (BaseApplication.dealIMLogin) and learns the success by broadcast
		assertEquals(IMManager.LOGIN_STARTED, IMManager.getInstance().imLogin("zhangsan", "123456", false));
		// The login must report code 0 within 15 s.
		assertTrue(Host.waitFor(() -> codes.contains(0), 15000));
		assertTrue(ECloudApp.i().GetStatusThread().isAlive());
		// the fresh install downloads the organisation's database and takes it in; the login goes on in full
		assertTrue(Host.waitFor(() -> steps.contains(0) && !ECloudApp.i().isLoginAndWait, 20000));
		assertEquals("李四", OrganizationDAO.getInstance().getEmployeeName(1002));
		assertEquals(IMManager.LINK_CONNECTED, IMManager.getInstance().getAppLinkStatus());

		// lisi on another device
		ECloudMessenger lisi = new ECloudMessenger();
		List<ChatMessage> lisiGot = new CopyOnWriteArrayList<>();
		// The proxy answers every interface method. onLogin records its first argument as "lisi
		// login <code>", onMessageReceive keeps the message, every other method does nothing, and
		// each call returns null.
		lisi.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(
				CommunicationEvent.class.getClassLoader(), new Class<?>[] { CommunicationEvent.class },
				(p, m, a) -> {
					if (m.getName().equals("onLogin")) {
						events.add("lisi login " + a[0]);
					} else if (m.getName().equals("onMessageReceive")) {
						lisiGot.add((ChatMessage) a[0]);
					}
					return null;
				}));
		ECloudMessengerFactory directory = ECloudMessengerFactory.getInstance();
		// The peer connects to the server address and port that the factory holds for the app.
		assertTrue(lisi.start(directory.getServiceip(), directory.getServiceport()));
		lisi.send(new Out0021("lisi", "123456", "1.00.000"));
		assertTrue(Host.waitFor(() -> events.contains("lisi login 0"), 10000));

		// a chat screen binds the service, stores its message and sends it
		ICommunicationService[] service = new ICommunicationService[1];
		app.bindService(new Intent(app, CommunicationService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = ICommunicationService.Stub.asInterface(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		assertTrue(Host.waitFor(() -> service[0] != null, 5000));
		// Registered before sending, so the send result reaches events.
		service[0].registerChatMessage(new Callback());
		ChatDAO chatDAO = ChatDAO.getInstance();
		int now = (int) (System.currentTimeMillis() / 1000);
		// The message id is the second count times 1000; for example, 1700000000 gives
		// 1700000000000. The L keeps the product a long.
		long msgid = now * 1000L;
		ChatContentModel mine = new ChatContentModel();
		mine.setChatid("1002");
		mine.setSelfid(1001);
		mine.setUserid(1001);
		mine.setMsgid(msgid);
		mine.setChattime(now);
		mine.setContent("李四你好");
		// The row is stored with sendflag 1, and after sending it must read 0.
		mine.setReadflag(1);
		mine.setSendflag(1);
		mine.setFromToFlag(2);
		// The row is saved before sending, and its id from getId is what the callback later
		// reports as "sent 0 <id>".
		chatDAO.saveChatContent(0, mine, false);
		service[0].sendMessage(mine.getId(), "1002", msgid, 0, "李四你好", now, 0, 0, 0);
		assertTrue(Host.waitFor(() -> events.contains("sent 0 " + mine.getId()), 10000));
		assertEquals(0, chatDAO.getChatContentModel(mine.getId()).getSendflag());
		// The peer must receive a message with the same message id.
		assertTrue(Host.waitFor(() -> lisiGot.stream().anyMatch(m -> m.getMessageId() == msgid), 10000));
		ChatMessage got = lisiGot.stream().filter(m -> m.getMessageId() == msgid).findFirst().get();
		assertEquals("李四你好", got.getMessage());
		// The peer acknowledges with the message id and the network id it received.
		lisi.send(new Out0064(1002, msgid, got.getNetId()));

		// lisi answers: ReceiveChatMessage stores it
		Out0061 reply = new Out0061(1002, msgid + 1, 0, "收到，谢谢", now + 1, 0, 0, 0, 0L);
		reply.setReceiver(1001);
		lisi.send(reply);
		ArrayList<ChatContentModel> chat = new ArrayList<>();
		// The conversation is reloaded into a cleared list on each poll, so earlier loads do not
		// pile up.
		assertTrue(Host.waitFor(() -> {
			chat.clear();
			chatDAO.loadChatContents("1002", 1001, 0, chat, null);
			return chat.stream().anyMatch(m -> m.getMsgid() == msgid + 1);
		}, 10000));
		ChatContentModel stored = chat.stream().filter(m -> m.getMsgid() == msgid + 1).findFirst().get();
		assertEquals("收到，谢谢", stored.getContent());
		assertEquals(1002, stored.getUserid());
		// The reply is stored as coming from the peer (1002) and as unread.
		assertEquals(0, stored.getReadflag());
		// Ends the peer's connection and the IM session.
		lisi.destroy();
		IMManager.getInstance().imLogout("zhangsan", false);
	}

	@Test
	public void aWifiOnlyTabletStaysOnlineWhenItsNetworkChanges() throws Exception {
		App.login();
		App.awaitIm();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry models a device without a mobile radio.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Sent only after both entries are set, so receivers read the new state.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The condition never holds, so the call is a fixed 200 ms pause before the link is
		// checked.
		Host.waitFor(() -> false, 200);
		assertEquals(IMManager.LINK_CONNECTED, IMManager.getInstance().getAppLinkStatus());
	}

	/** Favourites made on another device reach the app at its login: a file after a robot's answer stays a file. */
	@Test
	public void syncsFavouritesMadeOnAnotherDevice() throws Exception {
		// The peer logs in as this same user and sends both favourites before the app logs in. It
		// closes at the end of the block, before App.login.
		try (Peer phone = Peer.login(App.USER, 1001)) {
			phone.send(new Out0208(1, 1001, 0, favourite(7101L, 0,
					"<robotResponse><content>您好</content><type>1</type></robotResponse>", ""), null));
			phone.send(new Out0208(1, 1001, 0, favourite(7102L, 4, "", "plan.docx"), null));
			// Both updates must be answered with collectionModResponse before the block ends.
			assertTrue(Host.waitFor(() -> phone.calls.stream().filter(c -> c.name.equals("collectionModResponse")).count() == 2, 5000));
		}
		App.login();
		App.awaitIm();
		// the favourites' file tab
		LoadCollectionChatContent.HistoryModel files = new LoadCollectionChatContent(1001, null).new HistoryModel();
		// Type 4 is the same message type as the file favourite sent above.
		files.type = 4;
		ArrayList<ChatFavoriteModel> got = new ArrayList<>();
		assertTrue(Host.waitFor(() -> {
			got.clear();
			// Loads up to 20 favourites starting at offset 0 into the cleared list.
			ChatDAO.getInstance().loadCollectionChatContent(20, 0, files, got, 1001, 0);
			return !got.isEmpty();
		}, 10000));
		// The file favourite, sent after the robot reply, must keep its file name.
		assertEquals("plan.docx", got.get(0).getFileName());
	}

	/** The virtual group that the login brings (im-data.txt: vgroup 9001) is stored with its prompts, timeout and time. */
	@Test
	public void storesTheVirtualGroupAtLogin() throws Exception {
		App.login();
		App.awaitIm();
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase("");
		String sql = "select waiting_prompt,hangup_prompt,oncall_prompt,timeout_minute,update_time from virtual_group_text where groupid=9001";
		// Polls until the row exists.
		assertTrue(Host.waitFor(() -> {
			try (Cursor c = db.rawQuery(sql, null)) {
				return c.getCount() > 0;
			}
		}, 10000));
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			// The three prompts are trimmed before comparing, so padding stored with them does not
			// matter. They are joined with the timeout and update time, using | between the
			// fields.
			assertEquals("请稍候|再见|您好，请讲|30|1700000000", c.getString(0).trim() + "|" + c.getString(1).trim() + "|"
					+ c.getString(2).trim() + "|" + c.getString(3) + "|" + c.getString(4));
		}
	}

	/**
	 * Builds one favourite from sender 1002 with an empty group id. updatetime is 1700000200 plus
	 * the id's last two digits, so 7101 gives 1700000201 and 7102 gives 1700000202. A file URL is
	 * set only when a file name is given.
	 */
	private static ChatFavoriteModel favourite(long msgid, int type, String message, String file) {
		ChatFavoriteModel fav = new ChatFavoriteModel();
		fav.setMessage(message);
		fav.setMsg_type(type);
		fav.setUpdatetype(1);
		fav.setUpdatetime(1700000200 + (int) (msgid % 100));
		fav.setSerder(1002);
		fav.setGroupid("");
		fav.setMsg_id(msgid);
		fav.setSendtime("1700000100");
		fav.setFilelen("2048");
		fav.setFileName(file);
		fav.setFileurl(file.isEmpty() ? "" : "f7102");
		return fav;
	}

	/**
	 * Builds a filter that matches any of the given actions.
	 */
	private static IntentFilter filter(String... actions) {
		IntentFilter f = new IntentFilter();
		for (String a : actions) {
			f.addAction(a);
		}
		return f;
	}

	/**
	 * Only onMessageSent records anything, as "sent <result> <local id>"; every other callback is
	 * empty.
	 */
	private class Callback extends IChatMessageCallback.Stub {
		@Override
		public void onMessageSent(int result, int localmsgid) {
			events.add("sent " + result + " " + localmsgid);
		}

		@Override
		public void onMessageReceive(int id, String chatid) {
		}

		@Override
		public void onNewMessageArrive() {
		}

		@Override
		public void onSendFail() {
		}

		@Override
		public void onGroupUpdate(String chatid, String groupname) {
		}

		@Override
		public void onGroupQuit(int type) {
		}

		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid) {
		}

		@Override
		public void onUserStatusChange(@SuppressWarnings("rawtypes") Map userStatus) {
		}
	}
}
