package cn.mirero.app.gw.view.framework.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import standin.Backend;

/** The splash's downloads (advert, home background) and the advert the next launch shows. */
@RunWith(AppTestRunner.class)
public class AdvertTest {

	@Test
	public void splashDownloadsAdvertAndBackgroundAndNextLaunchShowsTheAdvertForItsTime() throws Exception {
		Backend b = Host.backend();
		int seen = b.seen.size();
		App.launch();
		// a busy start: both replies are in before the main thread takes either, so both downloads queue at once
		long end = System.currentTimeMillis() + 10000;
		while (!(asked(b, seen, "/h/advert.html") && asked(b, seen, "/h/background.html"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(500);
		App.waitFor(HomeActivity.class, 15000);
		OaApplication app = OaApplication.getInstance();
		assertTrue("advert saved", Host.waitFor(() -> app.spAdvert.contains("advert_endtime"), 10000));
		assertEquals(720, BitmapFactory.decodeFile(app.spAdvert.getString("advert_sdcard_filepath", null)).getWidth());
		assertTrue("background saved", Host.waitFor(() -> !app.spHome.getAll().isEmpty(), 10000));
		File background = new File((String) app.spHome.getAll().values().iterator().next());
		assertTrue(background.getName().matches("home_(day|night)\\.png") && background.length() > 0);

		App.launch();
		AdvertActivity advert = App.waitFor(AdvertActivity.class, 5000);
		long shown = System.currentTimeMillis();
		assertEquals("no skip button (ifskip 0)", View.GONE, advert.findViewById(R.id.advert_skip).getVisibility());
		App.waitFor(HomeActivity.class, 6000);
		assertTrue("shown for its time", System.currentTimeMillis() - shown >= 2900);
	}

	private static boolean asked(Backend b, int from, String path) {
		for (int i = from; i < b.seen.size(); i++) {
			if (b.seen.get(i).path.endsWith(path)) {
				return true;
			}
		}
		return false;
	}
}
