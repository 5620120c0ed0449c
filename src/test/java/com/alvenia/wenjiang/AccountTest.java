/*
 * Drives the account screens end to end under Robolectric, as a user would, against a
 * BackendServer that is restarted before every test. Sign-ins, the VIP upgrade, registrations and
 * password changes therefore never carry over from one test to the next. Each test works through
 * AppTestBase's click, type, next and logIn helpers, which wait for the screen's pending request
 * and then start whichever activity the app asked for. Results are read back from three places:
 * the views, dialogs and toasts; SessionContext's static user and token; and the values stored
 * through SharedPreferenceUtil. Avatars are also fetched back from the server and compared byte
 * for byte.
 */
package com.alvenia.wenjiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.ui.activity.ChangePasswordActivity;
import com.alvenia.wenjiang.ui.activity.LYActivity;
import com.alvenia.wenjiang.ui.activity.LoginActivity;
import com.alvenia.wenjiang.ui.activity.MainTabActivity;
import com.alvenia.wenjiang.ui.activity.MemberCenterActivity;
import com.alvenia.wenjiang.ui.activity.MemberKnowActivity;
import com.alvenia.wenjiang.ui.activity.MessageRecordListActivity;
import com.alvenia.wenjiang.ui.activity.OrderListActivity;
import com.alvenia.wenjiang.ui.activity.RegisterActivity;
import com.alvenia.wenjiang.ui.activity.SettingActivity;
import com.alvenia.wenjiang.ui.activity.UserDetailActivity;
import com.alvenia.wenjiang.ui.activity.ZHMMActivity;
import com.bramezo.sdk.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

/** Account jobs: login, register, forgotten and changed password, member centre, user details, member notice. */
public class AccountTest extends AppTestBase {

	/**
	 * Both accounts exist on the backend at start. U1 begins as a non-VIP member whose name, coins
	 * and sign-in count the member centre test checks. U2 is already VIP, as
	 * memberNoticeShowsItsText sees at once.
	 */
	private static final String U1 = "13800000000", P1 = "123456", U2 = "13900000000", P2 = "654321";

	/** Each job starts from the stand-in's own data. */
	@Before
	public void freshServer() throws Exception {
		// This runs before every test, including the first in the class, so each test sees the
		// server's initial data even after an earlier test changed a password or signed in.
		restartServer();
	}

