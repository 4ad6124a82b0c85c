package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;

/**
 * Common contacts (ContactActivity). Only the IM's "my" tab (MyFragment) opens it, and the office home
 * has no such tab, so after the login the test opens it as that tab does.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactActivityTest {

	@Test
	public void addsThroughThePickerAndRemovesFromTheMenu() throws Exception {
		App.login();
		App.awaitIm();
		ContactActivity contacts = (ContactActivity) App.start(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
		ListView list = contacts.findViewById(R.id.contacts_list_lv);
		Host.waitFor(() -> App.rows(list).contains("李四"), 10000); // the common contacts that the login's sync brings
		assertEquals(Arrays.asList("常用联系人(2)", "李四", "王五", "固定群(1)", "研发固定群"), App.rows(list));

		contacts.findViewById(R.id.function_button).performClick();
		ContactSelectActivity picker = App.waitFor(ContactSelectActivity.class, 5000);
		ListView people = picker.findViewById(R.id.lvContactView);
		App.tapRow(people, "示例科技");
		App.tapRow(people, "赵六");
		picker.findViewById(R.id.btn_ok).performClick();
		assertTrue(Host.waitFor(() -> picker.isFinishing(), 5000));
		App.front();
		assertEquals("已加入常用联系人", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> App.rows(list).contains("赵六"), 2000));
		assertEquals("常用联系人(3)", App.rows(list).get(0));

		App.longPressRow(list, "赵六");
		App.pick("移出常用联系人");
		assertEquals(Arrays.asList("常用联系人(2)", "李四", "王五", "固定群(1)", "研发固定群"), App.rows(list));
	}

	@Test
	public void opensAFixedGroupsChatFromItsMenu() throws Exception {
		App.login();
		App.awaitIm();
		ContactActivity contacts = (ContactActivity) App.start(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
		ListView list = contacts.findViewById(R.id.contacts_list_lv);
		Host.waitFor(() -> App.rows(list).contains("研发固定群"), 10000);
		App.longPressRow(list, "研发固定群");
		App.pick("发消息");
		// the group's own chat, as a tap on the row opens it
		ChatActivity chat = App.waitFor(ChatActivity.class, 5000);
		assertEquals("8001", chat.getIntent().getStringExtra("chatid"));
		assertEquals(2, chat.getIntent().getIntExtra("chattype", -1));
	}
}
