/*
 * Exercises the member features end to end against the test server, which is reset before every
 * test. The features are settings, update download, favourites and history, feedback, the message
 * board, messages, orders and push. Most tests reach a screen through the helpers at the bottom.
 * `settings` walks from home through login while logged out, and `memberCentre` logs a user in
 * first. `rows` and `row` read the pull-to-refresh list's adapter directly. `drag` and
 * `scrollToEnd` imitate the finger gestures that refresh a list or load its next page. Several
 * tests also inspect the local database and preferences that the screens write.
 */
package com.alvenia.wenjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.ui.activity.AlertActivity;
import com.alvenia.wenjiang.ui.activity.CollectActivity;
import com.alvenia.wenjiang.ui.activity.FeedbackActivity;
import com.alvenia.wenjiang.ui.activity.LYActivity;
import com.alvenia.wenjiang.ui.activity.LeaveMessageFunActivity;
import com.alvenia.wenjiang.ui.activity.LoginActivity;
import com.alvenia.wenjiang.ui.activity.MainTabActivity;
import com.alvenia.wenjiang.ui.activity.MemberCenterActivity;
import com.alvenia.wenjiang.ui.activity.MessageRecordDetailActivity;
import com.alvenia.wenjiang.ui.activity.MessageRecordListActivity;
import com.alvenia.wenjiang.ui.activity.OrderDetailActivity;
import com.alvenia.wenjiang.ui.activity.OrderListActivity;
import com.alvenia.wenjiang.ui.activity.SettingActivity;
import com.alvenia.wenjiang.ui.activity.UpgradeAlertActivity;
import com.alvenia.wenjiang.ui.activity.ZXXQDetailActivity;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.ui.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/** Member services: settings, update download, favourites and history, feedback, message board, messages, orders, push. */
public class MemberServicesTest extends AppTestBase {

	/** Each job starts from the stand-in's own data. */
	@Before
	public void freshServer() throws Exception {
		restartServer();
	}

	@Test
	public void settingsCheckForUpdateClearTheCacheAndOpenTheirEntries() throws Exception {
		SettingActivity set = settings(launch(MainTabActivity.class));
		click(set, R.id.set_update_check);
		// The version check runs first with the real installed version, then again after
		// `installedVersion("0.9")` lowers it. Only the second check opens the upgrade screen, so
		// the two steps must stay in this order.
		waitForToast("当前版本已经是最新版本");
		installedVersion("0.9");
		click(set, R.id.set_update_check);
		assertTrue(next(UpgradeAlertActivity.class).getIntent().getStringExtra("url").endsWith("/files/wenjiang.apk"));

		click(set, R.id.member_about);
		// The about entry reuses the article screen with its collect button hidden. Opening it
		// adds exactly one entry to the history, which is queried as type 2.
		ZXXQDetailActivity about = next(ZXXQDetailActivity.class);
		assertEquals("关于温江", text(about, R.id.tv_center_title));
		waitFor("the article", () -> text(about, R.id.tv_title).equals("关于温江"));
		assertEquals(View.GONE, about.findViewById(R.id.tv_collect_title_layout).getVisibility());
		assertEquals(1, DBUtil.getContentListByTypeAndPage(2, 1, 15).size());

		click(set, R.id.set_clear_cache);
		// The left dialog button confirms clearing. Afterwards the history is empty and
		// `CONFIG_LIST` reads as the empty default.
		dialogButton(R.id.dialog_btn_left);
		waitForToast("缓存清除成功");
		assertEquals("the history is gone", 0, DBUtil.getContentListByTypeAndPage(2, 1, 15).size());
		assertEquals("", SharedPreferenceUtil.getInstance().getString("CONFIG_LIST", ""));

		click(set, R.id.member_collect);
		// Favourites and history share `CollectActivity`: favourites gets type 1, and history is
		// told apart by its title.
		assertEquals(1, next(CollectActivity.class).getIntent().getIntExtra("type", 0));
		click(set, R.id.member_history);
		assertEquals("历史记录", text(next(CollectActivity.class), R.id.tv_center_title));
		click(set, R.id.set_fk);
		next(FeedbackActivity.class);
	}

	@Test
	public void updateDownloadShowsItsProgressAndRefusesAPackageNotSignedLikeTheApp() throws Exception {
		SettingActivity set = settings(launch(MainTabActivity.class));
		installedVersion("0.9");
		click(set, R.id.set_update_check);
		UpgradeAlertActivity up = next(UpgradeAlertActivity.class);
		// Pressing OK starts the download. The tip shows 0% at once and has reached 100% by the
		// time the failure toast shows, so the whole file was fetched before it was refused.
		up.findViewById(R.id.btn_ok).performClick();
		assertEquals("正在下载：0%", text(up, R.id.tip));
		waitForToast("下载失败");
		assertEquals("正在下载：100%", text(up, R.id.tip));
		assertFalse("the refused package is deleted", new File(MDMUtils.getAppSDRootDir() + "WenJiang.apk").exists());
		// No activity is started, so no installer is opened for the refused package.
		assertTrue("no installer", shadowOf(app()).getNextStartedActivity() == null);
	}

