/*
 * Checks that the browsing history kept by DataFactory holds at most 21 shops, moves a revisited
 * shop to the end, and is read back after the singleton is dropped.
 */
package com.alnerio.aclient.smart.shop;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.main.MaintainMgr;

@RunWith(AppTestRunner.class)
public class DataFactoryTest {

	private static BusinessShopInfo shop(String id) {
		BusinessShopInfo s = new BusinessShopInfo();
		s.setId(id);
		s.setName("店" + id);
		s.setAddress("人民路" + id + "号");
		return s;
	}

	@Test
	public void historyKeeps21MovesARevisitToTheEndAndSurvivesARestart() {
		// the stub server's uploadUrl: ShopMgr keeps the first one it sees for the whole run
		MaintainMgr.getInstance().saveNewSuperConfig("{\"SuperConfig\":{\"uploadUrl\":\"http://res.portal.example/city-service/upload\"}}");
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		DataFactory.setDataFactory(null);
		assertNull(DataFactory.getInstance().getBrowse_history(activity));
		for (int i = 0; i < 22; i++)
			DataFactory.getInstance().saveHistoryData(activity, shop("" + i));
		// Saving 0 to 21 leaves 1 to 21 once 0 drops out. Revisiting 5 takes it out of index 4 and
		// appends it, so index 4 then holds 6 and index 20 holds 5.
		DataFactory.getInstance().saveHistoryData(activity, shop("5"));
		// Dropping the singleton makes getInstance build a new one, so the assertions see the
		// history a fresh instance loads rather than one held in memory.
		DataFactory.setDataFactory(null);
		Vector<BusinessShopInfo> h = DataFactory.getInstance().getBrowse_history(activity);
		assertEquals(21, h.size());
		assertEquals("1", h.get(0).getId());
		assertEquals("6", h.get(4).getId());
		assertEquals("5", h.get(20).getId());
		assertEquals("人民路5号", h.get(20).getAddress());
		assertEquals("店5", h.get(20).getName());
	}
}
