/*
 * Serves forecast, current weather, month and calendar requests to WirelessMgr callbacks,
 * answering from the IWeatherDataStore cache when it can and otherwise starting an HttpWeatherUtil
 * request that is given this class's Handler. When a request is ready, the Handler receives a
 * message, reads the matching entry from the store using the key in the message bundle, and passes
 * it to the same WirelessMgr callback. When nothing is cached and the network is down, the month,
 * calendar and current-weather callbacks receive null. loadWeatherInfos also clears the whole
 * cache when WirelessApp.cityId differs from the id seen on the previous call, and uses DBOperator
 * to decide which cities need a network refresh.
 */
package com.alnerio.aclient.smart.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alnerio.aclient.smart.db.DBOperator;
import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.Date;
import java.util.List;

public class WeatherMgr {

	public static final int MSG_WEATHER_DATA_READY = 0;
    /**
     * For these codes the handler reads the store key from bundle entries named
     * "CurrentWeatherBean", "CityMonth" and "CityCalendar"; MSG_WEATHER_DATA_READY needs no key.
     */
    public static final int MSG_CURRENT_WEATHER_DATA_READY = 1;
    public static final int MSG_CALENDAR_MONTH_READY = 2;
    public static final int MSG_CALENDAR_DATE_READY = 3;
	private static final String TAG = "Weather";
	private static WeatherMgr mWeatherMgr = null;
	
	private Context mAppContext = null;
	
	/**
	 * 缓存城市的天气信息
	 */
	private IWeatherDataStore mStore = DataStore.getInstance().getIWeatherDataStore();
	
	/**
	 * 当前天气缓存有效时间（分钟）
	 */
	private static final int CURRENT_WEATHER_INFO_CACHE_TIME = 30;
	
    /**
     * City id seen on the previous loadWeatherInfos call; null until the first call.
     */
    private String cache_city_id;

    
	/**
	 * 构造函数
	 */
	private WeatherMgr () {	    
	    mAppContext = WirelessApp.getInstance();
	}
	
