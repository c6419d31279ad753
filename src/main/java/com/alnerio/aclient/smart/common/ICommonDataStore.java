package com.alnerio.aclient.smart.common;

import java.util.List;

/**
 * Store of city information. Cities added through addCityInfo are kept until clearCityInfos is
 * called.
 */
public interface ICommonDataStore {

	/**
	 * 添加城市信息
	 * 
	 * @param city 城市信息
	 */
	public void addCityInfo(CityBean city);
	
	/**
	 * 查询热门城市
	 * 
	 * @return 热门城市
	 */
	public List<CityBean> listHotCitys();
	
	/**
	 * 清空城市
	 */
	public void clearCityInfos();
}
