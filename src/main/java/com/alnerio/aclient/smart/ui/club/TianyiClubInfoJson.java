/*
 * Parses a JSON array text into a TianyiClubInfo, reading only the first element's TianyiClubInfo
 * object. Keys are trimmed before matching, and values are read through the untrimmed key. Each
 * moduleList entry that holds a ClubModule object becomes a TianyiClubModule through
 * readJsonObject. Null is returned for an empty array or a missing TianyiClubInfo, and malformed
 * input throws JSONException.
 */
package com.alnerio.aclient.smart.ui.club;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TianyiClubInfoJson {
	public TianyiClubInfo getTianyiClubInfo(String content)
			throws JSONException {
		// Wrapping the text lets an array be read as an object, so "[{...}]" becomes
		// "{root:[{...}]}". Input that is not an array makes getJSONArray throw.
		JSONObject jsonObject = new JSONObject("{root:" + content + "}");
		JSONArray objectRoot = jsonObject.getJSONArray("root");
		int size = objectRoot.length();
		if (size > 0) {
			JSONObject json = objectRoot.getJSONObject(0);
			if (json == null || json.isNull("TianyiClubInfo")) {
				return null;
			}

			TianyiClubInfo tianyiClubInfo = new TianyiClubInfo();
			json = json.getJSONObject("TianyiClubInfo");
			Iterator<?> keys = json.keys();
			while (keys.hasNext()) {
				// Because only the trimmed key is compared, " clubName " still matches, and
				// unknown keys are skipped.
				String raw_key = (String) keys.next();
				String temp_key = raw_key.trim();
				// Every key is written to the log at error level.
				Log.e("key", temp_key + "");
				if ("cityId".equals(temp_key))
					tianyiClubInfo.setCityId(json.getString(raw_key));
				else if ("areaCode".equals(temp_key))
					tianyiClubInfo.setAreaCode(json.getString(raw_key));
				else if ("clubName".equals(temp_key))
					tianyiClubInfo.setClubName(json.getString(raw_key));
				else if ("clubUrl".equals(temp_key))
					tianyiClubInfo.setClubUrl(json.getString(raw_key));
				else if ("userPoint".equals(temp_key))
					tianyiClubInfo.setUserScore(json.getString(raw_key));
				else if ("userLevel".equals(temp_key))
					tianyiClubInfo.setUserLevel(json.getString(raw_key));
				else if ("levelIcon".equals(temp_key))//会员等级图片
					tianyiClubInfo.setLevelIcon(json.getString(raw_key));
				else if ("moduleList".equals(temp_key)) {
					// 模块列表
					JSONArray tempArrayJSONArray = json
							.getJSONArray(raw_key);
					int moduleCount = tempArrayJSONArray.length();
					List<TianyiClubModule> data_list = new ArrayList<TianyiClubModule>();
					// The list is attached before it is filled. An empty moduleList gives an empty
					// list, and a missing one leaves it unset.
					tianyiClubInfo.setListDate(data_list);
					for (int i = 0; i < moduleCount; i++) {
						JSONObject tempJSONObject = tempArrayJSONArray
								.getJSONObject(i);
						// Entries that lack ClubModule, or hold it as JSON null, are skipped
						// without adding anything.
						if (tempJSONObject == null
								|| tempJSONObject.isNull("ClubModule"))
							continue;
						TianyiClubModule tempTianyiClubModule = new TianyiClubModule();
						readJsonObject(
								tempJSONObject.getJSONObject("ClubModule"),
								tempTianyiClubModule);
						data_list.add(tempTianyiClubModule);
					}
				}
			}
			return tianyiClubInfo;
		}
		return null;
	}

	/**
	 * Fills the id, name and icon using the same trim-and-match rule and ignores any other keys.
	 */
	public void readJsonObject(JSONObject jsonObject,
			TianyiClubModule tempTianyiClubModule) throws JSONException {
		Iterator<?> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String raw_key = (String) keys.next();
			String temp_key = raw_key.trim();
			if ("moduleId".equals(temp_key))
				tempTianyiClubModule.setModuleId(jsonObject
						.getString(raw_key));
			else if ("moduleName".equals(temp_key))
				tempTianyiClubModule.setModuleName(jsonObject
						.getString(raw_key));
			else if ("moduleIcon".equals(temp_key))
				tempTianyiClubModule.setModuleIcon(jsonObject
						.getString(raw_key));
		}
	}
}
