/*
 * Tests a picture received in a one-to-one chat. Two peers log in, one sends a text and the other
 * a PNG built by png, and the test opens the chat with the sender of the picture. It opens the
 * picture's row in ImageViewActivity, checks the shown bitmap, saves it and finds the saved file
 * in MediaStore. It then forwards the same row through ForwardActivity to the other peer. The
 * forwarded file's bytes, fetched from FileServer, must equal the original. The picture helper
 * finds the row by waiting for a model of content type 1 with an attachment.
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.files.FileServer;

/** A received chat picture: opened from its thumbnail in the viewer and saved, then forwarded. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ImageViewActivityTest {

	@Test
	public void forwardsAndSavesReceivedImage() throws Exception {
		App.phone();
		OfficeFragmentActivity office = App.login();
		App.awaitIm();
		try (Peer lisi = Peer.login("lisi", 1002); Peer wangwu = Peer.login("wangwu", 1003)) {
			wangwu.say(1001, null, "现场照片发我一下");
			// A 60×40 image whose width and height are checked after viewing and after saving; the
			// same byte array and its length go to the peer's file call.
			byte[] photo = png(60, 40);
			lisi.file(1001, null, 1, "现场.png", photo, photo.length);
			App.tab(office, R.id.bottom_tab_chat);
			ListView chats = (ListView) office.findViewById(R.id.lv_conversation);
			// Both senders' rows must be in the chat list before the test opens the picture's
			// chat.
			assertTrue(Host.waitFor(() -> App.texts(chats).contains("李四") && App.texts(chats).contains("王五"), 15000));
			App.tapRow(chats, "李四");
			ChatActivity chat = App.waitFor(ChatActivity.class, 5000);

			// the viewer fetches the whole picture for the tapped thumbnail and shows it
			picture(chat).findViewById(R.id.chatContentCell).performClick();
			ImageViewActivity viewer = App.waitFor(ImageViewActivity.class, 5000);
			// The viewer is done loading once its progress view is GONE, which is awaited for up
			// to 10 s.
			assertTrue(Host.waitFor(() -> viewer.findViewById(R.id.progress_view).getVisibility() == View.GONE, 10000));
			// The ImageSwitcher's current view is the child being shown, so the checks read the
			// image that is visible.
			ImageView shown = (ImageView) ((ImageSwitcher) viewer.findViewById(R.id.zoomview)).getCurrentView();
			assertEquals(View.VISIBLE, shown.getVisibility());
			assertTrue("the viewer shows no picture", shown.getDrawable() instanceof BitmapDrawable);
			// A width of 60 matches the generated image.
			assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
			viewer.findViewById(R.id.function_button).performClick();
			// Saving is confirmed by the toast text before MediaStore is queried.
			assertTrue(Host.waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 10000));
			try (Cursor c = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				// The first image row's DATA column is a file path; decoding it must give the
				// 60×40 picture.
				assertTrue(c.moveToFirst());
				Bitmap saved = BitmapFactory.decodeFile(c.getString(0));
				assertEquals(60, saved.getWidth());
				assertEquals(40, saved.getHeight());
			}
			viewer.findViewById(R.id.btn_back).performClick();
			// Backing out of the viewer must leave the chat activity in front.
			assertEquals(chat, App.front());

			// forwarding hands the picture on through the viewer
			picture(chat).findViewById(R.id.chatContentCell).performLongClick();
			App.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview), "转发");
			ForwardActivity forward = App.waitFor(ForwardActivity.class, 10000);
			ListView to = (ListView) forward.findViewById(R.id.forward_listview);
			assertTrue(Host.waitFor(() -> App.texts(to).contains("王五"), 5000));
			App.tapRow(to, "王五");
			App.ok();
			App.waitFor(ChatActivity.class, 5000);
			// Waits up to 15 s for a received message of type 1 and takes its first argument as
			// the ChatMessage.
			ChatMessage got = (ChatMessage) wangwu.await("onMessageReceive",
					a -> ((ChatMessage) a[0]).getMessageType() == 1, 15000).args[0];
			// The forwarded message's URL must resolve on the file server to exactly the bytes
			// that were first sent.
			assertArrayEquals(photo, FileServer.current().bytes(got.getUrl()));
		}
	}

	/** Waits for the received picture's row of the chat. */
	private static View picture(ChatActivity chat) throws Exception {
		// Only the rows laid out on screen are scanned; child i holds the item at the first
		// visible position plus i.
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// One-element holder, since the lambda cannot assign to a local variable.
		View[] row = new View[1];
		assertTrue(Host.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				Object m = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
				if (m instanceof ChatContentModel && ((ChatContentModel) m).getContenttype() == 1
						&& !TextUtils.isEmpty(((ChatContentModel) m).getAttachment())) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		}, 15000));
		// The row is non-null here, because the assertion fails first if no picture row shows
		// within 15 s.
		return row[0];
	}

	private static byte[] png(int width, int height) throws Exception {
		// An RGB image with no alpha, filled with one color, so its PNG bytes are the same on
		// every run.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, width, height);
		// The graphics context is disposed before encoding, once drawing is finished.
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
