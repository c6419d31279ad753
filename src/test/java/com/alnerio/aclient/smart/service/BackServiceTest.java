/*
 * Drives the background pull through StartServiceRecevier and checks what it does, using the
 * Robolectric notification, alarm and connectivity shadows, with HomeAnswers supplying the
 * server's replies. Each test starts from the state set in background(): no visible activity, no
 * cached account, city 320500, pull hours spanning the whole day and the super config loaded. The
 * tests cover a personal-message notification and what holds it back, weather pulled first once a
 * day, upload of a large pull log only off the mobile network, and an APK download that falls back
 * to its second address.
 */
package com.alnerio.aclient.smart.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.main.ActivityMgr;
import com.alnerio.aclient.smart.main.HomeTest;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.HomeAnswers;

@RunWith(AppTestRunner.class)
public class BackServiceTest {

	/**
	 * The id the pull notification is posted under; pulled() reads it back.
	 */
	static final int PULL_NOTIFY_ID = 473827;
	WirelessApp app;
	SharedPreferences settings;
	NotificationManager nm;

	/** The app in the background (no screen visible), any hour a pull hour (the user's setting), the server's config known. */
	@Before
	public void background() throws Exception {
		AppHost.start();
		app = WirelessApp.getInstance();
		settings = app.getSettings();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// visibleActivities is private, so it is cleared through reflection. An activity left over
		// from another test would count as a visible screen and hold back the pull, as the last
		// case of the first test shows.
		Field visible = ActivityMgr.class.getDeclaredField("visibleActivities");
		visible.setAccessible(true);
		((List<?>) visible.get(ActivityMgr.getInstance())).clear();
		AuthenticationUtil.setAccountData(null);
		WirelessApp.cityId = "320500";
		// Hours 0 to 24 cover every hour, so the moment a test runs never falls outside the pull
		// window.
		settings.edit().putInt("pullStartHour", 0).putInt("pullEndHour", 24).commit();
		HomeTest.loadSuperConfig();
	}

	void alarm() {
		// Runs one pull directly by sending the receiver its start action, without firing an
		// alarm.
		new StartServiceRecevier().onReceive(app, new Intent("start.service.receiver.action"));
	}

