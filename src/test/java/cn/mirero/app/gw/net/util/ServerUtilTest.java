/*
 * Checks that ServerUtil.download writes the bytes served at a URL to the given path, both when
 * the path's folders do not exist yet and when they already do. The download finishes after the
 * call returns, so each test waits up to five seconds for the file's length. The first test also
 * reads the same URL itself and compares the bytes exactly.
 */
package cn.mirero.app.gw.net.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;

/** ServerUtil.download(url, path), which no screen calls yet: the file it reads is written. */
@RunWith(AppTestRunner.class)
public class ServerUtilTest {

	@Test
	public void downloadWritesTheFileItReads() throws Exception {
		// Called first, so the backend is there to serve the URL the download asks for.
		Host.backend();
		String url = "https://app.corp.example/oa3v/files/partner-travel.apk";
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "WandaOa/partner/travel.apk");
		ServerUtil.getInstance().download(url, file.getAbsolutePath());
		byte[] served;
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		// The length check only tells when to stop waiting; the byte comparison below proves the
		// content.
		assertTrue(Host.waitFor(() -> file.length() == served.length, 5000));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadWritesIntoAnExistingFolder() throws Exception {
		Host.backend();
		File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "WandaOa/update");
		// Creating the folder first makes this the case where it already exists.
		assertTrue(dir.mkdirs());
		File file = new File(dir, "expense.apk");
		ServerUtil.getInstance().download("https://app.corp.example/oa3v/files/partner-expense.apk", file.getAbsolutePath());
		assertTrue(Host.waitFor(() -> file.length() > 0, 5000));
	}
}
