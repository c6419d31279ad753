/*
 * Tests the lottery module. The first tab lists three results with issue, date and balls, and rdfc
 * lists another three. A row opens that game's recent draws in the second child of a ViewFlipper,
 * and back empties them. rdzx shows a news page in a WebView, and the test fetches that page
 * itself to check its content.
 */
package com.alnerio.aclient.smart.ui.raffle;

import static com.alnerio.aclient.smart.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Lottery job from the home grid of Suzhou, the stub server answering. */
@RunWith(AppTestRunner.class)
public class RaffleJobsTest {

	/**
	 * Casts the row's child to TextView so its text or background can be read.
	 */
	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void resultsAsBallsRecentDrawsAndNews() throws Exception {
		RaffleActivity a = AppHost.openModule(AppHost.home("320500"), "raffle");
		ListView list = a.findViewById(R.id.lvmain);
		waitFor("the 体彩 results", () -> list.getAdapter().getCount() == 3);
		// Rows are built through the adapter with a null convert view, so each check sees newly
		// bound data.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第2024089期", text(row, R.id.tvstage).getText().toString());
		assertEquals("日期:2024-08-03", text(row, R.id.tvdate).getText().toString());
		LinearLayout balls = row.findViewById(R.id.llnums);
		assertEquals(7, balls.getChildCount()); // 04;05;10;21;26;+02;+09: five red, two blue without the "+"
		// Child 4 is the fifth red ball, 26, and child 5 is the first blue ball, 02.
		assertEquals("26", ((TextView) balls.getChildAt(4)).getText().toString());
		assertEquals("02", ((TextView) balls.getChildAt(5)).getText().toString());
		// The icon arrives later, so the row is rebuilt on each poll until ivIcons has a bitmap
		// background, and with that icon its text is empty.
		waitFor("the 大乐透 icon", () -> text(list.getAdapter().getView(0, null, list), R.id.ivIcons).getBackground() instanceof BitmapDrawable);
		assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.ivIcons).getText().toString());

		a.findViewById(R.id.rdfc).performClick();
		waitFor("the 福彩 results", () -> list.getAdapter().getCount() == 3 && ((RaffleItem) list.getAdapter().getItem(0)).getName().equals("双色球"));
		assertEquals("七乐彩", text(list.getAdapter().getView(2, null, list), R.id.ivIcons).getText().toString()); // no icon: the name
		// Clicking the 双色球 row shows flipper child 1 with the game's name as title.
		shadowOf(list).performItemClick(0);
		ViewFlipper flipper = a.findViewById(R.id.vflayout);
		ListView draws = a.findViewById(R.id.lvdetial);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("双色球", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		// Five draws are awaited, the last being 第2024086期 with seven balls.
		waitFor("the 双色球 draws", () -> draws.getAdapter().getCount() == 5);
		View last = draws.getAdapter().getView(4, null, draws);
		assertEquals("第2024086期", text(last, R.id.tvdstage).getText().toString());
		assertEquals(7, ((LinearLayout) last.findViewById(R.id.lldnums)).getChildCount());
		a.findViewById(R.id.btnback1).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		// btnback1 flips back to child 0 and empties the draws adapter, so the next game starts
		// with no old rows.
		assertEquals(0, draws.getAdapter().getCount());

		a.findViewById(R.id.rdzx).performClick();
		// rdzx shows flipper child 2, whose WebView loads the news address.
		assertEquals(2, flipper.getDisplayedChild());
		String news = shadowOf((WebView) a.findViewById(R.id.wview)).getLastLoadedUrl();
		assertEquals("http://www.portal.example/3g/lottery/", news);
		// The page is read through a plain URL stream, outside the WebView, to check what that
		// address serves.
		String page = new String(new URL(news).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("双色球") && page.contains("第2024090期"));
	}
}
