package cn.mirero.app.gw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.store.OrganizationDAO;

import cn.mirero.app.gw.login.LocusPassWordView;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import cn.mirero.app.gw.view.framework.home.LoadingActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

/**
 * The steps of the app's start that tests of every area take, done as a user does them: launch the
 * launcher and get to the home, log in through the login screen and reach the office home, switch a
 * bottom tab. Activities that the app starts are created by {@link #follow} (Robolectric starts
 * none by itself); the one in front is paused when another comes up and destroyed once finished.
 * Use with {@code @RunWith(AppTestRunner.class)}; the stand-in backend is started on first use.
 */
public final class App {

	/** A user of the stand-in data (stubs/server/data: oa.json, meeting.json, im-data.txt). */
	public static final String USER = "zhangsan", PASSWORD = "123456";

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** an activity started for a result: the activity that asked and its request code */
	private static final Map<Activity, Object[]> callers = new HashMap<>();
	private static Object stackApp;

	private App() {
	}

	/** Starts the launcher as the device's home screen does, with the stand-in servers running. */
	public static LoadingActivity launch() throws Exception {
		Host.backend();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
		return (LoadingActivity) start(main);
	}

	/** Launches the app and waits through the splash (and an advert, if one is saved) to the home. */
	public static HomeActivity home() throws Exception {
		launch();
		return waitFor(HomeActivity.class, 30000);
	}

	/** From the launcher, opens the login screen through the home's office tile. */
	public static LoginActivity loginScreen() throws Exception {
		return loginScreen(home());
	}

	/** From the home, opens the login screen through the office tile. */
	public static LoginActivity loginScreen(HomeActivity home) throws Exception {
		Host.waitFor(() -> home.findViewById(R.id.pos_two) != null, 1000);
		// the office tile of the data (wdappoa://officehome) or, while the tiles load, the default office tile
		View tile = home.findViewById(officeTile(home));
		tile.performClick();
		return waitFor(LoginActivity.class, 5000);
	}

	private static int officeTile(HomeActivity home) {
		int[] ids = { R.id.pos_one, R.id.pos_two, R.id.pos_three, R.id.pos_four, R.id.pos_five, R.id.pos_six };
		for (int id : ids) {
			View v = home.findViewById(id);
			if (v != null && texts(v).contains("移动办公")) {
				return id;
			}
		}
		return R.id.pos_four;
	}

