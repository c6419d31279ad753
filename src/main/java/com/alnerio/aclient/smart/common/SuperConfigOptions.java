/*
 * Packs ten on/off feature flags into the low ten bits of a long and unpacks them again. longValue
 * sets bit n for the nth flag in field order, and setLongValue reads the same positions back. The
 * two methods must therefore keep the same bit order, or values written by one will be misread by
 * the other.
 */
package com.alnerio.aclient.smart.common;

public class SuperConfigOptions {

	/**
	 * Defaults: all flags are on except back download on wifi (bit 5) and location collection (bit
	 * 7).
	 */
	private boolean supportPush = true;
	private boolean supportPull = true;
	private boolean supportSwitchCity = true;
	private boolean supportMobileOperator = true;
	private boolean supportChangeSkin = true;
	private boolean supportBackDownloadWhileWIFI = false;
	private boolean supportSetReferrer = true;
	private boolean supportCollectLocation = false;
	private boolean supportCollectPullOpenTime = true;
	private boolean supportCollectPullCloseTime = true;

	/**
	 * Keeps the field defaults, which longValue packs as 1+2+4+8+16+64+256+512 = 863.
	 */
	public SuperConfigOptions() {
	}

	public SuperConfigOptions(long value) {
		this.setLongValue(value);
	}

	/**
	 * Starts from 0 and ORs in one power of two per enabled flag, from push at 1 up to pull-close
	 * time at 512, so the result is always between 0 and 1023.
	 */
	public long longValue() {
		long value = 0;
		if (supportPush) {
			value |= 1;
		}
		if (supportPull) {
			value |= 2;
		}
		if (supportSwitchCity) {
			value |= 4;
		}
		if (supportMobileOperator) {
			value |= 8;
		}
		if (supportChangeSkin) {
			value |= 16;
		}
		if (supportBackDownloadWhileWIFI) {
			value |= 32;
		}
		if (supportSetReferrer) {
			value |= 64;
		}
		if (supportCollectLocation) {
			value |= 128;
		}
		if (supportCollectPullOpenTime) {
			value |= 256;
		}
		if (supportCollectPullCloseTime) {
			value |= 512;
		}

		return value;
	}

	/**
	 * Same result as longValue.
	 */
	public long getLongValue() {
		return this.longValue();
	}

	/**
	 * Every flag is overwritten from its bit, and bits above 9 are ignored. For example, 863
	 * restores the defaults, 0 turns every flag off, and 1024 also turns every flag off.
	 */
	public void setLongValue(long value) {

		// Shifting moves bit n to position 0, and masking with 0x01 leaves only that bit for the
		// comparison.
		supportPush = (((value >> 0) & 0x01) == 1);
		supportPull = (((value >> 1) & 0x01) == 1);
		supportSwitchCity = (((value >> 2) & 0x01) == 1);
		supportMobileOperator = (((value >> 3) & 0x01) == 1);
		supportChangeSkin = (((value >> 4) & 0x01) == 1);
		supportBackDownloadWhileWIFI = (((value >> 5) & 0x01) == 1);
		supportSetReferrer = (((value >> 6) & 0x01) == 1);
		supportCollectLocation = (((value >> 7) & 0x01) == 1);
		supportCollectPullOpenTime = (((value >> 8) & 0x01) == 1);
		supportCollectPullCloseTime = (((value >> 9) & 0x01) == 1);
	}

	public boolean isSupportPush() {
		return supportPush;
	}

	public void setSupportPush(boolean supportPush) {
		this.supportPush = supportPush;
	}

	public boolean isSupportPull() {
		return supportPull;
	}

	public void setSupportPull(boolean supportPull) {
		this.supportPull = supportPull;
	}

	public boolean isSupportSwitchCity() {
		return supportSwitchCity;
	}

	public void setSupportSwitchCity(boolean supportSwitchCity) {
		this.supportSwitchCity = supportSwitchCity;
	}

	public boolean isSupportMobileOperator() {
		return supportMobileOperator;
	}

	public void setSupportMobileOperator(boolean supportMobileOperator) {
		this.supportMobileOperator = supportMobileOperator;
	}

	public boolean isSupportChangeSkin() {
		return supportChangeSkin;
	}

	public void setSupportChangeSkin(boolean supportChangeSkin) {
		this.supportChangeSkin = supportChangeSkin;
	}

	public boolean isSupportBackDownloadWhileWIFI() {
		return supportBackDownloadWhileWIFI;
	}

	public void setSupportBackDownloadWhileWIFI(
			boolean supportBackDownloadWhileWIFI) {
		this.supportBackDownloadWhileWIFI = supportBackDownloadWhileWIFI;
	}

	public boolean isSupportSetReferrer() {
		return supportSetReferrer;
	}

	public void setSupportSetReferrer(boolean supportSetReferrer) {
		this.supportSetReferrer = supportSetReferrer;
	}

	public boolean isSupportCollectLocation() {
		return supportCollectLocation;
	}

	public void setSupportCollectLocation(boolean supportCollectLocation) {
		this.supportCollectLocation = supportCollectLocation;
	}

	public boolean isSupportCollectPullOpenTime() {
		return supportCollectPullOpenTime;
	}

	public void setSupportCollectPullOpenTime(boolean supportCollectPullOpenTime) {
		this.supportCollectPullOpenTime = supportCollectPullOpenTime;
	}

	public boolean isSupportCollectPullCloseTime() {
		return supportCollectPullCloseTime;
	}

	public void setSupportCollectPullCloseTime(
			boolean supportCollectPullCloseTime) {
		this.supportCollectPullCloseTime = supportCollectPullCloseTime;
	}
}
