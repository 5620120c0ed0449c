/*
 * Shared harness for the app tests: one BackendServer per class, a reset of the app's static
 * singletons and session after each test, and helpers that keep the test thread in step with the
 * app. Every wait runs Robolectric's main looper in 100 ms steps, with short real sleeps between
 * them, until a condition holds or 15 s pass. The app's startActivity calls only record intents.
 * next() takes the recorded intent and builds the activity from it, so a screen exists only once a
 * test asks for it. click first waits until the screen's request, found through BaseActivity's
 * private requestID, has finished.
 */
package com.alvenia.wenjiang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.ui.activity.LoginActivity;
import com.alvenia.wenjiang.ui.activity.MainTabActivity;
import com.alvenia.wenjiang.ui.activity.MemberCenterActivity;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.util.ActivityUtil;

import org.junit.AfterClass;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wjserver.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on 127.0.0.1 (the port of the
 * server.url property that the build sets), acting as the host: it starts the activities the app
 * asks for and runs the main looper while the app's worker threads answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

	/**
	 * Subclasses share this one instance, and AccountTest restarts it before each test. FILES
	 * below keeps only the scheme, host and port of NetURL.SERVER_URL, by dropping its
	 * /wjnews-api/v1 path, and appends /files/.
	 */
	protected static BackendServer server;
	/** Where the stand-in serves its files. */
	protected static final String FILES = NetURL.SERVER_URL.replace("/wjnews-api/v1", "") + "/files/";

	@BeforeClass
	public static void startServer() throws Exception {
		// The greedy pattern keeps the digits between the last colon and the following slash, so a
		// server.url ending in :8080/wjnews-api/v1 gives port 8080. If the property does not
		// match, replaceAll leaves the string unchanged and parseInt throws.
		server = BackendServer.start(Integer.parseInt(System.getProperty("server.url").replaceAll(".*:(\\d+)/.*", "$1")));
	}

	protected static void restartServer() throws Exception {
		// The old server stops before the new one starts, so the same port is free again.
		server.stop();
		startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app's singletons outlive Robolectric's fresh application between tests: let the next start them anew. */
	@After
	public void resetSingletons() throws Exception {
		ActivityUtil.exit();
		// Any static field whose type is its own class is taken as the singleton and set to null.
		// Other statics of these classes keep their values.
		for (Class<?> c : new Class<?>[] { DataLoader.class, DownLoader.class, ImageLoader.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The session is static as well, so without clearing it one test's login would carry into
		// the next.
		SessionContext.mUser = null;
		SessionContext.mToken = null;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until cond holds, while the worker threads and the stand-in answer; the
	 * app's clock runs five times as fast as the real one.
	 */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// The limit is in wall-clock time, because the looper's clock runs ahead of it: each pass
		// advances 100 ms of looper time but sleeps only 20 ms for real.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The condition is tested before the deadline, so one that becomes true on the last
			// pass still passes. fail throws, which ends the loop.
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Worker threads and the server do not run on the looper. This real sleep gives
				// them time to answer before the next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out and its onResume work has run.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the app to start another activity, and starts it as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) throws Exception {
		// The one-element array lets the lambda hand out the intent. getNextStartedActivity
		// removes what it returns, so each started intent is used once, and passes that return
		// null simply keep waiting.
		final Intent[] started = new Intent[1];
		waitFor("an activity to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Class<?> cls = Class.forName(started[0].getComponent().getClassName());
		// isAssignableFrom also accepts a subclass of the expected activity. The activity is then
		// built from the app's own intent, extras included.
		assertTrue("expected " + expected.getSimpleName() + " but got " + cls.getSimpleName(), expected.isAssignableFrom(cls));
		return (T) launch((Class<Activity>) cls, started[0]);
	}

	/** Whether the screen's latest request (under BaseActivity's requestID) is still running. */
	protected static boolean busy(Activity a) {
		try {
			Field f = BaseActivity.class.getDeclaredField("requestID");
			f.setAccessible(true);
			// The screen counts as busy while DataLoader still holds a task under this screen's
			// requestID.
			return DataLoader.getInstance().isHasTask((String) f.get(a));
		} catch (ReflectiveOperationException e) {
			// A renamed or missing requestID fails the test here rather than letting clicks go
			// ahead unsynchronised.
			throw new AssertionError(e);
		}
	}

	/** Clicks as a user does: once the screen's loading (behind its modal progress dialog) is over. */
	protected static void click(Activity a, int id) {
		// Waiting for the request mirrors a user who cannot tap through the modal progress dialog.
		// Without it, a click could land before the data it acts on had arrived.
		waitFor("the screen to finish loading", () -> !busy(a));
		View v = a.findViewById(id);
		// A missing view fails with its resource name rather than a NullPointerException.
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		// Idling runs what the click posted, such as dialogs, toasts or startActivity calls,
		// before the test inspects them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly, with no key events or input method, which is enough for fields read
	 * when a button is clicked.
	 */
	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The message of the latest CustomDialogUtil shown, or null while another dialog is on top. */
	protected static String dialogText() {
		// Another kind of dialog on top gives null, so a waitFor comparing this with an expected
		// string keeps waiting.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof CustomDialogUtil ? ((TextView) d.findViewById(R.id.dialog_message)).getText().toString() : null;
	}

	protected static void dialogButton(int id) {
		// Acts on the latest dialog whatever its type, then idles so the button's effect is
		// visible at once.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a home tile's screen as the user does. */
	protected static <T extends Activity> T tile(int id, Class<T> cls) throws Exception {
		// Home is launched afresh each time, and next() fails unless the tile starts an activity
		// of the given class.
		click(launch(MainTabActivity.class), id);
		return next(cls);
	}

	/** Home's title button, then the login form, on to the member centre with the user's details shown. */
	protected static MemberCenterActivity memberCentre(String user, String pass) throws Exception {
		// The user's details load after the member centre opens, so it is returned only once
		// member_name is non-empty.
		click(launch(MainTabActivity.class), R.id.tv_right_title_layout);
		MemberCenterActivity mc = logIn(next(LoginActivity.class), user, pass, MemberCenterActivity.class);
		waitFor("the user's details", () -> text(mc, R.id.member_name).length() > 0);
		return mc;
	}

	protected static <T extends Activity> T logIn(LoginActivity login, String user, String pass, Class<T> then) throws Exception {
		type(login, R.id.register_username, user);
		type(login, R.id.register_password, pass);
		click(login, R.id.btn_login);
		// The destination depends on how the login screen was reached. The caller names it, and
		// next() fails on any other.
		T a = next(then);
		assertTrue(SessionContext.isLogin());
		return a;
	}

	protected static void waitForToast(String expected) {
		// Only the latest toast is compared, so an expected toast followed by another one is never
		// matched.
		waitFor("the toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger's drag on the view from fromY to toY, as a pull to refresh. */
	protected static void drag(View v, float fromY, float toY) {
		// All events share the down time t and are spaced 10 ms apart. Dragging from 400 to 100,
		// the DOWN is at 400, the five MOVEs are at 340, 280, 220, 160 and 100, and the UP is at
		// 100 after 60 ms, all at x 50.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
