/*
 * Maps one travel product detail object onto a TravelInfo, the single entity that
 * Json_Factory.getTravelnfoFromMessage returns. Unlike the other readers it does not extend
 * BaseJson; it works only on the JSONObject it is given.
 */
package com.alnerio.aclient.smart.travel.json;

import com.alnerio.aclient.smart.travel.bin.TravelInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游产品详情JSON转实体对象
 *
 */
public class Travelnfo_Json {
    public Travelnfo_Json() {

    }

    /**
     * 旅游产品详情JSON转实体对象
     *
     * @param jsonObject
     * @param travelInfo
     */
    public void readJsonObject(JSONObject jsonObject, TravelInfo travelInfo) throws JSONException {
        // Walks the object's own keys rather than requesting fixed names, so absent fields are
        // never looked up and leave the matching TravelInfo properties unset instead of throwing.
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String raw_key = (String) keys.next();
            // Keys are matched after trimming, but values are read with the raw key, which is the
            // name actually stored in the object.
            String temp_key = raw_key.trim();
            if ("id".equals(temp_key)) {
                travelInfo.setId((jsonObject.getString(raw_key)));
            } else if ("isyh".equals(temp_key)) {
                travelInfo.setIsyh(jsonObject.getString(raw_key));
            } else if ("title".equals(temp_key)) {
                travelInfo.setTitle(jsonObject.getString(raw_key));
            } else if ("cat_id".equals(temp_key)) {
                travelInfo.setCat_id(jsonObject.getString(raw_key));
            } else if ("user_id".equals(temp_key)) {
                travelInfo.setUser_id(jsonObject.getString(raw_key));
            } else if ("qc".equals(temp_key)) {
                travelInfo.setQc(jsonObject.getString(raw_key));
            } else if ("jc".equals(temp_key)) {
                travelInfo.setJc(jsonObject.getString(raw_key));
            } else if ("bm".equals(temp_key)) {
                travelInfo.setBm(jsonObject.getString(raw_key));
            } else if ("days".equals(temp_key)) {
                travelInfo.setDays(jsonObject.getString(raw_key));
            } else if ("price".equals(temp_key)) {
                // Matching is exact, so "price" and "price1" feed separate setters and neither
                // value overwrites the other.
                travelInfo.setPrice(jsonObject.getString(raw_key));
            } else if ("price1".equals(temp_key)) {
                travelInfo.setPrice1(jsonObject.getString(raw_key));
            } else if ("tour_date".equals(temp_key)) {
                travelInfo.setTour_date(jsonObject.getString(raw_key));
            } else if ("summary".equals(temp_key)) {
                travelInfo.setSummary(jsonObject.getString(raw_key));
            } else if ("xc".equals(temp_key)) {
                travelInfo.setXc(jsonObject.getString(raw_key));
            } else if ("ts".equals(temp_key)) {
                travelInfo.setTs(jsonObject.getString(raw_key));
            } else if ("fy".equals(temp_key)) {
                travelInfo.setFy(jsonObject.getString(raw_key));
            } else if ("images".equals(temp_key)) {
                travelInfo.setImages(jsonObject.getString(raw_key));
            } else if ("tel".equals(temp_key)) {
                // The tel value is passed to setTels as one unsplit string, whereas the agency
                // reader splits its phone value on slashes.
                travelInfo.setTels(jsonObject.getString(raw_key));
            }
            
        }
    }
}
