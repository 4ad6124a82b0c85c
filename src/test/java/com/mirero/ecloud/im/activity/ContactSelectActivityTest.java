/*
 * Drives the contact picker, reached through the chat tab's popup menu, with a peer logged in
 * alongside the app. The first test picks three ways: lisi from the department tree, wangwu
 * through the region filter of the advanced search, and, under a rank filter, a view in which lisi
 * shows as already checked. It then creates the group and checks it from both sides, in the app's
 * chat list and in the notice and message of the peer. The second test checks that the search box
 * drops a typed sign but keeps the text around it. Both tests open the picker through openPicker,
 * using the office screen from the login.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/** The contact picker, opened from the chat tab's "+" menu to start a group chat. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactSelectActivityTest {

	@Test
	public void picksByDepartmentRegionAndRankAndCreatesAGroupTheOthersSee() throws Exception {
		// The peer stays logged in for the whole test, because the create notice is awaited and
		// her message is sent only at the end; the try block closes it afterwards.
		try (Peer lisi = Peer.login("lisi", 1002)) {
			OfficeFragmentActivity office = App.login();
			ContactSelectActivity picker = openPicker(office);

			// lisi from her department
			ListView list = picker.findViewById(R.id.lvContactView);
			// The tree opens one level per tap, company then department; a tap on a person checks
			// her.
			App.tapRow(list, "示例科技");
			App.tapRow(list, "市场部");
			App.tapRow(list, "李四");

			// wangwu by his region, in the advanced search (the region picker: country, province, district)
			picker.findViewById(R.id.filter_button).performClick();
			// The same filter panel serves both the region search and the rank search, so it is
			// fetched once here.
			View filters = picker.findViewById(R.id.contentlayout);
			App.tap(filters, "添加地区");
			RegionSelectActivity region = App.waitFor(RegionSelectActivity.class, 5000);
			View regions = region.getWindow().getDecorView();
			App.tap(regions, "国家");
			App.pick("中国");
			App.tap(regions, "省份");
			App.pick("上海");
			App.tap(regions, "地区");
			App.pick("浦东新区");
			App.ok();
			App.tap(regions, "确定");
			App.front();
			assertEquals("中国/上海/浦东新区", ((TextView) picker.findViewById(R.id.tv_region)).getText().toString());
			ListView found = picker.findViewById(R.id.searchListView);
			// Results come back rooted at the company row, collapsed until it is tapped.
			assertTrue(Host.waitFor(() -> App.rows(found).equals(Arrays.asList("示例科技")), 3000));
			App.tapRow(found, "示例科技");
			App.tapRow(found, "研发部");
			App.tapRow(found, "王五");

			// by rank, the region taken off: lisi is found, already picked, and zhaoliu of the company itself
			picker.findViewById(R.id.iv_delete).performClick();
			App.tap(filters, "选择职级");
			App.pick("经理");
			App.ok();
			assertTrue(Host.waitFor(() -> App.rows(found).equals(Arrays.asList("示例科技")), 3000));
			App.tapRow(found, "示例科技");
			App.tapRow(found, "市场部");
			// The company's own person is listed before its department; row 3 is lisi, still
			// checked from the first pick.
			assertEquals(Arrays.asList("示例科技", "赵六 (zhaoliu)", "市场部", "李四 (lisi)"), App.rows(found));
			assertTrue(((DeptElement) found.getAdapter().getItem(3)).isChecked());

			// the group is made on the server; its chat opens and tops the chat list
			assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.btn_ok)).getText().toString());
			// Only lisi and wangwu are checked, as 确定(2) shows; zhaoliu is shown but never tapped.
			picker.findViewById(R.id.btn_ok).performClick();
			// Group creation waits on the server, hence the long timeout; chattype 1 marks a group
			// chat, and chatid is the group id used below.
			ChatActivity chat = App.waitFor(ChatActivity.class, 40000);
			assertEquals(1, chat.getIntent().getIntExtra("chattype", -1));
			String group = chat.getIntent().getStringExtra("chatid");
			chat.finish();
			App.front();
			ListView chats = office.findViewById(R.id.lv_conversation);
			assertTrue(App.rows(chats).get(0), App.rows(chats).get(0).matches("\\d\\d:\\d\\d 您邀请李四,王五加入了群聊"));

			// lisi is told of it and speaks in it
			Peer.Call notice = lisi.await("onGroupCreateNotice", a -> group.equals(a[1]), 5000);
			// The array is cloned before sorting so the recorded call is left as it was, and
			// sorting makes the check independent of the server's member order; the creator 1001
			// is counted with the two invitees.
			int[] members = ((int[]) notice.args[4]).clone();
			Arrays.sort(members);
			assertArrayEquals(new int[] { 1001, 1002, 1003 }, members);
			lisi.say(0, group, "大家好");
			// After her message the row reads time, unread count 1, sender and text.
			assertTrue(Host.waitFor(() -> App.rows(chats).get(0).matches("\\d\\d:\\d\\d 1 李四:大家好"), 5000));
		}
	}

	@Test
	public void aSignTypedInsideTheSearchGoesAndTheRestStays() throws Exception {
		OfficeFragmentActivity office = App.login();
		ContactSelectActivity picker = openPicker(office);
		EditText search = picker.findViewById(R.id.et_search);
		search.setText("lisi");
		// Inserting at index 2 gives "li!si"; only the sign is removed, so "lisi" comes back.
		search.getText().insert(2, "!");
		assertEquals("lisi", search.getText().toString());
	}

	/** The chat tab's menu, 发起会话: the picker. */
	private static ContactSelectActivity openPicker(OfficeFragmentActivity office) throws Exception {
		App.tab(office, R.id.bottom_tab_chat);
		office.findViewById(R.id.function_button).performClick();
		// The menu is a PopupWindow, so it is found through Robolectric's shadow of the
		// application, not in the activity's views.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		App.tapRow(menu.getContentView().findViewById(R.id.pmenulist), "发起会话");
		return App.waitFor(ContactSelectActivity.class, 5000);
	}
}
