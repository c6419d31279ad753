/*
 * Holds the two server URLs shared by the medicine pages.
 */
package com.alnerio.aclient.smart.ui.medicine;

public class Seting_Url {
	public static String TYPE_URL;
	public static String INF_URL;
}