	@Test
	public void favouritesAndHistoryListSavedArticlesPageByPullingUpAndReopenThem() throws Exception {
		MainTabActivity home = launch(MainTabActivity.class);
		Gallery banner = (Gallery) home.findViewById(R.id.top_gallery);
		waitFor("the banner", () -> banner.getCount() > 0);
		banner.performItemClick(null, 0, 0);
		ZXXQDetailActivity article = next(ZXXQDetailActivity.class);
		String id = article.getIntent().getStringExtra("ID");
		waitFor("the article", () -> text(article, R.id.tv_title).length() > 0);
		String title = text(article, R.id.tv_title);
		// The banner article is collected first. The fifteen rows saved after it (ids "90" to
		// "914") push it to index 15, the first row of the second page of 15, because the list
		// shows the newest first.
		click(article, R.id.tv_collect_title_layout);
		for (int i = 0; i < 15; i++) {
			DBUtil.saveCollected(1, ZXXQDetailActivity.class, null, "9" + i, "收藏" + i, "摘要" + i, null);
		}

		SettingActivity set = settings(home);
		click(set, R.id.member_history);
		CollectActivity history = next(CollectActivity.class);
		// History holds only the one article opened here, and its row shows an image.
		waitFor("the history", () -> rows(history) == 1);
		assertEquals(title, text(row(history, 0), R.id.tv_title));
		assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.image).getVisibility());

		click(set, R.id.member_collect);
		CollectActivity fav = next(CollectActivity.class);
		waitFor("the first page", () -> rows(fav) == 15);
		// A pull down first, then a pull up at the list's end: only after both does the next page
		// arrive, giving 15 + 1 = 16 rows.
		drag(fav, 100, 400);
		scrollToEnd(fav);
		drag(fav, 400, 100);
		waitFor("the next page after a pull down and a pull up", () -> rows(fav) == 16);
		View saved = row(fav, 15);
		assertEquals(title, text(saved, R.id.tv_title));
		assertTrue(text(saved, R.id.tv_summary).length() > 0);
		// Tapping the saved row reopens the same article by its ID.
		saved.performClick();
		assertEquals(id, next(ZXXQDetailActivity.class).getIntent().getStringExtra("ID"));
	}

	@Test
	public void feedbackAndLeaveAMessageSendTheTextAndRefuseAnEmptyOne() throws Exception {
		MainTabActivity home = launch(MainTabActivity.class);
		click(settings(home), R.id.set_fk);
		FeedbackActivity fb = next(FeedbackActivity.class);
		// Sending empty text only shows a toast. After text is typed, the send succeeds and a
		// dialog confirms it.
		click(fb, R.id.feedback_btn);
		waitForToast("请输入您的反馈内容");
		type(fb, R.id.feedback_content, "希望增加公交查询");
		click(fb, R.id.feedback_btn);
		waitFor("the success dialog", () -> "您已经成功反馈".equals(dialogText()));

		click(home, R.id.ly_fun);
		// A guest tapping the message tile gets a dialog, and its left button leads to login.
		// After logging in, the leave-message screen opens.
		dialogButton(R.id.dialog_btn_left);
		LeaveMessageFunActivity lm = logIn(next(LoginActivity.class), "13800000000", "123456", LeaveMessageFunActivity.class);
		click(lm, R.id.leave_message_btn);
		waitForToast("请输入您的留言内容");
		type(lm, R.id.leave_message_content, "路灯坏了");
		click(lm, R.id.leave_message_btn);
		waitFor("the success dialog", () -> "您已经成功留言".equals(dialogText()));
	}

	@Test
	public void messageBoardShowsRepliesLoadsOlderMessagesAndSendsWhileLoading() throws Exception {
		click(memberCentre(), R.id.member_ly);
		LYActivity ly = next(LYActivity.class);
		// newest ten of twelve, oldest on top; b5 and b8 have replies, each shown after the user's message
		waitFor("the newest page", () -> rows(ly) == 12 && !busy(ly));
		assertEquals("小区门口的垃圾桶需要增加。", text(row(ly, 2), R.id.tv_chatcontent));
		View reply = row(ly, 3);
		assertEquals("已通知街道办处理。", text(reply, R.id.tv_chatcontent));
		assertEquals("the reply's time shows", View.VISIBLE, reply.findViewById(R.id.timestamp).getVisibility());
		assertEquals("2015-06-08 16:00:00", text(reply, R.id.timestamp));

		// a message sent while the older page loads (the stand-in answers nothing while the test holds it)
		synchronized (server) {
			drag(ly, 100, 400);
			assertTrue("the older page is loading", busy(ly));
			type(ly, R.id.et_sndMsg, "谢谢回复");
			ly.findViewById(R.id.btn_sendMsg).performClick();
			assertEquals(View.VISIBLE, row(ly, rows(ly) - 1).findViewById(R.id.pb_sending).getVisibility());
		}
		// (if the send reaches the stand-in first, the older page repeats one row: startIndex counts only loaded rows)
		waitFor("the older page", () -> text(row(ly, 0), R.id.tv_chatcontent).equals("建议在北林绿道增设自行车租赁点。"));
		View sent = row(ly, rows(ly) - 1);
		assertEquals("谢谢回复", text(sent, R.id.tv_chatcontent));
		waitFor("the message sent", () -> row(ly, rows(ly) - 1).findViewById(R.id.pb_sending).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(ly, rows(ly) - 1).findViewById(R.id.msg_status).getVisibility());

		// A text of 501 characters is sent, and it ends with the error mark shown on the last row.
		type(ly, R.id.et_sndMsg, new String(new char[501]).replace('\0', '长'));
		click(ly, R.id.btn_sendMsg);
		waitFor("the refusal", () -> row(ly, rows(ly) - 1).findViewById(R.id.msg_status).getVisibility() == View.VISIBLE);
	}

	@Test
	public void messagesListAndShowAMessageWithItsMerchantOrWithoutWhenItsProductFails() throws Exception {
		click(memberCentre(), R.id.member_message_record);
		MessageRecordListActivity list = next(MessageRecordListActivity.class);
		// Four messages are listed, and the first is the one with a merchant.
		waitFor("the messages", () -> rows(list) == 4);
		assertEquals("会员专区新品推荐", text(row(list, 0), R.id.tv_title));

		row(list, 0).performClick();
		MessageRecordDetailActivity d = next(MessageRecordDetailActivity.class);
		waitFor("the merchant", () -> d.findViewById(R.id.merchant_layout).getVisibility() == View.VISIBLE);
		assertEquals("会员专区新品推荐", text(d, R.id.tv_title));
		assertEquals("名称：　老房子餐厅", text(d, R.id.tv_merchantName));
		assertEquals("电话：　028-82712001", text(d, R.id.tv_tel));
		assertEquals("折扣：　会员8.5折", text(d, R.id.tv_summary));

		// its product is gone from the stand-in: the message still shows, without the merchant
		row(list, 3).performClick();
		MessageRecordDetailActivity gone = next(MessageRecordDetailActivity.class);
		waitForToast("商品不存在");
		assertEquals("春季会员促销回顾", text(gone, R.id.tv_title));
		assertEquals(1, ((ViewGroup) gone.findViewById(R.id.layoutDetail)).getChildCount());
		assertEquals(View.GONE, gone.findViewById(R.id.merchant_layout).getVisibility());
	}

	@Test
	public void ordersListPageByPullingUpAndShowAnOrder() throws Exception {
		click(memberCentre(), R.id.member_order_record);
		OrderListActivity list = next(OrderListActivity.class);
		// The first page holds ten orders, and one pull up at the end brings the remaining two (12
		// in all).
		waitFor("the first page", () -> rows(list) == 10 && !busy(list));
		View first = row(list, 0);
		assertEquals("老房子餐厅 家庭宴", text(first, R.id.list_item_tv1));
		assertEquals("未使用优惠劵", text(first, R.id.list_item_tv3));
		scrollToEnd(list);
		drag(list, 400, 100);
		waitFor("the second page", () -> rows(list) == 12);

		View unpaid = row(list, 5);
		// The list shows the amount as "¥98", while the detail shows "¥98.0".
		assertEquals("¥98", text(unpaid, R.id.list_item_tv2));
		unpaid.performClick();
		OrderDetailActivity d = next(OrderDetailActivity.class);
		waitFor("the order", () -> text(d, R.id.tv_title).equals("电费"));
		assertEquals("订单号:WJ201505200007", text(d, R.id.detail_tv3));
		assertEquals("订单状态:未支付", text(d, R.id.detail_tv4));
		assertEquals("订单金额:¥98.0", text(d, R.id.detail_tv5));
	}

	@Test
	public void anOrderWithoutAStatusShowsNoneInAReusedRow() throws Exception {
		// This second user has exactly two orders, the second one without a status.
		click(memberCentre("13900000000", "654321"), R.id.member_order_record);
		OrderListActivity list = next(OrderListActivity.class);
		waitFor("the orders", () -> rows(list) == 2 && !busy(list));
		ListView lv = pull(list).getRefreshableView();
		// The row built for position 0 is passed as the recycled view for position 1. The empty
		// `list_item_tv3` shows that the first order's status text is overwritten, not kept.
		View reused = lv.getAdapter().getView(1, row(list, 0), lv);
		assertEquals("电费", text(reused, R.id.list_item_tv1));
		assertEquals("", text(reused, R.id.list_item_tv3));
	}

	@Test
	public void aPushedMessageIsANotificationInTheBackgroundAndAnAlertInFrontBothOpeningItsDetail() throws Exception {
		String push = "{\"messageId\":\"2\",\"userId\":\"1\",\"title\":\"会员活动通知\",\"summary\":\"本周末花博园会员日\"}";
		// With no activity in front, each push becomes a notification. Two pushes with ids "2" and
		// "3" must give two notifications.
		JPushInterface.deliverMessage(app(), push);
		JPushInterface.deliverMessage(app(), push.replace("\"2\"", "\"3\""));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notifications", () -> shadowOf(nm).size() == 2);
		Set<String> opened = new HashSet<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MessageRecordDetailActivity.class.getName(), open.getComponent().getClassName());
			opened.add(open.getStringExtra("id"));
		}
		// The ids collected from the notifications' intents must be distinct, so each notification
		// opens its own message.
		assertEquals("each notification opens its own message", new HashSet<String>(Arrays.asList("2", "3")), opened);

		// With the member centre in front, the same push shows an alert whose text is the push's
		// summary. Its left button opens the detail and finishes the alert.
		memberCentre();
		JPushInterface.deliverMessage(app(), push);
		AlertActivity alert = next(AlertActivity.class);
		assertEquals("本周末花博园会员日", dialogText());
		dialogButton(R.id.dialog_btn_left);
		MessageRecordDetailActivity d = next(MessageRecordDetailActivity.class);
		waitFor("the message", () -> text(d, R.id.tv_title).equals("会员活动通知"));
		assertTrue(alert.isFinishing());

		// a connectivity change restarts a stopped push only while the user wants push
		JPushInterface.stopPush(app());
		SharedPreferenceUtil.getInstance().setBoolean("PUSH_ENABLE", false);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The condition is already true, and it only gives the queued broadcast a turn to be
		// handled before the check.
		waitFor("the broadcast", () -> true);
		assertTrue(JPushInterface.isPushStopped(app()));
		SharedPreferenceUtil.getInstance().setBoolean("PUSH_ENABLE", true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("push restarted", () -> !JPushInterface.isPushStopped(app()));
	}

	// ------------------------------------------------------------------ helpers

	/** Home's title button (logged out), then the login screen's settings button. */
	private static SettingActivity settings(MainTabActivity home) throws Exception {
		// The two clicks only reach settings while logged out: the title button leads to login,
		// and login's title button leads to settings.
		click(home, R.id.tv_right_title_layout);
		click(next(LoginActivity.class), R.id.tv_right_title_layout);
		return next(SettingActivity.class);
	}

	/** The member centre of user 1. */
	private static MemberCenterActivity memberCentre() throws Exception {
		return memberCentre("13800000000", "123456");
	}

	/** The installed app's version, as the package manager reports it. */
	private static void installedVersion(String v) throws Exception {
		// The app's own package info is reinstalled with a new `versionName`, so later lookups
		// report that version.
		PackageInfo pi = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
		pi.versionName = v;
		shadowOf(app().getPackageManager()).installPackage(pi);
	}

	private static PullToRefreshListView pull(Activity a) {
		// Every list screen used here keeps its pull-to-refresh list under the same `list_view`
		// id.
		return (PullToRefreshListView) a.findViewById(R.id.list_view);
	}

	private static int rows(Activity a) {
		ListView lv = pull(a).getRefreshableView();
		// Counts 0 while no adapter is set, so `waitFor` can poll before the list has loaded.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/** The row the list's adapter makes for position. */
	private static View row(Activity a, int position) {
		ListView lv = pull(a).getRefreshableView();
		// A null recycled view makes the adapter build a fresh row, not return the one on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void scrollToEnd(Activity a) {
		ListView lv = pull(a).getRefreshableView();
		// Selects the last row and waits until it is visible, so the upward drag that follows
		// counts as a pull at the list's end.
		lv.setSelection(lv.getCount() - 1);
		waitFor("the list's end", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
	}

	/** A finger drag on the list from fromY to toY. */
	private static void drag(Activity a, float fromY, float toY) {
		// A drag with fromY below toY pulls down to refresh, and one with fromY above toY pulls up
		// for the next page.
		drag(pull(a), fromY, toY);
	}
}
