package com.alnerio.aclient.smart.square.square_json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析类的基类：从服务器读取数据
 */
public class BaseJson {

	public static InputStream getUrlInputStream(String urlAddr) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlAddr).openConnection();
		return conn.getInputStream();
	}

	public String getUrlContent(String urlAddr) throws IOException {
		InputStream in = getUrlInputStream(urlAddr);
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				content.write(buf, 0, len);
			}
			return new String(content.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public DefaultHandler getDefaultHandler() {
		return new DefaultHandler();
	}
}
