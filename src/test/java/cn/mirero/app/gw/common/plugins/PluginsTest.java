/*
 * Drives the browser page's plug-ins one action at a time through WebEngine: each test opens a
 * notice, calls exec with a plug-in name, an action and a JSON argument array, and gets back a
 * callback id whose replies it checks. ok waits up to 5 s for a successful first reply, and
 * assertNoReply checks that nothing has come yet where an answer must wait for a user step.
 * Helpers click through popups, crop screens, list rows and raw touch events. Some tests first
 * install the test media store, a camera image named by a system property, an audio source or the
 * recorder shadow, and the camera property is cleared in finally.
 */
package cn.mirero.app.gw.common.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.im.video.VideoPlayerActivity;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.store.OrganizationDAO;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.AppTestRunner;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BaiduMapActivity;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.browser.MotionActivity;
import cn.mirero.app.gw.common.browser.ShowPicActivity;
import cn.mirero.app.gw.common.browser.WebEngine;
import cn.mirero.app.gw.common.crop.CropImageActivity;
import cn.mirero.app.gw.common.multialbum.PhotoSelectorActivity;
import cn.mirero.app.gw.view.office.oneself.relay.ContactsHomeRelay;
import cn.mirero.app.gw.view.util.DeviceUtil;
import cn.mirero.app.gw.zxing.CaptureActivity;
import standin.oa.OaServer;

/**
 * The page's plug-ins (res/xml/config.xml), each action called as the page's script calls it on a
 * notice opened in the browser after login, with its result back on the callback.
 */
@RunWith(AppTestRunner.class)
public class PluginsTest {

	private static void assertNoReply(WebEngine e, String callbackId) {
		// Counts every reply for the id, so any answer at all, success or error, fails the check.
		assertEquals(0, e.replies(callbackId).size());
	}

	private static WebEngine.Reply ok(WebEngine e, String callbackId) throws Exception {
		// Waits up to 5 s for the first reply on the id; the test fails if none arrives or if the
		// reply reports an error, and the reply's text becomes the failure message.
		WebEngine.Reply r = e.reply(callbackId, 5000);
		assertNotNull("no answer on " + callbackId, r);
		assertTrue(r.toString(), r.ok);
		return r;
	}

	@Test
	public void appInfoAndSsoAccountDescribeTheDeviceAndTheLoggedInUser() throws Exception {
		WebEngine e = WebEngine.openNotice();

		// getAppInfo answers with one JSON object; resolution is width*height in pixels, so a 1080
		// by 1920 screen gives "1080*1920".
		JSONObject info = new JSONObject(ok(e, e.exec("WDAppInfoPlugin", "getAppInfo", "[]")).message);
		assertEquals(App.USER, info.getString("userid"));
		assertEquals(OaApplication.getInstance().spLogin.getString("vid", null), info.getString("vid"));
		assertEquals("1", info.getString("devicetype"));
		assertEquals(DeviceUtil.getInstance(e.activity).getIMEI(), info.getString("devid"));
		assertEquals("android", info.getString("systype"));
		DisplayMetrics dm = e.activity.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, info.getString("resolution"));

