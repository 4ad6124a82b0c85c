/*
 * Checks the file helper end to end: a peer sends two files, the app records them in its chat-file
 * store, and the helper screen lists, filters, downloads, opens and deletes them. The test waits
 * on the store and on child counts before each step, since arrival, loading and download take
 * time.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.store.ChatDAO;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/** The file helper of the office's "me" tab: the files received in chats, searched, opened and deleted. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FileHelperActivityTest {

	@Test
	public void listsSearchesOpensAndDeletesReceivedFiles() throws Exception {
		App.phone();
		OfficeFragmentActivity office = App.login();
		App.awaitIm();
		// Kept so the opened file can be compared byte for byte with what was sent.
		byte[] minutes = "一、进度\n二、分工\n".getBytes("UTF-8");
		try (Peer lisi = Peer.login("lisi", 1002)) {
			lisi.file(1001, null, 4, "会议纪要.txt", minutes, minutes.length);
			lisi.file(1001, null, 4, "预算表.xls", new byte[300], 300);
			// Waiting on the store while the peer is still logged in makes sure both files are
			// recorded before the helper opens.
			assertTrue(Host.waitFor(() -> ChatDAO.getInstance().loadChatFile(1001).size() == 2, 10000));
		}
		App.tab(office, R.id.bottom_tab_oneself);
		App.tap(office.getWindow().getDecorView(), "文件助手");
		FileHelperActivity helper = App.waitFor(FileHelperActivity.class, 5000);
		ListView list = (ListView) helper.findViewById(R.id.list_file);
		// The list gets children only once an adapter is set, so both conditions are checked.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2, 5000));
		assertTrue(App.texts(list).contains("来自：李四"));

		EditText search = (EditText) helper.findViewById(R.id.et_search);
		search.setText("纪要");
		assertTrue(Host.waitFor(() -> list.getChildCount() == 1, 5000));
		Button open = (Button) list.getChildAt(0).findViewById(R.id.btn_open);
		// Before the download the button reads 下载; it turns to 打开 when the file is on disk, and
		// the second click opens it.
		assertEquals("下载", open.getText().toString());
		open.performClick();
		assertTrue(Host.waitFor(() -> "打开".contentEquals(
				((Button) list.getChildAt(0).findViewById(R.id.btn_open)).getText()), 10000));
		list.getChildAt(0).findViewById(R.id.btn_open).performClick();
		Intent view = App.next().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		File got = new File(view.getData().getPath());
		assertArrayEquals(minutes, Files.readAllBytes(got.toPath()));

		// The selection mode keeps the search filter, so one row remains to be tapped and then
		// deleted with tv_delete.
		helper.findViewById(R.id.function_text_button).performClick();
		assertTrue(Host.waitFor(() -> list.getChildCount() == 1, 5000));
		list.getChildAt(0).performClick();
		helper.findViewById(R.id.tv_delete).performClick();
		App.ok();
		// Deletion removes the downloaded file from disk as well as its record, leaving only the
		// budget sheet.
		assertFalse(got.exists());
		search.setText("");
		assertTrue(Host.waitFor(() -> list.getChildCount() == 1 && App.texts(list).contains("预算表.xls"), 5000));
		assertEquals(1, ChatDAO.getInstance().loadChatFile(1001).size());
	}
}
