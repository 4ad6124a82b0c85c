package cn.mirero.app.gw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import cn.mirero.app.gw.view.framework.home.HomeActivity;

/**
 * The start command: {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the stand-in servers, launches the launcher under Robolectric with the real OaApplication,
 * prints what each screen shows (the texts of its visible views) from the launcher to the home, and
 * writes a screenshot of each to target/start/. Where native graphics cannot load, it still prints
 * the texts. Its name keeps it out of the test suite.
 */
public class StartApp {

	static final File OUT = new File("target/start");

	@Test
	public void start() throws Exception {
		// the app's own console output goes to a log; this report to the console
		PrintStream console = System.out, err = System.err;
		OUT.mkdirs();
		File log = new File(OUT, "app.log");
		PrintStream app = new PrintStream(new FileOutputStream(log), true, "UTF-8");
		System.getProperties().put(CONSOLE, console);
		System.setProperty("startapp.started", "false");
		System.setOut(app);
		System.setErr(app);
		try {
			Result r = JUnitCore.runClasses(Native.class);
			if (!r.wasSuccessful() && !Boolean.getBoolean("startapp.started")) {
				console.println("(native graphics did not load, so no screenshots: "
						+ r.getFailures().get(0).getException() + ")");
				r = JUnitCore.runClasses(Texts.class);
			}
			for (Failure f : r.getFailures()) {
				throw new AssertionError(f.getMessage(), f.getException());
			}
		} finally {
			System.setOut(console);
			System.setErr(err);
			app.close();
			console.println("the app's own console output: " + log.getPath());
		}
	}

	static final String CONSOLE = "startapp.console";

	static PrintStream out() {
		return (PrintStream) System.getProperties().get(CONSOLE);
	}

	@RunWith(AppTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Native {
		@Test
		public void run() throws Exception {
			screens(true);
		}
	}

	@RunWith(AppTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public static class Texts {
		@Test
		public void run() throws Exception {
			screens(false);
		}
	}

	static void screens(boolean pictures) throws Exception {
		System.setProperty("startapp.started", "true");
		out().println("stand-in servers on " + Host.backend().address + " (OA, meeting, IM directory, IM server)");
		Activity a = App.launch();
		out().println("launcher: " + a.getClass().getName() + ", application: "
				+ a.getApplication().getClass().getName());
		int n = 1;
		while (true) {
			Activity shown = a;
			if (a instanceof HomeActivity) {
				// the tiles come from the OA server
				Host.waitFor(() -> App.texts(shown.getWindow().getDecorView()).contains("移动办公"), 5000);
			} else {
				Host.waitFor(() -> true, 0);
			}
			show(n++, a, pictures);
			if (a instanceof HomeActivity) {
				break;
			}
			Activity next = App.follow(8000);
			if (next == null) {
				out().println("(stays on " + a.getClass().getSimpleName() + ")");
				break;
			}
			out().println("  leads to " + next.getClass().getSimpleName());
			a = next;
		}
	}

	static void show(int n, Activity a, boolean pictures) throws Exception {
		View decor = a.getWindow().getDecorView();
		out().println();
		out().println("== " + n + ". " + a.getClass().getSimpleName() + " shows:");
		for (String line : App.texts(decor).split("\n")) {
			if (!line.isEmpty()) {
				out().println("   " + line);
			}
		}
		if (pictures && decor.getWidth() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			OUT.mkdirs();
			File png = new File(OUT, n + "-" + a.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out().println("   screenshot " + decor.getWidth() + "x" + decor.getHeight() + ": " + png.getPath());
		}
	}
}
