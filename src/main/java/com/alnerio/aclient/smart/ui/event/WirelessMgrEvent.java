/*
 * Base listener that WirelessMgr calls back on. Each method matches one WirelessMgr dispatch
 * method and does nothing by default. A subclass overrides only the events it handles. The rest of
 * each broadcast falls through to these empty bodies, so every registered listener receives every
 * event without needing code for it.
 */
package com.alnerio.aclient.smart.ui.event;

import com.alnerio.aclient.smart.living.ElectricChargeBean;
import com.alnerio.aclient.smart.living.ReservedFundBean;
import com.alnerio.aclient.smart.living.WaterChargeBean;
import com.alnerio.aclient.smart.movies.CinemaInfo;
import com.alnerio.aclient.smart.movies.MovieBean;
import com.alnerio.aclient.smart.movies.MovieScheduleBean;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.weather.CityCalendar;
import com.alnerio.aclient.smart.weather.CityMonth;
import com.alnerio.aclient.smart.weather.CurrentWeatherBean;
import com.alnerio.aclient.smart.weather.WeatherBean;

import java.util.List;

public class WirelessMgrEvent {
	//--------------------------------------------------------------------------
	// creation
	//--------------------------------------------------------------------------

	public WirelessMgrEvent() {

	}

	//--------------------------------------------------------------------------
	// member functions
	//--------------------------------------------------------------------------

	public void OnMovieImageReady(MovieBean movie) {
	}

	/**
	 * This is the same list object WirelessMgr was given, so changes made here are seen by
	 * listeners called after this one.
	 */
	public void OnMovieInfoReady(List<MovieBean> list) {
	}
	public void OnMovieScheduleInfoReady(int day, List<CinemaInfo> list) {
	}
	public void OnCinemaScheduleInfoReady(int day, List<MovieScheduleBean> list) {
	}
	public void OnCinemaInfoReady() {
	}
	/**
	 * isNewest carries WirelessMgr's isNewset argument as is.
	 */
	public void OnWeatherInfoReady(List<WeatherBean> list, boolean isNewest) {
	}
	/**
	 * cw may be null, because WirelessMgr forwards a null current-weather result.
	 */
	public void OnCurrentWeatherInfoReady(CurrentWeatherBean cw){}
	public void OnCityMonthInfoReady(CityMonth cityMonth){}
	public void OnCityCalendarInfoReady(CityCalendar cityCalendar){}
	public void OnElectricChargeReady(ElectricChargeBean ec){}
	public void OnWaterChargeReady(WaterChargeBean wc){}
	public void OnReservedFundReady(ReservedFundBean rf){}
	public void OnLoadDataError(String msg){}
	public void OnAppMarketInfoReady(List<ApplicationBean> list){}
}
