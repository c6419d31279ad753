/*
 * Turns travel service responses into entity objects. Each URL method fetches text through the
 * inherited getUrlContent and passes it to a matching FromContent or FromMessage method, which can
 * also take text the caller already has. List responses are JSON arrays, wrapped as {root: ...} so
 * JSONObject can read them. Each element's nested object goes to a per-type reader that fills a
 * new entity, which is appended to the caller's Vector. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.alnerio.aclient.smart.travel.json;

import com.alnerio.aclient.smart.square.square_json.BaseJson;
import com.alnerio.aclient.smart.travel.bin.TravelAgencyInfo;
import com.alnerio.aclient.smart.travel.bin.TravelInfo;
import com.alnerio.aclient.smart.travel.bin.TravelSearchInfo;
import com.alnerio.aclient.smart.travel.bin.TravelType;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游资讯的JSON解析
 *
 *
 */
public class Json_Factory extends BaseJson {
    public Json_Factory() {

    }

    /**
     * 解析 TravelAgencyInfo 要素信息。
     *
     * @param is_strJSON
     * @throws JSONException
     */
    private void pasArrayJson(String is_strJSON) throws JSONException {
        JSONObject Obj = new JSONObject("{root:" + is_strJSON + "}");
        // 提取root中的数组值
        JSONArray objectArray = Obj.getJSONArray("root");

        for (int i = 0; i < objectArray.length(); i++) {
            // 嵌套的json对象
            JSONObject subObject = objectArray.getJSONObject(i).getJSONObject("TravelAgencyInfo");
        }
    }

    /**
     * Fetches the text for url and hands it to pasArrayJson, so the same array-shaped input is
     * required; a parse failure propagates as JSONException.
     */
    public void jsonHttp(String url) throws JSONException, Exception {

        String is_strJSON = this.getUrlContent(url);
        pasArrayJson(is_strJSON);
    }

    /**
     * 获取查询结果
     *
     * @param url
     * @param datas_TravelSearchInfo
     * @return
     * @throws Exception
     */
    public Vector<TravelSearchInfo> getSearchResult(String url, Vector<TravelSearchInfo> datas_TravelSearchInfo)
            throws Exception {
        String is_strJSON = this.getUrlContent(url);
        return getSearchResultFromContent(is_strJSON, datas_TravelSearchInfo);
    }

