/*
 * Plain holder for one user's profile, which AuthenticationUtil reads from and writes back to the
 * Android account's user data; every field except type and sex is a string kept as given.
 */
package com.alnerio.aclient.smart.sync.authenticator;

/**
 * 用户账户信息。type为0时账号即手机号；sex为-1表示未设置；newNum是检测到的新手机号
 */
public class CityAccount {

	/**
	 * Public, and set directly by AuthenticationUtil: -1 for an account that exists only in
	 * memory, 0 once it is saved.
	 */
	public int type = 0;
	private String accountName;
	private String password;
	private String nickname;
	private String birthDate;
	private String cityName;
	private String email;
	private String mkeywords;
	/**
	 * Kept as an int; AuthenticationUtil writes it with String.valueOf and reads it back with
	 * Integer.parseInt.
	 */
	private int sex = -1;
	private String newNum;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMkeywords() {
		return mkeywords;
	}

	public void setMkeywords(String mkeywords) {
		this.mkeywords = mkeywords;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getNewNum() {
		return newNum;
	}

	public void setNewNum(String newNum) {
		this.newNum = newNum;
	}
}
