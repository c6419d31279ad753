/*
 * Holds configuration values, each with a built-in default. These cover pull scheduling, battery
 * and weather limits, cover and upgrade details, and two option sets packed as numbers. The class
 * is a plain mutable bean; only the two option getters and setMobileSleepMinute add logic beyond
 * storing a value.
 */
package com.alnerio.aclient.smart.common;

public class SuperConfig {

	/**
	 * Default pull settings: up to 3 messages per pull, 60 minutes between pulls, 20 minutes of
	 * sleep on mobile networks and 15 on wifi.
	 */
	private int maxPullNumber = 3;//一次拉送取出最大值
	private int nextPullSleepMinute = 60;//默认拉送间隔时间
	private int mobileSleepMinute = 20;//移动网络睡眠时间
	private int wifiSleepMinute = 15;//wifi睡眠时间
	/**
	 * The pull window runs from hour 8 to hour 21 by default. Setters store any value, with no
	 * check that start comes before end.
	 */
	private int pullStartHour = 8;//拉送开始时间
	private int pullEndHour = 21;//拉送结束时间
	private int batteryLimit = 20 ;//启动拉送界限(当手机剩余电量大于该值时才启动)
	/**
	 * Default weather pull window, hours 15 to 17.
	 */
	private int weatherPullStartHour = 15;//天气拉送开始时间
	private int weatherPullEndHour = 17; //天气拉送结束时间
	private int beloneCity = 320500; //用户默认所属城市
	private int userLevel = 3;
	private String userGroup = "[N]";
	
	/**
	 * These fields start at 0, false or null until a setter runs.
	 */
	private int coverVersion;
	private String coverUrl;
	private boolean released;
	
	private String coverStartDate;
	private String coverEndDate;

	/**
	 * Stays null until getOptions or setOptions creates it.
	 */
	private SuperConfigOptions options;
	private UserConfigOptions userOptions;
	
	/**
	 * Upgrade details are kept as raw strings; nothing here compares or parses them.
	 */
	private String upgradeUrl;
	private String version;
	private String productId;
	private String noticeUpgradeLine;
	private String forceUpgradeLine;	
	private String description;

	private String recommendInfo;
	private String titleMsg;
	private String titleMsgUrl;
	private String uploadUrl;
	private String about;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNoticeUpgradeLine() {
		return noticeUpgradeLine;
	}

	public void setNoticeUpgradeLine(String noticeUpgradeLine) {
		this.noticeUpgradeLine = noticeUpgradeLine;
	}

	public String getForceUpgradeLine() {
		return forceUpgradeLine;
	}

	public void setForceUpgradeLine(String forceUpgradeLine) {
		this.forceUpgradeLine = forceUpgradeLine;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	/**
	 * Never returns null: a missing options object is created with its field defaults, which pack
	 * to 863 in SuperConfigOptions.longValue.
	 */
	public SuperConfigOptions getOptions() {
		if (this.options == null) {
			this.options = new SuperConfigOptions();
		}
		return options;
	}

	/**
	 * Replaces the whole options object, decoding bits 0 to 9 of the packed value.
	 */
	public void setOptions(long options) {
		this.options = new SuperConfigOptions(options);
	}

	public int getMaxPullNumber() {
		return maxPullNumber;
	}

	public void setMaxPullNumber(int maxPullNumber) {
		this.maxPullNumber = maxPullNumber;
	}

	public int getNextPullSleepMinute() {
		return nextPullSleepMinute;
	}

	public void setNextPullSleepMinute(int nextPullSleepMinute) {
		this.nextPullSleepMinute = nextPullSleepMinute;
	}

	public int getCoverVersion() {
		return coverVersion;
	}

	public void setCoverVersion(int coverVersion) {
		this.coverVersion = coverVersion;
	}

	public boolean isReleased() {
		return released;
	}

	public void setReleased(boolean released) {
		this.released = released;
	}
	
	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getCoverEndDate() {
		return coverEndDate;
	}

	public void setCoverEndDate(String coverEndDate) {
		this.coverEndDate = coverEndDate;
	}

	public String getCoverStartDate() {
		return coverStartDate;
	}

	public void setCoverStartDate(String coverStartDate) {
		this.coverStartDate = coverStartDate;
	}

	public int getMobileSleepMinute() {
		return mobileSleepMinute;
	}

	public void setMobileSleepMinute(int mobileSleepMinute) {
		// Zero or negative input is ignored and the previous value kept. For example, passing 0
		// leaves the default 20 in place.
		this.mobileSleepMinute = (mobileSleepMinute <= 0 ? this.mobileSleepMinute : mobileSleepMinute);
	}

	public int getWifiSleepMinute() {
		return wifiSleepMinute;
	}

	public void setWifiSleepMinute(int wifiSleepMinute) {
		// Unlike the mobile value, any number is stored here, including zero or negative.
		this.wifiSleepMinute = wifiSleepMinute;
	}
	
	/**
	 * Never returns null: a missing object is created with its no-argument constructor.
	 */
	public UserConfigOptions getUserOptions() {
		if(this.userOptions == null) {
			this.userOptions = new UserConfigOptions();
		}
		return userOptions;
	}

	/**
	 * Replaces the user options with a new object built from the packed int.
	 */
	public void setUserOptions(int userOptions) {
		this.userOptions = new UserConfigOptions(userOptions);
	}

	public int getPullStartHour() {
		return pullStartHour;
	}

	public void setPullStartHour(int pullStartHour) {
		this.pullStartHour = pullStartHour;
	}

	public int getPullEndHour() {
		return pullEndHour;
	}

	public void setPullEndHour(int pullEndHour) {
		this.pullEndHour = pullEndHour;
	}
	
	public int getBatteryLimit() {
		return batteryLimit;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setBatteryLimit(int batteryLimit) {
		this.batteryLimit = batteryLimit;
	}

	public String getRecommendInfo() {
		return recommendInfo;
	}

	public void setRecommendInfo(String recommendInfo) {
		this.recommendInfo = recommendInfo;
	}

	public String getTitleMsg() {
		return titleMsg;
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public String getTitleMsgUrl() {
		return titleMsgUrl;
	}

	public void setTitleMsgUrl(String titleMsgUrl) {
		this.titleMsgUrl = titleMsgUrl;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public int getWeatherPullStartHour() {
		return weatherPullStartHour;
	}

	public void setWeatherPullStartHour(int weatherPullStartHour) {
		this.weatherPullStartHour = weatherPullStartHour;
	}

	public int getWeatherPullEndHour() {
		return weatherPullEndHour;
	}

	public void setWeatherPullEndHour(int weatherPullEndHour) {
		this.weatherPullEndHour = weatherPullEndHour;
	}

	public int getBeloneCity() {
		return beloneCity;
	}

	public void setBeloneCity(int beloneCity) {
		this.beloneCity = beloneCity;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}
	
}
