/*
 * Holds the static server address and the two city IDs that the travel page's requests send.
 */
package com.alnerio.aclient.smart.ui.travel;

/***
 * 服务地址、地区ID
 * 
 */
public class Travel_Set
{
	public static String url;

	public static String workCityId;

	public static String cityId;

}
