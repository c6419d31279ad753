/*
 * Fetches weather forecasts, current conditions and calendar data over HTTP on background threads,
 * parses the JSON replies into beans, stores them in the shared IWeatherDataStore and then signals
 * a Handler. Each public load method first records the caller's handler and application context in
 * static fields, then runs a worker through NetworkUtilities.performOnBackgroundThread. Workers
 * ask the module server first (POST unless USE_GET). The forecast and current-weather paths fall
 * back to the weather site's own URLs when that yields nothing. Handler codes are 0 for forecasts,
 * 1 for current weather, 2 for a month calendar and 3 for a daily calendar.
 */
package com.alnerio.aclient.smart.weather;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpWeatherUtil {
	/**
	 * Shared by all workers and replaced by every load call, so a worker started earlier posts to
	 * whichever handler was set most recently.
	 */
	public static Handler mHandler = null;
	/**
	 * Read by parseWeatherObject to look up label strings, so a load method must have run before
	 * any forecast is parsed.
	 */
	public static Context mContext = null;
	private static final String TAG = "Weather";
	/**
	 * False sends a POST to the caller's moduleUrl; true builds a GET through Command.getHttpGet,
	 * which takes no module URL.
	 */
	private static boolean USE_GET = false;
	/**
	 * Resolved once at class initialisation, so every call writes into the same store instance.
	 */
	private static IWeatherDataStore weatherDataStore = DataStore.getInstance().getIWeatherDataStore();

	/**
	 * The returned Thread lets the caller track the load; cityIds is iterated at once, so it must
	 * be non-null.
	 */
	public static Thread loadWeatherInfos(Handler handler,Context context,final String moduleUrl,final String[] cityIds){
		String msg = "HttpWeatherUtil.loadWeatherInfos();";
		for(String cityId:cityIds){
			msg +=  cityId + ";";
		}
		LogUtil.i(TAG,msg);
		// Storing the application context rather than the passed one keeps the static field from
		// holding on to the caller's own context.
		mContext = context.getApplicationContext();
		mHandler = handler;
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				loadAllCitysWeather(moduleUrl,cityIds);
			}
		};
		return NetworkUtilities.performOnBackgroundThread(runnable);
	}

	/**
	 * If the module server yields nothing usable, the store lookup returns null and the weather
	 * site is queried directly; a stale entry already in the store also suppresses that fallback.
	 */
	public static Thread loadCurrentWeatherInfo(Handler handler,Context context,final String moduleUrl,
            final String cityId) {
		LogUtil.i(TAG,"HttpWeatherUtil.loadCurrentWeatherInfo():" + cityId);
		mContext = context.getApplicationContext();
		mHandler = handler;
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getCurrentWeatherInfoFromLocalServer(moduleUrl,cityId);
				if(weatherDataStore.getCurrentWeatherInfo(cityId) == null){
					getWeatherInfo(cityId,true);
				}
			}
		};
		return NetworkUtilities.performOnBackgroundThread(runnable);
	}

	/**
	 * Unlike the forecast loaders, this returns nothing; the result reaches the caller only as
	 * handler message 2.
	 */
	public static void loadCityMonthInfo(Handler handler,Context context,final String moduleUrl,final Date today) {
		LogUtil.i(TAG,"HttpWeatherUtil.loadCityMonthInfo():" + today.toLocaleString());
		mContext = context.getApplicationContext();
		mHandler = handler;
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				geMonthCalendarInfoFromServer(moduleUrl,today);
			}
		};
		NetworkUtilities.performOnBackgroundThread(runnable);
	}

	/**
	 * Result arrives only as handler message 3, with the day's date in the bundle on success.
	 */
	public static void loadCityCalendarInfo(Handler handler,Context context,final String moduleUrl,final Date today) {
		LogUtil.i(TAG,"HttpWeatherUtil.loadCityMonthInfo():" + today.toLocaleString());
		mContext = context.getApplicationContext();
		mHandler = handler;
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				geDailyCalendarInfoFromServer(moduleUrl,today);
			}
		};
		NetworkUtilities.performOnBackgroundThread(runnable);
	}

	/**
	 * Synchronized on the class so two batch loads cannot interleave on weatherList, which is
	 * cleared first so that only this run's beans are saved.
	 */
	private synchronized static void loadAllCitysWeather(String moduleUrl,String[] cityIds) {
		weatherList.clear();
		getWeatherInfoFromLocalServer(moduleUrl,cityIds);
		// The fallback runs only when the server produced zero beans; if three cities are
		// requested and the server answers for one, only that one is saved.
		if(weatherList.size()==0){
			for (String cityId:cityIds) { 
				getWeatherInfo(cityId,false);
			}
		}
		// Saved to the database, then to the in-memory store, and message 0 is sent even when the
		// list is empty.
		WeatherDBOperator.getInstance().saveWeatherInfo(weatherList);
		for (WeatherBean bean : weatherList) { 
			weatherDataStore.addWeatherInfo(bean);
		}
		// notify the main handler to update view.
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
	}

	/**
	 * Only a status-200 body is parsed; network and protocol errors are logged and leave the store
	 * untouched, with no handler message from this method.
	 */
	private static void getWeatherInfo(String cityId,boolean isCurrent) {
		String url = null;
		if(isCurrent){
			url = getCurrentWearthSearchUrl(cityId);
		}else{
			url = getWearthSearchUrl(cityId);
		}
		LogUtil.d(TAG,"Load weather data from weather side:" + url);
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
		    HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// The whole body is lowercased before parsing, which is why parseWeatherObject
				// looks up keys such as "cityid"; values like city_en are lowercased too.
				parseWeatherInfo(cityId,strResult.toLowerCase(),isCurrent);
			}
		} catch (ClientProtocolException e) {
			LogUtil.e(TAG,e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.e(TAG,e.toString());
			e.printStackTrace();
		} finally {
			// Each call creates its own client, so shutting down its connection manager releases
			// that call's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Accumulates forecast beans for the running loadAllCitysWeather call; only that synchronized
	 * method and the parsers it triggers touch it.
	 */
	private static List<WeatherBean> weatherList = new ArrayList<WeatherBean>();

	/**
	 * Ids are joined with a trailing separator, so {"A","B"} becomes "A;B;". An empty reply parses
	 * nothing, which makes the caller fall back.
	 */
	private static void getWeatherInfoFromLocalServer(String moduleUrl,String[] cityIds) {
		String para = "";
		for(String cityId:cityIds){
			para = para + cityId + ";";
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("weatherid", para));
		String strResult = null;
		if(USE_GET){
		    HttpGet httpGet = Command.getHttpGet("weather.info", params); 
		    strResult = NetworkUtilities.doHttpGet(httpGet);
		}else{
		    HttpPost httpPost = Command.getHttpPost(moduleUrl, "weather.info", params); 
		    strResult = NetworkUtilities.doHttpPost(httpPost);
		}
		// Unlike the other server paths, this reply is not lowercased, so the server's keys must
		// already match the lowercase names parseWeatherObject reads.
		if (!TextUtils.isEmpty(strResult)) 
			parseArrayWeatherInfo(strResult,false);
	}

	/**
	 * An empty reply sends a bare message 2; otherwise parseArrayCalendarInfo sends message 2
	 * itself, with or without a bundle.
	 */
	private static void geMonthCalendarInfoFromServer(String moduleUrl,Date today) {
		LogUtil.i(TAG, "prepare do post.....................");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("today", FunctionUtil.getParaDateString(today)));
		String strResult = null;

		if(USE_GET){
		    HttpGet httpGet = Command.getHttpGet("weather.calendar.month", params); 
		    strResult = NetworkUtilities.doHttpGet(httpGet);
		}else{
		    HttpPost httpPost = Command.getHttpPost(moduleUrl, "weather.calendar.month", params); 
		    strResult = NetworkUtilities.doHttpPost(httpPost);
		}
		LogUtil.i(TAG, "after do post.....................");
		if (!TextUtils.isEmpty(strResult)) 
			parseArrayCalendarInfo(strResult);
		else  // notify the main handler to update view.
			mHandler.sendEmptyMessage(2);
	}

	/**
	 * Mirrors the month request with the day command; both outcomes end in message 3.
	 */
	private static void geDailyCalendarInfoFromServer(String moduleUrl,Date today) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("today", FunctionUtil.getParaDateString(today)));
		String strResult = null;
		if(USE_GET){
		    HttpGet httpGet = Command.getHttpGet("weather.calendar.date", params); 
		    strResult = NetworkUtilities.doHttpGet(httpGet);
		}else{
		    HttpPost httpPost = Command.getHttpPost(moduleUrl, "weather.calendar.date", params); 
		    strResult = NetworkUtilities.doHttpPost(httpPost);
		}
		if (!TextUtils.isEmpty(strResult)) 
			parseCalendarInfo(strResult);
		else   // notify the main handler to update view.
			mHandler.sendEmptyMessage(3);
	}

	/**
	 * Reads the "CityCal" object and copies each field only when present and non-null, so absent
	 * keys leave the bean's defaults. Any exception, including a missing "CityCal", logs and sends
	 * a bare message 3, so the handler always hears back.
	 */
	private static void parseCalendarInfo(String strResult) {
		try {
			CityCalendar bean = new CityCalendar();
			JSONObject jsonObject;
			jsonObject = new JSONObject(strResult).getJSONObject("CityCal");
			if(!jsonObject.isNull("sunDate"))
				bean.setSunDate(FunctionUtil.parseParaDate(jsonObject.getString("sunDate")));
			if(!jsonObject.isNull("nongMonthDate"))
				bean.setNongMonthDate(jsonObject.getString("nongMonthDate"));
			if(!jsonObject.isNull("nongYearChs"))
				bean.setNongYearChs(jsonObject.getString("nongYearChs"));
			if(!jsonObject.isNull("nongMonthChs"))
				bean.setNongMonthChs(jsonObject.getString("nongMonthChs"));
			if(!jsonObject.isNull("nongDateChs"))
				bean.setNongDateChs(jsonObject.getString("nongDateChs"));
			if(!jsonObject.isNull("nongMonthNum"))
				bean.setNongMonthNum(jsonObject.getString("nongMonthNum"));
			if(!jsonObject.isNull("nongDateNum"))
				bean.setNongDateNum(jsonObject.getString("nongDateNum"));
			if(!jsonObject.isNull("suitable"))
				bean.setSuitable(jsonObject.getString("suitable"));
			if(!jsonObject.isNull("notSuitable"))
				bean.setNotSuitable(jsonObject.getString("notSuitable"));
			if(!jsonObject.isNull("sunFestival"))
				bean.setSunFestival(jsonObject.getString("sunFestival"));
			if(!jsonObject.isNull("nongFestival"))
				bean.setNongFestival(jsonObject.getString("nongFestival"));
			if(!jsonObject.isNull("jieqi"))
				bean.setJieqi(jsonObject.getString("jieqi"));
			if(!jsonObject.isNull("descA"))
				bean.setDescA(jsonObject.getString("descA"));
			if(!jsonObject.isNull("descB"))
				bean.setDescB(jsonObject.getString("descB"));
			if(!jsonObject.isNull("descC"))
				bean.setDescC(jsonObject.getString("descC"));
			if(!jsonObject.isNull("descD"))
				bean.setDescD(jsonObject.getString("descD"));
			if(!jsonObject.isNull("descE"))
				bean.setDescE(jsonObject.getString("descE"));
			if(!jsonObject.isNull("descF"))
				bean.setDescF(jsonObject.getString("descF"));
			if(!jsonObject.isNull("descG"))
				bean.setDescG(jsonObject.getString("descG"));
			if(!jsonObject.isNull("descH"))
				bean.setDescH(jsonObject.getString("descH"));
			if(!jsonObject.isNull("descI"))
				bean.setDescI(jsonObject.getString("descI"));
			if(!jsonObject.isNull("descJ"))
				bean.setDescJ(jsonObject.getString("descJ"));
			if(!jsonObject.isNull("totem"))
				bean.setTotem(jsonObject.getString("totem"));
			// Stored before the message is sent, so the handler can read the entry when it
			// arrives.
			weatherDataStore.addCityCalendar(bean);
			// notify the main handler to update view.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				msg.what = 3;
				// The bundle carries the day's date string so the receiver knows which day
				// arrived.
				data.putString("CityCalendar", FunctionUtil.getParaDateString(bean.getSunDate()));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "parseCalendarInfo error:" + e.getMessage());
			mHandler.sendEmptyMessage(3);   // notify the main handler to update view.
		}
	}

	/**
	 * Expects "CityMonth" with optional title, month and a "dates" array whose elements each wrap
	 * a "CityCal" object; entries are added in array order. If any element lacks "CityCal", the
	 * whole month is discarded and a bare message 2 is sent.
	 */
	private static void parseArrayCalendarInfo(String strResult) {
		CityCalendar cityCal;
		JSONObject jsonObject;
		try {
			CityMonth bean = new CityMonth();
			JSONObject calDates = new JSONObject(strResult).getJSONObject("CityMonth");
			if(!calDates.isNull("title"))
				bean.setTitle(calDates.getString("title"));
			if(!calDates.isNull("month"))
				bean.setMonth(calDates.getString("month"));
			if(!calDates.isNull("dates")){
				JSONArray jsonArray = calDates.getJSONArray("dates");
				LogUtil.i(TAG, "begin do parse month.....................");
				for(int i=0;i<jsonArray.length();i++){
					jsonObject = jsonArray.getJSONObject(i).getJSONObject("CityCal");
					cityCal = new CityCalendar();  // parse CityCalendar
					if(!jsonObject.isNull("sunDate"))
						cityCal.setSunDate(FunctionUtil.parseParaDate(jsonObject.getString("sunDate")));
					if(!jsonObject.isNull("disp"))
						cityCal.setDateDisplay(jsonObject.getString("disp"));
					if(!jsonObject.isNull("color"))
						cityCal.setColor(jsonObject.getInt("color"));
					bean.addCalendar(cityCal);
				}
				LogUtil.i(TAG, "after do parse month.....................");
			}
			LogUtil.i(TAG, "after do parse.....................");
			weatherDataStore.addCityMonth(bean);
			// notify the main handler to update view.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				msg.what = 2;
				// The month string identifies which month arrived; a bare message 2 means the load
				// failed or returned nothing.
				data.putString("CityMonth", bean.getMonth());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "parseArrayCalendarInfo error:" + e.getMessage());
			mHandler.sendEmptyMessage(2);  // notify the main handler to update view.
		}
	}

	/**
	 * A single id is sent without a separator; the reply is lowercased and parsed as current
	 * weather, leading to message 1.
	 */
	private static void getCurrentWeatherInfoFromLocalServer(String moduleUrl,String cityId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("weatherid", cityId));
		String strResult = null;
		if(USE_GET){
		    HttpGet httpGet = Command.getHttpGet("weather.current.info", params); 
		    strResult = NetworkUtilities.doHttpGet(httpGet);
		}else{
		    HttpPost httpPost = Command.getHttpPost(moduleUrl, "weather.current.info", params); 
		    strResult = NetworkUtilities.doHttpPost(httpPost);
		}
		if (!TextUtils.isEmpty(strResult)) 
			parseWeatherInfo(cityId,strResult.toLowerCase(),true);
	}
	
	/**
	 * Expects an array of objects that each wrap "weatherinfo". Exceptions are swallowed, so a bad
	 * element stops the loop but keeps beans from earlier elements. With three elements where the
	 * second is malformed, only the first survives, and the batch fallback is then skipped.
	 */
	private static void parseArrayWeatherInfo(String strResult,boolean isCurrent) {
		JSONObject jsonObject;
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			for(int i=0;i<jsonArray.length();i++){
				jsonObject = jsonArray.getJSONObject(i).getJSONObject("weatherinfo");
				parseWeatherObject(jsonObject,isCurrent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * JSON errors are logged and dropped, so a malformed reply adds nothing.
	 */
	private static void parseWeatherInfo(String cityId,String strResult,boolean isCurrent) {
		try {
			JSONObject jsonObject = new JSONObject(strResult).getJSONObject("weatherinfo");
			parseWeatherObject(jsonObject,isCurrent);
		} catch (JSONException e) {
			LogUtil.e(TAG,"Parse JSON data Error............... " + e.toString());
		}
	}
	/**
	 * isCurrent chooses the path: current conditions are stored at once and announced with message
	 * 1, while forecasts go only into weatherList for the batch save. Required keys are read with
	 * getString/getInt, which throw on absence and abort the bean.
	 */
	private static void parseWeatherObject(JSONObject jsonObject,boolean isCurrent) throws JSONException{
			if(isCurrent){
				LogUtil.d(TAG,"parse current weathor object.");
				CurrentWeatherBean bean = new CurrentWeatherBean();
				bean.setRegionId(jsonObject.getString("cityid"));
				bean.setRegionName(jsonObject.getString("city"));
				bean.setCurrentTemp(jsonObject.getString("temp")+"℃");
				bean.setCurrentWind(jsonObject.getString("wd"));
				bean.setCurrentWindSpeed(jsonObject.getString("ws"));
				bean.setCurrentHumidity(jsonObject.getString("sd"));
				// The reply carries only a time of day, so it is always joined with today's local
				// date.
				String today = FunctionUtil.getDateString(new Date());
				Date publishTime = FunctionUtil.parseTime(today + " " + jsonObject.getString("time"));
				bean.setPublishTime(publishTime);
				// Timestamp is the local fetch time, separate from the reported publish time.
				bean.setTimestamp(Calendar.getInstance().getTime());
				weatherDataStore.addCurrentWeatherInfo(bean);
				// notify the main handler to update view.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					msg.what = 1;
					data.putString("CurrentWeatherBean", bean.getRegionId());
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}else{
				LogUtil.d(TAG,"parse normal weathor object.");
				WeatherBean bean = new WeatherBean();
				Calendar cal = Calendar.getInstance();
				// The forecast day comes from date_y, then today's current hour and minute are
				// stamped onto it.
				String date_y = jsonObject.getString("date_y");
				Date date = FunctionUtil.parseChineseDate(date_y);
				date.setHours(cal.get(Calendar.HOUR_OF_DAY));
				date.setMinutes(cal.get(Calendar.MINUTE));
				bean.setDate(date);
				
				// Cloned so changing the hours does not alter the bean's date. With now at 14:37
				// and fchh 8, date is that day at 14:37 and publishTime the same day at 08:00.
				Date publishTime = (Date)date.clone();
				publishTime.setHours(jsonObject.getInt("fchh"));
				publishTime.setMinutes(0);
				bean.setPublishTime(publishTime);
				bean.setRegionId(jsonObject.getString("cityid"));
				bean.setRegionName(jsonObject.getString("city"));
				bean.setRegionName_en(jsonObject.getString("city_en"));
				bean.setChineseYear(jsonObject.getString("date"));
				LogUtil.d(TAG,"parse temp1-6.");
				// The six numbered keys fill slots 0 to 5 of each per-day array.
				bean.setTemperature(0, jsonObject.getString("temp1"));
				bean.setTemperature(1, jsonObject.getString("temp2"));
				bean.setTemperature(2, jsonObject.getString("temp3"));
				bean.setTemperature(3, jsonObject.getString("temp4"));
				bean.setTemperature(4, jsonObject.getString("temp5"));
				bean.setTemperature(5, jsonObject.getString("temp6"));
				LogUtil.d(TAG,"parse weather1-6.");
				bean.setWeatherInfo(0, jsonObject.getString("weather1"));
				bean.setWeatherInfo(1, jsonObject.getString("weather2"));
				bean.setWeatherInfo(2, jsonObject.getString("weather3"));
				bean.setWeatherInfo(3, jsonObject.getString("weather4"));
				bean.setWeatherInfo(4, jsonObject.getString("weather5"));
				bean.setWeatherInfo(5, jsonObject.getString("weather6"));
				LogUtil.d(TAG,"parse wind-6.");
				bean.setWindInfo(0, jsonObject.getString("wind1"));
				bean.setWindInfo(1, jsonObject.getString("wind2"));
				bean.setWindInfo(2, jsonObject.getString("wind3"));
				bean.setWindInfo(3, jsonObject.getString("wind4"));
				bean.setWindInfo(4, jsonObject.getString("wind5"));
				bean.setWindInfo(5, jsonObject.getString("wind6"));
				LogUtil.d(TAG,"parse image-1,3,5,7,9,11.");
				// Odd image keys fill day slots and even keys fill night slots: img1/img2 map to
				// slot 0 and img11/img12 to slot 5.
				bean.setDayImageId(0, jsonObject.getInt("img1"));
				bean.setDayImageId(1, jsonObject.getInt("img3"));
				bean.setDayImageId(2, jsonObject.getInt("img5"));
				bean.setDayImageId(3, jsonObject.getInt("img7"));
				bean.setDayImageId(4, jsonObject.getInt("img9"));
				bean.setDayImageId(5, jsonObject.getInt("img11"));
				LogUtil.d(TAG,"parse image-2,4,6,8,10.12");
				bean.setNightImageId(0, jsonObject.getInt("img2"));
				bean.setNightImageId(1, jsonObject.getInt("img4"));
				bean.setNightImageId(2, jsonObject.getInt("img6"));
				bean.setNightImageId(3, jsonObject.getInt("img8"));
				bean.setNightImageId(4, jsonObject.getInt("img10"));
				bean.setNightImageId(5, jsonObject.getInt("img12"));
				// index_uv and index_d are required, unlike the optional index keys gathered into
				// desc below.
				bean.setUltravioletLevel(jsonObject.getString("index_uv"));
				// Builds tab-terminated "label:value" pairs from whichever optional index keys are
				// present. With only index_co and index_tr present, the result is the comfort
				// label, ':', its value, a tab, then the travel label, ':', its value and a tab.
				String desc = "";
				Resources res = mContext.getResources();
				if(!jsonObject.isNull("index_co"))
					desc += res.getString(R.string.weather_comfortable) + ":" + jsonObject.getString("index_co") + "\t";
				if(!jsonObject.isNull("index_xc"))
					desc += res.getString(R.string.weather_wash_car) + ":" + jsonObject.getString("index_xc") + "\t";
				if(!jsonObject.isNull("index_tr"))
					desc += res.getString(R.string.weather_travel) + ":" + jsonObject.getString("index_tr") + "\t";
				if(!jsonObject.isNull("index_cl"))
					desc += res.getString(R.string.weather_exercise) + ":" + jsonObject.getString("index_cl") + "\t";
				if(!jsonObject.isNull("index_ls"))
					desc += res.getString(R.string.weather_shine) + ":" + jsonObject.getString("index_ls") + "\t";
				if(!jsonObject.isNull("index_ag"))
					desc += res.getString(R.string.weather_allergic) + ":" + jsonObject.getString("index_ag") + "\t";
				bean.setDesc48(desc);
				bean.setDesc(jsonObject.getString("index_d"));
				LogUtil.d(TAG,"parse weather ok.");
				// Not stored here; loadAllCitysWeather saves and stores the whole list after
				// parsing.
				weatherList.add(bean);
				LogUtil.i(TAG,bean.toString());
			}
	}
	/**
	 * Forecast URL on the weather site; the city id is inserted unescaped.
	 */
	private static String getWearthSearchUrl(String cityId) {
		return "http://m.weather.com.cn/data/" + cityId + ".html";
	}

	/**
	 * Current-conditions URL on the weather site, under a different host and path from the
	 * forecast URL.
	 */
	private static String getCurrentWearthSearchUrl(String cityId) {
		return "http://www.weather.com.cn/data/sk/" + cityId + ".html";
	}
}
