package cn.mirero.app.gw.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.Host;

/**
 * What the tests of the home and office screens do on a screen as a user: find a visible text,
 * tap it, answer the dialog in front, see which screen the app asks for next.
 */
public final class Screen {

	private Screen() {
	}

	/** Runs the main looper for a while (the app's replies come on background threads). */
	public static void idle(long millis) throws Exception {
		Host.waitFor(() -> false, millis);
	}

	/** Runs the main looper until the condition holds; fails with the message otherwise. */
	public static void until(String what, java.util.concurrent.Callable<Boolean> condition, long millis)
			throws Exception {
		if (!Host.waitFor(condition, millis)) {
			throw new AssertionError("not seen in " + millis + " ms: " + what + "\non screen:\n" + onScreen());
		}
	}

	/** The texts of the screen in front (activity and dialog). */
	public static String onScreen() {
		StringBuilder sb = new StringBuilder();
		Activity a = App.front();
		if (a != null) {
			sb.append(App.texts(a.getWindow().getDecorView()));
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("[dialog]\n").append(App.texts(d.getWindow().getDecorView()));
		}
		PopupWindow p = popup();
		if (p != null) {
			sb.append("[pop-up]\n").append(App.texts(p.getContentView()));
		}
		return sb.toString();
	}

	/** The visible text view under root whose text is exactly text, or null. */
	public static TextView find(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits for the text on the screen in front (or its dialog) and returns its view. */
	public static TextView see(String text) throws Exception {
		TextView[] found = new TextView[1];
		until("“" + text + "”", () -> (found[0] = findOnScreen(text)) != null, 8000);
		return found[0];
	}

	private static TextView findOnScreen(String text) {
		PopupWindow p = popup();
		TextView t = p != null ? find(p.getContentView(), text) : null;
		Dialog d = dialog();
		t = t == null && d != null ? find(d.getWindow().getDecorView(), text) : t;
		Activity a = App.front();
		return t != null || a == null ? t : find(a.getWindow().getDecorView(), text);
	}

	/** The pop-up window showing in front, or null. */
	public static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The texts of every row of a list as its adapter draws them, one row a line (rows off screen too). */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				sb.append(App.texts(row).replace('\n', ' ').trim()).append('\n');
			}
		}
		return sb.toString();
	}

	/** Taps the text: the nearest view that takes a tap (its tile, its button), or its list row. */
	public static void tap(String text) throws Exception {
		tap(see(text));
	}

	public static void tap(View v) throws Exception {
		for (; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.isClickable()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				break;
			}
		}
		idle(50);
	}

	/** Presses and holds the text: the nearest view that takes a long press, or its list row. */
	public static void hold(String text) throws Exception {
		for (View v = see(text); v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.isLongClickable()) {
				v.performLongClick();
				idle(50);
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
				idle(50);
				return;
			}
		}
		throw new AssertionError("nothing to hold: " + text);
	}

	/** Pulls the view down with a finger and lets go (a pull-to-refresh list refreshes). */
	public static void pullDown(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1200; y += 190) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
		idle(50);
	}

	/** The dialog showing in front, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Runs the main looper until the app asks for another screen; its intent (not started). */
	public static Intent started(long millis) throws Exception {
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				millis);
		if (next[0] == null) {
			throw new AssertionError("the app opened no screen; on screen:\n" + onScreen());
		}
		return next[0];
	}

	/** Leaves the page in front with the back arrow of its head (the visible R.id.head_back_iv). */
	public static void back(Activity a) throws Exception {
		View arrow = visible(a.getWindow().getDecorView(), cn.mirero.app.gw.R.id.head_back_iv);
		if (arrow == null) {
			throw new AssertionError("no back arrow; on screen:\n" + onScreen());
		}
		arrow.performClick();
		idle(50);
	}

	/** The first visible view with the id under root, or null. */
	public static View visible(View root, int id) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = visible(g.getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The screen a started activity finishes back to gets its result, as the system gives it. */
	public static void returnTo(Activity caller, Intent request) {
		shadowOf(caller).receiveResult(request, Activity.RESULT_CANCELED, null);
	}
}
