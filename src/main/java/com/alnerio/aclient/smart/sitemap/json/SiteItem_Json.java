/*
 * Copies a site JSON object's name and url values into a SiteItem, with url going into its wapurl
 * field.
 */
package com.alnerio.aclient.smart.sitemap.json;

import com.alnerio.aclient.smart.sitemap.bin.SiteItem;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteItem_Json
{

	/**
	 * Keys are matched after trimming and other keys are ignored. A key that is missing leaves the
	 * matching SiteItem field as it was.
	 */
	public void readJsonObject(JSONObject jsonObject, SiteItem siteItem) throws JSONException
	{
		String temp_key = null;
		
		Iterator<?> di = jsonObject.keys();
		
		while (di.hasNext())
		{
			temp_key = (String) di.next();
			String trimmed_key = temp_key.trim();
			
			if ("name".equals(trimmed_key))
			{
				siteItem.setName(jsonObject.getString(temp_key));
			}
			else if ("url".equals(trimmed_key))
			{
				siteItem.setWapurl(jsonObject.getString(temp_key));
			}
		}
		
	}

}
