package com.alnerio.aclient.smart.sitemap.bin;

/**
 * A site of the site map: its name and its wap URL.
 */
public class SiteItem
{
	private String name;
	private String wapurl;
	
	public SiteItem()
	{
	}
	
	public SiteItem(String name, String wapurl)
	{
		this.name = name;
		this.wapurl = wapurl;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getWapurl()
	{
		return wapurl;
	}
	
	public void setWapurl(String wapurl)
	{
		this.wapurl = wapurl;
	}
	
}
