/*
 * Holds three int counts, show, verify and reject, each 0 until set, together with a User and a
 * Result; every field has both a getter and a setter.
 */
package com.alnerio.aclient.smart.square.square_bin;

/**
 * 用户信息：已发布、待审核、被拒绝的信息条数
 */
public class Person_Inf {
	private int show;
	private int verify;
	private int reject;
	private User user;
	private Result result;

	public int getShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public int getReject() {
		return reject;
	}

	public void setReject(int reject) {
		this.reject = reject;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
}
