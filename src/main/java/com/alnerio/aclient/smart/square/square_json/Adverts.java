/*
 * Parses an XML advert listing with a SAX handler into the datas vector of Advert objects, each of
 * which can carry a User. The inner handler is a small state machine: it waits in START until an
 * "advert" element opens, reads the advert's child elements in ADVERT, and switches to USER inside
 * a nested "user" element. Text between tags is collected in a shared buffer and copied into the
 * matching setter when the closing tag arrives. An advert is added to datas only when its own
 * closing tag is seen.
 */
package com.alnerio.aclient.smart.square.square_json;

import com.alnerio.aclient.smart.square.square_bin.Advert;
import com.alnerio.aclient.smart.square.square_bin.User;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Adverts extends BaseJson {
	/**
	 * Results build up here across parses, because nothing in this class clears the vector before
	 * the handler appends.
	 */
	private Vector<Advert> datas = new Vector<Advert>();
	private MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
	public MyDefaultHandler getMyDefaultHandler()
	{
		return myDefaultHandler;
	}
	public void setMyDefaultHandler(MyDefaultHandler myDefaultHandler)
	{
		this.myDefaultHandler = myDefaultHandler;
	}
	public Vector<Advert> getDatas()
	{
		return datas;
	}
	public void setDatas(Vector<Advert> datas)
	{
		this.datas = datas;
	}
	/**
	 * Returns the same handler instance each time, so its state and buffer carry over from one
	 * parse to the next.
	 */
	@Override
	public DefaultHandler getDefaultHandler()
	{
		return myDefaultHandler;
	}
	
	/**
	 * Relies on the event order startElement, characters, endElement for each element, and keeps
	 * the current advert and user between events.
	 */
	protected class MyDefaultHandler extends DefaultHandler
	{
		protected static final int START = 0;
		private static final int ADVERT = 1;
		private static final int USER = 2;
		private static final int ERROR = -1;
		/**
		 * The handler is in START at first and again after each closed advert; in that state
		 * character data is dropped.
		 */
		protected int state = START;
		private Advert advert;
		private User user;
		private StringBuffer buf = new StringBuffer();
		
		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
		{
			// When a parser is not namespace-aware it can report an empty local name, so the
			// qualified name is used for the comparisons below.
			if (localName.length() == 0) localName = name;
			// Clearing the buffer at every opening tag means the buffer holds only text that comes
			// after the most recent opening tag.
			buf.setLength(0);
			switch (state) {
			case START:
				if("advert".equals(localName)){
					advert = new Advert();
					state = ADVERT;
				}
				break;
			case ADVERT:
				if("user".equals(localName)){
					user = new User();
					state = USER;
				}
				break;
			default:
				break;
			}
			
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			switch (state) {
			case ADVERT:
			case USER:
			case ERROR:
				// A parser may split one text node over several characters calls, so the chunks
				// are appended rather than assigned.
				buf.append(ch, start, length);
			default:
				break;
			}
			
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException
		{
			if (localName.length() == 0) localName = name;
			switch (state) {
			case ADVERT:
				// For example, in ADVERT the input <title>Flat</title> leaves "Flat" in the
				// buffer, and the closing title tag passes it to setTitle.
				if("id".equals(localName))
				{
					advert.setId(buf.toString());
				}
				else if("title".equals(localName))
				{
					advert.setTitle(buf.toString());
				}
				else if("image_url".equals(localName))
				{
					advert.setImage_url(buf.toString());
				}
				else if("url".equals(localName))
				{
					advert.setUrl(buf.toString());
				}
				else if("area".equals(localName))
				{
					advert.setArea(buf.toString());
				}
				else if("address".equals(localName))
				{
					advert.setAddress(buf.toString());
				}
				else if("describe".equals(localName))
				{
					advert.setDescribe(buf.toString());
				}
				else if("date".equals(localName))
				{
					advert.setDate(buf.toString());
				}
				else if("price".equals(localName))
				{
					advert.setPrice(buf.toString());
				}
				else if("advert".equals(localName))
				{
					// The finished advert is stored and the handler goes back to START, so text
					// that follows is ignored until the next advert opens.
					datas.add(advert);
					state = START;
				}
				// START is 0, so this empties the whole buffer.
				buf.delete(START, buf.length());
				break;
			case USER:
				if("name".equals(localName))
				{
					user.setUser_name(buf.toString());
				}
				else if("phone".equals(localName))
				{
					user.setPhone(buf.toString());
				}
				else if ("fax".equals(localName)) {
					user.setFax(buf.toString());
				}
				else if ("qq".equals(localName)) {
					user.setQq(buf.toString());
				}
				else if ("email".equals(localName)) {
					user.setEmail(buf.toString());
				}
				else if ("msn".equals(localName)) {
					user.setMSN(buf.toString());
				}
				else if ("user".equals(localName)) {
					// Closing the user element returns to ADVERT and attaches the user to the
					// advert being built, so later advert fields are still read.
					state = ADVERT;
					if(advert != null)
						advert.setUser(user);
				}
				buf.delete(START, buf.length());
				break;
			case ERROR:
			}
		}
	};
	
}