		JSONObject account = new JSONObject(ok(e, e.exec("WDLoginPlugin", "ssoAccount", "[]")).message);
		assertEquals(App.USER, account.getString("Employeeid"));
		assertEquals("张三", account.getString("Name"));
		assertEquals("研发部", account.getString("Aportment"));
		assertEquals("zhangsan@example.com", account.getString("Email"));
		assertEquals("13800000001", account.getString("Mobile"));
	}

	@Test
	public void copyToTheClipboardAndCallAfterTheDialog() throws Exception {
		WebEngine e = WebEngine.openNotice();

		// The copied string has a space on each side, and the clipboard must end up holding it
		// trimmed.
		ok(e, e.exec("WDPasteboardPlugin", "copyString", "[\" 010-88880101 \"]"));
		ClipboardManager cm = (ClipboardManager) e.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("010-88880101", cm.getText().toString());

		ok(e, e.exec("MakeCallPlugin", "call", "[{\"phone\":\"13800000002\"}]"));
		// The call action answers at once but only shows a confirmation dialog; no activity starts
		// until its call button is clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("13800000002"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(dialog.getWindow().getDecorView(), e.activity.getString(R.string.make_call_btn_call));
		// The click starts an ACTION_CALL intent on a tel: URI of the number and dismisses the
		// dialog.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13800000002"), call.getData());
		assertFalse(dialog.isShowing());
	}

	/** Clicks the view under root that shows the text. */
	private static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first search that checks a view before its children and returns the first TextView
		// whose whole text equals the given text, or null when nothing under v matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void naviBarHidesShowsGoesToThePreviousPageAndBack() throws Exception {
		WebEngine e = WebEngine.openNotice();
		View bar = e.activity.findViewById(R.id.browser_title_bar);

		// hiddenNavi takes "1" to hide the title bar and "0" to show it, and the visibility has
		// changed by the time exec returns.
		String hide = e.exec("WDNaviPlugin", "hiddenNavi", "[\"1\"]");
		assertEquals(View.GONE, bar.getVisibility());
		String show = e.exec("WDNaviPlugin", "hiddenNavi", "[\"0\"]");
		assertEquals(View.VISIBLE, bar.getVisibility());

		// A second page is loaded first so the web view has history for previouAction to go back
		// through.
		e.tap(OaServer.BASE + "page.html?id=portal");
		String previous = e.exec("WDNaviPlugin", "previouAction", "[]");
		// previouAction goes back in the web view exactly once and leaves the activity open, while
		// backAction finishes it.
		assertEquals(1, shadowOf(e.view).getGoBackInvocations());
		assertFalse(e.activity.isFinishing());

		String back = e.exec("WDNaviPlugin", "backAction", "[]");
		assertTrue(e.activity.isFinishing());
		// None of the four navigation actions sends a reply to its callback.
		for (String id : new String[] { hide, show, previous, back }) {
			assertNoReply(e, id);
		}
	}

	@Test
	public void videoPlaysAtTheAddressThePageGivesThenPausesAndStops() throws Exception {
		// Every data source reports a 60 s duration and no preparation delay, so the shadow player
		// can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		WebEngine e = WebEngine.openNotice();
		String address = OaServer.BASE + "files/intro.mp4";

		// Without an address, startPlay answers with an error rather than opening the player.
		WebEngine.Reply none = e.reply(e.exec("WDVideoPlayPlugin", "startPlay", "[]"), 5000);
		assertNotNull(none);
		assertFalse(none.ok);
		ok(e, e.exec("WDVideoPlayPlugin", "startPlay", "[\"" + address + "\"]"));
		VideoPlayerActivity player = App.waitFor(VideoPlayerActivity.class, 5000);
		TextureVideoView view = player.findViewById(R.id.video_player_view);
		assertTrue(Host.waitFor(view::isPlaying, 5000));
		// The view's player is read from its private mMediaPlayer field to check the source it was
		// given and its later states.
		MediaPlayer media = ReflectionHelpers.getField(view, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(address), shadowOf(media).getDataSource());

		// pausePlay and stopPlay act on the player that is already open, moving it to PAUSED and
		// then to END.
		ok(e, e.exec("WDVideoPlayPlugin", "pausePlay", "[]"));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(media).getState());
		ok(e, e.exec("WDVideoPlayPlugin", "stopPlay", "[]"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
		assertFalse(view.isPlaying());
	}

	@Test
	public void qrScanAnswersWithTheCodeTheCameraSees() throws Exception {
		String code = OaServer.BASE + "page.html?id=admin-guide";
		// The QR image is put in place before the notice opens; the finally block clears the
		// property even if the test fails.
		cameraSees(code);
		try {
			WebEngine e = WebEngine.openNotice();

			String scan = e.exec("WDQRCodePlugin", "scanning", "[]");
			CaptureActivity capture = App.waitFor(CaptureActivity.class, 5000);
			SurfaceView preview = capture.findViewById(R.id.capture_preview);
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
			// The callbacks are copied to an array first, so the loop does not walk the live list
			// while the callbacks run.
			for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				c.surfaceCreated(holder);
			}
			// the camera gives its first preview frame a moment later
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

			// The scan's reply carries the decoded text unchanged, and the capture screen closes
			// itself.
			assertEquals(code, ok(e, scan).message);
			assertTrue(capture.isFinishing());
		} finally {
			System.clearProperty("meeting.camera.image");
		}
	}

	/** Puts a QR code with the text before the camera (the camera stand-in reads meeting.camera.image). */
	private static void cameraSees(String text) throws Exception {
		// Encodes the text as a QR code in a 240 by 240 matrix.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		File f = File.createTempFile("page-qr", ".pgm");
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f)) {
			// Writes a binary PGM: a P5 header with width, height and a maximum value of 255, then
			// one byte per pixel, row by row, 0 for a set module and 255 for an empty one.
			out.write(("P5\n" + m.getWidth() + " " + m.getHeight() + "\n255\n").getBytes("US-ASCII"));
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					out.write(m.get(x, y) ? 0 : 255);
				}
			}
		}
		System.setProperty("meeting.camera.image", f.getPath());
	}

	@Test
	public void pickPhotosFromTheCameraOrTheAlbumCroppedSquareThenPreviewThem() throws Exception {
		MediaStandIn.install();
		// Two 400 by 300 pictures are saved in DCIM/Camera and put in the Camera album; addPicture
		// inserts at the front, so the later one is listed first.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dcim.mkdirs();
		for (String name : new String[] { "IMG_1.jpg", "IMG_2.jpg" }) {
			File f = new File(dcim, name);
			ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
			MediaStandIn.addPicture(f, "Camera");
		}
		WebEngine e = WebEngine.openNotice();

		// maxNumber, maxSize and quality are all passed as strings, and the camera path yields a
		// single photo here.
		String camera = e.exec("PickPhotosPlugin", "multipleImage", "[{\"maxNumber\":\"2\",\"maxSize\":\"500\",\"quality\":\"80\"}]");
		popupButton(R.id.button_camera).performClick();
		Intent shot = e.sentOut();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera app's part is played by writing a 640 by 480 JPEG through the content
		// resolver to the address given in EXTRA_OUTPUT.
		try (OutputStream out = e.activity.getContentResolver()
				.openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		e.answer(shot, Activity.RESULT_OK, null);
		// The crop keeps a square as wide as the shorter side, so 640 by 480 comes back as 480 by
		// 480.
		crop(e);
		JSONArray photos = new JSONArray(ok(e, camera).message);
		assertEquals(1, photos.length());
		assertSquare(photos.getString(0), 480);

		String album = e.exec("PickPhotosPlugin", "multipleImage", "[{\"maxNumber\":\"2\"}]");
		popupButton(R.id.button_album).performClick();
		PhotoSelectorActivity selector = App.waitFor(PhotoSelectorActivity.class, 5000);
		ListView albums = selector.findViewById(R.id.album_list);
		// Opens the first album row, then selects both pictures of its grid at positions 0 and 1.
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		GridView grid = selector.findViewById(R.id.album_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		selector.findViewById(R.id.album_finish).performClick();
		// e.result hands the selector's result back to the browser, which then opens one crop
		// screen per picture, one after the other.
		e.result(selector);
		crop(e);
		// After the first crop the page still has no answer; it comes only when the second picture
		// is cropped, as one array of two.
		assertNoReply(e, album);
		crop(e);
		photos = new JSONArray(ok(e, album).message);
		assertEquals(2, photos.length());
		// The 400 by 300 pictures crop to 300 by 300 squares.
		assertSquare(photos.getString(0), 300);
		assertSquare(photos.getString(1), 300);

		// previewImage takes the returned file URLs as its argument array and opens the viewer on
		// the first of the two.
		e.exec("PickPhotosPlugin", "previewImage", photos.toString());
		ShowPicActivity preview = App.waitFor(ShowPicActivity.class, 5000);
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.pic_index)).getText().toString());
	}

	@Test
	public void cancellingTheCameraAnswersThePageAndOpensNoCrop() throws Exception {
		MediaStandIn.install();
		WebEngine e = WebEngine.openNotice();

		String camera = e.exec("PickPhotosPlugin", "multipleImage", "[{\"maxNumber\":\"1\"}]");
		popupButton(R.id.button_camera).performClick();
		// A cancelled capture gets an error reply and no further screen starts, so no crop opens.
		e.answer(e.sentOut(), Activity.RESULT_CANCELED, null);
		WebEngine.Reply r = e.reply(camera, 5000);
		assertNotNull("no answer on " + camera, r);
		assertFalse(r.ok);
		assertNull(App.next());
	}

	private static View popupButton(int id) {
		// Finds the button in the application's most recent popup window, which is the chooser the
		// photo action has just shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The crop screen opens on the photo; the user keeps the square it offers. */
	private static void crop(WebEngine e) throws Exception {
		// The crop screen has 5 s to open; clicking done accepts the offered square, and the
		// result goes back to the browser.
		CropImageActivity crop = App.waitFor(CropImageActivity.class, 5000);
		crop.findViewById(R.id.crop_done).performClick();
		e.result(crop);
	}

	private static void assertSquare(String photo, int side) throws Exception {
		// Photos come back as file: URLs; the prefix is stripped to read the image file and check
		// that both sides equal side.
		assertTrue(photo, photo.startsWith("file:"));
		BufferedImage img = ImageIO.read(new File(photo.substring("file:".length())));
		assertEquals(side, img.getWidth());
		assertEquals(side, img.getHeight());
	}

	@Test
	public void contactCardContactPickerAndGroupChatOpenTheImScreens() throws Exception {
		WebEngine e = WebEngine.openNotice();
		IMManager im = OaApplication.getInstance().getIMmanager();
		// The IM link must be connected and the organization data must already hold wangwu before
		// any contact can be resolved; both conditions are polled for up to 15 s.
		assertTrue(Host.waitFor(() -> im.getAppLinkStatus() == IMManager.LINK_CONNECTED
				&& OrganizationDAO.getInstance().getUserShortInfo("wangwu") != null, 15000));

		ok(e, e.exec("OpenCtxPlugin", "openUserContact", "[{\"empCode\":\"lisi\"}]"));
		ContactViewActivity card = App.waitFor(ContactViewActivity.class, 5000);
		// The card is opened by numeric user id, and lisi must resolve to 1002 in the loaded
		// organization data.
		assertEquals(1002, card.getIntent().getIntExtra("userid", 0));
		card.finish();
		App.front();

		ok(e, e.exec("OpenCtxPlugin", "openContact", "[]"));
		ContactSelectActivity picker = App.waitFor(ContactSelectActivity.class, 5000);
		picker.finish();
		App.front();

		// Three users give a group chat (chattype 1) whose subject lists only the other two names,
		// leaving out the logged-in user; up to 30 s is allowed for the group to be created.
		ok(e, e.exec("OpenCtxPlugin", "createAndOpenConv", "[{\"userList\":[\"zhangsan\",\"lisi\",\"wangwu\"]}]"));
		ChatActivity chat = App.waitFor(ChatActivity.class, 30000);
		assertEquals(1, chat.getIntent().getIntExtra("chattype", -1));
		assertEquals("李四,王五", chat.getIntent().getStringExtra("subject"));
	}

	@Test
	public void forwardToAPersonChosenBeforehandAndOneChosenInThePicker() throws Exception {
		WebEngine e = WebEngine.openNotice();

		// The person in data is chosen beforehand, so the picker opens with its confirm label
		// already counting one.
		String forward = e.exec("WDForwardPlugin", "forwordPersion",
				"[{\"data\":[{\"userid\":\"1004\",\"username\":\"zhaoliu\",\"employeename\":\"赵六\"}]}]");
		ContactsHomeRelay picker = App.waitFor(ContactsHomeRelay.class, 5000);
		TextView confirm = picker.findViewById(R.id.head_right_tv);
		assertEquals("确定(1)", confirm.getText().toString());
		ListView list = picker.findViewById(R.id.contacts_home_grouplist);
		// Rows load in the background, so the list is polled until both the person chosen
		// beforehand and the organization row appear.
		assertTrue(Host.waitFor(() -> row(list, "赵六") >= 0 && row(list, "市场部") >= 0, 10000));
		View zhaoliu = list.getAdapter().getView(row(list, "赵六"), null, list);
		// The preselected row shows the checked drawable, identified by the resource id its
		// drawable was created from.
		assertEquals(R.drawable.round_selector_checked,
				shadowOf(((ImageView) zhaoliu.findViewById(R.id.iv_choose)).getDrawable()).getCreatedFromResId());
		// Clicking the organization row, with a null view, lists its members; the list is then
		// polled for the second person.
		list.performItemClick(null, row(list, "市场部"), 0);
		assertTrue(Host.waitFor(() -> row(list, "李四") >= 0, 10000));
		// Choosing goes through the row's ll_choose view rather than an item click, and it raises
		// the count on the confirm label to 2.
		list.getAdapter().getView(row(list, "李四"), null, list).findViewById(R.id.ll_choose).performClick();
		assertEquals("确定(2)", confirm.getText().toString());
		assertNoReply(e, forward);
		confirm.performClick();

		// The reply lists the chosen people in order: the one chosen beforehand first, then the
		// one picked in the list.
		JSONArray chosen = new JSONObject(ok(e, forward).message).getJSONArray("data");
		assertEquals(2, chosen.length());
		assertEquals("zhaoliu", chosen.getJSONObject(0).getString("username"));
		assertEquals("lisi", chosen.getJSONObject(1).getString("username"));
		assertTrue(picker.isFinishing());
	}

	/** The position of the picker's row of the organization or person with the name, or -1. */
	private static int row(ListView list, String name) {
		// Each adapter item is a Map; organizations match on shortName and people on employeeName,
		// and a null adapter gives -1 so the waits keep polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			java.util.Map<?, ?> item = (java.util.Map<?, ?>) list.getAdapter().getItem(i);
			if (name.equals(item.get("shortName")) || name.equals(item.get("employeeName"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void picturesShowAndShowAgainAfterTheViewerCloses() throws Exception {
		WebEngine e = WebEngine.openNotice();
		String pics = "[\"" + OaServer.BASE + "files/news_1.png\",\"" + OaServer.BASE + "files/news_2.png\"]";

		ok(e, e.exec("ShowPicPlugin", "showPic", pics));
		ShowPicActivity viewer = App.waitFor(ShowPicActivity.class, 5000);
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.pic_index)).getText().toString());
		viewer.findViewById(R.id.pic_close).performClick();
		assertTrue(App.front() instanceof BrowserActivity);

		// A second showPic after the viewer was closed must open the viewer again.
		ok(e, e.exec("ShowPicPlugin", "showPic", pics));
		assertNotNull(App.waitFor(ShowPicActivity.class, 5000));
	}

	@Test
	public void mapShowsThePlaceAndOpensAgainAfterClosing() throws Exception {
		WebEngine e = WebEngine.openNotice();
		String place = "[{\"name\":\"公司总部\",\"address\":\"北京市朝阳区示例路1号\",\"longitude\":\"116.48\",\"latitude\":\"39.99\"}]";

		// The place is one object in the argument array, with its coordinates passed as strings.
		ok(e, e.exec("BaiDuMayPlugin", "showMap", place));
		BaiduMapActivity map = App.waitFor(BaiduMapActivity.class, 5000);
		assertEquals("公司总部", ((TextView) map.findViewById(R.id.map_marker)).getText().toString());
		assertTrue(((TextView) map.findViewById(R.id.map_place_info)).getText().toString().contains("116.48"));
		map.findViewById(R.id.map_back).performClick();
		assertTrue(App.front() instanceof BrowserActivity);

		// The second showMap after the map screen was closed must open it again.
		ok(e, e.exec("BaiDuMayPlugin", "showMap", place));
		assertNotNull(App.waitFor(BaiduMapActivity.class, 5000));
	}

	@Test
	public void shareToWeChatSendsThePageAndAnswers() throws Exception {
		WebEngine e = WebEngine.openNotice();
		String share = "[{\"title\":\"五月行政简报\",\"imageurl\":\"\",\"url\":\"" + OaServer.BASE
				+ "page.html?id=admin-brief\",\"des\":\"五月行政工作简报\"}]";

		// The share action answers only after a button in its popup is clicked: the friend button
		// sends to a session, and the timeline button sends to the timeline.
		String friend = e.exec("WDSharePlugin", "shareToWX", share);
		assertNoReply(e, friend);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.imageButton_weiXin).performClick();
		ok(e, friend);
		SendMessageToWX.Req req = WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("五月行政简报", req.message.title);
		// The request carries the page as a webpage object whose URL is the one the page passed.
		assertEquals(OaServer.BASE + "page.html?id=admin-brief", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		String timeline = e.exec("WDSharePlugin", "shareToWX", share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.imageButton_timeLine).performClick();
		ok(e, timeline);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastReq().scene);
	}

	@Test
	@Config(shadows = RecorderStandIn.class)
	public void recordVoiceInPartsJoinsThePartsIntoOneAmrFile() throws Exception {
		WebEngine e = WebEngine.openNotice();

		// Two parts are recorded with format 2, with a pause between them; each startRecord
		// replies with the path of its part file.
		String first = ok(e, e.exec("WDRecordPlugin", "startRecord", "[{\"format\":\"2\",\"recordTime\":\"60\"}]")).message;
		Thread.sleep(200);
		ok(e, e.exec("WDRecordPlugin", "pauseRecord", "[]"));
		String second = ok(e, e.exec("WDRecordPlugin", "startRecord", "[{\"format\":\"2\",\"recordTime\":\"60\"}]")).message;
		Thread.sleep(200);
		// stopRecord replies with the path of the joined file.
		File voice = new File(ok(e, e.exec("WDRecordPlugin", "stopRecord", "[]")).message);

		assertEquals(2, RecorderStandIn.recorded.size());
		// one AMR header, then the frames of both parts
		byte[] b = Files.readAllBytes(voice.toPath());
		// Each part file starts with the 6-byte AMR header and the joined file keeps only one, so
		// its length is the sum minus 6: parts of 1006 and 806 bytes give 1806.
		assertEquals(RecorderStandIn.recorded.get(0) + RecorderStandIn.recorded.get(1) - 6, b.length);
		assertEquals("#!AMR\n", new String(b, 0, 6, "US-ASCII"));
		// ISO-8859-1 maps each byte to one char, so indexes are byte offsets, and searching from
		// index 1 must find no second header.
		assertEquals(-1, new String(b, "ISO-8859-1").indexOf("#!AMR", 1));
		// Both part files are gone once they have been joined.
		assertFalse(new File(first).exists());
		assertFalse(new File(second).exists());
	}

	@Test
	@Config(shadows = RecorderStandIn.class)
	public void recordTimeLimitSendsTheFileAndPauseWorksAfterAStartWithoutArguments() throws Exception {
		WebEngine e = WebEngine.openNotice();

		// startRecord without arguments still records, and it can then be paused and stopped; its
		// callback gets exactly one reply.
		String start = e.exec("WDRecordPlugin", "startRecord", "[]");
		ok(e, start);
		ok(e, e.exec("WDRecordPlugin", "pauseRecord", "[]"));
		ok(e, e.exec("WDRecordPlugin", "stopRecord", "[]"));
		assertEquals(1, e.replies(start).size());

		// With a 1 s limit the recording stops by itself: after the start reply with the path, a
		// second reply on the same callback carries the finished file within 4 s.
		String limited = e.exec("WDRecordPlugin", "startRecord", "[{\"format\":\"2\",\"recordTime\":\"1\"}]");
		String path = ok(e, limited).message;
		assertTrue(Host.waitFor(() -> e.replies(limited).size() == 2, 4000));
		List<WebEngine.Reply> replies = e.replies(limited);
		assertTrue(replies.get(1).ok);
		assertEquals(path, replies.get(1).message);
		// A length above the 6-byte header means some audio was written after it.
		assertTrue(new File(path).length() > 6);
	}

	/** The microphone of a device, for AudioRecord: a tone, one buffer every 10 ms; counts what it gave. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Counts every sample handed out, from whichever thread reads, for the length check on the
		 * MP3 file.
		 */
		final AtomicLong samples = new AtomicLong();

		@Override
		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			try {
				// The 10 ms sleep paces reads like a device; an interrupt is set on the thread
				// again so the reading loop can still see it.
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			for (int i = 0; i < size; i++) {
				// A sine of amplitude 8000 with a period of 8π, about 25 samples, starting again
				// at each buffer.
				buffer[offset + i] = (short) (8000 * Math.sin(i / 4.0));
			}
			samples.addAndGet(size);
			return size;
		}
	}

	/** Holds the record button of the popup (raw screen position, as the popup checks it) for a while. */
	private static void hold(Activity activity, View record, long millis) throws Exception {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The raw coordinates are the middle of the screen's width and 10 px above its bottom.
		float x = dm.widthPixels / 2f, y = dm.heightPixels - 10;
		long t = android.os.SystemClock.uptimeMillis();
		// DOWN and UP use the same point, and UP is stamped millis later; the real sleep keeps the
		// recording running between them.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(millis);
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
		Host.waitFor(() -> true, 0);
	}

	@Test
	@Config(shadows = RecorderStandIn.class)
	public void recordWithThePopupSendsAnAmrOrAnMp3File() throws Exception {
		Microphone mic = new Microphone();
		ShadowAudioRecord.setSource(mic);
		WebEngine e = WebEngine.openNotice();

		// Format 0 gives an AMR file, and format 1 gives an MP3 file.
		String amr = e.exec("WDRecordingPlugin", "startRecord", "[{\"recordTime\":\"60\",\"format\":\"0\"}]");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Host.waitFor(() -> true, 0);
		// While the popup shows, the activity window is dimmed to alpha 0.5, and it is back at 1.0
		// once the popup closes.
		assertEquals(0.5f, e.activity.getWindow().getAttributes().alpha, 0f);
		hold(e.activity, popup.getContentView().findViewById(R.id.relativeLayout_record), 300);
		File voice = new File(ok(e, amr).message);
		assertTrue(voice.getName().endsWith(".amr"));
		assertEquals("#!AMR\n", new String(Files.readAllBytes(voice.toPath()), 0, 6, "US-ASCII"));
		assertFalse(popup.isShowing());
		assertEquals(1.0f, e.activity.getWindow().getAttributes().alpha, 0f);

		String mp3 = e.exec("WDRecordingPlugin", "startRecord", "[{\"recordTime\":\"60\",\"format\":\"1\"}]");
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		hold(e.activity, popup.getContentView().findViewById(R.id.relativeLayout_record), 300);
		voice = new File(ok(e, mp3).message);
		assertTrue(voice.getName().endsWith(".mp3"));
		// the encoder stand-in writes the PCM it is given (a WAV file): all that the microphone gave
		byte[] b = Files.readAllBytes(voice.toPath());
		assertTrue(mic.samples.get() > 0);
		// The file is a 44-byte WAV header plus 2 bytes per 16-bit sample: 4800 samples give 44 +
		// 9600 = 9644 bytes.
		assertEquals(44 + 2 * mic.samples.get(), b.length);
	}

	@Test
	@Config(shadows = RecorderStandIn.class)
	public void popupsWorkWhenThePageCallsThroughTheBridgeThread() throws Exception {
		WebEngine e = WebEngine.openNotice();
		String share = "[{\"title\":\"五月行政简报\",\"imageurl\":\"\",\"url\":\"" + OaServer.BASE
				+ "page.html?id=admin-brief\",\"des\":\"五月行政工作简报\"}]";

		// execOnBridge makes the call from the bridge thread instead of the main thread; the
		// share, record and photo popups must still open and answer.
		String friend = e.execOnBridge("WDSharePlugin", "shareToWX", share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.imageButton_weiXin).performClick();
		ok(e, friend);

		String amr = e.execOnBridge("WDRecordingPlugin", "startRecord", "[{\"recordTime\":\"60\",\"format\":\"0\"}]");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		hold(e.activity, popup.getContentView().findViewById(R.id.relativeLayout_record), 300);
		assertTrue(new File(ok(e, amr).message).getName().endsWith(".amr"));
		assertFalse(popup.isShowing());

		MediaStandIn.install();
		String camera = e.execOnBridge("PickPhotosPlugin", "multipleImage", "[{\"maxNumber\":\"1\"}]");
		popupButton(R.id.button_camera).performClick();
		e.answer(e.sentOut(), Activity.RESULT_CANCELED, null);
		// A cancelled camera on the bridge path still gets an error reply.
		assertFalse(e.reply(camera, 5000).ok);
	}

	@Test
	public void shakeAnswersWhenThePhoneIsShaken() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the sensor manager before the page opens, so it is there
		// when the motion screen asks for one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		WebEngine e = WebEngine.openNotice();

		String shake = e.exec("WDMotionPlugin", "shake", "[]");
		MotionActivity motion = App.waitFor(MotionActivity.class, 5000);
		// The motion screen is open, but nothing is answered until the phone moves.
		assertNoReply(e, shake);
		// One reading with 20 on x and gravity on y goes to every listener; it must count as a
		// shake, so the action answers, closes the motion screen and vibrates.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 20f, 9.8f, 0f }).build());

		ok(e, shake);
		assertTrue(motion.isFinishing());
		Vibrator vibrator = (Vibrator) motion.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
	}
}
