/*
 * Parses a JSON array text into a Vector of its elements as strings, wrapping it under a root key
 * so JSONObject can read it; bad input throws JSONException.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessRegionJson {
	public Vector<String> getRegion(String content) throws JSONException {
		Vector<String> datas=new Vector<String>();
		String jString = "{root:" + content + "}";
		JSONObject parse = new JSONObject(jString);
		JSONArray parseArray = parse.getJSONArray("root");
		for (int i = 0; i < parseArray.length(); i++) {
			String name = parseArray.getString(i);
			datas.add(name);
		}
		return datas;
	}
}
