/*
 * Builds and sends the two hotline requests and turns each reply into model lists through
 * HotlineTypeInfoJson. Each method drops blank parameters, posts through Command and
 * NetworkUtilities, and returns null when no body comes back. ConvenienceMain counts that null as
 * a failed attempt and retries.
 */
package com.alnerio.aclient.smart.ui.convenience;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 *
 *Server interface business processing control class
 *
 *
 */
public class ConvenienceMgr {

    /**
     * Search request (hotline.search). City, type and keyword are each sent trimmed, and only when
     * non-blank; a blank keyword is simply not sent.
     */
    public static List<HotlineInfo> getHotlineListDatas(String ModeUrl, String cityId, String hotlinetype, String keyWords) throws JSONException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if(cityId != null && !"".equals(cityId.trim())) {
            list.add(new BasicNameValuePair("city", cityId.trim()));
        }
        if (hotlinetype != null && !"".equals(hotlinetype.trim())) {
            list.add(new BasicNameValuePair("hotlinetype", hotlinetype.trim()));
        }
        if (keyWords != null && !"".equals(keyWords.trim())) {
            list.add(new BasicNameValuePair("keyword", keyWords.trim()));
        }
        HttpPost httpPost = Command.getHttpPost(ModeUrl, "hotline.search", list);

        List<HotlineInfo> hotlineInfoDatas = null;
        String content = NetworkUtilities.doHttpPost(httpPost);
        // A null body leaves the result null. A body that does not parse as the expected array
        // makes the parser throw JSONException to the caller.
        if (content != null) {
            HotlineTypeInfoJson tempTianyiClubInfoJson = new HotlineTypeInfoJson();
            hotlineInfoDatas = tempTianyiClubInfoJson.getHotlineInfoDatas(content);
        }
        return hotlineInfoDatas;

    }

    /**
     * Category request (hotline.list.type). It follows the same parameter rules but sends no
     * keyword, and the reply is parsed into groups with their hotlines.
     */
    public static List<HotlineTypeInfo> getData(String ModeUrl, String cityId, String hotlinetype) throws JSONException {

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if(cityId != null && !"".equals(cityId.trim())) {
            list.add(new BasicNameValuePair("city", cityId.trim()));
        }
        if (hotlinetype != null && !"".equals(hotlinetype.trim())) {
            list.add(new BasicNameValuePair("hotlinetype", hotlinetype.trim()));
        }

        HttpPost httpPost = Command.getHttpPost(ModeUrl, "hotline.list.type", list);
        List<HotlineTypeInfo> hotlineTypeInfoJson = null;
        String content = NetworkUtilities.doHttpPost(httpPost);
        if (content != null) {
            HotlineTypeInfoJson tempTianyiClubInfoJson = new HotlineTypeInfoJson();
            hotlineTypeInfoJson = tempTianyiClubInfoJson.getHotlineTypeInfoJson(content);
        }
        return hotlineTypeInfoJson;

    }

}
