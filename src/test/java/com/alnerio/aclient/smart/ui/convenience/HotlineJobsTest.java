/*
 * Opens the hotline module from the 320500 home grid and drives its expandable category list, its
 * second tab and its keyword search. Taps on numbers are checked through the dial intents they
 * start, which `dialled` reads. `tapChild` turns a group and child into the flat position that
 * performItemClick needs.
 */
package com.alnerio.aclient.smart.ui.convenience;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Hotlines job from Suzhou's home grid against the stub server. */
@RunWith(AppTestRunner.class)
public class HotlineJobsTest {

	/**
	 * Consumes the next started intent, so each dial must be read once and in order. It fails if
	 * that intent is not ACTION_DIAL.
	 */
	static String dialled(ConvenienceMain a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		return i.getData().toString();
	}

	/**
	 * Expands the group first, since a collapsed group's children have no flat list position.
	 */
	static void tapChild(ExpandableListView l, int group, int child) {
		if (!l.isGroupExpanded(group))
			l.expandGroup(group);
		shadowOf(l).performItemClick(l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
	}

	static void search(ConvenienceMain a, String key) {
		((EditText) a.findViewById(R.id.btnproet)).setText(key);
		a.findViewById(R.id.btnprosearch).performClick();
	}

	@Test
	public void tabsDialAndSearch() throws Exception {
		ConvenienceMain a = AppHost.openModule(AppHost.home("320500"), "hotline");
		ExpandableListView types = a.findViewById(R.id.eltypes);
		AppHost.waitFor("the life tab", () -> types.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("交通出行", ((HotlineTypeInfo) types.getExpandableListAdapter().getGroup(1)).getCategory());
		tapChild(types, 0, 1);
		assertEquals("tel:95598", dialled(a));
		// Child 2 holds two numbers, so a choice dialog appears, and item 1 dials the second one.
		tapChild(types, 0, 2);
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, choice.getItems().length);
		choice.clickOnItem(1);
		assertEquals("tel:0512-68261111", dialled(a));

		// cydh switches tabs. Both tabs have two groups, so the first group's name 紧急求助 is what
		// tells the new data from the old.
		a.findViewById(R.id.cydh).performClick();
		AppHost.waitFor("the common tab", () -> types.getExpandableListAdapter().getGroupCount() == 2
				&& "紧急求助".equals(((HotlineTypeInfo) types.getExpandableListAdapter().getGroup(0)).getCategory()));

		// A blank key is refused with a toast.
		search(a, " ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		search(a, "12");
		ListView found = a.findViewById(R.id.search_eltypes);
		AppHost.waitFor("the results", () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 2);
		shadowOf(found).performItemClick(1);
		assertEquals("tel:12345", dialled(a));
		search(a, "银行");
		// 银行 finds nothing in this tab, so the no-data panel shows. The back key then returns to
		// the category list without finishing the activity.
		AppHost.waitFor("nothing in this tab", () -> a.findViewById(R.id.nodata_panel).getVisibility() == View.VISIBLE);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertFalse(a.isFinishing());
	}
}
