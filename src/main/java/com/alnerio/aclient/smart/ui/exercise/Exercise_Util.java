/*
 * Loads the "hotactivity" module's endpoint and FTP settings from MaintainMgr into static
 * Exercise_Url fields, and runs network fetches on background threads. getFtpMessage decrypts the
 * module's first parameter into host, port, user and password. Each asynchronous helper retries
 * its fetch up to three times while the result is null, then posts the last result, possibly null,
 * to the caller's Handler under one of the three message codes.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.DES;
import com.alnerio.aclient.smart.util.ImageUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Exercise_Util {
	/**
	 * Message what-codes that tell the receiving Handler which helper produced the obj payload.
	 */
	public static final int EXERCISE_PICTURE = 10;
	public static final int EXERCISE_TEMPLATE = 11;
	public static final int EXERCISE_TEMPLATE_APPLY = 12;
	
	public static void getFtpMessage(String ftp_Message) {
		try {
			String[] array = DES.decrypt(ftp_Message.trim()).split("#");
			if(array != null) {
				if(array.length > 2) {
					Exercise_Url.PASSWOED = array[2];
				}

				if(array.length > 1) {
					Exercise_Url.USER = array[1];
				}
	
				if(array.length > 0) {
					// Takes the text after "//" and splits host from port on ':'; a non-numeric
					// port throws, and the catch below keeps the user, password and host already
					// assigned.
					String[] port = array[0].substring(array[0].indexOf("//") + 2).split(":");
					if(port != null) {
						if(port.length > 0) {
							Exercise_Url.FTP_URL = port[0];
						}

						if(port.length > 1) {
							Exercise_Url.PORT = Integer.parseInt(port[1]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


  /**
   * Returns true whenever a non-null "hotactivity" item exists, even if both its parameters are
   * null; otherwise nothing changes.
   */
  public static boolean reSetFtp() {
    if(MaintainMgr.getInstance().moduleItems.containsKey("hotactivity")) {
        ModuleItem tempModuleItem = MaintainMgr.getInstance().moduleItems.get("hotactivity");
        if(tempModuleItem != null) {
           Exercise_Url.url = tempModuleItem.getModuleUrl();
           String ftp_parmare = tempModuleItem.getParameter_a();
           String ftp_phase = tempModuleItem.getParameter_b();
           
           if(ftp_phase != null) {
           	Exercise_Url.phase = Integer.parseInt(ftp_phase);
           }
           
           if(ftp_parmare != null) {
	           	getFtpMessage(ftp_parmare);
           }
           return true;
        }
    }
     
		return false;
  }
  
  public static int getPhase() {
  	// -1 is treated as not yet loaded; if the item or its parameter_b is missing, -1 is returned.
  	if(Exercise_Url.phase == -1) { 
    if(MaintainMgr.getInstance().moduleItems.containsKey("hotactivity")) {
        ModuleItem tempModuleItem = MaintainMgr.getInstance().moduleItems.get("hotactivity");
        if(tempModuleItem != null) {
           String ftp_phase = tempModuleItem.getParameter_b();
           
           if(ftp_phase != null) {
           	Exercise_Url.phase = Integer.parseInt(ftp_phase);
           }
        }
     }
   }
     
     return Exercise_Url.phase;
  }
	
	public static void getImageFromSever(final String url, final Handler handler) {
		new Thread() {
			public void run() {
				Bitmap bit = null;
				int j = 0;				
				// At most three attempts; the message is still sent when all fail, with a null
				// obj.
				while ((j < 3) && (bit == null)) {
					bit = ImageUtil.getImageFromSever(url);
					j++;
				}
				
				handler.sendMessage(Message.obtain(handler, EXERCISE_PICTURE, bit));
			}
		}.start();
	}
	
	/**
	 * Uses the scaled image fetch but replies with the same EXERCISE_PICTURE code, so a receiver
	 * cannot tell it apart from getImageFromSever.
	 */
	public static void sendHEData2Sever(final String url, final String params, final Handler handler) {
		new Thread() {
			public void run() {
				Bitmap bit = null;
				int j = 0;				
				while ((j < 3) && (bit == null)) {
					bit = ImageUtil.getScaleImageFromSever(url);
					j++;
				}
				
				handler.sendMessage(Message.obtain(handler, EXERCISE_PICTURE, bit));
			}
		}.start();
	}
	
	public static void getHETemplates(final String url, final String id, final Handler handler) {
		new Thread() {
			public void run() {
				List<HotItemTemplate> hotlists = null;
				int j = 0;				
				// getHETemplate returns null both on an exception and on an empty body, so both
				// trigger another attempt, while an empty JSON array gives an empty list and stops
				// retrying.
				while ((j < 3) && (hotlists == null)) {
					hotlists = getHETemplate(url, id);
					j++;
				}
				
				handler.sendMessage(Message.obtain(handler, EXERCISE_TEMPLATE, hotlists));
			}
		}.start();
	}
	
	public static List<HotItemTemplate> getHETemplate(String url, String id) {
		List<HotItemTemplate> hotlists = null;
		try {	
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("activityid", id));
			 HttpPost httpPost = Command.getHttpPost(url, "activity.template.by.id", params);
					
			 String result = NetworkUtilities.doHttpPost(httpPost);
			 if(!TextUtils.isEmpty(result)) {
			 	// Each array element must wrap its fields in a "HotActivityTemplate" object; if
			 	// one lacks it, the exception turns the whole result into null rather than a
			 	// partial list.
			 	JSONArray array = new JSONArray(result);
			 	int len = array.length();
			 	hotlists = new ArrayList<HotItemTemplate>();
				for(int i=0; i<len; i++) {
					JSONObject object = array.getJSONObject(i).getJSONObject("HotActivityTemplate");
					if(object != null) {
						HotItemTemplate template = new HotItemTemplate();
						// Absent or null keys leave the template's defaults.
						if(!object.isNull("type")) {
							template.setType(object.getString("type"));	
						}
						
						if(!object.isNull("itemType")) {
							template.setItemType(object.getInt("itemType"));
						}
						
						if(!object.isNull("itemName")) {
							template.setItemName(object.getString("itemName"));
						}
					  
					  if(!object.isNull("itemIndex")) {
							template.setItemIndex(object.getString("itemIndex"));
						}
					 
					 	if(!object.isNull("itemValue")) {
							template.setItemValue(object.getString("itemValue"));
						}
					 
					  hotlists.add(template);
					}
				 }
			 }
		} catch (Exception e) {
			LogUtil.e("hotactivity", "getHETemplate", e);	
			hotlists = null;
		}
		
		return hotlists;
	}
	
	public static void sendTemplatesData(final String url, final String id, final String params, final Handler handler) {
		new Thread() {
			public void run() {
				ResponseMsg hotlists = null;
				int j = 0;				
				while ((j < 3) && (hotlists == null)) {
					hotlists = sendTemplatesData(url, id, params);
					j++;
				}
				
				handler.sendMessage(Message.obtain(handler, EXERCISE_TEMPLATE_APPLY, hotlists));
			}
		}.start();
	}
	
	/**
	 * No exception handling here, so request or parse failures reach the caller.
	 */
	public static ResponseMsg sendTemplatesData(String url, String id, String paramsdata) {		

			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("activityid", id));
			 params.add(new BasicNameValuePair("parameters", paramsdata));
			 HttpPost httpPost = Command.getHttpPost(url, "activity.template.apply.add", params);
					
			 String result = NetworkUtilities.doHttpPost(httpPost);	
			 return ResponseMsg.parse(result);		
	}
}
