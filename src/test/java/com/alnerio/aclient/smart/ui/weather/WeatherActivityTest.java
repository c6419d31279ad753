/*
 * Drives Weather_Activity under Robolectric by opening it from a MainActivity home screen through
 * AppHost. Each test polls with AppHost.waitFor until views fill in, then compares them with the
 * JSON that WeatherAnswers serves for the same city or day. Every test begins with the weather
 * cache and the weather_info table emptied and with no WirelessMgr listener. The After hook turns
 * WeatherAnswers' staleDays and portalDown switches back off, so a test can't change later tests'
 * answers. Reopening through open() after btnQuit checks that picks, additions and removals were
 * kept.
 */
package com.alnerio.aclient.smart.ui.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.db.WirelessDBHelper;
import com.alnerio.aclient.smart.main.MainActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.square.WebActivity;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.WeatherAnswers;

/** Weather jobs from the home grid, against the stub server's weather answers. */
@RunWith(AppTestRunner.class)
public class WeatherActivityTest {
	/**
	 * These weatherIds key the WeatherAnswers lookups; the screen shows them as 苏州 and 常熟.
	 */
	private static final String SUZHOU = "101190401", CHANGSHU = "101190402";
	/**
	 * open() builds this on first use and reuses it afterwards, so a reopen after btnQuit starts
	 * from the same home screen; the refresh test sets it itself before going offline.
	 */
	private MainActivity home;

	@Before
	public void freshProcess() {
		// the app's statics and database outlive a test under Robolectric: start as a new install would, nothing cached, no old screen listening
		DataStore.getInstance().getIWeatherDataStore().clearWeatherInfos();
		// With a null where clause, SQLiteDatabase.delete removes every row, so saved forecasts
		// from an earlier test can't be read back.
		WirelessDBHelper.getInstance().getWritableDatabase().delete("weather_info", null, null);
		WirelessMgr.getInstance().clearListener();
	}

	@After
	public void stubBack() {
		// Both switches are static and stay set across tests unless cleared here.
		WeatherAnswers.staleDays = 0;
		WeatherAnswers.portalDown = false;
	}

