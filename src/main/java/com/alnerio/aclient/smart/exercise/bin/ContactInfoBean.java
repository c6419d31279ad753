/*
 * Holds a participant's mobile number, phase, status and count. Only status and count can be read
 * back here; the mobile number and the phase have setters only.
 */
package com.alnerio.aclient.smart.exercise.bin;

/**
 * 爱冲印的参与信息
 */
public class ContactInfoBean {
	private String mobileNum;
	private int phase;
	private int status;
	private int num;

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
