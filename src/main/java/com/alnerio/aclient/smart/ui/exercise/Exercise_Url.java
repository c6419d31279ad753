/*
 * Holds static settings shared across screens: the server URL, FTP endpoint and login, the phone
 * number and upload counters. clear() resets the FTP and user fields, leaving url and counters
 * untouched.
 */
package com.alnerio.aclient.smart.ui.exercise;

public class Exercise_Url {
	public static String url;
	public static String FTP_URL;//FTP地址
	public static String USER;//ftp用户名
	public static String PASSWOED;//ftp密码
	public static int PORT;//ftp端口
	public static String PHONE_NUMBER;//用户手机号
	public static int num_server = 0;//服务器计数器
	public static int MaxNum = 20;//上传上限
	public static int phase = 0;//阶段
	public static boolean isPrintPhoto = false;//是否进行洗照片活动
	
	public static void clear(){
		FTP_URL = null;
    	 USER = null;
    	 PASSWOED=null;
    	 PORT=-1;
    	 PHONE_NUMBER=null;
    	 isPrintPhoto=false;
	}
}
