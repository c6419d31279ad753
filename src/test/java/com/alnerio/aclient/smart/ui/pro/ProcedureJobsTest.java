/*
 * Drives the procedures module from the home grid. It checks the personal types in an expandable
 * list, keyword search and its toasts, and opening a found item as a web page. It also opens a
 * type's detail dialog with its pictures and switches to company types. Each step waits on the
 * stub server's answer through AppHost.waitFor.
 */
package com.alnerio.aclient.smart.ui.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WapPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Procedures job from Suzhou's home grid against the stub server. */
@RunWith(AppTestRunner.class)
public class ProcedureJobsTest {

	/**
	 * Types key into the search box and clicks search.
	 */
	static void search(ProcedureAcrivity a, String key) {
		((EditText) a.findViewById(R.id.etprosearch)).setText(key);
		a.findViewById(R.id.btnprosearch).performClick();
	}

	@Test
	public void typesSearchAndDetails() throws Exception {
		ProcedureAcrivity a = AppHost.openModule(AppHost.home("320500"), "workprocess");
		ExpandableListView types = a.findViewById(R.id.eltypes);
		// Two personal groups are awaited, the second titled 社保医保.
		AppHost.waitFor("the personal types", () -> types.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("社保医保", ((ProItem) types.getExpandableListAdapter().getGroup(1)).getTitle());

		search(a, "");
		// An empty key gives the search_key string as a toast, while a key with no match gives
		// 未搜到相应信息 once the answer arrives.
		assertEquals(a.getString(R.string.search_key), ShadowToast.getTextOfLatestToast());
		search(a, "驾照");
		AppHost.waitFor("nothing found", () -> "未搜到相应信息".equals(ShadowToast.getTextOfLatestToast()));
		search(a, "社保");
		ListView found = a.findViewById(R.id.lvsearch);
		AppHost.waitFor("the results", () -> found.getVisibility() == View.VISIBLE);
		assertEquals("社保卡补办", found.getAdapter().getItem(0).toString());
		shadowOf(found).performItemClick(0);
		// The wait only peeks, so the intent stays queued for getNextStartedActivity below.
		AppHost.waitFor("the web page", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WapPageActivity.class.getName(), web.getComponent().getClassName());
		// The found item opens WapPageActivity with the page address in param_wap_url.
		assertEquals("http://www.portal.example/bszn/shebaoka.html", web.getStringExtra("param_wap_url"));
		// Back from the results brings the types list up again.
		a.onBackPressed();
		assertEquals(View.VISIBLE, types.getVisibility());

		// Both clicks go by flat list position, the first on group 0 and the second on the row
		// below it.
		shadowOf(types).performItemClick(0);
		shadowOf(types).performItemClick(1);
		// the wait dialog may be asked for after the detail came: the detail is a shown one, not always the latest
		AppHost.waitFor("the detail", () -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof ProDetialView && x.isShowing()));
		// The detail dialog is looked up among all shown dialogs by type, because a wait dialog
		// may be the latest one.
		Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof ProDetialView).findFirst().get();
		assertEquals("新生儿户口申报", ((TextView) d.findViewById(R.id.tvpdtitle)).getText().toString());
		LinearLayout body = d.findViewById(R.id.layout);
		// The body ends with three children: the place text, the materials text and a picture that
		// opens a larger dialog.
		AppHost.waitFor("the body's picture", () -> body.getChildCount() == 3);
		assertEquals("办理地点：户籍所在地派出所", ((TextView) body.getChildAt(0)).getText().toString());
		assertTrue(((TextView) body.getChildAt(1)).getText().toString().startsWith("所需材料"));
		ImageView header = d.findViewById(R.id.ivpic);
		// The header is awaited until its drawable is a bitmap 32 pixels wide, while the larger
		// dialog's picture is checked at 24.
		AppHost.waitFor("the header picture", () -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 32);
		body.getChildAt(2).performClick();
		Dialog large = ShadowDialog.getLatestDialog();
		assertNotSame(d, large);
		assertTrue(large.isShowing());
		assertEquals(24, ((BitmapDrawable) ((ImageView) large.findViewById(R.id.ivpic)).getDrawable()).getBitmap().getWidth());

		// rdcom reloads the types for companies, whose first group is 企业设立.
		a.findViewById(R.id.rdcom).performClick();
		AppHost.waitFor("the company types", () -> "企业设立".equals(((ProItem) types.getExpandableListAdapter().getGroup(0)).getTitle()));
	}
}
