/*
 * Holds one water account record on top of LivingAccount's account fields. It adds a total amount,
 * month fields and a list of WaterChild rows holding a month and amount each.
 * HttpLivingUtil.getWaterChargeBeanbyHttp fills only the inherited fields and totalMoney.
 */
package com.alnerio.aclient.smart.living;

import java.util.List;

/**
 * <p>Description: 包含缴费记录信息 如某水电公司</p>
 * 
 */
public class WaterChargeBean extends LivingAccount {
	private String zhh;
	/**
	 * Set by HttpLivingUtil from the reply's "charge" value.
	 */
	private String totalMoney;//总欠费金额
	private String monthSum;//欠费月
	private String month;
	/**
	 * Null until setwChildlist is called. WaterChild is a non-static inner class, so rows are
	 * created through an existing bean, as in bean.new WaterChild().
	 */
	private List<WaterChild> wChildlist;
	
	public String getZhh() {
		return zhh;
	}
	public void setZhh(String zhh) {
		this.zhh = zhh;
	}
	public String getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
	
	public String getMonthSum() {
		return monthSum;
	}
	public void setMonthSum(String monthSum) {
		this.monthSum = monthSum;
	}
	
	public List<WaterChild> getwChildlist() {
		return wChildlist;
	}
	public void setwChildlist(List<WaterChild> wChildlist) {
		this.wChildlist = wChildlist;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	/**
	 * 欠费时，计费月份每月欠的金额
	 *
	 */
	public class WaterChild{
		/**
		 * Separate from the outer class's month field. Each row keeps its own month and amount.
		 */
		private String month;//欠费月份
		private String money;//每月欠费金额
		public String getMonth() {
			return month;
		}
		public void setMonth(String month) {
			this.month = month;
		}
		public String getMoney() {
			return money;
		}
		public void setMoney(String money) {
			this.money = money;
		}
		
	}

}
