/*
 * Covers the user's own profile from three sides. It sets the avatar and profile fields and checks
 * them from a peer's session; it fetches and downloads an upgrade package; and it checks that the
 * profile and about pages close at once when the stored invalid-user mark is set. The IM main
 * screen is started with an explicit intent, and a tab is chosen by checking its radio button.
 * Dialogs are driven through answer, which finds the first text box in the latest dialog with edit
 * and confirms with the positive button.
 */
package com.mirero.ecloud.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mirero.ecloud.AboutActivity;
import com.mirero.ecloud.UpgradeActivity;
import com.mirero.ecloud.UserInfoActivity;
import com.mirero.ecloud.communication.protocol.outgoing.Out0045;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.Peer;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.im.Services;

/**
 * The user's own profile and the IM's upgrade. The avatar is set from the office home's "me" tab
 * (IMManager.setPortrait); the profile page and the about page are the IM main screen's "我的"
 * and "设置" pages, which a run opens itself: nothing in the app opens that screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainFragmentActivityTest {

	@Test
	public void editsProfileFieldsAndAvatarThatColleaguesThenSee() throws Exception {
		try (Peer lisi = Peer.login("lisi", 1002)) {
			OfficeFragmentActivity office = App.login();

			// the avatar: from the album through the "me" tab's photo, cropped by the gallery app
			App.tab(office, R.id.bottom_tab_oneself);
			office.findViewById(R.id.self_icon).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.myself_xiangce).performClick();
			// App.next is expected to return the intent the album option started for a result.
			// That same intent is handed to receiveResult, so the result is matched to it.
			IntentForResult pick = App.next();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			// A 120 by 120 bitmap of one solid colour serves as the cropped image. It is put under
			// the "data" extra, which is where the result is read.
			Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
			photo.eraseColor(0xffcc3333);
			shadowOf(office).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			// The toast is the sign that the upload has ended, so the latest toast text is polled
			// for up to 10 s.
			assertTrue(Host.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

			// the phone number and the signature on the profile page
			MainFragmentActivity main = (MainFragmentActivity) App.start(new Intent(office, MainFragmentActivity.class));
			((RadioButton) main.findViewById(R.id.im_main_tab_my)).setChecked(true);
			Host.waitFor(() -> true, 0);
			main.findViewById(R.id.user_view).performClick();
			UserInfoActivity info = App.waitFor(UserInfoActivity.class, 3000);
			info.findViewById(R.id.user_phone_edit_layout).performClick();
			answer("13911112222");
			info.findViewById(R.id.tv_sign).performClick();
			answer("本周出差");
			assertTrue(App.texts(info.getWindow().getDecorView()).contains("13911112222\n"));

			// lisi's app: the new fields, and the new portrait to download
			Employee zhangsan = null;
			// The peer asks for the user's employee record up to 20 times, each wait lasting up to
			// 5 s. It stops once the signature shows the new value, because an answer may still
			// carry the old fields. calls is cleared first, so await matches only the answer to
			// this request.
			for (int i = 0; i < 20 && (zhangsan == null || !"本周出差".equals(zhangsan.getSign())); i++) {
				lisi.calls.clear();
				lisi.send(new Out0045(1001, 0));
				// The answer is matched by callback name and by the user id of its third argument.
				zhangsan = (Employee) lisi.await("onEmployeeInfoDownload", a -> ((Employee) a[2]).getUserid() == 1001,
						5000).args[2];
			}
			assertEquals("本周出差", zhangsan.getSign());
			assertEquals("13911112222", zhangsan.getPhone());
			// A positive album update time shows that a new portrait was recorded for the user.
			assertTrue(zhangsan.getAlbumUpdateTime() > 0);
			// The check code is CRC8 over the two ids written one after the other: the requester's
			// (1002), then the owner's (1001). This is the same order as srcid and dstid in the
			// query.
			String rc = com.mirero.ecloud.utils.CRC8.getCrc8("10021001");
			HttpURLConnection portrait = (HttpURLConnection) new URL(
					"http://im.corp.example/ecloud/album/download?srcid=1002&dstid=1001&rc=" + rc + "&type=0")
					.openConnection();
			assertEquals(200, portrait.getResponseCode());
			assertTrue(portrait.getInputStream().readAllBytes().length > 0);
			// The server's file store must also hold a non-empty portrait for user 1001.
			assertTrue(Services.current().files.portrait(1001).length > 0);
		}
	}

	@Test
	public void checksForTheUpgradeAndDownloadsIt() throws Exception {
		OfficeFragmentActivity office = App.login();
		MainFragmentActivity main = (MainFragmentActivity) App.start(new Intent(office, MainFragmentActivity.class));
		((RadioButton) main.findViewById(R.id.im_main_tab_setting)).setChecked(true);
		Host.waitFor(() -> true, 0);
		main.findViewById(R.id.about_layout).performClick();
		AboutActivity about = App.waitFor(AboutActivity.class, 3000);
		about.findViewById(R.id.update_layout).performClick();
		// The upgrade screen gets up to 10 s to open.
		UpgradeActivity upgrade = App.waitFor(UpgradeActivity.class, 10000);
		View screen = upgrade.getWindow().getDecorView();
		// The release-note line is waited for; the version text is then checked without waiting.
		assertTrue(Host.waitFor(() -> App.texts(screen).contains("1. 会议卡片支持直接入会"), 5000));
		assertTrue(App.texts(screen).contains("发现新版本：3.02.000"));

		upgrade.findViewById(R.id.upgrade_btn).performClick();
		IntentForResult[] install = new IntentForResult[1];
		// The assignment inside the condition keeps the first non-null intent that App.next
		// returns. The download comes before the install screen, so this wait gets 10 s.
		assertTrue(Host.waitFor(() -> (install[0] = App.next()) != null, 10000));
		assertEquals("application/vnd.android.package-archive", install[0].intent.getType());
		// The install intent points by file URI at the downloaded package under the app's root
		// folder, and that file must not be empty.
		assertEquals(Uri.fromFile(new File(FileHelper.ecloud_root + "ecloud.apk")), install[0].intent.getData());
		assertTrue(new File(FileHelper.ecloud_root + "ecloud.apk").length() > 0);
	}

	@Test
	public void profileAndAboutCloseOnceTheImServerTurnedTheUserDown() throws Exception {
		OfficeFragmentActivity office = App.login();
		// The mark below is written with commit, which is synchronous, so it is in place before
		// either page is opened.
		MainFragmentActivity main = (MainFragmentActivity) App.start(new Intent(office, MainFragmentActivity.class));
		// the mark the IM service keeps when the server turns its login down (no such user, wrong password)
		office.getSharedPreferences("com.mirero.ecloud", Context.MODE_PRIVATE).edit().putBoolean("invaliduser", true)
				.commit();
		((RadioButton) main.findViewById(R.id.im_main_tab_my)).setChecked(true);
		Host.waitFor(() -> true, 0);
		main.findViewById(R.id.user_view).performClick();
		// The profile page is still started, but it is already finishing by the time it is found.
		assertTrue(App.waitFor(UserInfoActivity.class, 3000).isFinishing());
		((RadioButton) main.findViewById(R.id.im_main_tab_setting)).setChecked(true);
		Host.waitFor(() -> true, 0);
		main.findViewById(R.id.about_layout).performClick();
		AboutActivity about = App.waitFor(AboutActivity.class, 3000);
		// The about page is held to the same rule.
		assertTrue(about.isFinishing());
	}

	/** Types into the open dialog's box and confirms. */
	private static void answer(String text) throws Exception {
		// The cast fails for any dialog that is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// If the dialog holds no text box, edit returns null and setText throws.
		edit(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true, 0);
	}

	/**
	 * Walks the view tree depth first in child order, the root included, and returns the first
	 * EditText, or null when there is none. For a layout holding a label and then a box, the label
	 * is skipped and the box returned.
	 */
	private static EditText edit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = edit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
