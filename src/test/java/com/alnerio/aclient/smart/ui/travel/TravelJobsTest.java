/*
 * Drives the travel module end to end under Robolectric: before every test openHome opens the
 * module from the home grid and waits until the stub server's categories and recommended lines are
 * shown. Each test then moves through real screens with next(activity, id, class), reading lists,
 * dialogs and toasts; polling with waitFor covers the replies that arrive on other threads. Search
 * forms are filled through search, line details through details, and booking results are checked
 * against what the stub recorded in TravelAnswers.bookings.
 */
package com.alnerio.aclient.smart.ui.travel;

import static com.alnerio.aclient.smart.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.square.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.TravelAnswers;

/** Travel jobs, from the home grid through the real screens and the stub server. */
@RunWith(AppTestRunner.class)
public class TravelJobsTest {

	/**
	 * Set before each test by openHome; every flow starts from this screen.
	 */
	private Traver_Home_Page home;

	@Before
	public void openHome() throws Exception {
		home = AppHost.openModule(AppHost.home("320500"), "travel");
		AppHost.waitFor("categories and recommended lines", home.findViewById(R.id.recommend_1)::isShown);
	}

	/**
	 * The price and day fields share the id editText, so each is found inside its own layout; an
	 * empty string leaves that criterion blank.
	 */
	private void search(String price, String days) {
		((EditText) home.findViewById(R.id.price_layout).findViewById(R.id.editText)).setText(price);
		((EditText) home.findViewById(R.id.day_layout).findViewById(R.id.editText)).setText(days);
		home.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void searchByPriceDaysPlace() throws Exception {
		// Zero days are refused even with no price, a price of 2x is refused as malformed, and 200
		// with 1 day lists seven lines.
		search("", "0");
		assertEquals("如果您输入天数，则天数必须大于0!", ShadowToast.getTextOfLatestToast());
		search("2x", "");
		assertEquals("请检查您输入的数据是否正确！", ShadowToast.getTextOfLatestToast());
		search("200", "1");
		Travel_Way_Page found = next(home, 0, Travel_Way_Page.class);
		assertEquals("查询结果", ((TextView) found.findViewById(R.id.head_text)).getText());
		ListView lv = found.findViewById(R.id.simple_list);
		AppHost.waitFor("7 lines", () -> lv.isShown() && lv.getCount() == 7);
	}

	@Test
	public void recommendedLines() throws Exception {
		View first = home.findViewById(R.id.recommend_1);
		assertEquals("周庄1日游", ((TextView) first.findViewById(R.id.message_title)).getText());
		// recommend_5 being shown means at least five recommended lines were filled.
		assertTrue(home.findViewById(R.id.recommend_5).isShown());
		first.performClick();
		assertEquals("L01", next(home, 0, Travel_Way_Inf_Page.class).getIntent().getStringExtra("id"));
	}

	/**
	 * Opens a category's tab screen, checks two lines under one tab and twenty lines plus a more
	 * footer under another, loads the next page from the footer, and leaves a screen while its
	 * next page is still loading.
	 */
	@Test
	public void categoryTabsPagedLines() throws Exception {
		home.findViewById(R.id.short_distance_bar).findViewById(R.id.image_1).performClick();
		Travel_Way_Main tabs = next(home, 0, Travel_Way_Main.class);
		Travel_Way_Page abroad = next(tabs, R.id.radio_button2, Travel_Way_Page.class);
		ListView few = abroad.findViewById(R.id.simple_list);
		AppHost.waitFor("2 lines abroad", () -> few.isShown() && few.getCount() == 2);
		Travel_Way_Page shortLines = next(tabs, R.id.radio_button0, Travel_Way_Page.class);
		ListView lv = shortLines.findViewById(R.id.simple_list);
		// 21 items with one footer are twenty lines and the footer, so position 20 is the footer
		// that asks for the next page.
		AppHost.waitFor("a page and more", () -> lv.getCount() == 21 && lv.getFooterViewsCount() == 1);
		AppHost.awaitThreadsOf(() -> shadowOf(lv).performItemClick(20));
		assertEquals(21, lv.getAdapter().getCount()); // the next page joins on the main thread
		// Still 21 items but no footer: the adapter now holds 21 lines, and position 20 is line
		// L21.
		AppHost.waitFor("the next page", () -> lv.getCount() == 21 && lv.getFooterViewsCount() == 0);
		shadowOf(lv).performItemClick(20);
		assertEquals("L21", next(shortLines, 0, Travel_Way_Inf_Page.class).getIntent().getStringExtra("id"));

		// leaving while the next page loads
		ActivityController<Travel_Way_Page> left = Robolectric.buildActivity(Travel_Way_Page.class, shortLines.getIntent()).setup();
		ListView leftList = left.get().findViewById(R.id.simple_list);
		AppHost.waitFor("its first page", () -> leftList.getCount() == 21);
		AppHost.awaitThreadsOf(() -> shadowOf(leftList).performItemClick(20));
		// The screen is torn down while its next page is loading; waiting for appIdle lets the
		// late reply arrive within this test after the screen is gone.
		left.pause().stop().destroy();
		AppHost.waitFor("the late reply", AppHost::appIdle);
	}

	/**
	 * An empty search is refused with a toast; inside the category 周庄 finds one line and 150 finds
	 * two.
	 */
	@Test
	public void searchInCategory() throws Exception {
		home.findViewById(R.id.short_distance_bar).findViewById(R.id.image_1).performClick();
		Travel_Way_Page lines = next(next(home, 0, Travel_Way_Main.class), R.id.radio_button0, Travel_Way_Page.class);
		lines.findViewById(R.id.search_button).performClick();
		assertEquals("请输入要搜索的信息！", ShadowToast.getTextOfLatestToast());
		for (String[] keyAndRows : new String[][] { { "周庄", "1" }, { "150", "2" } }) {
			((EditText) lines.findViewById(R.id.search_input)).setText(keyAndRows[0]);
			lines.findViewById(R.id.search_button).performClick();
			ListView lv = next(lines, 0, Travel_Way_Page.class).findViewById(R.id.simple_list);
			AppHost.waitFor(keyAndRows[0], () -> lv.isShown() && lv.getCount() == Integer.parseInt(keyAndRows[1]));
		}
		// a category with a blank id searches every category
		Travel_Way_Page all = Robolectric.buildActivity(Travel_Way_Page.class, new Intent(lines.getIntent()).putExtra("parentType", "")).setup().get();
		((EditText) all.findViewById(R.id.search_input)).setText("周庄");
		all.findViewById(R.id.search_button).performClick();
		ListView found = next(all, 0, Travel_Way_Page.class).findViewById(R.id.simple_list);
		AppHost.waitFor("周庄 in any category", () -> found.isShown() && found.getCount() == 1);
	}

	@Test
	public void agencies() throws Exception {
		home.findViewById(R.id.trade_bar).findViewById(R.id.image_1).performClick();
		ListView lv = next(home, 0, Travel_Way_Page.class).findViewById(R.id.simple_list);
		AppHost.waitFor("3 agencies", () -> lv.isShown() && lv.getCount() == 3);
		View first = lv.getAdapter().getView(0, null, lv), last = lv.getAdapter().getView(2, null, lv);
		// Two phone numbers are shown with a leading space and two spaces between them, and a
		// missing address shows 暂无.
		assertEquals(" 0512-65201234  65205678", ((TextView) first.findViewById(R.id.phone_part).findViewById(R.id.message_unit)).getText());
		assertEquals("暂无", ((TextView) last.findViewById(R.id.address_part).findViewById(R.id.message_unit)).getText());
	}

	@Test
	public void advert() throws Exception {
		home.findViewById(R.id.gallery_image).performClick();
		WebActivity web = next(home, 0, WebActivity.class);
		assertEquals("http://www.travel-center.example", shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl());
	}

	/**
	 * Opens the first recommended line and returns its details screen once its four sections are
	 * listed; shared by lineDetails and book.
	 */
	private Travel_Way_Inf_Page details() throws Exception {
		home.findViewById(R.id.recommend_1).performClick();
		Travel_Way_Inf_Page details = next(home, 0, Travel_Way_Inf_Page.class);
		AppHost.waitFor("the line's details", () -> ((ListView) details.findViewById(R.id.simple_list)).getCount() == 4);
		return details;
	}

	@Test
	public void lineDetails() throws Exception {
		Travel_Way_Inf_Page details = details();
		assertEquals("168 元/人", ((TextView) details.findViewById(R.id.price_part).findViewById(R.id.right_title)).getText());
		assertEquals("苏州中旅-观前门市部:0512-65201234/65205678/13812345678",
				((TextView) details.findViewById(R.id.travel_inf_message_agency)).getText().toString());
		details.findViewById(R.id.phone_button_order).performClick();
		// The order button shows a list of each number of the agency; items 1 and 2 are the second
		// and third numbers.
		ListView phones = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("0512-65205678", phones.getAdapter().getItem(1));
		assertEquals("13812345678", phones.getAdapter().getItem(2));
		ListView sections = details.findViewById(R.id.simple_list);
		sections.getAdapter().getView(0, null, sections).findViewById(R.id.countent_bar).performClick();
		// The item is built again after the click, so it reflects the expanded state held by the
		// adapter.
		TextView journey = sections.getAdapter().getView(0, null, sections).findViewById(R.id.message_inf);
		assertEquals(View.VISIBLE, journey.getVisibility());
		assertEquals("第1天：苏州出发前往周庄游览", journey.getText());
	}

	/**
	 * Three bookings: an empty name is refused, then 张三 gets the success toast and the next
	 * attempt the failure toast; the phone field arrives filled in, and the stub records the
	 * booking line.
	 */
	@Test
	public void book() throws Exception {
		Travel_Way_Inf_Page details = details();
		String[] toasts = { details.getString(R.string.travel_userName_not_null), details.getString(R.string.travel_order_successed),
				details.getString(R.string.travel_order_fallesd) };
		for (int i = 0; i < 3; i++) {
			ListView rows = details.findViewById(R.id.simple_list);
			rows.getAdapter().getView(3, null, rows).findViewById(R.id.countent_bar).performClick();
			AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) form.findViewById(R.id.user_name_lay).findViewById(R.id.name_value)).setText(i == 0 ? "" : "张三");
			assertEquals("13912345678", ((EditText) form.findViewById(R.id.user_phone_lay).findViewById(R.id.name_value)).getText().toString());
			form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work posted to the main looper before polling, so the toast from the posted
			// reply can appear.
			shadowOf(Looper.getMainLooper()).idle();
			// A fresh local per round, since the lambda can only capture an effectively final
			// variable.
			String toast = toasts[i];
			AppHost.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(TravelAnswers.bookings.contains("L01 13912345678 张三 我要参团"));
	}
}
