/*
 * Writes a list of WeatherBean objects into the weather_info SQLite table through the shared
 * WirelessDBHelper, keeping one row per region id by deleting that region's existing row before
 * each insert. Each bean is flattened into columns: numbered _1 to _6 columns for temperature,
 * weather and wind, six day/night icon id pairs, and the date and publish time turned into text by
 * FunctionUtil.getTimeString. saveWeatherInfo is synchronized on the instance and closes the
 * database when the loop ends.
 */
package com.alnerio.aclient.smart.weather;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.alnerio.aclient.smart.db.WirelessDBHelper;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.List;

/**
 * [天气信息]
 */
public class WeatherDBOperator {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static WeatherDBOperator mInstance = null;
	
	private WirelessDBHelper mDbHelper = null;
	
	/**
	 * 构造函数
	 */
	public WeatherDBOperator() {
		mDbHelper = WirelessDBHelper.getInstance();
	}
	
	/**
	 * 获取实例
	 */
	public static WeatherDBOperator getInstance () {
		
		if(mInstance == null) {
			mInstance = new WeatherDBOperator ();
		} 
		
		return mInstance;
	}

	/**
	 * 保存天气信息
	 * @param list
	 */
	public synchronized void saveWeatherInfo(List<WeatherBean> list) {
		LogUtil.i("Weather", "WeatherDBOperator:saveWeatherInfo");
		// A null or empty list only logs an error and returns, without opening the database.
		if (list == null || list.size() == 0) {
			LogUtil.e("Weather", "saveWeatherInfo error, data is null");
			return;
		}
		// One writable handle serves every row in the list and is closed after the loop.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values;
		for (WeatherBean bean : list) {
			// A new ContentValues per bean, so no column value carries over from the previous
			// region.
			values = new ContentValues();
			values.put("weather_date", FunctionUtil.getTimeString(bean.getDate()));
			values.put("region_id", bean.getRegionId());
			values.put("region_name", bean.getRegionName());
			values.put("region_name_en", bean.getRegionName_en());
			values.put("chinese_year", bean.getChineseYear());
			// Array positions 0 to 5 map to column suffixes _1 to _6.
			values.put("temperature_1", bean.getTemperature()[0]);
			values.put("temperature_2", bean.getTemperature()[1]);
			values.put("temperature_3", bean.getTemperature()[2]);
			values.put("temperature_4", bean.getTemperature()[3]);
			values.put("temperature_5", bean.getTemperature()[4]);
			values.put("temperature_6", bean.getTemperature()[5]);
			values.put("weather_info_1", bean.getWeatherInfo()[0]);
			values.put("weather_info_2", bean.getWeatherInfo()[1]);
			values.put("weather_info_3", bean.getWeatherInfo()[2]);
			values.put("weather_info_4", bean.getWeatherInfo()[3]);
			values.put("weather_info_5", bean.getWeatherInfo()[4]);
			values.put("weather_info_6", bean.getWeatherInfo()[5]);
			values.put("weather_wind_1", bean.getWindInfo()[0]);
			values.put("weather_wind_2", bean.getWindInfo()[1]);
			values.put("weather_wind_3", bean.getWindInfo()[2]);
			values.put("weather_wind_4", bean.getWindInfo()[3]);
			values.put("weather_wind_5", bean.getWindInfo()[4]);
			values.put("weather_wind_6", bean.getWindInfo()[5]);
			// Icon ids are stored as ints; slots never set store 0.
			values.put("image_day_1", bean.getDayImageId(0));
			values.put("image_night_1", bean.getNightImageId(0));
			values.put("image_day_2", bean.getDayImageId(1));
			values.put("image_night_2", bean.getNightImageId(1));
			values.put("image_day_3", bean.getDayImageId(2));
			values.put("image_night_3", bean.getNightImageId(2));
			values.put("image_day_4", bean.getDayImageId(3));
			values.put("image_night_4", bean.getNightImageId(3));
			values.put("image_day_5", bean.getDayImageId(4));
			values.put("image_night_5", bean.getNightImageId(4));
			values.put("image_day_6", bean.getDayImageId(5));
			values.put("image_night_6", bean.getNightImageId(5));
			values.put("ultraviolet_level", bean.getUltravioletLevel());
			values.put("desc", bean.getDesc());
			values.put("desc48", bean.getDesc48());
			values.put("publish_time", FunctionUtil.getTimeString(bean.getPublishTime()));

			String where = "region_id = ?";
			// String.valueOf turns a null region id into the text "null" for the match, while the
			// region_id column value put above stays SQL NULL.
			String[] whereArgs = { String.valueOf(bean.getRegionId()) };

			// Deleting before inserting keeps one row per region; if the list holds two beans with
			// the same region id, only the last one remains.
			db.delete("weather_info", where, whereArgs);
			// "region_name" is only used by SQLite when values is empty, which cannot happen here
			// because every column is put above.
			db.insert("weather_info", "region_name", values);
		}
		db.close();
	}
	
	
}
