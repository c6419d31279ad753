package com.alnerio.aclient.smart.ui.raffle;

/**
 * One draw of a lottery: date, session and the drawn numbers.
 */
public class RdetialItem
{
	private String date;
	private String session;
	private String number;

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getSession()
	{
		return session;
	}

	public void setSession(String session)
	{
		this.session = session;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}
}
