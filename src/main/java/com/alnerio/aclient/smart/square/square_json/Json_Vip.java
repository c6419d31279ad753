/*
 * Copies the money, quota, quotaLeft and maxMessage strings and the numeric expireTime from a JSON
 * object into an existing Vip. Keys are trimmed before they are compared, and other keys are
 * ignored.
 */
package com.alnerio.aclient.smart.square.square_json;

import com.alnerio.aclient.smart.square.square_bin.Vip;

import java.util.Iterator;

import org.json.JSONObject;

public class Json_Vip extends BaseJson {
	public void readJsonObject(JSONObject jsonObject,Vip vip) throws org.json.JSONException{
		Iterator<?> iterator = jsonObject.keys();
		String temp_key;
		while(iterator.hasNext())
		{				
			String raw_key = (String)iterator.next();
			temp_key = raw_key.trim();
			if("money".equals(temp_key))
			{
				vip.setMoney(jsonObject.getString(raw_key));
			}
			else if("quota".equals(temp_key))
			{
				vip.setQuota(jsonObject.getString(raw_key));
			}
			else if("quotaLeft".equals(temp_key))
			{
				vip.setQuotaLeft(jsonObject.getString(raw_key));
			}
			else if("maxMessage".equals(temp_key))
			{
				vip.setMaxMessage(jsonObject.getString(raw_key));
			}
			else if("expireTime".equals(temp_key))
			{
				// Read as a long, unlike the other fields, so the value must be numeric or
				// JSONException is thrown.
				vip.setExpireTime(jsonObject.getLong(raw_key));
			}
		}
	}
}
