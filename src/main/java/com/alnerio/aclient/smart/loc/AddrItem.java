/*
 * Holds one location fix: longitude in pointx, latitude in pointy, the accuracy radius and an
 * address. The address stays null when none was resolved.
 */
package com.alnerio.aclient.smart.loc;

/**
 * 定位结果：经度(x)、纬度(y)、精度半径(米)和地址
 */
public class AddrItem {

	private double pointx;
	private double pointy;
	private double radius;
	private String address;

	public double getPointx() {
		return pointx;
	}

	public void setPointx(double pointx) {
		this.pointx = pointx;
	}

	public double getPointy() {
		return pointy;
	}

	public void setPointy(double pointy) {
		this.pointy = pointy;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
