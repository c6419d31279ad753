/*
 * Tests the sites module. A directory of sites by type sits on part_1, a web panel on part_2, and
 * a row of quick slots remembers visited sites per city in shared preferences. Opening a site from
 * the directory or from the search box fills the next slot, and the slots return when the module
 * opens again. A city whose directory cannot be read closes the screen with a toast.
 */
package com.alnerio.aclient.smart.ui.sitemap;

import static com.alnerio.aclient.smart.AppHost.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Sites job from the home grid against the stub server. */
@RunWith(AppTestRunner.class)
public class SitesJobsTest {

	/**
	 * Opens the module and waits until AppHost.find sees 新闻资讯 in the directory.
	 */
	static Url_Tool_bar sites(MainActivity home) throws Exception {
		Url_Tool_bar a = AppHost.openModule(home, "sites");
		AppHost.waitFor("the directory", () -> find(a.findViewById(R.id.part_1), "新闻资讯") != null);
		return a;
	}


	/**
	 * Asserts that the web part is shown and returns the last URL loaded by the first child of
	 * web_panel.
	 */
	static String shown(Url_Tool_bar a) {
		assertEquals(View.VISIBLE, a.findViewById(R.id.part_2).getVisibility());
		ViewGroup web = a.findViewById(R.id.web_panel);
		return shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();
	}

	static String slot(Url_Tool_bar a, int i) {
		// The quick slots are the children of btnquick4's grandparent, and slot i's label is its
		// tvquick4 text.
		ViewGroup slots = (ViewGroup) a.findViewById(R.id.btnquick4).getParent().getParent();
		return ((TextView) slots.getChildAt(i).findViewById(R.id.tvquick4)).getText().toString();
	}

	static void home(Url_Tool_bar a) {
		// goHomeButton must bring the directory part back.
		a.findViewById(R.id.goHomeButton).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.part_1).getVisibility());
	}

	@Test
	public void directoryOpensSitesAndKeepsShortcuts() throws Exception {
		MainActivity main = AppHost.home("320500");
		Url_Tool_bar a = sites(main);
		a.findViewById(R.id.btnsitesearch).performClick();
		// An empty search box gives the toast 请输入网址！ and opens nothing.
		assertEquals("请输入网址！", ShadowToast.getTextOfLatestToast());
		assertNotNull(find(a.findViewById(R.id.part_1), "优惠券")); // the fifth site of a type goes on in a second row

		((View) find(a.findViewById(R.id.part_1), "城市新闻").getParent()).performClick();
		assertEquals("http://news.sites.example", shown(a));
		home(a);
		// Slots fill in order: the first site goes to slot 0 and the next to slot 1.
		assertEquals("城市新闻", slot(a, 0));
		((View) find(a.findViewById(R.id.part_1), "列车时刻").getParent()).performClick();
		assertEquals("http://train.sites.example", shown(a));
		home(a);
		assertEquals("列车时刻", slot(a, 1));
		((EditText) a.findViewById(R.id.etSearch)).setText("tech.sites.example");
		a.findViewById(R.id.btnsitesearch).performClick();
		assertEquals("http://tech.sites.example", shown(a));
		home(a);
		// A site opened from the search box gets the label 快照 in its slot.
		assertEquals("快照", slot(a, 2));
		// Slot 0 is stored under key "0" in the preferences named sites_ plus the city, as the
		// label and the address without its scheme joined by a comma.
		assertEquals("城市新闻,news.sites.example", a.getSharedPreferences("sites_320500", Context.MODE_PRIVATE).getString("0", null));

		// A second instance reads the slots back from those preferences, so slot 1 still holds
		// 列车时刻.
		Url_Tool_bar again = sites(main);
		assertEquals("列车时刻", slot(again, 1));
		ViewGroup slots = (ViewGroup) again.findViewById(R.id.btnquick4).getParent().getParent();
		slots.getChildAt(0).findViewById(R.id.btnquick4).performClick();
		assertEquals("http://news.sites.example", shown(again));
		home(again);
		((EditText) again.findViewById(R.id.etSearch)).setText("https://tech.sites.example");
		again.findViewById(R.id.btnsitesearch).performClick();
		assertEquals("https://tech.sites.example", shown(again));
	}

	@Test
	public void cityWithoutDirectoryCloses() throws Exception {
		// For this city the directory fails, the screen finishes and the toast reads 网络不通！.
		Url_Tool_bar a = AppHost.openModule(AppHost.home("330100"), "sites");
		AppHost.waitFor("the failure", a::isFinishing);
		assertEquals("网络不通！", ShadowToast.getTextOfLatestToast());
	}
}
