/*
 * Covers the hot-activity and loveprint modules end to end against the stub server and its FTP
 * root. `fresh` runs before each test so that tests do not see each other's orders or photos. It
 * resets the stub answers, the FTP login switch, the stored account and DataFactory, registers
 * Media as the media-store provider, and deletes the test number's uploaded files. The helpers tap
 * an activity by id and capture the screen it asked for, fill fields and press dialog buttons.
 * They also build random PNG photos and feed them back as gallery or camera results, idling the
 * main looper so each result is handled before the next check.
 */
package com.alnerio.aclient.smart.ui.exercise;

import static com.alnerio.aclient.smart.AppHost.toast;
import static com.alnerio.aclient.smart.AppHost.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MainActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticatorActivity;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.sync.authenticator.PersoncenterActivity;
import com.alnerio.aclient.smart.ui.market.MarketActivity;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountAnswers;
import stubserver.ExerciseAnswers;
import stubserver.HomeAnswers;

/** Hot activities and loveprint jobs, from the home grid of Suzhou, the stub server and its FTP server answering. */
@RunWith(AppTestRunner.class)
public class ExerciseJobsTest {

	/**
	 * Mobile number and password of the test account. NUM also names its FTP folder and keys its
	 * stub orders and couple forms.
	 */
	static final String NUM = "13912345678", PW = "123456";

	@Before
	public void fresh() throws Exception {
		AppHost.start();
		AccountAnswers.reset();
		ExerciseAnswers.couples.clear();
		ExerciseAnswers.applies.clear();
		ExerciseAnswers.orders.clear();
		// FTP logins succeed unless a test turns them off.
		ExerciseAnswers.ftpLogin(true);
		AuthenticationUtil.setAccountData(null);
		DataFactory.getInstance().clear();
		// Registers Media under the media store authority so gallery and camera URIs resolve to
		// files.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// listFiles returns null while the folder does not exist, hence the empty-array fallback.
		for (File f : new File(ExerciseAnswers.ftpRoot, NUM).listFiles(File::isFile) == null ? new File[0]
				: new File(ExerciseAnswers.ftpRoot, NUM).listFiles(File::isFile))
			f.delete();
	}

	@Test
	public void hotActivities() throws Exception {
		// City 330100 gives an empty activity list, so the screen toasts the network error and
		// finishes.
		ExerciseMain none = AppHost.openModule(AppHost.home("330100"), "hotactivity");
		AppHost.waitFor("the empty list to close", none::isFinishing);
		assertEquals(none.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());

		ExerciseMain main = AppHost.openModule(AppHost.home("320500"), "hotactivity");
		// Confirming activity 1000 sends llzssz to 10001 and records an access log entry for
		// hotactivity_flow.
		tap(main, "1000");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("天翼3G用户发送短信即可领取100M省内流量\n每个号码限领一次\n\n您申请的手机号码："));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("申请已受理，详见短信通知！");
		sent("llzssz", "10001");
		AppHost.waitFor("the access log", () -> HomeAnswers.received.stream()
				.anyMatch(l -> l.startsWith("control.accesslog.save modulekey=hotactivity_flow")));
		// The ids lead to different results. 2000 carries activity_from 1; 3000 opens the login
		// screen; 4000 and 4001 pass a URL as an extra and as intent data; 5000 passes its id as
		// ACID. 9000 starts nothing and shows the function notice.
		assertEquals(1, tap(main, "2000").getIntExtra("activity_from", 0));
		assertEquals(AuthenticatorActivity.class.getName(), tap(main, "3000").getComponent().getClassName());
		assertEquals("http://www.portal.example/activity/music.html", tap(main, "4000").getStringExtra("param_wap_url"));
		assertEquals(Uri.parse("http://www.portal.example/activity/food.html"), tap(main, "4001").getData());
		assertEquals("5000", tap(main, "5000").getStringExtra("ACID"));
		assertNull(tap(main, "9000"));
		assertEquals(main.getString(R.string.function_notify),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void coupleForm() throws Exception {
		ExerciseMain main = AppHost.openModule(AppHost.home("320500"), "hotactivity");
		// Without a login, 3000 sends to the login screen with activity_from 3.
		Intent toLogin = tap(main, "3000");
		assertEquals(3, toLogin.getIntExtra("activity_from", 0));
		AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, toLogin).setup().get();
		type(login.findViewById(R.id.username_edit), NUM);
		type(login.findViewById(R.id.password_edit), PW);
		login.findViewById(R.id.save_button).performClick();
		toast("登录成功");
		// Hands the login result back to the waiting screen and idles the looper so it is handled.
		// ok then accepts the dialog shown before the form opens.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		ok();
		ExerciseActivity form = next(main);
		// The first row of the self part is filled with the logged-in number.
		assertEquals(NUM, input(form, R.id.self_define_part, R.id.yaoqing_1_part).getText().toString());
		form.findViewById(R.id.submit).performClick();
		// Submitting with the name empty is refused.
		toast("请输入用户名！");
		type(input(form, R.id.self_define_part, R.id.yaoqing_2_part), "王先生");
		type(input(form, R.id.friend_define_part, R.id.yaoqing_1_part), "13800001111");
		type(input(form, R.id.friend_define_part, R.id.yaoqing_2_part), "李小姐");
		form.findViewById(R.id.submit).performClick();
		AppHost.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "申请成功，审核通过后电影票将以短信发送".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The stub stores the form under the account as self number;name;0;friend number;name;1.
		assertEquals("13912345678;王先生;0;13800001111;李小姐;1", ExerciseAnswers.couples.get(NUM));
		// kept for the account and locked: the button asks for the state
		form = Robolectric.buildActivity(ExerciseActivity.class, form.getIntent()).setup().get();
		TextView name = input(form, R.id.self_define_part, R.id.yaoqing_2_part);
		AppHost.waitFor("the kept form", () -> "王先生".equals(name.getText().toString()));
		assertFalse(name.isEnabled());
		assertEquals("查询申请状态", ((TextView) form.findViewById(R.id.submit)).getText().toString());
	}

