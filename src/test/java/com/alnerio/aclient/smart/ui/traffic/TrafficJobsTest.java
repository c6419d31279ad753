/*
 * Drives the traffic module end to end under Robolectric against the stub server. Each test calls
 * open to reach a sub-module from the home grid, then clicks views, types text and polls with
 * waitFor until asynchronous replies fill lists, dialogs or toasts. Rendered rows are read through
 * row, which asks the list's adapter for a fresh item view instead of relying on laid-out
 * children. The train history table, the app settings and WirelessApp.versionName are shared
 * across tests, so the table is emptied around each test and the version is restored in a finally
 * block.
 */
package com.alnerio.aclient.smart.ui.traffic;

import static com.alnerio.aclient.smart.AppHost.next;
import static com.alnerio.aclient.smart.AppHost.toast;
import static org.junit.Assert.*;
import static com.alnerio.aclient.smart.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.db.WirelessDBHelper;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.traffic.TrafficDBOperator;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HomeAnswers;

/** Traffic jobs, each started from the home grid of Suzhou, the stub server answering. */
@RunWith(AppTestRunner.class)
public class TrafficJobsTest {

	/**
	 * Set by every call to open and read afterwards to reach the sub-module rows or to check which
	 * screen it started; null until open runs.
	 */
	private TrafficMainActivity main;

	/** The train history lives in the app's database, which outlives a test here (its helper is a static). */
	@Before
	@After
	public void clearTrainHistory() {
		// A delete with null where clause and arguments removes every row of traffic_history, so
		// searches saved by one test cannot change the counts another test asserts.
		WirelessDBHelper.getInstance().getWritableDatabase().delete("traffic_history", null, null);
	}

