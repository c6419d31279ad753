package com.alnerio.aclient.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.main.MainActivity;
import com.alnerio.aclient.smart.main.WirelessApp;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The host's part of a run, as a device does it: the stub server up, the launcher activity started; then waits that let the app's own threads and
 * the main looper run.
 */
public final class AppHost {

	/** Starts the stub server (once per JVM); main.TestWirelessApp binds the real BackService. */
	public static void start() throws Exception {
		StubServer.start();
	}

	/**
	 * Runs the main looper (its clock too) until the condition holds; fails after 20 s. While an app thread is at work (a request in flight),
	 * the looper's clock keeps about the wall's pace, as a device's does; else it runs ahead 100 ms a turn.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(appIdle() ? 100 : 20));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Does the action, then waits (up to 10 s) for the app threads that it started; the main looper doesn't run meanwhile. */
	public static void awaitThreadsOf(Runnable action) throws InterruptedException {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		action.run();
		AppTestRunner.joinAppThreadsSince(before);
	}

	/** True when no app thread is at work. */
	public static boolean appIdle() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(AppTestRunner::isAppThread);
	}

	/** Starts MainActivity in the given city (saved as the device's choice) and waits for its grid and the SIM's number. */
	public static MainActivity home(String cityId) throws Exception {
		start();
		if (cityId != null)
			WirelessApp.getInstance().getSettings().edit().putString("CityID", cityId).commit();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.myGrid);
		waitFor("the home grid", () -> grid.getAdapter().getCount() > 0 && grid.isShown());
		waitFor("the SIM's number", () -> !WirelessApp.getInstance().getSettings().getString("mobile_number", "").isEmpty());
		return home;
	}

	/** Taps the grid item of the module key and starts the screen that the tap asked for. */
	public static <T extends Activity> T openModule(MainActivity home, String key) throws Exception {
		GridView grid = home.findViewById(R.id.myGrid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof ModuleItem && key.equals(((ModuleItem) item).getModuleKey())) {
				shadowOf(grid).performItemClick(i);
				return next(home);
			}
		}
		fail("no module " + key + " in the grid");
		return null;
	}

	/** Starts the screen that the activity asked for last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		if (it == null)
			fail("no screen started");
		return Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
	}

	/** The screen that `from` started: with a radio id, the tab that the radio button shows. */
	public static <T extends Activity> T next(Activity from, int radio, Class<T> cls) {
		if (radio != 0)
			((RadioButton) from.findViewById(radio)).performClick();
		Intent i = radio != 0 ? shadowOf(shadowOf(((TabActivity) from).getTabHost()).getCurrentTabSpec()).getContentAsIntent()
				: shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Waits for a toast with the text. */
	public static void toast(String text) throws InterruptedException {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first view under root whose text is the given one. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}
}