    /**
     * Appends parsed entries to the caller's Vector and returns that same instance, so entries
     * already in it are kept ahead of the new ones.
     */
    public Vector<TravelSearchInfo> getSearchResultFromContent(String is_strJSON,
            Vector<TravelSearchInfo> datas_TravelSearchInfo) throws Exception {
        TravelSearchInfo_Json tempTravelSearchInfo_Json;
        TravelSearchInfo travelSearchInfo;
        // The text must be a JSON array: "[{...},{...}]" becomes {root:[{...},{...}]}, which
        // JSONObject accepts with its lenient unquoted key, while an object or scalar response
        // makes getJSONArray("root") throw JSONException.
        JSONObject Obj = new JSONObject("{root:" + is_strJSON + "}");
        JSONArray objectArray = Obj.getJSONArray("root");
        int size = objectArray.length();
        String temp_key;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Every element must itself be an object, otherwise getJSONObject throws and
                // parsing stops, leaving the entries added so far in the caller's Vector.
                JSONObject jsonParent = objectArray.getJSONObject(i);

                Iterator<String> keys = jsonParent.keys();
                // Scanning trimmed keys instead of looking one up means an element without a
                // TravelInfo key is skipped silently, and a padded key such as " TravelInfo" still
                // matches; an element holding both spellings adds two entries.
                while (keys.hasNext()) {
                    temp_key = keys.next();
                    if (temp_key.trim().equals("TravelInfo")) {
                        JSONObject tempJSONObject = jsonParent.getJSONObject(temp_key);
                        if (tempJSONObject != null) {
                            tempTravelSearchInfo_Json = new TravelSearchInfo_Json();
                            travelSearchInfo = new TravelSearchInfo();
                            tempTravelSearchInfo_Json.readJsonObject(tempJSONObject, travelSearchInfo);

                            datas_TravelSearchInfo.add(travelSearchInfo);
                        }
                    }
                }

            }
        }
        return datas_TravelSearchInfo;
    }

    /**
     * 获取旅行社信息
     *
     * @param url
     * @param datas_AgencyInfo
     * @return
     * @throws Exception
     */
    public Vector<TravelAgencyInfo> getTravelAgencyInfo(String url, Vector<TravelAgencyInfo> datas_AgencyInfo)
            throws Exception {
        String is_strJSON = this.getUrlContent(url);
        return getTravelAgencyInfoFromContent(is_strJSON, datas_AgencyInfo);
    }

    /**
     * Unlike the search parser, each element is read through the exact key TravelAgencyInfo, so an
     * element lacking it throws JSONException and ends the parse; entries are appended in array
     * order.
     */
    public Vector<TravelAgencyInfo> getTravelAgencyInfoFromContent(String is_strJSON,
            Vector<TravelAgencyInfo> datas_AgencyInfo) throws JSONException {
        TravelAgencyInfo_Json tempTravelAgencyInfo_Json;
        TravelAgencyInfo travelAgencyInfo;
        JSONObject Obj = new JSONObject("{root:" + is_strJSON + "}");
        JSONArray objectArray = Obj.getJSONArray("root");
        int size = objectArray.length();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                JSONObject tempJSONObject = objectArray.getJSONObject(i).getJSONObject("TravelAgencyInfo");

                if (tempJSONObject != null) {
                    tempTravelAgencyInfo_Json = new TravelAgencyInfo_Json();
                    travelAgencyInfo = new TravelAgencyInfo();
                    tempTravelAgencyInfo_Json.readJsonObject(tempJSONObject, travelAgencyInfo);

                    datas_AgencyInfo.add(travelAgencyInfo);
                }

            }
        }
        return datas_AgencyInfo;
    }

    public Vector<TravelType> getTravelTypes(String url, Vector<TravelType> datas_TravelType) throws Exception {
        String is_strJSON = this.getUrlContent(url);
        return getTravelTypesFromContent(is_strJSON, datas_TravelType);
    }

    public Vector<TravelType> getTravelTypesFromContent(String is_strJSON, Vector<TravelType> datas_TravelType)
            throws Exception {
        TravelType_Json tempTravelType_Json;
        TravelType travelTypeInfo;

        JSONObject Obj = new JSONObject("{root:" + is_strJSON + "}");
        JSONArray objectArray = Obj.getJSONArray("root");
        int size = objectArray.length();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Uses the same exact-key rule with the key TravelTypeInfo, appending one
                // TravelType per array element.
                JSONObject tempJSONObject = objectArray.getJSONObject(i).getJSONObject("TravelTypeInfo");
                if (tempJSONObject != null) {
                    tempTravelType_Json = new TravelType_Json();
                    travelTypeInfo = new TravelType();
                    tempTravelType_Json.readJsonObject(tempJSONObject, travelTypeInfo);

                    datas_TravelType.add(travelTypeInfo);
                }

            }
        }
        return datas_TravelType;

    }

    /**
     * 获取旅游产品详情
     *
     * @param url
     */
    public TravelInfo getTravelnfo(String url) throws Exception {
        String is_strJSON = this.getUrlContent(url);
        return getTravelnfoFromMessage(is_strJSON);
    }

    public TravelInfo getTravelnfoFromMessage(String is_strJSON) throws JSONException {
        Travelnfo_Json tempTravelnfo_Json;
        TravelInfo travelnfo;

        // The detail response is parsed as one object without wrapping, so text of the form
        // {"TravelInfo":{...}} is required; a missing or non-object TravelInfo value throws before
        // any entity is created.
        JSONObject Obj = new JSONObject(is_strJSON);
        JSONObject jsonParent = Obj.getJSONObject("TravelInfo");
        tempTravelnfo_Json = new Travelnfo_Json();
        travelnfo = new TravelInfo();
        tempTravelnfo_Json.readJsonObject(jsonParent, travelnfo);
        return travelnfo;

    }
}
