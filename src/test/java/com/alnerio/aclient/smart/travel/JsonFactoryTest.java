/*
 * Feeds the travel JSON factory literal arrays and objects. It checks which wrapper key each
 * method reads and that results are added to the caller's vector. It also checks that numeric
 * fields come back as strings.
 */
package com.alnerio.aclient.smart.travel;

import static org.junit.Assert.*;

import java.util.Vector;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.travel.bin.TravelAgencyInfo;
import com.alnerio.aclient.smart.travel.bin.TravelInfo;
import com.alnerio.aclient.smart.travel.bin.TravelSearchInfo;
import com.alnerio.aclient.smart.travel.bin.TravelType;
import com.alnerio.aclient.smart.travel.json.Json_Factory;

@RunWith(AppTestRunner.class)
public class JsonFactoryTest {

	@Test
	public void searchResultsAppendToTheCallersPage() throws Exception {
		Vector<TravelSearchInfo> lines = new Vector<TravelSearchInfo>();
		lines.add(new TravelSearchInfo());
		// The result is added after the entry already in the caller's vector, so that vector
		// itself is returned with two entries. The {"Other":{}} element has no TravelInfo and adds
		// nothing. days is the number 3 but reads as "3".
		Vector<TravelSearchInfo> out = new Json_Factory().getSearchResultFromContent("[{\"TravelInfo\":{\"id\":\"88\",\"title\":\"黄山三日游\","
				+ "\"days\":3,\"price\":\"680\",\"tour_date\":\"每周六\",\"images\":\"http://i/88.jpg\"}},{\"Other\":{}}]", lines);
		assertSame(lines, out);
		assertEquals(2, out.size());
		assertEquals("黄山三日游", out.get(1).getTitle());
		assertEquals("3", out.get(1).getDays());
		assertEquals("每周六", out.get(1).getTour_date());
	}

	@Test
	public void agenciesSplitPhonesAndStopAtAnElementWithoutAnAgency() throws Exception {
		Vector<TravelAgencyInfo> agencies = new Vector<TravelAgencyInfo>();
		// The second element has no TravelAgencyInfo key, so parsing throws. By then the first
		// agency is already in the caller's vector.
		try {
			new Json_Factory().getTravelAgencyInfoFromContent("[{\"TravelAgencyInfo\":{\"name\":\"青年旅行社\",\"phone\":\"0512-1111/13900000000\","
					+ "\"address\":\"十全街1号\",\"dept\":\"国内部\",\"logoform\":\"http://i/l.png\"}},{\"TravelType\":{}}]", agencies);
			fail();
		} catch (JSONException expected) {
		}
		assertEquals(1, agencies.size());
		// The phone field is split on "/" into separate numbers.
		assertArrayEquals(new String[] { "0512-1111", "13900000000" }, agencies.get(0).getPhones());
		assertEquals("十全街1号", agencies.get(0).getAddress());
		assertEquals("国内部", agencies.get(0).getDept());
	}

	@Test
	public void typesComeUnderTravelTypeInfo() throws Exception {
		// Objects sit under TravelTypeInfo, and the numeric id 2 reads back as the string "2".
		Vector<TravelType> types = new Json_Factory().getTravelTypesFromContent("[{\"TravelTypeInfo\":{\"id\":\"1\",\"type\":\"国内短线\"}},"
				+ "{\"TravelTypeInfo\":{\"id\":2,\"type\":\"国内长线\"}}]", new Vector<TravelType>());
		assertEquals("国内短线", types.get(0).getType());
		assertEquals("2", types.get(1).getId());
	}

	@Test
	public void lineDetailIsOneTravelInfoObject() throws Exception {
		// price is the number 680 but reads as "680". tel is kept whole, including its Tel: prefix
		// and slash.
		TravelInfo t = new Json_Factory().getTravelnfoFromMessage("{\"TravelInfo\":{\"id\":88,\"title\":\"黄山三日游\",\"price\":680,\"days\":\"3\","
				+ "\"qc\":\"青年旅行社\",\"tel\":\"Tel:0512-1111/2222\",\"xc\":\"第一天…\",\"ts\":\"特色\",\"fy\":\"含门票\"}}");
		assertEquals("680", t.getPrice());
		assertEquals("青年旅行社", t.getQc());
		assertEquals("Tel:0512-1111/2222", t.getTels());
		assertEquals("第一天…", t.getXc());
		assertEquals("含门票", t.getFy());
	}
}
