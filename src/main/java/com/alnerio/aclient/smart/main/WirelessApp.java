/*
 * Application class that serves as a static singleton and sets the app data path. It registers a
 * crash handler, opens the "APP_SETTING" preferences and binds to BackService at startup.
 * Download, usage-upload and close requests are forwarded to that service only once it is bound,
 * and are skipped otherwise. Other helpers read device identifiers, the stored phone number and
 * city, schedule a repeating alarm for StartServiceRecevier, and track battery level into
 * BackService.batteryLevel.
 */
package com.alnerio.aclient.smart.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.service.BackService;
import com.alnerio.aclient.smart.service.StartServiceRecevier;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.util.FileUtils;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WirelessApp extends Application {

	/**
	 * Null until onCreate runs, so getInstance() before then returns null.
	 */
	private static WirelessApp app = null;

	public static WirelessApp getInstance() {
		return app;
	}

	public static String cityId = "";
	
	private static final String TAG = "WirelessCity";
	private SharedPreferences settings;
	private BackService backService;
	/**
	 * backService is set only after the asynchronous bind completes and is cleared on disconnect.
	 * Every forwarding method checks it for null.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			backService = null;
			LogUtil.d(TAG, "in onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			backService = ((BackService.BackServiceBinder) service)
					.getService();
			if (backService != null) {
			}
			LogUtil.d(TAG, "in onServiceConnected");
		}
	};
	/**
	 * Stays empty until getCurrentVersion fills it, and the debug key in AdviseActivity is derived
	 * from whatever value it holds then.
	 */
	public static String versionName = "";//版本号
	public static int PRODUCT_ID = 101;
	public static int WORK_PRODUCT_ID = 100;
	/**
	 * Grows through addUseFunction and is never cleared in this class; getUseFunction hands out
	 * the live list.
	 */
	private List<String> useFunction = new ArrayList<String>();//上传功能点使用数据
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The singleton is assigned first so that code run in the later steps can already reach
		// getInstance().
		app = this;
		// The data directory goes on external storage when an SD card is present, otherwise under
		// the system data directory, with "/WirelessSZ" appended in both cases.
		if(FunctionUtil.isSDCardExist()){
			Constants.FULL_APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WirelessSZ";
		}else{
			Constants.FULL_APP_PATH = Environment.getDataDirectory().getAbsolutePath() + "/WirelessSZ";
		}
		LogUtil.i(TAG, "Wireless City is Started.....");
		//注册全局异常监听器
		CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
		settings = getSharedPreferences("APP_SETTING", 0);
		LogUtil.i(TAG, "Set app data path as:" + Constants.FULL_APP_PATH);
		FileUtils.createSDDir(Constants.FULL_APP_PATH);
		startBackService();
	}

	public void startBackService() {
		LogUtil.i(TAG, "startBackService.....");
		Intent intent = new Intent(this, BackService.class);
		// BIND_AUTO_CREATE creates the service if needed. Because the connection arrives later,
		// backService is still null right after this call.
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		LogUtil.w(TAG, "Wireless City is Stoped.....");
		super.onTerminate();
	}

	public SharedPreferences getSettings() {
		if(settings == null){
			settings = getSharedPreferences("APP_SETTING", 0);
		}
		return settings;
	}

	/**
	 * Uses settings directly, unlike getSettings, so it depends on onCreate having loaded the
	 * preferences. commit() writes synchronously.
	 */
	public void setSaveString(String key, String value) {
		settings.edit().putString(key, value).commit();
	}

	public String getSaveString(String key) {
		return settings.getString(key, "");
	}

	public String getDeviceID() {
		TelephonyManager teleMgr = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to the Wi-Fi MAC address when the telephony id is empty.
		String deviceId = teleMgr.getDeviceId();
		if(TextUtils.isEmpty(deviceId)){
			//获取终端MAC地址，作为默认的deviceId
			deviceId = getMacAddress();
		}
		return deviceId;
	}
	
	public String getMacAddress()  {   
	      WifiManager wManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
	      WifiInfo wInfo = wManager.getConnectionInfo(); 
	      // If the MAC is unavailable, the concatenation yields "MAC:null".
	      return "MAC:"+wInfo.getMacAddress();   
	 }  

	public String getSubscriberID() {
		TelephonyManager teleMgr = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = teleMgr.getSubscriberId();
		return imsi;
	}
	/**
	 * 获取当前版本信息 
	 * @return
	 */
	public String getCurrentVersion(){
		try {
			// The version is looked up once and cached in the static field. If the package is not
			// found, the field keeps its current value.
			if(TextUtils.isEmpty(versionName)){
				PackageManager mgr = this.getPackageManager();
				PackageInfo info = mgr.getPackageInfo(this.getPackageName(), 0);
				versionName = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public String getMobileNumber() {
		String mobileNum = "";
		CityAccount cAccount = AuthenticationUtil.getAccountData(WirelessApp.this);
		//如果账号有效并且类型是手机号
		if(cAccount != null && cAccount.type == 0){
			settings.edit().putString("mobile_number", cAccount.getAccountName() ).commit();
			mobileNum =  cAccount.getAccountName();
		}
		if(TextUtils.isEmpty(mobileNum)){
			mobileNum = settings.getString("mobile_number", "");
		}
		return mobileNum;
	}
	
	public String getLoginId(){
		return "";
	}
	
	public String getLoginPass(){
		return "";
	}

	public void setMobileNumber(String mobileNumber) {
		// Skipped silently when the preferences are not loaded yet.
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("mobile_number", mobileNumber);
			editor.commit();
		}
	}

	public String getCurrentCity() {
		String area = null;
		// Returns null, not an empty string, when no city has been saved.
		if (settings.contains("CityName"))
			area = settings.getString("CityName", null);
		return area;
	}
	
	public String getCurrentCityID() {
		return settings.getString("CityID", "");
	}

	public void downloadAndInstallApps(List<ApplicationBean> list) {
		if (backService != null)
			backService.downloadAndInstallApps(list);
	}

	public void downloadFile(String serverPath, String localPath) {
		if (backService != null)
			backService.downloadFile(serverPath, localPath);
	}
	
	/**
	 * 发送功能点使用数据
	 */
	public void sendUseFunctions(){
		// Nothing is sent when the service is unbound or the list is empty; the list is passed to
		// the service as is.
		if(backService != null && useFunction.size() > 0)
			backService.sendUseFunctions(useFunction);
	}
	
	/**
	 * 添加一条功能点使用数据
	 * @param value
	 */
	public void addUseFunction(String value){
		useFunction.add(value);
	}
	
	public List<String> getUseFunction(){
		return useFunction;
	}
	
	public void finishActivity(Activity act) {
		if (backService != null)
			backService.closeMainActivity(act);
	}
	
	/**
	 * 绑定广播启动信息接收器
	 */
	private PendingIntent sender;
	/**
	 * The PendingIntent is created on the first call and reused after that; later calls cancel the
	 * existing alarm before scheduling again. The repeat interval is minutes times 60000 ms.
	 */
	public void bindReceiver(int minutes){
		LogUtil.w("bindReceiver", "##bindReceiver: repeat minutes="+minutes);
		Intent intent = new Intent(getInstance(), StartServiceRecevier.class);//创建Intent对象
		intent.setAction("start.service.receiver.action");
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		if(sender != null){
			am.cancel(sender);
		}else{
			sender = PendingIntent.getBroadcast(getInstance(), 0, intent, 0);
		}
		//这里是延迟5-10分钟以上开始
		long trigerTime = System.currentTimeMillis() + 1000*60*5+(long)(1000*60*5*Math.random());
		// In test or debug mode the argument is overridden: first trigger after 1 minute, then
		// every 2 minutes.
		if(Constants.TEST_MODE || Constants.DEBUG_MODE){
			minutes = 2;
			trigerTime = System.currentTimeMillis() + 1000 * 60;
		}
		am.setRepeating(AlarmManager.RTC_WAKEUP, trigerTime,1000*60*minutes, sender);
	}
	
	private BatteryReceiver mbreceiver;
	public void getBatteryLevel(){
		 // Each call registers a new receiver for the battery-changed broadcast and replaces the
		 // stored reference.
		 mbreceiver = new BatteryReceiver();
		 IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		 registerReceiver(mbreceiver, filter);
	}
	
    private class BatteryReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
                int batteryLevel = intent.getExtras().getInt("level");//获得当前电量
                int batteryScale = intent.getExtras().getInt("scale");//获得手机总电量
                // Converts to a percentage, e.g. level 45 and scale 50 give 4500/50 = 90. A scale
                // of 0 would throw ArithmeticException.
                batteryLevel = (batteryLevel*100)/batteryScale;
                BackService.batteryLevel = batteryLevel;
                LogUtil.i(TAG, "batteryLevel="+batteryLevel);
            }
        }
    }
    
    /**
     * Uses the application context, so the toast can be shown without an activity.
     */
    public void showToast(CharSequence text){
    	Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
    
    public void showToast(int resid){
    	Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
    }
    
}
