/*
 * Carries the code and the message of an activity request's reply; both are strings and stay null
 * until set.
 */
package com.alnerio.aclient.smart.exercise.bin;

/**
 * 活动请求的返回结果
 */
public class ActivityInfoResult {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
