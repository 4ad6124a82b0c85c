/*
 * Tests a service account message end to end. The platforms service publishes a message from
 * account 1000000001, and the chat list's 服务号 row must show a summary naming 人事服务 and the start of
 * the text. Tapping that row opens PlatformChatListActivity, and tapping the account opens
 * PlatformChatActivity, which must list the message. A typed reply is sent, the account's answer
 * must appear in the message list, and the platforms service must have recorded the reply under
 * user 1001 and the account id.
 */
package com.mirero.ecloud.ec.activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.im.Services;

/** A service account's message from the chat list's 服务号 row, read and answered. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PlatformChatActivityTest {

	@Test
	public void readsAServiceAccountsMessageAndAnswersIt() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.tab(office, R.id.bottom_tab_chat);
		ListView chats = office.findViewById(R.id.lv_conversation);
		Services.current().platforms.publish(1000000001, "七月起社保缴纳基数调整，请查看通知。");
		// The chat list shows the account's new message within 10 s as a single 服务号 row, not a row
		// of its own.
		assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("服务号 1 人事服务:七月起社保缴纳基数调整"), 10000));

		App.tapRow(chats, "服务号");
		PlatformChatListActivity accounts = App.waitFor(PlatformChatListActivity.class, 3000);
		App.tapRow(accounts.findViewById(R.id.platform_lv), "人事服务");
		PlatformChatActivity chat = App.waitFor(PlatformChatActivity.class, 3000);
		ListView messages = chat.findViewById(R.id.platform_chat_lv);
		assertTrue(App.rows(messages).toString().contains("七月起社保缴纳基数调整，请查看通知。"));

		((EditText) chat.findViewById(R.id.platform_input_et)).setText("社保怎么查");
		chat.findViewById(R.id.platform_send_btn).performClick();
		// The answer text comes back from the platforms service after the reply is sent.
		assertTrue(Host.waitFor(() -> App.rows(messages).toString().contains("社保缴纳基数每年七月调整，明细可在薪资单中查看。"), 10000));
		// The recorded answer joins the sender's id, the account id and the reply text with single
		// spaces.
		assertTrue(Services.current().platforms.answers.contains("1001 1000000001 社保怎么查"));
	}
}
