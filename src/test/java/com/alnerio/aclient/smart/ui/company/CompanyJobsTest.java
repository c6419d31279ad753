/*
 * Exercises the company directory screen through Robolectric, reaching it from the home grid for
 * city 320500. `open` also waits for the top categories and checks that the city button reads 苏州市.
 * The field a holds the CompanyActivity for the running test. The helpers read list rows as
 * ComItem, tap a row and wait for the detail page, or click a button and capture the intent it
 * started. Tests cover the category drill-down with call, SMS, map and share; the new, hot and
 * search lists with paging; and favourites kept in the activity's preferences, plus switching
 * city.
 */
package com.alnerio.aclient.smart.ui.company;

import static com.alnerio.aclient.smart.AppHost.toast;
import static com.alnerio.aclient.smart.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyAnswers;

/** Company directory job from the home grid of Suzhou, the stub server answering. */
@RunWith(AppTestRunner.class)
public class CompanyJobsTest {

	/**
	 * Set by open, so every other helper needs open to run first.
	 */
	private CompanyActivity a;

	/** Opens the directory from the home grid and waits for the city and its top categories. */
	private void open() throws Exception {
		a = AppHost.openModule(AppHost.home("320500"), "search");
		ListView tops = a.findViewById(R.id.lvlarge);
		waitFor("the top categories", () -> tops.getAdapter().getCount() > 0);
		assertEquals("苏州市", ((Button) a.findViewById(R.id.btnChangeCity)).getText().toString());
	}


	/**
	 * Reads the name of the row at position in the list with that id. The 更多... paging row is also
	 * a ComItem, so its name can be asserted too.
	 */
	private String name(int list, int position) {
		return ((ComItem) ((ListView) a.findViewById(list)).getAdapter().getItem(position)).getName();
	}

