/*
 * Holds one city's home-page configuration, which the city-config parser fills in: its id, its
 * name, the background address, whether the background changed and the ordered list of modules.
 * The module list starts empty and getmItems returns the live list, so callers add to it directly.
 * getModuleItemByMdKey scans that list in order and returns the first match.
 */
package com.alnerio.aclient.smart.areas;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个城市的首页配置 (CityConfig)：城市、背景图及模块列表
 */
public class AreaItem {

	private String cityId;
	private String cityName;
	private String backgroundUrl;
	private boolean bgUpdate;
	private List<ModuleItem> mItems = new ArrayList<ModuleItem>();

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public boolean isBgUpdate() {
		return bgUpdate;
	}

	public void setBgUpdate(boolean bgUpdate) {
		this.bgUpdate = bgUpdate;
	}

	public List<ModuleItem> getmItems() {
		return mItems;
	}

	/**
	 * 按模块关键字查找，找不到返回null
	 */
	public ModuleItem getModuleItemByMdKey(String mdKey) {
		for (ModuleItem item : mItems) {
			// mdKey must not be null, because equals is called on it; a module whose key is null
			// never matches.
			if (mdKey.equals(item.getModuleKey()))
				return item;
		}
		return null;
	}
}
