/*
 * Fills a TravelSearchInfo from one search-result JSON object; Json_Factory calls it for each
 * array element that carries a TravelInfo key.
 */
package com.alnerio.aclient.smart.travel.json;

import com.alnerio.aclient.smart.square.square_json.BaseJson;
import com.alnerio.aclient.smart.travel.bin.TravelSearchInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 查询结果列表要素JSON转实体对象
 *
 */
public class TravelSearchInfo_Json extends BaseJson {
    public TravelSearchInfo_Json() {

    }

    /**
     * 查询结果要素JSON转实体对象
     *
     * @param jsonObject
     * @param travelSearchInfo
     */
    public void readJsonObject(JSONObject jsonObject, TravelSearchInfo travelSearchInfo) throws JSONException {
        // Each key is trimmed for comparison, but its raw form fetches the value, so padded keys
        // still reach the right setter; unmatched keys are skipped, and every value, days and
        // price included, is stored as a string.
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String raw_key = (String) keys.next();
            String temp_key = raw_key.trim();
            if ("id".equals(temp_key)) {
                travelSearchInfo.setId(jsonObject.getString(raw_key));
            } else if ("title".equals(temp_key)) {
                travelSearchInfo.setTitle(jsonObject.getString(raw_key));
            } else if ("days".equals(temp_key)) {
                travelSearchInfo.setDays(jsonObject.getString(raw_key));
            } else if ("price".equals(temp_key)) {
                travelSearchInfo.setPrice(jsonObject.getString(raw_key));
            } else if ("tour_date".equals(temp_key)) {
                travelSearchInfo.setTour_date(jsonObject.getString(raw_key));
            } else if ("images".equals(temp_key)) {
                travelSearchInfo.setImages(jsonObject.getString(raw_key));
            }
        }
    }
}
