/*
 * Checks that ModeItemJson builds a category tree from a flat list in which each parent comes
 * before its children. A pId of 0 marks a top item, and any other pId puts the item under the item
 * with that id. Children keep list order, and each child links back to its parent.
 */
package com.alnerio.aclient.smart.medicine;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ModeItemJsonTest {

	@Test
	public void buildsTreeFromParentFirstList() throws Exception {
		Vector<ModeItem> tops = new ModeItemJson().readJsonContent("[{\"id\":1,\"name\":\"西药\",\"pId\":0},"
				+ "{\"id\":2,\"name\":\"抗生素\",\"pId\":1},{\"id\":3,\"name\":\"青霉素类\",\"pId\":2},{\"id\":4,\"name\":\"头孢类\",\"pId\":2},"
				+ "{\"id\":5,\"name\":\"解热镇痛\",\"pId\":1},{\"id\":6,\"name\":\"中成药\",\"pId\":0},{\"id\":7,\"name\":\"清热\",\"pId\":6}]");
		assertEquals(2, tops.size());
		ModeItem west = tops.get(0);
		assertEquals(2, west.getDatas().size());
		assertEquals("解热镇痛", west.getDatas().get(1).getName());
		ModeItem antibiotics = west.getDatas().get(0);
		assertEquals(2, antibiotics.getDatas().size());
		assertEquals(4, antibiotics.getDatas().get(1).getId());
		// assertSame checks that the back link is the very parent object held in the tree.
		assertSame(antibiotics, antibiotics.getDatas().get(0).getParentModeItem());
		assertEquals(7, tops.get(1).getDatas().get(0).getId());
	}
}
