package com.alnerio.aclient.smart.ui.weather;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads common.hot.city and common.list.city replies: a JSON array of
 * {"HotCity":{"name":…,"weatherId":…}}. Text that is not such an array throws JSONException;
 * elements without a HotCity object are skipped.
 */
public class Hot_City_Json {

	public Vector<Hot_City> getDatasFromContent(String content) throws JSONException {
		JSONArray array = new JSONObject("{root:" + content + "}").getJSONArray("root");
		Vector<Hot_City> datas = new Vector<Hot_City>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			if (object.isNull("HotCity")) {
				continue;
			}
			Hot_City hot_City = new Hot_City();
			readJsonObject(object.getJSONObject("HotCity"), hot_City);
			datas.add(hot_City);
		}
		return datas;
	}

	private void readJsonObject(JSONObject jsonObject, Hot_City hot_City) throws JSONException {
		Iterator<?> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String raw_key = (String) keys.next();
			String temp_key = raw_key.trim();
			if ("name".equals(temp_key)) {
				hot_City.setName(jsonObject.getString(raw_key));
			} else if ("weatherId".equals(temp_key)) {
				hot_City.setWaetherId(jsonObject.getString(raw_key));
			}
		}
	}
}
