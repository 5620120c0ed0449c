/*
 * Drives the app's service screens through Robolectric: utility payment, the violation query, the
 * pay-point map, house hunting, bargains, the member zone and job hunting. It uses the base
 * class's launch, tile, next, click, type, text and waitFor helpers. Activities the code starts
 * queue up on the shadow application and are taken off one at a time by started() or next(), so
 * each test must consume intents in the order the screens fire them. The local helpers wrap
 * shadows. dialog reads the latest dialog and taps a button, pick clicks a row of the latest popup
 * list, and row renders one adapter row. Where a test must change the UI while a reply is pending,
 * it holds the server object's monitor.
 */
package com.alvenia.wenjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.ui.activity.*;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 水电气交通, 缴费, 违章查询, 缴费点地图, 淘房, 淘相因, 会员专区, 找工作 */
public class ServicesTest extends AppTestBase {

	/**
	 * Package name the payment tests install a fake package and launcher activity under.
	 */
	private static final String ALIPAY = "com.eg.android.AlipayGphone";

	private static void login(String user, String password) {
		// Logs in through the real login screen, so the session is set up the same way the app
		// does it.
		LoginActivity a = launch(LoginActivity.class);
		type(a, R.id.register_username, user);
		type(a, R.id.register_password, password);
		click(a, R.id.btn_login);
		waitFor("the login", SessionContext::isLogin);
		// getNextStartedActivity removes what it returns, so this empty loop drains every intent
		// queued during login. Without it, a later started() would get the login's follow-up
		// screen instead of the one under test.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	/** The latest dialog's message, after tapping its right (or single) button or else its left one. */
	private static String dialog(boolean right) {
		// The assertion fails if the latest dialog has already been dismissed, so the caller must
		// open a dialog first. The text is read before the tap because tapping may close the
		// dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String msg = dialogText();
		dialogButton(right ? R.id.dialog_btn_right : R.id.dialog_btn_left);
		return msg;
	}

	private static Intent started() {
		// Consumes one queued intent and returns null when none is queued.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void utilitiesOfferAlipayOrItsDownloadAndOpenTheMapAndTheViolationForm() throws Exception {
		SDQJTFunActivity a = tile(R.id.xdqjt_fun, SDQJTFunActivity.class);
		click(a, R.id.tv_sfjf);
		// With no payment app installed, the left button starts the download link and a toast
		// confirms it.
		assertEquals("您还没有安装支付宝，请安装后再进行操作？", dialog(false));
		assertEquals("http://d.alipay.com/", started().getDataString());
		assertEquals("已经打开支付宝链接，请下载完成后安装", ShadowToast.getTextOfLatestToast());

		// Registering the package, plus a MAIN/LAUNCHER filter on its activity, lets the package
		// manager resolve a launch intent. The next tile then asks to open the app, and the left
		// button starts main.
		PackageInfo pi = new PackageInfo();
		pi.packageName = ALIPAY;
		pi.versionName = "9.9";
		shadowOf(app().getPackageManager()).installPackage(pi);
		ComponentName main = new ComponentName(ALIPAY, ALIPAY + ".Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, f);
		click(a, R.id.tv_trqjf);
		assertEquals("您确定要启动支付宝进行缴费吗？", dialog(false));
		assertEquals(main, started().getComponent());

		// The smart-meter tile starts the map with isSDQ true. The violation tile opens
		// PayCostActivity with type 3.
		click(a, R.id.layout_znbyhjf);
		assertTrue(started().getBooleanExtra("isSDQ", false));
		click(a, R.id.tv_wzcx);
		assertEquals(3, next(PayCostActivity.class).getIntent().getIntExtra("type", 0));
	}

	@Test
	public void aBillIsPaidThroughThePaymentPageOfANewUnpaidOrder() throws Exception {
		// Bill payment needs a session, so this test logs in first.
		login("13800000000", "123456");
		click(tile(R.id.xdqjt_fun, SDQJTFunActivity.class), R.id.layout_ctsfbjf);
		PayCostActivity a = next(PayCostActivity.class);
		// The form arrives prefilled with the account number. An empty amount is refused with a
		// toast, and 56.5 leads on to WebViewActivity.
		assertEquals("SF0001", text(a, R.id.tv_number));
		click(a, R.id.btn_sbmit);
		assertEquals("缴费金额不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.tv_money, "56.5");
		click(a, R.id.btn_sbmit);
		WebViewActivity w = next(WebViewActivity.class);
		assertEquals("水费缴费", text(w, R.id.tv_center_title));
		// The web view is given HTML that carries a url= link. The regex takes the first http
		// address up to the next quote, and the fetched page must show the number, the amount and
		// the pay button.
		String html = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		Matcher m = Pattern.compile("url=(http[^\"]+)").matcher(html);
		assertTrue(html, m.find());
		String page = get(m.group(1));
		assertTrue(page, page.contains("SF0001") && page.contains("¥56.5") && page.contains("确认支付"));
	}

	@Test
	public void theViolationQueryShowsTheCarAndItsViolationsOrWhatIsWrong() throws Exception {
		click(tile(R.id.xdqjt_fun, SDQJTFunActivity.class), R.id.tv_wzcx);
		PayCostActivity form = next(PayCostActivity.class);
		type(form, R.id.tv_number, "1234");
		click(form, R.id.btn_sbmit);
		// A 4-character plate is refused with a toast; five characters pass. The second field
		// takes a number for which 123456 returns results and 654321 an error.
		assertEquals("请输入5位的车牌号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.tv_number, "12345");
		type(form, R.id.tv_money, "123456");
		click(form, R.id.btn_sbmit);
		JiaoTongDetailActivity d = next(JiaoTongDetailActivity.class);
		ListView list = (ListView) d.findViewById(R.id.list_view);
		// The query answers asynchronously, so the adapter count is polled until both violations
		// are in.
		waitFor("the violations", () -> list.getAdapter().getCount() == 2);
		assertEquals("车牌号:川A12345", text(d, R.id.tv_title2));
		assertEquals("是否违章:有违章", text(d, R.id.tv_title4));
		assertEquals("违反禁令标志指示", row(list, 0, R.id.list_item_tv1));

		type(form, R.id.tv_money, "654321");
		click(form, R.id.btn_sbmit);
		// The form activity is still alive, so a second submit from it opens a new detail screen.
		JiaoTongDetailActivity wrong = next(JiaoTongDetailActivity.class);
		waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof CustomDialogUtil);
		// dialog(true) taps the right button. The detail screen finishing afterwards returns the
		// user to the form.
		assertEquals("车架号输入有误，请核对后重新输入", dialog(true));
		assertTrue("确定 goes back to the form", wrong.isFinishing());
	}

	@Test
	public void thePayPointMapShowsEachKindsPointsTheirDetailsAndTheUsersLocation() throws Exception {
		// The last known network location is set before the map opens, so the user's position
		// drawn on the map must match 30.68.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.68);
		fix.setLongitude(103.83);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		click(tile(R.id.xdqjt_fun, SDQJTFunActivity.class), R.id.layout_znbyhjf);
		MapSmartMeterActivity a = next(MapSmartMeterActivity.class);
		assertEquals("智能表用户缴费点", text(a, R.id.tv_center_title));
		BaiduMap map = map(a);
		// Markers come from the server reply, so they are polled until all six are present.
		waitFor("the pay points", () -> map.getMarkers().size() == 6);
		assertEquals(30.68, map.getLocationData().latitude, 1e-6);
		// Clicking the third marker shows its window. Clicking the window must remove it from the
		// map again.
		map.performMarkerClick(map.getMarkers().get(2));
		TextView window = infoWindow(a);
		assertEquals("温江自来水公司营业厅\n地址：温江区江安路30号 电话：028-82715001", window.getText().toString());
		window.performClick();
		assertNull(map.getInfoWindow());
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	private static TextView infoWindow(Activity a) {
		// The window's TextView is taken as the MapView's last child, which assumes the window is
		// added after every other child.
		MapView v = (MapView) a.findViewById(R.id.bmapView);
		assertNotNull(map(a).getInfoWindow());
		return (TextView) v.getChildAt(v.getChildCount() - 1);
	}

	/** The map opened at one place: a single marker there, whose window leads back. */
	private static void checkPlaceMap(double lat) throws Exception {
		// Each place map must be titled, carry one marker at the given latitude within 1e-4, and
		// finish when its window is clicked, returning to the screen that opened it.
		MapSmartMeterActivity m = next(MapSmartMeterActivity.class);
		assertEquals("查看地图", text(m, R.id.tv_center_title));
		assertEquals(1, map(m).getMarkers().size());
		assertEquals(lat, map(m).getMarkers().get(0).getPosition().latitude, 1e-4);
		map(m).performMarkerClick(map(m).getMarkers().get(0));
		TextView w = infoWindow(m);
		assertEquals("查看详情", w.getText().toString());
		w.performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void houseHuntingListsPagesAndShowsAHousesDetail() throws Exception {
		TFFunActivity a = tile(R.id.tf_fun, TFFunActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// The first page holds 10 houses. The banner title is polled separately because it loads
		// apart from the list.
		waitFor("the houses", () -> list.getAdapter().getCount() == 10);
		waitFor("the banner", () -> "恒大城 精装洋房".equals(text(a, R.id.gallery_title)));
		pullUp(a.findViewById(R.id.scroll_view));
		// A pull up loads the next page, which adds two houses for 12 in all.
		waitFor("the next page", () -> list.getAdapter().getCount() == 12);
		View row = list.getAdapter().getView(0, null, list);
		// House 11 is rendered into the recycled view of row 0. Its price must come out blank, so
		// the adapter clears fields a house lacks instead of keeping row 0's.
		View bare = list.getAdapter().getView(11, list.getAdapter().getView(0, null, list), list);
		assertEquals("a house without details in a reused row", "", text(bare, R.id.tv_price));
		assertEquals("洋房", ((TextView) row.findViewById(R.id.tv_BuildingCategory)).getText().toString());
		row.findViewById(R.id.tv_lockmap).performClick();
		checkPlaceMap(30.6901);

		row.performClick();
		TFDetailsActivity d = next(TFDetailsActivity.class);
		waitFor("the detail", () -> text(d, R.id.tv_title).length() > 0);
		assertEquals("温江区光华大道三段", text(d, R.id.tv_site));
		assertEquals("7800 元/平方", text(d, R.id.tv_price));
		ListView phones = (ListView) d.findViewById(R.id.listview);
		assertEquals(2, phones.getAdapter().getCount());
		// The second phone row's call button must start ACTION_CALL with that row's number.
		phones.getAdapter().getView(1, null, phones).findViewById(R.id.tv_call).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-82714002", call.getDataString());
		// Tapping collect must store the house in DBUtil under type 1 and its id. The right title
		// button then shows an alert dialog.
		click(d, R.id.tv_collect_title_layout);
		assertTrue(DBUtil.isHaved(1, "150101"));
		click(d, R.id.tv_right_title_layout);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(d, R.id.tv_map);
		checkPlaceMap(30.6901);
	}

	/** Scrolls the pull view's content to its end and drags it up. */
	private static void pullUp(View v) {
		// Scrolling the inner view to 100000 clamps at its bottom, so the upward drag starts with
		// the content at its end and counts as a pull up.
		View inner = ((PullToRefreshBase<?>) v).getRefreshableView();
		inner.scrollTo(0, 100000);
		// The drag starts 10 px above the bottom and moves 300 px up, which needs the view to be
		// laid out already.
		float y = v.getHeight() - 10;
		drag(v, y, y - 300);
	}

	@Test
	public void bargainsSortFilterByMerchantSwitchToPromotionsAndShowAProduct() throws Exception {
		TXYFunActivity a = tile(R.id.txy_fun, TXYFunActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		waitFor("the newest sale products", () -> "床上四件套".equals(row(list, 0, R.id.tv_title)));
		assertEquals("5.7折", row(list, 0, R.id.tv_discount));
		// Tab3 is tapped twice before item 1 of its popup is picked. That ordering is expected to
		// put the lowest discount first.
		click(a, R.id.tv_tab3);
		click(a, R.id.tv_tab3);
		pick(1);
		waitFor("the lowest discount first", () -> "羊毛围巾".equals(row(list, 0, R.id.tv_title)));
		// Tab2's popup lists merchants. Picking one narrows the list to its 4 products and shows
		// its name on the tab.
		click(a, R.id.tv_tab2);
		waitFor("the merchants", () -> popupShown());
		pick(1);
		waitFor("one merchant's products", () -> list.getAdapter().getCount() == 4);
		assertEquals("温江百货大楼", text(a, R.id.tv_tab2));
		list.getAdapter().getView(0, null, list).performClick();
		TXYDetailActivity d = next(TXYDetailActivity.class);
		waitFor("the product", () -> "羊毛围巾".equals(text(d, R.id.tv_title)));
		assertEquals("5.6折", text(d, R.id.tv_type));
		assertTrue(text(d, R.id.tv_sj_info).startsWith("温江百货大楼"));

		// The same two taps and pick on tab1 switch to that merchant's promotions, 3 rows naming
		// it.
		click(a, R.id.tv_tab1);
		click(a, R.id.tv_tab1);
		pick(1);
		waitFor("the merchant's promotions", () -> list.getAdapter().getCount() == 3 && row(list, 0, R.id.tv_title).contains("百货大楼"));

		// The merchant screen is launched directly with matching ID and NAME extras.
		Intent i = new Intent(app(), TXYMerchantGoodsListActivity.class).putExtra("ID", "花园超市").putExtra("NAME", "花园超市");
		TXYMerchantGoodsListActivity m = launch(TXYMerchantGoodsListActivity.class, i);
		ListView goods = (ListView) m.findViewById(R.id.list_view);
		waitFor("its goods", () -> goods.getAdapter().getCount() == 3);
		click(m, R.id.tv_tab2);
		waitFor("its promotions", () -> goods.getAdapter().getCount() == 3 && row(goods, 0, R.id.tv_title).startsWith("花园超市"));
		// the promotions' pull-down answers after the switch back to goods (the stand-in holds the goods)
		drag(m.findViewById(R.id.scroll_view), 10, 400);
		while (busy(m))
			Thread.sleep(10);
		// Holding the server's monitor keeps any reply from arriving while tab1 is tapped and the
		// main looper idled. The list must be empty at that moment, so a late promotions answer is
		// never shown as goods. It refills with three goods once the lock is released.
		synchronized (server) {
			m.findViewById(R.id.tv_tab1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("the promotions are not shown as goods", 0, goods.getAdapter().getCount());
		}
		waitFor("its goods again", () -> goods.getAdapter().getCount() == 3);
	}

	@Test
	public void memberZoneListsNearbyOffersAndGivesCouponsToVipsOnly() throws Exception {
		// Saved coordinates give the member list a position to measure offer distances from.
		SharedPreferenceUtil.getInstance().setString(Const.LOCATION_LAT, "30.68");
		SharedPreferenceUtil.getInstance().setString(Const.LOCATION_LON, "103.83");
		HYZQFunActivity a = tile(R.id.hyzq_fun, HYZQFunActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// Waiting for !busy makes sure the first page has fully finished before the pull starts
		// another.
		waitFor("the first tab's offers", () -> list.getAdapter().getCount() == 10 && !busy(a));
		// a tab tapped while the next page loads (the stand-in holds it) shows that tab's offers
		synchronized (server) {
			// Inside the lock the next page cannot be answered, so busy is true when tab2 is
			// tapped. Afterwards the list must show tab2's 4 offers, not the late page.
			pullUp(a.findViewById(R.id.scroll_view));
			assertTrue("the next page is loading", busy(a));
			a.findViewById(R.id.tv_tab2).performClick();
		}
		waitFor("the member-day offers", () -> list.getAdapter().getCount() == 4 && row(list, 0, R.id.tv_title).startsWith("会员"));
		// Two taps on tab1 open the subcategory popup, and picking item 2 lists its 4 offers.
		click(a, R.id.tv_tab1);
		click(a, R.id.tv_tab1);
		waitFor("the subcategories", () -> popupShown());
		pick(2);
		waitFor("the leisure offers", () -> list.getAdapter().getCount() == 4);
		assertEquals("悦动健身 月卡", row(list, 0, R.id.tv_title));
		// Distance is shown as a band rather than in metres.
		assertEquals("5254 m away", "小于6km", row(list, 0, R.id.tv_distance));

		click(a, R.id.tv_right_title_layout);
		// The popup's left entry opens the location map centred on the saved latitude.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ly_left).performClick();
		assertEquals(30.68, map(next(MapLocationActivity.class)).getLocationData().latitude, 1e-6);
		// The right entry needs a session. The dialog's left button opens login with mNextActivity
		// naming MemberCenterActivity.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ly_right).performClick();
		assertEquals("您还未登录，请登录后再查看", dialog(false));
		assertEquals(MemberCenterActivity.class.getName(), started().getStringExtra("mNextActivity"));

		login("13800000000", "123456");
		// Logged in as the first account, the coupon button answers with the upgrade dialog.
		list.getAdapter().getView(0, null, list).performClick();
		HYZQDetailsActivity d = next(HYZQDetailsActivity.class);
		waitFor("the offer", () -> text(d, R.id.tv_merchantName).length() > 0);
		assertEquals("名称：　悦动健身", text(d, R.id.tv_merchantName));
		assertEquals("会员8折", text(d, R.id.tv_yhj));
		click(d, R.id.tv_tel);
		assertEquals("tel:028-82712003", started().getDataString());
		click(d, R.id.tv_map);
		checkPlaceMap(30.6967);
		click(d, R.id.btn_sqyhm);
		assertEquals("请升级成vip会员,再申请优惠码", dialog(true));

		// Clearing mUser ends the session. The coupon button then leads to login, and the second
		// account comes back to a new detail screen where the coupon request succeeds.
		SessionContext.mUser = null;
		click(d, R.id.btn_sqyhm);
		dialog(false);
		LoginActivity l = next(LoginActivity.class);
		type(l, R.id.register_username, "13900000000");
		type(l, R.id.register_password, "654321");
		click(l, R.id.btn_login);
		HYZQDetailsActivity vip = next(HYZQDetailsActivity.class);
		waitFor("the offer", () -> text(vip, R.id.tv_merchantName).length() > 0);
		click(vip, R.id.btn_sqyhm);
		waitForToast("优惠码申请成功，请在会员中心的消息记录中查收");
		// The new coupon must head the order list, marked unused.
		ListView orders = ((PullToRefreshListView) launch(OrderListActivity.class).findViewById(R.id.list_view)).getRefreshableView();
		waitFor("the coupon order", () -> "悦动健身 月卡".equals(row(orders, 0, R.id.list_item_tv1)));
		assertEquals("未使用优惠劵", row(orders, 0, R.id.list_item_tv3));

		// The original list screen, still open underneath, must still switch tabs correctly.
		click(a, R.id.tv_tab2);
		waitFor("the member-day offers", () -> list.getAdapter().getCount() == 4 && row(list, 0, R.id.tv_title).startsWith("会员"));
	}

	@Test
	public void jobHuntingSearchesJobsKeepsAResumeWithItsAvatarAndSendsIt() throws Exception {
		ZGZFunActivity a = tile(R.id.zgz_fun, ZGZFunActivity.class);
		ListView jobs = ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
		waitFor("the companies", () -> jobs.getAdapter().getCount() == 10);
		// The title button opens a search popup. Searching a job keyword leaves the one company
		// that offers it.
		click(a, R.id.tv_right_title);
		View search = shadowOf(app()).getLatestPopupWindow().getContentView();
		((TextView) search.findViewById(R.id.et_comp)).setText("会计");
		search.findViewById(R.id.tv_search).performClick();
		waitFor("the accountant's company", () -> jobs.getAdapter().getCount() == 1);
		assertEquals("温江百货大楼", row(jobs, 0, R.id.tv_company));
		jobs.getAdapter().getView(0, null, jobs).performClick();
		ZGZDetailsActivity d = next(ZGZDetailsActivity.class);
		ListView dl = (ListView) d.findViewById(R.id.listview);
		waitFor("the company's jobs", () -> dl.getAdapter().getCount() == 2);
		View job = dl.getAdapter().getView(0, null, dl);
		assertEquals("(6人,不限)", text(job, R.id.tv_other));
		// The second job is rendered into the first job's row and its extra text must be blank, so
		// missing fields are cleared rather than kept.
		assertEquals("a job without head count or sex in a reused row", "", text(dl.getAdapter().getView(1, job, dl), R.id.tv_other));
		// Without a session, the send button offers login and names the details screen as the one
		// to return to.
		click(d, R.id.btn_fjl);
		assertEquals("您还未登录，请登录后再查看", dialog(false));
		assertEquals(ZGZDetailsActivity.class.getName(), started().getStringExtra("mNextActivity"));

		login("13800000000", "123456");
		// With a session but no resume, sending asks for a resume first.
		click(d, R.id.btn_fjl);
		waitForToast("请先填写简历");
		click(a, R.id.tv_tab2);
		type(a, R.id.et_username, "王小明");
		type(a, R.id.et_zy, "会计");
		type(a, R.id.tv_birthday, "1992-03-05");
		// The avatar dialog's left button starts a pick intent. Its result triggers a second
		// started activity, whose result is handed back only after an image has been copied to
		// temp2.jpg in the SD root.
		click(a, R.id.iv_img);
		dialog(false);
		Intent pickIntent = started();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Files.copy(new File("stubs/server/data/files/goods.png").toPath(), new File(MDMUtils.getAppSDRootDir() + "temp2.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(started(), Activity.RESULT_OK, null);
		click(a, R.id.btn_over);
		// The first save sets isResume to 1. Resetting the toast before the second save makes sure
		// the next 保存成功 is a new one.
		waitFor("the new resume", () -> SessionContext.mUser.isResume == 1 && "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_zy, "出纳");
		ShadowToast.reset();
		click(a, R.id.btn_over);
		waitForToast("保存成功");
		click(d, R.id.btn_fjl);
		waitFor("the resume sent", () -> ShadowToast.getTextOfLatestToast().startsWith("请求成功"));

		// Reopening the tile must show the stored resume, the uploaded avatar at width 160, and a
		// date picker set to the birth date. The month is 0-based, hence the +1.
		ZGZFunActivity again = tile(R.id.zgz_fun, ZGZFunActivity.class);
		click(again, R.id.tv_tab2);
		waitFor("the stored resume", () -> "出纳".equals(text(again, R.id.et_zy)));
		assertEquals("王小明", text(again, R.id.et_username));
		ImageView avatar = (ImageView) again.findViewById(R.id.iv_img);
		waitFor("the uploaded avatar", () -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160);
		click(again, R.id.tv_birthday);
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertEquals("1992-3-5", picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());

		// Tab3 holds the notices list, which is checked for its first page of 10.
		click(again, R.id.tv_tab3);
		ListView notices = ((PullToRefreshListView) again.findViewById(R.id.list_view_gg)).getRefreshableView();
		waitFor("the notices", () -> notices.getAdapter().getCount() == 10);
	}

	private static String row(ListView list, int i, int id) {
		// Returns an empty string past the end, so waitFor conditions can poll before the list
		// fills without throwing.
		if (list.getAdapter().getCount() <= i)
			return "";
		// A fresh view is rendered on every call, so recycled rows never affect the text read.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Picks an item of the open popup list. */
	private static void pick(int i) {
		// The latest popup's content must itself be a ListView. The click passes the position as
		// the item id too.
		ListView lv = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes the Scanner read the whole stream as one token. An empty body
			// would make next() throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static boolean popupShown() {
		android.widget.PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		// The popup is null until one has been opened, and false is returned then.
		return p != null && p.isShowing();
	}
}
