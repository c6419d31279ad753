/*
 * Carries a server result code and its message.
 */
package com.alnerio.aclient.smart.ui.util;

/**
 * 服务器返回结果：code为0表示成功，msg为服务器的说明
 */
public class RetCode {

	/**
	 * Starts at -1, so a result made with the empty constructor counts as unsuccessful until a
	 * code is set.
	 */
	private int code = -1;
	private String msg;

	public RetCode() {
	}

	public RetCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
