/*
 * Copies a travel agency JSON object's fields onto a TravelAgencyInfo by matching each trimmed key
 * against known names; Json_Factory calls it once per array element, each time with a new entity.
 */
package com.alnerio.aclient.smart.travel.json;

import android.util.Log;

import com.alnerio.aclient.smart.square.square_json.BaseJson;
import com.alnerio.aclient.smart.travel.bin.TravelAgencyInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 旅行社信息JSON转实体对象
 *
 */
public class TravelAgencyInfo_Json extends BaseJson {
    public TravelAgencyInfo_Json() {

    }

    /**
     * 旅行社信息JSON转实体对象
     *
     * @param jsonObject
     * @param travelAgencyInfo
     */
    public void readJsonObject(JSONObject jsonObject, TravelAgencyInfo travelAgencyInfo) throws JSONException {
        // Logs the whole incoming object at error level under the tag "content:" on every call,
        // before any field is read.
        Log.e("content:", jsonObject.toString());
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            // The trimmed key is used only for matching, and the value is read with the raw key
            // stored in the object, so " name " still fills the name field; unlisted keys are
            // ignored and setters run in key-iterator order.
            String raw_key = (String) keys.next();
            String temp_key = raw_key.trim();
            if ("id".equals(temp_key)) {
                travelAgencyInfo.setId(jsonObject.getString(raw_key));
            } else if ("name".equals(temp_key)) {
                travelAgencyInfo.setName(jsonObject.getString(raw_key));
            } else if ("shortName".equals(temp_key)) {
                travelAgencyInfo.setShortName(jsonObject.getString(raw_key));
            } else if ("dept".equals(temp_key)) {
                travelAgencyInfo.setDept(jsonObject.getString(raw_key));
            } else if ("address".equals(temp_key)) {
                travelAgencyInfo.setAddress(jsonObject.getString(raw_key));
            } else if ("contacts".equals(temp_key)) {
                travelAgencyInfo.setContacts(jsonObject.getString(raw_key));
            } else if ("phone".equals(temp_key)) {
                String phones = jsonObject.getString(raw_key);
                if(phones!=null){
                    // A slash-separated value becomes separate entries, e.g. "111/222" gives
                    // {"111", "222"}, while a value without a slash gives a one-element array.
                    String[] arrayPhone = phones.split("/");
                    travelAgencyInfo.setPhones(arrayPhone);
                }
            } else if ("image".equals(temp_key)) {
                travelAgencyInfo.setImage(jsonObject.getString(raw_key));
            } else if ("logoform".equals(temp_key)) {
                travelAgencyInfo.setLogoform(jsonObject.getString(raw_key));
            }
        }
    }
}
