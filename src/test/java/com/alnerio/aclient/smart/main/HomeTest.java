/*
 * Tests MainActivity against the stub server: locating the city at start-up, the city chooser, the
 * cover and city button driven by the super config, grid taps, pull notifications, updates, a
 * changed SIM number, the menu and quitting. Static helpers set the device's location, build
 * accounts, drive the chooser and dialogs, and match the commands the stub received by prefix. A
 * test that changes the stub's config through HomeAnswers.config restores it in finally and then
 * calls loadSuperConfig, so the copy that MaintainMgr caches, which the app reads, matches the
 * stub again. The app singleton, its settings and the stub's collections are shared across tests,
 * and tests clear what they change.
 */
package com.alnerio.aclient.smart.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.sync.authenticator.PersoncenterActivity;
import com.alnerio.aclient.smart.ui.weather.Weather_Activity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountAnswers;
import stubserver.HomeAnswers;

@RunWith(AppTestRunner.class)
public class HomeTest {

	/**
	 * Only the network provider gets a fix, as in StartApp.
	 */
	static void locateAt(double lat, double lng) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf((LocationManager) WirelessApp.getInstance().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	static CityAccount account(String number, String password) {
		CityAccount a = new CityAccount();
		a.setAccountName(number);
		a.setPassword(password);
		return a;
	}

	/**
	 * Received commands are stored with their parameters, so matching a prefix ignores anything
	 * after the part given.
	 */
	static boolean received(String request) {
		return HomeAnswers.received.stream().anyMatch(r -> r.startsWith(request));
	}

	/** Picks a city in the open city chooser: its plain list (one province) or its provinces' list. */
	static void choose(String city) {
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView plain = chooser.findViewById(R.id.lvcity);
		ExpandableListView provinces = chooser.findViewById(R.id.eplcities);
		// The chooser shows either a plain list or a list of provinces, and the visibility of the
		// plain list decides which one to search.
		if (plain.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < plain.getAdapter().getCount(); i++)
				if (plain.getAdapter().getItem(i).toString().equals(city))
					shadowOf(plain).performItemClick(i);
			return;
		}
		ExpandableListAdapter a = provinces.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (a.getChild(g, c).toString().equals(city)) {
					// A child only has a row in the flat list while its group is expanded, so the
					// group is expanded before its position is looked up.
					provinces.expandGroup(g);
					// For example, with group 0 collapsed and group 1 expanded, child 0 of group 1
					// is at flat position 2: group 0, then group 1, then the child.
					int flat = provinces.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					provinces.performItemClick(null, flat, 0);
				}
	}

	static MainActivity gridOf(MainActivity home, String city) throws InterruptedException {
		Button cityButton = home.findViewById(R.id.btn_city_name);
		// The button must show the new city as well, because the grid can still be on screen
		// showing the old one.
		AppHost.waitFor("the grid of " + city, () -> city.equals(cityButton.getText().toString()) && home.findViewById(R.id.myGrid).isShown());
		return home;
	}

	/** Asks the server for its super config, as the home does at its first load, and waits for it. */
	public static void loadSuperConfig() throws InterruptedException {
		// A one-element array lets the callback store its result while waitFor polls for it; the
		// callback may run on another thread.
		Object[] got = { null };
		MaintainMgr.getInstance().getSuperConfigData(false, d -> got[0] = d);
		AppHost.waitFor("the super config", () -> got[0] != null);
	}

