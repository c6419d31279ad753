/*
 * Fetches a number's attribution from the server and copies it into a Phone_Bin supplied by the
 * caller. getDate builds a POST for the command "common.number.attribution" with the trimmed
 * number as "mobilenum" and sends it through NetworkUtilities.doHttpPost. It then hands the
 * "MobileNumBelong" object to readJsonObject; a blank reply, or one without that object, sets an
 * error text instead. Network and JSON exceptions are thrown to the caller, which in PhoneActivity
 * retries.
 */
package com.alnerio.aclient.smart.ui.phone;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个处理的Json对应的key：
 * "ProvinceCode",
 * "Mobile",
 * "QueryResult",
 * "PostCode",
 * "Corp",
 * "province",
 * "AreaCode",
 * "city",
 * "flag",
 * "vendor"
 *
 */
public class Phone_Json
{

    /**
     * Json对象的验证和解析.
     * 
     * @param jsonObject Json对象
     * @param phone_Bin 存放结果的实体
     * @throws JSONException 抛出异常
     */
    public void readJsonObject(JSONObject jsonObject, Phone_Bin phone_Bin)
            throws JSONException
    {
        // Keys are trimmed before comparison, but values are read with the untrimmed key, so "
        // city " still sets the city. Matching is case-sensitive, and keys with no match, such as
        // "ProvinceCode" and "flag", are ignored. "vendor" goes to setCard.
        Iterator<?> iterator = jsonObject.keys();
        String temp_key;
        while (iterator.hasNext())
        {
            String raw_key = (String) iterator.next();
            temp_key = raw_key.trim();
            if ("Mobile".equals(temp_key))
            {
                phone_Bin.setMobile(jsonObject.getString(raw_key));
                continue;
            }
            if ("QueryResult".equals(temp_key))
            {
                phone_Bin.setQueryResult(jsonObject.getString(raw_key));
                continue;
            }
            if ("province".equals(temp_key))
            {
                phone_Bin.setProvince(jsonObject.getString(raw_key));
                continue;
            }
            if ("city".equals(temp_key))
            {
                phone_Bin.setCity(jsonObject.getString(raw_key));
                continue;
            }
            if ("Corp".equals(temp_key))
            {
                phone_Bin.setCorp(jsonObject.getString(raw_key));
                continue;
            }
            if ("vendor".equals(temp_key))
            {
                phone_Bin.setCard(jsonObject.getString(raw_key));
                continue;
            }
            if ("PostCode".equals(temp_key))
            {
                phone_Bin.setPostCode(jsonObject.getString(raw_key));
                continue;
            }
            if ("AreaCode".equals(temp_key))
            {
                phone_Bin.setAreaCode(jsonObject.getString(raw_key));
                continue;
            }
        }
    }

    /**
     * 向服务器请求数据.
     * 
     * @param ModeUrl 模块地址
     * @param mobilenum 号码
     * @param phone_Bin 存放数据接收对象
     * @throws ClientProtocolException 异常
     * @throws IOException 异常
     * @throws JSONException 异常
     */
    public void getDate(String ModeUrl, String mobilenum, Phone_Bin phone_Bin)
            throws ClientProtocolException, IOException, JSONException
    {
        //参数列表
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // A null or blank number adds no parameter, but the request is still sent.
        if (mobilenum != null && !"".equals(mobilenum.trim()))
        {
            parameters
                    .add(new BasicNameValuePair("mobilenum", (mobilenum.trim())));
        }
        HttpPost httpPost = Command.getHttpPost(ModeUrl, "common.number.attribution",
                parameters);
        String content = NetworkUtilities.doHttpPost(httpPost);
        
        /*
         * 错误返回{"Result":...,"description":...}
         * 正确返回{"MobileNumBelong": {...}}
         */
        if (content != null && !"".equals(content.trim()))
        {
            // Throws JSONException if the reply is not a JSON object, which PhoneActivity treats
            // as a failed attempt.
            JSONObject jsonRoot = new JSONObject(content);
            // isNull is true for a missing key or a JSON null. So both the {"Result":...} error
            // shape and a null MobileNumBelong take the else branch and set the unsupported-number
            // message.
            if (!jsonRoot.isNull("MobileNumBelong"))
            {
                jsonRoot = jsonRoot.getJSONObject("MobileNumBelong");
                this.readJsonObject(jsonRoot, phone_Bin);
            }
            else
            {
                phone_Bin.setError("暂不支持该号码！");
            }
        }
        else
        {
            phone_Bin.setError("网络异常，设置网络后重新尝试！");
        }
    }
}
