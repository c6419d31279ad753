/*
 * Keeps one lazily created instance each of the weather, movie and common in-memory stores behind
 * a single shared DataStore. Every caller that gets a store through it therefore receives the same
 * object. initData only asks DBOperator to run loadDataFromDB.
 */
package com.alnerio.aclient.smart.db;

import com.alnerio.aclient.smart.common.CommonDataStore;
import com.alnerio.aclient.smart.common.ICommonDataStore;
import com.alnerio.aclient.smart.movies.IMovieDataStore;
import com.alnerio.aclient.smart.movies.MovieDataStore;
import com.alnerio.aclient.smart.weather.IWeatherDataStore;
import com.alnerio.aclient.smart.weather.WeatherDataStore;

public class DataStore {
	private static DataStore mInstance = null; 
	
	private IWeatherDataStore mWeatherDataStore = null;//天气数据管理
	private IMovieDataStore mMovieDataStore = null;//电影数据管理
	private ICommonDataStore mCommonDataStore = null;//数据管理

	public static DataStore getInstance(){
		if ( mInstance == null) {
			mInstance = new DataStore();
		}
		return mInstance;
	}
	
   /**
    * 依次读取各个资源数据
    */
    public void initData(){
    	DBOperator.getInstance().loadDataFromDB();
    }
    
    /**
     * 获取天气信息服务方法
     */
    public IWeatherDataStore getIWeatherDataStore() {
    	if ( mWeatherDataStore == null) {
    		mWeatherDataStore = new WeatherDataStore();
    	}
    	return mWeatherDataStore;
    }
    
    /**
     * 获取电影信息服务方法
     */
    public IMovieDataStore getIMovieDataStore() {
    	if ( mMovieDataStore == null) {
    		mMovieDataStore = new MovieDataStore();
    	}
    	return mMovieDataStore;
    }
    
    public ICommonDataStore getICommonDataStore(){
    	if ( mCommonDataStore == null) {
    		mCommonDataStore = new CommonDataStore();
    	}
    	return mCommonDataStore;
    }
    
    /**
     * Only the weather store is cleared, and only if it has already been created; the movie and
     * common stores are left as they are.
     */
    public  void clearAllData(){
    	if ( mWeatherDataStore != null) {
    		mWeatherDataStore.clearWeatherInfos();
    	}
    }
    
}