	/** Types the user name and password on the login screen and presses the login button. */
	public static void enter(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username_edit)).setText(user);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Launches the app, logs in as the given user and waits for the office home (the IM login goes on: {@link #awaitIm}). */
	public static OfficeFragmentActivity login(String user, String password) throws Exception {
		LoginActivity login = loginScreen();
		enter(login, user, password);
		return waitFor(OfficeFragmentActivity.class, 30000);
	}

	public static OfficeFragmentActivity login() throws Exception {
		return login(USER, PASSWORD);
	}

	/** A phone with a memory card in it and on Wi-Fi, as the IM's pictures and files need (before {@link #login}). */
	public static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Waits for the IM login that the OA login started (IMManager connected) and the organisation it downloads. */
	public static void awaitIm() throws Exception {
		if (!Host.waitFor(() -> OaApplication.getInstance().getIMmanager().getAppLinkStatus()
				== IMManager.LINK_CONNECTED && OrganizationDAO.getInstance().getUserShortInfo("wangwu") != null, 15000)) {
			throw new AssertionError("the IM login did not finish");
		}
	}

	/** Presses a bottom tab of the office home (R.id.bottom_tab_*). */
	public static void tab(OfficeFragmentActivity office, int tabId) throws Exception {
		office.findViewById(tabId).performClick();
		Host.waitFor(() -> true, 0);
	}

	/** On the chat tab, opens the "+" menu and picks an entry (发起会话, 发起会议, 小万, 文件助手). */
	public static void plus(OfficeFragmentActivity office, String entry) throws Exception {
		tab(office, R.id.bottom_tab_chat);
		View chats = office.findViewById(R.id.lv_conversation);
		View header = chats;
		while (header.findViewById(R.id.function_button) == null) {
			header = (View) header.getParent();
		}
		header.findViewById(R.id.function_button).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapRow((AdapterView<?>) menu.getContentView().findViewById(R.id.pmenulist), entry);
	}

	/**
	 * Draws a pattern on a gesture pad: the cells 0..8 (row by row) in order, as one finger stroke.
	 */
	public static void draw(LocusPassWordView pad, int... cells) throws Exception {
		Host.waitFor(() -> pad.getWidth() > 0, 1000);
		float size = Math.min(pad.getWidth(), pad.getHeight()), cell = size / 3f;
		float left = (pad.getWidth() - size) / 2f, top = (pad.getHeight() - size) / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = left + cell * (cells[i] % 3) + cell / 2f, y = top + cell * (cells[i] / 3) + cell / 2f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
			if (i == cells.length - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		Host.waitFor(() -> true, 0);
	}

	// ------------------------------------------------------------------ activities

	/** Creates, starts and resumes the activity of an intent, pausing the one in front. */
	public static Activity start(Intent intent) throws Exception {
		reset();
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (!top.get().isFinishing()) {
				top.pause();
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
		stack.add(ctl);
		ctl.setup();
		sweep();
		return ctl.get();
	}

	/**
	 * Runs the main looper until the app starts an activity of the class, then starts it as the
	 * system would (activities started on the way are started too).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T waitFor(Class<T> type, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Activity a = follow(Math.max(1, end - System.currentTimeMillis()));
			if (a == null) {
				break;
			}
			if (type.isInstance(a)) {
				return (T) a;
			}
		}
		throw new AssertionError("the app did not open " + type.getSimpleName() + "; in front: " + front());
	}

	/** Waits for the next activity that the app starts and starts it; null if none in the time. */
	public static Activity follow(long millis) throws Exception {
		// one message at a time, so that the activity comes up as soon as it is asked for, as on a device
		long end = System.currentTimeMillis() + millis;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		do {
			Activity caller = front();
			IntentForResult next = next();
			if (next != null) {
				Activity a = start(next.intent);
				if (next.requestCode >= 0 && caller != null) {
					callers.put(a, new Object[] { caller, next.requestCode });
				}
				return a;
			}
			if (main.isIdle()) {
				Thread.sleep(10);
			} else {
				main.runOneTask();
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/**
	 * Takes the intent the app started last, with its request code, for a test that plays the other
	 * app it goes to (a camera, a viewer), which then answers with {@code shadowOf(caller).receiveResult}.
	 */
	public static IntentForResult next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Robolectric logs every start in two lists side by side; the request codes are in the second
		IntentForResult r = stack.isEmpty() ? null : shadowOf(stack.get(0).get()).getNextStartedActivityForResult();
		return new IntentForResult(intent, r == null ? -1 : r.requestCode, null);
	}

	/** The activity in front (the last one started that is not finishing). */
	public static Activity front() {
		sweep();
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isFinishing()) {
				return stack.get(i).get();
			}
		}
		return null;
	}

	/** Destroys the activities that have finished, as the system does. */
	private static void sweep() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause();
				// the result goes back to the activity that asked for it, as the system delivers it
				Object[] caller = callers.remove(c.get());
				if (caller != null && !((Activity) caller[0]).isDestroyed()) {
					shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
							shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				c.stop().destroy();
			}
		}
		if (!stack.isEmpty() && stack.get(stack.size() - 1).get().isDestroyed()) {
			stack.removeIf(c -> c.get().isDestroyed());
			Activity top = front();
			if (top != null) {
				for (ActivityController<? extends Activity> c : stack) {
					if (c.get() == top) {
						c.resume();
					}
				}
			}
		}
	}

	private static void reset() {
		if (stackApp != RuntimeEnvironment.getApplication()) {
			stack.clear();
			callers.clear();
			stackApp = RuntimeEnvironment.getApplication();
		}
	}

	// ------------------------------------------------------------------ screen

	/** The texts of each row of a list (from its adapter, laid out or not), one entry per row. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' '));
		}
		return rows;
	}

	/** The position of the first row whose texts contain the text; fails if there is none. */
	public static int row(AdapterView<?> list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	/** Taps the first row whose texts contain the text, as a finger on the list does (laid out or not). */
	public static void tapRow(AdapterView<?> list, String text) throws Exception {
		int i = row(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		Host.waitFor(() -> true, 0);
	}

	/**
	 * Long-presses the first row whose texts contain the text, as the list does: its long-click
	 * listener, or else the context menu of the row (the list must be laid out).
	 */
	public static void longPressRow(android.widget.AbsListView list, String text) throws Exception {
		int i = row(list, text);
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		if (l == null || !l.onItemLongClick(list, list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i))) {
			list.showContextMenuForChild(list.getChildAt(i - list.getFirstVisiblePosition()));
		}
		Host.waitFor(() -> true, 0);
	}

	/** Picks the entry of the list (or choice) dialog in front. */
	public static void pick(String entry) throws Exception {
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(row(dialog.getListView(), entry));
		Host.waitFor(() -> true, 0);
	}

	/** Presses the positive button (确定) of the dialog in front. */
	public static void ok() throws Exception {
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true, 0);
	}

	/**
	 * Taps the visible view that shows the text: a list or grid item through its list, else the
	 * view or its nearest clickable parent.
	 */
	public static void tap(View root, String text) throws Exception {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no visible \"" + text + "\" in:\n" + texts(root));
		}
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			View parent = (View) c.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				Host.waitFor(() -> true, 0);
				return;
			}
			if (c.isClickable()) {
				c.performClick();
				Host.waitFor(() -> true, 0);
				return;
			}
		}
		v.performClick();
		Host.waitFor(() -> true, 0);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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

	/** The texts of the visible views under v, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			} else if (v instanceof EditText && ((EditText) v).getHint() != null) {
				sb.append('[').append(((EditText) v).getHint()).append("]\n");
			}
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}
}