	@Test
	public void templateForm() throws Exception {
		ExerciseMain main = AppHost.openModule(AppHost.home("320500"), "hotactivity");
		Intent it = tap(main, "5000");
		ExerciseTypesActivity form = Robolectric.buildActivity(ExerciseTypesActivity.class, it).setup().get();
		LinearLayout fields = form.findViewById(R.id.layout);
		// The template of activity 5000 yields ten field views.
		AppHost.waitFor("the template's fields", () -> fields.getChildCount() == 10);
		form.findViewById(R.id.btnsubmit).performClick();
		assertEquals("您还有未填信息，赶紧完善它吧！", ShadowToast.getTextOfLatestToast());
		type(fields.getChildAt(1), "小明");
		type(fields.getChildAt(9), "13912345678");
		((LinearLayout) fields.getChildAt(7)).getChildAt(1).performClick();
		form.findViewById(R.id.btnsubmit).performClick();
		toast("报名成功，请留意短信通知");
		// fresh cleared applies, so its only entry is this submission, holding label|value pairs.
		String sent = ExerciseAnswers.applies.values().iterator().next();
		assertTrue(sent, sent.contains("孩子姓名|小明") && sent.contains("参加项目|接力跑") && sent.contains("孩子性别|男"));
		// A second submit for the same applicant is refused.
		form.findViewById(R.id.btnsubmit).performClick();
		toast("您已经报过名了");
	}

