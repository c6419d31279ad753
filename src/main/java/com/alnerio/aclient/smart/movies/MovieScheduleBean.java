/*
 * Holds one showing of a movie (cinema, screen, time, price, dub and subtitle, names and exchange
 * tickets) behind plain getters and setters. getScreenName turns a screen id into a label from a
 * string array resource read through the application instance, and toString builds a tab-separated
 * line from the fields.
 */
package com.alnerio.aclient.smart.movies;

import android.text.TextUtils;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.util.FunctionUtil;

import java.util.Date;

public class MovieScheduleBean {
	private int movieId;
	private int cinemaId;
	private String subtitle;
	private String dub;
	private int screenId;
	private Date movieTime;
	private int price;
	private String movieName;
	private String movieName_en;
	/**
	 * Public, so it can be read and written directly as well as through getTickets and setTickets.
	 */
	public ExchangeTicket[] tickets;
	
	public Date getMovieTime() {
		return movieTime;
	}
	public void setMovieTime(Date movieTime) {
		this.movieTime = movieTime;
	}
	public int getMovieId() {
		return movieId;
	}
	public String getMovieName() {
		return movieName;
	}
	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}
	public String getMovieName_en() {
		return movieName_en;
	}
	public void setMovieName_en(String movieName_en) {
		this.movieName_en = movieName_en;
	}	
	public void setMovieId(int movieId) {
		this.movieId = movieId;
	}
	public int getCinemaId() {
		return cinemaId;
	}
	public void setCinemaId(int cinemaId) {
		this.cinemaId = cinemaId;
	}
	public int getScreenId() {
		return screenId;
	}
	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getDub() {
		return dub;
	}
	public void setDub(String dub) {
		this.dub = dub;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public ExchangeTicket[] getTickets() {
		return tickets;
	}
	public void setTickets(ExchangeTicket[] tickets) {
		this.tickets = tickets;
	}
	public static String getScreenName(int screenId){
		String[] cinema_screen = WirelessApp.getInstance().getResources().getStringArray(R.array.sz_cinema_screen);
		// Screen ids are offset by 20: screenId 22 gives index 2, while an index outside the
		// array, such as 5 giving -15, falls back to the first entry.
		int index = screenId - 20;
		if(index >= 0 && index < cinema_screen.length){
			return cinema_screen[index];
		}
		else{
			return cinema_screen[0];
		}
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(movieId + "\t");
		sb.append(FunctionUtil.getTimeString(movieTime) + "\t");
		sb.append(getScreenName(screenId) + "\t");
		sb.append(price + "\t");
		// A null dub or subtitle prints as the text null here.
		sb.append(dub + "/" + subtitle  +"\t");
		// The name goes last and is left off when null or empty.
		if(!TextUtils.isEmpty(movieName)){
			sb.append(movieName);
		}
		
		return sb.toString();
	}
}
