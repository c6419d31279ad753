/*
 * Parses server replies into hotline models. Both public entry points wrap the reply, a JSON
 * array, in an object so org.json can read it as the member root. Each element's HotlineTypeInfo
 * or HotlineInfo object is then handed to the matching readJsonObject overload. Groups read their
 * nested hotlineList through the HotlineInfo overload, so both reply shapes share one field
 * reader.
 */
package com.alnerio.aclient.smart.ui.convenience;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Data is parsed into JSON data class to load the class
 *
 *
 */
public class HotlineTypeInfoJson {

    public List<HotlineTypeInfo> getHotlineTypeInfoJson(String content) throws JSONException {
        List<HotlineTypeInfo> datas = new ArrayList<HotlineTypeInfo>();

        // A reply [{...},{...}] becomes {root:[{...},{...}]}, and root yields the two-element
        // array. The key is left unquoted, which org.json's lenient parser accepts.
        JSONObject jsonRes = new JSONObject("{root:" + content + "}");
        JSONArray object = jsonRes.getJSONArray("root");
        for (int i = 0; i < object.length(); i++) {
            // Each element must carry a HotlineTypeInfo object; if one lacks it, getJSONObject
            // throws and the whole reply fails.
            JSONObject tempJSONObject = object.getJSONObject(i).getJSONObject("HotlineTypeInfo");

            if (tempJSONObject != null) {
                HotlineTypeInfo clubService = new HotlineTypeInfo();
                readJsonObject(tempJSONObject, clubService);
                datas.add(clubService);
            }
        }
        return datas;
    }


    public void readJsonObject(JSONObject jsonObject, HotlineTypeInfo clubService) throws JSONException {

        // Keys are matched after trimming but read under their original spelling, so a key "
        // category" still fills the category. Keys other than the two below are ignored.
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String temp_key = (String) keys.next();
            String trimmed_key = temp_key.trim();
            if ("category".equals(trimmed_key)) {
                clubService.setCategory(jsonObject.getString(temp_key));
                continue;
            }

            if ("hotlineList".equals(trimmed_key)) {
                JSONArray object = jsonObject.getJSONArray(temp_key);

                List<HotlineInfo> hotlineInfo_Datas = new ArrayList<HotlineInfo>();
                for (int i = 0; i < object.length(); i++) {
                    JSONObject jsonParent = object.getJSONObject(i);
                    // Entries whose HotlineInfo is missing or JSON null are skipped instead of
                    // failing the whole list.
                    if (jsonParent.isNull("HotlineInfo")){
                        continue;
                    }
                    JSONObject tempJSONObject = jsonParent.getJSONObject("HotlineInfo");
                    
                    if (tempJSONObject != null) {
                        HotlineInfo tempHotlineInfo = new HotlineInfo();
                        readJsonObject(tempJSONObject, tempHotlineInfo);
                        hotlineInfo_Datas.add(tempHotlineInfo);
                    }
                }
                // An empty list is not stored, so a group with no usable hotlines keeps a null
                // list.
                if (hotlineInfo_Datas.size() > 0) {
                    clubService.setHotlineListDatas(hotlineInfo_Datas);
                }
            }
        }
    }

    public List<HotlineInfo> getHotlineInfoDatas(String content) throws JSONException {
        List<HotlineInfo> hotlineInfo_Datas = new ArrayList<HotlineInfo>();

        // Uses the same wrapping for the flat search reply; here each element must carry a
        // HotlineInfo object.
        JSONObject jsonRes = new JSONObject("{root:" + content + "}");
        JSONArray object = jsonRes.getJSONArray("root");
        for (int i = 0; i < object.length(); i++) {
            JSONObject tempJSONObject = object.getJSONObject(i).getJSONObject("HotlineInfo");

            if (tempJSONObject != null) {
                HotlineInfo clubService = new HotlineInfo();
                readJsonObject(tempJSONObject, clubService);
                hotlineInfo_Datas.add(clubService);
            }
        }
        return hotlineInfo_Datas;
    }

    /**
     * Fills title and phone using the same trimmed-key matching. Other keys are ignored, and a
     * missing key leaves that field unset.
     */
    public void readJsonObject(JSONObject jsonObject, HotlineInfo clubService) throws JSONException {

        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String temp_key = (String) keys.next();
            String trimmed_key = temp_key.trim();
            if ("title".equals(trimmed_key)) {
                clubService.setTitle(jsonObject.getString(temp_key));
                continue;
            }
            if ("phone".equals(trimmed_key)) {
                clubService.setPhone(jsonObject.getString(temp_key));
            }
        }
    }
}
