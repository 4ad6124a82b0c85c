package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.activity.ConferenceHomeActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import standin.meeting.MeetingServer;

/** The meeting module's path from the app's start, shared by the meeting tests. */
final class Meeting {

	private Meeting() {
	}

	static MeetingServer server() throws Exception {
		Host.backend();
		return MeetingServer.current();
	}

	/**
	 * From the app's start: logs in through the login screen, waits for the meeting login that
	 * follows an OA login, and opens the meeting tile of the office home (wdappoa://servicemeetingbooking).
	 */
	static ConferenceHomeActivity home(String user) throws Exception {
		return open(App.login(user, App.PASSWORD));
	}

	/** Opens the meeting tile of the office home once the meeting login is done. */
	static ConferenceHomeActivity open(OfficeFragmentActivity office) throws Exception {
		await(() -> OaApplication.getInstance().getLoginState());
		tap(office.getWindow().getDecorView(), "会议预订");
		return App.waitFor(ConferenceHomeActivity.class, 5000);
	}

	/** The screen the app opened last, brought up as the system does. */
	static Activity next() throws Exception {
		Activity a = App.follow(15000);
		assertNotNull("no screen opened", a);
		return a;
	}

	static void await(Callable<Boolean> condition) throws Exception {
		assertTrue(Host.waitFor(condition, 15000));
	}

	/** The first view of the type under root that the condition accepts, or null. */
	static <T extends View> T find(View root, Class<T> type, Predicate<T> condition) {
		if (type.isInstance(root) && condition.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text shown under root. */
	static void tap(View root, String text) {
		TextView v = find(root, TextView.class, t -> t.getText().toString().equals(text));
		assertNotNull("no \"" + text + "\" on the screen", v);
		View clickable = v;
		while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
			if (clickable.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) clickable.getParent();
				int position = list.getPositionForView(clickable);
				list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
				return;
			}
			clickable = (View) clickable.getParent();
		}
		clickable.performClick();
	}

	/** Puts a QR code with the text before the camera (the camera stand-in reads meeting.camera.image). */
	static void cameraSees(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		File f = File.createTempFile("room-qr", ".pgm");
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(("P5\n" + m.getWidth() + " " + m.getHeight() + "\n255\n").getBytes("US-ASCII"));
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					out.write(m.get(x, y) ? 0 : 255);
				}
			}
		}
		System.setProperty("meeting.camera.image", f.getPath());
		// the phone is on vibrate: the scanner vibrates instead of beeping
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}

	/**
	 * The window system creates the scanner's preview surface; the camera then gives a frame every
	 * 100 ms until the scanner opens the next screen, which is brought up.
	 */
	static Activity scan(Activity capture) throws Exception {
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return next();
	}

	/** Books a room free now (from the current half hour, one hour) for the user; the room booked, of those given. */
	static int bookNow(String user, String subject, int... roomIds) throws Exception {
		long now = System.currentTimeMillis();
		long start = now - now % (30 * 60 * 1000L);
		for (int roomId : roomIds) {
			if (Boolean.TRUE.equals(server().book(user, roomId, start, start + 3600 * 1000L, subject).get("success"))) {
				return roomId;
			}
		}
		throw new AssertionError("no room free now");
	}

	/** The user's booking with the subject as the server has it, or null. */
	static Map<?, ?> booking(String user, String subject) throws Exception {
		for (Object o : server().bookings(user)) {
			if (subject.equals(((Map<?, ?>) o).get("subject"))) {
				return (Map<?, ?>) o;
			}
		}
		return null;
	}

	/**
	 * Sets the device's time zone (as its settings would) so that the time of day is between 10:00
	 * and 11:00, office hours; Robolectric sets the zone back after the test.
	 */
	static void officeHours() throws Exception {
		server();
		int offset = 10 - (int) (System.currentTimeMillis() / 3600000L % 24);
		if (offset < -12) {
			offset += 24;
		}
		((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.setTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
	}
}
