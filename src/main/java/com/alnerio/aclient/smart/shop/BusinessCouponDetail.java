/*
 * Pairs one BusinessShopCoupon with a list of BusinessShopInfo entries as a plain holder; both
 * fields stay null until their setters are called.
 */
package com.alnerio.aclient.smart.shop;

import java.util.List;

public class BusinessCouponDetail {
	private BusinessShopCoupon bCoupon;
	private List<BusinessShopInfo> bShopInfos;
	public BusinessShopCoupon getbCoupon() {
		return bCoupon;
	}
	public void setbCoupon(BusinessShopCoupon bCoupon) {
		this.bCoupon = bCoupon;
	}
	public List<BusinessShopInfo> getbShopInfos() {
		return bShopInfos;
	}
	public void setbShopInfos(List<BusinessShopInfo> bShopInfos) {
		this.bShopInfos = bShopInfos;
	}
	
	
}
