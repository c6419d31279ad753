/*
 * Drives the club screen through Robolectric. `club` opens the home grid for city 320500, sets the
 * mobile number that identifies the member, opens the tyclub module and hands back the one
 * ClubMainActivity that the other helpers act on. Those helpers tap a module, read a text, wait
 * for a list or a detail dialog, and press the title's back button. One test walks a member
 * through all four modules and back out; the other shows an empty number getting a refusal toast
 * on every module.
 */
package com.alnerio.aclient.smart.ui.club;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MainActivity;
import com.alnerio.aclient.smart.main.WirelessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Club job from Suzhou's home grid against the stub server; the member is known by the mobile number. */
@RunWith(AppTestRunner.class)
public class ClubJobsTest {

	/**
	 * The number is set after the home screen is built and before the module is opened. The method
	 * returns only once the content panel is visible, which keeps later findViewById calls off a
	 * half-loaded screen.
	 */
	static ClubMainActivity club(String number) throws Exception {
		MainActivity home = AppHost.home("320500");
		WirelessApp.getInstance().setMobileNumber(number);
		ClubMainActivity a = AppHost.openModule(home, "tyclub");
		AppHost.waitFor("the club's modules", () -> a.findViewById(R.id.content_scroll_panel).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Clicks the exercise view inside the i-th child of the content panel. i counts from 0, so 0
	 * to 3 cover the four modules the member test expects.
	 */
	static void module(ClubMainActivity a, int i) {
		((ViewGroup) a.findViewById(R.id.content_scroll_panel)).getChildAt(i).findViewById(R.id.exercise).performClick();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the shared lvcommon list exists and its adapter holds exactly count rows, so a
	 * list of another size keeps the wait going.
	 */
	static ListView list(ClubMainActivity a, int count) throws Exception {
		AppHost.waitFor("the list", () -> a.findViewById(R.id.lvcommon) != null
				&& ((ListView) a.findViewById(R.id.lvcommon)).getAdapter().getCount() == count);
		return a.findViewById(R.id.lvcommon);
	}

	/**
	 * Matches on the subtitle rather than on any showing dialog, since an earlier detail may still
	 * be the latest dialog. The subtitle view is checked for null before its text is read.
	 */
	static Dialog detail(String title) throws Exception {
		AppHost.waitFor("the detail " + title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvsubtitle) != null
				&& title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvsubtitle)));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Each call leaves one page through the title bar's left button, so nested pages need one call
	 * per level.
	 */
	static void back(ClubMainActivity a) {
		a.findViewById(R.id.left_button).performClick();
	}

	@Test
	public void memberUsesTheFourModules() throws Exception {
		// This number is the member case: 6520 points and a visible level image.
		ClubMainActivity a = club("13800001111");
		assertEquals("当前积分:6520", text(a.getWindow().getDecorView(), R.id.ji_fen));
		assertEquals(View.VISIBLE, a.findViewById(R.id.dengji_image).getVisibility());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.content_scroll_panel)).getChildCount());

		module(a, 0);
		assertEquals("VIP金卡", text(a.getWindow().getDecorView(), R.id.tv_top_title));
		shadowOf(list(a, 2)).performItemClick(0);
		Dialog d = detail("机场贵宾厅");
		assertTrue(text(d.getWindow().getDecorView(), R.id.tvsubdetial).startsWith("凭会员卡在苏南机场享受贵宾厅服务。"));
		d.dismiss();
		back(a);

		module(a, 1);
		assertEquals("主题活动", text(a.getWindow().getDecorView(), R.id.head_text));
		shadowOf(list(a, 1)).performItemClick(0);
		detail("周末观影会").dismiss();
		back(a);

		module(a, 2);
		shadowOf(list(a, 2)).performItemClick(0);
		// The list tap opens a club page, and the wait ends once its head reads 摄影俱乐部; on that
		// page the jiaru button is hidden.
		AppHost.waitFor("the club", () -> text(a.getWindow().getDecorView(), R.id.head_text).equals("摄影俱乐部"));
		assertEquals("摄影俱乐部每月组织外拍活动。", text(a.getWindow().getDecorView(), R.id.message_inf));
		assertEquals(View.GONE, a.findViewById(R.id.jiaru).getVisibility());
		a.findViewById(R.id.xiangqing).performClick();
		ListView acts = list(a, 2);
		assertEquals("2026-11-02", text(acts.getAdapter().getView(1, null, acts), R.id.time_text));
		shadowOf(acts).performItemClick(0);
		detail("太湖摄影采风").dismiss();
		// Three back presses unwind the club's activity list, the club page and the club list,
		// returning to the four modules.
		back(a);
		back(a);
		back(a);

		module(a, 3);
		AppHost.waitFor("the introduction", () -> text(a.getWindow().getDecorView(), R.id.message_inf).startsWith("天翼俱乐部是"));
		a.findViewById(R.id.button_2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.vip_layout).getVisibility());
		back(a);
		// After leaving the VIP page, the back key on the module page finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void nonMemberIsRefused() throws Exception {
		// An empty number gives the ordinary level and 0 points.
		ClubMainActivity a = club("");
		assertEquals("客户等级:普通客户", text(a.getWindow().getDecorView(), R.id.deng_ji));
		assertEquals("当前积分:0", text(a.getWindow().getDecorView(), R.id.ji_fen));
		for (int i = 0; i < 4; i++) {
			// The toast log is reset each round; otherwise the previous round's identical toast
			// would let a silent tap pass.
			ShadowToast.reset();
			module(a, i);
			assertEquals("你的积分尚未达到，不能参加!", ShadowToast.getTextOfLatestToast());
		}
		assertNotNull(a.findViewById(R.id.content_scroll_panel));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}
}
