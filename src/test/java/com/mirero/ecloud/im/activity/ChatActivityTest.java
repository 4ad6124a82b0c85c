package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.VoicePlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.files.FileServer;

/**
 * The chat screen's jobs, each from the app's start: zhangsan (1001) in the app, lisi (1002) on
 * another device, attachments through the stand-in file server.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ChatActivityTest {

	@Test
	public void sendsAndReceivesText() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			lisi.say(1001, null, "张三，下午三点开会");
			ChatActivity chat = openChat(office, "李四");
			row(chat, m -> "张三，下午三点开会".equals(m.getContent()));

			EditText edit = (EditText) chat.findViewById(R.id.et_message);
			edit.setText("   ");
			assertEquals(View.GONE, chat.findViewById(R.id.send_button).getVisibility());
			edit.setText("好的，准时到");
			chat.findViewById(R.id.send_button).performClick();
			ChatMessage got = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessage().equals("好的，准时到"), 10000).args[0];
			assertEquals("", edit.getText().toString());
			// the send time is the server's seconds, the message id carries the terminal and the user
			assertTrue(Math.abs(got.getSendtime() - System.currentTimeMillis() / 1000) < 60);
			assertEquals((1L << 30) | 1001, got.getMessageId() >>> 32);
			View sent = row(chat, m -> "好的，准时到".equals(m.getContent()) && m.getSendflag() == 0);
			assertEquals(View.GONE, sent.findViewById(R.id.sendProgress).getVisibility());

			chat.findViewById(R.id.btn_back).performClick();
			assertTrue(Host.waitFor(() -> App.front() == office
					&& App.texts(office.findViewById(R.id.lv_conversation)).contains("好的，准时到"), 5000));
		}
	}

	@Test
	@Config(shadows = Microphone.class)
	public void recordsAndSendsVoiceAndPlaysReceivedOne() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			lisi.file(1001, null, 2, "lisi.amr", Microphone.amr(3000), 3);
			ChatActivity chat = openChat(office, "李四");
			View received = row(chat, m -> m.getContenttype() == 2 && !TextUtils.isEmpty(m.getAttachment()));
			assertEquals(View.VISIBLE, received.findViewById(R.id.ivNewFlag).getVisibility());
			received.findViewById(R.id.voiceLayout).performClick();
			assertTrue(VoicePlayer.getInstance().isPlaying());
			assertEquals(View.GONE, received.findViewById(R.id.ivNewFlag).getVisibility());

			chat.findViewById(R.id.iv_chat_type).performClick();
			View talk = chat.findViewById(R.id.chat_talk_layout);
			touch(talk, MotionEvent.ACTION_DOWN);
			Host.waitFor(() -> false, 1500);
			touch(talk, MotionEvent.ACTION_UP);
			ChatMessage got = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 2, 15000).args[0];
			assertEquals(1, got.getFilesize());
			ChatContentModel mine = model(chat, m -> m.getContenttype() == 2 && m.getFromToFlag() == 2);
			assertArrayEquals(Files.readAllBytes(new File(mine.getAttachment()).toPath()),
					FileServer.current().bytes(got.getUrl()));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The phone's microphone: what the recorder takes down between start and stop, as AMR. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		private long started;

		@Override
		@Implementation
		protected void start() {
			super.start();
			started = System.currentTimeMillis();
		}

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), amr(System.currentTimeMillis() - started));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** AMR-NB of that many milliseconds: the header and a 12.2 kbit/s frame per 20 ms. */
		static byte[] amr(long millis) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes("#!AMR\n".getBytes());
			for (long t = 0; t < millis; t += 20) {
				b.write(0x3C);
				b.writeBytes(new byte[31]);
			}
			return b.toByteArray();
		}
	}

	/** Logs zhangsan in from the launcher, with a memory card in the phone. */
	private static OfficeFragmentActivity login() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		OfficeFragmentActivity office = App.login();
		assertTrue(Host.waitFor(() -> OaApplication.getInstance().getIMmanager().getAppLinkStatus()
				== IMManager.LINK_CONNECTED, 15000));
		return office;
	}

	/** Opens the chat tab and the chat whose row shows the text. */
	private static ChatActivity openChat(OfficeFragmentActivity office, String rowText) throws Exception {
		App.tab(office, R.id.bottom_tab_chat);
		ListView rows = (ListView) office.findViewById(R.id.lv_conversation);
		int[] at = { -1 };
		assertTrue("no chat row with " + rowText, Host.waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (App.texts(rows.getChildAt(i)).contains(rowText)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		}, 15000));
		int position = rows.getFirstVisiblePosition() + at[0];
		rows.performItemClick(rows.getChildAt(at[0]), position, rows.getItemIdAtPosition(position));
		return App.waitFor(ChatActivity.class, 5000);
	}

	/** Waits for the chat to show a message that matches and gives its row. */
	private static View row(ChatActivity chat, Predicate<ChatContentModel> match) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		View[] found = new View[1];
		assertTrue("no such message on the screen", Host.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
				if (item instanceof ChatContentModel && match.test((ChatContentModel) item)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		}, 15000));
		return found[0];
	}

	private static ChatContentModel model(ChatActivity chat, Predicate<ChatContentModel> match) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		View row = row(chat, match);
		return (ChatContentModel) list.getItemAtPosition(list.getPositionForView(row));
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
