package com.mirero.ecloud.im.activity;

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

/** The question robot 小万 of the chat list's "+" menu. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RobotChatTest {

	@Test
	public void answersAQuestionWithItsNumbersKept() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.plus(office, "小万");
		ChatActivity chat = App.waitFor(ChatActivity.class, 3000);
		((EditText) chat.findViewById(R.id.et_message)).setText("年假有几天？");
		chat.findViewById(R.id.send_button).performClick();
		ListView rows = chat.findViewById(R.id.listview);
		// the answer as the robot gives it: a "10" is not taken for a numbered list's "1."
		assertTrue(Host.waitFor(() -> App.rows(rows).toString().contains("正式员工每年享有 5 天带薪年假，工作满十年为 10 天。"),
				10000));
	}
}
