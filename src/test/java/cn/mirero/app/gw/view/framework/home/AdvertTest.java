package cn.mirero.app.gw.view.framework.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import standin.Backend;
import standin.oa.OaServer;

/** The splash's downloads (advert, home background) and the advert the next launch shows. */
@RunWith(AppTestRunner.class)
public class AdvertTest {

	@Test
	public void splashDownloadsAdvertAndBackgroundAndNextLaunchShowsTheAdvertItsSkipButtonAndLink() throws Exception {
		Backend b = Host.backend();
		OaServer oa = OaServer.current();
		Application app = RuntimeEnvironment.getApplication();
		OaApplication oaApp = OaApplication.getInstance();
		try {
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
			assertTrue("advert saved", Host.waitFor(() -> oaApp.spAdvert.contains("advert_endtime"), 10000));
			assertEquals(720, BitmapFactory.decodeFile(oaApp.spAdvert.getString("advert_sdcard_filepath", null)).getWidth());
			assertTrue("background saved", Host.waitFor(() -> !oaApp.spHome.getAll().isEmpty(), 10000));
			File background = new File((String) oaApp.spHome.getAll().values().iterator().next());
			assertTrue(background.getName().matches("home_(day|night)\\.png") && background.length() > 0);

			App.launch();
			AdvertActivity shown = App.waitFor(AdvertActivity.class, 5000);
			long shownAt = System.currentTimeMillis();
			assertEquals("no skip button (ifskip 0)", View.GONE, shown.findViewById(R.id.advert_skip).getVisibility());
			App.waitFor(HomeActivity.class, 6000);
			assertTrue("shown for its time", System.currentTimeMillis() - shownAt >= 2900);

			String page = "https://app.corp.example/oa3v/page.html?id=advert";
			oa.setAdvert("banner_1.png", 2, 2, page);
			shown = nextLaunchShowing("banner_1.png");
			assertEquals(View.VISIBLE, shown.findViewById(R.id.advert_skip).getVisibility());
			shown.findViewById(R.id.advert_imageView).performClick();
			WebView web = App.waitFor(BrowserActivity.class, 5000).findViewById(R.id.browser);
			Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 3000);
			assertEquals("the advert's page in the browser", page, shadowOf(web).getLastLoadedUrl());

			oa.setAdvert("banner_2.png", 2, 4, "https://www.corp.example/mobile/?s=advert");
			shown = nextLaunchShowing("banner_2.png");
			shown.findViewById(R.id.advert_imageView).performClick();
			Intent outside = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals("https://www.corp.example/mobile/?s=advert", outside.getDataString());
			shown.findViewById(R.id.advert_skip).performClick();
			App.waitFor(HomeActivity.class, 1000);

			oa.setAdvert("news_1.png", 2, 1, "https://app.corp.example/oa3v/files/partner-expense.apk");
			nextLaunchShowing("news_1.png").findViewById(R.id.advert_imageView).performClick();
			assertTrue("install offered", Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			oa.resetAdvert();
		}
	}

	/**
	 * Launches the app while the server has a new advert, waits until the splash has saved it and
	 * goes on to the home (skipping the advert this launch may show), then launches the app again:
	 * the advert it shows.
	 */
	private static AdvertActivity nextLaunchShowing(String image) throws Exception {
		OaApplication app = OaApplication.getInstance();
		App.launch();
		assertTrue(Host.waitFor(() -> app.spAdvert.getString("advert_image_url", "").endsWith("/" + image), 10000));
		for (Activity a = App.follow(6000); !(a instanceof HomeActivity); a = App.follow(6000)) {
			assertTrue("the splash goes on", a != null);
			if (a.findViewById(R.id.advert_skip).getVisibility() == View.VISIBLE) {
				a.findViewById(R.id.advert_skip).performClick();
			}
		}
		App.launch();
		return App.waitFor(AdvertActivity.class, 5000);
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
