/*
 * Turns server JSON text into ClubActivity beans. The list parser reads a bare JSON array and
 * takes the "ClubActivity" object out of each element. The detail parser reads one top-level
 * "ClubActivity" object. Both hand each object to readJsonObject, which copies the recognised
 * string fields onto a new bean.
 */
package com.alnerio.aclient.smart.ui.club;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubActivityJson {
	/**
	 * 商圈活动
	 * 
	 * @param jsons
	 * @return List
	 * @throws JSONException
	 */
	public List<ClubActivity> getClubActivityData(String jsons)
			throws JSONException {
		List<ClubActivity> datas = new ArrayList<ClubActivity>();
		JSONObject tempJSONObject = null;
		// The input is expected to be a bare JSON array. Wrapping it as the value of a "root" key
		// lets JSONObject parse it, so "[{...}]" becomes {root:[{...}]}; org.json accepts the
		// unquoted key.
		JSONObject rootJsonObject = new JSONObject("{root:" + jsons + "}");
		JSONArray jsonArray = rootJsonObject.getJSONArray("root");
		for (int i = 0; i < jsonArray.length(); i++) {
			// getJSONObject throws JSONException when an element has no "ClubActivity" object, so
			// one such element aborts the whole list.
			tempJSONObject = jsonArray.getJSONObject(i).getJSONObject("ClubActivity");
			if (tempJSONObject != null) {
				ClubActivity clubService = new ClubActivity();
				readJsonObject(tempJSONObject, clubService);
				datas.add(clubService);
			}
		}
		return datas;
	}

	/**
	 * 商圈活动详情
	 * 
	 * @param jsons
	 * @return ClubActivity
	 * @throws JSONException
	 */
	public ClubActivity getClubActivityInf(String jsons) throws JSONException {
		JSONObject tempJSONObject = null;
		JSONObject jsonRoot = new JSONObject(jsons);
		// A missing or JSON-null "ClubActivity" key returns null instead of throwing.
		if (!jsonRoot.isNull("ClubActivity")) {
			tempJSONObject = jsonRoot.getJSONObject("ClubActivity");
			if (tempJSONObject != null) {
				ClubActivity activity = new ClubActivity();
				readJsonObject(tempJSONObject, activity);
				return activity;
			}
		}
		return null;
	}

	public void readJsonObject(JSONObject jsonObject,ClubActivity clubService)
			throws JSONException {
		// Keys are trimmed before matching, so a padded key like " id " still matches, while the
		// value is read with the untrimmed key. Unknown keys are ignored, and getString turns
		// numeric values into strings.
		for (Iterator<?> iterator = jsonObject.keys(); iterator.hasNext();) {
			String raw_key = (String) iterator.next();
			String temp_key = raw_key.trim();
			if ("id".equals(temp_key))
				clubService.setId(jsonObject.getString(raw_key));
			else if ("itemName".equals(temp_key))
				clubService.setItemName(jsonObject.getString(raw_key));
			else if ("itemDetail".equals(temp_key))
				clubService.setItemDetail(jsonObject.getString(raw_key));
			else if ("itemIcon".equals(temp_key))
				clubService.setItemIcon(jsonObject.getString(raw_key));
			else if ("activityTime".equals(temp_key))
				clubService.setActivityTime(jsonObject.getString(raw_key));
			else if ("activityUser".equals(temp_key))
				clubService.setActivityUser(jsonObject.getString(raw_key));
		}
	}
}
