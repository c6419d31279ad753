/*
 * Feeds literal JSON strings to three parsers in the exercise module and checks which fields they
 * map, which wrapper objects they require, and when they give null.
 */
package com.alnerio.aclient.smart.exercise;

import static org.junit.Assert.*;

import java.util.Vector;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfo;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfoResult;
import com.alnerio.aclient.smart.exercise.bin.ContactInfoBean;
import com.alnerio.aclient.smart.exercise.json.ActivityInfoResultJson;
import com.alnerio.aclient.smart.exercise.json.ActivityInfo_Json;
import com.alnerio.aclient.smart.exercise.json.ContactInfoBean_Json;

@RunWith(AppTestRunner.class)
public class ExerciseJsonTest {

	@Test
	public void hotListMapsPictureAndModuleKeyAndNeedsTheWrapper() throws Exception {
		// Each array element must wrap its fields in an ActivityInfo object; picture maps to
		// getPicUrl and moduleKey to getAiKey.
		Vector<ActivityInfo> list = new ActivityInfo_Json().getActivityInfo("[{\"ActivityInfo\":{\"id\":\"2001\",\"name\":\"爱心冲印\","
				+ "\"type\":\"1\",\"wapUrl\":\"http://w/1\",\"picture\":\"http://i/p.jpg\",\"moduleKey\":\"loveprint\"}}]");
		assertEquals("2001", list.get(0).getId());
		assertEquals("http://i/p.jpg", list.get(0).getPicUrl());
		assertEquals("loveprint", list.get(0).getAiKey());
		try {
			// An element without that wrapper makes the parser throw JSONException instead of
			// returning an empty list.
			new ActivityInfo_Json().getActivityInfo("[{\"ResponseMsg\":{\"code\":\"1\"}}]");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void resultIsNullWithoutResponseMsg() throws Exception {
		// A numeric code of 0 is read back as the string "0".
		ActivityInfoResult r = new ActivityInfoResultJson().getJsonObject("{\"ResponseMsg\":{\"code\":0,\"msg\":\"申请成功\"}}");
		assertEquals("0", r.getCode());
		assertEquals("申请成功", r.getMessage());
		// A ResponseMsg that is JSON null gives a null result, not an object with empty fields.
		assertNull(new ActivityInfoResultJson().getJsonObject("{\"ResponseMsg\":null}"));
	}

	@Test
	public void contactReadsNumbersAndNullInputGivesNull() throws Exception {
		// status is given as the string "2" and num as a number, and both are read back as ints.
		ContactInfoBean c = new ContactInfoBean_Json().getJsonObject(
				"{\"ContactInfoBean\":{\"mobileNum\":\"13912345678\",\"phase\":1,\"status\":\"2\",\"num\":7}}");
		assertEquals(2, c.getStatus());
		assertEquals(7, c.getNum());
		// Both null input and an object without a ContactInfoBean key give null.
		assertNull(new ContactInfoBean_Json().getJsonObject(null));
		assertNull(new ContactInfoBean_Json().getJsonObject("{\"ResponseMsg\":{}}"));
	}
}
