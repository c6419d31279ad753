/*
 * Turns a JSON array into BusinessShopCategory items. Each array element is an object holding a
 * BusinessShopCategory object. gettempBusinessShopCategory wraps the text as the value of root so
 * the array can be read from an object. It then hands each inner object to readJsonObject, which
 * copies code, name and url by key.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopCategory_Json {

	public Vector<BusinessShopCategory> gettempBusinessShopCategory(String content) throws JSONException {
		Vector<BusinessShopCategory> datas = new Vector<BusinessShopCategory>();
		JSONObject tempJSONObject;
		BusinessShopCategory businessShopCategory;
		content = "{root:" + content + "}";
		JSONArray contentObject = new JSONObject(content).getJSONArray("root");
		for (int i = 0; i < contentObject.length(); i++) {
			// getJSONObject throws JSONException for an element lacking this member, and the
			// exception goes to the caller.
			tempJSONObject = contentObject.getJSONObject(i).getJSONObject("BusinessShopCategory");
			if (tempJSONObject != null) {
				businessShopCategory = new BusinessShopCategory();
				readJsonObject(tempJSONObject, businessShopCategory);
				datas.add(businessShopCategory);
			}
		}
		return datas;
	}

	@SuppressWarnings("unchecked")
	public void readJsonObject(JSONObject jsonObject, BusinessShopCategory activityInfo) throws JSONException {
		String temp_key;
		for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
			String raw_key = keys.next();
			// Keys are trimmed for matching, so " name " still sets the name, while the value is
			// read with the untrimmed key; other keys are ignored.
			temp_key = raw_key.trim();
			if (("code").equals(temp_key)) {
				activityInfo.setCode(jsonObject.getString(raw_key));
			} else if (("name").equals(temp_key)) {
				activityInfo.setName(jsonObject.getString(raw_key));
			} else if (("url").equals(temp_key)) {
				activityInfo.setUrl(jsonObject.getString(raw_key));
			}
		}
	}

}
