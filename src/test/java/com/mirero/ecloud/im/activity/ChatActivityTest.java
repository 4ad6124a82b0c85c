/*
 * Tests the chat screen as a user sees it. Each test logs the app in (usually through login(),
 * which also prepares the phone), has peer devices send or await protocol messages, opens a chat
 * from the conversation list and drives it by taps, touches and menus. Messages on screen are
 * found through row() and model(), which poll the chat list until a ChatContentModel matches.
 * Results are checked on the screen, in ChatDAO, and on the file server, whose stored bytes are
 * compared with what the app holds. Two Robolectric shadows stand in for the microphone and the
 * media scanner in the tests that ask for them.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.outgoing.Out0047;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.im.multimage.GalleryActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.VoicePlayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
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
			// The peer writes before the chat is opened, so the conversation row exists and
			// openChat can find it by this text.
			lisi.say(1001, null, "张三，下午三点开会");
			ChatActivity chat = openChat(office, "下午三点开会");
			row(chat, m -> "张三，下午三点开会".equals(m.getContent()));

			EditText edit = (EditText) chat.findViewById(R.id.et_message);
			// Whitespace-only input must hide the send button.
			edit.setText("   ");
			assertEquals(View.GONE, chat.findViewById(R.id.send_button).getVisibility());
			edit.setText("好的，准时到");
			chat.findViewById(R.id.send_button).performClick();
			ChatMessage got = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessage().equals("好的，准时到"), 10000).args[0];
			assertEquals("", edit.getText().toString());
			// the send time is the server's seconds, the message id carries the terminal and the user
			assertTrue(Math.abs(got.getSendtime() - System.currentTimeMillis() / 1000) < 60);
			// Worked number: (1 << 30) | 1001 is 1073742825, which must be the high 32 bits; the
			// low half is not checked.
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
		// Every source the player opens reports a 3000 ms duration, so the received voice can
		// start playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			lisi.file(1001, null, 2, "lisi.amr", Microphone.amr(3000), 3);
			ChatActivity chat = openChat(office, "李四");
			View received = row(chat, m -> m.getContenttype() == 2 && !TextUtils.isEmpty(m.getAttachment()));
			// The new-flag stays until the voice is played once.
			assertEquals(View.VISIBLE, received.findViewById(R.id.ivNewFlag).getVisibility());
			received.findViewById(R.id.voiceLayout).performClick();
			assertTrue(VoicePlayer.getInstance().isPlaying());
			assertEquals(View.GONE, received.findViewById(R.id.ivNewFlag).getVisibility());

			chat.findViewById(R.id.iv_chat_type).performClick();
			View talk = chat.findViewById(R.id.chat_talk_layout);
			touch(talk, MotionEvent.ACTION_DOWN);
			// The condition is never true, so this always spends the full 1500 ms while the talk
			// button is held; the Microphone shadow then writes about 75 frames.
			Host.waitFor(() -> false, 1500);
			touch(talk, MotionEvent.ACTION_UP);
			ChatMessage got = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 2, 15000).args[0];
			assertEquals(1, got.getFilesize());
			ChatContentModel mine = model(chat, m -> m.getContenttype() == 2 && m.getFromToFlag() == 2);
			// The recorded file on the phone and the uploaded bytes on the server must be
			// identical.
			assertArrayEquals(Files.readAllBytes(new File(mine.getAttachment()).toPath()),
					FileServer.current().bytes(got.getUrl()));
		}
	}

	@Test
	@Config(shadows = MediaScanner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sendsImagesFromGalleryAndCameraAndOpensReceivedOne() throws Exception {
		OfficeFragmentActivity office = login();
		// The photo goes into the media store before the chat opens, so the gallery can list it.
		File photo = photo(office, "IMG_0001.png", image(40, 30, "png"));
		try (Peer lisi = Peer.login("lisi", 1002)) {
			byte[] tall = image(20, 70, "png");
			lisi.file(1001, null, 1, "tall.png", tall, tall.length);
			ChatActivity chat = openChat(office, "李四");
			View received = row(chat, m -> m.getContenttype() == 1 && !TextUtils.isEmpty(m.getAttachment()));
			ChatContentModel receivedModel = model(chat, m -> m.getContenttype() == 1 && m.getFromToFlag() == 1);
			received.findViewById(R.id.chatContentCell).performClick();
			ImageViewActivity viewer = App.waitFor(ImageViewActivity.class, 5000);
			// Opening the viewer must eventually store the received picture with isthumbnail 0.
			assertTrue(Host.waitFor(() -> ChatDAO.getInstance().getChatContentModel(receivedModel.getId())
					.getIsthumbnail() == 0, 10000));
			viewer.finish();

			menu(chat, 0);
			GalleryActivity gallery = App.waitFor(GalleryActivity.class, 5000);
			clickItem((AdapterView<?>) gallery.findViewById(R.id.gallery_folder_grid), 0);
			GridView images = (GridView) gallery.findViewById(R.id.gallery_image_grid);
			// the photo's thumbnail shows: the gallery closes with real bitmaps in its cache
			assertTrue(Host.waitFor(() -> images.getChildCount() > 0 && ((ImageView) images.getChildAt(0)
					.findViewById(R.id.folder_list_item_img)).getDrawable() != null, 5000));
			images.getChildAt(0).findViewById(R.id.folder_list_item_check).performClick();
			gallery.findViewById(R.id.gallery_send_button).performClick();
			assertEquals(chat, App.front());
			ChatMessage fromGallery = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 1, 15000).args[0];
			assertArrayEquals(Files.readAllBytes(photo.toPath()), FileServer.current().bytes(fromGallery.getUrl()));
			// the received picture, 20 x 70, is more than three times as high as wide
			View again = row(chat, m -> m.getId() == receivedModel.getId());
			assertEquals(View.VISIBLE, again.findViewById(R.id.ivImageIco_nomal).getVisibility());

			menu(chat, 1);
			IntentForResult camera = App.next();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			byte[] shot = image(64, 48, "jpg");
			// Plays the camera app: the shot is written to the file the capture intent named.
			Files.write(new File(output.getPath()).toPath(), shot);
			// The result carries no data intent, since the picture already sits at the output
			// path.
			shadowOf(chat).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
			PictureActivity confirm = App.waitFor(PictureActivity.class, 5000);
			confirm.findViewById(R.id.picture_confirm_ok).performClick();
			assertEquals(chat, App.front());
			ChatMessage fromCamera = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 1 && a[0] != fromGallery, 15000).args[0];
			assertArrayEquals(shot, FileServer.current().bytes(fromCamera.getUrl()));
		}
	}

	@Test
	public void downloadsAndOpensReceivedFileAndSendsItOn() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			byte[] minutes = "一、进度\n二、分工\n".getBytes("UTF-8");
			lisi.file(1001, null, 4, "会议纪要.txt", minutes, minutes.length);
			ChatActivity chat = openChat(office, "李四");
			View received = row(chat, m -> m.getContenttype() == 4);
			// A received file starts as not downloaded; tapping its cell fetches it.
			assertTrue(App.texts(received).contains("未下载"));
			received.findViewById(R.id.chatContentCell).performClick();
			ChatContentModel file = model(chat, m -> m.getContenttype() == 4 && !TextUtils.isEmpty(m.getAttachment()));
			assertArrayEquals(minutes, Files.readAllBytes(new File(file.getAttachment()).toPath()));
			assertTrue(Host.waitFor(() -> App.texts(row(chat, m -> m == file)).contains("已下载"), 5000));

			row(chat, m -> m == file).findViewById(R.id.chatContentCell).performLongClick();
			pick("打开");
			Intent open = App.next().intent;
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("text/plain", open.getType());
			// The view intent must point at the downloaded file itself.
			assertEquals(file.getAttachment(), open.getData().getPath());

			menu(chat, 2);
			FileSelectActivity select = App.waitFor(FileSelectActivity.class, 5000);
			ListView files = (ListView) select.findViewById(R.id.list_file);
			assertTrue(Host.waitFor(() -> files.getChildCount() > 0, 5000));
			// The first entry of the file list is picked and sent back to the peer.
			files.getChildAt(0).performClick();
			select.findViewById(R.id.btn_send).performClick();
			assertEquals(chat, App.front());
			ChatMessage sent = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 4, 15000).args[0];
			assertEquals("会议纪要.txt", sent.getFilename());
			assertArrayEquals(minutes, FileServer.current().bytes(sent.getUrl()));
		}
	}

	@Test
	public void pastesCopiedImage() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			byte[] picture = image(40, 30, "png");
			lisi.file(1001, null, 1, "白板.png", picture, picture.length);
			ChatActivity chat = openChat(office, "李四");
			ChatContentModel got = model(chat, m -> m.getContenttype() == 1 && !TextUtils.isEmpty(m.getAttachment()));
			row(chat, m -> m == got).findViewById(R.id.chatContentCell).performLongClick();
			pick("复制");
			((EditText) chat.findViewById(R.id.et_message)).onTextContextMenuItem(android.R.id.paste);
			ChatImageSendDialog confirm = App.waitFor(ChatImageSendDialog.class, 5000);
			confirm.findViewById(R.id.send_dialog_ok).performClick();
			assertEquals(chat, App.front());
			ChatMessage pasted = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 1, 15000).args[0];
			// the picture is already on the server: the message names it again
			assertEquals(got.getAttachmentUrl(), pasted.getUrl());
			row(chat, m -> m.getFromToFlag() == 2 && m.getContenttype() == 1 && m.getSendflag() == 0);
			// sent once: by the time a later text arrives, every earlier message has
			((EditText) chat.findViewById(R.id.et_message)).setText("看这张");
			chat.findViewById(R.id.send_button).performClick();
			lisi.await("onMessageReceive", a -> ((ChatMessage) a[0]).getMessage().equals("看这张"), 10000);
			// Counts every type-1 message the peer has recorded, not just the latest.
			assertEquals(1, lisi.calls.stream().filter(c -> c.name.equals("onMessageReceive")
					&& ((ChatMessage) c.args[0]).getMessageType() == 1).count());
		}
	}

	@Test
	public void mentionsGroupMember() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002); Peer wangwu = Peer.login("wangwu", 1003)) {
			String group = group(lisi, "周报讨论组", 1001, 1003);
			lisi.say(0, group, "本周周报请大家补充");
			ChatActivity chat = openChat(office, "周报讨论组");
			EditText edit = (EditText) chat.findViewById(R.id.et_message);
			// In a group chat a typed "@" opens the member picker; the two members other than the
			// app user are listed.
			edit.append("@");
			ChatReplyActivity members = App.waitFor(ChatReplyActivity.class, 5000);
			ListView list = (ListView) members.findViewById(R.id.im_chat_reply_list_lv);
			assertTrue(Host.waitFor(() -> list.getChildCount() == 2, 5000));
			for (int i = 0; i < list.getChildCount(); i++) {
				if (App.texts(list.getChildAt(i)).contains("王五")) {
					list.performItemClick(list.getChildAt(i), i, i);
				}
			}
			assertEquals(chat, App.front());
			assertEquals("@王五 ", edit.getText().toString());
			edit.append("测试用例也要写");
			chat.findViewById(R.id.send_button).performClick();
			ChatMessage got = (ChatMessage) wangwu.await("onMessageReceive",
					a -> group.equals(((ChatMessage) a[0]).getGroupId()) && ((ChatMessage) a[0]).getSenderId() == 1001,
					10000).args[0];
			assertEquals("@王五 测试用例也要写", got.getMessage());
		}
	}

	@Test
	public void mentionsAnotherMemberAfterReplyingToOne() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			String group = group(lisi, "周报讨论组", 1001, 1003);
			lisi.say(0, group, "本周周报请大家补充");
			ChatActivity chat = openChat(office, "周报讨论组");
			// A long press on the sender's avatar puts "@" and the name into the input; a further
			// "@" must still open the picker.
			row(chat, m -> "本周周报请大家补充".equals(m.getContent())).findViewById(R.id.ivUserAlbum).performLongClick();
			EditText edit = (EditText) chat.findViewById(R.id.et_message);
			assertEquals("@李四 ", edit.getText().toString());
			edit.append("@");
			App.waitFor(ChatReplyActivity.class, 5000);
		}
	}

	@Test
	public void pressToTalkWithoutAMemoryCard() throws Exception {
		// App.phone() is skipped here, so there is no memory card and pressing to talk must only
		// show the SD card toast.
		OfficeFragmentActivity office = App.login();
		App.awaitIm();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			lisi.say(1001, null, "发个语音");
			ChatActivity chat = openChat(office, "发个语音");
			chat.findViewById(R.id.iv_chat_type).performClick();
			View talk = chat.findViewById(R.id.chat_talk_layout);
			touch(talk, MotionEvent.ACTION_DOWN);
			touch(talk, MotionEvent.ACTION_UP);
			assertEquals("SD卡未准备", ShadowToast.getTextOfLatestToast());
			assertEquals(chat, App.front());
		}
	}

	@Test
	public void sendsReceiptMessageAndShowsWhoReadIt() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002); Peer wangwu = Peer.login("wangwu", 1003)) {
			String group = group(lisi, "周五安排", 1001, 1003);
			// lisi's own 一呼百应 (msgType 1): the chat that shows it tells him zhangsan has read it
			Out0061 call = new Out0061(1002, (1002L << 32) | 1, 0, "周五下午团建", (int) (System.currentTimeMillis() / 1000), 1, 0, 1, 0L);
			call.setGroupID(group);
			lisi.send(call);
			ChatActivity chat = openChat(office, "周五安排");
			// Opening the chat makes the app send a read notice with reader 1001 and this message
			// id as argument 2.
			lisi.await("onMessageReadNotice", a -> (Integer) a[0] == 1001 && (Long) a[2] == call.getMessage_id(), 10000);
			menu(chat, 4);
			// the bar over the input that says the messages ask for receipts (the rows have views of that id too)
			ViewGroup screen = (ViewGroup) chat.findViewById(R.id.chatRelativeLayout);
			// The bar is taken as the layout's last child, because findViewById could return a
			// row's view of the same id.
			View bar = screen.getChildAt(screen.getChildCount() - 1);
			assertEquals(R.id.yhby_view, bar.getId());
			assertEquals(View.VISIBLE, bar.getVisibility());
			((EditText) chat.findViewById(R.id.et_message)).setText("请回复是否参加");
			chat.findViewById(R.id.send_button).performClick();
			ChatMessage got = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessage().equals("请回复是否参加"), 10000).args[0];
			assertEquals(1, got.getCallreply());
			Predicate<ChatContentModel> mine = m -> "请回复是否参加".equals(m.getContent()) && m.getSendflag() == 0;
			// The number counts receivers who have not read yet: two group members besides the app
			// user.
			assertTrue(Host.waitFor(() -> App.texts(row(chat, mine).findViewById(R.id.yhby_view)).contains("一呼百应   2"),
					10000));

			// A read receipt from user 1002 for the sent message drops the count from 2 to 1.
			lisi.send(new Out0073(1002, 1001, got.getMessageId(), (int) (System.currentTimeMillis() / 1000), 1));
			assertTrue(Host.waitFor(() -> App.texts(row(chat, mine).findViewById(R.id.yhby_view)).contains("一呼百应   1"),
					10000));
			row(chat, mine).findViewById(R.id.yhby_view).performClick();
			ChatReceiverListActivity readers = App.waitFor(ChatReceiverListActivity.class, 5000);
			ListView list = (ListView) readers.findViewById(R.id.receiver_listview);
			assertTrue(Host.waitFor(() -> App.texts(list).contains("李四"), 5000));
			assertTrue(!App.texts(list).contains("王五"));
			readers.findViewById(R.id.receiver_unread_tab).performClick();
			// The unread tab lists only the member who has not sent a receipt.
			assertTrue(Host.waitFor(() -> App.texts(list).contains("王五") && !App.texts(list).contains("李四"), 5000));
		}
	}

	@Test
	public void resendsMessageWhoseUploadFailed() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			lisi.say(1001, null, "把方案发我一下");
			ChatActivity chat = openChat(office, "李四");
			StringBuilder plan = new StringBuilder("方案：");
			// Twenty phases make the text long enough to be sent as a file (content type 7)
			// instead of a plain message.
			for (int i = 1; i <= 20; i++) {
				plan.append("第").append(i).append("阶段完成需求调研、原型设计和评审。");
			}
			// The file server fails the upload, so the message ends with sendflag 2 and a visible
			// status icon.
			FileServer.current().fail(1);
			((EditText) chat.findViewById(R.id.et_message)).setText(plan);
			chat.findViewById(R.id.send_button).performClick();
			View failed = row(chat, m -> m.getContenttype() == 7 && m.getSendflag() == 2);
			assertEquals(View.VISIBLE, failed.findViewById(R.id.ivSendStatus).getVisibility());
			failed.findViewById(R.id.ivSendStatus).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
			ChatMessage got = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 7, 15000).args[0];
			// After the resend, the server holds the full text as UTF-8.
			assertEquals(plan.toString(), new String(FileServer.current().bytes(got.getUrl()), "UTF-8"));
			row(chat, m -> m.getContenttype() == 7 && m.getSendflag() == 0);
		}
	}

	@Test
	public void copiesForwardsRevokesAndDeletesMessages() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002); Peer wangwu = Peer.login("wangwu", 1003)) {
			// User 1003 writes first so a chat with them exists in the forward list.
			wangwu.say(1001, null, "收到请回复");
			lisi.say(1001, null, "明天几点出发？");
			ChatActivity chat = openChat(office, "李四");
			((EditText) chat.findViewById(R.id.et_message)).setText("明天九点出发");
			chat.findViewById(R.id.send_button).performClick();
			ChatMessage sent = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessage().equals("明天九点出发"), 10000).args[0];
			Predicate<ChatContentModel> mine = m -> "明天九点出发".equals(m.getContent()) && m.getSendflag() == 0;

			row(chat, mine).findViewById(R.id.chatContentCell).performLongClick();
			pick("复制");
			ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("明天九点出发", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

			row(chat, mine).findViewById(R.id.chatContentCell).performLongClick();
			pick("转发");
			ForwardActivity forward = App.waitFor(ForwardActivity.class, 5000);
			ListView chats = (ListView) forward.findViewById(R.id.forward_listview);
			assertTrue(Host.waitFor(() -> App.texts(chats).contains("王五"), 5000));
			for (int i = 0; i < chats.getChildCount(); i++) {
				if (App.texts(chats.getChildAt(i)).contains("王五")) {
					chats.performItemClick(chats.getChildAt(i), i, i);
				}
			}
			// Confirms forwarding in the dialog, which opens the chat with the chosen user.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ChatActivity toWangwu = App.waitFor(ChatActivity.class, 5000);
			wangwu.await("onMessageReceive", a -> ((ChatMessage) a[0]).getMessage().equals("明天九点出发"), 10000);
			toWangwu.findViewById(R.id.btn_back).performClick();
			assertEquals(chat, App.front());

			row(chat, mine).findViewById(R.id.chatContentCell).performLongClick();
			pick("撤回");
			ChatMessage recall = (ChatMessage) lisi.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 50, 10000).args[0];
			// The recall is message type 50 naming the original id as its source.
			assertEquals(sent.getMessageId(), recall.getScrMessageId());
			assertTrue(App.texts(row(chat, m -> m.getMsgid() == sent.getMessageId())).contains("您撤回一条信息"));

			ChatContentModel question = model(chat, m -> "明天几点出发？".equals(m.getContent()));
			row(chat, m -> m == question).findViewById(R.id.chatContentCell).performLongClick();
			pick("删除");
			assertTrue(Host.waitFor(() -> !App.texts(chat.findViewById(R.id.listview)).contains("明天几点出发？"), 5000));
			// Deleting removes the row from the database as well as from the screen.
			assertEquals(null, ChatDAO.getInstance().getChatContentModel(question.getId()));

			// reopened, the chat reads the recalled message back from the database: the same notice
			chat.findViewById(R.id.btn_back).performClick();
			ChatActivity reopened = openChat(office, "李四");
			assertTrue(App.texts(row(reopened, m -> m.getMsgid() == sent.getMessageId())).contains("您撤回一条信息"));
		}
	}

	@Test
	public void pullingLoadsEarlierMessages() throws Exception {
		OfficeFragmentActivity office = login();
		try (Peer lisi = Peer.login("lisi", 1002)) {
			// 5 messages, then 20 sent quickly within one later second
			for (int i = 1; i <= 25; i++) {
				if (i == 6) {
					// Worked number: at X.300 s this sleeps 1700 ms to X+2.000, so the last 20
					// messages fall into a later second than the first five.
					Thread.sleep(2000 - System.currentTimeMillis() % 1000);
				}
				lisi.say(1001, null, "进度 " + i);
			}
			// read once: the chat opens with all 25 unread; opened again it shows the newest 20
			ChatActivity first = openChat(office, "进度 25");
			ListView firstList = (ListView) first.findViewById(R.id.listview);
			// The adapter holds one item more than the messages, so item 1 is the oldest message
			// shown.
			assertTrue(Host.waitFor(() -> firstList.getAdapter().getCount() - 1 == 25, 10000));
			first.findViewById(R.id.btn_back).performClick();
			ChatActivity chat = openChat(office, "李四");
			ListView list = (ListView) chat.findViewById(R.id.listview);
			assertTrue(Host.waitFor(() -> list.getAdapter().getCount() - 1 == 20, 10000));
			// Reopened with nothing unread, only the newest 20 (6 to 25) are loaded.
			assertEquals("进度 6", ((ChatContentModel) list.getAdapter().getItem(1)).getContent());

			list.setSelection(0);
			Host.waitFor(() -> false, 100);
			touch(list, MotionEvent.ACTION_DOWN, 10);
			// Drags down from y 10 to 1000 in 40-pixel steps with the list at its top, which pulls
			// in the five earlier messages.
			for (int y = 40; y <= 1000; y += 40) {
				touch(list, MotionEvent.ACTION_MOVE, y);
			}
			touch(list, MotionEvent.ACTION_UP, 1000);
			assertTrue(Host.waitFor(() -> list.getAdapter().getCount() - 1 == 25, 5000));
			assertEquals("进度 1", ((ChatContentModel) list.getAdapter().getItem(1)).getContent());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The phone's microphone: what the recorder takes down between start and stop, as AMR. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Wall-clock time of start(), from which stop() derives the length of the recording.
		 */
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
				// Writes a real AMR file of the held length at the recorder's output path, so the
				// app has bytes to upload.
				Files.write(new File(getOutputPath()).toPath(), amr(System.currentTimeMillis() - started));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** AMR-NB of that many milliseconds: the header and a 12.2 kbit/s frame per 20 ms. */
		static byte[] amr(long millis) {
			// Worked number: 3000 ms gives 150 frames of 1 + 31 bytes after the 6-byte header,
			// 4806 bytes in all.
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes("#!AMR\n".getBytes());
			for (long t = 0; t < millis; t += 20) {
				b.write(0x3C);
				b.writeBytes(new byte[31]);
			}
			return b.toByteArray();
		}
	}

	/**
	 * The phone's media scanner, which names a scanned file for the camera app (Robolectric's media
	 * provider has none; an app of target SDK below 30 hands the camera its file that way).
	 */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Hands back a file URI for the given file, which the app then passes to the camera.
			return Uri.fromFile(file);
		}
	}

	/** Logs zhangsan in from the launcher, with a memory card in the phone and the phone on Wi-Fi. */
	private static OfficeFragmentActivity login() throws Exception {
		App.phone();
		OfficeFragmentActivity office = App.login();
		App.awaitIm();
		return office;
	}

	/** Opens the chat tab and the chat whose row shows the text. */
	private static ChatActivity openChat(OfficeFragmentActivity office, String rowText) throws Exception {
		App.tab(office, R.id.bottom_tab_chat);
		ListView rows = (ListView) office.findViewById(R.id.lv_conversation);
		// A one-element array so the lambda can record which child matched.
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
		// Child indexes count from the first visible row, so they are shifted to adapter positions
		// before clicking.
		int position = rows.getFirstVisiblePosition() + at[0];
		rows.performItemClick(rows.getChildAt(at[0]), position, rows.getItemIdAtPosition(position));
		return App.waitFor(ChatActivity.class, 5000);
	}

	/** Waits for the chat to show a message that matches and gives its row. */
	private static View row(ChatActivity chat, Predicate<ChatContentModel> match) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		View[] found = new View[1];
		// Only on-screen rows are searched, and items that are not ChatContentModel are skipped;
		// the view may be recycled later, so callers look it up again after changes.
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
		// Maps the matched row view back to its adapter item.
		return (ChatContentModel) list.getItemAtPosition(list.getPositionForView(row));
	}

	/** Opens the chat's bottom menu and picks an item (0 pictures, 1 camera, 2 file, 4 receipt). */
	private static void menu(ChatActivity chat, int item) throws Exception {
		chat.findViewById(R.id.iv_bottom_menu_option).performClick();
		clickItem((AdapterView<?>) chat.findViewById(R.id.menu_grid_view), item);
	}

	/** Picks an item of the long-press menu that is showing. */
	private static void pick(String item) throws Exception {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// The menu's items are compared as strings against the label.
			if (item.equals(items.getAdapter().getItem(i))) {
				clickItem(items, i);
				return;
			}
		}
		throw new AssertionError("no " + item + " in the menu");
	}

	private static void clickItem(AdapterView<?> view, int position) throws Exception {
		// Waits until the adapter exists and holds that position before clicking.
		assertTrue(Host.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > position, 5000));
		View child = view.getChildAt(position - view.getFirstVisiblePosition());
		view.performItemClick(child, position, view.getAdapter().getItemId(position));
	}

	/** A photo in the phone's library, as the camera app saves one. */
	private static File photo(Activity a, String name, byte[] data) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The provider assigns the file path in the DATA column; the bytes are written there, with
		// parent directories created first.
		try (Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(c.moveToFirst());
			File f = new File(c.getString(0));
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), data);
			return f;
		}
	}

	/** A picture of that size, one colour, as PNG or JPEG bytes. */
	private static byte[] image(int width, int height, String format) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** The creator makes a group of himself and the members; its id. */
	private static String group(Peer creator, String name, int... members) throws Exception {
		// Id is the creator's user id followed by the current millis, e.g. 1002 and 123456 give
		// "1002123456".
		String id = creator.userid + String.valueOf(System.currentTimeMillis());
		creator.send(new Out0047(creator.userid, id, name, (int) (System.currentTimeMillis() / 1000), members));
		// Returns only once the creator sees a group-created notice with this id as argument 1.
		creator.await("onGroupCreated", a -> id.equals(a[1]), 10000);
		return id;
	}

	private static void touch(View v, int action) {
		touch(v, action, 10);
	}

	private static void touch(View v, int action, int y) {
		long now = SystemClock.uptimeMillis();
		// The event is at x 10 and the given y, with down time and event time both now; it is
		// recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
