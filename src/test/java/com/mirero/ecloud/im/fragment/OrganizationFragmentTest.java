package com.mirero.ecloud.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import com.mirero.ecloud.im.activity.ChatActivity;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.im.IndexOrganizationFragment;

/** The office home's contacts tab (IndexOrganizationFragment) over the stand-in IM server's directory. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrganizationFragmentTest {

	@Test
	public void browsesDepartmentsFavouritesAndGroupsAndSearchesByNameAndPinyin() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.tab(office, R.id.bottom_tab_contacts);
		ListView list = office.findViewById(R.id.lv_deptview);
		ListView crumbs = office.findViewById(R.id.lv_navigation);
		assertEquals(Arrays.asList("示例科技", "", "小万", "常用联系人", "常用部门", "选择群组直接发起会话", "常用讨论组", "万信群"),
				App.rows(list));

		// down two departments, back one through the breadcrumbs and one with the back key
		App.tapRow(list, "示例科技");
		App.tapRow(list, "研发部");
		assertEquals(Arrays.asList("张三 (zhangsan)", "测试组"), App.rows(list));
		assertEquals(Arrays.asList("通 讯 录", "示 例 科 技", "研 发 部"), App.rows(crumbs));
		App.tapRow(crumbs, "示 例 科 技");
		assertEquals(Arrays.asList("赵六 (zhaoliu)", "研发部", "市场部"), App.rows(list));
		IndexOrganizationFragment tab = (IndexOrganizationFragment) office.getSupportFragmentManager().getFragments()
				.stream().filter(f -> f instanceof IndexOrganizationFragment).findFirst().get();
		assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("示例科技", App.rows(list).get(0));
		assertEquals(1, App.rows(crumbs).size());

		// the favourites roamed from the server: contacts, and a department to go into and back from
		App.tapRow(list, "常用联系人");
		assertEquals(Arrays.asList("李四 (lisi)", "王五 (wangwu)"), App.rows(list));
		App.tapRow(crumbs, "通 讯 录");
		App.tapRow(list, "常用部门");
		App.tapRow(list, "研发部");
		App.tapRow(crumbs, "常 用 部 门");
		assertEquals(Arrays.asList("研发部"), App.rows(list));
		App.tapRow(crumbs, "通 讯 录");

		// the fixed groups; a group opens its chat
		App.tapRow(list, "万信群");
		assertEquals(Arrays.asList("研发固定群"), App.rows(list));
		App.tapRow(list, "研发固定群");
		ChatActivity chat = App.waitFor(ChatActivity.class, 5000);
		assertEquals("8001", chat.getIntent().getStringExtra("chatid"));
		assertEquals(2, chat.getIntent().getIntExtra("chattype", -1));
		chat.finish();
		App.front();

		// by name, and by the pinyin that the organisation database of the first login holds (full or its start)
		search(office, "李四");
		assertTrue(Host.waitFor(() -> App.rows(list).equals(Arrays.asList("李四 (lisi) 市场部")), 5000));
		search(office, "wangwu");
		assertTrue(Host.waitFor(() -> App.rows(list).equals(Arrays.asList("王五 (wangwu) 测试组")), 5000));
		search(office, "zhang");
		assertTrue(Host.waitFor(() -> App.rows(list).equals(Arrays.asList("张三 (zhangsan) 研发部")), 5000));
	}

	private static void search(OfficeFragmentActivity office, String text) {
		((EditText) office.findViewById(R.id.et_search)).setText(text);
		office.findViewById(R.id.search_button).performClick();
	}
}
