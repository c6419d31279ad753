/*
 * Holds VIP account figures: money, quota, quota left and message limit as strings, plus an expiry
 * time as a long.
 */
package com.alnerio.aclient.smart.square.square_bin;

public class Vip {
	/**
	 * Each value is stored exactly as passed to its setter, with no parsing or range checks.
	 */
	private String money;
	private String quota;
	private String quotaLeft;
	private String maxMessage;
	private long expireTime;
	
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getQuota() {
		return quota;
	}
	public void setQuota(String quota) {
		this.quota = quota;
	}
	public String getQuotaLeft() {
		return quotaLeft;
	}
	public void setQuotaLeft(String quotaLeft) {
		this.quotaLeft = quotaLeft;
	}
	public String getMaxMessage() {
		return maxMessage;
	}
	public void setMaxMessage(String maxMessage) {
		this.maxMessage = maxMessage;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
