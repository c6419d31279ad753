/*
 * Holds a ticket's id and name; price is never set here.
 */
package com.alnerio.aclient.smart.movies;

public class ExchangeTicket {

	int ticketId;
	String ticketName;
	int price;
	
	public ExchangeTicket(int _ticketId, String _name)
	{
		ticketId = _ticketId;
		ticketName = _name;
	}
}