	@Test
	public void referrer() throws Exception {
		MainActivity home = AppHost.home("320500");
		MaintainMgr.getSuperConfig().getOptions().setSupportSetReferrer(true); // a super config with the referrer option
		ExerciseMain main = AppHost.openModule(home, "hotactivity");
		// With the referrer option on, the share view in the head is shown and opens the referrer
		// form.
		View head = main.findViewById(R.id.share);
		assertEquals(View.VISIBLE, head.getVisibility());
		head.performClick();
		SaleHandleActivity sale = next(main);
		sale.findViewById(R.id.btnsubmit).performClick();
		assertEquals("请输入您的工号", ShadowToast.getTextOfLatestToast());
		type(sale.findViewById(R.id.etadvises_lx), NUM);
		// Job number 9999 is unknown to the stub; 8001 is accepted and recorded with the mobile
		// number.
		type(sale.findViewById(R.id.etadvises), "9999");
		sale.findViewById(R.id.btnsubmit).performClick();
		toast("工号不存在，请核对后再提交");
		type(sale.findViewById(R.id.etadvises), "8001");
		sale.findViewById(R.id.btnsubmit).performClick();
		toast("信息已发送，感谢您的支持！");
		assertTrue(ExerciseAnswers.referrers.contains("8001 " + NUM));
		sale.findViewById(R.id.btngetbb).performClick();
		Intent market = shadowOf(sale).getNextStartedActivity();
		assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
		assertTrue(market.getBooleanExtra("FROM_SALEHANDLE", false));
		// btngetll repeats the SMS offer for the account's number, and confirming sends the same
		// text.
		sale.findViewById(R.id.btngetll).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("您申请的手机号码：\n   " + NUM));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("申请已受理，详见短信通知！");
		sent("llzssz", "10001");
	}

	/** The last text that the device's SMS service sent. */
	private static void sent(String text, String number) {
		// Reads only the most recent SMS, so an earlier send cannot satisfy the check.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(number, sms.getDestinationAddress());
		assertEquals(text, sms.getText());
	}

	@Test
	public void loveprintFirstUpload() throws Exception {
		// Opening loveprint with no account lands on the person centre instead.
		assertTrue(AppHost.openModule(AppHost.home("320500"), "loveprint") instanceof PersoncenterActivity);
		Android_activityActivity a = loveprint();
		assertEquals("", ((TextView) a.findViewById(R.id.introl_inf_panel).findViewById(R.id.message)).getText().toString());
		a.findViewById(R.id.button_phone).performClick();
		assertEquals(Uri.parse("tel:00000000000"), shadowOf(a).getNextStartedActivity().getData());
		a.findViewById(R.id.button_1).performClick();
		// After button_1 the camera button is hidden; after button_2, in the next test, it shows.
		assertEquals(View.GONE, a.findViewById(R.id.button_carmef).getVisibility());
		// Four photos are below the minimum of five, so uploading shows the 5-20 notice.
		choose(a, 4);
		upload(a);
		assertEquals("请选择5-20张照片\n 至少上传5张照片\n 至多上传20张照片",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		choose(a, 2);
		GridView grid = a.findViewById(R.id.grid_list);
		// A long press on cell 0 and the first menu item remove one photo. Six chosen minus one
		// leaves five in cells 0 to 4, so cell 5 is empty.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(grid.getAdapter().getItem(5));
		upload(a);
		ok();
		ViewFlipper flipper = a.findViewById(R.id.view_flipper);
		// Confirming the upload moves the flipper to child 2, the recipient form.
		assertEquals(2, flipper.getDisplayedChild());
		View form = a.findViewById(R.id.promotions_user_inf_id);
		type(form.findViewById(R.id.accepter_name_text), "王先生");
		// 12345 is refused as the recipient's phone, while 13800001111 passes.
		type(form.findViewById(R.id.accepter_phone_text), "12345");
		type(form.findViewById(R.id.accepter_youbian_text), "215000");
		type(form.findViewById(R.id.accepter_address_text), "苏州市人民路1号");
		form.findViewById(R.id.share).performClick();
		ok();
		AppHost.waitFor("the phone's check", () -> ShadowToast.showedToast("收件人的手机号码无效！"));
		type(form.findViewById(R.id.accepter_phone_text), "13800001111");
		form.findViewById(R.id.share).performClick();
		ok();
		AppHost.waitFor("the upload screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		// Once the result screen is queued, the stub holds the order under NUM/1 with the contact
		// name.
		assertTrue(String.valueOf(ExerciseAnswers.orders.get(NUM + "/1")).contains("\"contactname\":\"王先生\""));
		ExerciseUpLoadResult up = next(a);
		toast("上传成功");
		assertEquals("5 / 20图片", ((TextView) up.findViewById(R.id.title_name)).getText().toString());
		// All five photos reach the FTP folder, and the order's num becomes 5.
		assertEquals(5, new File(ExerciseAnswers.ftpRoot, NUM).list().length);
		assertTrue(String.valueOf(ExerciseAnswers.orders.get(NUM + "/1")).contains("\"num\":5"));
		assertEquals(View.GONE, up.findViewById(R.id.list_panel_fail).getVisibility());
	}

	@Test
	public void uploadFailsThenRetriedAlone() throws Exception {
		// Posting the address form straight to the stub leaves an order for phase 1 before the
		// module opens.
		NetworkUtilities.doHttpPost(Command.getHttpPost("activity.photo.print.add", Arrays.<NameValuePair>asList( // an earlier visit's address form
				new BasicNameValuePair("mobilenum", NUM), new BasicNameValuePair("contactname", "王先生"), new BasicNameValuePair("phase", "1"))));
		Android_activityActivity a = loveprint();
		AppHost.waitFor("the order", () -> a.isExit);
		a.findViewById(R.id.button_2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_carmef).getVisibility());
		a.findViewById(R.id.button_carmef).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The camera intent's output URI names the file in its path parameter. A picture is
		// written there before the result comes back.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path")), 1);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// One gallery photo plus the camera photo make two, so grid cell 1 is filled.
		choose(a, 1);
		assertNotNull(((GridView) a.findViewById(R.id.grid_list)).getAdapter().getItem(1));
		// With FTP logins refused, the upload fails.
		ExerciseAnswers.ftpLogin(false);
		upload(a);
		ok();
		ExerciseUpLoadResult up = next(a);
		toast("上传失败");
		LinearLayout failed = up.findViewById(R.id.list_panel_fail);
		// The fail panel holds three children, and only child 2 is retried.
		assertEquals(3, failed.getChildCount());
		assertEquals(View.GONE, up.findViewById(R.id.list_panel_successed).getVisibility());
		ExerciseAnswers.ftpLogin(true);
		// Logins work again, so retrying child 2 uploads just that photo. The result is one file
		// in the folder and num 1, while child 1 still offers 重新上传.
		failed.getChildAt(2).performClick();
		TextView state = failed.getChildAt(2).findViewById(R.id.re_updata);
		AppHost.waitFor("the retry", () -> "成功".equals(state.getText().toString()));
		assertEquals("1 / 20图片", ((TextView) up.findViewById(R.id.title_name)).getText().toString());
		assertEquals(1, new File(ExerciseAnswers.ftpRoot, NUM).list().length);
		assertTrue(String.valueOf(ExerciseAnswers.orders.get(NUM + "/1")).contains("\"num\":1"));
		assertEquals("重新上传", ((TextView) failed.getChildAt(1).findViewById(R.id.re_updata)).getText().toString());
	}

	/** The device's media store: content://media/...?path=FILE holds the picture's file in its _data column; a scanned file gets such a URI. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.getQueryParameter("path") });
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri(new File(arg)));
			return out;
		}

		static Uri uri(File f) {
			// The path is encoded so that slashes and other characters stay inside the one query
			// parameter.
			return Uri.parse("content://media/external/images/media?path=" + Uri.encode(f.getPath()));
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as PNG, matching the pictures the tests write.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The loveprint module of the home grid, for the test user logged in (the home logs in a remembered account). */
	private static Android_activityActivity loveprint() throws Exception {
		// Stores the account and turns on saveaccount before home is built. The wait then watches
		// the stub's sessions for NUM to log in.
		CityAccount ca = new CityAccount();
		ca.setAccountName(NUM);
		ca.setPassword(PW);
		AuthenticationUtil.setAccountData(ca);
		AuthenticationUtil.saveNewAccount(WirelessApp.getInstance());
		WirelessApp.getInstance().getSettings().edit().putBoolean("saveaccount", true).commit();
		MainActivity home = AppHost.home("320500");
		AppHost.waitFor("the silent login", () -> AccountAnswers.sessions.containsValue(NUM));
		return AppHost.openModule(home, "loveprint");
	}

	/** A photo of 2.7 KB. */
	private static File picture(File f, int seed) throws Exception {
		// A fixed seed makes each picture repeatable, and random colours on all 900 pixels of the
		// 30 by 30 image keep PNG compression from shrinking it.
		Random random = new Random(seed);
		BufferedImage img = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		for (int p = 0; p < 900; p++)
			img.setRGB(p % 30, p / 30, random.nextInt());
		// Creates the parent folder first, since a camera output path may not exist yet.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Picks n pictures from the gallery. */
	private static void choose(Android_activityActivity a, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Seeds 0 to n-1 give distinct pictures, each in its own temp file in the cache
			// directory.
			File f = picture(File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir()), i);
			a.findViewById(R.id.button_file).performClick();
			Intent pick = shadowOf(a).getNextStartedActivity();
			// Returns the file's media URI as the picked data, then idles the looper so the photo
			// is handled before the next pick.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Media.uri(f)));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The latest dialog's positive button (its click runs on the main looper). */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void upload(Android_activityActivity a) {
		// The upload button is the share view inside the selected_image panel.
		a.findViewById(R.id.selected_image).findViewById(R.id.share).performClick();
	}

	/** Taps the activity of the id; the screen it asked for, if any. */
	private static Intent tap(ExerciseMain main, String id) throws Exception {
		ListView list = main.findViewById(R.id.simple_list);
		// Waits for the list to fill, then clicks every row whose id matches.
		AppHost.waitFor("the activities", () -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (id.equals(((TypeAdapter) list.getAdapter()).getItem(i).getId()))
				shadowOf(list).performItemClick(i);
		// peekNextStartedActivity checks without consuming, so null is returned when the tap
		// started no screen.
		return shadowOf(main).peekNextStartedActivity() == null ? null : shadowOf(main).getNextStartedActivity();
	}


	private static TextView input(Activity form, int part, int row) {
		// Finds the input view of a row inside a part, such as the name row of the self part.
		return form.findViewById(part).findViewById(row).findViewById(R.id.input);
	}

	private static void type(View field, String text) {
		((TextView) field).setText(text);
	}

}
