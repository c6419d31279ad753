/*
 * Runs Apache HttpClient requests and only passes on the body of a 200 response. execute is the
 * core: it builds a new client with fixed timeouts for each call, buffers the body, and shuts the
 * client down before returning. doRequest and getDataByteByHttp turn that body into a UTF-8 string
 * or bytes, and turn both non-200 answers and exceptions into a logged null. The location report
 * and the file upload both build their POST through Command.getHttpPost; the location report sends
 * it on a new thread, while the upload sends it on the caller's thread.
 */
package com.alnerio.aclient.smart.util;

import com.alnerio.aclient.smart.loc.AddrItem;
import com.alnerio.aclient.smart.server.Command;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtilities {

	private static final String TAG = "WirelessCity";
	/**
	 * Both timeouts are in milliseconds: 20 s to open the connection, and 30 s of silence allowed
	 * while reading.
	 */
	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	/**
	 * 执行请求, 只有返回200时才有内容, 否则为null
	 */
	static HttpEntity execute(HttpUriRequest request) throws IOException {
		// A new client for each call, so no connection is reused between calls, and each one's
		// connection manager is shut down in the finally block.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			// A 404 or 500, or a 200 with no body, is logged as a warning and gives null instead
			// of an exception; only IOExceptions from the transport reach the caller.
			if (code != 200 || response.getEntity() == null) {
				LogUtil.w(TAG, request.getURI() + " returns " + code);
				return null;
			}
			// Copies the body into memory before the finally block shuts the connection down;
			// without this, the caller would read from a closed stream.
			return new BufferedHttpEntity(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Catches every exception, not only IOException, so callers only ever see a string or null.
	 */
	private static String doRequest(HttpUriRequest request) {
		try {
			HttpEntity entity = execute(request);
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "http error: " + request.getURI(), e);
			return null;
		}
	}

	public static String doHttpPost(HttpPost httpPost) {
		return doRequest(httpPost);
	}

	public static String doHttpGet(HttpGet httpGet) {
		return doRequest(httpGet);
	}

	public static String getDatabyHttp(String url) {
		return doRequest(new HttpGet(url));
	}

	public static byte[] getDataByteByHttp(String url) {
		try {
			HttpEntity entity = execute(new HttpGet(url));
			return entity == null ? null : EntityUtils.toByteArray(entity);
		} catch (Exception e) {
			LogUtil.e(TAG, "http error: " + url, e);
			return null;
		}
	}

	/**
	 * Starts a new unpooled thread on each call and returns it already started, so a caller can
	 * join it.
	 */
	public static Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}

	/**
	 * 上报定位信息
	 */
	public static void sendLocationNetworkInfo(final AddrItem addrItem) {
		// The POST runs off the caller's thread and this method returns at once; the server's
		// answer is not used.
		performOnBackgroundThread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("address", addrItem.getAddress()));
				// The item's x coordinate is sent as longitude and its y coordinate as latitude.
				params.add(new BasicNameValuePair("longitude", String.valueOf(addrItem.getPointx())));
				params.add(new BasicNameValuePair("latitude", String.valueOf(addrItem.getPointy())));
				doHttpPost(Command.getHttpPost(Command.CMD_COMMON_LOCATION_INFO, params));
			}
		});
	}

	/**
	 * 以multipart方式上传文件: 命令参数为文本部分, 文件为"file"部分
	 */
	public static void uploadFile(File file, String fileName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("filename", fileName));
		// Command builds a POST whose entity holds the command fields as a URL-encoded form; that
		// form is parsed back into pairs below.
		HttpPost httpPost = Command.getHttpPost(Command.CMD_FILE_UPLOAD, params);
		try {
			MultipartEntity entity = new MultipartEntity();
			// Each command field becomes a UTF-8 text part, so the multipart body carries the same
			// fields as the normal form post, plus the file.
			for (NameValuePair nvp : URLEncodedUtils.parse(httpPost.getEntity())) {
				entity.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName("UTF-8")));
			}
			entity.addPart("file", new FileBody(file, fileName, "application/octet-stream", null));
			httpPost.setEntity(entity);
		} catch (IOException e) {
			LogUtil.e(TAG, "uploadFile", e);
			return;
		}
		// Runs on the caller's thread and blocks it for up to the timeouts above; the answer is
		// not used.
		doHttpPost(httpPost);
	}
}
