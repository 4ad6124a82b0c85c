/*
 * Runs a broadcast from the IM main screen end to end. Two peer devices log in first, then the app
 * logs in, opens its main IM screen, switches to the 我的 tab and opens the broadcast screen. The
 * receiver picker then takes a whole department minus one person, and the test sends the text. The
 * broadcast id is taken from the first peer's notice (argument 8), and the last peer's notice must
 * carry the same id. The service must then record 109 receivers for that id, and replies sent by
 * both peers must show as a reply count that leads to a chat.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.im.fragment.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.im.Services;

/**
 * 一呼万应 from the IM main screen's "我的" page (the screen the first commit's MyFragment lives
 * in, which nothing in the app opens; a run opens it itself): a message to 109 people, sent in
 * parts of 100, and the replies of two of them.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BroadcastListActivityTest {

	@Test
	public void sendsToMoreThanAHundredAndReadsTheReplies() throws Exception {
		// The first and last member of the department, so one receiver sits inside the first part
		// of 100 and one beyond it.
		try (Peer first = Peer.login("sales001", 2001); Peer last = Peer.login("sales110", 2110)) {
			OfficeFragmentActivity office = App.login();
			MainFragmentActivity main = (MainFragmentActivity) App.start(new Intent(office, MainFragmentActivity.class));
			((RadioButton) main.findViewById(R.id.im_main_tab_my)).setChecked(true);
			Host.waitFor(() -> true, 0);
			App.tapRow(main.findViewById(R.id.menu_grid_view), "一呼万应");
			BroadcastListActivity broadcast = App.waitFor(BroadcastListActivity.class, 3000);

			// the first time, the receivers: everybody of 销售部 but one, 109 people
			ContactSelectActivity select = App.waitFor(ContactSelectActivity.class, 3000);
			ListView people = select.findViewById(R.id.lvContactView);
			App.tapRow(people, "示例科技");
			App.tapRow(people, "市场部");
			App.tapRow(people, "销售部");
			select.findViewById(R.id.function_button).performClick();
			Host.waitFor(() -> true, 0);
			// A fresh row view built by the adapter rather than a child of the list, so the row
			// need not be on screen; clicking its checkbox unticks that one person, taking 110
			// down to 109.
			people.getAdapter().getView(App.row(people, "销售050"), null, people).findViewById(R.id.chk).performClick();
			Host.waitFor(() -> true, 0);
			assertEquals("确定(109)", ((Button) select.findViewById(R.id.btn_ok)).getText().toString());
			select.findViewById(R.id.btn_ok).performClick();
			App.front();

			((EditText) broadcast.findViewById(R.id.broadcast_input_et)).setText("本周五下午三点开季度总结会");
			broadcast.findViewById(R.id.broadcast_send_btn).performClick();
			// Argument 8 of the notice is the broadcast id; the second await matches on it so both
			// notices come from this one send.
			long id = (Long) first.await("onBroadcastMessageNotice", a -> true, 10000).args[8];
			last.await("onBroadcastMessageNotice", a -> (Long) a[8] == id, 10000);
			assertTrue(Host.waitFor(() -> Services.current().broadcastReceivers(id).size() == 109, 5000));

			reply(first, id, "收到，会准时参加");
			reply(last, id, "我请假");
			ListView sent = broadcast.findViewById(R.id.broadcast_chat_lv);
			assertTrue(Host.waitFor(() -> App.rows(sent).toString().contains("2人回复"), 10000));
			App.tapRow(sent, "本周五下午三点开季度总结会");
			// Tapping the sent message shows a dialog listing who replied; picking one opens the
			// chat with that receiver.
			AlertDialog replies = (AlertDialog) ShadowDialog.getLatestDialog();
			App.tapRow(replies.getListView(), "销售110");
			ChatActivity chat = App.waitFor(ChatActivity.class, 3000);
			assertTrue(App.rows(chat.findViewById(R.id.listview)).toString().contains("我请假"));
		}
	}

	/** A receiver's answer to the broadcast, as the receiving app sends it. */
	private static void reply(Peer peer, long broadcastId, String text) {
		// Message id: the user id in the high 32 bits and the low 32 bits of nanoTime below, e.g.
		// user 2001 gives 2001 << 32 plus those bits; the last argument ties the reply to the
		// broadcast.
		Out0061 m = new Out0061(peer.userid, ((long) peer.userid << 32) | (System.nanoTime() & 0xFFFFFFFFL), 0, text,
				(int) (System.currentTimeMillis() / 1000), 0, 0, 0, broadcastId);
		// 1001 is the user logged in on the app.
		m.setReceiver(1001);
		peer.send(m);
	}
}
