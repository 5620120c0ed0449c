/*
 * Drives the app's startup and home screen through Robolectric and checks where each path leads.
 * The tests cover the splash screen, the first-run guide, auto-login, the home screen's banner and
 * tiles, the upgrade prompt, leaving the app and the background service's location storage. Each
 * test sets stored preferences or system state first, then launches an activity. `next` reads the
 * activity started next, and `waitFor` polls until a condition holds. `SessionContext` and the
 * shared preferences carry state between launches within a test, so the order of steps inside a
 * test matters.
 */
package com.alvenia.wenjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.TextView;

import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.service.MainService;
import com.alvenia.wenjiang.ui.activity.*;
import com.bramezo.sdk.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

	private static SharedPreferenceUtil prefs() {
		return SharedPreferenceUtil.getInstance();
	}

	@Test
	public void firstRunGoesThroughTheGuideAndLaterRunsStraightHome() throws Exception {
		launch(SplashActivity.class);
		// The splash must fetch its image url and the config list before the service and guide
		// checks below are meaningful.
		waitFor("the splash image url", () -> prefs().getString("SPLASH_URL").endsWith("/files/splash.png"));
		waitFor("the config list", () -> SessionContext.getAppConfig("VERSION_ANDROID") != null);
		// The splash starts `MainService` before it moves on, so the next started service is that
		// service.
		assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		next(GuideActivity.class);

		// A second launch in the same test goes straight to `MainTabActivity`, because the first
		// launch's guide state is still stored.
		launch(SplashActivity.class);
		next(MainTabActivity.class);
	}

	@Test
	public void aBackPressOnTheSplashLeavesTheAppWithoutMovingOn() throws Exception {
		Activity splash = launch(SplashActivity.class);
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// A back press must finish the splash before its delayed move fires. Waiting 2.5 s of real
		// time lets that delay pass, so a null next activity shows nothing was started late.
		final long end = System.currentTimeMillis() + 2500;
		waitFor("the launch delay to pass", () -> System.currentTimeMillis() > end);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void autoLoginLogsTheStoredUserInBeforeHomeOpens() throws Exception {
		// Auto-login is on and credentials are stored, so the splash logs in on its own before
		// moving on.
		prefs().setBoolean("AUTO_LOGIN", true);
		prefs().setString("USER_NAME", "13800000000");
		prefs().setString("USER_PASS", "123456");
		launch(SplashActivity.class);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the answers come after the splash's one second
		next(GuideActivity.class);
		assertTrue(SessionContext.isLogin());
		assertEquals("1", SessionContext.mUser.userId);
		waitFor("the user as push alias", () -> "1".equals(app().getSharedPreferences("jpush_stub", 0).getString("alias", null)));

		// The earlier login is cleared here, otherwise `isLogin` would still be true and the
		// wrong-password case could not show up.
		SessionContext.mUser = null;
		prefs().setString("USER_PASS", "wrong");
		launch(SplashActivity.class);
		next(MainTabActivity.class);
		assertFalse("a wrong stored password does not log in", SessionContext.isLogin());
	}

	@Test
	public void homeShowsBannerAndWeatherAndEachTileOpensItsScreen() throws Exception {
		final MainTabActivity home = launch(MainTabActivity.class);
		final TextView title = (TextView) home.findViewById(R.id.gallery_title);
		waitFor("the banner", () -> title.getText().length() > 0);
		waitFor("the weather", () -> ((TextView) home.findViewById(R.id.tab_weather_desc1)).getText().length() > 0);
		Gallery gallery = (Gallery) home.findViewById(R.id.top_gallery);
		// The banner holds four items. Clicking position 0 opens its article with ID "110101".
		assertEquals(4, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		assertEquals("110101", next(ZXXQDetailActivity.class).getIntent().getStringExtra("ID"));

		// The two arrays are parallel: the tile at index i must open the screen at index i. A new
		// tile needs an entry at the same index in both. `next(Activity.class)` accepts any
		// activity, so the exact class is compared.
		int[] tiles = { R.id.wjzx_fun, R.id.zb_fun, R.id.wzw_fun, R.id.zdxm_fun, R.id.wjdj_fun, R.id.xdqjt_fun,
				R.id.zgz_fun, R.id.wzwj_fun, R.id.tf_fun, R.id.txy_fun, R.id.hyzq_fun };
		Class<?>[] screens = { WJZXFunActivity.class, ZBFunActivity.class, WZWFunActivity.class, ZDXMFunActivity.class,
				WJDJFunActivity.class, SDQJTFunActivity.class, ZGZFunActivity.class, WZWJFunActivity.class,
				TFFunActivity.class, TXYFunActivity.class, HYZQFunActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			assertEquals(screens[i], next(Activity.class).getClass());
		}
		// For a guest this tile shows a login dialog instead of starting a screen.
		click(home, R.id.ly_fun);
		assertTrue("a guest is asked to log in first", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		click(home, R.id.tv_right_title_layout);
		// The title button of a guest opens login with `MemberCenterActivity` as the screen to
		// open after it.
		assertEquals(MemberCenterActivity.class.getName(), next(LoginActivity.class).getIntent().getStringExtra("mNextActivity"));
	}

	@Test
	public void aNewerConfiguredVersionOpensTheUpgradePrompt() throws Exception {
		// The config entry's title holds the version, and its value is the apk url handed to the
		// upgrade screen.
		prefs().setString("CONFIG_LIST", "[{\"key\":\"VERSION_ANDROID\",\"title\":\"1.1\",\"value\":\"http://127.0.0.1/files/wenjiang.apk\"}]");
		launch(MainTabActivity.class);
		assertEquals("http://127.0.0.1/files/wenjiang.apk", next(UpgradeAlertActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void twoBackPressesLeaveTheAppAndStopTheService() throws Exception {
		// A running service is built first so that the stop intent sent on leaving can be
		// delivered to it.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		MainTabActivity home = launch(MainTabActivity.class);
		// Services started during the launch are cleared, so the next started service is the one
		// sent by the back presses.
		shadowOf(app()).clearStartedServices();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		// The first back press does not leave, and only the second finishes home.
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
		Intent stop = shadowOf(app()).getNextStartedService();
		// The intent home started on leaving is replayed into the running service, which must then
		// stop itself.
		service.withIntent(stop).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertNull("the service does not start itself again", shadowOf(app()).getNextStartedService());
	}

	@Test
	public void theServiceStoresTheDevicesLocation() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.68);
		fix.setLongitude(103.83);
		// The last known network fix at 30.68, 103.83 is what the service reads. It is stored as
		// decimal strings, so the exact text "30.68" is compared.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		waitFor("the stored location", () -> prefs().getString(Const.LOCATION_LAT).length() > 0);
		assertEquals("30.68", prefs().getString(Const.LOCATION_LAT));
		assertEquals("103.83", prefs().getString(Const.LOCATION_LON));
	}
}