	/**
	 * Returns only after the home city's temperature and weather text are both non-empty, so
	 * callers can assert on them at once.
	 */
	private Weather_Activity open() throws Exception {
		if (home == null)
			home = AppHost.home("320500");
		Weather_Activity w = AppHost.openModule(home, "weather");
		// The two fields come from different answers, current() for the temperature and feed() for
		// the weather line, so waiting on only one could return early.
		AppHost.waitFor("the home city's weather", () -> text(w, R.id.current_temperature).length() > 0 && text(w, R.id.weather).length() > 0);
		return w;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, so any id in the activity's layout can be read.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The forecast object under "weatherinfo" for one weatherId; its weather1..weather5,
	 * temp1..temp5 and index_* keys are compared with the screen.
	 */
	private static JSONObject feed(String id) throws Exception {
		return new JSONObject(WeatherAnswers.feed(id)).getJSONObject("weatherinfo");
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Polls because some toasts are posted only after background work ends, so an immediate
		// read of the latest toast could still see an older one.
		AppHost.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The calendar layout in use (the small one on short screens). */
	private static View calendar(Weather_Activity w) {
		View big = w.findViewById(R.id.calendar_main);
		// Whichever calendar layout is visible is used, so cell lookups work on both screen sizes.
		return big.getVisibility() == View.VISIBLE ? big : w.findViewById(R.id.calendar_small_main);
	}

	private static View cell(View calendar, int index) {
		int[] rows = { R.id.row_1, R.id.row_2, R.id.row_3, R.id.row_4, R.id.row_5, R.id.row_6 };
		int[] days = { R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7 };
		// Index runs 0 to 41 over the six-by-seven grid: index / 7 picks the row and index % 7 the
		// column, so 20 is row_3, day_7 and 41 is row_6, day_7; anything above 41 overruns the
		// rows array.
		return calendar.findViewById(rows[index / 7]).findViewById(days[index % 7]);
	}

	@Test
	public void homeCityNowTodayAndFourMoreDays_staleForecastWarns() throws Exception {
		Weather_Activity w = open();
		JSONObject f = feed(SUZHOU), now = new JSONObject(WeatherAnswers.current(SUZHOU)).getJSONObject("weatherinfo");
		String[] today = f.getString("temp1").split("~");
		assertEquals("苏州", text(w.findViewById(R.id.weather_home_top_layout), R.id.city_name));
		assertEquals(now.getString("temp") + "℃", text(w, R.id.current_temperature));
		assertEquals(now.getString("WD") + now.getString("WS") + " 湿度" + now.getString("SD"), text(w, R.id.wind));
		assertEquals("专业气象台" + now.getString("time") + "发布", text(w, R.id.last_time));
		assertEquals(f.getString("weather1") + "  " + today[1] + "~" + today[0], text(w, R.id.weather));
		assertEquals(w.getString(R.string.ultraviolet_rays) + f.getString("index_uv"), text(w, R.id.humidity));
		assertTrue(text(w, R.id.weather_48_inf).startsWith("温馨提醒:" + w.getString(R.string.weather_comfortable) + ":" + f.getString("index_co")));
		// The four panels after today show feed days 2 to 5, so week_one carries weather2 and
		// week_four weather5.
		assertEquals(f.getString("weather2"), text(w.findViewById(R.id.week_one), R.id.week_wet));
		assertEquals(f.getString("weather5"), text(w.findViewById(R.id.week_four), R.id.week_wet));

		// Once staleDays is set, the answers come back out of date; the refresh then ends in the
		// weather_no_date toast.
		WeatherAnswers.staleDays = 6;
		w.findViewById(R.id.top_centent).findViewById(R.id.flush_button).performClick();
		waitForToast(w.getString(R.string.weather_no_date));
	}

	/**
	 * The first left swipe moves to the city panel, whose slots list 常熟 and 南京 with the next slot
	 * empty. The second moves to the picture panel for the third forecast day.
	 */
	@Test
	public void threePanelsSwipe() throws Exception {
		Weather_Activity w = open();
		ScrollLayout panels = w.findViewById(R.id.weather_main);
		swipeLeft(panels);
		assertEquals(w.getString(R.string.weather_city_title), text(w, R.id.top_title_text));
		assertEquals("常熟", text(w.findViewById(R.id.city_home_one_two), R.id.city_name));
		assertEquals("南京", text(w.findViewById(R.id.city_home_one_three), R.id.city_name));
		assertEquals(View.VISIBLE, w.findViewById(R.id.city_home_two_one).findViewById(R.id.add_city_but).getVisibility());
		swipeLeft(panels);
		assertEquals(w.getString(R.string.weather_image_icon), text(w, R.id.top_title_text));
		JSONObject f = feed(SUZHOU);
		// The label is temp3's text before its first "℃", followed by the weather string resource.
		assertEquals(f.getString("temp3").split("℃")[0] + w.getString(R.string.weather), text(w.findViewById(R.id.weather_week_three), R.id.weather_change_value));
		assertEquals(253, ((BitmapDrawable) ((ImageView) w.findViewById(R.id.weather_change_icon)).getDrawable()).getBitmap().getWidth());
	}

	private static void swipeLeft(View v) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		int[] xs = { 280, 260, 180, 100, 40 };
		for (int i = 0; i < xs.length; i++) {
			// The first point presses, the last lifts and the three between move, so the gesture
			// is down at x 280, moves through 260, 180 and 100, and lifts at 40, 240 pixels to the
			// left at y 100.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event shares downTime t and is stamped 10 ms after the one before, so the view
			// sees one steady gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 100, 0));
		}
		AppHost.waitFor("the swipe", () -> true);
	}

	@Test
	public void refreshFromTheMenuWithAWaitDialog_noCitiesAsksToAddOne() throws Exception {
		home = AppHost.home("320500");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Reports a disconnected Wi-Fi network; the real info is kept in online and put back
		// before the second half.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Weather_Activity offline = AppHost.openModule(home, "weather");
		offline.findViewById(R.id.top_centent).findViewById(R.id.flush_button).performClick();
		// Refreshing with no network and no cities only asks to add a city, and the weather page
		// stays hidden.
		assertEquals("添加新城市", ShadowToast.getTextOfLatestToast());
		assertFalse(offline.findViewById(R.id.home_weather_page_l).isShown());
		offline.findViewById(R.id.btnQuit).performClick();

		shadowOf(cm).setActiveNetworkInfo(online);
		// Uses the home set above, now online again.
		Weather_Activity w = open();
		// an add-city dialog closed without a pick leaves no add request behind
		addCity(w, R.id.city_home_two_one, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Refreshes through the options menu item with id 2, which first shows a ProgressDialog
		// and dismisses it when done.
		shadowOf(w).clickMenuItem(2);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		// The dialog closing marks the end of the refresh; the home city is still 苏州 afterwards.
		AppHost.waitFor("the refreshed weather", () -> !wait.isShowing());
		assertEquals("苏州", text(w.findViewById(R.id.weather_home_top_layout), R.id.city_name));
	}

	@Test
	public void pickTheHomeCity() throws Exception {
		Weather_Activity w = open();
		// Tapping a listed city's main area makes it the home city: the name changes at once and
		// the temperature once 常熟's answer arrives.
		w.findViewById(R.id.city_home_one_two).findViewById(R.id.city_current_main).performClick();
		JSONObject now = new JSONObject(WeatherAnswers.current(CHANGSHU)).getJSONObject("weatherinfo");
		assertEquals("常熟", text(w.findViewById(R.id.weather_home_top_layout), R.id.city_name));
		AppHost.waitFor("常熟 now", () -> text(w, R.id.current_temperature).equals(now.optString("temp") + "℃"));
		// The choice is stored as the weatherid saved string, which is what a reopen reads back,
		// as the next lines check.
		AppHost.waitFor("weatherid saved", () -> CHANGSHU.equals(WirelessApp.getInstance().getSaveString("weatherid")));

		w.findViewById(R.id.btnQuit).performClick();
		assertEquals("常熟", text(open().findViewById(R.id.weather_home_top_layout), R.id.city_name));
	}

	/** Taps the slot's "add city" and waits for the hot cities; searches the keyword when one is given. */
	private static ListView addCity(Weather_Activity w, int slot, String keyword) throws InterruptedException {
		w.findViewById(slot).findViewById(R.id.add_city_but).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.list_view);
		// Hot cities load after the dialog opens, so the list is empty until it is shown.
		AppHost.waitFor("the hot cities", () -> list.isShown());
		if (keyword != null) {
			((EditText) d.findViewById(R.id.city_input)).setText(keyword);
			d.findViewById(R.id.button_search).performClick();
			// The search is over once its wait bar is gone; the list then holds the matches.
			AppHost.waitFor("the search", () -> d.findViewById(R.id.wait_bar).getVisibility() == View.GONE);
		}
		return list;
	}

	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Hot_City) list.getAdapter().getItem(i)).getName().equals(name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		fail(name + " not listed");
	}

	@Test
	public void addAHotCityToAnEmptySlot_emptyKeywordRefused() throws Exception {
		Weather_Activity w = open();
		ListView hot = addCity(w, R.id.city_home_two_one, null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The search is pressed with the keyword box left empty.
		d.findViewById(R.id.button_search).performClick();
		assertEquals("请输入城市关键字！", ShadowToast.getTextOfLatestToast());
		pick(hot, "上海");
		View slot = w.findViewById(R.id.city_home_two_one);
		AppHost.waitFor("上海 added", () -> text(slot, R.id.city_name).equals("上海"));
		// A new slot shows weather1 from that city's own forecast, here the id given for 上海.
		assertEquals(feed("101020100").getString("weather1"), text(slot, R.id.city_weather_value));

		w.findViewById(R.id.btnQuit).performClick();
		// Reopening shows the added city still in the slot, so it was stored.
		assertEquals("上海", text(open().findViewById(R.id.city_home_two_one), R.id.city_name));
	}

	@Test
	public void citySearchRefusesNoMatchDuplicatesInvalidIdsAndCitiesWithoutAStation() throws Exception {
		Weather_Activity w = open();
		// A keyword with no match puts the not-supported title in the dialog instead of a list.
		addCity(w, R.id.city_home_two_one, "xyz");
		assertEquals("目前专业气象台暂不支持此城市！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_title_tex)).getText());
		// 苏州 is already the home city, so adding it again is refused as a duplicate.
		pick(addCity(w, R.id.city_home_two_one, "苏州"), "苏州");
		assertEquals("城市已存在，不允许重复添加!", ShadowToast.getTextOfLatestToast());
		// This search result has no usable weather, so it is refused without any request.
		pick(addCity(w, R.id.city_home_two_one, "苏州"), "苏州工业园区");
		assertEquals("此城市天气信息，暂且无效!", ShadowToast.getTextOfLatestToast());
		pick(addCity(w, R.id.city_home_two_one, "shajia"), "沙家浜");
		// This refusal comes only after a fetch for the city, later than the others, so it is
		// polled for.
		waitForToast("目前专业气象台暂不支持该城市！");
		// After all four refusals the slot is still empty.
		assertEquals(View.VISIBLE, w.findViewById(R.id.city_home_two_one).findViewById(R.id.add_city_but).getVisibility());
	}

	@Test
	public void removeACity_theShownCityRefused() throws Exception {
		Weather_Activity w = open();
		// The slot that shows the current home city refuses removal outright.
		w.findViewById(R.id.city_home_one_one).findViewById(R.id.close_panel).performClick();
		assertEquals("信息显示中，无法删除此城市！", ShadowToast.getTextOfLatestToast());
		View slot = w.findViewById(R.id.city_home_one_two);
		slot.findViewById(R.id.close_panel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认删除吗？", shadowOf(confirm).getMessage().toString());
		// Only after the confirm dialog's positive button does the slot turn back into an add
		// button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("常熟 removed", () -> slot.findViewById(R.id.add_city_but).getVisibility() == View.VISIBLE);

		w.findViewById(R.id.btnQuit).performClick();
		View again = open().findViewById(R.id.city_home_one_two);
		// Still empty after a reopen, so the removal was stored.
		assertEquals(View.VISIBLE, again.findViewById(R.id.add_city_but).getVisibility());
	}

	@Test
	public void todaysAlmanacFromTheServer_linkOpensWebPage() throws Exception {
		Weather_Activity w = open();
		w.findViewById(R.id.home_main_bottom_layout).findViewById(R.id.caldren_button).performClick();
		JSONObject day = new JSONObject(WeatherAnswers.almanacDay(LocalDate.now())).getJSONObject("CityCal");
		View inf = w.findViewById(R.id.calendar_inf_layout);
		// Waits for today's lunar day number, the last of the almanac fields to change from what
		// was there before.
		AppHost.waitFor("the almanac", () -> text(inf, R.id.yin_li_month_date).equals(day.optString("nongDateNum")));
		assertEquals("黄历", text(w, R.id.top_title_text));
		// The lunar line is assembled from the year, month and day names, each with its own
		// character.
		assertEquals(day.getString("nongYearChs") + "年" + day.getString("nongMonthChs") + "月" + day.getString("nongDateChs") + "日",
				text(inf, R.id.yin_li_year_inf));
		// Only the part after the first colon of suitable and notSuitable is shown.
		assertEquals(day.getString("suitable").split(":")[1], text(inf, R.id.yi_inf));
		assertEquals(day.getString("notSuitable").split(":")[1], text(inf, R.id.ji_inf));
		// Each colon in descB is shown as two spaces.
		assertEquals(day.getString("descB").replace(":", "  "), text(inf, R.id.wuxing_text));
		inf.findViewById(R.id.desc_i_text).performClick();
		Intent web = shadowOf(w).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// descI carries a link after a "#"; tapping it opens WebActivity with that part as
		// param_wap_url.
		assertEquals(day.getString("descI").split("#")[1], web.getStringExtra("param_wap_url"));
	}

	@Test
	public void monthCalendarFromTheServerPagesByMonth() throws Exception {
		Weather_Activity w = open();
		w.findViewById(R.id.home_main_bottom_layout).findViewById(R.id.y_caldren_button).performClick();
		View cal = calendar(w);
		JSONObject month = new JSONObject(WeatherAnswers.month(LocalDate.now())).getJSONObject("CityMonth");
		// The title holds the solar month before the space and the lunar month after it, shown in
		// two separate fields.
		String[] title = month.getString("title").split(" ");
		AppHost.waitFor("the month", () -> text(cal, R.id.calendarToolgongliid).equals(title[0]));
		assertEquals(title[1], text(cal, R.id.calendarToolnongliid));
		JSONArray dates = month.getJSONArray("dates");
		// Checks the first, a middle and the last of the 42 cells against the matching dates
		// entries.
		for (int i : new int[] { 0, 20, 41 }) {
			JSONObject d = dates.getJSONObject(i).getJSONObject("CityCal");
			assertEquals(d.getString("disp"), text(cell(cal, i), R.id.tvAttention));
			// The day count is sunDate from index 6 on, parsed as an int so a leading zero is
			// dropped: "05" shows as "5".
			assertEquals(String.valueOf(Integer.parseInt(d.getString("sunDate").substring(6))), text(cell(cal, i), R.id.tvAttention_count));
		}
		// Read before the click so the wait below has a fixed title to look for.
		String next = new JSONObject(WeatherAnswers.month(LocalDate.now().plusMonths(1))).getJSONObject("CityMonth").getString("title").split(" ")[0];
		cal.findViewById(R.id.nextMonthId).performClick();
		AppHost.waitFor("next month", () -> text(cal, R.id.calendarToolgongliid).equals(next));
		cal.findViewById(R.id.preMonthId).performClick();
		AppHost.waitFor("back to this month", () -> text(cal, R.id.calendarToolgongliid).equals(title[0]));
	}

	@Test
	public void tapADayForItsAlmanac_daysOfOtherMonthsIgnored() throws Exception {
		Weather_Activity w = open();
		w.findViewById(R.id.home_main_bottom_layout).findViewById(R.id.y_caldren_button).performClick();
		View cal = calendar(w);
		// The month is ready once a middle cell has text and the next-month button takes clicks
		// again.
		AppHost.waitFor("the month", () -> text(cell(cal, 20), R.id.tvAttention).length() > 0 && cal.findViewById(R.id.nextMonthId).isClickable());
		// The month's last day sits at most at index 6 + 31 - 1 = 36, so cell 41 always belongs to
		// another month; tapping it leaves the calendar up.
		cell(cal, 41).performClick();
		assertTrue(cal.isShown());
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		// DayOfWeek numbers Monday 1 to Sunday 7, so % 7 turns Sunday into 0 to match the grid; a
		// month starting on Wednesday has its 1st in cell 3.
		cell(cal, first.getDayOfWeek().getValue() % 7).performClick();
		JSONObject day = new JSONObject(WeatherAnswers.almanacDay(first)).getJSONObject("CityCal");
		View inf = w.findViewById(R.id.calendar_inf_layout);
		AppHost.waitFor("the 1st's almanac", () -> inf.isShown() && text(inf, R.id.yin_li_month_date).equals(day.optString("nongDateNum")));
		// The greedy ".*月" strips everything through the last 月 and the 日 is removed, leaving only
		// the lunar day name.
		assertEquals(day.getString("nongDateChs"), text(inf, R.id.yin_li_year_inf).replaceAll(".*月|日", ""));
	}

	@Test
	public void backFromTheCalendarBarsThenLeave() throws Exception {
		Weather_Activity w = open();
		w.findViewById(R.id.home_main_bottom_layout).findViewById(R.id.y_caldren_button).performClick();
		// The calendar's own back button returns to the weather panel with the home title.
		calendar(w).findViewById(R.id.flush_button).performClick();
		assertTrue(w.findViewById(R.id.weather_panel).isShown());
		assertEquals(w.getString(R.string.weather_home_title), text(w, R.id.top_title_text));
		w.findViewById(R.id.home_main_bottom_layout).findViewById(R.id.caldren_button).performClick();
		w.findViewById(R.id.calendar_inf_layout).findViewById(R.id.flush_button).performClick();
		assertTrue(w.findViewById(R.id.weather_panel).isShown());
		// btnQuit shows only on the weather panel; the back key there finishes the activity.
		assertEquals(View.VISIBLE, w.findViewById(R.id.btnQuit).getVisibility());
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());
	}

	@Test
	public void portalDown_weatherFromThePublicSite_calendarAndAlmanacComputedLocally() throws Exception {
		// With the portal down, the weather still has to match WeatherAnswers' current and
		// forecast data, now from the other source.
		WeatherAnswers.portalDown = true;
		Weather_Activity w = open();
		assertEquals(new JSONObject(WeatherAnswers.current(SUZHOU)).getJSONObject("weatherinfo").getString("temp") + "℃",
				text(w, R.id.current_temperature));
		// The weather line holds weather1, then two spaces and the range, so the part before the
		// first space is weather1.
		assertEquals(feed(SUZHOU).getString("weather1"), text(w, R.id.weather).split(" ")[0]);

		w.findViewById(R.id.home_main_bottom_layout).findViewById(R.id.caldren_button).performClick();
		View inf = w.findViewById(R.id.calendar_inf_layout);
		String today = new JSONObject(WeatherAnswers.almanacDay(LocalDate.now())).getJSONObject("CityCal").getString("nongDateNum");
		// Computed locally, today's lunar day number still has to equal the one the almanac answer
		// carries.
		AppHost.waitFor("the local almanac", () -> text(inf, R.id.yin_li_month_date).equals(today));
		assertTrue(text(inf, R.id.chong_text).startsWith("冲  "));

		inf.findViewById(R.id.y_caldren_button).performClick();
		View cal = calendar(w);
		LocalDate now = LocalDate.now();
		// The locally built title reads year, 年, month without a leading zero, then 月.
		AppHost.waitFor("the local month", () -> text(cal, R.id.calendarToolgongliid).equals(now.getYear() + "年" + now.getMonthValue() + "月"));
		// Today's cell is the column of the 1st plus the day minus one; for a month starting on
		// Wednesday (3), day 10 is cell 12, row_2, day_6.
		int index = now.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + now.getDayOfMonth() - 1;
		assertEquals(String.valueOf(now.getDayOfMonth()), text(cell(cal, index), R.id.tvAttention_count));
		cell(cal, index).performClick();
		// Tapping today's cell shows today's almanac again, with the same lunar day number.
		assertEquals(today, text(inf, R.id.yin_li_month_date));
	}
}
