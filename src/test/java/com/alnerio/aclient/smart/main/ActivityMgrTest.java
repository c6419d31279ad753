/*
 * Checks that ActivityMgr counts activities that are started and not yet stopped, and that
 * finishActivities finishes every activity it still holds.
 */
package com.alnerio.aclient.smart.main;

import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.ui.traffic.BusQueryActivity;

@RunWith(AppTestRunner.class)
public class ActivityMgrTest {

	@Test
	public void visibleCountAndFinishAll() {
		ActivityMgr mgr = ActivityMgr.getInstance();
		// Activities from earlier tests may still be counted, so the checks are made against this
		// starting value.
		int base = mgr.getVisiableActivityNum();
		ActivityController<BusQueryActivity> a = Robolectric.buildActivity(BusQueryActivity.class).setup();
		ActivityController<BusQueryActivity> b = Robolectric.buildActivity(BusQueryActivity.class).setup();
		assertEquals(base + 2, mgr.getVisiableActivityNum());
		// Stopping an activity takes it out of the visible count without destroying it.
		b.pause().stop();
		assertEquals(base + 1, mgr.getVisiableActivityNum());
		a.pause().stop().destroy();
		assertEquals(base, mgr.getVisiableActivityNum());

		ActivityController<BusQueryActivity> c = Robolectric.buildActivity(BusQueryActivity.class).setup();
		// b is stopped but not destroyed, so it is still held and gets finished along with c,
		// which is running.
		mgr.finishActivities(); // MainActivity.onDestroy
		assertTrue(b.get().isFinishing());
		assertTrue(c.get().isFinishing());
		assertFalse(a.get().isFinishing()); // destroyed ones are no longer held
	}
}
