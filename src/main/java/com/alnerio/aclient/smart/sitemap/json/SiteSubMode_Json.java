/*
 * Reads a JSON array of site-map sections into SiteSubMode trees. readJsonContent turns each array
 * element into a section. readJsonObject fills in the section's title, its own sites and one level
 * of typed child sections. readSitesJsonObject builds the SiteItem entries through SiteItem_Json.
 */
package com.alnerio.aclient.smart.sitemap.json;

import com.alnerio.aclient.smart.sitemap.bin.SiteItem;
import com.alnerio.aclient.smart.sitemap.bin.SiteSubMode;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteSubMode_Json
{
	/**
	 * One vector is reused across calls. Each readJsonContent call clears it, so a result returned
	 * earlier is emptied and refilled by the next call.
	 */
	private Vector<SiteSubMode> datas;
	
	public SiteSubMode_Json(){
		datas = new Vector<SiteSubMode>();
	}
	
	public Vector<SiteSubMode> readJsonContent(String jsonContent) throws JSONException
	{
		// Wrapping the text as the value of a root key lets a top-level array be parsed through
		// JSONObject. A value that is not an array throws JSONException at getJSONArray.
		JSONObject jsonRoot = new JSONObject("{root:"+jsonContent+"}");
		JSONArray object= jsonRoot.getJSONArray("root");
		
		int size = object.length();
		datas.clear();
		for (int i = 0 ; i < size ; i ++){
			JSONObject jsonParent = object.getJSONObject(i);
			SiteSubMode tempSiteSubMode = new SiteSubMode();
			readJsonObject(jsonParent, tempSiteSubMode);
			datas.add(tempSiteSubMode);
		}
		
		return datas;
	}
	
	private void readJsonObject(JSONObject jsonObject , SiteSubMode siteSubMode) throws JSONException
	{
		Iterator<?> di = jsonObject.keys();
		String temp_key = null;
		while (di.hasNext())
		{
			temp_key = (String) di.next();
			String trimmed_key = temp_key.trim();
			
			if ("title".equals(trimmed_key))
			{
				siteSubMode.setTitle(jsonObject.getString(temp_key));
			}
			else if ("sites".equals(trimmed_key))
			{
				JSONArray arrayObject = jsonObject.getJSONArray(temp_key);
				
				readSitesJsonObject(arrayObject,siteSubMode);
				
			}
			else if ("types".equals(trimmed_key))
			{
				// Each types entry becomes a child section titled by its type value and filled
				// with its own sites. A types key nested inside a child is not read.
				JSONArray arrayObject = jsonObject.getJSONArray(temp_key);
				// 循环
				int size = arrayObject.length();
				for (int i = 0; i < size; i++)
				{
					JSONObject tempJsonObject = arrayObject.getJSONObject(i);
					SiteSubMode tempSiteSubMode = new SiteSubMode();
					
					if (!tempJsonObject.isNull("type"))
					{
						tempSiteSubMode.setTitle(tempJsonObject.getString("type"));
					}
					
					if (!tempJsonObject.isNull("sites"))
					{
						JSONArray arrayJSObject = tempJsonObject.getJSONArray("sites");
						readSitesJsonObject(arrayJSObject,tempSiteSubMode);
					}
					//读完一个子类，然后添加到父类中
					siteSubMode.addSiteSubMode(tempSiteSubMode);
				}
			}
		}
	}
	
	private void readSitesJsonObject(JSONArray arrayObject,SiteSubMode siteSubMode) throws JSONException
	{
		int size = arrayObject.length();
		SiteItem_Json siteItem_Json = new SiteItem_Json();
		
		for (int i = 0; i < size; i++)
		{
			JSONObject tempJsonObject = arrayObject.getJSONObject(i);
			
			// Entries with no site object, or a null one, are skipped, so the item count can be
			// lower than the array length.
			if (!tempJsonObject.isNull("site"))
			{
				JSONObject siteJSONObject = tempJsonObject.getJSONObject("site");
				SiteItem siteItem = new SiteItem();
				siteItem_Json.readJsonObject(siteJSONObject, siteItem);
				siteSubMode.addSiteItem(siteItem);
			}
		}
	}
	
}