	@Test
	public void loginFromHomeRegistersTheDeviceStoresTheUserAndOpensTheMemberCentre() throws Exception {
		// While logged out, home's title button leads to LoginActivity instead of the member
		// centre.
		click(launch(MainTabActivity.class), R.id.tv_right_title_layout);
		LoginActivity login = next(LoginActivity.class);
		// Both the empty-username and the empty-password dialogs are asserted straight after
		// click, with no waitFor. The form therefore checks the username first and the password
		// second, both before any request goes out.
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.register_error_no_usesrname), dialogText());
		type(login, R.id.register_username, U1);
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.register_error_no_password), dialogText());
		type(login, R.id.register_password, "000000");
		click(login, R.id.btn_login);
		// A wrong password does reach the server, whose refusal comes back as a toast and leaves
		// the session logged out.
		waitForToast("用户名或密码错误");
		assertFalse(SessionContext.isLogin());

		// When LoginActivity was reached from home's title button, a good login goes on to
		// MemberCenterActivity. The register test launches LoginActivity directly, and there a
		// login goes to MainTabActivity.
		logIn(login, U1, P1, MemberCenterActivity.class);
		assertTrue(SessionContext.isLogin());
		assertEquals("1", SessionContext.mToken.userId);
		// A successful login stores a device id, the plain password and the auto-login flag. The
		// push alias is written asynchronously to the jpush_stub preferences, which is why it
		// needs a waitFor.
		assertFalse(pref("DEVICE_ID").isEmpty());
		assertEquals(P1, pref("USER_PASS"));
		assertTrue(SharedPreferenceUtil.getInstance().getBoolean("AUTO_LOGIN", false));
		waitFor("the push alias", () -> "1".equals(app().getSharedPreferences("jpush_stub", 0).getString("alias", null)));
	}

	@Test
	public void registerWithAnAvatarThenLogInAsTheNewUser() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_regist);
		RegisterActivity reg = next(RegisterActivity.class);
		// After step one, the submit button shows and the next button is gone, so the second step
		// is on screen.
		fillStepOne(reg, "13700000000");
		assertEquals(View.VISIBLE, reg.findViewById(R.id.register_submit).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.register_next).getVisibility());
		byte[] avatar = pickAvatar(reg, Color.BLUE);
		type(reg, R.id.tv_sb, "SF0100");
		type(reg, R.id.tv_cph, "67890");
		click(reg, R.id.btn_submit);
		// A successful registration finishes RegisterActivity and leaves the new number stored as
		// USER_NAME for the login form.
		waitForToast("注册成功，请登录");
		assertTrue(reg.isFinishing());
		assertEquals("13700000000", pref("USER_NAME"));

		// The password abc123 comes from fillStepOne. The step-two fields typed above come back in
		// the logged-in user's record.
		logIn(login, "13700000000", "abc123", MainTabActivity.class);
		assertEquals("新用户", SessionContext.mUser.nickname);
		assertEquals("SF0100", SessionContext.mUser.waterIdentification);
		assertEquals("67890", SessionContext.mUser.licensePlate);
		assertArrayEquals(avatar, fetch(SessionContext.mUser.avatar));

		// the same number again is refused with the stand-in's message
		click(launch(LoginActivity.class), R.id.tv_regist);
		// Registering the same number again is refused by the server, and the register screen
		// stays open so the user can correct it.
		RegisterActivity again = next(RegisterActivity.class);
		fillStepOne(again, "13700000000");
		click(again, R.id.btn_submit);
		waitForToast("用户名已存在");
		assertFalse(again.isFinishing());
	}

	@Test
	public void forgottenPasswordAsksTheServerForTheNumber() throws Exception {
		click(launch(LoginActivity.class), R.id.tv_forgot_psw);
		ZHMMActivity zhmm = next(ZHMMActivity.class);
		type(zhmm, R.id.et_username, "13700000000");
		click(zhmm, R.id.btn_forgot);
		// An unregistered number gets the server's refusal as a toast, and the screen stays so the
		// same field can be retried.
		waitForToast("该手机号尚未注册");
		type(zhmm, R.id.et_username, U1);
		click(zhmm, R.id.btn_forgot);
		waitForToast("密码已经发送到您的邮箱，请注意查收");
		// Once the server accepts the number, the app moves on to the login screen.
		next(LoginActivity.class);
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
		// memberCentre logs U1 in first, so the change is made by a logged-in user whose password
		// is P1.
		click(memberCentre(U1, P1), R.id.member_modify_pass);
		ChangePasswordActivity cp = next(ChangePasswordActivity.class);
		type(cp, R.id.et_initial_password, "111111");
		type(cp, R.id.et_newpassword, "abcdef");
		type(cp, R.id.et_Confirm_newpassword, "abcdef");
		click(cp, R.id.btn_Confirm);
		// A wrong old password is reported as an error on that EditText rather than as a toast. It
		// is set without any waitFor, so it is decided before the form reaches the server.
		assertEquals("原始密码不正确", String.valueOf(((EditText) cp.findViewById(R.id.et_initial_password)).getError()));
		type(cp, R.id.et_initial_password, P1);
		click(cp, R.id.btn_Confirm);
		waitForToast("密码修改成功，请重新登录");
		// After a successful change the session is sent back to LoginActivity.
		LoginActivity login = next(LoginActivity.class);

		// Only the password is typed because the username field is already filled. The old
		// password P1 is now refused by the server.
		type(login, R.id.register_password, P1);
		click(login, R.id.btn_login);
		waitForToast("用户名或密码错误");
		logIn(login, U1, "abcdef", MainTabActivity.class);
		assertTrue(SessionContext.isLogin());
	}

	@Test
	public void memberCentreShowsTheUserSignsInOnceADayUpgradesOpensItsEntriesAndLogsOut() throws Exception {
		MemberCenterActivity mc = memberCentre(U1, P1);
		// U1's starting record: coins 20, sign-in count 3 and no VIP icon.
		assertEquals("温江市民", text(mc, R.id.member_name));
		assertEquals("20", text(mc, R.id.member_coin));
		assertEquals("3", text(mc, R.id.member_sign_in_num));
		assertEquals("注册时间：2015-01-10", text(mc, R.id.member_register_date));
		assertEquals(View.GONE, mc.findViewById(R.id.member_vip_icon).getVisibility());
		ImageView head = (ImageView) mc.findViewById(R.id.member_head_icon);
		// The head icon starts as the photo_moli placeholder and counts as loaded once its
		// drawable comes from anything else.
		waitFor("the avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.photo_moli);

		// The first sign-in of the day raises the count from 3 to 4. A second one is refused with
		// a toast, and the count stays 4.
		click(mc, R.id.member_sign_in_btn);
		waitFor("the new count", () -> "4".equals(text(mc, R.id.member_sign_in_num)));
		click(mc, R.id.member_sign_in_btn);
		waitForToast("今天已经签到过了");
		assertEquals("4", text(mc, R.id.member_sign_in_num));

		// Upgrading answers with a dialog. The VIP icon then shows and the upgrade entry hides, so
		// it cannot be tapped twice.
		click(mc, R.id.member_vip);
		waitFor("the VIP dialog", () -> "您已经升级为VIP会员，可免费体验一年".equals(dialogText()));
		assertEquals(View.VISIBLE, mc.findViewById(R.id.member_vip_icon).getVisibility());
		assertEquals(View.GONE, mc.findViewById(R.id.member_vip).getVisibility());

		// Each row pairs an entry's view id with the activity its click must start.
		// getNextStartedActivity removes the intent it returns, so every assertion sees only the
		// start caused by its own click. The started screens are never built, so the member centre
		// stays the current screen throughout the loop.
		Object[][] entries = { { R.id.member_message_record, MessageRecordListActivity.class },
				{ R.id.member_order_record, OrderListActivity.class }, { R.id.member_ly, LYActivity.class },
				{ R.id.member_know, MemberKnowActivity.class }, { R.id.tv_right_title_layout, SettingActivity.class },
				{ R.id.member_head_icon, UserDetailActivity.class }, { R.id.member_modify_pass, ChangePasswordActivity.class } };
		for (Object[] e : entries) {
			click(mc, (Integer) e[0]);
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}

		// Quitting logs out, clears the stored password, turns auto-login off and finishes the
		// member centre on its way to the login screen.
		click(mc, R.id.member_quit);
		LoginActivity login = next(LoginActivity.class);
		assertFalse(SessionContext.isLogin());
		// The default of true means this passes only if false was actually written.
		assertFalse(SharedPreferenceUtil.getInstance().getBoolean("AUTO_LOGIN", true));
		assertEquals("the password is not kept once logged out", "", pref("USER_PASS"));
		assertTrue(mc.isFinishing());

		// the stand-in kept the sign-in and the VIP mark, and nothing else changed
		logIn(login, U1, P1, MainTabActivity.class);
		// Here the login screen came from quitting, so logIn ends on MainTabActivity. A freshly
		// launched member centre then reloads U1 from the server, which shows the sign-in and the
		// VIP mark were saved there.
		MemberCenterActivity back = launch(MemberCenterActivity.class);
		waitFor("the VIP mark", () -> back.findViewById(R.id.member_vip_icon).getVisibility() == View.VISIBLE);
		assertEquals("温江市民", text(back, R.id.member_name));
		assertEquals("4", text(back, R.id.member_sign_in_num));
	}

	@Test
	public void pushSwitchStopsAndResumesPushAndTheServerKeepsTheChoice() throws Exception {
		MemberCenterActivity mc = memberCentre(U1, P1);
		CheckBox sw = (CheckBox) mc.findViewById(R.id.set_push_switch);
		// The switch starts checked for U1. Its click stops JPush at once, while PUSH_ENABLE and
		// the server's isAcceptPush change only after the request completes.
		assertTrue(sw.isChecked());
		sw.performClick();
		assertTrue(JPushInterface.isPushStopped(mc));
		// The default of true makes this wait end only once false has really been stored.
		waitFor("PUSH_ENABLE off", () -> !SharedPreferenceUtil.getInstance().getBoolean("PUSH_ENABLE", true));
		// A new member centre reloads the user, so mUser.isAcceptPush shows what the server saved,
		// and the new switch is drawn from that value.
		MemberCenterActivity again = launch(MemberCenterActivity.class);
		waitFor("the server's isAcceptPush 0", () -> SessionContext.mUser.isAcceptPush == 0);
		CheckBox sw2 = (CheckBox) again.findViewById(R.id.set_push_switch);
		assertFalse(sw2.isChecked());
		// Clicking again reverses all three: JPush resumes, PUSH_ENABLE is stored true, and a
		// reload shows isAcceptPush 1.
		sw2.performClick();
		assertFalse(JPushInterface.isPushStopped(mc));
		waitFor("PUSH_ENABLE on", () -> SharedPreferenceUtil.getInstance().getBoolean("PUSH_ENABLE", false));
		launch(MemberCenterActivity.class);
		waitFor("the server's isAcceptPush 1", () -> SessionContext.mUser.isAcceptPush == 1);
	}

	@Test
	public void userDetailsEditsFieldsAndAvatarThatTheMemberCentreShows() throws Exception {
		click(memberCentre(U1, P1), R.id.member_head_icon);
		UserDetailActivity ud = next(UserDetailActivity.class);
		// The form opens with U1's current nickname and water identification.
		assertEquals("温江市民", text(ud, R.id.et_nickname));
		assertEquals("SF0001", text(ud, R.id.et_sb));
		type(ud, R.id.et_nickname, "温江新人");
		type(ud, R.id.et_db, "DF0009");
		type(ud, R.id.et_cph, "54321");
		type(ud, R.id.et_cjh, "999999");
		byte[] avatar = pickAvatar(ud, Color.GREEN);
		click(ud, R.id.btn_change);
		waitForToast("用户信息修改成功");
		// Saving keeps the user logged in and refreshes SessionContext.mUser from the server. The
		// gas identification was never typed, so it keeps its loaded value QF0001.
		assertTrue(SessionContext.isLogin());
		assertEquals("DF0009", SessionContext.mUser.electricityIdentification);
		assertEquals("QF0001", SessionContext.mUser.gasIdentification);
		assertEquals("999999", SessionContext.mUser.engineNumber);
		assertArrayEquals(avatar, fetch(SessionContext.mUser.avatar));

		MemberCenterActivity mc = launch(MemberCenterActivity.class);
		waitFor("the new nickname", () -> "温江新人".equals(text(mc, R.id.member_name)));
		// The member centre tags its head ImageView with the avatar URL it showed, so equality
		// ties the picture on screen to the newly uploaded file.
		assertEquals(SessionContext.mUser.avatar, mc.findViewById(R.id.member_head_icon).getTag());
	}

	@Test
	public void memberNoticeShowsItsText() throws Exception {
		MemberCenterActivity mc = memberCentre(U2, P2);
		// U2 is VIP from the start, with no upgrade needed.
		assertEquals(View.VISIBLE, mc.findViewById(R.id.member_vip_icon).getVisibility());
		click(mc, R.id.member_know);
		MemberKnowActivity mk = next(MemberKnowActivity.class);
		// The notice is loaded as data into a WebView rather than from a URL. That WebView shares
		// the member_know id with the member centre's entry.
		String html = shadowOf((WebView) mk.findViewById(R.id.member_know)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("每日可在会员中心签到一次"));
	}

	// ------------------------------------------------------------------ helpers

	private static void fillStepOne(RegisterActivity reg, String user) {
		// Fills step one with password abc123, which the register test later logs in with, and
		// taps next to reach step two.
		type(reg, R.id.et_username, user);
		type(reg, R.id.et_email, "new@example.com");
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_conf_reg_pwd, "abc123");
		type(reg, R.id.et_nickname, "新用户");
		click(reg, R.id.btn_next);
	}

	/**
	 * Taps the avatar, picks 图库, and answers the activity's own requests as the system would: the
	 * gallery hands back a picture's Uri, the cropper writes its 240x240 result to the output Uri.
	 * Answers the cropped file's bytes.
	 */
	private static byte[] pickAvatar(Activity a, int colour) throws Exception {
		click(a, R.id.iv_img);
		// Picking from the gallery must make the app start ACTION_PICK. The test then plays the
		// gallery by handing a file Uri back through receiveResult.
		dialogButton(R.id.dialog_btn_left);
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image is 60px and the crop 240px, so the bytes returned can only be the
		// crop's.
		File picked = png(new File(app().getCacheDir(), "picked.png"), 60, colour);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The app chooses where the crop goes through the output extra. The test writes the 240px
		// PNG there itself, as the cropper would.
		File out = png(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 240, colour);
		ImageView iv = (ImageView) a.findViewById(R.id.iv_img);
		Object before = iv.getDrawable();
		// The result carries no data, so the app must read the cropped picture from the output Uri
		// it chose.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		assertNotEquals("the crop is shown", before, iv.getDrawable());
		return Files.readAllBytes(out.toPath());
	}

	private static File png(File f, int size, int colour) throws Exception {
		// Makes a square of one colour. PNG is lossless, so the quality of 100 has no effect on
		// the bytes.
		Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bm.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static byte[] fetch(String url) throws Exception {
		// Downloads the whole body at that URL from the running server, for a byte-for-byte
		// comparison with an uploaded file.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String pref(String key) {
		return SharedPreferenceUtil.getInstance().getString(key);
	}
}
