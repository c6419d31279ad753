/*
 * Adds housing-fund details to the living account: balance, monthly payment, employer and bank.
 * All four are strings, so amounts must be parsed before any arithmetic. The account fields
 * themselves come from LivingAccount.
 */
package com.alnerio.aclient.smart.living;

/**
 * <p>Description: 公积金信息</p>
 */
public class ReservedFundBean extends LivingAccount
{
	private String balance;// 余额
	private String monthpay;// 月缴
	private String company;// 单位
	private String bank;// 银行

	public String getBalance()
	{
		return balance;
	}

	public void setBalance(String balance)
	{
		this.balance = balance;
	}

	public String getMonthpay()
	{
		return monthpay;
	}

	public void setMonthpay(String monthpay)
	{
		this.monthpay = monthpay;
	}

	public String getCompany()
	{
		return company;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	public String getBank()
	{
		return bank;
	}

	public void setBank(String bank)
	{
		this.bank = bank;
	}
}
