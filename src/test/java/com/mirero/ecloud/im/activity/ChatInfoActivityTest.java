package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.mirero.ecloud.communication.protocol.outgoing.Out0047;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/** A group's settings (ChatInfoActivity, ChatUpdataActivity), opened from its chat as a member does. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ChatInfoActivityTest {

	@Test
	public void pinsMutesRenamesAddsAndRemovesMembersClearsAndQuits() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002)) {
			OfficeFragmentActivity office = App.login();
			App.awaitIm();
			App.tab(office, R.id.bottom_tab_chat);
			ListView chats = office.findViewById(R.id.lv_conversation);
			// lisi makes a group with zhangsan and wangwu and speaks in it
			String group = "1002" + System.currentTimeMillis() % 100000000;
			lisi.send(new Out0047(1002, group, "项目组", now(), new int[] { 1001, 1003 }));
			lisi.await("onGroupCreated", a -> group.equals(a[1]), 5000);
			lisi.say(0, group, "开会了");
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("开会了"), 5000));

			ChatInfoActivity info = settings(chats, "项目组");
			assertEquals(Arrays.asList("李四", "王五", "张三", "", "", "", "", ""), App.rows(info.findViewById(R.id.member_item_gv)));
			assertTrue(App.texts(info.getWindow().getDecorView()).startsWith("返回\n聊天信息(3)\n"));

			// pinned and muted: it stays above a newer chat, its unread count goes into the text
			info.findViewById(R.id.top_status_view).performClick();
			info.findViewById(R.id.hide_status_view).performClick();
			assertTrue(App.texts(info.getWindow().getDecorView()).contains("置顶会话\n开启\n新消息通知\n关闭\n"));
			info.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			App.front().finish();
			App.front();
			lisi.say(1001, null, "在吗");
			Thread.sleep(1100);
			lisi.say(0, group, "大家看一下");
			lisi.say(1001, null, "看到回我");
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("看到回我"), 5000));
			assertTrue(App.rows(chats).get(0), App.rows(chats).get(0).matches("\\d\\d:\\d\\d 项目组 \\[1\\]李四:大家看一下"));

			// renamed: the others are told, with the time of now
			ChatInfoActivity info2 = settings(chats, "项目组");
			info2.findViewById(R.id.chat_group_rename).performClick();
			ChatUpdataActivity rename = App.waitFor(ChatUpdataActivity.class, 5000);
			((EditText) rename.findViewById(R.id.chat_name_et)).setText("项目组二期");
			rename.findViewById(R.id.function_button).performClick();
			assertTrue(Host.waitFor(() -> rename.isFinishing(), 5000));
			App.front();
			assertTrue(App.texts(info2.getWindow().getDecorView()).contains("群聊名称\n项目组二期\n"));
			lisi.await("onGroupEditNotice", a -> group.equals(a[0]) && "项目组二期".equals(a[1]) && recent(a[3]), 5000);

			// zhaoliu added through the picker, then removed
			GridView grid = info2.findViewById(R.id.member_item_gv);
			grid.performItemClick(null, 3, 3);
			ContactSelectActivity picker = App.waitFor(ContactSelectActivity.class, 5000);
			ListView list = picker.findViewById(R.id.lvContactView);
			App.tapRow(list, "示例科技");
			App.tapRow(list, "赵六");
			picker.findViewById(R.id.btn_ok).performClick();
			assertTrue(Host.waitFor(() -> picker.isFinishing(), 10000));
			App.front();
			assertEquals(Arrays.asList("李四", "王五", "张三", "赵六", "", "", "", ""), App.rows(grid));
			assertTrue(App.texts(info2.getWindow().getDecorView()).startsWith("返回\n聊天信息(4)\n"));
			lisi.await("onGroupMemberEditNotice", a -> group.equals(a[1]) && (int) a[2] == 0 && recent(a[3]), 5000);
			grid.performItemClick(null, 5, 5);
			grid.performItemClick(null, App.row(grid, "赵六"), 0);
			assertTrue(Host.waitFor(() -> !App.rows(grid).contains("赵六"), 5000));
			assertTrue(App.texts(info2.getWindow().getDecorView()).startsWith("返回\n聊天信息(3)\n"));
			lisi.await("onGroupMemberEditNotice", a -> group.equals(a[1]) && (int) a[2] == 1 && recent(a[3]), 5000);
			// two members left with the add and remove cells: one full row of four, no empty one
			grid.performItemClick(null, App.row(grid, "王五"), 0);
			assertTrue(Host.waitFor(() -> !App.rows(grid).contains("王五"), 5000));
			assertEquals(Arrays.asList("李四", "张三", "", ""), App.rows(grid));

			// the records cleared: the chat stays, empty
			info2.findViewById(R.id.delete_recode_view).performClick();
			App.ok();
			assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
			assertTrue(App.rows(chats).get(0), App.rows(chats).get(0).matches("\\d\\d:\\d\\d 项目组二期"));

			// quit: the settings and the chat close, the group leaves the list, the others are told
			info2.findViewById(R.id.quitButton).performClick();
			App.ok();
			lisi.await("onQuitGroupNotice", a -> (int) a[0] == 1001 && group.equals(a[2]), 5000);
			assertTrue(Host.waitFor(() -> App.front() == office, 5000));
			assertFalse(App.rows(chats).toString().contains("项目组"));
		}
	}

	/** Opens the group's chat from the chat list, then its settings from the chat's title button. */
	private static ChatInfoActivity settings(ListView chats, String group) throws Exception {
		App.tapRow(chats, group);
		ChatActivity chat = App.waitFor(ChatActivity.class, 5000);
		chat.findViewById(R.id.function_button).performClick();
		return App.waitFor(ChatInfoActivity.class, 5000);
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static boolean recent(Object time) {
		return Math.abs((int) time - now()) < 60;
	}
}
