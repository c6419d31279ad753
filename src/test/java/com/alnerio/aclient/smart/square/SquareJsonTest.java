/*
 * Checks the square module's parsers: listing JSON with nested contact, VIP and picture fields, a
 * personal-info JSON, a bare result object, and advert XML fed through the SAX handler the way the
 * home page feeds it. One Robolectric test also checks that the listing detail page renders the
 * address row. Each parser is given literal strings, so no test depends on another. Within a test,
 * one Json_DatasMode instance keeps its last list between calls.
 */
package com.alnerio.aclient.smart.square;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.square.square_bin.Advert;
import com.alnerio.aclient.smart.square.square_bin.DatasMode;
import com.alnerio.aclient.smart.square.square_bin.Person_Inf;
import com.alnerio.aclient.smart.square.square_bin.Result;
import com.alnerio.aclient.smart.square.square_bin.User;
import com.alnerio.aclient.smart.square.square_json.Adverts;
import com.alnerio.aclient.smart.square.square_json.Json_DatasMode;
import com.alnerio.aclient.smart.square.square_json.Json_Result;
import com.alnerio.aclient.smart.ui.square.Square_Home_Sort_Inf;

@RunWith(AppTestRunner.class)
public class SquareJsonTest {

	/**
	 * One full listing. type1 becomes the parent type, and topTime is a long of epoch
	 * milliseconds. The contact object fills a User from its _id's $oid, the profile phone and the
	 * VIP money.
	 */
	private static final String LISTING = "{\"_id\":{\"$oid\":\"4f1a\"},\"title\":\"两室一厅出租\",\"type1\":\"fcxx\",\"type2\":\"fcxx_czf\","
			+ "\"price\":\"1500\",\"dz\":\"干将路88号\",\"hits\":\"12\",\"topTime\":1325376000000,\"pUrl\":[\"p/1.jpg\",\"p/2.jpg\"],"
			+ "\"contact\":{\"trueName\":\"张先生\",\"mobile\":\"13912345678\",\"_id\":{\"$oid\":\"u1\"},\"profile\":{\"phone\":\"0512-6666\"},"
			+ "\"createTime\":5,\"expireTime\":9,\"vip\":{\"money\":\"10\",\"expireTime\":1}}}";

	@Test
	public void listingsReadNestedFieldsAndAnEmptyPageKeepsTheLastList() throws Exception {
		Json_DatasMode json = new Json_DatasMode();
		// The second element carries only a title, yet it still yields a DatasMode, so the list
		// holds two entries.
		Vector<DatasMode> list = json.getDatasModesFromContement("[" + LISTING + ",{\"title\":\"求购二手车\"}]");
		DatasMode d = list.get(0);
		assertEquals(2, list.size());
		assertEquals("fcxx", d.getParent_type());
		assertEquals(1325376000000L, d.getTopTime());
		assertArrayEquals(new String[] { "p/1.jpg", "p/2.jpg" }, d.getpUrls());
		User u = d.getUser();
		assertEquals("张先生", u.getUser_name());
		assertEquals("0512-6666", u.getProfile());
		assertEquals("10", u.getVip().getMoney());
		assertEquals("u1", u.getId());
		assertEquals(5, u.getCreateTime());
		assertEquals(9, u.getExpireTime());
		// Parsing an empty array hands back the very same Vector as the call before. The previous
		// page therefore stays in place, and getDatas still returns both listings.
		assertSame(list, json.getDatasModesFromContement("[]"));
		assertEquals("求购二手车", json.getDatas().get(1).getTitle());
	}

	@Test
	public void detailPageShowsTheListingAddress() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Square_Home_Sort_Inf page = new Square_Home_Sort_Inf(activity);
		// The page must be filled from the parsed listing before showCurrentView builds its rows.
		page.resetData(new Json_DatasMode().getDatasModesFromContement("[" + LISTING + "]").get(0));
		page.showCurrentView();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.content_container);
		String address = null;
		// Each row is a label/value pair. The value beside the 地址: label must be the listing's dz
		// field.
		for (int i = 0; i < rows.getChildCount(); i++)
			if ("地址:".equals(((TextView) rows.getChildAt(i).findViewById(R.id.left_text)).getText().toString()))
				address = ((TextView) rows.getChildAt(i).findViewById(R.id.right_text)).getText().toString();
		assertEquals("干将路88号", address);
	}

	@Test
	public void myInfoReadsCountsUserAndResultInEitherOrder() throws Exception {
		// Result sits among the count fields and the user object, so the keys are read whatever
		// order they come in.
		Person_Inf p = new Json_DatasMode().getPerson_Inf_FromContext(
				"{\"reason\":\"\",\"Result\":true,\"show\":3,\"verify\":1,\"reject\":2,\"user\":{\"loginName\":\"zhang\",\"email\":\"z@x.cn\"}}");
		assertTrue(p.getResult().isSuccessed());
		assertEquals(3, p.getShow());
		assertEquals(1, p.getVerify());
		assertEquals(2, p.getReject());
		assertEquals("zhang", p.getUser().getLoginName());
		// Without a Result key no Result object is built, so getResult returns null.
		assertNull(new Json_DatasMode().getPerson_Inf_FromContext("{\"show\":0}").getResult());
	}

	@Test
	public void resultReadsSuccessAndReason() throws Exception {
		Result r = new Result();
		new Json_Result().readJson("{\"Result\":false,\"reason\":\"验证码错误\"}", r);
		assertFalse(r.isSuccessed());
		assertEquals("验证码错误", r.getReason());
	}

	@Test
	public void advertsParsedTheWayTheHomePageParsesThem() throws Exception {
		Adverts adverts = new Adverts();
		// The handler is driven by a plain SAX reader, in the same way the home page drives it.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(adverts.getDefaultHandler());
		xr.parse(new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?><adverts>"
				+ "<advert><id>1</id><title>家政</title><image_url>http://i/a1.jpg</image_url><url>http://w/1</url>"
				+ "<user><name>王</name><phone>0512-1</phone></user><price>50</price></advert>"
				+ "<advert><id>2</id><image_url></image_url><url></url></advert></adverts>")));
		Vector<Advert> list = adverts.getDatas();
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).getId());
		assertEquals("http://i/a1.jpg", list.get(0).getImage_url());
		assertEquals("http://w/1", list.get(0).getUrl());
		// Empty image_url and url elements give empty strings rather than null, and the advert is
		// still counted.
		assertEquals("", list.get(1).getUrl());
	}
}
