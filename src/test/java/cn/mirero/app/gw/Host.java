package cn.mirero.app.gw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ViewAnimator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

import standin.Backend;

/**
 * The part of the Android host that Robolectric leaves to the test: the app's own services are created
 * when started or bound, get their start commands, and hand their binders to the connections, all on
 * the main looper as on a device (registered as a shadow in robolectric.properties). It also starts
 * the stand-in backend once per test JVM and runs the main looper while the app waits on it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Host extends ShadowContextImpl {

	private static Backend backend;
	private static final Map<String, Service> services = new HashMap<>();
	private static Object servicesApp;

	public static synchronized Backend backend() throws Exception {
		if (backend == null) {
			backend = Backend.shared();
		}
		return backend;
	}

	@Override
	@Implementation
	protected ComponentName startService(Intent intent) {
		ComponentName c = super.startService(intent);
		Intent copy = new Intent(intent);
		main(() -> {
			Service s = service(copy);
			if (s != null) {
				s.onStartCommand(copy, 0, 1);
			}
		});
		return c;
	}

	@Override
	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		Intent copy = new Intent(intent);
		main(() -> {
			Service s = service(copy);
			if (s != null) {
				conn.onServiceConnected(copy.getComponent(), s.onBind(copy));
			}
		});
		return true;
	}

	/** The wallpaper's height, the screen's: this android-all cannot load the wallpaper service. */
	@Implementation
	protected int getWallpaperDesiredMinimumHeight() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Android's own ViewAnimator (registered in robolectric.properties): Robolectric's shadow keeps the
	 * shown child in a field of its own and leaves the real one at 0, so an ImageSwitcher put each next
	 * picture on the same child and then showed the other, empty one.
	 */
	@Implements(ViewAnimator.class)
	public static class AndroidViewAnimator extends ShadowViewGroup {
	}

	/** As on a device, unbinding only lets the service go: onServiceDisconnected is for a service that dies. */
	@Override
	@Implementation
	protected void unbindService(ServiceConnection conn) {
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@SuppressWarnings("unchecked")
	private static Service service(Intent intent) {
		ComponentName c = intent.getComponent();
		if (servicesApp != RuntimeEnvironment.getApplication()) {
			services.clear();
			servicesApp = RuntimeEnvironment.getApplication();
		}
		if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		Service s = services.get(c.getClassName());
		if (s == null) {
			ServiceController<? extends Service> controller;
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), intent);
			} catch (ClassNotFoundException e) {
				return null;
			}
			// kept before create(): create() runs the main looper after onCreate, and the start and bind
			// requests queued there must find this instance rather than create another one
			s = controller.get();
			services.put(c.getClassName(), s);
			controller.create();
		}
		return s;
	}

	/** After a test (AppTestRunner): the app's IM logs out the app's way, if the test started the IM. */
	public static void quit() {
		if (servicesApp == RuntimeEnvironment.getApplication() && !services.isEmpty()) {
			com.mirero.ecloud.manager.IMManager.getInstance().imLogout(null, false);
		}
	}

	/** The app's service of the class, as started or bound here; null if it is not running. */
	public static Service running(Class<? extends Service> type) {
		return servicesApp == RuntimeEnvironment.getApplication() ? services.get(type.getName()) : null;
	}

	/** Runs the main looper until the condition holds or the time runs out. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
