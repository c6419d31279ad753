/*
 * Wraps NetworkUtilities.execute in one lazily created shared instance for GET requests, returning
 * the body as bytes, as a stream over those bytes, or read from a stream as UTF-8 text. A non-200
 * answer gives null in each form.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class Network {

	private static Network network;

	/**
	 * Synchronized so that two threads calling it for the first time still create only one
	 * instance.
	 */
	public static synchronized Network getNetwork(Context context) {
		if (network == null) {
			network = new Network();
		}
		return network;
	}

	/**
	 * GET请求, 非200时返回null
	 */
	public byte[] httpGetUrlAsByte(String url) throws IOException {
		HttpEntity entity = NetworkUtilities.execute(new HttpGet(url));
		// The entity from execute is already buffered, so it can still be read after execute has
		// shut its client down.
		return entity == null ? null : EntityUtils.toByteArray(entity);
	}

	public InputStream httpGetData(String url) throws IOException {
		byte[] data = httpGetUrlAsByte(url);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/**
	 * Reads to the end in 4 KB chunks and decodes once, at the end, so a multibyte character split
	 * across two chunks still decodes correctly. The finally block closes the stream even when
	 * reading fails, so the caller must not use it afterwards.
	 */
	public String getContentStr(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
