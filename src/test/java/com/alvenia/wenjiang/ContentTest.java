/*
 * Opens each content screen from its home tile and checks lists, banners, detail pages, sharing,
 * media playback and the party-building app download against the test backend. The server is not
 * restarted between these tests because they only read data; favourites and history go to the
 * local DBUtil. A page's arrival is detected by polling adapter counts: a first page holds 10
 * items, and a pull from the end adds the next page (10 to 13 for news, 10 to 12 elsewhere). Two
 * tests set server.nextPageDelay so that a page requested on one tab arrives after a tab switch,
 * and reset it to 0 at the end. Calls, share targets, installers and media are seen only through
 * recorded intents and Robolectric's MediaPlayer and VideoView shadows.
 */
package com.alvenia.wenjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.task.TaskGetConfig;
import com.alvenia.wenjiang.ui.activity.*;
import com.alvenia.wenjiang.ui.widget.HorizontalListView;
import com.bramezo.ui.widget.pull.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The content screens, each reached from its home tile, against the backend stand-in. */
public class ContentTest extends AppTestBase {


	/** Opens a home tile's screen, with the app config fetched as the splash does. */
	private static <T extends Activity> T open(int tile, Class<T> cls) throws Exception {
		// The config request runs before home opens, as it would after the splash screen. Screens
		// such as the article's hotline footer use its values.
		new TaskGetConfig().execute();
		return tile(tile, cls);
	}

