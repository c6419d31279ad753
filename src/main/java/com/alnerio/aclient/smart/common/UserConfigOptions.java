/*
 * Packs six on/off pull settings into the low six bits of a long and unpacks them again, so the
 * whole set can be stored as one number. longValue builds the number and setLongValue reads it
 * back. getLongValue and the long constructor go through these two, so the bit positions in both
 * must stay the same. A fresh object has every flag on except saving pull logs, which gives 31
 * (binary 011111).
 */
package com.alnerio.aclient.smart.common;

/**
 * 用户配置选项对象
 */
public class UserConfigOptions {
	private boolean supportPullWeatherInfo = true;//是否自动刷新天气气象
	private boolean supportPullNewsInfo = true;//是否自动刷新新闻
	private boolean supportPullMovieInfo = true;//是否自动刷新电影影讯
	private boolean supportPullActivityInfo = true;//是否自动刷新商业活动
	private boolean supportPullNoticeMsg = true;//是否自动刷新系统通知
	private boolean supportSavePullLog = false;//是否开启保存拉取日志功能（默认关闭）
	public UserConfigOptions(){
	}
	/**
	 * 将long型摆列数据转换成对象
	 */
	public UserConfigOptions(long value) {
		// Delegates to setLongValue, so every field default is overwritten by the matching bit of
		// value.
		this.setLongValue(value);
	}

	/**
	 * 将当前对象转换成一个long型数据
	 */
	public long longValue() {
		// Bit map: weather 1, news 2, movie 4, activity 8, notice 16, save log 32; for example
		// weather and notice only gives 1 + 16 = 17.
		long value = 0;

		if(supportPullWeatherInfo){
			value |= 1L << 0;
		}
		if(supportPullNewsInfo){
			value |= 1L << 1;
		}
		if(supportPullMovieInfo){
			value |= 1L << 2;
		}
		if(supportPullActivityInfo){
			value |= 1L << 3;
		}
		if(supportPullNoticeMsg){
			value |= 1L << 4;
		}
		if(supportSavePullLog){
			value |= 1L << 5;
		}
		return value;
	}

	/**
	 * 返回当前用户数据对象的long数值
	 */
	public long getLongValue(){
		return this.longValue();
	}

	/**
	 *根据传入的long数据值，设置本对象的属性，实现
	 *根据需求设置对象内容
	 */
	public void setLongValue(long value){
		//依次设置对象的各属性
		supportPullWeatherInfo = (value >> 0 & 1L) == 1 ? true : false;
		// Each flag reads its own bit the same way and bits above 5 are ignored, so
		// setLongValue(5) (binary 101) turns on weather and movie and turns all the others off.
		supportPullNewsInfo = (value >> 1 & 1L) == 1 ? true : false;
		supportPullMovieInfo = (value >> 2 & 1L) == 1 ? true : false;
		supportPullActivityInfo = (value >> 3 & 1L) == 1 ? true : false;
		supportPullNoticeMsg = (value >> 4 & 1L) == 1 ? true : false;
		supportSavePullLog = (value >> 5 & 1L) == 1 ? true : false;
	}

	/**
	 * 判断是否已经关闭所有刷新功能（不含商业活动）
	 */
	public boolean isCloseAllPull(){
		// Activity and save-log flags are not checked, so the result is true even while activity
		// pulling is still on.
		if(supportPullWeatherInfo || supportPullNewsInfo || supportPullMovieInfo || supportPullNoticeMsg){
			return false;
		}else{
			return true;
		}
	}


	public boolean isSupportPullWeatherInfo() {
		return supportPullWeatherInfo;
	}
	public void setSupportPullWeatherInfo(boolean supportPullWeatherInfo) {
		this.supportPullWeatherInfo = supportPullWeatherInfo;
	}
	public boolean isSupportPullNewsInfo() {
		return supportPullNewsInfo;
	}
	public void setSupportPullNewsInfo(boolean supportPullNewsInfo) {
		this.supportPullNewsInfo = supportPullNewsInfo;
	}
	public boolean isSupportPullMovieInfo() {
		return supportPullMovieInfo;
	}
	public void setSupportPullMovieInfo(boolean supportPullMovieInfo) {
		this.supportPullMovieInfo = supportPullMovieInfo;
	}
	public boolean isSupportPullActivityInfo() {
		return supportPullActivityInfo;
	}
	public void setSupportPullActivityInfo(boolean supportPullActivityInfo) {
		this.supportPullActivityInfo = supportPullActivityInfo;
	}
	public boolean isSupportPullNoticeMsg() {
		return supportPullNoticeMsg;
	}
	public void setSupportPullNoticeMsg(boolean supportPullNoticeMsg) {
		this.supportPullNoticeMsg = supportPullNoticeMsg;
	}
	public boolean isSupportSavePullLog() {
		return supportSavePullLog;
	}
	public void setSupportSavePullLog(boolean supportSavePullLog) {
		this.supportSavePullLog = supportSavePullLog;
	}
}
