/*
 * Drives the update check from the home screen: it opens settings, taps the second row, accepts
 * the offered dialog, then inspects the install intent the app starts. The downloaded package's
 * location comes from that intent's data URI, and the test opens it as a zip to read its version
 * entry. Each step waits through Host.waitFor with a timeout, because the settings list, the
 * dialog and the download all arrive asynchronously.
 */
package cn.mirero.app.gw.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.home.HomeActivity;

/** The update check of the home's settings: a newer version is downloaded and offered for install. */
@RunWith(AppTestRunner.class)
public class UpdateTest {

	@Test
	public void updateFoundByTheCheckIsDownloadedAndOfferedForInstall() throws Exception {
		HomeActivity home = App.home();
		home.findViewById(R.id.home_table_setting).performClick();
		// The list is filled asynchronously, so the wait needs at least two children before row 1
		// can be clicked.
		Host.waitFor(() -> home.findViewById(R.id.settings_listview) != null
				&& ((ListView) home.findViewById(R.id.settings_listview)).getChildCount() > 1, 3000);
		ListView list = home.findViewById(R.id.settings_listview);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue("update offered", Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sure) != null, 10000));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.version_update_new_package),
				((TextView) offer.findViewById(R.id.content)).getText().toString());
		offer.findViewById(R.id.sure).performClick();

		Application app = RuntimeEnvironment.getApplication();
		// peek leaves the intent queued so the next line can still take it with
		// getNextStartedActivity.
		assertTrue("install offered", Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path points at the downloaded file; ZipFile throws if that file is not
		// a valid archive, which fails the test.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			String version = new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(version, version.contains("versionName=2.0.0"));
		}
	}
}