	Intent pulled() {
		Notification n = shadowOf(nm).getNotification(PULL_NOTIFY_ID);
		// Gives the intent the pull notification would open, or null when no pull notification has
		// been posted.
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Formats the moment ago milliseconds before now as yyyy-MM-dd HH:mm:ss, the form written to
	 * lastPullTime; for example, time(61 * 60000) is 61 minutes ago.
	 */
	static String time(long ago) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ago));
	}

	/** The alarm pulls the first personal message into a notification opening MainActivity; the gap, a visible screen, the cap. */
	@Test
	public void alarmPullsAMessageIntoANotification() throws Exception {
		// The 60 passed here is the gap in minutes that the second pull below falls within.
		app.bindReceiver(60);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Firing the scheduled alarm and then idling the main looper runs the pull through the
		// alarm path before the notification is read.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = pulled();
		assertEquals("com.alnerio.aclient.smart.main.MainActivity", open.getComponent().getClassName());
		assertEquals(101, open.getIntExtra("pull_msg_id", 0));
		assertEquals("noticemsg", open.getStringExtra("pull_code"));
		assertEquals("title", open.getStringExtra("pull_params"));
		assertNotNull(open.getStringExtra("pull_end_time"));
		// The message id is recorded as received, and the day's count rises to 1.
		assertEquals("[101]", settings.getString("RECEIVED_MSGS", ""));
		assertEquals("1", settings.getString("todayNotifityTime", ""));

		// Cancelling the notification lets each check below see whether a new one was posted.
		nm.cancelAll();
		alarm(); // within the 60 minutes' gap
		assertNull(pulled());
		// A lastPullTime of 61 minutes ago clears the 60-minute gap, and a count of 5 is expected
		// to be at the day's cap, so only the cap holds the pull back.
		settings.edit().putString("lastPullTime", time(61 * 60000)).putString("todayNotifityTime", "5").commit();
		alarm(); // the day's cap
		assertNull(pulled());
		// Back under the cap with the gap still clear, the visible activity alone is left to block
		// the pull.
		settings.edit().putString("todayNotifityTime", "1").commit();
		android.app.Activity screen = new android.app.Activity();
		ActivityMgr.getInstance().addActivity(screen);
		alarm(); // a screen is visible
		// The activity is removed before the assert, so it is gone even when the assert fails.
		ActivityMgr.getInstance().delActivity(screen);
		assertNull(pulled());
	}

	/** Weather first (once a day, its saved weather id); offline no pull; a new day re-reads the super config. */
	@Test
	public void weatherFirstOnceADay() throws Exception {
		// Two weather ids joined by #: the request below carries only the first one, while the
		// notification carries the whole string.
		settings.edit().putString("weatherid", "101190401#101210101").commit();
		// HomeAnswers.config sets a super-config value and returns the old one. The weather window
		// is widened to hours 0 to 23 for the reload, and the finally block restores the old
		// values even on failure.
		String start = HomeAnswers.config("weatherPullStartHour", "0"), end = HomeAnswers.config("weatherPullEndHour", "23");
		try {
			HomeTest.loadSuperConfig();
			alarm();
		} finally {
			HomeAnswers.config("weatherPullStartHour", start);
			HomeAnswers.config("weatherPullEndHour", end);
		}
		Intent open = pulled();
		assertEquals("weather", open.getStringExtra("pull_code"));
		assertEquals("101190401#101210101", open.getStringExtra("pull_params"));
		assertTrue(open.getStringExtra("pull_msg").startsWith("苏州今天"));
		assertTrue(HomeAnswers.received.contains("pull.data.weather weatherid=101190401 cityid=320500"));

		// With no active network and a lastPullTime a day ago, the alarm is expected to post
		// nothing. It is still expected to re-read the super config, which now has the restored
		// weather end hour again, and to reset the day's count to 0.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settings.edit().putString("lastPullTime", time(24 * 3600000)).commit();
		nm.cancelAll();
		alarm();
		assertNull(pulled());
		AppHost.waitFor("the super config re-read", () -> MaintainMgr.getSuperConfig().getWeatherPullEndHour() == Integer.parseInt(end));
		assertEquals("0", settings.getString("todayNotifityTime", ""));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		alarm(); // weather already pulled today: a personal message
		assertEquals("noticemsg", pulled().getStringExtra("pull_code"));
	}

	/** The pull log goes up past 50,000 bytes, not over the mobile network. */
	@Test
	public void pullLogIsUploadedOffTheMobileNetwork() throws Exception {
		settings.edit().putLong("account_options", 63).putString("lastPullTime", time(0)).commit();
		File log = new File(Environment.getExternalStorageDirectory(), "WirelessSZ/Pull.log");
		log.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(log, "rw")) {
			// setLength makes a file of 50,001 bytes, one over 50,000, without writing any
			// content.
			f.setLength(50001);
		}
		// On Robolectric's default network, a mobile one, this first pull must keep the log; after
		// switching to wifi, the second pull must upload it and delete it.
		alarm();
		assertTrue(log.exists());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		alarm();
		assertFalse(log.exists());
		// The upload is found by its name prefix, and its full 50,001 bytes are expected.
		String name = HomeAnswers.uploads.keySet().stream().filter(n -> n.startsWith("pull_MAC:")).findFirst().get();
		assertEquals(50001, HomeAnswers.uploads.get(name).length);
	}

	/** An APK download takes url2 when url1 fails, shows its progress and opens the installer. */
	@Test
	public void apkDownloadFallsBackToUrl2() throws Exception {
		ApplicationBean bean = new ApplicationBean();
		bean.setName("公交助手");
		bean.setVersion("1.0");
		bean.setDownloadUrl1("http://downloads.example/apk/missing.apk");
		bean.setDownloadUrl2("http://downloads.example/apk/busapp.apk");
		// The download is requested again on each check until its progress notification appears.
		AppHost.waitFor("the back service", () -> {
			app.downloadAndInstallApps(Collections.singletonList(bean));
			return shadowOf(nm).getNotification(BackDownloader.DOWNLOAD_NOTIFY_ID) != null;
		});
		AppHost.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The installer opens the file saved under downloads with the app's name, and the file is
		// not empty, so url2 served it after url1 failed.
		assertTrue(install.getData().getPath().endsWith("/downloads/公交助手.apk"));
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// Once the download finishes, the progress notification is gone.
		assertNull(shadowOf(nm).getNotification(BackDownloader.DOWNLOAD_NOTIFY_ID));
	}
}
