/*
 * Tests the phone-number lookup module opened from the home grid. Bad input is answered by toasts,
 * and a found number fills in province, city and carrier. An unknown number is asked of the stub
 * server three times before a failure toast, and a blank module URL makes a later open report a
 * server setup error.
 */
package com.alnerio.aclient.smart.ui.phone;

import static com.alnerio.aclient.smart.AppHost.toast;
import static com.alnerio.aclient.smart.AppHost.waitFor;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MainActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.HomeAnswers;

/** Phone number job from the home grid of Suzhou, the stub server answering. */
@RunWith(AppTestRunner.class)
public class PhoneJobsTest {


	/**
	 * Types number into the search field and clicks search; the caller checks the toast or the
	 * result.
	 */
	private static void query(PhoneActivity p, String number) {
		((EditText) p.findViewById(R.id.search_input)).setText(number);
		p.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void numberGivesProvinceCityAndCarrier() throws Exception {
		PhoneActivity p = AppHost.openModule(AppHost.home("320500"), "phonenum");
		// An empty field, an eleven-digit number starting with 2 and a ten-digit number each give
		// a toast. Only the eleven-digit number starting with 13 goes on to the lookup.
		query(p, "");
		toast("请输入电话号码！");
		query(p, "23812345678");
		toast("号码有误，请重新输入！");
		query(p, "1381234567");
		toast("号码有误，请重新输入！");
		query(p, "13812345678");
		View content = p.findViewById(R.id.content);
		waitFor("the attribution", () -> content.getVisibility() == View.VISIBLE);
		assertEquals("江苏", ((TextView) p.findViewById(R.id.province)).getText().toString());
		assertEquals("苏州", ((TextView) p.findViewById(R.id.city)).getText().toString());
		assertEquals("移动全球通卡", ((TextView) p.findViewById(R.id.corp)).getText().toString());
		// The input is cleared after a found number, while the failing lookup below keeps it.
		assertEquals("", ((EditText) p.findViewById(R.id.search_input)).getText().toString());
	}

	@Test
	public void unknownNumberIsTriedThriceAndAMissingServerIsSaid() throws Exception {
		MainActivity home = AppHost.home("320500");
		PhoneActivity p = AppHost.openModule(home, "phonenum");
		query(p, "19912345678");
		toast("获取数据异常！");
		// HomeAnswers.received logs each request line the stub server got; exactly three lines
		// match this number.
		assertEquals(3, HomeAnswers.received.stream().filter(l -> l.startsWith("common.number.attribution mobilenum=19912345678")).count());
		assertEquals(View.GONE, p.findViewById(R.id.content).getVisibility());
		assertEquals("19912345678", ((EditText) p.findViewById(R.id.search_input)).getText().toString());
		// Blanking the URL on the shared MaintainMgr item makes the next open of the module toast
		// 服务器配置错误！.
		MaintainMgr.getInstance().moduleItems.get("phonenum").setModuleUrl("");
		AppHost.openModule(home, "phonenum");
		toast("服务器配置错误！");
	}
}