	static AlertDialog shownDialog() throws InterruptedException {
		// Waits until the dialog is showing, not just until it exists.
		AppHost.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the click posted, such as a dismiss or a started
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the grid item of the module key. */
	static void tap(MainActivity home, String key) {
		GridView grid = home.findViewById(R.id.myGrid);
		// The cast assumes every grid item is a ModuleItem, unlike AppHost.openModule, which
		// checks first.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (key.equals(((ModuleItem) grid.getAdapter().getItem(i)).getModuleKey()))
				shadowOf(grid).performItemClick(i);
	}

	/** Located in 常熟, silent login; the cover for at least 4 s, then the grid; address, background, alarm, shortcut. */
	@Test
	public void startLocatesTheCityAndFlipsToItsGrid() throws Exception {
		AppHost.start();
		// The stub resolves these coordinates to city 320581, as the assertions below expect.
		locateAt(31.65, 120.75);
		WirelessApp app = WirelessApp.getInstance();
		AuthenticationUtil.setAccountData(account("13912345678", "123456"));
		// Together with the saved account, saveaccount makes the app log in silently at start-up;
		// the stub's sessions map shows that it did.
		app.getSettings().edit().putBoolean("saveaccount", true).commit();
		try {
			flipsToTheGrid(app);
		} finally {
			// The account and the stub's sessions are reset even when an assertion fails, so later
			// tests start logged out.
			AuthenticationUtil.setAccountData(null);
			AccountAnswers.sessions.clear();
		}
	}

	private void flipsToTheGrid(WirelessApp app) throws Exception {
		// Both clocks are read at the start because the 4 s cover time is spread across them.
		long wall = System.currentTimeMillis(), looper = SystemClock.uptimeMillis();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.myGrid);
		// The icon page is gone right after setup.
		assertEquals(View.GONE, home.findViewById(R.id.icon_page).getVisibility());
		AppHost.waitFor("the grid", grid::isShown);
		// the app counts its 4 s on the wall clock (the host's here) and waits on the looper's (Robolectric's)
		assertTrue(System.currentTimeMillis() - wall + SystemClock.uptimeMillis() - looper >= 4000);
		assertEquals(View.GONE, home.findViewById(R.id.cover_page).getVisibility());
		assertEquals("常熟", ((Button) home.findViewById(R.id.btn_city_name)).getText().toString());
		assertEquals("320581", app.getCurrentCityID());
		assertEquals("江苏省常熟市虞山镇海虞北路", app.getSaveString("cityaddress"));
		// The city's background image is cached under its city id.
		assertTrue(new File(Constants.FULL_APP_PATH + "/cache/bg320581").length() > 0);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// These four happen on app threads in no fixed order, so the test waits for all of them in
		// one condition.
		AppHost.waitFor("the pull alarm, the shortcut, the login and the location sent",
				() -> shadowOf(am).peekNextScheduledAlarm() != null && app.getSettings().getBoolean(Constants.SHORT_CUT, false)
						&& "13912345678".equals(AccountAnswers.sessions.get(app.getDeviceID()))
						&& received("common.location.info address=江苏省常熟市虞山镇海虞北路 longitude=120.75 latitude=31.65"));
		// The pull alarm repeats every hour: 60 × 60000 = 3,600,000 ms.
		assertEquals(60 * 60000L, shadowOf(am).peekNextScheduledAlarm().interval);
		// The first broadcast sent is the launcher's request to install the shortcut.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	/** Offline at start, the network dialog; "Settings" opens the wireless settings, both buttons finish. */
	@Test
	public void offlineStartShowsTheNetworkDialog() throws Exception {
		AppHost.start();
		// Clearing the active network makes the device offline.
		shadowOf((ConnectivityManager) WirelessApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The same start is run once for each button, with a fresh MainActivity each time.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The dialog appears during setup itself, so there is nothing to wait for.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(home.getString(R.string.dialog_net_error_msg), shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(home.isFinishing());
			Intent next = shadowOf(home).getNextStartedActivity();
			// The positive button must start the wireless settings, and the negative one must
			// start no screen at all.
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? Settings.ACTION_WIRELESS_SETTINGS : null, next == null ? null : next.getAction());
		}
	}

	/** No location at all: after 3.5 s the chooser of every supported city (by province). */
	@Test
	public void noLocationOpensTheChooserAfter3_5s() throws Exception {
		AppHost.start();
		// uptimeMillis is the looper's clock, which waitFor advances, so the 3.5 s delay is
		// measured on it.
		long start = SystemClock.uptimeMillis();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor("the city chooser", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(SystemClock.uptimeMillis() - start >= 3500);
		// The stub's list of supported cities covers two provinces.
		assertEquals(2, ((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.eplcities)).getExpandableListAdapter().getGroupCount());
		choose("杭州");
		gridOf(home, "杭州");
		assertEquals("330100", WirelessApp.getInstance().getCurrentCityID());
	}

	/** A place without the service (南京): the first load fails, the chooser lists its province's cities. */
	@Test
	public void aCityWithoutTheServiceOpensTheChooserOfItsProvince() throws Exception {
		AppHost.start();
		// The stub has no service for these coordinates, so the first load fails and the chooser
		// opens with only that province's cities.
		locateAt(32.06, 118.8);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor("the city chooser", () -> ShadowDialog.getLatestDialog() != null);
		ListView plain = ShadowDialog.getLatestDialog().findViewById(R.id.lvcity);
		assertEquals(View.VISIBLE, plain.getVisibility());
		// That province has three cities.
		assertEquals(3, plain.getAdapter().getCount());
		choose("张家港");
		gridOf(home, "张家港");
		assertEquals("320582", WirelessApp.getInstance().getCurrentCityID());
	}

	/** The custom cover (downloaded at a first load) only inside the super config's dates; the city button only when switching is supported. */
	@Test
	public void coverAndCityButtonFollowTheSuperConfig() throws Exception {
		AppHost.start();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// config returns the previous value, which the finally block puts back.
		String options = HomeAnswers.config("options", "771");
		// A window of dates wholly in the past, so today falls outside it.
		HomeAnswers.config("coverStartDate", "2000-01-01");
		HomeAnswers.config("coverEndDate", "2000-12-31");
		try {
			// The first load downloads the cover to the cache, even though the dates exclude
			// showing it.
			AppHost.home("320500");
			File cover = new File(Constants.FULL_APP_PATH + "/cache/cover");
			AppHost.waitFor("the cover", () -> cover.length() > 0);
			MainActivity outside = Robolectric.buildActivity(MainActivity.class).setup().get();
			// With these options the city button stays in the layout but is invisible.
			AppHost.waitFor("the city button hidden", () -> outside.findViewById(R.id.btn_city_name).getVisibility() == View.INVISIBLE);
			// Outside the dates the cover page does not get the downloaded bitmap.
			assertFalse(outside.findViewById(R.id.cover_page).getBackground() instanceof BitmapDrawable);

			// The window now runs from one day before now to one day after (86,400,000 ms each
			// side), so today is inside it.
			HomeAnswers.config("coverStartDate", day.format(new Date(System.currentTimeMillis() - 86400000)));
			HomeAnswers.config("coverEndDate", day.format(new Date(System.currentTimeMillis() + 86400000)));
			// Reloads the config so the next activity reads the new dates.
			loadSuperConfig();
			MainActivity inside = Robolectric.buildActivity(MainActivity.class).setup().get();
			AppHost.waitFor("the custom cover", () -> inside.findViewById(R.id.cover_page).getBackground() instanceof BitmapDrawable);
			// The stub's cover image is 48 pixels wide.
			assertEquals(48, ((BitmapDrawable) inside.findViewById(R.id.cover_page).getBackground()).getBitmap().getWidth());
		} finally {
			HomeAnswers.config("options", options);
			// Clearing both dates, then reloading, leaves no custom cover for later tests.
			HomeAnswers.config("coverStartDate", "");
			HomeAnswers.config("coverEndDate", "");
			loadSuperConfig();
		}
	}

	/** The city button; choosing the current city only closes the chooser, another one reloads the grid. */
	@Test
	public void changeCityReloadsTheGrid() throws Exception {
		MainActivity home = AppHost.home("320500");
		Button cityButton = home.findViewById(R.id.btn_city_name);
		// Counts the city-config requests so far; choosing the current city must add none, and
		// switching city must add exactly one.
		long loads = HomeAnswers.received.stream().filter(r -> r.startsWith("control.city.config")).count();
		cityButton.performClick();
		AppHost.waitFor("the city chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		choose("苏州");
		// Choosing the city already shown only closes the chooser.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		cityButton.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		choose("常熟");
		gridOf(home, "常熟");
		assertEquals(loads + 1, HomeAnswers.received.stream().filter(r -> r.startsWith("control.city.config")).count());
		// After the reload the module table holds the new city's modules, including forum.
		assertNotNull(MaintainMgr.getInstance().moduleItems.get("forum"));
		assertEquals("320581", WirelessApp.getInstance().getCurrentCityID());
	}

	/** A local module (usage, access log, extras), a WAP module (its address filled in); one needing a newer client. */
	@Test
	public void gridModulesOpenTheirScreens() throws Exception {
		// Logged out, the news address still carries the SIM's number that AppHost.home waited
		// for.
		AuthenticationUtil.setAccountData(null);
		MainActivity home = AppHost.home("330100");
		tap(home, "weather");
		Intent weather = shadowOf(home).getNextStartedActivity();
		assertEquals(Weather_Activity.class.getName(), weather.getComponent().getClassName());
		assertEquals("杭州", weather.getStringExtra("cityname"));
		assertEquals("330100", weather.getStringExtra("cityid"));
		assertEquals(MaintainMgr.getInstance().moduleItems.get("weather").getParameter_a(), weather.getStringExtra("Weather_cities"));
		// Usage is recorded as the city name and the function name joined by a dash.
		assertTrue(WirelessApp.getInstance().getUseFunction().contains("杭州-天气"));
		AppHost.waitFor("the access log", () -> received("control.accesslog.save modulekey=weather"));
		tap(home, "news");
		Intent wap = shadowOf(home).getNextStartedActivity();
		assertEquals(WapPageActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals("http://www.portal.example/news?city=330100&m=13912345678", wap.getStringExtra("param_wap_url"));
		assertEquals("新闻", wap.getStringExtra("param_wap_title"));
		// This module needs a newer client, so no screen starts and the update dialog opens
		// instead.
		tap(home, "video");
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.function_notify), shadowOf(update).getMessage().toString());
		assertEquals(home.getString(R.string.update_now), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	/** An app module: not installed, its notice downloads it through BackService and opens the installer; installed, it starts. */
	@Test
	public void appModuleStartsTheAppOrDownloadsIt() throws Exception {
		MainActivity home = AppHost.home("330100");
		WirelessApp app = WirelessApp.getInstance();
		// The app is not installed yet, so the tap shows its notice instead of starting it.
		tap(home, "busapp");
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("实时公交到站提醒\n安装试试吧!", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in BackService, and the installer is started from the application
		// context, so the test waits on the application rather than on the home activity.
		AppHost.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be a zip archive that contains the package marker entry.
		assertTrue(new java.util.zip.ZipFile(install.getData().getPath()).getEntry("assets/package.txt") != null);

		ComponentName busApp = new ComponentName("com.example.busapp", "com.example.busapp.Main");
		// Registering a launcher activity for the package makes it count as installed, so the next
		// tap starts it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(busApp);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(busApp, launcher);
		tap(home, "busapp");
		assertEquals(busApp, shadowOf(home).getNextStartedActivity().getComponent());
	}

	/** A saved pull "title" message is the banner, opens its page and ends at its end time; so does the config's title. */
	@Test
	public void titleBannerOpensItsPageUntilItsEnd() throws Exception {
		AppHost.start();
		loadSuperConfig();
		// The end time is one minute ahead and written to the second, in the format the app
		// parses.
		String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
		WirelessApp.getInstance().getSettings().edit().putString("pull_msg", "地铁二号线今日开通")
				.putString("pull_wap_url", "http://www.portal.example/notice/9").putString("pull_end_time", end).commit();
		MainActivity home = AppHost.home("320500");
		TextView title = home.findViewById(R.id.grid_title_name);
		assertEquals("地铁二号线今日开通", title.getText().toString());
		// The quit button is hidden while the banner is showing.
		assertEquals(View.GONE, home.findViewById(R.id.btnQuit).getVisibility());
		title.performClick();
		assertEquals("http://www.portal.example/notice/9", shadowOf(home).getNextStartedActivity().getStringExtra("param_wap_url"));
		// Moving the looper 60 s ahead passes the end time, so the title goes back to the app name
		// and the quit button returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(home.getString(R.string.app_name), title.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnQuit).getVisibility());

		HomeAnswers.config("titleMsg", "市民卡年检开始");
		HomeAnswers.config("titleMsgUrl", "http://www.portal.example/notice/8");
		try {
			loadSuperConfig();
			MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
			title = next.findViewById(R.id.grid_title_name);
			assertEquals("市民卡年检开始", title.getText().toString());
			title.performClick();
			// The config's banner opens with the stub's message id.
			assertEquals("6666", shadowOf(next).getNextStartedActivity().getStringExtra("pull_msg_id"));
		} finally {
			HomeAnswers.config("titleMsg", "");
			HomeAnswers.config("titleMsgUrl", "");
			loadSuperConfig();
		}
	}

	/**
	 * Builds the intent that a pull notification delivers, with its extras keyed pull_*.
	 */
	static Intent notification(int id, String code, String msg, String params, String wapUrl) {
		return new Intent(WirelessApp.getInstance(), MainActivity.class).putExtra("pull_msg_id", id).putExtra("pull_code", code)
				.putExtra("pull_msg", msg).putExtra("pull_params", params).putExtra("pull_wap_url", wapUrl);
	}

	/** Pull notifications open the weather, a notice dialog, a news page; the same one twice is dropped; clicks logged. */
	@Test
	public void pullNotificationsOpenTheirScreensOnce() throws Exception {
		AppHost.start();
		loadSuperConfig();
		WirelessApp.getInstance().getSettings().edit().putString("CityID", "320500").commit();
		// The stamp makes each message unique from run to run, so the check that drops repeated
		// notifications does not drop these.
		String stamp = " " + System.nanoTime();
		Intent weather = notification(10, "weather", "苏州今天多云" + stamp, "101190401", null);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, weather).setup();
		MainActivity home = c.get();
		AppHost.waitFor("the weather screen", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Weather_Activity.class.getName(), opened.getComponent().getClassName());
		// For a weather notification, pull_params becomes the city code passed to the weather
		// screen.
		assertEquals("101190401", opened.getStringExtra("Weather_cities"));
		// Opening the notification is logged with type 1; closing the notice dialog below is
		// logged with type 2.
		AppHost.waitFor("the open log", () -> received("common.pull.click.log type=1 msgid=10"));
		// Delivering the same notification again opens nothing.
		c.newIntent(weather);
		assertNull(shadowOf(home).getNextStartedActivity());

		// The params value "dialog" makes this notification show a notice dialog instead of
		// opening a page.
		c.newIntent(notification(102, "noticemsg", "客户端将于今晚维护" + stamp, "dialog", null));
		AlertDialog notice = shownDialog();
		assertEquals("客户端将于今晚维护" + stamp, shadowOf(notice).getMessage().toString());
		press(notice, DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor("the close log", () -> received("common.pull.click.log type=2 msgid=102"));

		c.newIntent(notification(103, "news", "今日要闻" + stamp, null, "http://www.portal.example/news/103"));
		opened = shadowOf(home).getNextStartedActivity();
		assertEquals(WapPageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://www.portal.example/news/103", opened.getStringExtra("param_wap_url"));
	}

	/** A newer version at start: the update dialog (forced: no "No"); "Yes" downloads and installs it. Up to date: a toast. */
	@Test
	public void newerVersionIsOfferedAndInstalled() throws Exception {
		WirelessApp app = WirelessApp.getInstance();
		// Installed version 1.0 is below both the offered 1.2 and the forced line of 1.1, so the
		// update is forced and the dialog has no negative button.
		HomeAnswers.config("version", "1.2");
		HomeAnswers.config("forceUpgradeLine", "1.1");
		MainActivity home;
		try {
			home = AppHost.home("320500");
			AlertDialog update = shownDialog();
			assertTrue(shadowOf(update).getMessage().toString().endsWith("最新版本: 1.2"));
			assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			press(update, DialogInterface.BUTTON_POSITIVE);
			AppHost.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
			java.util.zip.ZipFile apk = new java.util.zip.ZipFile(shadowOf(app).getNextStartedActivity().getData().getPath());
			// The package marker inside the downloaded file holds the offered version.
			assertEquals("smartcity 1.2\n", new String(apk.getInputStream(apk.getEntry("assets/package.txt")).readAllBytes(), "UTF-8"));
			update.dismiss();
			shadowOf(home).clickMenuItem(R.id.menu_update);
			// The menu's update item shows the same dialog instance again.
			assertSame(update, shownDialog());
		} finally {
			// With 1.0 offered and a forced line of 0.5 the client is up to date, so the menu item
			// below only shows a toast.
			HomeAnswers.config("version", "1.0");
			HomeAnswers.config("forceUpgradeLine", "0.5");
		}
		// Counting toasts first lets the test wait for a new one instead of reading an older one.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(home).clickMenuItem(R.id.menu_update);
		AppHost.waitFor("the toast", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(home.getString(R.string.islastversion), ShadowToast.getTextOfLatestToast());
	}

	/** The SIM has another number than the login: "Yes" asks to log in first, or, logged in, renames the login. */
	@Test
	public void changedNumberRenamesTheLogin() throws Exception {
		AppHost.start();
		// The stub's accounts are reset so the rename starts from known users.
		AccountAnswers.reset();
		WirelessApp app = WirelessApp.getInstance();
		// The stub maps this subscriber id to a new number, 13700002222, which differs from the
		// saved login.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460009876543210");
		AuthenticationUtil.setAccountData(account("13800001111", "654321"));
		try {
			MainActivity home = AppHost.home("320500");
			AlertDialog ask = shownDialog();
			assertEquals("您已换新号13700002222, 需要将登录用户名改为此新号码吗？", shadowOf(ask).getMessage().toString());
			// Without saveaccount the app is not logged in, so "Yes" shows a toast and opens the
			// login screen with CHANGENAME set to 1.
			press(ask, DialogInterface.BUTTON_POSITIVE);
			assertEquals("您还没有登录，请先登录吧", ShadowToast.getTextOfLatestToast());
			assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("CHANGENAME", 0));

			// With saveaccount the next home start logs in, and "Yes" renames the login on the
			// server.
			app.getSettings().edit().putBoolean("saveaccount", true).commit();
			AppHost.home("320500");
			press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
			AppHost.waitFor("the rename", () -> "修改成功，您可以用新账户在个人中心登录了".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("13700002222", AuthenticationUtil.getAccountData(app).getAccountName());
			// The stub's users are keyed by account name, so the new number must now be one of the
			// keys.
			assertTrue(AccountAnswers.users.containsKey("13700002222"));
		} finally {
			AccountAnswers.reset();
			HomeAnswers.numbers.clear();
			AuthenticationUtil.setAccountData(null);
		}
	}

	/** The menu's feedback, award and about; back asks to quit ("No" stays); btnQuit "Yes" sends the used functions and ends. */
	@Test
	public void menuAndQuit() throws Exception {
		MainActivity home = AppHost.home("320500");
		// Tapping traffic records its use; its started intent is consumed so that the menu checks
		// read their own intents.
		tap(home, "traffic");
		shadowOf(home).getNextStartedActivity();
		shadowOf(home).clickMenuItem(R.id.menu_feedback);
		assertEquals(AdviseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.menu_award);
		assertEquals(PersoncenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.menu_about);
		assertEquals(HomeAnswers.config("about", null) + "\n当前版本：1.0\n已是最新版本", shadowOf(shownDialog()).getMessage().toString());
		home.onBackPressed();
		AlertDialog quit = shownDialog();
		// The negative button keeps the home screen open.
		press(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.findViewById(R.id.btnQuit).performClick();
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		// Quitting sends the used functions, which the stub stores keyed by city and function
		// name.
		AppHost.waitFor("the used functions", () -> HomeAnswers.usage.containsKey("苏州-交通"));
	}
}
