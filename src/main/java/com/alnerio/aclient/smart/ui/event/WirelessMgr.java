/*
 * Fans out data-ready notifications to registered WirelessMgrEvent listeners through one lazily
 * created shared instance. Code that has movie, weather, cinema, utility-charge, app-market or
 * error results calls the matching On... method here. Some of these methods first log the payload
 * under a "Movie" or "Weather" tag. Each method then calls the same-named method on every listener
 * in registration order, passing the arguments through unchanged. All dispatch methods share one
 * listener list, so adding or removing a listener changes who receives every later event.
 */
package com.alnerio.aclient.smart.ui.event;

import android.content.Context;

import com.alnerio.aclient.smart.living.ElectricChargeBean;
import com.alnerio.aclient.smart.living.ReservedFundBean;
import com.alnerio.aclient.smart.living.WaterChargeBean;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.movies.CinemaInfo;
import com.alnerio.aclient.smart.movies.MovieBean;
import com.alnerio.aclient.smart.movies.MovieScheduleBean;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.weather.CityCalendar;
import com.alnerio.aclient.smart.weather.CityMonth;
import com.alnerio.aclient.smart.weather.CurrentWeatherBean;
import com.alnerio.aclient.smart.weather.WeatherBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WirelessMgr {
	//--------------------------------------------------------------------------
	// member data
	//--------------------------------------------------------------------------

	private static WirelessMgr mWirelessMgr = null;

	private Context mAppContext = null;
	/**
	 * Registered listeners in the order they were added. Dispatch follows this order, and
	 * addListener keeps duplicates out.
	 */
	private ArrayList<WirelessMgrEvent> mEvents = null;

	//--------------------------------------------------------------------------
	// creation
	//--------------------------------------------------------------------------

	private WirelessMgr() {
		mAppContext = WirelessApp.getInstance();
		mEvents = new ArrayList<WirelessMgrEvent>();
	};
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls, so every
	 * caller shares one listener list.
	 */
	public static WirelessMgr getInstance() {
		if (null == mWirelessMgr) {
			mWirelessMgr = new WirelessMgr();
		}
	
		return mWirelessMgr;
	}

	//--------------------------------------------------------------------------
	// listener management
	//--------------------------------------------------------------------------

	public void addListener(WirelessMgrEvent event) {
		// contains compares with equals, so registering the same listener twice leaves a single
		// entry, and that listener is notified once per event.
		if(false == mEvents.contains(event))
			mEvents.add(event);
	}
	
	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeListener(WirelessMgrEvent event) {
		mEvents.remove(event);
	}
	
	public void clearListener()
	{
		mEvents.clear();
	}
	
	//--------------------------------------------------------------------------
	// event management
	//--------------------------------------------------------------------------
	
	public void OnMovieImageReady(MovieBean movieInfo) {
		// movieInfo is dereferenced here, so a null movie throws before any listener is notified.
		LogUtil.d("Movie", "=OnMovieImageReady\t" + movieInfo.getLocalImageUrl());
		
		// This indexed loop rereads size on each pass. A listener removed during its callback
		// shifts the next one down, so that one is skipped this time. A listener added during a
		// callback is called in the same pass.
		for(int i = 0; i < mEvents.size(); ++i) {
			mEvents.get(i).OnMovieImageReady(movieInfo);
		}
	}

	public void OnMovieInfoReady(List<MovieBean> list) {
		// list.size() throws on a null list before any listener is called. An empty list is still
		// dispatched.
		LogUtil.d("Movie", "=OnMovieInfoReady, Movie number " + list.size());
		
		for(MovieBean movie : list) {
			LogUtil.d("Movie", movie.getMovieId() +"\t"+ movie.getMovieName());
		}
			
		// A listener that adds or removes listeners inside its callback can make this iterator
		// throw ConcurrentModificationException on the next step. Such changes belong outside
		// dispatch.
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()) {
			iter.next().OnMovieInfoReady(list);
		}
	}
	public void OnWeatherInfoReady(List<WeatherBean> list, boolean isNewset) {
		LogUtil.d("Weather", "=OnWeatherInfoReady, Weather City number " + list.size());
		for(WeatherBean ci : list) {
			LogUtil.d("Weather", ci.toString());
		}
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()) {
			iter.next().OnWeatherInfoReady(list, isNewset);
		}
	}
	
	public void OnCurrentWeatherInfoReady(CurrentWeatherBean cw){
		LogUtil.d("Weather", "=OnCurrentWeatherInfoReady!");
		// The null check only guards the log line. A null cw is still handed to every listener.
		if(cw != null){
			LogUtil.d("Weather", cw.toString());
		}
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnCurrentWeatherInfoReady(cw);
		}
	}
	
	public void OnCityMonthInfoReady(CityMonth cm){
		LogUtil.d("Weather", "=OnCityMonthInfoReady!");
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnCityMonthInfoReady(cm);
		}
	}
	
	public void OnCityCalendarInfoReady(CityCalendar cm){
		LogUtil.d("Weather", "=OnCityCalendarInfoReady!");
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnCityCalendarInfoReady(cm);
		}
	}
	
	/**
	 * day and list pass through unchanged. Nothing here checks the range of day or whether list is
	 * null.
	 */
	public void OnMovieScheduleInfoReady(int day, List<CinemaInfo> list) {
		LogUtil.d("Movie", "=OnMovieScheduleInfoReady\t" + "day=" + day);
		
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnMovieScheduleInfoReady(day, list);
		}
	}
	
	public void OnCinemaScheduleInfoReady(int day, List<MovieScheduleBean> list) {
		LogUtil.d("Movie", "=OnCinemaScheduleInfoReady\t" + "day=" + day);
		
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnCinemaScheduleInfoReady(day, list);
		}
	}
	
	public void OnCinemaInfoReady() {
		LogUtil.d("Movie", "=OnCinemaInfoReady");
		
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnCinemaInfoReady();
		}
	}
	
	public void OnElectricChargeReady(ElectricChargeBean ec) {
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnElectricChargeReady(ec);
		}
	}
	
	public void OnWaterChargeReady(WaterChargeBean wc) {
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnWaterChargeReady(wc);
		}
	}
	
	public void OnReservedFundReady(ReservedFundBean rf) {
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnReservedFundReady(rf);
		}
	}
	
	/**
	 * Errors are broadcast like data. Every listener receives msg, whatever it was waiting for.
	 */
	public void OnLoadDataError(String msg) {
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnLoadDataError(msg);
		}
	}
	
	public void OnAppMarketInfoReady(List<ApplicationBean> list){
		Iterator<WirelessMgrEvent> iter = mEvents.iterator();
		while(iter.hasNext()){
			iter.next().OnAppMarketInfoReady(list);
		}
	}

}
