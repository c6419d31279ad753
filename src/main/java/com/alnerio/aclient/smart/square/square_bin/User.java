/*
 * Profile and account data for a user, extending BaseBin with contact fields, login details,
 * timestamps, roles and an optional Vip record. Several contact setters turn the placeholder "暂无"
 * ("none yet") into an empty string, or into null for address, rather than storing it.
 * destory_Data drops all of the object's references in one call.
 */
package com.alnerio.aclient.smart.square.square_bin;

public class User extends BaseBin {
	private String user_name;
	private String address;
	private String phone;
	private String mobile;
	private String qq;
	private String desc;
	private String MSN;
	private String email;
	private String fax;
	private String lastLogin;
	private String className;
	private long createTime;
	private long expireTime;
	/**
	 * setRoles stores the caller's array and getRoles returns that same array, so changes made
	 * through either are shared.
	 */
	private String[] roles;
	private Vip vip;
	private String ipv4;// 用户当前的IP地址
	private String password;
	private String loginName;
	private String profile;//简介

	/**
	 * Nulls every reference field, including password and vip. The long fields createTime and
	 * expireTime keep their values.
	 */
	public void destory_Data() {
		user_name = null;
		phone = null;
		mobile = null;
		qq = null;
		email = null;
		MSN = null;
		fax = null;
		address = null;
		desc = null;
		lastLogin = null;
		className = null;
		roles = null;
		vip = null;
		ipv4 = null;
		password = null;
		loginName = null;
		profile  = null;
	}
    
    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public Vip getVip() {
		return vip;
	}

	public void setVip(Vip vip) {
		this.vip = vip;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		// Address is the one field where the "暂无" placeholder becomes null instead of an empty
		// string. A null argument is stored as null.
		if (null != address && "暂无".equals(address)) {
			this.address = null;
		} else {
			this.address = address;
		}
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		// Only an exact "暂无" maps to an empty string. Other values are trimmed before storing, so
		// "  abc " is stored as "abc", and " 暂无 " is stored as "暂无" because the check runs before
		// trimming.
		if (null != user_name && "暂无".equals(user_name)) {
			this.user_name = "";
		} else {
			this.user_name = user_name != null ? user_name.trim() : null;
		}

	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		// setMobile, setQq, setEmail and setMSN follow the same rule: an exact "暂无" becomes an
		// empty string, and anything else, null included, is stored unchanged.
		if (null != phone && "暂无".equals(phone)) {
			this.phone = "";
		} else {
			this.phone = phone;
		}

	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		if (null != mobile && "暂无".equals(mobile)) {
			this.mobile = "";
		} else {
			this.mobile = mobile;
		}

	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		if (null != qq && "暂无".equals(qq)) {
			this.qq = "";
		} else {
			this.qq = qq;
		}

	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (null != email && "暂无".equals(email)) {
			this.email = "";
		} else {
			this.email = email;
		}

	}

	public String getMSN() {
		return MSN;
	}

	public void setMSN(String mSN) {
		if (null != mSN && "暂无".equals(mSN)) {
			this.MSN = "";
		} else {
			this.MSN = mSN;
		}

	}
}
