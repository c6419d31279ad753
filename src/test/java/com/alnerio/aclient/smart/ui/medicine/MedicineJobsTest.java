/*
 * Drives the medicine module under Robolectric against the stub server. Each UI test opens the
 * module through medicine(), which waits until the category tree has loaded. It then reads list
 * rows by building them straight from the adapter, and fills search-form fields through search().
 * The tests check which page is visible, the toasts, paging, and the back key after clicks.
 * needsBothAddresses instead builds the activity by hand with a blank second address.
 */
package com.alnerio.aclient.smart.ui.medicine;

import static com.alnerio.aclient.smart.AppHost.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Medicine job from Suzhou's home grid against the stub server. */
@RunWith(AppTestRunner.class)
public class MedicineJobsTest {

	static MedicineMainActivity medicine() throws Exception {
		MedicineMainActivity a = AppHost.openModule(AppHost.home("320500"), "medicine");
		LinearLayout groups = a.findViewById(R.id.home_current_page);
		// Categories arrive asynchronously from the stub server, so home-page lookups made before
		// the two groups exist would find nothing.
		AppHost.waitFor("the category tree", () -> groups.getChildCount() == 2);
		return a;
	}


	/**
	 * Each page view has its own list_panel, so the lookup is scoped to the page id given, such as
	 * include_page or sort_page.
	 */
	static ListView list(MedicineMainActivity a, int page) {
		return a.findViewById(page).findViewById(R.id.list_panel);
	}

	/**
	 * Asks the adapter for a fresh row view with no recycled view, so this works even though the
	 * ListView was never laid out, then reads the TextView with the given id.
	 */
	static String row(ListView l, int position, int id) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	/**
	 * part picks one field group of the search form, such as one_part or three_part, each holding
	 * its own input.
	 */
	static void search(MedicineMainActivity a, int part, String text) {
		((EditText) a.findViewById(R.id.search_page).findViewById(part).findViewById(R.id.input)).setText(text);
	}

	@Test
	public void categoryDrillDownPagesAndDetail() throws Exception {
		MedicineMainActivity a = medicine();
		View home = a.findViewById(R.id.home_page);
		assertNotNull(find(home, "中成药"));
		// Searching with an empty input only raises the prompt toast.
		a.findViewById(R.id.simple_but).performClick();
		assertEquals("请输入产品名字或者编号", ShadowToast.getTextOfLatestToast());

		find(home, "心血管药").performClick();
		ListView types = list(a, R.id.include_page);
		assertEquals(View.GONE, home.getVisibility());
		assertEquals("降压药", row(types, 0, R.id.message));
		// Clicking a type drills one level down inside the same list, which then shows that type's
		// two children.
		shadowOf(types).performItemClick(0);
		assertEquals(2, types.getAdapter().getCount());
		assertEquals("血管紧张素转换酶抑制剂", row(types, 1, R.id.message));
		// Each btnQuit climbs one level: first back to the category's types, where row 1 is 调脂药
		// again, then back to the home page.
		a.findViewById(R.id.include_page).findViewById(R.id.btnQuit).performClick();
		assertEquals("调脂药", row(types, 1, R.id.message));
		a.findViewById(R.id.include_page).findViewById(R.id.btnQuit).performClick();
		assertEquals(View.VISIBLE, home.getVisibility());
		// the device's back key closes the category page, not the module
		find(home, "心血管药").performClick();
		// onKeyDown is called directly, so the check covers the activity's own back handling.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, home.getVisibility());

		find(home, "抗感染药").performClick();
		shadowOf(types).performItemClick(0);
		ListView records = list(a, R.id.sort_page);
		// Row 30 of the 31 is the "更多..." row checked below; clicking it loads the next page,
		// after which the count reaches 33.
		AppHost.waitFor("the first page", () -> records.getAdapter().getCount() == 31);
		assertEquals("阿莫西林胶囊", row(records, 0, R.id.medicine_name));
		assertEquals("医保编码:10230011", row(records, 0, R.id.medicine_number));
		assertEquals("生产企业:苏州第一制药有限公司", row(records, 0, R.id.medicine_address));
		View more = records.getAdapter().getView(30, null, records);
		assertEquals("更多...", ((TextView) more.findViewById(R.id.message_text)).getText().toString());
		more.performClick();
		AppHost.waitFor("the last page", () -> records.getAdapter().getCount() == 33);

		shadowOf(records).performItemClick(0);
		View detail = a.findViewById(R.id.detail_page);
		assertEquals(View.VISIBLE, detail.getVisibility());
		View price = find(detail, "中标价格:");
		// The price label and its value share one parent row, so the value is found through the
		// label's parent.
		assertEquals("12.5 元", ((TextView) ((ViewGroup) price.getParent()).findViewById(R.id.value)).getText().toString());
	}

