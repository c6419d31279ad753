package com.alnerio.aclient.smart.ui.living;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.db.WirelessDBHelper;
import com.alnerio.aclient.smart.living.ElectricChargeBean;
import com.alnerio.aclient.smart.living.WaterChargeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HomeAnswers;

@RunWith(AppTestRunner.class)
public class LivingJobsTest {

	@Before
	@After
	public void noAccounts() {
		WirelessDBHelper.getInstance().getWritableDatabase().delete("living_info", null, null);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types name (or ID card), number and taps 查询; waits for the result page, or the error dialog whose message it returns after OK. */
	static String query(LivingActivity a, int kind, String nameOrCard, String number) throws Exception {
		a.findViewById(kind).performClick();
		((EditText) a.findViewById(kind == R.id.rdfund ? R.id.etIdCard : R.id.etUsername)).setText(nameOrCard);
		((EditText) a.findViewById(R.id.etAccountnum)).setText(number);
		ShadowDialog.reset();
		a.findViewById(R.id.btnSearch).performClick();
		ViewFlipper f = a.findViewById(R.id.vflayout);
		AppHost.waitFor("the answer", () -> f.getDisplayedChild() == 2 || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		if (f.getDisplayedChild() == 2)
			return null;
		String msg = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		return msg;
	}

	static void tap(android.app.Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void queryAnAccountShowsTheBillAndSavesIt() throws Exception {
		LivingActivity a = AppHost.openModule(AppHost.home("320500"), "living");
		ViewFlipper f = a.findViewById(R.id.vflayout);
		assertEquals(0, f.getDisplayedChild());
		a.findViewById(R.id.btnSearch).performClick();
		assertEquals("请先输入电费帐户信息！", ShadowToast.getTextOfLatestToast());
		assertNull(query(a, R.id.rdelectric, "张三", "123456789"));
		assertEquals("费用：- 66.04 元", text(f.getChildAt(2), R.id.tvdinfo2));
		assertEquals("单位：苏州供电公司", text(f.getChildAt(2), R.id.tvdinfo3));
		ElectricChargeBean saved = LivingDBOperator.getInstance().queryElectricInfo().get(0);
		assertEquals("123456789", saved.getAccountId());
		assertEquals("66.04", saved.getQfje());
		a.findViewById(R.id.btn_living_adduser).performClick();
		assertEquals("用户信息输入错误！", query(a, R.id.rdfund, "320502198001011235", "3201008899"));
		assertNull(query(a, R.id.rdfund, "320502198001011234", "3201008899"));
		assertEquals("余额：71040.00 元", text(f.getChildAt(2), R.id.tvdinfo2));
		a.findViewById(R.id.btn_living_adduser).performClick();
		assertEquals("户名与户号不符,请重新输入！", query(a, R.id.rdwater, "王", "50021"));
		assertNull(LivingDBOperator.getInstance().queryWaterInfo());
	}

	@Test
	public void waterIsHiddenInChangshu() throws Exception {
		LivingActivity a = AppHost.openModule(AppHost.home("320581"), "living");
		assertEquals(View.GONE, a.findViewById(R.id.rdwater).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rdfund).getVisibility());
	}

	@Test
	public void savedAccountsAreListedQueriedRefreshedAndDeleted() throws Exception {
		ElectricChargeBean e = new ElectricChargeBean();
		e.setAccountId("123456789");
		e.setAccountName("张三");
		e.setQfje("12.5");
		LivingDBOperator.getInstance().saveElectricInfo(e);
		WaterChargeBean w = new WaterChargeBean();
		w.setAccountType(1);
		w.setAccountId("50021");
		w.setAccountName("王五");
		LivingDBOperator.getInstance().saveWaterInfo(w);
		LivingActivity a = AppHost.openModule(AppHost.home("320500"), "living");
		ViewFlipper f = a.findViewById(R.id.vflayout);
		LinearLayout rows = a.findViewById(R.id.living_layout);
		assertEquals(1, f.getDisplayedChild());
		assertEquals(2, rows.getChildCount());
		assertEquals("费用：- 12.5 元", text(rows.getChildAt(0), R.id.tv_message1));

		HomeAnswers.received.clear();
		a.findViewById(R.id.btn_living_reflush).performClick();
		AppHost.waitFor("the refresh", () -> text(rows.getChildAt(0), R.id.tv_message1).equals("费用：- 66.04 元"));
		assertTrue(HomeAnswers.received.stream().anyMatch(l -> l.startsWith("electric.charge username=张三 accountid=6123456789")));
		assertEquals(2, rows.getChildCount());
		assertEquals("地址：苏州市工业园区星湖街36号", text(rows.getChildAt(1), R.id.tvaddr));

		rows.getChildAt(1).findViewById(R.id.llayoutsearch).performClick();
		AppHost.waitFor("the water bill", () -> f.getDisplayedChild() == 2);
		assertEquals("费用：- 72.00 元", text(f.getChildAt(2), R.id.tvdinfo2));
		f.getChildAt(2).findViewById(R.id.btnlivingback).performClick();
		assertEquals(1, f.getDisplayedChild());

		rows.getChildAt(0).findViewById(R.id.btn_living_del).performClick();
		tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.btn_living_del).performClick();
		tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows.getChildCount());
		assertNull(LivingDBOperator.getInstance().queryElectricInfo());

		a.findViewById(R.id.btn_living_addaccount).performClick();
		assertEquals(0, f.getDisplayedChild());
		assertEquals("", ((EditText) a.findViewById(R.id.etAccountnum)).getText().toString());
	}

	@Test
	public void zhangjiagangWaterBills() throws Exception {
		LivingZJGActivity a = AppHost.openModule(AppHost.home("320582"), "living");
		a.findViewById(R.id.btnSearchzj).performClick();
		assertEquals("请先输入水费帐户信息！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etzwk)).setText("5088123");
		((EditText) a.findViewById(R.id.etpswzjg)).setText("654321");
		a.findViewById(R.id.btnSearchzj).performClick();
		AppHost.waitFor("the refusal", () -> "查询失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.zjgrg).getVisibility());
		((EditText) a.findViewById(R.id.etpswzjg)).setText("123456");
		a.findViewById(R.id.btnSearchzj).performClick();
		AppHost.waitFor("the bills", () -> a.findViewById(R.id.zjgrg).getVisibility() == View.VISIBLE);
		assertEquals("户名：孙八", text(a.getWindow().getDecorView(), R.id.tvi1));
		LinearLayout bills = a.findViewById(R.id.llayout_zw);
		assertEquals(1, bills.getChildCount());
		assertEquals("账单月份：2024-05", text(bills.getChildAt(0), R.id.tvy1));
		assertEquals("应缴金额：40.70", text(bills.getChildAt(0), R.id.tvy2));
		a.findViewById(R.id.rdzwqf).performClick();
		assertEquals("欠费账单：1 份  合计：54.39 元", text(a.getWindow().getDecorView(), R.id.tvi3));
		assertEquals("违约金：2.59", text(bills.getChildAt(0), R.id.tv5));
		a.findViewById(R.id.rdzwqw).performClick();
		assertEquals("缴费状态：已缴", text(bills.getChildAt(0), R.id.tv7));
	}
}
