/*
 * Base holder for a bill-payment account: a type code, account number, holder name, address and ID
 * card number, each with a getter and a setter. The type code is a plain int and is not checked
 * against the three values listed beside it. Subclasses such as ReservedFundBean add the fields
 * for one kind of account.
 */
package com.alnerio.aclient.smart.living;

/**
 * <p>Description: 生活缴费帐户</p>
 */
public class LivingAccount
{
	private int accountType;// 0: 电费, 1: 水费, 2: 公积金
	private String accountId;// 户号
	private String accountName;// 户名
	private String accountAddress;// 地址
	private String idCard;// 身份证号

	public int getAccountType()
	{
		return accountType;
	}

	public void setAccountType(int accountType)
	{
		this.accountType = accountType;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	public String getAccountName()
	{
		return accountName;
	}

	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}

	public String getAccountAddress()
	{
		return accountAddress;
	}

	public void setAccountAddress(String accountAddress)
	{
		this.accountAddress = accountAddress;
	}

	public String getIdCard()
	{
		return idCard;
	}

	public void setIdCard(String idCard)
	{
		this.idCard = idCard;
	}
}
