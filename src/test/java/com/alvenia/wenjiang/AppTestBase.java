package com.alvenia.wenjiang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvenia.wenjiang.app.SessionContext;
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

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(Integer.parseInt(System.getProperty("server.url").replaceAll(".*:(\\d+)/.*", "$1")));
	}

	protected static void restartServer() throws Exception {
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
		for (Class<?> c : new Class<?>[] { DataLoader.class, DownLoader.class, ImageLoader.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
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
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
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
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the app to start another activity, and starts it as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("an activity to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Class<?> cls = Class.forName(started[0].getComponent().getClassName());
		assertTrue("expected " + expected.getSimpleName() + " but got " + cls.getSimpleName(), expected.isAssignableFrom(cls));
		return (T) launch((Class<Activity>) cls, started[0]);
	}

	/** Whether the screen's latest request (under BaseActivity's requestID) is still running. */
	protected static boolean busy(Activity a) {
		try {
			Field f = BaseActivity.class.getDeclaredField("requestID");
			f.setAccessible(true);
			return DataLoader.getInstance().isHasTask((String) f.get(a));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks as a user does: once the screen's loading (behind its modal progress dialog) is over. */
	protected static void click(Activity a, int id) {
		waitFor("the screen to finish loading", () -> !busy(a));
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
