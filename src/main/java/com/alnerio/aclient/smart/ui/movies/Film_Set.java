/*
 * Static server address that loadData passes to MoviesMgr for schedule requests.
 */
package com.alnerio.aclient.smart.ui.movies;

public class Film_Set {
	/**访问网络的ip地址**/
	public static String url;
    
}