	@Test
	public void searchByNameCodeAndMaker() throws Exception {
		MedicineMainActivity a = medicine();
		((EditText) a.findViewById(R.id.home_page).findViewById(R.id.input)).setText("硝苯地平");
		a.findViewById(R.id.home_page).findViewById(R.id.simple_but).performClick();
		ListView records = list(a, R.id.sort_page);
		AppHost.waitFor("the name's records", () -> records.getAdapter().getCount() == 1);
		shadowOf(records).performItemClick(0);
		View price = find(a.findViewById(R.id.detail_page), "中标价格:");
		// With no winning price for this record, the detail shows "暂无".
		assertEquals("暂无", ((TextView) ((ViewGroup) price.getParent()).findViewById(R.id.value)).getText().toString());
		a.findViewById(R.id.detail_page).findViewById(R.id.btnQuit).performClick();
		a.findViewById(R.id.sort_page).findViewById(R.id.btnQuit).performClick();

		a.findViewById(R.id.home_page).findViewById(R.id.detail_but).performClick();
		View form = a.findViewById(R.id.search_page);
		assertEquals(View.VISIBLE, form.getVisibility());
		search(a, R.id.one_part, "12a");
		form.findViewById(R.id.search_bt).performClick();
		// Codes are validated before any request is sent: letters and an empty field each raise
		// their own toast.
		assertEquals("医药编码只能为数字", ShadowToast.getTextOfLatestToast());
		search(a, R.id.one_part, "");
		form.findViewById(R.id.search_bt).performClick();
		assertEquals("请输入有效的信息", ShadowToast.getTextOfLatestToast());
		search(a, R.id.one_part, "1023");
		search(a, R.id.three_part, "常熟");
		form.findViewById(R.id.search_bt).performClick();
		// The code and maker fields are combined into one query, answered with 4 records.
		AppHost.waitFor("the maker's records", () -> records.getAdapter().getCount() == 4);
		assertEquals("头孢呋辛酯片", row(records, 3, R.id.medicine_name));
		search(a, R.id.one_part, "999");
		form.findViewById(R.id.search_bt).performClick();
		// A query with no matches shows no_data_panel rather than an empty list.
		AppHost.waitFor("no records", () -> a.findViewById(R.id.no_data_panel).getVisibility() == View.VISIBLE);
		// The back key steps back one page at a time: results to form, then form to home.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, form.getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, a.findViewById(R.id.home_page).getVisibility());
	}

	@Test
	public void needsBothAddresses() throws Exception {
		AppHost.start();
		// param_c is only a space, so the activity finishes at setup with the configuration toast.
		Intent it = new Intent().putExtra("param_b", "http://res.portal.example/medicine/types").putExtra("param_c", " ");
		MedicineMainActivity a = Robolectric.buildActivity(MedicineMainActivity.class, it).setup().get();
		assertTrue(a.isFinishing());
		assertEquals("服务器配置错误！", ShadowToast.getTextOfLatestToast());
	}
}
