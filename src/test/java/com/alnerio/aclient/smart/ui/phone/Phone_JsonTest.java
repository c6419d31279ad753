/*
 * Checks that Phone_Json.readJsonObject copies province and city into a Phone_Bin, and that the
 * vendor field becomes the bin's card.
 */
package com.alnerio.aclient.smart.ui.phone;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class Phone_JsonTest {

	@Test
	public void readsAttribution() throws Exception {
		// The bin starts empty and readJsonObject fills it in place.
		Phone_Bin bin = new Phone_Bin();
		new Phone_Json().readJsonObject(new JSONObject("{\"Mobile\":\"13812345678\",\"QueryResult\":\"True\",\"province\":\"江苏\","
				+ "\"city\":\"苏州\",\"Corp\":\"中国移动\",\"vendor\":\"全球通\",\"PostCode\":\"215000\",\"AreaCode\":\"0512\",\"flag\":1}"), bin);
		assertEquals("江苏", bin.getProvince());
		assertEquals("苏州", bin.getCity());
		assertEquals("全球通", bin.getCard());
	}
}
