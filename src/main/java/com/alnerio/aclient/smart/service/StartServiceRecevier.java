/*
 * Handles a broadcast that asks for a pull of cloud messages and shows at most one notification
 * per run. On the pull action it loads limits from the shared config into fields, then checks
 * visible activities, the pull hours, the gap since the last pull and today's notification count,
 * all kept as saved strings. If no network is up it tries to open mobile data, fetches weather
 * info first and personal messages otherwise, and turns the result into a Bundle that becomes the
 * notification's intent extras. It closes mobile data only if it opened it. Any other action just
 * re-registers the receiver with the wifi sleep interval.
 */
package com.alnerio.aclient.smart.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.common.UserConfigOptions;
import com.alnerio.aclient.smart.main.ActivityMgr;
import com.alnerio.aclient.smart.main.MainActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.service.pull.PullDataInfo;
import com.alnerio.aclient.smart.service.pull.PullPersonalMsgOperator;
import com.alnerio.aclient.smart.service.pull.PullWeatherInfoOperator;
import com.alnerio.aclient.smart.util.APNUtil;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartServiceRecevier extends BroadcastReceiver{
	public static String TAG = "Pull"; 
	
	/**
	 * Base notification ID; the per-message notify ID in the bundle is this plus the server's
	 * offset.
	 */
	private static int PULL_NOTIFY_ID = 473827;
	/**
	 * Keys for the saved strings: the day's pull count, the last pull time, and the bracketed list
	 * of received message IDs.
	 */
	private static final String TODAY_NOTIFY_TIME = "todayNotifityTime";
	private static final String LAST_PULL_TIME = "lastPullTime";
	private static final String RECEIVED_MSGS = "RECEIVED_MSGS";
	private static final String PULL_TYPE_NOTIFY_ID = "pullTypeNotifyId";
	
	/**
	 * The fields below hold defaults that initParameters overwrites only when the shared config
	 * exists; otherwise these values are used as they stand.
	 */
	private SuperConfig superConfig;
	private int maxPullNumber = 3;
	private int nextPullSleepMinute = 60;
	private int mobileSleepMinute = 20;
	private int wifiSleepMinute = 15;
	private int pullStartHour = 9;
	private int pullEndHour = 20;
	private int weatherPullStartHour = 15;
	private int weatherPullEndHour = 17;
	private int beloneCity = 320500;
	private int userLevel = 3;
	private String userGroup = "[N]";
	private UserConfigOptions options = new UserConfigOptions();
	
	private APNUtil apn;
	/**
	 * These are set only on the pull action, before pullDataFromCloud, which needs all three.
	 */
	private Context mContext;
	private NotificationManager mNM;;
	private Notification mNotificatio;

	@Override
	public void onReceive(Context context,Intent intent) {
		LogUtil.i(TAG, "StartServiceRecevier:onReceive:[" + intent.getAction() + "]");
		superConfig = MaintainMgr.getSuperConfig();
		// Any action other than this one skips the pull and re-registers the receiver; a null
		// config is replaced by a new SuperConfig only on that branch.
		if (intent.getAction().equals("start.service.receiver.action")){
			mContext = context;
			apn = new APNUtil(mContext);
			mNM = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);			
			pullDataFromCloud();
		}
		else{			
			if (null == superConfig){
				superConfig = new SuperConfig();
			}
			WirelessApp.getInstance().bindReceiver(superConfig.getWifiSleepMinute());
		}
	}
	
	private boolean isInPullTime(){
		Calendar nowTime = Calendar.getInstance();
		int hours = nowTime.get(Calendar.HOUR_OF_DAY);
		// Start hour is inclusive and end hour exclusive: with 9 and 20, 19:59 passes and 20:00
		// fails.
		if (hours >= pullStartHour && hours < pullEndHour){
			LogUtil.d(TAG, hours + " is IN valid pull time..");
			return true;
		}
		return false;
	}
	
	private boolean isInWeatherPullTime(){
		if (Constants.TEST_MODE || Constants.DEBUG_MODE) return true;
		
		Calendar nowTime = Calendar.getInstance();
		int hours = nowTime.get(Calendar.HOUR_OF_DAY);
		// Unlike isInPullTime, both bounds here are inclusive: with 15 and 17, any time from 15:00
		// to 17:59 passes.
		if (hours >= weatherPullStartHour && hours <= weatherPullEndHour){
			LogUtil.d(TAG, "Hour of day is " + hours + " , is IN weather pull time..");
			return true;
		}
		return false;
	}
	
	private void initParameters(){
		// Test or debug mode raises the daily cap to 30, removes the gap between pulls and sets
		// both sleep intervals to one minute.
		maxPullNumber = (Constants.TEST_MODE || Constants.DEBUG_MODE) 
			? 30 : superConfig.getMaxPullNumber();
		nextPullSleepMinute = (Constants.TEST_MODE || Constants.DEBUG_MODE) 
			? 0 : superConfig.getNextPullSleepMinute();
		mobileSleepMinute = (Constants.TEST_MODE || Constants.DEBUG_MODE) 
			? 1 : superConfig.getMobileSleepMinute();
		wifiSleepMinute = (Constants.TEST_MODE || Constants.DEBUG_MODE) 
			? 1 : superConfig.getWifiSleepMinute();
		
		// Pull hours come from the app settings, not the shared config, and default to 9 and 20.
		pullStartHour = WirelessApp.getInstance().getSettings().getInt("pullStartHour", 9);
		pullEndHour = WirelessApp.getInstance().getSettings().getInt("pullEndHour", 20);
		
		weatherPullStartHour = superConfig.getWeatherPullStartHour();
		weatherPullEndHour = superConfig.getWeatherPullEndHour();
		
		// A saved account_options value wins; the config's user options are used only when none is
		// saved.
		long op = WirelessApp.getInstance().getSettings().getLong(
				"account_options",superConfig.getUserOptions().longValue());
		options = new UserConfigOptions(op);
		
		beloneCity = superConfig.getBeloneCity();
		// Zero means unset, so the city falls back to 320500 and the level, below, to 3.
		if(beloneCity == 0){
			beloneCity = 320500;
		}
		userLevel = superConfig.getUserLevel();
		if (userLevel == 0){
			userLevel = 3;
		}
		userGroup = superConfig.getUserGroup();
		if (TextUtils.isEmpty(userGroup)){ //Only choice user when default
			userGroup = "[N]";
		}
		
		LogUtil.d(TAG, "maxPullNumber=" + maxPullNumber);
		LogUtil.d(TAG, "beloneCity=" + beloneCity);
		LogUtil.d(TAG, "userLevel=" + userLevel);
		LogUtil.d(TAG, "userGroup=" + userGroup);
		LogUtil.d(TAG, "nextPullSleepMinute=" + nextPullSleepMinute);
		LogUtil.d(TAG, "mobileSleepMinute=" + mobileSleepMinute);
		LogUtil.d(TAG, "wifiSleepMinute=" + wifiSleepMinute);
		LogUtil.d(TAG, "options=" + options.longValue());
		LogUtil.d(TAG, "pullHour=" + pullStartHour + "-" + pullEndHour);
		LogUtil.d(TAG, "weatherPullHour=" + weatherPullStartHour + "-" + weatherPullEndHour);
	}
	
	private void open3GNetwork(){
		try {
			if (superConfig.getOptions().isSupportMobileOperator()){
				// Makes at most two attempts, each opening the APN and then waiting five seconds,
				// and stops early once a connection is seen; this blocks the caller for up to ten
				// seconds.
				for(int i = 0; i < 2 && ! FunctionUtil.isNetworkConnected(); i++){
					LogUtil.w(TAG, "Open 3G network.......");
					apn.OpenApn();
					Thread.currentThread();
					Thread.sleep(5 * 1000);
				}
			}		
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void close3GNetwork(){
		try{	
			LogUtil.w(TAG, "Close 3G network.......");			
			apn.CloseApn();		
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void pullDataFromCloud(){		
		LogUtil.w(TAG, "pullDataFromCloud..........");	
		
		// No pull while any activity is visible, unless in test mode.
		if (! Constants.TEST_MODE && ActivityMgr.getInstance().getVisiableActivityNum() > 0){
			LogUtil.w(TAG, "UI is runing, don't do pull....");			
			return;
		}		
		
		if (superConfig != null){
			initParameters();
		}
		else{
			LogUtil.w(TAG, "SuperConfig is NULL, use default parameters..............");
		}
		
		// The log upload runs before the pull-hours check, so it can happen even outside pull
		// hours.
		uploadPullLog();
		
		/*
		 * Only pull within the configured pull hours
		 */
		if (! isInPullTime()){
			LogUtil.w(TAG, "Not in Pull Support Time...");
			return;
		}
		
		int todayNotifityTime = 0;
		String strTodayNotifityTime = WirelessApp.getInstance().getSaveString(TODAY_NOTIFY_TIME);
		LogUtil.d(TAG, "strTodayNotifityTime=" + strTodayNotifityTime);
		// An empty saved count means no pulls have been counted yet, so the count stays 0.
		if (! TextUtils.isEmpty(strTodayNotifityTime)){
			todayNotifityTime = Integer.parseInt(strTodayNotifityTime);
		}
		
		String lastPullTime = WirelessApp.getInstance().getSaveString(LAST_PULL_TIME);
		LogUtil.d(TAG, "lastPullTime=" + lastPullTime);
		
		if (! TextUtils.isEmpty(lastPullTime)){
			Calendar cLastPullTime = Calendar.getInstance();
			cLastPullTime.setTime(FunctionUtil.parseDateTime(lastPullTime));
			Calendar nowTime = Calendar.getInstance();
			// When the last pull was on an earlier day, the config is refreshed and the daily
			// count is reset and saved before the limit check below.
			if (! FunctionUtil.isSameDay(nowTime.getTime(), cLastPullTime.getTime())){
				/**
				 * If is first pull in the day, update superconfig.
				 */
				MaintainMgr.getInstance().updateSuperConfig();
				todayNotifityTime = 0;
				WirelessApp.getInstance().setSaveString(TODAY_NOTIFY_TIME, String.valueOf(todayNotifityTime));
			}
			
			/*
			 * If meet the next time sleep minutes do pull
			 */
			if (FunctionUtil.isWithinMinutes(nowTime, cLastPullTime, nextPullSleepMinute)){
				LogUtil.d(TAG, "Don't meet Next time pull time (" + nextPullSleepMinute + ") yet....");
				return;
			}
		}		
		
		// With a cap of 3, the fourth run of the day stops here once the saved count reaches 3.
		if (todayNotifityTime >= maxPullNumber){
			LogUtil.d(TAG, "Today push meet the MAX time " + maxPullNumber + ", don't do pull today.....");
			return;
		}
		
		// Records whether this run tried to open mobile data, so it is closed again only in that
		// case.
		boolean need2Close3G = false;		
		if(! FunctionUtil.isNetworkConnected()){
			LogUtil.w(TAG, "Can not connect to network..");
			open3GNetwork();
			need2Close3G = true;
		}
				
		if (! FunctionUtil.isNetworkConnected()){
			LogUtil.w(TAG, "Can't open 3G network...");
			if (need2Close3G){
				close3GNetwork();
			}
			return;
		}
		
		Bundle bundle = getPullDataFromCloud();			
		
		// The last pull time and the count are updated only when a bundle came back, so a run with
		// no data does not start the wait or use up the cap.
		if (bundle != null){
			String timeString = FunctionUtil.getTimeString(Calendar.getInstance().getTime());				
			WirelessApp.getInstance().setSaveString(LAST_PULL_TIME, timeString);
			
			showNotification(bundle);			
            todayNotifityTime ++;
            WirelessApp.getInstance().setSaveString(
            		TODAY_NOTIFY_TIME, String.valueOf(todayNotifityTime));            
            LogUtil.d(TAG, "The " + todayNotifityTime + " time pull data from server.");
		}
		else{
			LogUtil.d(TAG, "No pull data, sleep until next time pull.....");			
		}
		
		if (need2Close3G){
			close3GNetwork();
		}
	}
	
	private Bundle getPullDataFromCloud(){
		LogUtil.d(TAG, "==" + "getPullDataFromCloud()" + "==");
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("belonelevel", String.valueOf(userLevel)));
		list.add(new BasicNameValuePair("receivedmsgs", getReceivedMsgs()));
		list.add(new BasicNameValuePair("pulloptions", String.valueOf(options.longValue())));
		
		String mobileNum = WirelessApp.getInstance().getMobileNumber();			
		
		if(TextUtils.isEmpty(mobileNum)){
			list.add(new BasicNameValuePair("belonecity", WirelessApp.cityId));
		}
		else{
			list.add(new BasicNameValuePair("mobilenum", mobileNum));
			list.add(new BasicNameValuePair("belonecity", String.valueOf(beloneCity)));
			list.add(new BasicNameValuePair("belonegroups", userGroup));
		}
		
		// Weather info takes precedence over personal messages
		PullDataInfo pullInfo = pullWeatherInfo();
		if (pullInfo == null){
			pullInfo = PullPersonalMsgOperator.getInstance().pull(list);			
		}
		
		if (pullInfo != null){
			// Every returned message is recorded as received, even one that lacks a module key and
			// yields no bundle.
			saveRecentReceivedMsgs(pullInfo);
			
			// A bundle is built only when the module key is non-empty; the WAP link and end time
			// are added only when present.
			if (! TextUtils.isEmpty(pullInfo.getModuleKey())){
				Bundle bundle = new Bundle();
				bundle.putInt("pull_msg_id", pullInfo.getMsgId());
				bundle.putString("pull_code", pullInfo.getModuleKey());
				bundle.putString("pull_msg", pullInfo.getMessage());				
				bundle.putString("pull_params", pullInfo.getParameter());
				bundle.putInt(PULL_TYPE_NOTIFY_ID, PULL_NOTIFY_ID + pullInfo.getNotifyId());
				if (! TextUtils.isEmpty(pullInfo.getWapUrl())){
					bundle.putString("pull_wap_url", pullInfo.getWapUrl());
				}
				if(!TextUtils.isEmpty(pullInfo.getEndTime()))
				{
					bundle.putString("pull_end_time", pullInfo.getEndTime());
				}
				return bundle;
			}
			else{
				LogUtil.e(TAG, "Unknown format pull data...."); 
			}
		}
		
		return null;
	}
	
	private PullDataInfo pullWeatherInfo(){
		PullDataInfo pullInfo = null;
		// Weather is pulled only when the option is on, the hour is inside the weather window, and
		// no successful weather pull is recorded for today.
		if (options.isSupportPullWeatherInfo() && isInWeatherPullTime()){
			boolean needPullWeather = true;
			String strTime = WirelessApp.getInstance()
					.getSaveString("weather.");
			if (! TextUtils.isEmpty(strTime)){
				Date lastWeatherPullTime = FunctionUtil.parseDate(strTime);
				if (FunctionUtil.isSameDay(Calendar.getInstance().getTime(), lastWeatherPullTime)){
					LogUtil.d(TAG, "Today, " + "pull weather info already:" + strTime);
					needPullWeather = false;
				}
			}
			
			if (needPullWeather){
				pullInfo = PullWeatherInfoOperator.getInstance().pull();
				// The date is saved only after a non-null result, so a failed weather pull is
				// retried on a later run that same day.
				if (pullInfo != null){
					WirelessApp.getInstance().setSaveString(
							"weather.", FunctionUtil.getDateString(new Date()));
					LogUtil.d(TAG, "Today, " + "Save weather pull time:" +
							FunctionUtil.getDateString(new Date()));
				}
			}
		}
		return pullInfo;
	}
	
	/*
	 * If recevied pull msgs send to server, using '[123]'  format.
	 */
	private void saveRecentReceivedMsgs(PullDataInfo pullInfo){
		// A message with ID 10 is never added to the list.
		if (pullInfo.getMsgId() != 10){
			String newMsgId = "[" + pullInfo.getMsgId() + "]";
			String receivedMsgs = WirelessApp.getInstance().getSaveString(RECEIVED_MSGS);			
			
			 if (receivedMsgs == null){
				 receivedMsgs = "";
			 }
			 
			 // Once the list is longer than 180 characters its first 90 are dropped; at six
			 // characters per entry such as [12345], that keeps the newest 15 after trimming 30.
			 if (receivedMsgs.length() > (6 * 30)){
				 receivedMsgs = receivedMsgs.substring(6 * 15);
			 }
			 
			 // The ID is appended only if its bracketed form is not in the list yet, so duplicates
			 // are skipped.
			 if (receivedMsgs.indexOf(newMsgId) < 0){
				 receivedMsgs = receivedMsgs + newMsgId;
			 }
			
			WirelessApp.getInstance().setSaveString(RECEIVED_MSGS, receivedMsgs);
		}
	}
	
	private String getReceivedMsgs(){
		// Returns the bracketed ID list sent to the server, or an empty string if none is saved.
		String receivedMsgs = WirelessApp.getInstance().getSaveString(RECEIVED_MSGS);
		if (receivedMsgs == null){
			receivedMsgs = "";
		}
		return receivedMsgs;
	}
	
	
	private void uploadPullLog(){		
		if (options.isSupportSavePullLog()){
			String pullLogFile =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/WirelessSZ/Pull.log";
			File logFile = new File(pullLogFile);
			String user = WirelessApp.getInstance().getMobileNumber();
			// The upload name uses the mobile number, or the device ID when there is none.
			if (TextUtils.isEmpty(user)){
				user = WirelessApp.getInstance().getDeviceID();
			}	
			
			if (logFile.exists()){
				Log.i("Pull", "logFile.length()=" + logFile.length());
				// Uploads only when the log exceeds 50000 bytes and the device is connected but
				// not on a 3G network, then deletes the file right after the upload call.
				if (logFile.length() > (50000L) && FunctionUtil.isNetworkConnected()
						&& ! FunctionUtil.is3GNetwork()){					
					String datetime = FunctionUtil.getDateString(new Date(),"yyyyMMddHHmm");
					String fileName = "pull_" + user + "_" + datetime + ".log";     			
					Log.i("Pull", "Upload log file:" + fileName);
					
					NetworkUtilities.uploadFile(logFile, fileName);
					logFile.delete();
				}
			}			
		}
	}
	
	private void showNotification(Bundle bundle) {
		// Finishes every tracked activity except MainActivity before the notification can bring it
		// forward.
		ActivityMgr.getInstance().finishActivityExceptOne(MainActivity.class);
		
		Intent notiIntent = new Intent(mContext, MainActivity.class);
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notiIntent.setAction(Intent.ACTION_MAIN);  
		notiIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
		notiIntent.putExtras(bundle);
        
	    // The request code is random in 0 to 9999, so separate notifications usually get distinct
	    // PendingIntents, each carrying its own extras.
	    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 
	    		(int)(Math.random()*10000), notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    CharSequence contentTitle = 
	    		WirelessApp.getInstance().getResources().getString(R.string.app_name);	    
	    CharSequence contentText = bundle.getString("pull_msg");
		mNotificatio = new Notification(R.drawable.icon, contentText, System.currentTimeMillis());
		mNotificatio.defaults |= Notification.DEFAULT_SOUND;		
		mNotificatio.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificatio.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		// Vibration pattern: no delay, 250 ms on, 100 ms off, 500 ms on.
		mNotificatio.vibrate = new long[] { 0, 250, 100, 500};
		// Send the notification.
		mNM.notify(PULL_NOTIFY_ID, mNotificatio);
	}
	
}
