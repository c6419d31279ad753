/*
 * getUrlInputStream encodes the URL, opens an HTTP connection and returns its stream.
 * getUrlContent reads that stream to the end and decodes the bytes as UTF-8, closing the stream in
 * finally even when reading fails. getDefaultHandler returns a fresh SAX handler that does
 * nothing.
 */
package com.alnerio.aclient.smart.square.square_json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析类的基类：从服务器读取数据
 */
public class BaseJson {

	/**
	 * Matches runs of characters outside printable ASCII, 0x21 to 0x7E, so spaces and control
	 * characters are caught too.
	 */
	private static final Pattern RAW = Pattern.compile("[^\\x21-\\x7e]+");

	/** 非 ASCII 字符与空格按 UTF-8 百分号编码后再请求，与 Android 的客户端一样 */
	public static InputStream getUrlInputStream(String urlAddr) throws IOException {
		Matcher raw = RAW.matcher(urlAddr);
		StringBuffer url = new StringBuffer();
		while (raw.find()) {
			// Each run is encoded whole; URLEncoder writes a space as +, which becomes %20, so "a
			// b" turns into "a%20b".
			raw.appendReplacement(url, URLEncoder.encode(raw.group(), "UTF-8").replace("+", "%20"));
		}
		raw.appendTail(url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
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
			// Decoding waits until all bytes are in, so a multibyte character split across two
			// 1024-byte reads stays whole.
			return new String(content.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public DefaultHandler getDefaultHandler() {
		return new DefaultHandler();
	}
}
