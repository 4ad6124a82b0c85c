package cn.mirero.app.gw;

import static org.junit.Assert.assertTrue;

import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/**
 * Another IM user on another device: a second session with the stand-in IM server through the app's
 * own messenger. Every callback it gets is kept as {@link Call}, so a test can wait for one.
 */
public final class Peer implements AutoCloseable {

	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args == null ? new Object[0] : args;
		}
	}

	public final List<Call> calls = new CopyOnWriteArrayList<>();
	public final int userid;
	private final ECloudMessenger messenger = new ECloudMessenger();

	private Peer(int userid) {
		this.userid = userid;
	}

	/** Logs a user of the stand-in data in (lisi is 1002, wangwu 1003). */
	public static Peer login(String user, int userid) throws Exception {
		Host.backend();
		Peer p = new Peer(userid);
		p.messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(
				CommunicationEvent.class.getClassLoader(), new Class<?>[] { CommunicationEvent.class },
				(proxy, m, a) -> {
					p.calls.add(new Call(m.getName(), a));
					return null;
				}));
		ECloudMessengerFactory directory = ECloudMessengerFactory.getInstance();
		directory.initService(RuntimeEnvironment.getApplication());
		assertTrue(p.messenger.start(directory.getServiceip(), directory.getServiceport()));
		p.send(new Out0021(user, App.PASSWORD, "1.00.000"));
		p.await("onLogin", a -> ((Integer) a[0]) == 0, 10000);
		return p;
	}

	public void send(OutgoingMessage m) {
		messenger.send(m);
	}

	/** Sends a text to a user (or, with groupid, to a group) as the chat screen does. */
	public long say(int to, String groupid, String text) {
		int now = (int) (System.currentTimeMillis() / 1000);
		long msgid = ((long) userid << 32) | (System.nanoTime() & 0xFFFFFFFFL);
		Out0061 m = new Out0061(userid, msgid, 0, text, now, groupid == null ? 0 : 1, 0, 0, 0L);
		if (groupid == null) {
			m.setReceiver(to);
		} else {
			m.setGroupID(groupid);
		}
		send(m);
		return msgid;
	}

	/** Waits for a callback of the name whose arguments match; fails after the time. */
	public Call await(String name, Predicate<Object[]> match, long millis) throws Exception {
		Call[] found = new Call[1];
		assertTrue("no " + name + " for user " + userid, Host.waitFor(() -> {
			for (Call c : calls) {
				if (c.name.equals(name) && match.test(c.args)) {
					found[0] = c;
					return true;
				}
			}
			return false;
		}, millis));
		return found[0];
	}

	@Override
	public void close() {
		messenger.destroy();
	}
}
