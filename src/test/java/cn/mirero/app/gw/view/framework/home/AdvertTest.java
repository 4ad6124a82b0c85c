/*
 * Checks the advert shown at launch, which the splash of an earlier launch saved. Each test
 * replaces the OA server's "advert" object with a copy that has the image, urltype and link it
 * wants, and puts the original back in finally, so later tests get the served data unchanged.
 * Every change to oa.data() is made while holding the server's lock. nextLaunchShowing launches
 * twice: the first launch saves the advert and is driven on to HomeActivity, and the second shows
 * the saved advert.
 */
package cn.mirero.app.gw.view.framework.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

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
import standin.oa.OaServer;

/** The advert a launch shows (saved by the splash before): its skip button and its link. */
@RunWith(AppTestRunner.class)
public class AdvertTest {

	@Test
	public void advertSkipButtonAndLinksToBrowserOutsidePageAndAppDownload() throws Exception {
		Host.backend();
		OaServer oa = OaServer.current();
		// Keeps the object as served, both as the template for each copy and for the restore in
		// finally.
		JsonObject served = oa.data().getAsJsonObject("advert");
		Application app = RuntimeEnvironment.getApplication();
		try {
			String page = "https://app.corp.example/oa3v/page.html?id=advert";
			// With urltype 2, tapping the image is expected to open the link in the in-app
			// browser.
			serve(oa, served, "banner_1.png", 2, page);
			AdvertActivity shown = nextLaunchShowing("banner_1.png");
			// serve() sets ifskip to 2, which is expected to show the skip button.
			assertEquals(View.VISIBLE, shown.findViewById(R.id.advert_skip).getVisibility());
			shown.findViewById(R.id.advert_imageView).performClick();
			WebView web = App.waitFor(BrowserActivity.class, 5000).findViewById(R.id.browser);
			Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 3000);
			assertEquals("the advert's page in the browser", page, shadowOf(web).getLastLoadedUrl());

			// With urltype 4, the tap is expected to start an ACTION_VIEW intent carrying the
			// link, taken straight after the click.
			serve(oa, served, "banner_2.png", 4, "https://www.corp.example/mobile/?s=advert");
			shown = nextLaunchShowing("banner_2.png");
			shown.findViewById(R.id.advert_imageView).performClick();
			Intent outside = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals("https://www.corp.example/mobile/?s=advert", outside.getDataString());
			shown.findViewById(R.id.advert_skip).performClick();
			// Skipping must reach the home within one second.
			App.waitFor(HomeActivity.class, 1000);

			// With urltype 1 and a package link, the tap downloads the file, which can take up to
			// ten seconds. An install intent follows, with the package-archive type and a
			// non-empty file.
			serve(oa, served, "news_1.png", 1, "https://app.corp.example/oa3v/files/partner-expense.apk");
			nextLaunchShowing("news_1.png").findViewById(R.id.advert_imageView).performClick();
			assertTrue("install offered", Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			// Restores the served advert even when an assertion failed.
			synchronized (oa) {
				oa.data().add("advert", served);
			}
		}
	}

	@Test
	public void backOnAnAdvertThatSkipsItselfOpensNoHome() throws Exception {
		Host.backend();
		OaServer oa = OaServer.current();
		JsonObject served = oa.data().getAsJsonObject("advert");
		Application app = RuntimeEnvironment.getApplication();
		try {
			serve(oa, served, "banner_1.png", 2, "https://app.corp.example/oa3v/page.html?id=advert");
			synchronized (oa) {
				// Overrides the ifskip of 2 that serve() set, after serve() and before the
				// launches.
				oa.data().getAsJsonObject("advert").addProperty("ifskip", 0);
			}
			nextLaunchShowing("banner_1.png").onBackPressed();
			App.front(); // the system destroys the finished advert
			// Clears intents that are already queued, so only a screen started after the user left
			// can fail the check.
			shadowOf(app).clearNextStartedActivities();
			// No screen may start within four seconds of the back press, even though the advert
			// would otherwise move on by itself.
			assertFalse("no home after the user left", Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 4000));
		} finally {
			synchronized (oa) {
				oa.data().add("advert", served);
			}
		}
	}

	/** The server's advert from now on: the data's one with a skip button (ifskip 2) and this image and link. */
	private static void serve(OaServer oa, JsonObject served, String image, int urltype, String url) {
		// A deep copy keeps the served template unchanged for the restore.
		JsonObject a = served.deepCopy();
		a.addProperty("file", image);
		a.addProperty("ifskip", 2);
		a.addProperty("urltype", urltype);
		a.addProperty("url", url);
		synchronized (oa) {
			oa.data().add("advert", a);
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
		// The saved image URL must end in "/" plus the name, so the name is matched as a whole
		// last path segment.
		assertTrue(Host.waitFor(() -> app.spAdvert.getString("advert_image_url", "").endsWith("/" + image), 10000));
		// Follows each next screen for up to six seconds until the home appears. A null means the
		// chain stopped, which fails the test, and a visible skip button is pressed on the way.
		for (Activity a = App.follow(6000); !(a instanceof HomeActivity); a = App.follow(6000)) {
			assertTrue("the splash goes on", a != null);
			if (a.findViewById(R.id.advert_skip).getVisibility() == View.VISIBLE) {
				a.findViewById(R.id.advert_skip).performClick();
			}
		}
		// The second launch shows the advert the first one saved.
		App.launch();
		return App.waitFor(AdvertActivity.class, 5000);
	}
}
