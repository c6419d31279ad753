/*
 * Turns a JSON array of BusinessShopCity wrappers into BusinessShopCity items. The text is wrapped
 * as the value of root so the array can be read from an object. readJsonObject then copies name,
 * code and province from each inner object.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopCityJson {

	public Vector<BusinessShopCity> geBusinessShopCity(String content)
			throws JSONException {
		Vector<BusinessShopCity> datas = new Vector<BusinessShopCity>();
		JSONObject tempJSONObject;
		BusinessShopCity businessShopCity;
		content = "{root:" + content + "}";
		JSONArray contentObject = new JSONObject(content).getJSONArray("root");
		for (int i = 0; i < contentObject.length(); i++) {
			// An element without this member makes getJSONObject throw JSONException, ending the
			// whole parse.
			tempJSONObject = contentObject.getJSONObject(i).getJSONObject(
					"BusinessShopCity");
			if (tempJSONObject != null) {
				businessShopCity = new BusinessShopCity();
				readJsonObject(tempJSONObject, businessShopCity);
				datas.add(businessShopCity);
			}
		}
		return datas;
	}

	@SuppressWarnings("unchecked")
	public void readJsonObject(JSONObject jsonObject,
			BusinessShopCity activityInfo) throws JSONException {
		String temp_key;
		for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
			String raw_key = keys.next();
			// Keys are trimmed for matching, and values are read with the untrimmed key.
			temp_key = raw_key.trim();
			if (("name").equals(temp_key)) {
				activityInfo.setName(jsonObject.getString(raw_key));
			} else if (("code").equals(temp_key)) {
				activityInfo.setCode(jsonObject.getString(raw_key));
			} else if (("province").equals(temp_key)) {
				activityInfo.setProvince(jsonObject.getString(raw_key));
			}
		}
	}

}
