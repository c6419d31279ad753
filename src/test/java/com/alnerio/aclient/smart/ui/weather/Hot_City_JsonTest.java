/*
 * Feeds Hot_City_Json a JSON array that mixes HotCity entries with a ResponseMsg entry. It checks
 * that only the cities are kept, in their order, and that a numeric weatherId comes back as a
 * string. It also checks that a lone ResponseMsg object with code 1 raises JSONException.
 */
package com.alnerio.aclient.smart.ui.weather;

import static org.junit.Assert.*;

import java.util.Vector;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class Hot_City_JsonTest {

	@Test
	public void readsCitiesSkipsOthers() throws Exception {
		Vector<Hot_City> cities = new Hot_City_Json().getDatasFromContent("[{\"HotCity\":{\"name\":\"苏州\",\"weatherId\":\"101190401\"}},"
				+ "{\"ResponseMsg\":{\"code\":0}},{\"HotCity\":{\"name\":\"上海\",\"weatherId\":101020100}}]");
		assertEquals(2, cities.size());
		assertEquals("苏州", cities.get(0).getName());
		// The second city's weatherId is a JSON number in the input, yet the getter returns it as
		// text.
		assertEquals("101020100", cities.get(1).getWaetherId());
		try {
			new Hot_City_Json().getDatasFromContent("{\"ResponseMsg\":{\"code\":1}}");
			fail();
		} catch (JSONException expected) {
		}
	}
}
