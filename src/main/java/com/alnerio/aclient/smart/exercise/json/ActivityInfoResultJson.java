/*
 * Turns a JSON reply string into an ActivityInfoResult by reading the object under "ResponseMsg"
 * and copying its "code" and "msg" entries as strings. Any other keys are ignored.
 */
package com.alnerio.aclient.smart.exercise.json;

import com.alnerio.aclient.smart.exercise.bin.ActivityInfoResult;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoResultJson {

    /**
     * <p>Description: 获取ActivityInfoResult对象</p>
     * @param jsonStr
     * @return ActivityInfoResult
     * @throws JSONException 
     */
    public ActivityInfoResult getJsonObject(String jsonStr)
            throws JSONException {
        ActivityInfoResult informationList = null;
        JSONObject jsonObject = new JSONObject(jsonStr);
        // isNull is true both when "ResponseMsg" is absent and when it is JSON null, and in either
        // case the method returns null instead of an empty result.
        if (!jsonObject.isNull("ResponseMsg")) {
            informationList = new ActivityInfoResult();
            jsonObject = jsonObject.getJSONObject("ResponseMsg");
            Iterator iterator = jsonObject.keys();
            String temp_key = null;
            while (iterator.hasNext()) {
                temp_key = (String) iterator.next();
                // Keys are trimmed only for matching, so " code" still matches. The value is then
                // read with the untrimmed key, which is the one that exists in the object.
                String trimmed_key = temp_key.trim();
                if ("code".equals(trimmed_key)) {
                    informationList.setCode(jsonObject.getString(temp_key));
                } else if ("msg".equals(trimmed_key)) {
                    informationList.setMessage(jsonObject.getString(temp_key));
                }
            }
        }
        return informationList;
    }

}
