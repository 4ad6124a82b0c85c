package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/** The contact card, opened from the contacts tab as a user does. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactViewActivityTest {

	@Test
	public void showsThePersonTogglesTheFavouriteCallsTextsAndStartsAChat() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.tab(office, R.id.bottom_tab_contacts);
		ListView list = office.findViewById(R.id.lv_deptview);
		App.tapRow(list, "常用联系人");
		App.tapRow(list, "李四");
		ContactViewActivity card = App.waitFor(ContactViewActivity.class, 5000);
		String shown = App.texts(card.getWindow().getDecorView());
		for (String s : new String[] { "李四", "lisi", "市场经理", "市场部", "13800000002", "010-88880102", "lisi@example.com" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}

		// out of the favourites: the list behind no longer has her
		card.findViewById(R.id.iv_contact_add).performClick();
		assertEquals("已移出常用联系人", ShadowToast.getTextOfLatestToast());
		card.finish();
		App.front();
		assertEquals(Arrays.asList("王五 (wangwu)"), App.rows(list));

		// into them again from her department's card
		App.tapRow(office.findViewById(R.id.lv_navigation), "通 讯 录");
		App.tapRow(list, "示例科技");
		App.tapRow(list, "市场部");
		App.tapRow(list, "李四");
		card = App.waitFor(ContactViewActivity.class, 5000);
		card.findViewById(R.id.iv_contact_add).performClick();
		assertEquals("已加入常用联系人", ShadowToast.getTextOfLatestToast());

		// mobile: call or text; office phone: call
		card.findViewById(R.id.contact_mobile_rl).performClick();
		App.pick("拨打电话");
		assertEquals("tel:13800000002", external(Intent.ACTION_DIAL).getDataString());
		card.findViewById(R.id.contact_mobile_rl).performClick();
		App.pick("发送短信");
		assertEquals("smsto:13800000002", external(Intent.ACTION_SENDTO).getDataString());
		card.findViewById(R.id.contact_phone_rl).performClick();
		App.ok();
		assertEquals("tel:010-88880102", external(Intent.ACTION_DIAL).getDataString());

		// a message: the chat with her opens in place of the card
		card.findViewById(R.id.send_msg_button).performClick();
		ChatActivity chat = App.waitFor(ChatActivity.class, 5000);
		assertEquals("1002", chat.getIntent().getStringExtra("chatid"));
		assertEquals(0, chat.getIntent().getIntExtra("chattype", -1));
		assertTrue(card.isFinishing());
		assertFalse(chat.isFinishing());
	}

	/** The next intent the app sent to another app (the dialer, the messages app). */
	private static Intent external(String action) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, i.getAction());
		return i;
	}
}
