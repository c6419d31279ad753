/*
 * Walks the discount module from the 320500 home grid: a shop grid, a ticker of hot titles, and a
 * ViewFlipper whose child 0 shows the shops, child 1 a discount list and child 2 one discount's
 * detail. The test waits on the flipper's child index to know which page is up. It then steps back
 * with each page's back button and opens the hot list in the same list view.
 */
package com.alnerio.aclient.smart.ui.discount;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Discount job from Suzhou's home grid against the stub server. */
@RunWith(AppTestRunner.class)
public class DiscountJobsTest {

	static String text(DiscountActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopsHotTickerDiscountsAndDetail() throws Exception {
		DiscountActivity a = AppHost.openModule(AppHost.home("320500"), "discount");
		GridView shops = a.findViewById(R.id.gvcoms);
		ViewFlipper pages = a.findViewById(R.id.vflayout);
		AppHost.waitFor("the shops", () -> shops.getAdapter() != null && shops.getAdapter().getCount() == 3);
		// The ticker joins the hot titles, each followed by four spaces.
		AppHost.waitFor("the hot ticker", () -> text(a, R.id.tvhotinfo).equals("秋装全场五折    图书八折    "));
		// The logo view is found by its URL tag. The wait ends once a 16-pixel-wide bitmap has
		// been set on it.
		AppHost.waitFor("a logo", () -> {
			ImageView logo = (ImageView) shops.findViewWithTag("http://res.wcity.example/discount/1.png");
			return logo != null && logo.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 16;
		});

		// Shop 2 has no discounts, so a toast appears and the flipper stays on the shops.
		shadowOf(shops).performItemClick(2);
		AppHost.waitFor("no discounts", () -> "商家木有打折信息！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, pages.getDisplayedChild());

		shadowOf(shops).performItemClick(0);
		ListView list = a.findViewById(R.id.lvcities);
		AppHost.waitFor("the shop's discounts", () -> pages.getDisplayedChild() == 1);
		assertEquals("苏州百货大楼", text(a, R.id.tvdislisttitle));
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		AppHost.waitFor("the detail", () -> pages.getDisplayedChild() == 2);
		assertEquals("秋装全场五折", text(a, R.id.tvddtitle));
		assertEquals("活动期间秋季新款服装全场五折。\n会员再享九五折，积分双倍。", text(a, R.id.tvddinfo));

		a.findViewById(R.id.btnback3).performClick();
		a.findViewById(R.id.btnback2).performClick();
		// The hot button reuses the list view with its own title and two entries.
		a.findViewById(R.id.btnhot).performClick();
		assertEquals("热门打折信息", text(a, R.id.tvdislisttitle));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("图书八折", ((BinfoBean) list.getAdapter().getItem(1)).getTitle());
	}
}
