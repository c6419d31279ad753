/*
 * Drives the account screens end to end under Robolectric. It covers logging in, recovering a
 * password by SMS, registering and then editing the account, the personal center's entries and
 * state button, changing password and number, and push settings with the paged message list. Each
 * test starts from a fresh app host and reset stub answers, with no cached account. Results are
 * read from toasts, dialogs, the system AccountManager, the app settings and the stub's users,
 * sessions, sms and codes maps. Server replies arrive off the main thread, so the helpers wait for
 * screen state instead of reading it at once.
 */
package com.alnerio.aclient.smart.sync;

import static com.alnerio.aclient.smart.AppHost.next;
import static com.alnerio.aclient.smart.AppHost.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WapPageActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticatorActivity;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.sync.authenticator.PersoncenterActivity;
import com.alnerio.aclient.smart.sync.authenticator.RegisterActivity;
import com.alnerio.aclient.smart.sync.authenticator.SettingActivity;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountAnswers;

/** Account and personal center jobs, from the personal center module of the home grid, the stub server answering. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	/**
	 * These are the number and password the stub accepts for the existing user, whose nickname
	 * comes back as 小王.
	 */
	static final String NUM = "13912345678", PW = "123456";

	/**
	 * Runs before every test. A cached account left by an earlier test would make the center start
	 * logged in.
	 */
	@Before
	public void fresh() throws Exception {
		AppHost.start();
		AccountAnswers.reset();
		AuthenticationUtil.setAccountData(null);
	}

	/**
	 * A wrong password shows 密码错误 and keeps the login screen open. The right one, with "remember"
	 * checked, finishes the screen and leaves one system account named after the number.
	 */
	@Test
	public void logIn() throws Exception {
		PersoncenterActivity center = center();
		state(center, "未登录");
		center.findViewById(R.id.btn_login).performClick();
		AuthenticatorActivity login = next(center);
		type(login, R.id.username_edit, NUM);
		type(login, R.id.password_edit, "000000");
		login.findViewById(R.id.save_button).performClick();
		toast("密码错误");
		type(login, R.id.password_edit, PW);
		((CheckBox) login.findViewById(R.id.cbreb)).setChecked(true);
		login.findViewById(R.id.save_button).performClick();
		toast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals(NUM, AccountManager.get(login).getAccountsByType("com.alnerio.aclient.sync")[0].name);
		assertTrue(WirelessApp.getInstance().getSettings().getBoolean("saveaccount", false));
		PersoncenterActivity again = center();
		state(again, "已登录");
		// The nickname and keywords arrive after the state text changes, so each one is polled
		// separately.
		AppHost.waitFor("the nickname", () -> "小王".equals(text(again, R.id.tvnickname)));
		AppHost.waitFor("the keywords", () -> "电影 美食".equals(text(again, R.id.tvmykeys)));
		login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
		assertEquals(NUM, text(login, R.id.username_edit));
		assertEquals(PW, text(login, R.id.password_edit));
	}

	@Test
	public void forgotPassword() throws Exception {
		AuthenticatorActivity login = loginScreen();
		login.findViewById(R.id.btnpwlose).performClick();
		// With no account entered, the check happens at once, before any request, so the latest
		// toast can be read directly.
		assertEquals("请先输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username_edit, NUM);
		login.findViewById(R.id.btnpwlose).performClick();
		// The recover button is disabled as soon as a request goes out.
		assertFalse(login.findViewById(R.id.btnpwlose).isEnabled());
		toast("新密码已通过短信发送到您的手机");
		// The new password is the stub's SMS text for this number with its fixed prefix removed.
		type(login, R.id.password_edit, AccountAnswers.sms.get(NUM).replace("您的新密码是", ""));
		login.findViewById(R.id.save_button).performClick();
		toast("登录成功");
	}

	/**
	 * Checks the registration form's checks in order: missing number, code request, a password
	 * under six characters, a wrong code, then a right one. The same screen is then reopened as an
	 * edit form for the stored account.
	 */
	@Test
	public void registerThenEdit() throws Exception {
		String num = "13700002222";
		AuthenticatorActivity login = loginScreen();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity reg = next(login);
		reg.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先输入要您的注册手机号！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.username_edit, num);
		reg.findViewById(R.id.btncode).performClick();
		// Requesting a code first asks for confirmation in an alert dialog, and only the positive
		// button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("系统已接受您的请求，如10分钟内未收到验证短信，请重新尝试！");
		type(reg, R.id.et_nickname, "小李");
		type(reg, R.id.password_edit, "abc");
		reg.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.password_edit, "abcdef");
		type(reg, R.id.et_code, "000000");
		reg.findViewById(R.id.btn_submit).performClick();
		toast("验证码错误");
		type(reg, R.id.et_code, AccountAnswers.codes.get(num));
		reg.findViewById(R.id.btn_submit).performClick();
		toast("注册成功，赶紧登录吧");
		// The stub's stored user record proves the nickname typed on the form reached the server.
		assertTrue(String.valueOf(AccountAnswers.users.get(num)).contains("\"nickName\":\"小李\""));
		// the stored account: the form only edits it, its values shown where the screen's draft holds none
		WirelessApp.getInstance().getSettings().edit().putString("nickname", "小李子").commit();
		// Opened again directly, the screen acts as an edit form: the number is locked, the code
		// row is gone, and the fields show stored values.
		ActivityController<RegisterActivity> edit = Robolectric.buildActivity(RegisterActivity.class).setup();
		reg = edit.get();
		assertFalse(reg.findViewById(R.id.username_edit).isEnabled());
		assertEquals(View.GONE, reg.findViewById(R.id.llayoutcode).getVisibility());
		assertEquals("小李子", text(reg, R.id.et_nickname));
		assertEquals("abcdef", text(reg, R.id.password_edit));
		reg.findViewById(R.id.btn_submit).performClick();
		// The edit is sent in the background, so the test polls the stub's record for the new
		// nickname.
		AppHost.waitFor("the edit", () -> String.valueOf(AccountAnswers.users.get(num)).contains("\"nickName\":\"小李子\""));
		// An edit answers with the same toast that registration uses.
		toast("注册成功，赶紧登录吧");
		edit.pause().stop(); // the draft left behind holds no password
		assertEquals("小李子", WirelessApp.getInstance().getSettings().getString("nickname", null));
		assertFalse(WirelessApp.getInstance().getSettings().contains("loginpw"));
	}

	/**
	 * Checks what the center allows when logged out and after a silent login. It then checks that
	 * btn_login logs out and clears the server session, and that the state dialog's first item
	 * logs back in as NUM.
	 */
	@Test
	public void personalCenter() throws Exception {
		PersoncenterActivity center = center();
		state(center, "未登录");
		entry(center, "消息中心");
		// Message center and account settings give different toasts to a visitor who has no
		// account.
		assertEquals("您还未注册,注册后可以享受更多服务", ShadowToast.getTextOfLatestToast());
		entry(center, "账户设置");
		assertEquals("您还没有注册呢！", ShadowToast.getTextOfLatestToast());
		remembered(NUM, PW); // the home logs in silently
		PersoncenterActivity center2 = center();
		state(center2, "已登录");
		AppHost.waitFor("the nickname", () -> "小王".equals(text(center2, R.id.tvnickname)));
		// Account settings opens with SETTING_INDEX 0, which selects the account page rather than
		// push settings.
		assertEquals(0, entry(center2, "账户设置").getIntent().getIntExtra("SETTING_INDEX", -1));
		center2.findViewById(R.id.btn_login).performClick();
		state(center2, "未登录");
		assertTrue(AccountAnswers.sessions.isEmpty());
		entry(center2, "账户设置");
		// Once an account exists but is logged out, the settings entry gives a third toast, asking
		// to log in.
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		center2.findViewById(R.id.btnStates).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		state(center2, "已登录");
		assertEquals(NUM, AccountAnswers.sessions.values().iterator().next());
	}

	/**
	 * Needs a live session, so the test logs in through PersonCenterMgr before opening account
	 * settings.
	 */
	@Test
	public void passwordAndNumber() throws Exception {
		remembered(NUM, PW);
		PersonCenterMgr.getInstance().login(NUM, PW);
		SettingActivity set = entry(center(), "账户设置");
		set.findViewById(R.id.tvpset).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The password dialog checks the old password first, then checks that both new entries
		// match.
		type(d, R.id.etold, "111111");
		d.findViewById(R.id.btnpw).performClick();
		assertEquals("原始密码输入有误", ShadowToast.getTextOfLatestToast());
		type(d, R.id.etold, PW);
		type(d, R.id.etnew, "abcdef");
		type(d, R.id.etnew2, "abcdeg");
		d.findViewById(R.id.btnpw).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(d, R.id.etnew2, "abcdef");
		d.findViewById(R.id.btnpw).performClick();
		toast("密码修改成功");
		// A login code of 0 with the new password shows the server accepted the change, and the
		// stored account holds the new password too.
		assertEquals(0, PersonCenterMgr.getInstance().login(NUM, "abcdef").getCode());
		assertEquals("abcdef", AuthenticationUtil.getAccountData(set).getPassword());

		// Changing the number needs a code sent to the new number. On success the old user and
		// every session are gone, and the stored account is renamed.
		String num = "13600003333";
		set.findViewById(R.id.tvaset).performClick();
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(NUM, text(a, R.id.etoldname));
		type(a, R.id.etnewname, num);
		a.findViewById(R.id.btnacc).performClick();
		// Submitting before a code has been entered is refused locally.
		assertEquals("请先输入获取到的验证码", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btnaccode).performClick();
		toast("您的验证短信将发送到您的新手机号上，如10分钟内未收到验证短信，请重新尝试！");
		type(a, R.id.etnewcode, AccountAnswers.codes.get(num));
		a.findViewById(R.id.btnacc).performClick();
		toast("修改成功，您可以用新账户在个人中心登录了");
		assertNull(AccountAnswers.users.get(NUM));
		assertTrue(AccountAnswers.sessions.isEmpty());
		assertEquals(num, AuthenticationUtil.getAccountData(set).getAccountName());
		assertEquals(0, PersonCenterMgr.getInstance().login(num, "abcdef").getCode());
	}

	/**
	 * Push settings: save stays disabled until something changes. A window whose end comes before
	 * its start is refused, and a valid window is stored as the pull hours.
	 */
	@Test
	public void pushSettingsAndMessages() throws Exception {
		remembered(NUM, PW);
		PersoncenterActivity center = center();
		SettingActivity set = entry(center, "推送设置");
		View save = set.findViewById(R.id.btnSsave);
		assertFalse(save.isEnabled());
		set.findViewById(R.id.llsettime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.etstart, "10");
		type(d, R.id.etend, "9");
		d.findViewById(R.id.btnset).performClick();
		// The toast gives the 0-24 range, but here it is triggered by an end hour (9) that is
		// earlier than the start hour (10).
		assertEquals("时间设置应在0-24之间！", ShadowToast.getTextOfLatestToast());
		type(d, R.id.etend, "20");
		d.findViewById(R.id.btnset).performClick();
		// Toggling the movie checkbox is also a change, and the label shows the window as
		// HH:00-HH:00.
		set.findViewById(R.id.cbmovieset).performClick();
		assertEquals("10:00-20:00", text(set, R.id.tvwtset));
		save.performClick();
		toast("设置成功");
		assertTrue(set.isFinishing());
		assertEquals(10, MaintainMgr.getSuperConfig().getPullStartHour());
		assertEquals(20, MaintainMgr.getSuperConfig().getPullEndHour());

		set = entry(center, "消息中心");
		ListView list = set.findViewById(R.id.lvpersonmsg);
		// The first page of ten messages is shown with a 更多 row at index 10, so the adapter counts
		// 11 items.
		AppHost.waitFor("a page and 更多", () -> list.getAdapter().getCount() == 11);
		AppHost.awaitThreadsOf(() -> shadowOf(list).performItemClick(10));
		assertEquals(10, list.getCount()); // 更多 leaves the screen at once, so a second tap can't hit it
		assertEquals(10, list.getAdapter().getCount()); // the next page joins on the main thread
		AppHost.waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		// Tapping a message shows its text in an alert dialog once it has been fetched.
		shadowOf(list).performItemClick(0);
		AppHost.waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && list.getAdapter().getCount() == 12);
		assertEquals("年终优惠大酬宾", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After 更多 is removed, index 10 holds the first message of the second page. That message
		// opens a web page.
		shadowOf(list).performItemClick(10);
		// set was reassigned above, so the lambda needs this unchanged copy.
		SettingActivity s = set;
		AppHost.waitFor("the web page", () -> shadowOf(s).peekNextStartedActivity() != null);
		Intent web = shadowOf(set).getNextStartedActivity();
		assertEquals(WapPageActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.portal.example/msg/102.html", web.getStringExtra("param_wap_url"));
	}

	/** An account saved by an earlier login with "remember password". */
	private static void remembered(String num, String pw) {
		// Stores the account the way a remembered login leaves it, without going through the login
		// screen.
		CityAccount ca = new CityAccount();
		ca.setAccountName(num);
		ca.setPassword(pw);
		AuthenticationUtil.setAccountData(ca);
		AuthenticationUtil.saveNewAccount(WirelessApp.getInstance());
		// The saveaccount flag is what makes the home log in with the stored account.
		WirelessApp.getInstance().getSettings().edit().putBoolean("saveaccount", true).commit();
	}

	private static PersoncenterActivity center() throws Exception {
		// Each call opens a fresh home for area 320500 and then its personalcenter module, so it
		// returns a new center screen.
		return AppHost.openModule(AppHost.home("320500"), "personalcenter");
	}

	private static AuthenticatorActivity loginScreen() throws Exception {
		// The login button leads to the login screen only while the center shows 未登录.
		PersoncenterActivity center = center();
		state(center, "未登录");
		center.findViewById(R.id.btn_login).performClick();
		return next(center);
	}

	/** Taps the personal center's entry; the screen it started, if any. */
	private static <T extends Activity> T entry(PersoncenterActivity center, String name) throws Exception {
		ListView list = center.findViewById(R.id.lvperson);
		// Entries load in the background, so the helper waits for all three before looking them
		// up.
		AppHost.waitFor("the entries", () -> list.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++)
			if (name.equals(((com.alnerio.aclient.smart.sync.syncadapter.CenterItem) list.getAdapter().getItem(i)).getMdName()))
				shadowOf(list).performItemClick(i);
		// Returns null when the tap only showed a toast. Otherwise next takes the started screen.
		return shadowOf(center).peekNextStartedActivity() == null ? null : next(center);
	}

	private static void state(PersoncenterActivity center, String state) throws Exception {
		// btnStates shows 未登录 or 已登录, so its text is polled as the login state.
		AppHost.waitFor(state, () -> state.equals(text(center, R.id.btnStates)));
	}



	private static void type(Object screen, int id, String text) {
		((TextView) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((AlertDialog) screen).findViewById(id))).setText(text);
	}

	private static String text(Object screen, int id) {
		// Reads a TextView from an Activity or an AlertDialog in the same way type does.
		return ((TextView) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((AlertDialog) screen).findViewById(id)))
				.getText().toString();
	}
}
