package com.alnerio.aclient.smart.ui.raffle;

/**
 * A lottery with its latest draw, its id, name and icon url.
 */
public class RaffleItem extends RdetialItem
{
	private int id;
	private String name;
	private String iconUrl;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}
}
