/*
 * Turns a JSON array of wrapped shop-image records into BusinessShopImage objects.
 * geBusinessShopImage unwraps each element's BusinessShopImage object, and readJsonObject copies
 * its known fields into a new instance.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopImageJson {

	public BusinessShopImageJson() {

	}

	public Vector<BusinessShopImage> geBusinessShopImage(String content)
			throws JSONException {

		Vector<BusinessShopImage> datas = new Vector<BusinessShopImage>();
		// Wrapping the text as the value of key root lets a bare top-level JSON array be read
		// through JSONObject; content that is not an array makes getJSONArray throw JSONException,
		// as does an element lacking a BusinessShopImage object.
		JSONObject object = new JSONObject("{root:" + content + "}");
		JSONArray orderArray = object.getJSONArray("root");
		JSONObject orderJson;
		BusinessShopImage tempBusinessShopImage;
		for (int i = 0; i < orderArray.length(); i++) {

			orderJson = orderArray.getJSONObject(i).getJSONObject(
					"BusinessShopImage");

			if (orderJson != null) {
				tempBusinessShopImage = new BusinessShopImage();
				readJsonObject(orderJson, tempBusinessShopImage);
				datas.add(tempBusinessShopImage);
			}

		}
		return datas;
	}

	public void readJsonObject(JSONObject jsonObject,
			BusinessShopImage activityInfo) throws JSONException {
		Iterator<?> keys = jsonObject.keys();
		String temp_key;
		while (keys.hasNext()) {

			// Keys are matched after trimming, but each value is fetched with the untrimmed key,
			// which is the one actually present; e.g. " score " holding 4.5 sets score to "4.5",
			// since getString turns numbers into text. Keys not listed are ignored.
			temp_key = (String) keys.next();
			String trimmed_key = temp_key.trim();
			if ("id".equals(trimmed_key)) {

				activityInfo.setId(jsonObject.getString(temp_key));

			} else if ("userId".equals(trimmed_key)) {

				activityInfo.setUserId(jsonObject.getString(temp_key));

			} else if ("shopId".equals(trimmed_key)) {

				activityInfo.setShopId(jsonObject.getString(temp_key));

			} else if ("desc".equals(trimmed_key)) {

				activityInfo.setDesc(jsonObject.getString(temp_key));

			} else if ("imgUrl".equals(trimmed_key)) {
				activityInfo.setImgUrl(jsonObject.getString(temp_key));
			} else if ("createTime".equals(trimmed_key)) {
				activityInfo.setCreateTime(jsonObject.getString(temp_key));
			} else if ("type".equals(trimmed_key)) {
				activityInfo.setType(jsonObject.getString(temp_key));
			} else if ("nickName".equals(trimmed_key)) {
				activityInfo.setNickName(jsonObject.getString(temp_key));
			} else if ("score".equals(trimmed_key)) {
				activityInfo.setScore(jsonObject.getString(temp_key));
			} else if ("price".equals(trimmed_key)) {
				activityInfo.setPrice(jsonObject.getString(temp_key));
			}
		}
	}

}
