/*
 * Data holder for a club activity that adds icon, time and user strings to the fields inherited
 * from ClubService; ClubActivityJson fills it field by field from JSON.
 */
package com.alnerio.aclient.smart.ui.club;

public class ClubActivity extends ClubService {
	private String itemIcon;
	private String activityTime;
	private String activityUser;

	public String getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(String itemIcon) {
		this.itemIcon = itemIcon;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public String getActivityUser() {
		return activityUser;
	}

	public void setActivityUser(String activityUser) {
		this.activityUser = activityUser;
	}

}
