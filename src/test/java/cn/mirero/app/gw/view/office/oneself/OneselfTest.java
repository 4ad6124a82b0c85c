/*
 * Checks the office's "me" tab after login: the profile text, the avatar upload from the album,
 * and the member detail page. me() logs in, switches tabs and waits for a known entry, so later
 * lookups find loaded views. text() reads a visible TextView by id. fetch() reads a file from the
 * OA server through a plain URL, so the upload is verified from outside the app.
 */
package cn.mirero.app.gw.view.office.oneself;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import android.app.Activity;
import android.os.Environment;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.Screen;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.oa.OaServer;

/** The jobs of the office's "me" tab, each after logging in from the launcher. */
@RunWith(AppTestRunner.class)
public class OneselfTest {

	@Test
	public void meTabShowsTheUserAndTheDaysOfService() throws Exception {
		me();
		Screen.see("张三");
		Screen.see("工程师");
		Screen.see("研发部");
		// Counts inclusively: a join date of today gives 1.
		long days = ChronoUnit.DAYS.between(LocalDate.parse("2015-03-02"), LocalDate.now()) + 1; // joined 2015-03-02
		Screen.see(Long.toString(days));
	}

	@Test
	public void avatarPickedFromTheAlbumIsUploadedAsTheUsersPortrait() throws Exception {
		OfficeFragmentActivity office = me();
		Screen.tap(Screen.visible(office.getWindow().getDecorView(), R.id.self_icon));
		Screen.tap("从相册选择");
		Intent pick = Screen.started(2000);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Bitmap cropped = Bitmap.createBitmap(375, 500, Bitmap.Config.ARGB_8888); // the album's cropped picture
		cropped.eraseColor(Color.RED);
		// Delivers the pick result directly, with a bitmap under "data", as an album that returns
		// a cropped image would.
		Shadows.shadowOf(office).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The picture the app saves locally for the user, to be compared with what the server
		// serves.
		File saved = new File(Environment.getExternalStorageDirectory(), "zhangsan.jpg");
		byte[][] served = new byte[1][];
		// Polls until the local file exists and the server's portrait address serves the same
		// bytes. Each fetch is kept in the one-element array so the assertion after the loop
		// reuses the last one.
		Screen.until("the portrait on the server", () -> saved.isFile() && java.util.Arrays.equals(
				served[0] = fetch(OaServer.BASE + "files/portrait/zhangsan.png"), Files.readAllBytes(saved.toPath())), 8000);
		assertArrayEquals(Files.readAllBytes(saved.toPath()), served[0]);
	}

	@Test
	public void memberDetailShowsEachFieldOfTheUser() throws Exception {
		OfficeFragmentActivity office = me();
		Screen.tap(Screen.visible(office.getWindow().getDecorView(), R.id.iv_go_detail));
		Screen.see("联系人详情");
		assertEquals("张三", text(office, R.id.tv_user_name));
		assertEquals("研发部", text(office, R.id.tv_user_bumen));
		assertEquals("工程师", text(office, R.id.tv_user_postion));
		assertEquals("zhangsan@example.com", text(office, R.id.tv_user_email));
		assertEquals("010-88880101", text(office, R.id.tv_user_tel));
		assertEquals("13800000001", text(office, R.id.tv_user_phone));
		assertEquals("010-88880199", text(office, R.id.tv_user_fax));
		assertEquals("北京市朝阳区示例路1号 5层", text(office, R.id.tv_user_address));
	}

	/** Logs in from the launcher and opens the "me" tab. */
	private static OfficeFragmentActivity me() throws Exception {
		OfficeFragmentActivity office = App.login();
		App.tab(office, R.id.bottom_tab_oneself);
		Screen.see("文件助手");
		return office;
	}

	/**
	 * Reads the text of a visible TextView by id; the caller passes only ids of TextViews.
	 */
	private static String text(OfficeFragmentActivity office, int id) {
		return ((TextView) Screen.visible(office.getWindow().getDecorView(), id)).getText().toString();
	}

	/** What the OA server gives for a file address (as anyone fetching it would get it). */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