	/**
	 * 获取实例
	 */
	public static WeatherMgr getInstance () {
		
		if(mWeatherMgr == null) {
			mWeatherMgr = new WeatherMgr ();
		} 
		
		return mWeatherMgr;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds WeatherMgr, so the
	 * first getInstance call must come from a thread with a Looper or construction throws.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEATHER_DATA_READY:
			    List<WeatherBean> list = mStore.listCityWeatherInfos();
			    WirelessMgr.getInstance().OnWeatherInfoReady(list, true);
			    break;
			case MSG_CURRENT_WEATHER_DATA_READY:
			    // If the store holds no entry for the key, the callback receives null.
			    String regionId = msg.getData().getString("CurrentWeatherBean");
			    CurrentWeatherBean bean = mStore.getCurrentWeatherInfo(regionId);
			    WirelessMgr.getInstance().OnCurrentWeatherInfoReady(bean);
			    break;
			case MSG_CALENDAR_MONTH_READY:
			    String month = msg.getData().getString("CityMonth");
			    CityMonth cityMonth = mStore.getCityMonth(month);
			    WirelessMgr.getInstance().OnCityMonthInfoReady(cityMonth);
			    break;
			case MSG_CALENDAR_DATE_READY:
			    String date = msg.getData().getString("CityCalendar");
			    CityCalendar cityCalendar = mStore.getCityCalendar(date);
			    WirelessMgr.getInstance().OnCityCalendarInfoReady(cityCalendar);
			    break;
			}
		};
	};

	public void loadCityMonthInfo(Context context,String moduleUrl, String cityId, Date today) {
		LogUtil.i(TAG, "WeatherMgr.loadCityMonthInfo:" + cityId);
		// The key is the month in "yyyyMM" form and must equal the month string stored by
		// addCityMonth; cityId is only logged here.
		String key = FunctionUtil.getDateString(today, "yyyyMM");
		CityMonth bean = mStore.getCityMonth(key);
		if (bean != null) {
			LogUtil.i(TAG, "WeatherMgr.loadCityMonthInfo  from cache store");
			WirelessMgr.getInstance().OnCityMonthInfoReady(bean);
		} else {
			boolean isNetworkConnected = FunctionUtil.isNetworkConnected();
			if (isNetworkConnected) {
				HttpWeatherUtil.loadCityMonthInfo(handler, context,moduleUrl, today);
			} else {
				WirelessMgr.getInstance().OnCityMonthInfoReady(null);
			}
		}
	}

	public void loadCityCalendarInfo(Context context, String moduleUrl, String cityId, Date today) {
		LogUtil.i(TAG, "WeatherMgr.loadCityCalendarInfo:" + cityId);
		// The key must match the getParaDateString key used by addCityCalendar; cityId is only
		// logged here.
		String key = FunctionUtil.getParaDateString(today);
		CityCalendar bean = mStore.getCityCalendar(key);
		if (bean != null) {
			WirelessMgr.getInstance().OnCityCalendarInfoReady(bean);
		} else {
			boolean isNetworkConnected = FunctionUtil.isNetworkConnected();
			if (isNetworkConnected) {
				HttpWeatherUtil.loadCityCalendarInfo(handler, context,moduleUrl, today);
			} else {
				WirelessMgr.getInstance().OnCityCalendarInfoReady(null);
			}
		}
	}
	
	public void loadCurrentWeatherInfo(Context context, String moduleUrl, final String cityId) {
		LogUtil.i(TAG, "WeatherMgr.loadCurrentWeatherInfo:" + cityId);
		
		CurrentWeatherBean bean = mStore.getCurrentWeatherInfo(cityId);
		// A cached entry is reused only while isOverTime reports its timestamp within 30 minutes;
		// a missing or stale entry goes to the network.
		if( bean != null && !FunctionUtil.isOverTime(bean.getTimestamp(), 
				CURRENT_WEATHER_INFO_CACHE_TIME)) {
			LogUtil.d(TAG, "Within 30 minutes, load current weather data from cache! ");
			WirelessMgr.getInstance().OnCurrentWeatherInfoReady(bean);
		} else {
			boolean isNetworkConnected = FunctionUtil.isNetworkConnected();
			if (isNetworkConnected) {
				HttpWeatherUtil.loadCurrentWeatherInfo(handler, context,moduleUrl, cityId);
			} else {
				WirelessMgr.getInstance().OnCurrentWeatherInfoReady(null);
			}
		}
	}
	
	/**
	 * 		加载天气信息
	 * 		1、网络不可用时先返回本地数据
	 *      2、强制刷新时直接向服务器请求
	 *      3、否则查询需要更新天气信息的城市，并向服务器请求这些城市
	 */
	public void loadWeatherInfos(Context context, String moduleUrl, final String[] cityIds, boolean forceRefresh) {

		String msg = "WeatherMgr.loadWeatherInfos: " + "forceRefresh=" + forceRefresh + ";\t";
		for(String cityId : cityIds) {
			msg = msg + cityId + ";\t";
		}
		LogUtil.i(TAG, msg);

		// 切换城市
		if(WirelessApp.cityId != null && !WirelessApp.cityId.equals(cache_city_id)) {
			LogUtil.d(TAG, "City changed to:" + WirelessApp.cityId + ", clean cache data.......");
			mStore.clearWeatherInfos();
		}
		
		cache_city_id = WirelessApp.cityId;
		
		// The application context replaces whatever mAppContext held before.
		mAppContext = context.getApplicationContext();
		
		// 网络不可用时先返回本地数据
		boolean isNetworkConnected = FunctionUtil.isNetworkConnected();
		// Offline, stored rows are loaded from the database and reported at once, and execution
		// still continues into the refresh branches below.
		if(!isNetworkConnected) {		
			DBOperator.getInstance().loadWeatherData(cityIds);
			List<WeatherBean> list = mStore.listCityWeatherInfos();
			WirelessMgr.getInstance().OnWeatherInfoReady(list, true);
		}
		
		// 从服务器刷新数据
		if(forceRefresh) {
			// forceRefresh skips the local check and requests every given city from the server.
			HttpWeatherUtil.loadWeatherInfos(handler, context, moduleUrl, cityIds);
		} else {
			// 获取更新天气信息的城市列表
			List<String> needUpdateList = DBOperator.getInstance().loadWeatherData(cityIds);
			
			// The store list is read after loadWeatherData, and every branch below reports from
			// that list.
			List<WeatherBean> list = mStore.listCityWeatherInfos();
			LogUtil.d(TAG, "Get weather data from local store." + list.size());
			// With three cities: none stale reports the list as complete; one or two stale reports
			// it as partial (false) and fetches only those; all three stale reports nothing and
			// fetches all.
			if(needUpdateList.size() == 0) {
				LogUtil.d(TAG, "All local store data is OK.");
				WirelessMgr.getInstance().OnWeatherInfoReady(list, true);
			} else if(needUpdateList.size() < cityIds.length){
				LogUtil.d(TAG, "Only part of local store data is OK.");
				WirelessMgr.getInstance().OnWeatherInfoReady(list, false);
			
				// toArray(new String[0]) yields the String[] that HttpWeatherUtil takes.
				HttpWeatherUtil.loadWeatherInfos(handler, context, moduleUrl, needUpdateList.toArray(new String[0]));
			} else {
				LogUtil.d(TAG, "All local store data is NOT OK.");
				HttpWeatherUtil.loadWeatherInfos(handler, context, moduleUrl, needUpdateList.toArray(new String[0]));
			}
		}
	}

	
}
