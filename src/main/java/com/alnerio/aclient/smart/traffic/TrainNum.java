/*
 * Result row for one train: id, type, departure time and origin station, all set once in the
 * constructor and never changed, since the class has no setters.
 */
package com.alnerio.aclient.smart.traffic;

/**
 * 按车次查到的一趟列车
 */
public class TrainNum {

	private String trainId;
	private String type;
	/* 发车时间 */
	private String time;
	/* 始发站 */
	private String sstation;

	/**
	 * No argument is checked; null values are kept as given.
	 */
	public TrainNum(String trainId, String type, String time, String sstation) {
		this.trainId = trainId;
		this.type = type;
		this.time = time;
		this.sstation = sstation;
	}

	public String getTrainId() {
		return trainId;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getSstation() {
		return sstation;
	}
}
