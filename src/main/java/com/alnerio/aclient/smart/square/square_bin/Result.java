/*
 * Outcome of an operation: a success flag that is false until set, and a reason string that is
 * null until set.
 */
package com.alnerio.aclient.smart.square.square_bin;

public class Result {
	private boolean isSuccessed = false;
	private String reason;

	public boolean isSuccessed() {
		return isSuccessed;
	}

	public void setSuccessed(boolean isSuccessed) {
		this.isSuccessed = isSuccessed;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
