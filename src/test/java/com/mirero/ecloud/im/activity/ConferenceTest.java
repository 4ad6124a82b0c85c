package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.sdk.TangInterface;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.im.activity.conferenceList.MeetingMainFragmentActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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
import standin.im.Middleware;
import standin.im.Services;

/**
 * Conferences as chat cards from the conference assistant and in the conference list: an
 * invitation accepted and joined from its card, one's own conference booked from the chat list's
 * "+" menu and cancelled from its start notice, the list of the office home's "我的会议" tile and
 * a file of a past conference downloaded from its detail.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ConferenceTest {

	@Test
	public void acceptJoinAndCancelFromTheCardsThenTheList() throws Exception {
		Host.backend();
		Middleware middleware = Services.current().middleware;
		long t = System.currentTimeMillis() / 1000;
		// lisi's app books a video conference with zhangsan and wangwu in an hour
		assertEquals("0", reserve(1002, "项目启动会", t + 3600, "[1001,1003]"));
		Middleware.State invited = middleware.conference("项目启动会");

		OfficeFragmentActivity office = App.login();
		App.tab(office, R.id.bottom_tab_chat);
		ListView chats = office.findViewById(R.id.lv_conversation);
		assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("会议助手"), 10000));
		ChatActivity chat = open(chats);
		assertTrue(App.texts(card(chat, "项目启动会")).contains("发起人：李四"));
		pick(chat, "项目启动会", "接受会议");
		assertTrue(Host.waitFor(() -> middleware.conference("项目启动会").accepted.contains(1001), 5000));

		// opened again, the accepted card enters the conference through the conference SDK
		chat.finish();
		chat = open(chats);
		pick(chat, "项目启动会", "进入会议");
		assertTrue(Host.waitFor(() -> middleware.launches.contains(invited.id + " 1001 true"), 10000));
		assertEquals(invited.mbrCode, TangInterface.getLastJoinRequest().getPcode());
		assertEquals("300001", TangInterface.getLastJoinRequest().getUserId());
		assertEquals(2, middleware.conference("项目启动会").status);
		chat.finish();

		// zhangsan books one that begins now; its start notice lets him, the creator, cancel it
		App.plus(office, "发起会议");
		ConferenceActivity booking = (ConferenceActivity) App.follow(3000);
		booking.findViewById(R.id.conf_title_tv).performClick();
		Activity title = App.follow(3000);
		((EditText) title.findViewById(R.id.conference_modify_et)).setText("周例会");
		title.findViewById(R.id.function_text_button).performClick();
		App.front();
		Calendar now = Calendar.getInstance();
		booking.findViewById(R.id.conf_start_tv).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true, 0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true, 0);
		booking.findViewById(R.id.function_text_button).performClick();
		assertTrue(Host.waitFor(booking::isFinishing, 5000));
		assertTrue(Host.waitFor(() -> App.rows(chats).get(0).contains("会议助手"), 10000));
		ChatActivity notices = open(chats);
		assertTrue(Host.waitFor(() -> App.rows(notices.findViewById(R.id.listview)).toString().contains("周例会"), 5000));
		pick(notices, "周例会", "取消会议");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(App.texts(confirm.getWindow().getDecorView()).contains("您是否确认要取消会议'周例会'"));
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> middleware.conference("周例会").cancelled, 5000));
		notices.finish();
		App.front();

		// the conference list: the coming conference, not the cancelled one; a past one's file
		App.tab(office, R.id.bottom_tab_home);
		MeetingMainFragmentActivity list = tile(office, "我的会议");
		ListView meetings = list.findViewById(R.id.meeting_lv);
		assertTrue(Host.waitFor(() -> App.rows(meetings).toString().contains("项目启动会"), 5000));
		assertFalse(App.rows(meetings).toString().contains("周例会"));
		list.findViewById(R.id.meeting_tab_history).performClick();
		App.tapRow(meetings, "季度评审");
		ConferenceDetailWXActivity detail = (ConferenceDetailWXActivity) App.follow(3000);
		assertEquals("1小时", ((TextView) detail.findViewById(R.id.conf_detail_length_tv)).getText().toString());
		detail.findViewById(R.id.conf_file_btn).performClick();
		ConferenceFileActivity files = (ConferenceFileActivity) App.follow(3000);
		ListView fileList = files.findViewById(R.id.conf_file_lv);
		View row = fileList.getAdapter().getView(App.row(fileList, "议程.docx"), null, fileList);
		row.findViewById(R.id.btn_open).performClick();
		File saved = new File(com.mirero.ecloud.utils.FileHelper.Conf_File, "议程.docx");
		assertTrue(Host.waitFor(() -> saved.length() == 2048, 10000));
	}

	@Test
	public void aChangeOfRemarkAndStartTimeShowsTheNewTime() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.tab(office, R.id.bottom_tab_chat);
		ListView chats = office.findViewById(R.id.lv_conversation);
		try (Peer lisi = Peer.login("lisi", 1002)) {
			// the change card of the data's conference: a new remark (0x02) and a new start time (0x04)
			lisi.say(1001, null, "{\"msgtype\":2,\"modifytype\":6,\"confid\":\"c0000000000000000000000000000001\","
					+ "\"newtitle\":\"季度评审\",\"oldremark\":\"\",\"newremark\":\"改到下午\",\"oldstarttime\":1700003600,"
					+ "\"newstarttime\":1700010800,\"oldendtime\":1700007200,\"newendtime\":1700014400}");
			assertTrue(Host.waitFor(() -> App.rows(chats).toString().contains("李四"), 10000));
			App.tapRow(chats, "李四");
			ListView list = App.waitFor(ChatActivity.class, 3000).findViewById(R.id.listview);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700010800000L));
			assertTrue(Host.waitFor(() -> App.rows(list).toString()
					.contains("“季度评审”会议时间调整为:" + time + " (时长1小时)"), 5000));
		}
	}

	/** Books a conference as the user's app does (middleware reservConference); the status. */
	private static String reserve(int userid, String title, long start, String invitees) throws Exception {
		long t = System.currentTimeMillis() / 1000;
		String body = "{\"userid\":" + userid + ",\"t\":" + t + ",\"mdkey\":\"" + Const.getWXmd5(userid, "" + t)
				+ "\",\"title\":\"" + title + "\",\"address\":\"\",\"starttime\":" + start
				+ ",\"length\":60,\"conferenceType\":1,\"inviteeList\":" + invitees + "}";
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://service.example/middleware/conference/reservConference").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return reply.replaceAll(".*\"status\":(\\d+).*", "$1");
	}

	/** Opens the conference assistant's chat from the chat list. */
	private static ChatActivity open(ListView chats) throws Exception {
		App.front();
		App.tapRow(chats, "会议助手");
		ChatActivity chat = App.waitFor(ChatActivity.class, 3000);
		Host.waitFor(() -> false, 500);
		return chat;
	}

	/** The card of the conference in the chat. */
	private static View card(ChatActivity chat, String title) {
		ListView list = chat.findViewById(R.id.listview);
		View row = list.getAdapter().getView(App.row(list, title), null, list);
		return row.findViewById(R.id.item_conf_ll_invitation);
	}

	/** Long-presses the card and picks an entry of its menu. */
	private static void pick(ChatActivity chat, String title, String entry) throws Exception {
		card(chat, title).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		App.tapRow(menu.findViewById(R.id.dialog_content_listview), entry);
		Host.waitFor(() -> true, 0);
	}

	/** Taps a service of the office home's grid and returns the screen it opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tile(OfficeFragmentActivity office, String name) throws Exception {
		GridView grid = office.findViewById(R.id.index_home_app_grid);
		assertTrue(Host.waitFor(() -> grid.getAdapter() != null && App.rows(grid).toString().contains(name), 10000));
		App.tapRow(grid, name);
		return (T) App.follow(3000);
	}
}
