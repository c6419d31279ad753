/*
 * Turns JSON text from the server into BusinessShopInfo objects. geBusinessShopInfo reads an array
 * of wrapper objects and getSimpleBusinessShopInfo reads a single wrapper. Both take the inner
 * "BusinessShopInfo" object and pass it to readJsonObject, which copies each recognised field onto
 * a new BusinessShopInfo through its setters. Parse errors are not caught here and reach the
 * caller as JSONException.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopInfoJson {
	/**
	 * Returns one entry for each array element that has a non-null "BusinessShopInfo" object, in
	 * array order. Elements without one are skipped rather than stored as empty entries, so the
	 * result can be shorter than the input array. An empty array gives an empty Vector.
	 */
	public Vector<BusinessShopInfo> geBusinessShopInfo(String content) throws JSONException {
        Vector<BusinessShopInfo> datas = new Vector<BusinessShopInfo>();
        JSONObject jsonParent = null;
        JSONObject tempJSONObject = null;
        // Putting the text under a "root" key lets JSONObject parse a top-level array. content
        // must therefore be array text such as [{"BusinessShopInfo":{...}}], and getJSONObject
        // throws for any element that is not an object.
        JSONArray object = new JSONObject("{root:"+content+"}").getJSONArray("root");
        for (int i = 0; i < object.length(); i++) {
            jsonParent = object.getJSONObject(i);
            // isNull is true both when the key is absent and when its value is JSON null, so
            // either case skips the element.
            if (jsonParent.isNull("BusinessShopInfo"))
                continue;
            tempJSONObject = jsonParent.getJSONObject("BusinessShopInfo");
            if (tempJSONObject == null) {
                continue;
            }
            BusinessShopInfo businessShopCity = new BusinessShopInfo();
            readJsonObject(tempJSONObject, businessShopCity);
            datas.add(businessShopCity);
        }
        return datas;
    }
	
	 public BusinessShopInfo getSimpleBusinessShopInfo(String content) throws JSONException {
        BusinessShopInfo businessShopCity = new BusinessShopInfo();
        JSONObject tempJSONObject = null;

        // content must be an object whose "BusinessShopInfo" member is itself an object; otherwise
        // JSONException is thrown before any field is set.
        tempJSONObject = new JSONObject(content).getJSONObject("BusinessShopInfo");

        readJsonObject(tempJSONObject, businessShopCity);

        return businessShopCity;
    }
	 
	/**
	 * Copies values from jsonObject into activityInfo by key. Keys with no matching branch are
	 * ignored, and fields whose key is absent keep whatever activityInfo already held. Every value
	 * is read with getString, so each field is stored as text, including coordinates, scores and
	 * distance.
	 */
	public void readJsonObject(JSONObject jsonObject, BusinessShopInfo activityInfo) throws JSONException {
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String raw_key = (String) keys.next();
            // Matching uses the trimmed key but the value is read with the raw key, so a key such
            // as " name " still fills the name field. If two keys trim to the same name, whichever
            // the iterator visits last wins.
            String temp_key = raw_key.trim();
            if ("name".equals(temp_key)) {
                activityInfo.setName(jsonObject.getString(raw_key));
            } else if ("starLevel".equals(temp_key)) {
                activityInfo.setStarLevel(jsonObject.getString(raw_key));
            } else if ("province".equals(temp_key)) {
                activityInfo.setProvince(jsonObject.getString(raw_key));
            } else if ("avgPrice".equals(temp_key)) {
                activityInfo.setAvgPrice(jsonObject.getString(raw_key));
            } else if ("keyWord".equals(temp_key)) {
                activityInfo.setKeyWord(jsonObject.getString(raw_key));
            } else if ("address".equals(temp_key)) {
                activityInfo.setAddress(jsonObject.getString(raw_key));
            } else if ("phone".equals(temp_key)) {
                activityInfo.setPhone(jsonObject.getString(raw_key));
            } else if ("cityName".equals(temp_key)) {
                activityInfo.setCityName(jsonObject.getString(raw_key));
            } else if ("category1".equals(temp_key)) {
            activityInfo.setCategory1(jsonObject.getString(raw_key));
            } else if ("category2".equals(temp_key)) {
            activityInfo.setCategory2(jsonObject.getString(raw_key));
            } else if ("area".equals(temp_key)) {
                activityInfo.setArea(jsonObject.getString(raw_key));
            } else if ("region".equals(temp_key)) {
                activityInfo.setRegion(jsonObject.getString(raw_key));
            } else if ("desc".equals(temp_key)) {
                activityInfo.setDescription(jsonObject.getString(raw_key));
            } else if ("transportation".equals(temp_key)) {
                activityInfo.setTransportation(jsonObject.getString(raw_key));
            } else if ("score1".equals(temp_key)) {
                activityInfo.setScore1(jsonObject.getString(raw_key));
            } else if ("score2".equals(temp_key)) {
                activityInfo.setScore2(jsonObject.getString(raw_key));
            } else if ("score3".equals(temp_key)) {
                activityInfo.setScore3(jsonObject.getString(raw_key));
            } else if ("id".equals(temp_key)) {
                activityInfo.setId(jsonObject.getString(raw_key));
            } else if ("latitude".equals(temp_key)) {
                activityInfo.setLatitude(jsonObject.getString(raw_key));
            } else if ("longitude".equals(temp_key)) {
                activityInfo.setLongitude(jsonObject.getString(raw_key));
            } else if ("isCollection".equals(temp_key)) {
                activityInfo.setIsCollection(jsonObject.getString(raw_key));
            } else if ("distance".equals(temp_key)) {
                activityInfo.setDistance(jsonObject.getString(raw_key));
            } else if ("picture".equals(temp_key)) {
                activityInfo.setPicture(jsonObject.getString(raw_key));
            } else if ("couponId".equals(temp_key)) {
                activityInfo.setCouponId(jsonObject.getString(raw_key));
            } else if ("couponTitle".equals(temp_key)) {
                activityInfo.setCouponTitle(jsonObject.getString(raw_key));
            } else if ("recommendType".equals(temp_key)) {
                activityInfo.setRecommendType(jsonObject.getString(raw_key));
            }
        }
    }
}
