/*
 * Reads the id and type fields of one travel type JSON object into a TravelType, ignoring every
 * other key.
 */
package com.alnerio.aclient.smart.travel.json;

import com.alnerio.aclient.smart.square.square_json.BaseJson;
import com.alnerio.aclient.smart.travel.bin.TravelType;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游产品类型JSON转实体对象
 *
 */
public class TravelType_Json extends BaseJson {
    public TravelType_Json() {

    }

    /**
     * JSON转实体对象
     *
     * @param jsonObject
     * @param travelType
     */
    public void readJsonObject(JSONObject jsonObject, TravelType travelType) throws JSONException {
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String raw_key = (String) keys.next();
            // Trimming only the comparison copy lets padded keys match while the raw key still
            // retrieves the value; a field absent from the object leaves that property unset.
            String temp_key = raw_key.trim();
            if ("id".equals(temp_key)) {
                travelType.setId(jsonObject.getString(raw_key));
            } else if ("type".equals(temp_key)) {
                travelType.setType(jsonObject.getString(raw_key));
            }
        }
    }
}
