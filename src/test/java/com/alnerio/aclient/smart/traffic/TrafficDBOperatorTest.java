/*
 * Checks that train history and station-pair history each keep at most the ten latest entries,
 * oldest first. A repeated entry moves to the newest place, and single entries can be deleted.
 */
package com.alnerio.aclient.smart.traffic;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class TrafficDBOperatorTest {

	@Test
	public void historyKeepsTheLatestTenOfEachKindWithoutRepeats() {
		TrafficDBOperator db = TrafficDBOperator.getInstance();
		assertNull(db.querySSInfo());
		assertNull(db.queryTDInfo());
		// Saves happen in this order: K0, K1, K2, K3, K4, " K2 ", K5 … K11. The trimmed repeat
		// moves K2 after K4, leaving 12 distinct entries, and the ten newest are K3, K4, K2, K5 …
		// K11.
		for (int i = 0; i < 12; i++) {
			if (i == 5) {
				db.saveTDInfo(" K2 ");
				db.saveSSInfo("苏州", "站2");
			}
			db.saveTDInfo("K" + i);
			db.saveSSInfo("苏州", "站" + i);
		}
		List<TrainSHistory> trains = db.queryTDInfo();
		List<TrainSHistory> pairs = db.querySSInfo();
		assertEquals(10, trains.size());
		assertEquals(10, pairs.size());
		assertEquals("K3", trains.get(0).getTrinId());
		assertEquals("K2", trains.get(2).getTrinId());
		assertEquals("K11", trains.get(9).getTrinId());
		assertEquals("站3", pairs.get(0).getEnd());
		assertEquals("站2", pairs.get(2).getEnd());
		assertEquals("站11", pairs.get(9).getEnd());
		// Deleting by id, or by start and end, removes one entry from each history.
		db.deleteTSHTD("K2");
		db.deleteTSHSS("苏州", "站2");
		assertEquals(9, db.queryTDInfo().size());
		assertEquals(9, db.querySSInfo().size());
	}
}
