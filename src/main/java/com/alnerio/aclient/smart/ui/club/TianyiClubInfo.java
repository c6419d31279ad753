/*
 * Mutable holder for one user's club summary and its list of TianyiClubModule entries; the city,
 * area code, club name and url have setters only.
 */
package com.alnerio.aclient.smart.ui.club;

import java.util.List;

/**
 * The user's club information from tianyiclub.info: level, points, level icon and the modules.
 */
public class TianyiClubInfo {
	private String cityId;
	private String areaCode;
	private String clubName;
	private String clubUrl;
	/**
	 * Score and level are text as received; nothing here converts them to numbers.
	 */
	private String userScore;
	private String userLevel;
	private String levelIcon;
	/**
	 * Kept by reference: setListDate stores the caller's list and getListDate returns that same
	 * list, so a change made through either one shows in both.
	 */
	private List<TianyiClubModule> listDate;

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public void setClubUrl(String clubUrl) {
		this.clubUrl = clubUrl;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getLevelIcon() {
		return levelIcon;
	}

	public void setLevelIcon(String levelIcon) {
		this.levelIcon = levelIcon;
	}

	public List<TianyiClubModule> getListDate() {
		return listDate;
	}

	public void setListDate(List<TianyiClubModule> listDate) {
		this.listDate = listDate;
	}

}
