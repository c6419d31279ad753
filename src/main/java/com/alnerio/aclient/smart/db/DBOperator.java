/*
 * Reads cached weather rows and key/value user settings from the SQLite database held by
 * WirelessDBHelper. loadWeatherData turns each stored row for the requested cities into a
 * WeatherBean and hands it to the weather store taken from DataStore. It returns the city ids that
 * have no row or a stale row, so the caller can fetch those again. getSettingValue and
 * setSettingValue read and upsert single entries in config_setting. Each method opens the database
 * from the shared helper and closes it before returning.
 */
package com.alnerio.aclient.smart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.weather.IWeatherDataStore;
import com.alnerio.aclient.smart.weather.WeatherBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBOperator {
	private static final String TAG = "WirelessCity";
	private static DBOperator mInstance = null;
	
	/**
	 * Fetched once when this object is built, so every bean loaded here goes to the store
	 * DataStore held at that moment.
	 */
	private IWeatherDataStore weatherDataStore = DataStore.getInstance().getIWeatherDataStore();

	private WirelessDBHelper dbHelpter = null;

	/**
	 * Passed to FunctionUtil.isOverTime with each row's weather_date; when that reports true the
	 * city is listed for refresh.
	 */
	public static final int OVER_MINUTES = 60;
	
	public DBOperator(){
		dbHelpter = WirelessDBHelper.getInstance();
	}
	
	public static DBOperator getInstance(){
		if(mInstance == null){
			mInstance = new DBOperator();
		}
		return mInstance;
	}
	/**
	 * 初始化的时候从DB中读取所有的数据
	 */
	public void loadDataFromDB(){
		LogUtil.i(TAG, "loadDataFromDB");
	}
	
	/**加载天气数据
	 * @return 需要更新的城市列表
	 */
	public List<String> loadWeatherData(String[] cityIds){
		SQLiteDatabase db = dbHelpter.getReadableDatabase();
		List<String> needUpdateList = new ArrayList<String>();
		// Empty or null ids are logged and skipped, so they never appear in the returned list.
		for (String cityId : cityIds){//遍历需要初始化的城市ID列表
			if ( TextUtils.isEmpty(cityId) ){
				LogUtil.e(TAG, "CityID is wrong...........");
				continue;
			}
			LogUtil.d(TAG, "cityId=" + cityId);
			// Rows are matched on region_id only, so every stored row for a city is loaded, not
			// just the newest.
			Cursor cursor = db.query("weather_info", null,"region_id=? ",new String[]{cityId}, null, null, "region_id");
			if ( cursor.moveToFirst() ){
				do {
					WeatherBean bean = new WeatherBean();
					// When parsing yields null it is handled like an expired date. The bean is
					// still built and stored either way, so old data stays available until fresh
					// data arrives.
					Date weatherDate = FunctionUtil.parseTime( cursor.getString(cursor.getColumnIndex("weather_date")) );
					//检查date是否有效以及是否超过OVER_MINUTES，无效或超时则需重新拉取数据
					if ( weatherDate == null || FunctionUtil.isOverTime(weatherDate, OVER_MINUTES )){
						LogUtil.i("Weather", "Weather data is empty or just over time......");
						// Added once per stale row, so a city with several stale rows appears more
						// than once in the list.
						needUpdateList.add(cityId);//要更新
					}
					bean.setDate(weatherDate);
					bean.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
					bean.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
					bean.setRegionName_en(cursor.getString(cursor.getColumnIndex("region_name_en")));
					bean.setChineseYear(cursor.getString(cursor.getColumnIndex("chinese_year")));
					
					// Slots 0 to 5 map to the _1 to _6 columns; the weather text, wind and day and
					// night image ids below follow the same index pattern.
					bean.setTemperature(0, cursor.getString(cursor.getColumnIndex("temperature_1")));
					bean.setTemperature(1, cursor.getString(cursor.getColumnIndex("temperature_2")));
					bean.setTemperature(2, cursor.getString(cursor.getColumnIndex("temperature_3")));
					bean.setTemperature(3, cursor.getString(cursor.getColumnIndex("temperature_4")));
					bean.setTemperature(4, cursor.getString(cursor.getColumnIndex("temperature_5")));
					bean.setTemperature(5, cursor.getString(cursor.getColumnIndex("temperature_6")));
						
					bean.setWeatherInfo(0, cursor.getString(cursor.getColumnIndex("weather_info_1")));
					bean.setWeatherInfo(1, cursor.getString(cursor.getColumnIndex("weather_info_2")));
					bean.setWeatherInfo(2, cursor.getString(cursor.getColumnIndex("weather_info_3")));
					bean.setWeatherInfo(3, cursor.getString(cursor.getColumnIndex("weather_info_4")));
					bean.setWeatherInfo(4, cursor.getString(cursor.getColumnIndex("weather_info_5")));
					bean.setWeatherInfo(5, cursor.getString(cursor.getColumnIndex("weather_info_6")));
					
					bean.setWindInfo(0, cursor.getString(cursor.getColumnIndex("weather_wind_1")));
					bean.setWindInfo(1, cursor.getString(cursor.getColumnIndex("weather_wind_2")));
					bean.setWindInfo(2, cursor.getString(cursor.getColumnIndex("weather_wind_3")));
					bean.setWindInfo(3, cursor.getString(cursor.getColumnIndex("weather_wind_4")));
					bean.setWindInfo(4, cursor.getString(cursor.getColumnIndex("weather_wind_5")));
					bean.setWindInfo(5, cursor.getString(cursor.getColumnIndex("weather_wind_6")));
	
					bean.setDayImageId(0, cursor.getInt(cursor.getColumnIndex("image_day_1")));
					bean.setDayImageId(1, cursor.getInt(cursor.getColumnIndex("image_day_2")));
					bean.setDayImageId(2, cursor.getInt(cursor.getColumnIndex("image_day_3")));
					bean.setDayImageId(3, cursor.getInt(cursor.getColumnIndex("image_day_4")));
					bean.setDayImageId(4, cursor.getInt(cursor.getColumnIndex("image_day_5")));
					bean.setDayImageId(5, cursor.getInt(cursor.getColumnIndex("image_day_6")));
						
					bean.setNightImageId(0, cursor.getInt(cursor.getColumnIndex("image_night_1")));
					bean.setNightImageId(1, cursor.getInt(cursor.getColumnIndex("image_night_2")));
					bean.setNightImageId(2, cursor.getInt(cursor.getColumnIndex("image_night_3")));
					bean.setNightImageId(3, cursor.getInt(cursor.getColumnIndex("image_night_4")));
					bean.setNightImageId(4, cursor.getInt(cursor.getColumnIndex("image_night_5")));
					bean.setNightImageId(5, cursor.getInt(cursor.getColumnIndex("image_night_6")));

					bean.setUltravioletLevel(cursor.getString(cursor.getColumnIndex("ultraviolet_level")));
					bean.setDesc( cursor.getString(cursor.getColumnIndex("desc")));
					bean.setDesc48(cursor.getString(cursor.getColumnIndex("desc48")));
					bean.setPublishTime(FunctionUtil.parseTime(cursor.getString(cursor.getColumnIndex("publish_time"))));
					
					weatherDataStore.addWeatherInfo(bean);
				} while (cursor.moveToNext());
			}else{
				// A city with no cached row at all must be fetched.
				needUpdateList.add(cityId);
			}
			cursor.close();
		}
		db.close();
		return needUpdateList;

	}

	/**
	 * 根据key取回用户设置
	 */
	public String getSettingValue(String key){
		String value = null;
		SQLiteDatabase db = dbHelpter.getReadableDatabase();
		// Gives the value of the first row whose key matches, or null when no row does.
		Cursor cursor = db.query("config_setting", null, "key=?", new String[]{key}, null, null, null);
		if (cursor.moveToFirst()){
			value = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		db.close();
		return value;
	}
	public boolean setSettingValue(String key, String value){
		int retu = 0;
		SQLiteDatabase db = dbHelpter.getWritableDatabase();
		// Looks the key up first so that an existing setting is updated in place. config_setting
		// has no unique key, so this check is what keeps one row per key.
		Cursor cursor = db.query("config_setting", null, "key=?", new String[]{key}, null, null, null);
		if (cursor.moveToFirst()){
			ContentValues values = new ContentValues();
			values.put("value", value);
			retu = db.update("config_setting", values, "key=?", new String[]{key});
		}else{
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			// insert gives the new row id or -1 on failure, and update gives the count of changed
			// rows, so both mean success only when greater than zero.
			retu = (int) db.insert("config_setting", null, values);
		}
		cursor.close();
		db.close();
		LogUtil.i(TAG, "Saving config key=" + key + "\tvalue=" + value + "\tstatus=" + retu);
		return retu > 0;
	}
	
}