	/** Taps the row of a company list and waits for its details. */
	private void details(int list, int position) throws Exception {
		// The name is captured before the tap to serve as the wait's target. Once it matches the
		// detail title, the flipper must show child 1, the detail page.
		String name = name(list, position);
		shadowOf((ListView) a.findViewById(list)).performItemClick(position);
		TextView title = a.findViewById(R.id.tvcomName);
		waitFor("the details of " + name, () -> name.equals(title.getText().toString()));
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.vflayout)).getDisplayedChild());
	}

	/**
	 * Returns the next intent the activity started, or null if the click started none.
	 */
	private Intent click(int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void categoriesToACompanyAndItsDetails() throws Exception {
		open();
		assertEquals(6, ((ListView) a.findViewById(R.id.lvlarge)).getAdapter().getCount());
		shadowOf((ListView) a.findViewById(R.id.lvlarge)).performItemClick(0); // 餐饮美食
		ListView subs = a.findViewById(R.id.lvmiddle);
		waitFor("the sub-categories", () -> subs.getAdapter().getCount() == 3);
		assertEquals("中餐", ((CateItem) subs.getAdapter().getItem(0)).getName());
		shadowOf(subs).performItemClick(0);
		ListView coms = a.findViewById(R.id.lvcomitem);
		waitFor("the companies", () -> coms.getAdapter().getCount() == 3); // fewer than 10: no "更多..."
		assertEquals("姑苏人家私房菜", name(R.id.lvcomitem, 2));
		details(R.id.lvcomitem, 2);
		assertEquals("姑苏区", ((TextView) a.findViewById(R.id.tvcomArea)).getText().toString());
		assertEquals("13812345678", ((TextView) a.findViewById(R.id.tvcomTel)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.layoutpage1).getVisibility());
		assertEquals("tel:13812345678", click(R.id.btncomTelcall).getData().toString());
		Intent sms = click(R.id.btncomTelsms);
		assertEquals(Intent.ACTION_SENDTO + " smsto:13812345678", sms.getAction() + " " + sms.getData());
		assertTrue(a.findViewById(R.id.btncomAddr).isEnabled()); // no position in the data: the geocoder's 姑苏区 result
		assertEquals("geo:31.3105,120.6196", click(R.id.btncomAddr).getData().toString());
		// The started intent carries the actual share intent in its EXTRA_INTENT extra. Its text
		// joins name, address, phone and a closing line.
		Intent share = click(R.id.btncomshare).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("姑苏人家私房菜\n 地址:姑苏区人民路88号\n 电话:13812345678\n --[无线城市]为您服务", share.getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.btnproduct).performClick();
		// This company has no products, so the product button only toasts.
		toast("该企业暂未提供产品列表!");

		// Returning to the list keeps its three companies, so row 0 can be opened next.
		a.findViewById(R.id.btnbackcominfo).performClick();
		details(R.id.lvcomitem, 0); // 松鹤楼菜馆: a landline, its homepage, its products
		// A landline gets no SMS button.
		assertEquals(View.GONE, a.findViewById(R.id.btncomTelsms).getVisibility());
		assertEquals("http://www.songhelou.example/", ((TextView) a.findViewById(R.id.tvhomepage)).getText().toString());
		assertEquals("geo:31.3112,120.6253", click(R.id.btncomAddr).getData().toString());
		a.findViewById(R.id.btnproduct).performClick();
		ListView products = a.findViewById(R.id.lvproduct);
		waitFor("the products", () -> products.getAdapter().getCount() == 2);
		View row = products.getAdapter().getView(0, null, products);
		assertEquals("商品描述:选用太湖桂鱼，酸甜适口。", ((TextView) row.findViewById(R.id.tvcontent)).getText().toString());
	}

	@Test
	public void hotNewPagedAndKeywordSearch() throws Exception {
		open();
		a.findViewById(R.id.btncomsearch).performClick();
		toast("请先输入企业关键字！");
		a.findViewById(R.id.rdjm).performClick();
		ListView coms = a.findViewById(R.id.lvComs);
		// Ten new companies plus the 更多... row make 11. Tapping that row loads more, after which
		// the list holds 13 rows and row 12 is a company rather than the paging row.
		waitFor("the new companies", () -> coms.getAdapter().getCount() == 11);
		assertEquals("苏州快捷物流", name(R.id.lvComs, 0));
		assertEquals("更多...", name(R.id.lvComs, 10));
		shadowOf(coms).performItemClick(10);
		waitFor("the second page", () -> coms.getAdapter().getCount() == 13);
		assertEquals("苏南通用机械厂", name(R.id.lvComs, 12));
		details(R.id.lvComs, 1); // 东方家纺, viewed 100 times, goes to the top of the hot list
		// Adds 99 to the stub server's view count for company 5012. Together with the detail visit
		// above, that makes the 100 views the comment mentions.
		CompanyAnswers.views.merge(5012L, 99, Integer::sum);
		a.findViewById(R.id.btnbackcominfo).performClick();
		a.findViewById(R.id.rdtj).performClick();
		// Checking the first name as well as the count keeps the wait from passing on a 13-row
		// list in another order.
		waitFor("the hot companies", () -> coms.getAdapter().getCount() == 13 && "东方家纺".equals(name(R.id.lvComs, 0)));
		assertEquals("松鹤楼菜馆", name(R.id.lvComs, 1));

		((EditText) a.findViewById(R.id.search_input)).setText("苏帮");
		a.findViewById(R.id.btncomsearch).performClick();
		ListView found = a.findViewById(R.id.lvSearch);
		// The keyword 苏帮 finds three companies, 得月楼 second.
		waitFor("the search results", () -> found.getAdapter().getCount() == 3);
		assertEquals("得月楼", name(R.id.lvSearch, 1));
		((EditText) a.findViewById(R.id.search_input)).setText("火锅");
		a.findViewById(R.id.btncomsearch).performClick();
		// A keyword with no match only toasts.
		toast("sorry，未能找到匹配的企业信息！");
	}

	@Test
	public void favouritesKeptMovedDeletedAndTheCitySwitched() throws Exception {
		open();
		((EditText) a.findViewById(R.id.search_input)).setText("苏帮");
		a.findViewById(R.id.btncomsearch).performClick();
		waitFor("the search results", () -> ((ListView) a.findViewById(R.id.lvSearch)).getAdapter().getCount() == 3);
		// Each of the first two results is added, then added again, and the second tap toasts that
		// it is already kept.
		for (int i = 0; i < 2; i++) {
			details(R.id.lvSearch, i);
			a.findViewById(R.id.btnComsc).performClick();
			toast("成功添加收藏");
			a.findViewById(R.id.btnComsc).performClick(); // again
			toast("已经在收藏列表中");
			a.findViewById(R.id.btnbackcominfo).performClick();
		}
		a.findViewById(R.id.rdsc).performClick();
		ListView coms = a.findViewById(R.id.lvComs);
		assertEquals(2, coms.getAdapter().getCount());
		// Item id 0 on row 1 moves that favourite to the top, so 得月楼, added second, comes first.
		assertTrue(a.onContextItemSelected(menuItem(0, 1))); // 置顶
		assertEquals("得月楼", name(R.id.lvComs, 0));
		String kept = a.getPreferences(Context.MODE_PRIVATE).getString("COMPANY", "");
		// Favourites are kept under COMPANY as id:name:phone:address records joined by #, in list
		// order.
		assertEquals("5002:得月楼:0512-65238940:太监弄43号#5001:松鹤楼菜馆:0512-67700688:观前街72号", kept);
		// Item id 1 on row 0 deletes 得月楼, leaving only 松鹤楼菜馆 stored.
		a.onContextItemSelected(menuItem(1, 0)); // 删除
		assertEquals("5001:松鹤楼菜馆:0512-67700688:观前街72号", a.getPreferences(Context.MODE_PRIVATE).getString("COMPANY", ""));
		// The remaining favourite still opens to its details with the stored address.
		details(R.id.lvComs, 0);
		assertEquals("观前街72号", ((TextView) a.findViewById(R.id.tvcomAddr)).getText().toString());
		a.findViewById(R.id.btnbackcominfo).performClick();

		a.findViewById(R.id.btnChangeCity).performClick();
		ListView cities = a.findViewById(R.id.lvcities);
		assertEquals(4, cities.getAdapter().getCount()); // 江苏's
		// Row 1 is 常熟市. Choosing it relabels the button, reloads the top categories (now two) and
		// changes what the hot list shows.
		shadowOf(cities).performItemClick(1);
		assertEquals("常熟市", ((Button) a.findViewById(R.id.btnChangeCity)).getText().toString());
		ListView tops = a.findViewById(R.id.lvlarge);
		waitFor("常熟's categories", () -> tops.getAdapter().getCount() == 2);
		a.findViewById(R.id.rdtj).performClick();
		waitFor("常熟's hot companies", () -> coms.getAdapter().getCount() == 2 && "王四酒家".equals(name(R.id.lvComs, 0)));
	}

	/**
	 * RoboMenuItem carries no menu info, so this subclass returns an AdapterContextMenuInfo with
	 * no view and with the row position given as both position and id.
	 */
	private static RoboMenuItem menuItem(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}
}
