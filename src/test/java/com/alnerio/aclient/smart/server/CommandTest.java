/*
 * Checks the form that Command.getHttpPost builds. The form holds the caller's pairs plus the
 * command, product id, device id, mobile number, city id and an MD5 token, posted either to a
 * default service address or to a given one. The helpers read the URL-encoded body back into a map
 * and compute a lowercase hex MD5 to compare with the token.
 */
package com.alnerio.aclient.smart.server;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;

@RunWith(AppTestRunner.class)
public class CommandTest {

	/**
	 * put returns the earlier value, so a name sent twice fails the assert that names it.
	 */
	private static Map<String, String> form(HttpPost post) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (NameValuePair p : URLEncodedUtils.parse(post.getEntity()))
			assertNull("once: " + p.getName(), m.put(p.getName(), p.getValue()));
		return m;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each byte is printed as two lowercase hex digits: %02x keeps the leading zero, so 0x0a
		// gives 0a, and a negative byte such as -1 gives ff.
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	@Test
	public void postFormCarriesTokenAndClientParameters() throws Exception {
		AuthenticationUtil.setAccountData(null);
		WirelessApp app = WirelessApp.getInstance();
		app.setMobileNumber("13800001111");
		WirelessApp.cityId = "320500";
		String dev = app.getDeviceID();

		HttpPost post = Command.getHttpPost("user.ext.info",
				Collections.<NameValuePair>singletonList(new BasicNameValuePair("page", "2")));
		assertEquals("http://res.portal.example/city-service/service", post.getURI().toString());
		Map<String, String> f = form(post);
		assertEquals("2", f.get("page"));
		assertEquals("user.ext.info", f.get("cmd"));
		assertEquals("100", f.get("productid"));
		assertEquals(dev, f.get("deviceid"));
		assertEquals("13800001111", f.get("mobilenum"));
		assertEquals("320500", f.get("cityid"));
		// The token hashes TOKEN, the command, the device id and the product id, joined with no
		// separator and in that order.
		assertEquals(md5(Command.TOKEN + "user.ext.info" + dev + "100"), f.get("token"));

		// the super config goes as the product id 101; a caller's own cityid/mobilenum is not doubled
		List<NameValuePair> own = new ArrayList<NameValuePair>();
		// When the caller supplies cityid and mobilenum, the caller's values are sent instead of
		// the app's, once each, since form() fails on a repeated name.
		own.add(new BasicNameValuePair("cityid", "320582"));
		own.add(new BasicNameValuePair("mobilenum", "13900002222"));
		// The three-argument form posts to the given address instead of the default one.
		post = Command.getHttpPost("http://m.example/s", Command.CMD_CONTROL_GET_SUPER_CONFIG, own);
		assertEquals("http://m.example/s", post.getURI().toString());
		f = form(post);
		assertEquals("101", f.get("productid"));
		// The super-config command switches the product id to 101, and that value also goes into
		// its token.
		assertEquals(md5(Command.TOKEN + Command.CMD_CONTROL_GET_SUPER_CONFIG + dev + "101"), f.get("token"));
		assertEquals("320582", f.get("cityid"));
		assertEquals("13900002222", f.get("mobilenum"));
	}
}
