/*
 * Parses a JSON array of wrapper objects into a Vector of ActivityInfo beans. getActivityInfo
 * walks the array, takes each element's "ActivityInfo" object, and hands it with a fresh bean to
 * readJsonObject, which copies the recognised keys. The activityInfo field is reused as the
 * working bean on every iteration.
 */
package com.alnerio.aclient.smart.exercise.json;

import com.alnerio.aclient.smart.exercise.bin.ActivityInfo;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo_Json {
    /**
     * Reassigned for each array element. After a call to getActivityInfo it points at the last
     * bean added, or at the last bean from an earlier call if the array was empty.
     */
    private ActivityInfo activityInfo;

    public ActivityInfo_Json() {
    }

    public Vector<ActivityInfo> getActivityInfo(String content) throws JSONException {
        Vector<ActivityInfo> vectorSubList = new Vector<ActivityInfo>();
        // The raw text is wrapped under a "root" key so that a top-level array can be read through
        // JSONObject. For example, "[{...},{...}]" becomes {root:[{...},{...}]}. Input that is not
        // an array makes getJSONArray throw JSONException.
        JSONObject jo = new JSONObject("{root:" + content + "}");
        JSONArray ja = jo.getJSONArray("root");
        for (int i = 0; i < ja.length(); i++) {
            // Every element must be an object containing an "ActivityInfo" object. Otherwise
            // getJSONObject throws and the whole parse fails, with no partial list returned.
            JSONObject tempJSONObject = ja.getJSONObject(i).getJSONObject("ActivityInfo");
            if (tempJSONObject != null) {
                activityInfo = new ActivityInfo();
                readJsonObject(tempJSONObject, activityInfo);
                vectorSubList.add(activityInfo);
            }
        }
        return vectorSubList;
    }

    /**
     * Matches trimmed keys but reads values with the original key. Two names map to differently
     * named setters: "picture" goes to setPicUrl and "moduleKey" goes to setAiKey. Unrecognised
     * keys are skipped, and a missing key leaves the bean's field untouched.
     */
    public void readJsonObject(JSONObject jsonObject, ActivityInfo activityInfo)
            throws JSONException {
        Iterator iterator = jsonObject.keys();
        String temp_key = null;
        while (iterator.hasNext()) {
            temp_key = (String) iterator.next();
            String trimmed_key = temp_key.trim();
            if ("id".equals(trimmed_key)) {
                activityInfo.setId(jsonObject.getString(temp_key));
            } else if ("name".equals(trimmed_key)) {
                activityInfo.setName(jsonObject.getString(temp_key));
            } else if ("iconUrl".equals(trimmed_key)) {
                activityInfo.setIconUrl(jsonObject.getString(temp_key));
            } else if ("desc".equals(trimmed_key)) {
                activityInfo.setDesc(jsonObject.getString(temp_key));
            } else if ("wapUrl".equals(trimmed_key)) {
                activityInfo.setWapUrl(jsonObject.getString(temp_key));
            } else if ("type".equals(trimmed_key)) {
                activityInfo.setType(jsonObject.getString(temp_key));
            } else if ("picture".equals(trimmed_key)) {
                activityInfo.setPicUrl(jsonObject.getString(temp_key));
            } else if ("moduleKey".equals(trimmed_key)) {
                activityInfo.setAiKey(jsonObject.getString(temp_key));
            }
        }
    }
}
