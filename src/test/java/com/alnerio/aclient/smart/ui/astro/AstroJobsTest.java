/*
 * Opens the astro module from the home grid and checks the sign readings for day, week and month.
 * It also checks the fallback source used when the primary source is down. It then checks the
 * quick-look list, which loads each sign's bundled HTML page. Readings load in the background, so
 * each one is awaited by how its text begins.
 */
package com.alnerio.aclient.smart.ui.astro;

import static com.alnerio.aclient.smart.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.AstroAnswers;

/** Astro job from the home grid of Suzhou, the stub server answering. */
@RunWith(AppTestRunner.class)
public class AstroJobsTest {

	@Test
	public void signReadingsFromParamAThenParamBAndTheQuickLookPages() throws Exception {
		AstroActivity a = AppHost.openModule(AppHost.home("320500"), "astro");
		GridView signs = a.findViewById(R.id.myGrid);
		TextView reading = a.findViewById(R.id.tview);
		// Grid item 7 is 天蝎座, and picking it flips the view to the reading page, child 1.
		shadowOf(signs).performItemClick(7);
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.vflayout)).getDisplayedChild());
		LocalDate today = LocalDate.now();
		// The day heading carries today's date as yyyy-MM-dd, and its sections are split by
		// newlines.
		waitFor("today's reading", () -> reading.getText().toString().startsWith("天蝎座今日运势（" + today + "）"));
		String text = reading.getText().toString();
		assertTrue(text, text.contains("\n综合指数：") && text.contains("\n\n综合运分析") && text.contains("\n\n财运分析") && text.contains("\n开运方位："));
		a.findViewById(R.id.rdweek).performClick();
		// The week heading uses the ISO week number of the year.
		waitFor("the week's reading", () -> reading.getText().toString().startsWith(
				"天蝎座本周运势（" + today.getYear() + "年第" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周）"));
		// With the primary source down, the month reading comes from param_b, whose text uses a
		// different layout and ends with a source line.
		AstroAnswers.primaryDown = true;
		try {
			a.findViewById(R.id.rdmonth).performClick();
			waitFor("the month's reading from param_b", () -> reading.getText().toString().startsWith(
					"本月运势（" + today.getYear() + "年" + today.getMonthValue() + "月）综合指数："));
			text = reading.getText().toString();
			assertTrue(text, text.contains("事业运：") && text.contains("\n吉时吉色：") && text.endsWith("来源于“阿启网”"));
			// Switching back to day shows the stored reading at once, so no wait is needed.
			a.findViewById(R.id.rdday).performClick(); // kept from param_a's page, not asked again
			assertTrue(reading.getText().toString().startsWith("天蝎座今日运势"));
		} finally {
			AstroAnswers.primaryDown = false;
		}

		a.findViewById(R.id.btnback2).performClick();
		a.findViewById(R.id.btnxzsearch).performClick();
		ListView quick = a.findViewById(R.id.lvxzs);
		assertEquals(View.VISIBLE, quick.getVisibility());
		// The quick-look list holds one row per sign, twelve in all.
		assertEquals(12, quick.getAdapter().getCount());
		// Row 2 loads xz3.html, the row index plus one, and sets the 双子座简介 title.
		shadowOf(quick).performItemClick(2);
		assertEquals("file:///android_asset/xz/xz3.html", shadowOf((WebView) a.findViewById(R.id.wbview)).getLastLoadedUrl());
		assertEquals("双子座简介", ((TextView) a.findViewById(R.id.tvtitle2)).getText().toString());
		assertNotNull(a.getAssets().open("xz/xz3.html"));
	}
}
