/*
 * Checks the hotline parser on hand-written JSON. In a category's list a null HotlineInfo entry is
 * dropped while 110 and 120 keep their order, and an empty hotlineList gives null rather than an
 * empty list. The search parser gives an empty list for [] and leaves a slash-joined phone string
 * whole.
 */
package com.alnerio.aclient.smart.ui.convenience;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class HotlineTypeInfoJsonTest {

	@Test
	public void categoriesWithTheirNumbers() throws Exception {
		// The null entry sits between the two numbers, so index 1 holding 120 shows it was skipped
		// rather than kept as a gap.
		List<HotlineTypeInfo> types = new HotlineTypeInfoJson().getHotlineTypeInfoJson(
				"[{\"HotlineTypeInfo\":{\"category\":\"紧急求助\",\"hotlineList\":[{\"HotlineInfo\":{\"title\":\"报警\",\"phone\":\"110\"}},"
						+ "{\"HotlineInfo\":null},{\"HotlineInfo\":{\"title\":\"急救\",\"phone\":\"120\"}}]}},"
						+ "{\"HotlineTypeInfo\":{\"category\":\"公用事业\",\"hotlineList\":[]}}]");
		assertEquals(2, types.size());
		assertEquals("紧急求助", types.get(0).getCategory());
		assertEquals(2, types.get(0).getHotlineListDatas().size());
		assertEquals("120", types.get(0).getHotlineListDatas().get(1).getPhone());
		assertNull(types.get(1).getHotlineListDatas());
	}

	@Test
	public void searchResults() throws Exception {
		List<HotlineInfo> found = new HotlineTypeInfoJson().getHotlineInfoDatas(
				"[{\"HotlineInfo\":{\"title\":\"自来水公司\",\"phone\":\"0512-68251234/68251235\"}}]");
		assertEquals(1, found.size());
		assertEquals("自来水公司", found.get(0).getTitle());
		assertEquals("0512-68251234/68251235", found.get(0).getPhone());
		assertTrue(new HotlineTypeInfoJson().getHotlineInfoDatas("[]").isEmpty());
	}
}
