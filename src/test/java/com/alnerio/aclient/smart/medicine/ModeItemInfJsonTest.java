/*
 * Checks that ModeItemInfJson turns a JSON array into ModeItemInf records in array order, and that
 * one malformed record fails the whole call with a JSONException.
 */
package com.alnerio.aclient.smart.medicine;

import static org.junit.Assert.*;

import java.util.Vector;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ModeItemInfJsonTest {

	@Test
	public void readsKnownKeysInOrder() throws Exception {
		Vector<ModeItemInf> items = new ModeItemInfJson().readJsonContent(
				"[{\"id\":3,\"cpm\":\"阿莫西林\",\"zbj\":\"1250\",\"other\":1},{\"id\":\"7\",\"tid\":\"a1\"}]");
		assertEquals(2, items.size());
		assertEquals(3, items.get(0).getId());
		assertEquals("阿莫西林", items.get(0).getCpm());
		assertEquals("1250", items.get(0).getZbj());
		assertEquals(7, items.get(1).getId());
		assertEquals("a1", items.get(1).getTid());
		assertNull(items.get(1).getCpm());
	}

	@Test
	public void badRecordFailsTheWholeList() {
		// A non-numeric id, a non-object element, an object instead of an array, and empty text
		// must each throw.
		for (String bad : new String[] { "[{\"id\":\"x\"}]", "[1]", "{\"id\":1}", "" }) {
			try {
				new ModeItemInfJson().readJsonContent(bad);
				fail(bad);
			} catch (JSONException expected) {
			}
		}
	}
}
