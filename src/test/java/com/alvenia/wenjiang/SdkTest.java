/*
 * Runs the SDK pieces the app is built on against the base class's test server: the data loader,
 * downloader, HTTP helper, alarm, image loader, content database and pull-to-refresh list. The
 * network tests share two helpers. bannerRequest builds a POST content-list request, and load runs
 * it through DataLoader, parking the outcome in a one-slot array that waitFor polls until a
 * callback fills it. A test that stops the server restarts it in a finally block, so later tests
 * still find it running. Every download writes to the same sdk.apk file, and download deletes that
 * file and its tmp sibling first so one run cannot leak into the next.
 */
package com.alvenia.wenjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvenia.wenjiang.constants.NetURL;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.db.bean.Content;
import com.bramezo.sdk.db.manager.ContentManager;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.down.DownCallback;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.bramezo.util.AlarmManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdkTest extends AppTestBase {

	/** A request for the home banner list. */
	private static ResponseData bannerRequest() {
		// A new object per call, so tests that send the request twice never share mutable request
		// state.
		JSONObject mJson = new JSONObject();
		mJson.put("category", 11);
		mJson.put("subcategory", 1101);
		ResponseData request = new ResponseData();
		request.path = NetURL.CONTENT_LIST;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		return request;
	}

	/** Loads the request and answers the response, or the error's exception ("error" if none). */
	private Object[] load(ResponseData request) {
		// The one-element array lets the anonymous callback hand back a value. It stays null until
		// a callback fires, which is exactly what waitFor checks.
		final Object[] result = new Object[1];
		DataLoader.getInstance().loadData(new DataCallback() {
			public void preExecute(ResponseData request) {
			}

			public void notifyMessage(ResponseData request, ResponseData response) {
				result[0] = response;
			}

			public void notifyError(ResponseData request, ResponseData response, Exception e) {
				// A failure without an exception still stores something non-null, so the wait ends
				// at once instead of running to its timeout.
				result[0] = e == null ? "error" : e;
			}
		}, request);
		// Callers get the array and must cast element 0 themselves, since it may hold a
		// ResponseData, an Exception or the string "error".
		waitFor("the answer", () -> result[0] != null);
		return result;
	}

	@Test
	public void dataLoaderFetchesFromTheNetworkThenFromItsCacheWhenTheServerIsDown() throws Exception {
		// The first load must reach the server: code 2000, a positive total and a non-empty JSON
		// array in data.
		ResponseData fresh = (ResponseData) load(bannerRequest())[0];
		assertEquals(2000, fresh.code);
		assertTrue(fresh.totalCount > 0);
		assertTrue(JSON.parseArray(String.valueOf(fresh.data)).size() > 0);

		// With the server down, the identical request must be answered from what the first call
		// left behind. The data is compared as strings, so the cached copy must match exactly. The
		// finally restarts the server even when an assertion fails.
		server.stop();
		try {
			Object cached = load(bannerRequest())[0];
			assertTrue("cached answer expected, got " + cached, cached instanceof ResponseData);
			assertEquals(String.valueOf(fresh.data), String.valueOf(((ResponseData) cached).data));
		} finally {
			startServer();
		}
	}

	@Test
	public void aRequestCancelledBeforeItsThreadEndsStillLeavesAtMostThreeRunning() throws Exception {
		DataLoader loader = DataLoader.getInstance();
		// A callback-less request is started and cleared at once. The 500 ms sleep lets its thread
		// wind down before the test counts how many of the next five start.
		loader.clearRequest(loader.loadData(null, bannerRequest()));
		Thread.sleep(500);
		final int[] started = new int[1];
		for (int i = 0; i < 5; i++) {
			ResponseData request = bannerRequest();
			// Each request gets a lazyDelay of 3000, so the first ones are still running when the
			// rest are queued. started counts preExecute calls.
			request.lazyDelay = 3000;
			loader.loadData(new DataCallback() {
				public void preExecute(ResponseData request) {
					started[0]++;
				}

				public void notifyMessage(ResponseData request, ResponseData response) {
				}

				public void notifyError(ResponseData request, ResponseData response, Exception e) {
				}
			}, request);
		}
		waitFor("three requests to start", () -> started[0] >= 3);
		// After three have started, the extra sleep and the main-looper idle give any fourth
		// preExecute the chance to be delivered. Exactly 3 means the other two are waiting.
		// clearRequests drops them so they cannot spill into later tests.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, started[0]);
		loader.clearRequests();
	}

	@Test
	public void getParametersReachTheServerAsGiven() {
		ResponseData request = new ResponseData();
		request.path = NetURL.JOB_LIST;
		request.type = InfoType.GET_REQUEST.toString();
		JSONObject mJson = new JSONObject();
		// A non-ASCII value checks that GET parameters arrive unchanged. The server answering a
		// total of 1 shows it matched the name.
		mJson.put("companyName", "医学城");
		request.data = mJson;
		assertEquals(1, ((ResponseData) load(request)[0]).totalCount);
	}

	/** Downloads the stand-in's file and answers the last status:progress reported. */
	private static String download(String name) {
		// The root dir string is concatenated directly, so it must already end with a separator.
		File local = new File(MDMUtils.getAppSDRootDir() + "sdk.apk");
		local.delete();
		new File(local + "tmp").delete();
		final String[] last = new String[1];
		String id = DownLoader.getInstance().downData(new DownCallback() {
			public void down(String url, String local, String id, int status, int process) {
				// Each callback overwrites the value, so only the last report survives. It stays
				// null if the callback never ran.
				last[0] = status + ":" + process;
			}
		}, FILES + name, local.getAbsolutePath(), null);
		// isHasTask turns false once the downloader drops the id. Idling the main looper then
		// delivers any callbacks still posted to it before last is read.
		waitFor("the download to end", () -> !DownLoader.getInstance().isHasTask(id));
		shadowOf(Looper.getMainLooper()).idle();
		return last[0];
	}

	@Test
	public void aDownloadWithoutALengthCompletesAndACutOrEndlesslyRedirectedOneFails() {
		// The query flags pick the server's behaviour. A body with no length must finish at 1:100
		// and leave 3072 bytes. A cut body or an endless redirect must end at 2:0.
		assertEquals("1:100", download("zhdj.apk?chunked"));
		assertEquals(3072, new File(MDMUtils.getAppSDRootDir() + "sdk.apk").length());
		assertEquals("2:0", download("zhdj.apk?short"));
		assertEquals("2:0", download("zhdj.apk?loop"));
	}

	@Test
	public void aRedirectLoopEndsWithoutData() throws Exception {
		// The initial non-null value makes the test fail if the thread is still running after the
		// 30 s join.
		final Object[] got = { "nothing yet" };
		// The GET runs on its own thread with a 256 KB stack. Any Throwable, a StackOverflowError
		// included, is stored, so it fails the null assertion instead of escaping the test.
		Thread get = new Thread(null, () -> {
			try {
				got[0] = new HttpHelper().executeGet(null, FILES + "banner.png?loop");
			} catch (Throwable e) {
				got[0] = e;
			}
		}, "get", 256 * 1024);
		get.start();
		get.join(30000);
		assertNull(got[0]);
	}

	@Test
	public void theAlarmGivesTheUsersVolumeBackAndSoundsAgainAfterAPlayerError() throws Exception {
		// Every source gets empty media info, and each new player is recorded with invalid-state
		// emulation. The test can then reach the latest player and see real state errors.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// The second startAlarm checks that a repeated start keeps the saved volume. The alarm
		// plays at the stream maximum, and stop must restore the user's 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		AlarmManager.getInstance(app()).startAlarm();
		AlarmManager.getInstance(app()).startAlarm();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AlarmManager.getInstance(app()).stop();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		AlarmManager.getInstance(app()).startAlarm();
		// An error on the latest player, then a fresh start, must leave a playing player: a failed
		// player does not silence later alarms.
		shadowOf(players.get(players.size() - 1)).invokeErrorListener(1, 0);
		AlarmManager.getInstance(app()).startAlarm();
		assertTrue("sounding again", players.get(players.size() - 1).isPlaying());
		AlarmManager.getInstance(app()).stop();

		// the shadow never raises a silent stream, as a device whose volume cannot change
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// A daemon thread with a 5 s join means an alarm that loops forever waiting for volume
		// cannot hang the run. isAlive false shows startAlarm returned.
		Thread alarm = new Thread(() -> AlarmManager.getInstance(app()).startAlarm());
		alarm.setDaemon(true);
		alarm.start();
		alarm.join(5000);
		assertFalse("the alarm starts at the volume it can have", alarm.isAlive());
		AlarmManager.getInstance(app()).stop();
	}

	@Test
	public void imageLoaderDeliversAScaledBitmapOnTheMainThread() {
		final Bitmap[] got = new Bitmap[1];
		String url = FILES + "banner.png";
		ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
			public void imageCallback(Bitmap bm, String u, String tag) {
				// Checked inside the callback, so a delivery off the main thread fails while the
				// callback runs.
				assertTrue(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
				got[0] = bm;
			}
		}, url, null, 40, 30, 0, false);
		waitFor("the bitmap", () -> got[0] != null);
		// Width 40 shows the bitmap was scaled to the requested size. The cache is then looked up
		// under the same url and size.
		assertEquals(40, got[0].getWidth());
		assertNotNull(ImageLoader.getInstance().getCacheBitmap(url, 40, 30));
	}

	@Test
	public void contentManagerSavesCountsPagesAndDeletes() throws Exception {
		ContentManager cm = ContentManager.getInstance();
		// Five entries of type 1, with guids g0 to g4, saved in that order.
		for (int i = 0; i < 5; i++) {
			Content c = new Content();
			c.type = 1;
			c.guid = "g" + i;
			c.content = "{\"title\":\"t" + i + "\"}";
			cm.saveContent(c);
		}
		assertEquals(1, cm.getContentCountByTypeGuid(1, "g3"));
		assertEquals(0, cm.getContentCountByTypeGuid(2, "g3"));
		// Page 2 with a page size of 2 starts at g2, so pages count from 1.
		List<Content> page2 = cm.getContentListByTypeAndPage(1, 2, 2);
		assertEquals(2, page2.size());
		assertEquals("g2", page2.get(0).guid);
		// The short sleep separates the update's time from the saves. g2 then moving to the head
		// of page 1 shows that updating reorders the list.
		Thread.sleep(5);
		cm.updateContentByTypeGuid(1, "g2", "x");
		Content updated = cm.getContentListByTypeAndPage(1, 1, 2).get(0);
		assertEquals("an updated entry comes first", "g2", updated.guid);
		assertEquals("x", updated.content);
		cm.delByTypeGuid(1, "g3");
		assertEquals(0, cm.getContentCountByTypeGuid(1, "g3"));
		// After g3 is deleted, four of the five remain.
		assertEquals(4, cm.getContentListByTypeAndPage(1, 1, 10).size());
	}

	@Test
	public void pullingTheListDownOrUpCallsTheListenerForThatEnd() {
		PullToRefreshListView view = new PullToRefreshListView(app(), null);
		List<String> rows = new ArrayList<String>();
		view.setAdapter(new ArrayAdapter<String>(app(), android.R.layout.simple_list_item_1, rows));
		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("up");
			}
		});
		// Layout gives the view a size, so the drag coordinates land inside it.
		view.layout(0, 0, 300, 500);
		// Dragging from y 100 to 300 moves down and fires the pull-down listener; 300 to 100 is a
		// pull up. While the first refresh is active the pull up is ignored, and onRefreshComplete
		// re-enables it.
		drag(view, 100, 300);
		assertEquals("[down]", calls.toString());
		drag(view, 300, 100);
		assertEquals("a pull while refreshing is ignored", 1, calls.size());
		view.onRefreshComplete();
		drag(view, 300, 100);
		assertEquals("[down, up]", calls.toString());
	}
}
