package cn.mirero.app.gw.meeting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.containner.ContainnerActionManager;
import standin.meeting.MeetingServer;

/** The meeting module's path from the app's start, shared by the meeting tests. */
final class Meeting {

	/** The screens brought up, with their lifecycle. */
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

	private Meeting() {
	}

	static MeetingServer server() throws Exception {
		Host.backend();
		return MeetingServer.current();
	}

	/** Logs in as the OA login leaves it (user and password kept, the meeting login run) and opens the meeting tile. */
	static Activity home(String user) throws Exception {
		server();
		screens.clear();
		OaApplication app = OaApplication.getInstance();
		app.spLogin.edit().putString("lastuser", user).commit();
		app.spAppLogin.edit().putString("lastuser", user).putString("User_Pwd", "123456").commit();
		String session = Const.sessionId;
		app.dealLogin();
		await(() -> app.getLoginState() && Const.sessionId != null && !Const.sessionId.equals(session));
		Intent intent = ContainnerActionManager.getInstance().getActivityIntentFromAction(app,
				ContainnerActionManager.Actions.MEETING_BOOKING, null);
		return start(intent);
	}

	static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		screens.put(controller.get(), controller);
		return controller.get();
	}

	/** The screen the activity started last, brought up; the activity goes to the background, or away if it finished. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		ActivityController<? extends Activity> previous = screens.remove(from);
		if (previous != null) {
			previous.pause().stop();
			if (from.isFinishing()) {
				previous.destroy();
			}
		}
		return start(intent);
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

	/** The window system creates the scanner's preview surface; the scanner then reads the camera. */
	static void surfaceReady(Activity capture) {
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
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
