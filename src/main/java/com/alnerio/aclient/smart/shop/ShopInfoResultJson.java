/*
 * Parses a response string into a ShopInfoResult, taking the code and msg values from its
 * ResponseMsg object.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoResultJson
{
	public ShopInfoResultJson()
	{
		
	}
	
	/**
	 * Returns null when ResponseMsg is absent or JSON null. Throws JSONException for malformed
	 * text or when ResponseMsg is not an object.
	 */
	public ShopInfoResult getJsonObject(String jsonContent) throws JSONException
	{
		JSONObject jsonRoot = new JSONObject(jsonContent);
		
		ShopInfoResult infoResult = null;
		if (!jsonRoot.isNull("ResponseMsg"))
		{
			infoResult = new ShopInfoResult();
			
			JSONObject jsonObject = jsonRoot.getJSONObject("ResponseMsg");

			String temp_key = null;
			Iterator<?> di = jsonObject.keys();
			while (di.hasNext())
			{
				temp_key = (String) di.next();
				// Keys are matched after trimming, but the untrimmed key is used for the lookup.
				// Any other key is ignored.
				String trimmed_key = temp_key.trim();
				if ("code".equals(trimmed_key))
				{
					infoResult.setCode(jsonObject.getString(temp_key));
				}
				else if ("msg".equals(trimmed_key))
				{
					infoResult.setMessage(jsonObject.getString(temp_key));
				}
			}
			
		}
		
		return infoResult;
	}
}
