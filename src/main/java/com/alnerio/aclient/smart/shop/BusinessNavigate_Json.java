/*
 * Turns a JSON array of wrapper objects, each holding a BusinessNavigate object, into a Vector of
 * BusinessNavigate in array order; readJsonObject copies the known keys into each one.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来解析返回的json数据
 */
public class BusinessNavigate_Json {
	
	public Vector<BusinessNavigate> getActivityInfo(String content)
			throws JSONException {
		Vector<BusinessNavigate> datas=new Vector<BusinessNavigate>();
		// Wrapping the array text as the value of a root key lets JSONObject parse it, e.g.
		// [{...}] becomes {root:[{...}]}; malformed text throws JSONException to the caller.
		String jString = "{root:" + content + "}";
		JSONObject parse = new JSONObject(jString);
		JSONArray parseArray = parse.getJSONArray("root");
		for (int i = 0; i < parseArray.length(); i++) {
			JSONObject jsonObj = parseArray.getJSONObject(i);
			// getJSONObject throws when an element lacks BusinessNavigate, so one such element
			// aborts the whole list.
			JSONObject tempJSONObject = jsonObj.getJSONObject("BusinessNavigate");
			if (tempJSONObject != null) {
				BusinessNavigate bNavigate=new BusinessNavigate();
				readJsonObject(tempJSONObject, bNavigate);
				datas.add(bNavigate);
			}
		}
		
		return datas;
	}

	public void readJsonObject(JSONObject jsonObject,BusinessNavigate activityInfo) throws JSONException{
		Iterator<?> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String temp_key = (String) keys.next();
			// Keys are matched after trimming but read with the original key, so " name " still
			// fills name; unknown keys are ignored.
			String trimmed_key = temp_key.trim();
			if ("id".equals(trimmed_key)) {
				activityInfo.setId(jsonObject.getInt(temp_key));
			} else if ("name".equals(trimmed_key)) {
				activityInfo.setName(jsonObject.getString(temp_key));
			} else if ("iconUrl".equals(trimmed_key)) {
				activityInfo.setIconUrl(jsonObject.getString(temp_key));
			} else if ("desc".equals(trimmed_key)) {
				activityInfo.setDescription(jsonObject.getString(temp_key));
			} else if ("index".equals(trimmed_key)) {
				activityInfo.setIndex(jsonObject.getInt(temp_key));
			} else if ("key".equals(trimmed_key)) {
				activityInfo.setKey(jsonObject.getString(temp_key));
			} 
		}
	}
}
