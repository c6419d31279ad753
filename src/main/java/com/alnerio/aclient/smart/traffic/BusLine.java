/*
 * Mutable holder for one bus line's details, together with the list of stations it passes.
 */
package com.alnerio.aclient.smart.traffic;

import java.util.List;

/**
 * 公交线路
 */
public class BusLine {

	private String id;
	/* 线路名称 */
	private String name;
	/* 起止站 */
	private String startend;
	/* 运营时间 */
	private String time;
	/* 票价 */
	private String jine;
	/**
	 * Write-only here: busno has a setter but no getter.
	 */
	private String busno;
	/* 途经站点 */
	private List<String> stations;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartend() {
		return startend;
	}

	public void setStartend(String startend) {
		this.startend = startend;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getJine() {
		return jine;
	}

	public void setJine(String jine) {
		this.jine = jine;
	}

	public void setBusno(String busno) {
		this.busno = busno;
	}

	public List<String> getStations() {
		return stations;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show through
	 * getStations.
	 */
	public void setStations(List<String> stations) {
		this.stations = stations;
	}

	/** Suggestion adapters show and filter items by this text. */
	@Override
	public String toString() {
		// Returns null when name was never set.
		return name;
	}
}
