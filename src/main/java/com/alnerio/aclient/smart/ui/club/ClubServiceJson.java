/*
 * Turns reply text from the club service commands into ClubService objects. getClubServiceData
 * expects a JSON array of wrappers that each hold a ClubService object; getClubServiceInf expects
 * one object with a ClubService member. Both fill their fields through readJsonObject.
 */
package com.alnerio.aclient.smart.ui.club;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubServiceJson {
	/**
	 * 显示服务型信息列表时获取数据
	 * 
	 * @param content
	 *            返回数据
	 * @return 列表
	 */
	public List<ClubService> getClubServiceData(String content)
			throws JSONException {
		List<ClubService> datas = new ArrayList<ClubService>();
		// Wrapping the text under a root key lets JSONObject parse a bare array: [{...},{...}]
		// becomes the value of root.
		JSONObject jsonRoot = new JSONObject("{root:" + content + "}");
		JSONArray object = jsonRoot.getJSONArray("root");
		ClubService clubService;
		JSONObject tempJSONObject;
		for (int i = 0; i < object.length(); i++) {
			// An element without ClubService makes getJSONObject throw, so the whole call fails
			// instead of skipping that element.
			tempJSONObject = object.getJSONObject(i).getJSONObject(
					"ClubService");
			if (tempJSONObject != null) {
				clubService = new ClubService();
				readJsonObject(tempJSONObject, clubService);
				datas.add(clubService);
			}
		}
		return datas;
	}

	/**
	 * Compares keys after trimming but reads values with the raw key, so a key " id" still fills
	 * id; unmatched keys are ignored.
	 */
	public void readJsonObject(JSONObject jsonObject, ClubService clubService)
			throws JSONException {
		String temp_key;
		@SuppressWarnings("unchecked")
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			// 处理key
			String raw_key = keys.next();
			temp_key = raw_key.trim();
			if ("id".equals(temp_key)) {
				clubService.setId(jsonObject.getString(raw_key));
			} else if ("itemName".equals(temp_key)) {
				clubService.setItemName(jsonObject.getString(raw_key));
			} else if ("itemDetail".equals(temp_key)) {
				clubService.setItemDetail(jsonObject.getString(raw_key));
			}
		}
	}

	/**
	 * 显示服务型信息详情时获取数据
	 * 
	 * @param content
	 *            返回数据
	 * @return 详情
	 */
	public ClubService getClubServiceInf(String content) throws JSONException {
		ClubService service;
		JSONObject jsonRoot;
		JSONObject tempJSONObject;
		jsonRoot = new JSONObject(content);
		// Returns null when ClubService is absent or JSON null.
		if (!jsonRoot.isNull("ClubService")) {
			tempJSONObject = jsonRoot.getJSONObject("ClubService");
			if (tempJSONObject != null) {
				service = new ClubService();
				readJsonObject(tempJSONObject, service);
				return service;
			}
		}
		return null;
	}
}