	private static int count(AdapterView<?> v) {
		// A missing adapter counts as zero, so waitFor can poll before the screen has set one.
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/** Taps row i of a list or grid as it is laid out on screen. */
	private static void tap(AdapterView<?> v, int i) {
		// setSelection brings row i into the layout. Its child index is i minus the first visible
		// position; for example, row 12 with row 10 first visible is child 2.
		v.setSelection(i);
		waitFor("row " + i, () -> v.getChildAt(i - v.getFirstVisiblePosition()) != null);
		v.getChildAt(i - v.getFirstVisiblePosition()).performClick();
	}

	/** Pulls a pull-to-refresh view down from its top, or up from the end of its content. */
	private static void pull(PullToRefreshBase<?> p, boolean up) {
		// A pull up means from the end of the content, to load the next page. For a list this
		// selects the last row; other views are scrolled far down. A pull down starts from the
		// top, to refresh.
		View v = p.getRefreshableView();
		if (up && v instanceof AbsListView) {
			((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
		} else {
			v.scrollTo(0, up ? 100000 : 0);
		}
		// The scroll settles before the drag, so the pull sees the content already at its end or
		// top.
		shadowOf(Looper.getMainLooper()).idle();
		// A pull up drags from 400 to 100, and a pull down from 100 to 400.
		drag(p, up ? 400 : 100, up ? 100 : 400);
	}

	private static View withText(View v, String text) {
		// Depth-first search returning the first TextView whose whole text matches. It finds
		// controls that have no id, such as dialog messages and the player's skip button.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first article of 今日温江资讯, opened from its list. */
	private static ZXXQDetailActivity article() throws Exception {
		WJZXFunActivity a = open(R.id.wjzx_fun, WJZXFunActivity.class);
		// Tapping the first row opens its detail screen. The four children of layoutDetail are the
		// article's blocks, which the next test reads as text, image, text and video.
		waitFor("the news list", () -> count(a.mListView) == 10);
		tap(a.mListView, 0);
		ZXXQDetailActivity d = next(ZXXQDetailActivity.class);
		LinearLayout body = (LinearLayout) d.findViewById(R.id.layoutDetail);
		waitFor("the article", () -> body.getChildCount() == 4);
		return d;
	}

	@Test
	public void wenjiangNewsTabsShowTheirBannerAndPagedListAndOpenArticles() throws Exception {
		WJZXFunActivity a = open(R.id.wjzx_fun, WJZXFunActivity.class);
		// Tab 1 shows 10 list rows under a banner of 3, with the first banner item's title shown
		// under it.
		waitFor("the first page and banner", () -> count(a.mListView) == 10 && count(a.mTopGallery) == 3);
		assertEquals("区委常委会研究部署下半年重点工作", text(a, R.id.gallery_title));
		// The pull from the end adds 3 items (10 to 13), and a pull from the top refreshes back to
		// the first page alone.
		pull(a.mPullToRefreshScrollView, true);
		waitFor("the next page", () -> count(a.mListView) == 13);
		pull(a.mPullToRefreshScrollView, false);
		waitFor("page 1 again", () -> count(a.mListView) == 10);

		// After the switch, the test waits 1.5 s of real time, which is beyond the 1000 ms delay.
		// A count still at 4 shows the old tab's late page was dropped rather than appended.
		server.nextPageDelay = 1000; // the next page answers after the tab has changed
		pull(a.mPullToRefreshScrollView, true);
		a.findViewById(R.id.wjzx_tab2).performClick();
		waitFor("tab 2", () -> count(a.mListView) == 4 && count(a.mTopGallery) == 1);
		final long late = System.currentTimeMillis() + 1500;
		waitFor("the old tab's late page", () -> System.currentTimeMillis() > late);
		assertEquals("tab 2 keeps only its own items", 4, count(a.mListView));
		server.nextPageDelay = 0;
		assertEquals("温江电视新闻：城区道路改造启动", text(a, R.id.gallery_title));
		// Clicking banner item 0 of tab 2 opens the detail for that item's ID.
		a.mTopGallery.performItemClick(a.mTopGallery.getSelectedView(), 0, 0);
		assertEquals("120101", next(ZXXQDetailActivity.class).getIntent().getStringExtra("ID"));
		tap(a.mListView, 1);
		ZXXQDetailActivity d = next(ZXXQDetailActivity.class);
		waitFor("the article", () -> text(d, R.id.tv_title).equals("本周政务要闻回顾"));
		assertEquals("资讯详情", text(d, R.id.tv_center_title));
	}

	@Test
	public void articleShowsItsBlocksHotlinesImageVideoAndKeepsFavouriteAndHistory() throws Exception {
		ZXXQDetailActivity d = article();
		LinearLayout body = (LinearLayout) d.findViewById(R.id.layoutDetail);
		assertEquals("区委常委会研究部署下半年重点工作", text(d, R.id.tv_title));
		assertEquals("2015-06-30 09:00:00", text(d, R.id.tv_date));
		assertTrue(((TextView) body.getChildAt(0)).getText().toString().contains("会议传达学习"));
		assertTrue(body.getChildAt(1) instanceof ImageView);
		assertTrue(((TextView) body.getChildAt(2)).getText().toString().contains("城市管理"));
		// Opening the article records it in DBUtil under type 2, the history. Type 1, toggled by
		// the collect button below, is the favourites.
		assertTrue(DBUtil.isHaved(2, "120201"));

		assertTrue(d.findViewById(R.id.bottom_layout).isShown());
		assertEquals("电视新闻热线", text(d, R.id.config_tv1_name));
		assertEquals("028-82700003", text(d, R.id.config_tv2_value));
		// The footer's first button dials its hotline straight away with ACTION_CALL rather than
		// opening the dialer.
		click(d, R.id.config_bt1);
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-82700002", call.getDataString());

		// Each tap of the collect button flips the favourite, adding the article and then removing
		// it again.
		click(d, R.id.tv_collect_title_layout);
		assertTrue(DBUtil.isHaved(1, "120201"));
		click(d, R.id.tv_collect_title_layout);
		assertFalse(DBUtil.isHaved(1, "120201"));

		body.getChildAt(1).performClick();
		ImageScaleActivity big = next(ImageScaleActivity.class);
		ImageView image = (ImageView) big.findViewById(R.id.image_scale_view);
		// The full image has loaded once its drawable is wider than 1px and the view has been laid
		// out.
		waitFor("the full image", () -> image.getDrawable().getIntrinsicWidth() > 1 && image.getWidth() > 0);
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs 100 ms apart make a double tap. Index 0 of the matrix values is the x
		// scale, which must exactly double.
		for (int i = 0; i < 2; i++) {
			image.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		image.getImageMatrix().getValues(after);
		assertEquals("a double tap zooms in", 2 * before[0], after[0], 0.01);

		// Block 3, the video, opens VideoPlayActivity2 with the served video's URL.
		body.getChildAt(3).performClick();
		assertEquals(FILES + "video.mp4", next(VideoPlayActivity2.class).getIntent().getStringExtra("videoPath"));
	}

	@Test
	public void shareOffersThePlatformsAndTheScreenShowsTheResult() throws Exception {
		ZXXQDetailActivity d = article();
		click(d, R.id.tv_right_title_layout);
		// The title button lists share platforms in an AlertDialog. Choosing the first sends
		// ACTION_SEND text that holds the page link and the article's title, and the screen then
		// reports success.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信好友", shadowOf(dialog).getItems()[0].toString());
		shadowOf(dialog).clickOnItem(0);
		Intent send = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String sent = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.contains("分享来自金温江：" + FILES + "page.html") && sent.contains("区委常委会研究部署下半年重点工作"));
		waitForToast("分享成功");

		// With activity checks on, Robolectric throws when no activity can take an intent. The
		// same share then fails, and the screen must report it with a toast.
		shadowOf(app()).checkActivities(true);
		click(d, R.id.tv_right_title_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("分享失败");
	}

	@Test
	public void liveListsOpenTheirDetailAndRadioAndTopicsPageOnAndOpenTheirList() throws Exception {
		ZBFunActivity z = open(R.id.zb_fun, ZBFunActivity.class);
		ListView list = z.mPullRefreshListView.getRefreshableView();
		waitFor("the live list", () -> count(list) == 10);
		// The live list's next page adds 2 items (10 to 12).
		pull(z.mPullRefreshListView, true);
		waitFor("the next page", () -> count(list) == 12);

		click(z, R.id.tv_tab2);
		waitFor("the radio list", () -> count(list) == 4);
		tap(list, 0);
		ZBDetailActivity d = next(ZBDetailActivity.class);
		// A radio item opens the shared detail screen with the GuangBo flag set.
		assertTrue(d.getIntent().getBooleanExtra("GuangBo", false));
		LinearLayout body = (LinearLayout) d.findViewById(R.id.layoutDetail);
		waitFor("the radio detail", () -> body.getChildCount() == 2);
		assertEquals("温江广播 直播", text(d, R.id.tv_title));
		// ShadowMediaPlayer only accepts data sources registered this way. This one is given a
		// 600000 ms duration and a 100 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "radio.m3u8"), new ShadowMediaPlayer.MediaInfo(600000, 100));
		body.getChildAt(1).performClick();
		VideoPlayActivity2 radio = next(VideoPlayActivity2.class);
		waitFor("the radio to play", () -> radio.findViewById(R.id.player_control_layout).isShown());
		// Back on a radio stream asks for confirmation instead of closing. Only the dialog's left
		// button finishes the player.
		radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(withText(ask.getWindow().getDecorView(), "是否退出收听广播？"));
		assertFalse(radio.isFinishing());
		dialogButton(R.id.dialog_btn_left);
		assertTrue(radio.isFinishing());

		click(z, R.id.tv_tab4);
		GridView grid = z.mPullRefreshGridView.getRefreshableView();
		waitFor("the topics", () -> count(grid) == 10);
		pull(z.mPullRefreshGridView, true);
		waitFor("the next topics", () -> count(grid) == 12);
		// Row 11 is built straight from the adapter, with no layout, to check the last item of the
		// topics' second page.
		assertEquals("全民阅读", ((TextView) grid.getAdapter().getView(11, null, grid).findViewById(R.id.tv_title)).getText().toString());
		tap(grid, 0);
		SubjectActivity s = next(SubjectActivity.class);
		// A topic opens its own list under a banner of 2.
		waitFor("the topic's banner and list", () -> count(s.mListView) == 10 && count(s.mTopGallery) == 2);
		assertEquals("专题列表", text(s, R.id.tv_center_title));
		assertEquals("花博会开幕式精彩回顾", text(s, R.id.gallery_title));

		// Repeats the late-page check on the live tabs. A page requested on tab 1 answers after
		// the switch to tab 3 and must not be added to its 4 items.
		click(z, R.id.tv_tab1);
		waitFor("the live list", () -> count(list) == 10);
		server.nextPageDelay = 1000; // the next page answers after the tab has changed
		pull(z.mPullRefreshListView, true);
		z.findViewById(R.id.tv_tab3).performClick();
		waitFor("tab 3", () -> count(list) == 4);
		final long late = System.currentTimeMillis() + 1500;
		waitFor("the old tab's late page", () -> System.currentTimeMillis() > late);
		assertEquals("tab 3 keeps only its own items", 4, count(list));
		server.nextPageDelay = 0;
	}

	@Test
	public void playerPlaysPausesSeeksSetsVolumeKeepsPlayingWithTheScreenOffAndStopsItsClockWhenClosed() throws Exception {
		// Home and the detail screens are kept so they can be paused later. The player is built
		// from its recorded intent by hand, so the test holds its ActivityController for lifecycle
		// calls.
		new TaskGetConfig().execute();
		MainTabActivity main = launch(MainTabActivity.class);
		click(main, R.id.zb_fun);
		ZBFunActivity z = next(ZBFunActivity.class);
		ListView list = z.mPullRefreshListView.getRefreshableView();
		waitFor("the live list", () -> count(list) == 10);
		tap(list, 0);
		ZBDetailActivity d = next(ZBDetailActivity.class);
		LinearLayout body = (LinearLayout) d.findViewById(R.id.layoutDetail);
		waitFor("the detail", () -> body.getChildCount() == 2);
		// A 120000 ms duration is what total_time shows as 00:02:00. The create listener captures
		// the MediaPlayer the activity makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "video.mp4"), new ShadowMediaPlayer.MediaInfo(120000, 100));
		final MediaPlayer[] mp = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mp[0] = player);
		body.getChildAt(1).performClick();
		Intent started = shadowOf(app()).getNextStartedActivity();
		ActivityController<VideoPlayActivity2> host = Robolectric.buildActivity(VideoPlayActivity2.class, started).setup();
		VideoPlayActivity2 p = host.get();
		waitFor("the video to play", () -> mp[0] != null && mp[0].isPlaying());
		assertEquals("00:02:00", text(p, R.id.total_time));
		// Playback starts at volume 0.7.
		assertEquals(0.7f, shadowOf(mp[0]).getLeftVolume(), 0.001);

		p.findViewById(R.id.play_btn).performClick();
		assertFalse(mp[0].isPlaying());
		p.findViewById(R.id.play_btn).performClick();
		assertTrue(mp[0].isPlaying());
		int at = mp[0].getCurrentPosition();
		// The skip button has no id and is found by its text. It moves playback at least 15000 ms
		// past where it was.
		withText(p.getWindow().getDecorView(), "前进15秒").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mp[0].getCurrentPosition() >= at + 15000);
		SeekBar bar = (SeekBar) p.findViewById(R.id.duration_bar);
		// setProgress alone does not seek; the seek happens when the finger lifts, so
		// onStopTrackingTouch is called by hand. Progress 60000 landing at position 60000 shows
		// the bar counts milliseconds.
		bar.setProgress(60000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60000, mp[0].getCurrentPosition(), 100);
		((SeekBar) p.findViewById(R.id.vol_bar)).setProgress(40);
		// The volume bar applies on each progress change: 40 becomes 0.4.
		assertEquals(0.4f, shadowOf(mp[0]).getLeftVolume(), 0.001);

		// the screens under the player stop, as a phone's do; the screen turning off leaves it playing
		Instrumentation phone = new Instrumentation();
		// The screens under the player are paused and stopped as a phone would do, so only the
		// player's own pause decides playback.
		for (Activity under : new Activity[] { main, z, d }) {
			phone.callActivityOnPause(under);
			phone.callActivityOnStop(under);
		}
		PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
		// A pause while the screen is not interactive leaves playback running. The same pause with
		// the screen on stops it.
		shadowOf(power).setIsInteractive(false);
		host.pause();
		assertTrue("the screen turning off leaves it playing", mp[0].isPlaying());
		shadowOf(power).setIsInteractive(true);
		host.resume().pause();
		assertFalse("leaving the app pauses it", mp[0].isPlaying());

		// Unlike radio, the video's back button finishes with no confirmation.
		p.findViewById(R.id.video_player_back).performClick();
		assertTrue("a video closes without asking", p.isFinishing());
		host.stop().destroy();
		// After destroy, the play clock's runnable must no longer be queued on its handler.
		Handler clock = (Handler) field(p, "mTimeHandler");
		assertFalse("the play clock stops", clock.hasCallbacks((Runnable) field(p, "mPlayTimeThread")));
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void eGovernmentFeedServiceCategoriesAndServicePhones() throws Exception {
		WZWFunActivity w = open(R.id.wzw_fun, WZWFunActivity.class);
		ListView feed = w.mPullRefreshListView.getRefreshableView();
		waitFor("the feed", () -> count(feed) == 10);
		// Row 2 is a repost, with a forwarded section holding one picture. Row 0 has two pictures
		// and a share count of 36.
		View repost = feed.getAdapter().getView(2, null, feed);
		assertEquals("温江交警", ((TextView) repost.findViewById(R.id.weiboName)).getText().toString());
		assertEquals(View.VISIBLE, repost.findViewById(R.id.weibo_send_zhuan_fa).getVisibility());
		assertEquals(1, ((HorizontalListView) repost.findViewById(R.id.weibo_send_zhuan_pic)).getAdapter().getCount());
		View first = feed.getAdapter().getView(0, null, feed);
		assertEquals(2, ((HorizontalListView) first.findViewById(R.id.weibo_send_pic)).getAdapter().getCount());
		assertEquals("分享36次", ((TextView) first.findViewById(R.id.weibo_fenxiang)).getText().toString());
		pull(w.mPullRefreshListView, true);
		waitFor("the next page", () -> count(feed) == 12);
		// Row 0's view is passed in as the convertView. An account with no latest post must then
		// reset the share text and hide the pictures left over from row 0.
		View noPost = feed.getAdapter().getView(11, first, feed);
		assertEquals("an account without a latest post in a reused row", "分享", ((TextView) noPost.findViewById(R.id.weibo_fenxiang)).getText().toString());
		assertEquals(View.GONE, noPost.findViewById(R.id.weibo_send_pic).getVisibility());
		// A feed row opens the account's page in WebViewActivity, titled with the account name.
		tap(feed, 0);
		WebViewActivity web = next(WebViewActivity.class);
		assertEquals("http://m.weibo.cn/u/1000000001", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("温江发布", text(web, R.id.tv_center_title));

		click(w, R.id.tv_tab2);
		assertTrue(w.findViewById(R.id.layoutGroup).isShown());
		// The social-security category opens a paged list whose rows open their detail under the
		// name given in the intent.
		click(w, R.id.layoutSBFW);
		WzwTab2DetailActivity sb = next(WzwTab2DetailActivity.class);
		assertEquals("社保服务", text(sb, R.id.tv_center_title));
		ListView sbList = sb.mPullRefreshListView.getRefreshableView();
		waitFor("the service list", () -> count(sbList) == 10);
		pull(sb.mPullRefreshListView, true);
		waitFor("its next page", () -> count(sbList) == 12);
		tap(sbList, 0);
		assertEquals("社保服务详情", next(ZXXQDetailActivity.class).getIntent().getStringExtra("NAME"));

		click(w, R.id.layoutFWDH);
		FWDHFunActivity ph = next(FWDHFunActivity.class);
		ListView phones = ph.mPullRefreshListView.getRefreshableView();
		waitFor("the phones", () -> count(phones) == 10);
		// A service-phone row dials directly with ACTION_CALL.
		tap(phones, 0);
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-82720001", call.getDataString());
	}

	@Test
	public void majorProjectsPageOnAndOpenTheProject() throws Exception {
		ZDXMFunActivity z = open(R.id.zdxm_fun, ZDXMFunActivity.class);
		ListView list = z.mPullRefreshListView.getRefreshableView();
		waitFor("the projects", () -> count(list) == 10);
		// The projects' next page adds 2 items, and row 0 opens in the shared detail screen titled
		// for projects.
		pull(z.mPullRefreshListView, true);
		waitFor("the next page", () -> count(list) == 12);
		tap(list, 0);
		ZXXQDetailActivity d = next(ZXXQDetailActivity.class);
		waitFor("the project", () -> text(d, R.id.tv_title).equals("成都医学城三期建设项目"));
		assertEquals("项目详情", text(d, R.id.tv_center_title));
	}

	@Test
	public void partyBuildingWebAndListTabsAndTheSmartPartyAppDownload() throws Exception {
		WJDJFunActivity j = open(R.id.wjdj_fun, WJDJFunActivity.class);
		WebView web = (WebView) j.findViewById(R.id.webview);
		// Tabs 1 and 2 load their pages into the same WebView. Tab 4 swaps it for a native paged
		// list with a banner of 2.
		assertEquals("http://portal.example/website/default.htm?TypeID=2&isNeedScrollImg=1", shadowOf(web).getLastLoadedUrl());
		click(j, R.id.tv_tab2);
		assertEquals("http://portal.example/website/hdzt.html", shadowOf(web).getLastLoadedUrl());
		click(j, R.id.tv_tab4);
		waitFor("the list and banner", () -> count(j.mListView) == 10 && count(j.mTopGallery) == 2);
		pull(j.mPullToRefreshScrollView, true);
		waitFor("the next page", () -> count(j.mListView) == 12);
		tap(j.mListView, 0);
		assertEquals("党建详情", next(ZXXQDetailActivity.class).getIntent().getStringExtra("NAME"));

		click(j, R.id.tv_tab7);
		ZHDJActivity z = next(ZHDJActivity.class);
		// With the app not installed, tab 7 opens ZHDJActivity, and its download button fetches
		// the APK before starting the installer.
		click(z, R.id.down_btn);
		final Intent[] started = new Intent[1];
		waitFor("the installer", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Intent install = started[0];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file length of 3072 bytes and the tip at 100% show the whole file had arrived before
		// the installer was started.
		assertEquals(3072, new File(install.getData().getPath()).length());
		assertEquals("正在下载：100%", text(z, R.id.tip));
		// With RESULT_OK from the installer and no package added to the package manager, the
		// screen shows the failure toast and finishes.
		shadowOf(z).receiveResult(install, Activity.RESULT_OK, null);
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
		assertTrue(z.isFinishing());
	}

	@Test
	public void smartPartyBuildingDownloadCanBeCancelledAndAnInstalledAppIsStarted() throws Exception {
		WJDJFunActivity j = open(R.id.wjdj_fun, WJDJFunActivity.class);
		click(j, R.id.tv_tab7);
		ZHDJActivity z = next(ZHDJActivity.class);
		// Cancel finishes the download screen without starting anything.
		click(z, R.id.btn_cancel);
		assertTrue(z.isFinishing());

		// Installs the package and gives it a launcher activity the package manager resolves. Tab
		// 7 then asks before starting that app instead of opening ZHDJActivity.
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = "com.alvenia.zhdj";
		pi.versionName = "2.0";
		shadowOf(app().getPackageManager()).installPackage(pi);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName);
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = pi.packageName;
		ri.activityInfo.name = pi.packageName + ".MainActivity";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, ri);
		click(j, R.id.tv_tab7);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(withText(ask.getWindow().getDecorView(), "您确定要启动智慧党建应用吗？"));
		dialogButton(R.id.dialog_btn_left);
		assertEquals("com.alvenia.zhdj", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void exploreWenjiangGridListAndMapTabs() throws Exception {
		WZWJFunActivity w = open(R.id.wzwj_fun, WZWJFunActivity.class);
		GridView grid = (GridView) w.findViewById(R.id.grid_view);
		ListView list = (ListView) w.findViewById(R.id.list_view);
		// The explore tab shows a picture grid under a banner of 2, and pulling from the end adds
		// 2 pictures.
		waitFor("the picture grid and banner", () -> count(grid) == 10 && count(w.mTopGallery) == 2);
		pull(w.mPullToRefreshScrollView, true);
		waitFor("the next pictures", () -> count(grid) == 12);
		tap(grid, 0);
		assertEquals("玩转温江", next(ZXXQDetailActivity.class).getIntent().getStringExtra("NAME"));

		// Tab 2 swaps the grid for a list of 4 whose rows open the same detail screen. Tab 3 shows
		// the map routes and hides the list.
		click(w, R.id.tv_tab2);
		waitFor("the list", () -> count(list) == 4 && list.isShown() && !grid.isShown());
		assertEquals("the hidden grid is told that its list changed", count(grid), grid.getCount());
		tap(list, 0);
		assertEquals("玩转温江", next(ZXXQDetailActivity.class).getIntent().getStringExtra("NAME"));
		click(w, R.id.tv_tab3);
		assertTrue(w.findViewById(R.id.mapRoutes).isShown());
		assertFalse(list.isShown());
		click(w, R.id.tv_tab1);
		// Going back to tab 1 shows the 10-item grid again, with its rows laid out.
		waitFor("the grid again", () -> count(grid) == 10 && grid.getChildCount() > 0);
	}

	@Test
	public void webPageLoadsItsUrlOrHtmlAndTheCallBackLinkClosesIt() throws Exception {
		WZWFunActivity w = open(R.id.wzw_fun, WZWFunActivity.class);
		click(w, R.id.tv_tab3);
		WebViewActivity page = next(WebViewActivity.class);
		assertEquals("金温江", text(page, R.id.tv_center_title));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Tab 3 of the e-government screen opens WebViewActivity. Reaching 100% progress hides its
		// progress bar.
		assertEquals("http://m.weibo.cn/u/1000000001", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(page.findViewById(R.id.progressBar).isShown());
		// An ordinary link is loaded in place, and the client returns true to say it handled the
		// link. The wjnews call_back_url link finishes the page instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, FILES + "page.html"));
		assertEquals(FILES + "page.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wjnews://call_back_url?orderId=1");
		assertTrue(page.isFinishing());

		// With a DATA extra, the page loads that HTML as data rather than a URL, titled by NAME.
		Intent html = new Intent(app(), WebViewActivity.class).putExtra("NAME", "缴费").putExtra("DATA", "<p>支付</p>");
		WebViewActivity pay = launch(WebViewActivity.class, html);
		assertEquals("<p>支付</p>", shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void plainPlayerPlaysTheVideoOfItsIntentAndClosesAtTheEndOrOnError() throws Exception {
		Intent intent = new Intent(app(), VideoPlayActivity.class).putExtra("videoPath", FILES + "video.mp4");
		VideoPlayActivity p = launch(VideoPlayActivity.class, intent);
		ShadowVideoView video = shadowOf((android.widget.VideoView) p.findViewById(R.id.videoView));
		assertEquals(FILES + "video.mp4", video.getVideoPath());
		// Preparing starts the VideoView at once. Completion shows a toast and finishes the
		// screen.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnCompletionListener().onCompletion(null);
		assertEquals("视频播放完成", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());

		// a stream's play button pauses it and then plays on from where it was
		VideoPlayActivity live = launch(VideoPlayActivity.class, new Intent(app(), VideoPlayActivity.class).putExtra("videoPath", FILES + "live.m3u8"));
		// For the live.m3u8 stream, the play button pauses, and a second tap starts playback
		// again.
		ShadowVideoView stream = shadowOf((android.widget.VideoView) live.findViewById(R.id.videoView));
		stream.getOnPreparedListener().onPrepared(null);
		click(live, R.id.play_btn);
		assertEquals(ShadowVideoView.PAUSE, stream.getCurrentVideoState());
		click(live, R.id.play_btn);
		assertEquals(ShadowVideoView.START, stream.getCurrentVideoState());

		VideoPlayActivity bad = launch(VideoPlayActivity.class, intent);
		// Any playback error shows the load-failure toast and finishes the screen. The first
		// intent is reused here.
		shadowOf((android.widget.VideoView) bad.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
	}
}
