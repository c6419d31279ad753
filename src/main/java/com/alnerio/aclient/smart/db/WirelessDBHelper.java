/*
 * Creates and versions the app's SQLite file wireless_sz.db through the Android SQLiteOpenHelper
 * lifecycle. onCreate builds the weather, living, traffic history, settings and pull info tables,
 * and onUpgrade runs when the stored version is below DB_VERSION. Every CREATE uses IF NOT EXISTS,
 * so an upgrade can drop only weather_info and then call onCreate to rebuild it while the other
 * tables and their rows survive. Any table newly added to onCreate is also created on upgrade. A
 * single helper is built on demand with WirelessApp.getInstance() as its context.
 */
package com.alnerio.aclient.smart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alnerio.aclient.smart.main.WirelessApp;

public class WirelessDBHelper extends SQLiteOpenHelper {

	public static String TAG = "DishesDBHelpter";
	private static WirelessDBHelper helper = null;
	private static final String DB_NAME = "wireless_sz.db";
	/**
	 * Raising this number makes Android call onUpgrade on the next open, which wipes the cached
	 * weather rows.
	 */
	private static final int DB_VERSION = 8; //数据库版本，当需要更新的时候，手动改变此版本
	
	public static WirelessDBHelper getInstance() {
		if ( helper == null ){
			helper = new WirelessDBHelper(WirelessApp.getInstance());
		}
		return helper;
	}
	
	private WirelessDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("WirelessCity","WirelessDBHelper.onCreate()");
		createWeatherInfoTable(db);
		createLivingInfoTable(db);
		createTrafficHistoryTable(db);
		createSettingTable(db);
		createPullInfoTable(db);
	}
	private void createPullInfoTable(SQLiteDatabase db) {
		String create_table = "CREATE TABLE IF NOT EXISTS pull_info " +
				"(enddate STRING, " +
				"msg STRING, " +
				"wapurl STRING)";
		db.execSQL(create_table);
	}
	/**
	 * 创建系统用户系统设置表
	 */
	private void createSettingTable(SQLiteDatabase db) {
		// This table has no primary or unique key, so keeping one row per key depends on
		// setSettingValue checking before it inserts.
		String create_table = "CREATE TABLE IF NOT EXISTS config_setting (" +
				"key STRING, " +
				"value STRING)";
		db.execSQL(create_table);
	}
	
	//地铁历史表
	private void createTrafficHistoryTable(SQLiteDatabase db) {
		String create_table = "CREATE TABLE IF NOT EXISTS traffic_history (" +
				"flag STRING," +
				"ts_start STRING," +
				"ts_end STRING," +
				"ts_trainid STRING)"; 
		db.execSQL(create_table);
	}
	
	/**
	 * 创建生活助手表
	 */
	private void createLivingInfoTable(SQLiteDatabase db) {
		String create_living_info_table = "CREATE TABLE IF NOT EXISTS living_info (" +
				"account_num STRING PRIMARY KEY," +
										"account_type STRING," +
										"username STRING," +
										"user_idcard STRING," +
										"user_address STRING," +
										"user_charge STRING," +
										"user_zckye STRING," +
										"user_qfdate STRING," +
										"fund_balance STRING," +
										"monthpay STRING," +
										"companyname STRING," +
										"bankshortname STRING," +
										"storeDate String)"; //添加一个保存时间的字段
		db.execSQL(create_living_info_table);
	}

	/**
	 * 创建天气信息区域表对应的SQL
	 */
	private void createWeatherInfoTable(SQLiteDatabase db) {
		// STRING is not a type name SQLite maps to text, so these columns get numeric affinity,
		// and text that looks like a number may be stored as a number.
		String create_weather_info_table = "CREATE TABLE IF NOT EXISTS weather_info (" +
				"_id STRING PRIMARY KEY," +
				"weather_date String," +
				"region_id INTEGER, " +
				"region_name STRING, " +
				"region_name_en STRING, " +
				"chinese_year STRING, " +
				"temperature_1 STRING," +
				"temperature_2 STRING," +
				"temperature_3 STRING," +
				"temperature_4 STRING," +
				"temperature_5 STRING," +
				"temperature_6 STRING," +
				"weather_info_1 STRING," +
				"weather_info_2 STRING," +
				"weather_info_3 STRING," +
				"weather_info_4 STRING," +
				"weather_info_5 STRING," +
				"weather_info_6 STRING," +
				"weather_wind_1 STRING," +
				"weather_wind_2 STRING," +
				"weather_wind_3 STRING," +
				"weather_wind_4 STRING," +
				"weather_wind_5 STRING," +
				"weather_wind_6 STRING," +
				"image_day_1 INTEGER," +
				"image_night_1 INTEGER," +
				"image_day_2 INTEGER," +
				"image_night_2 INTEGER," +
				"image_day_3 INTEGER," +
				"image_night_3 INTEGER," +
				"image_day_4 INTEGER," +
				"image_night_4 INTEGER," +
				"image_day_5 INTEGER," +
				"image_night_5 INTEGER," +
				"image_day_6 INTEGER," +
				"image_night_6 INTEGER," +
				"ultraviolet_level STRING," +
				"desc STRING," +
				"desc48 STRING," +
				"publish_time STRING)";
		db.execSQL(create_weather_info_table);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//更新表结构：只重建天气表，其余表保留
		db.execSQL("DROP TABLE IF EXISTS weather_info");
		// Changes to the column lists of the other tables reach only fresh installs, because IF
		// NOT EXISTS skips tables that already exist.
		onCreate(db);
	}

}
