/*
 * Holds one cinema's details, all set one by one after the constructor fixes the id and name,
 * together with three per-day slots for schedule data. Index 0 to 2 picks the day in every day
 * method; any other index throws ArrayIndexOutOfBoundsException. The constructor fills each day's
 * showing list, so the day methods start from empty lists rather than null. validFilmNumber can be
 * set outright or raised by one at a time.
 */
package com.alnerio.aclient.smart.movies;

import java.util.ArrayList;
import java.util.List;

/**
 * A cinema as movie.cinema.info returns it, with the count of valid showings for the chosen
 * movie and day, which of the days 0 to 2 have a schedule and its showings per day.
 */
public class CinemaInfo {
	private int cinemaId;
	private String cinemaName;
	private String address;
	private String city;
	private String area;
	private String description;
	private String imageUrl;
	private String logoUrl;
	private String busLine;
	private String telphone;
	private String openTime;
	private String facilities;
	private String restaurant;
	private String entplace;
	private double latitude;
	private double longitude;
	private boolean park;
	private int starLevel;
	private int validFilmNumber;
	/**
	 * Flags stay false until setHasSchedule sets them; they are separate from the lists, so a day
	 * can hold showings while its flag is false.
	 */
	private boolean[] hasSchedule = new boolean[3];
	/**
	 * Java cannot create an array of a generic type, so this is a raw ArrayList array with the
	 * unchecked warning silenced; each slot is null until the constructor runs.
	 */
	@SuppressWarnings("unchecked")
	private List<MovieScheduleBean>[] dayScheduleList = new ArrayList[3];

	public CinemaInfo(int cinemaId, String cinemaName) {
		this.cinemaId = cinemaId;
		this.cinemaName = cinemaName;
		// Fills all three slots, so getScheduleList, addDaySchedule and clearScheduleInfos never
		// find null.
		for (int i = 0; i < dayScheduleList.length; i++)
			dayScheduleList[i] = new ArrayList<MovieScheduleBean>();
	}

	/**
	 * Empties the list in place, so a list already handed out by getScheduleList empties too; the
	 * day's hasSchedule flag is left as it was.
	 */
	public void clearScheduleInfos(int day) {
		dayScheduleList[day].clear();
	}

	/**
	 * Returns the stored list itself, so a caller that adds to or removes from it changes this
	 * cinema's schedule.
	 */
	public List<MovieScheduleBean> getScheduleList(int day) {
		return dayScheduleList[day];
	}

	public void addDaySchedule(int day, MovieScheduleBean bean) {
		dayScheduleList[day].add(bean);
	}

	public int getCinemaId() {
		return cinemaId;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getBusLine() {
		return busLine;
	}

	public void setBusLine(String busLine) {
		this.busLine = busLine;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getFacilities() {
		return facilities;
	}

	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}

	public void setRestaurant(String restaurant) {
		this.restaurant = restaurant;
	}

	public String getEntplace() {
		return entplace;
	}

	public void setEntplace(String entplace) {
		this.entplace = entplace;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isPark() {
		return park;
	}

	public void setPark(boolean park) {
		this.park = park;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public int getValidFilmNumber() {
		return validFilmNumber;
	}

	public void setValidFilmNumber(int validFilmNumber) {
		this.validFilmNumber = validFilmNumber;
	}

	/**
	 * Adds one to the current count, for example from 2 to 3; the count starts at 0 unless
	 * setValidFilmNumber was called.
	 */
	public void addValidFilmNumber() {
		validFilmNumber++;
	}

	public void setHasSchedule(int day, boolean has) {
		hasSchedule[day] = has;
	}

	public boolean isHasSchedule(int day) {
		return hasSchedule[day];
	}

	/**
	 * Prints only id, name, address, city, area and phone; a field never set appears as the text
	 * null.
	 */
	public String toString() {
		return "Id:" + cinemaId + "\tName:" + cinemaName + "\nAddress:" + address + "\nCity:"
				+ city + "\nArea:" + area + "\nTelphone:" + telphone + "\n";
	}
}
