/*
 * Checks three pieces of MaintainMgr and MainActivity under the app's test runner. The first test
 * saves the server's super-config reply and reads it back after the cached copy is cleared, then
 * checks the pull alarm that the boot receiver arms from that reply. The second compares the
 * installed version name with the server's version, and the third fills a module's wap address
 * with the phone number and city id. The first test resets the private static superConfig through
 * reflection, both to mimic a restart and so that later tests start without it.
 */
package com.alnerio.aclient.smart.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.service.StartServiceRecevier;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;

@RunWith(AppTestRunner.class)
public class MaintainMgrTest {

	@Test
	public void superConfigIsKeptAndReadBackAfterRestart() throws Exception {
		MaintainMgr mgr = MaintainMgr.getInstance();
		// Only a reply wrapped in a SuperConfig object is accepted. An error reply carrying
		// ResponseMsg and a null string are both expected to return false and to leave the saved
		// reply as it was, since the read-back below still sees 2.3.1.
		assertTrue(mgr.saveNewSuperConfig("{\"SuperConfig\":{\"version\":\"2.3.1\",\"wifiSleepMinute\":33,"
				+ "\"coverStartDate\":\"2024-05-01\",\"forceUpgradeLine\":null}}"));
		assertFalse(mgr.saveNewSuperConfig("{\"ResponseMsg\":{\"code\":-1,\"msg\":\"err\"}}"));
		assertFalse(mgr.saveNewSuperConfig(null));

		// The field is static, so set(null, …) clears it for the whole class, and getSuperConfig
		// must then rebuild it from what saveNewSuperConfig stored.
		Field f = MaintainMgr.class.getDeclaredField("superConfig");
		f.setAccessible(true);
		f.set(null, null); // a new process: only the saved reply is left
		SuperConfig c = MaintainMgr.getSuperConfig();
		assertEquals("2.3.1", c.getVersion());
		assertEquals("2024-05-01", c.getCoverStartDate());
		assertNull(c.getForceUpgradeLine());
		assertEquals(3, c.getMaxPullNumber()); // absent: the default stays

		// the background receiver re-arms the pull alarm with the saved sleep time
		Context app = WirelessApp.getInstance();
		new StartServiceRecevier().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A wifiSleepMinute of 33 is expected as the repeat interval in milliseconds: 33 × 60000 =
		// 1,980,000.
		assertEquals(33 * 60000L, shadowOf(am).peekNextScheduledAlarm().interval);
		f.set(null, null); // not kept for later tests
	}

	@Test
	public void newerServerVersionMeansUpdate() {
		// The activity is only built, not created, so isVersionUpdated runs without the activity's
		// lifecycle.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		main.versionName = "1.9.3";
		SuperConfig c = new SuperConfig();
		String[][] cases = { { "1.10.0", "true" }, { "1.9.4", "true" }, { "2", "true" },
				{ "1.9.3", "false" }, { "1.9.3.0", "false" }, { "1.9", "false" }, { "1.8.12", "false" } };
		for (String[] v : cases) {
			c.setVersion(v[0]);
			// The server version is the assert message, so a failure names its case.
			assertEquals(v[0], Boolean.parseBoolean(v[1]), main.isVersionUpdated(c));
		}
	}

	@Test
	public void wapUrlGetsNumberAndCity() {
		// With no cached account, the number set on the app below is the one expected in the
		// address.
		AuthenticationUtil.setAccountData(null);
		WirelessApp.getInstance().setMobileNumber("13800001111");
		WirelessApp.cityId = "320500";
		ModuleItem item = new ModuleItem();
		// Each placeholder is expected to be replaced in place, leaving the other query
		// parameters, here x=1, untouched.
		item.setModuleUrl("http://wap.example/p?m=#MOBILENUM#&c=#CITYID#&x=1");
		assertEquals("http://wap.example/p?m=13800001111&c=320500&x=1", MaintainMgr.getInstance().formatWapUrl(item));
	}
}
