/*
 * Turns a JSON array into BusinessShopComment items. Each array element is an object holding a
 * BusinessShopComment object. getBusinessShopComment wraps the text as the value of root so the
 * array can be read from an object. It then hands each inner object to readJsonObject.
 * readJsonObject copies the shop id, comment text, star level, average price, three scores,
 * creating user, nickname and creation time, each as a string.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopCommentJson {

	public Vector<BusinessShopComment> getBusinessShopComment(String content)
			throws JSONException {
		Vector<BusinessShopComment> datas = new Vector<BusinessShopComment>();
		JSONObject tempJSONObject;
		BusinessShopComment businessShopComment;
		content = "{root:" + content + "}";
		JSONArray contentObject = new JSONObject(content).getJSONArray("root");
		for (int i = 0; i < contentObject.length(); i++) {
			// getJSONObject throws JSONException if an element lacks this member, and the
			// exception goes to the caller.
			tempJSONObject = contentObject.getJSONObject(i).getJSONObject(
					"BusinessShopComment");
			if (tempJSONObject != null) {
				businessShopComment = new BusinessShopComment();
				readJsonObject(tempJSONObject, businessShopComment);
				datas.add(businessShopComment);
			}
		}
		return datas;
	}

	@SuppressWarnings("unchecked")
	public void readJsonObject(JSONObject jsonObject,
			BusinessShopComment activityInfo) throws JSONException {
		String temp_key;
		for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
			String raw_key = keys.next();
			// Matching uses the trimmed key, so " score1 " still sets score1; the value is read
			// with the untrimmed key, and keys not listed are skipped.
			temp_key = raw_key.trim();
			if (("shopId").equals(temp_key)) {
				activityInfo.setShopId(jsonObject.getString(raw_key));
			} else if (("comment").equals(temp_key)) {
				activityInfo.setComment(jsonObject.getString(raw_key));
			} else if (("starLevel").equals(temp_key)) {
				activityInfo.setStarLevel(jsonObject.getString(raw_key));
			} else if (("avgPrice").equals(temp_key)) {
				activityInfo.setAvgPrice(jsonObject.getString(raw_key));
			} else if (("score1").equals(temp_key)) {
				activityInfo.setScore1(jsonObject.getString(raw_key));
			} else if (("score2").equals(temp_key)) {
				activityInfo.setScore2(jsonObject.getString(raw_key));
			} else if (("score3").equals(temp_key)) {
				activityInfo.setScore3(jsonObject.getString(raw_key));
			} else if (("createUser").equals(temp_key)) {
				activityInfo.setCreateUser(jsonObject.getString(raw_key));
			} else if (("nickName").equals(temp_key)) {
				activityInfo.setNickName(jsonObject.getString(raw_key));
			} else if (("createTime").equals(temp_key)) {
				activityInfo.setCreateTime(jsonObject.getString(raw_key));
			}
		}
	}

}