	/** Opens the traffic module from the home grid, taps the named sub-module and starts the screen it asks for. */
	private <T extends Activity> T open(String name) throws Exception {
		main = AppHost.openModule(AppHost.home("320500"), "traffic");
		LinearLayout subs = main.findViewById(R.id.lllll);
		// The sub-module rows arrive asynchronously; waiting for exactly five keeps the loop below
		// from scanning a partly built layout and missing the label.
		waitFor("the sub-modules", () -> subs.getChildCount() == 5);
		// The loop has no break, so every row whose label matches gets its lllllx container
		// clicked; an unknown name clicks nothing before next(main) runs.
		for (int i = 0; i < subs.getChildCount(); i++) {
			View row = subs.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.btnbtn)).getText().toString()))
				row.findViewById(R.id.lllllx).performClick();
		}
		// T is inferred from the variable the caller assigns to, so the caller's declared type
		// names the expected screen.
		return next(main);
	}



	/**
	 * Returns the text of one list item: id 0 means the item view itself is the TextView, any
	 * other id names a TextView inside it. Passing null offers no recycled view, so the adapter
	 * builds the item from its current data on each call.
	 */
	private static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	/**
	 * Covers the bus-map web screen and its access log line, the client-version gate on the fifth
	 * sub-module, and the failure toast when the module's data cannot load.
	 */
	@Test
	public void subModulesOpenTheirScreensAfterTheAccessLog() throws Exception {
		BusQueryActivity web = open("公交地图");
		assertEquals("http://m.sz-map.com/", shadowOf((WebView) web.findViewById(R.id.wvbus)).getLastLoadedUrl());
		waitFor("the access log", () -> HomeAnswers.received.stream().anyMatch(l -> l.startsWith("control.accesslog.save modulekey=traffic-bus-map")));
		LinearLayout subs = main.findViewById(R.id.lllll);
		ImageView icon = subs.getChildAt(4).findViewById(R.id.ivicon);
		// Waits until the fifth row's icon holds a 24-pixel-wide bitmap, so the row is fully
		// populated before it is clicked.
		waitFor("the icon", () -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 24);
		// versionName is a static shared by every test; the old value is kept so the finally block
		// can put it back even if an assertion fails.
		String old = WirelessApp.versionName;
		WirelessApp.versionName = "0.9";
		try {
			subs.getChildAt(4).findViewById(R.id.lllllx).performClick(); // 长途汽车, needs client 1.0
			AlertDialog up = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(up.isShowing());
			// With the client reported as 0.9 the click only shows the function_notify dialog, and
			// no activity is started.
			assertEquals(main.getString(R.string.function_notify), shadowOf(up).getMessage().toString());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			WirelessApp.versionName = old;
		}
		// Changing the module id on the cached traffic item makes the freshly built
		// TrafficMainActivity fail its load and show the toast checked below.
		MaintainMgr.getInstance().moduleItems.get("traffic").setModuleId("99");
		Robolectric.buildActivity(TrafficMainActivity.class).setup();
		toast("数据加载失败，请稍候重新尝试");
	}

	/**
	 * An empty search is refused with the search_key toast; typing 1 yields three suggestions and
	 * three lines, and the first line opens with its header and numbered stops.
	 */
	@Test
	public void lineTabSuggestsSearchesAndShowsALineWithNumberedStops() throws Exception {
		BusesActivity b = open("公交查询");
		b.findViewById(R.id.btnVxl).performClick();
		toast(b.getString(R.string.search_key));
		b.actvxl.setText("1");
		waitFor("line suggestions", () -> b.actvxl.getAdapter() != null && b.actvxl.getAdapter().getCount() == 3);
		b.findViewById(R.id.btnVxl).performClick();
		waitFor("the lines found", () -> b.lvlxkeys.getAdapter().getCount() == 3 && b.lvlxkeys.isShown());
		assertEquals("1路", row(b.lvlxkeys, 0, 0));
		shadowOf(b.lvlxkeys).performItemClick(0);
		waitFor("the line", () -> b.lvLxDetial.isShown());
		assertEquals("1路", ((TextView) b.listHead.findViewById(R.id.busname)).getText().toString());
		assertEquals("火车站—南门", ((TextView) b.listHead.findViewById(R.id.busqs)).getText().toString());
		assertEquals("费用：1元", ((TextView) b.listHead.findViewById(R.id.busje)).getText().toString());
		// Seven items are one leading item plus six stops, so stop n sits at position n: stop 1 at
		// position 1, stop 6 at position 6.
		assertEquals(7, b.lvLxDetial.getAdapter().getCount());
		assertEquals("1\u00a0\u00a0火车站", row(b.lvLxDetial, 1, 0));
		assertEquals("6\u00a0\u00a0南门", row(b.lvLxDetial, 6, 0));
	}

	/**
	 * Picking a suggested station lists its lines; a line's stop list then leads back to the
	 * station tab for the tapped stop.
	 */
	@Test
	public void stationTabShowsTheLinesOfAStationAndTheirStops() throws Exception {
		BusesActivity b = open("公交查询");
		b.findViewById(R.id.tvzd).performClick();
		waitFor("the station tab", () -> b.actvzd.isShown());
		b.findViewById(R.id.btnVzd).performClick();
		toast(b.getString(R.string.search_key));
		b.actvzd.setText("乐");
		waitFor("station suggestions", () -> b.actvzd.getAdapter() != null && b.actvzd.getAdapter().getCount() == 1);
		// Selecting suggestion 0 and completing acts like tapping it: the field gets the full name
		// 乐桥 and the lookup runs without pressing the search button.
		b.actvzd.setListSelection(0);
		b.actvzd.performCompletion();
		assertEquals("乐桥", b.actvzd.getText().toString());
		waitFor("the lines of 乐桥", () -> b.lvZdDetial.isShown() && b.lvZdDetial.getAdapter().getCount() == 2);
		assertEquals("18路", row(b.lvZdDetial, 1, R.id.busname));
		// Position 1 is the 18路 line; tapping it switches to that line's stops, where position 2
		// is 养育巷.
		shadowOf(b.lvZdDetial).performItemClick(1);
		assertTrue(b.lvLxDetial.isShown());
		assertEquals("2\u00a0\u00a0养育巷", row(b.lvLxDetial, 2, 0));
		shadowOf(b.lvLxDetial).performItemClick(2);
		// Tapping a stop returns to the station tab with that stop searched, which has a single
		// line.
		waitFor("the lines of 养育巷", () -> b.actvzd.isShown() && b.lvZdDetial.getAdapter().getCount() == 1);
		assertEquals("养育巷", b.actvzd.getText().toString());
	}

	/**
	 * The swap button exchanges the start and end fields before searching, the two plans are
	 * rendered as numbered multi-line text, and an unknown start shows the no-route toast and the
	 * empty view.
	 */
	@Test
	public void transferTabSwapsSearchesAndShowsPlans() throws Exception {
		BusesActivity b = open("公交查询");
		b.findViewById(R.id.tvhc).performClick();
		waitFor("the transfer tab", () -> b.actvStart.isShown());
		b.findViewById(R.id.btnVhcs).performClick();
		toast(b.getString(R.string.search_key));
		b.actvStart.setText("虎丘");
		b.actvEnd.setText("北寺");
		waitFor("stop suggestions", () -> b.actvEnd.getAdapter() != null && b.actvEnd.getAdapter().getCount() == 1);
		b.actvEnd.setListSelection(0);
		b.actvEnd.performCompletion();
		// At this point start is 虎丘 and end is the completed 北寺塔; after the swap they are
		// reversed, as the next two assertions show.
		b.findViewById(R.id.btnchange).performClick();
		assertEquals("北寺塔", b.actvStart.getText().toString());
		assertEquals("虎丘", b.actvEnd.getText().toString());
		b.findViewById(R.id.btnVhcs).performClick();
		waitFor("the plans", () -> b.lvhc.getAdapter().getCount() == 2);
		assertEquals("[方案 1]\u00a0在\u00a0\u00a0北寺塔\u00a0坐\u00a0\u00a01路(1站)\u00a0到\u00a0\u00a0察院场\n"
				+ "在\u00a0\u00a0察院场\u00a0坐\u00a0\u00a02路(2站)\u00a0到\u00a0\u00a0虎丘", row(b.lvhc, 0, 0));
		assertTrue(row(b.lvhc, 1, 0).startsWith("[方案 2]\u00a0在\u00a0\u00a0北寺塔\u00a0坐\u00a0\u00a01路(1站)\u00a0到\u00a0\u00a0火车站\n"));
		b.actvStart.setText("新区");
		b.findViewById(R.id.btnVhcs).performClick();
		toast("未找到符合条件的换乘路线");
		assertTrue(b.tvNodata.isShown());
	}

	/**
	 * Seeds fifteen '#'-separated station entries 站0 to 站14 in bushistory, then searches one line,
	 * so the history must drop its oldest entry to stay at fifteen.
	 */
	@Test
	public void historyTabKeepsTheLast15SearchesAndRunsOneAgain() throws Exception {
		StringBuilder old = new StringBuilder("ZDmm站0");
		for (int i = 1; i < 15; i++)
			old.append("#ZDmm站").append(i);
		// commit writes synchronously, so the screen opened next reads the seeded history.
		WirelessApp.getInstance().getSettings().edit().putString("bushistory", old.toString()).commit();
		BusesActivity b = open("公交查询");
		b.actvxl.setText("游");
		b.findViewById(R.id.btnVxl).performClick();
		waitFor("the lines found", () -> b.lvlxkeys.getAdapter().getCount() == 1);
		shadowOf(b.lvlxkeys).performItemClick(0);
		waitFor("the line", () -> b.lvLxDetial.isShown());
		b.findViewById(R.id.tvsc).performClick();
		// Fifteen rows are the new line 游1路 first, then 站0 to 站13; 站14, the sixteenth, is gone,
		// which is why position 14 holds 站13.
		waitFor("the history", () -> b.lvhistory.isShown() && b.lvhistory.getAdapter().getCount() == 15);
		assertEquals("[路线]\u00a0\u00a0游1路", row(b.lvhistory, 0, 0));
		assertEquals("[站点]\u00a0\u00a0站13", row(b.lvhistory, 14, 0));
		// Position 1 is 站0; running it again puts it in front of the line entry in the stored
		// string.
		shadowOf(b.lvhistory).performItemClick(1);
		waitFor("站0 searched again", () -> b.actvzd.isShown() && b.tvNodata.isShown());
		assertEquals("站0", b.actvzd.getText().toString());
		assertTrue(WirelessApp.getInstance().getSettings().getString("bushistory", "").startsWith("ZDmm站0#LXmm3m游1路#"));
		// 站1 again moves its own entry only, not the start of 站10..站13
		b.findViewById(R.id.tvsc).performClick();
		waitFor("the history", () -> b.lvhistory.isShown());
		// After the rerun the order is 站0, 游1路, 站1, so 站1 is at position 2.
		assertEquals("[站点]\u00a0\u00a0站1", row(b.lvhistory, 2, 0));
		shadowOf(b.lvhistory).performItemClick(2);
		waitFor("站1 stored first", () -> WirelessApp.getInstance().getSettings().getString("bushistory", "").startsWith("ZDmm站1#ZDmm站0#"));
		assertTrue(WirelessApp.getInstance().getSettings().getString("bushistory", "").contains("#ZDmm站10#ZDmm站11#"));
	}

	/**
	 * Checks eight stations with first and last times, the direction toggle that reverses the
	 * list, the station details dialog and the zoomable line map.
	 */
	@Test
	public void subwayLineStationsDirectionsDetailsAndMap() throws Exception {
		SubwayActivity s = open("地铁1号线");
		ListView list = s.findViewById(R.id.lvtsw);
		Button way = s.findViewById(R.id.btnchangeway);
		waitFor("the stations", () -> list.getAdapter().getCount() == 8);
		assertEquals("木渎→钟南街", way.getText().toString());
		assertEquals("06:30", row(list, 0, R.id.tvswstart));
		assertEquals("22:21", row(list, 7, R.id.tvswend));
		way.performClick();
		assertEquals("钟南街→木渎", way.getText().toString());
		assertEquals("钟南街", row(list, 0, R.id.tvsname));
		// The first departure stays 06:30 in both directions, while the third station of the
		// reversed list reads 06:36.
		assertEquals("06:30", row(list, 0, R.id.tvswstart));
		assertEquals("06:36", row(list, 2, R.id.tvswstart));
		// In the reversed order position 2 is 乐桥, whose details dialog lists its bus lines and
		// numbered exits.
		shadowOf(list).performItemClick(2);
		waitFor("the details of 乐桥", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("乐桥", ((TextView) d.findViewById(R.id.tvstitle)).getText().toString());
		assertEquals("公交:\n1路、18路\n", ((TextView) d.findViewById(R.id.tvsblines)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.tvsbuses)).getText().toString().startsWith("1 号出口：人民路\n乐桥\n2 号出口：干将路南"));
		d.findViewById(R.id.btnssback).performClick();
		s.findViewById(R.id.btntrafficmap).performClick();
		Dialog map = ShadowDialog.getLatestDialog();
		WebView web = map.findViewById(R.id.webv);
		String url = "http://res.transit.example/WirelessSZ/images/traffic/sz_subway_line_1.png";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().supportZoom());
		// 0x89 is the first byte of the PNG signature, so the map URL serves a PNG image.
		assertEquals(0x89, new URL(url).openStream().read());
	}

	/**
	 * Station-to-station search: empty fields are refused, outbound and return trains are listed,
	 * a train type filter narrows them, a train opens its stops, and routes without filter data or
	 * without trains show their toasts.
	 */
	@Test
	public void trainsStationToStation() throws Exception {
		TrainQueryActivity q = open("火车查询");
		q.findViewById(R.id.btn_trainsss).performClick();
		toast("请先输入要查询的站站信息！");
		((EditText) q.findViewById(R.id.etStart)).setText(" 苏州");
		((EditText) q.findViewById(R.id.etEnd)).setText("南京 ");
		q.findViewById(R.id.btn_trainsss).performClick();
		// The pair is saved on the click itself, and the typed spaces around 苏州 and 南京 are gone
		// from the stored end.
		assertEquals("南京", TrafficDBOperator.getInstance().querySSInfo().get(0).getEnd());
		TrainS2SActivity s = next(q);
		ListView go = s.findViewById(R.id.lvgo), back = s.findViewById(R.id.lvback);
		waitFor("the trains", () -> go.getAdapter() != null && s.findViewById(R.id.vflipperss).isShown());
		assertEquals(3, go.getAdapter().getCount());
		assertEquals("苏州 07:27 -当天到-南京 08:40", row(go, 0, R.id.tvssmsg));
		assertEquals(2, back.getAdapter().getCount());
		assertEquals("(特快)", row(back, 1, R.id.tvTType));
		s.findViewById(R.id.btn_trainsssx).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, types.getListView().getCount());
		// Item 2 of the three types leaves one outbound train, K1805.
		shadowOf(types).clickOnItem(2);
		assertEquals(1, go.getAdapter().getCount());
		assertEquals("K1805", row(go, 0, R.id.tvTTno));
		shadowOf(go).performItemClick(0);
		TrainRetActivity ret = next(s);
		LinearLayout stops = ret.findViewById(R.id.llayout);
		waitFor("the stops", () -> stops.getChildCount() == 2);
		assertEquals("K1805(快速)", ((TextView) ret.findViewById(R.id.ttinfo)).getText().toString());
		assertEquals("第 3站", ((TextView) stops.getChildAt(1).findViewById(R.id.tvSno)).getText().toString());
		((EditText) q.findViewById(R.id.etEnd)).setText("徐州");
		q.findViewById(R.id.btn_trainsss).performClick();
		TrainS2SActivity one = next(q);
		waitFor("the trains", () -> one.findViewById(R.id.vflipperss).isShown());
		((RadioButton) one.findViewById(R.id.rdback)).setChecked(true);
		one.findViewById(R.id.btn_trainsssx).performClick();
		toast("暂无筛选信息！");
		((EditText) q.findViewById(R.id.etEnd)).setText("杭州");
		q.findViewById(R.id.btn_trainsss).performClick();
		// The result screen still starts for 杭州; the toast then reports that no trains were found.
		next(q);
		toast("暂无该查询信息！");
	}

	/**
	 * By-number search: blank and too-short input are refused, a number is saved as typed, a type
	 * filter narrows the list and a train opens its stop table.
	 */
	@Test
	public void trainsByNumber() throws Exception {
		TrainQueryActivity q = open("火车查询");
		EditText no = q.findViewById(R.id.ettrainno);
		ListView list = q.findViewById(R.id.lvTc);
		q.findViewById(R.id.btn_traintds).performClick();
		toast("请先输入要查询的车次！");
		no.setText(" g ");
		q.findViewById(R.id.btn_traintds).performClick();
		toast("您输入的信息太简略了，请重新输入！");
		no.setText("g70");
		q.findViewById(R.id.btn_traintds).performClick();
		waitFor("the trains", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The saved number keeps the lowercase g70 as typed.
		assertEquals("g70", TrafficDBOperator.getInstance().queryTDInfo().get(0).getTrinId());
		no.setText("00");
		q.findViewById(R.id.btn_traintds).performClick();
		// The filter button is waited on as well because it only becomes enabled once the three
		// trains have arrived.
		waitFor("the trains", () -> list.getAdapter().getCount() == 3 && q.findViewById(R.id.btn_trainsx).isEnabled());
		q.findViewById(R.id.btn_trainsx).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, types.getListView().getCount());
		shadowOf(types).clickOnItem(1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("G7001", row(list, 0, R.id.tvtrianno));
		assertEquals("上海", row(list, 0, R.id.tvtrianStart));
		shadowOf(list).performItemClick(0);
		TrainRetActivity ret = next(q);
		LinearLayout stops = ret.findViewById(R.id.llayout);
		waitFor("the stops", () -> stops.getChildCount() == 5);
		View first = stops.getChildAt(0), suzhou = stops.getChildAt(1);
		// The first stop has no arrival time, so it shows --:-- and hides its ttspsid view.
		assertEquals("--:--", ((TextView) first.findViewById(R.id.tvtsetime)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.ttspsid).getVisibility());
		assertEquals("07:25到站", ((TextView) suzhou.findViewById(R.id.tvtsetime)).getText().toString());
		assertEquals("07:27离站", ((TextView) suzhou.findViewById(R.id.tvtstime)).getText().toString());
		assertEquals("距首站里程:84公里", ((TextView) suzhou.findViewById(R.id.tvmile)).getText().toString());
		assertEquals("硬座:38", ((TextView) suzhou.findViewById(R.id.tvprice1)).getText().toString());
		assertEquals("软座:63", ((TextView) suzhou.findViewById(R.id.tvprice2)).getText().toString());
	}

	/**
	 * Pinned routes are stored in the STATIONSINFO320500 preference as start&&end pairs joined by
	 * ##, newest first; the history dialog lists saved pairs and numbers, each of which can be
	 * deleted or rerun.
	 */
	@Test
	public void trainHistoryAndPinnedRoutes() throws Exception {
		TrainQueryActivity q = open("火车查询");
		LinearLayout pinned = q.findViewById(R.id.llayout_addsearch);
		SharedPreferences sp = q.getSharedPreferences("wirlesssz_sp", Context.MODE_PRIVATE);
		assertEquals(2, pinned.getChildCount());
		// Deleting the first of the two pinned routes leaves only 苏州&&南京 in the preference.
		pinned.getChildAt(0).findViewById(R.id.btntraindel).performClick();
		assertEquals("苏州&&南京", sp.getString("STATIONSINFO320500", ""));
		pinned.getChildAt(0).findViewById(R.id.btntrainadd).performClick();
		assertEquals("南京", shadowOf(q).getNextStartedActivity().getStringExtra("ESTATION"));
		for (String end : new String[] { "无锡", "常州", "上海", "北京" }) {
			// Pressing the add button before each search pins the pair being searched.
			q.findViewById(R.id.btn_train_add).performClick();
			((EditText) q.findViewById(R.id.etEnd)).setText(end);
			((EditText) q.findViewById(R.id.etStart)).setText("苏州");
			q.findViewById(R.id.btn_trainsss).performClick();
			TrainS2SActivity s = next(q);
			waitFor("the trains", () -> s.findViewById(R.id.vflipperss).isShown());
		}
		// Only the four new pairs remain, with the last one searched first, so 苏州&&南京 from before
		// the loop is no longer stored.
		assertEquals("苏州&&北京##苏州&&上海##苏州&&常州##苏州&&无锡", sp.getString("STATIONSINFO320500", ""));
		// A new screen built from the same intent reads the preference again and shows all four
		// pins.
		TrainQueryActivity again = Robolectric.buildActivity(TrainQueryActivity.class, q.getIntent()).setup().get();
		assertEquals(4, ((LinearLayout) again.findViewById(R.id.llayout_addsearch)).getChildCount());
		((EditText) q.findViewById(R.id.ettrainno)).setText("t110");
		q.findViewById(R.id.btn_traintds).performClick();
		q.findViewById(R.id.btn_train_history).performClick();
		AlertDialog h = ShadowAlertDialog.getLatestAlertDialog();
		ListView pairs = h.findViewById(R.id.llhss), numbers = h.findViewById(R.id.llhtd);
		assertEquals(5, pairs.getAdapter().getCount());
		assertEquals("苏州  到  无锡", row(pairs, 1, R.id.tvInfo));
		assertEquals("t110", row(numbers, 0, R.id.tvInfo));
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.btndelInfo).performClick();
		// Removing the only saved number makes queryTDInfo return null rather than an empty list.
		assertNull(TrafficDBOperator.getInstance().queryTDInfo());
		// Tapping a pair closes the dialog and starts the station search for that pair's end
		// station.
		shadowOf(pairs).performItemClick(1);
		assertFalse(h.isShowing());
		assertEquals("无锡", shadowOf(q).getNextStartedActivity().getStringExtra("ESTATION"));
	}

	/**
	 * Coach search: area, station and date choices load, a too-short destination is refused, a
	 * departure can be shared by SMS, and a destination without departures closes its result
	 * screen with a toast.
	 */
	@Test
	public void coachesFromAreaStationAndDate() throws Exception {
		CarQueryActivity c = open("长途汽车");
		Spinner area = c.findViewById(R.id.spArea), station = c.findViewById(R.id.spStation), date = c.findViewById(R.id.spDate);
		waitFor("the choices", () -> c.findViewById(R.id.btnSearch).isEnabled() && area.getAdapter() != null);
		assertEquals("苏州市区", area.getSelectedItem().toString());
		assertEquals(2, station.getAdapter().getCount());
		assertEquals(3, date.getAdapter().getCount());
		EditText dest = c.findViewById(R.id.etDest);
		dest.setText("上");
		c.findViewById(R.id.btnSearch).performClick();
		toast("请输入正确的目的地！");
		// The refused search starts no activity.
		assertNull(shadowOf(c).getNextStartedActivity());
		dest.setText("上海");
		c.findViewById(R.id.btnSearch).performClick();
		CarRetActivity ret = next(c);
		ListView list = ret.findViewById(R.id.lvCar);
		waitFor("the departures", () -> list.getAdapter() != null);
		assertEquals("[苏州汽车北站 到 上海] 班次信息", ((TextView) ret.findViewById(R.id.tcinfo)).getText().toString());
		assertEquals("07:30", row(list, 0, R.id.tvtime));
		assertEquals("12", row(list, 0, R.id.tvremain));
		shadowOf(list).performItemClick(0);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将线路结果告知好友", shadowOf(share).getMessage().toString());
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek only looks at the started intent, so the waiting does not consume it before
		// getNextStartedActivity reads it.
		waitFor("the SMS", () -> shadowOf(ret).peekNextStartedActivity() != null);
		Intent sms = shadowOf(ret).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("发车时间:07:30"));
		dest.setText("北京");
		c.findViewById(R.id.btnSearch).performClick();
		CarRetActivity none = next(c);
		// The result screen for 北京 finishes itself once the empty reply arrives.
		waitFor("no departures", () -> none.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("暂无该查询信息"));
	}
}
