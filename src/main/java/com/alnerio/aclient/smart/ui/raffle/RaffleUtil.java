/*
 * Fetches lottery data from a server, parses the JSON into RaffleItem and RdetialItem lists, and
 * downloads text or images over HTTP GET. getRaffleItems and getDetialRaffle build a POST through
 * Command.getHttpPost and send it with NetworkUtilities.doHttpPost. getDatabyHttp reads a GET
 * response into a string and reports failures to the Handler given at construction.
 * getScaleImageFromSever reads the image bytes through getBytes and decodes them at a reduced
 * size. Exceptions are logged and not rethrown, so callers see null, an empty string or a partly
 * filled list.
 */
package com.alnerio.aclient.smart.ui.raffle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RaffleUtil
{
	/**
	 * Message code sent to mHandler when getDatabyHttp fails with an exception.
	 */
	public static final int ERROR_MSG = -1;
	/**
	 * Prefix for icon addresses; getRaffleItems appends the item id and ".png".
	 */
	String base_url = "http://res.lottery.example/WirelessSZ/lottery/";
	/** 消息处理对象 */
	private Handler mHandler;

	public RaffleUtil(Handler myHandler)
	{
		mHandler = myHandler;
	}

	public List<RaffleItem> getRaffleItems(String url, String cmd, String type)
	{
		// Stays null when the response is empty; once parsing has started, an exception leaves the
		// items added so far in the returned list.
		List<RaffleItem> lrList = null;
		try
		{
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("species", type));
			HttpPost httpPost = Command.getHttpPost(url, cmd, list);
			String src = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.d("DEV", src);
			if (!TextUtils.isEmpty(src))
			{
				lrList = new ArrayList<RaffleItem>();
				JSONArray jo = new JSONArray(src);
				for (int i = 0; i < jo.length(); i++)
				{
					JSONObject object = jo.getJSONObject(i);
					if (object != null)
					{
						RaffleItem rItem = new RaffleItem();
						if (!object.isNull("id"))
						{
							rItem.setId(object.getInt("id"));
						}
						if (!object.isNull("name"))
						{
							rItem.setName(object.getString("name"));
						}
						if (!object.isNull("date"))
						{
							rItem.setDate(object.getString("date"));
						}
						if (!object.isNull("session"))
						{
							rItem.setSession(object.getString("session"));
						}
						if (!object.isNull("number"))
						{
							rItem.setNumber(object.getString("number"));
						}
						// The icon address is built even when "id" is absent, so it then uses
						// whatever getId returns.
						rItem.setIconUrl(base_url + rItem.getId() + ".png");
						lrList.add(rItem);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("WirelessCity", "getRaffleItems", e);
		}

		return lrList;
	}

	public List<RdetialItem> getDetialRaffle(String url, String id)
	{
		List<RdetialItem> llList = null;
		try
		{
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("lotterytype", id));
			HttpPost httpPost = Command.getHttpPost(url, "lottery.by.type", list);
			String src = NetworkUtilities.doHttpPost(httpPost);
			if (!TextUtils.isEmpty(src))
			{
				llList = new ArrayList<RdetialItem>();
				JSONObject jo = new JSONObject(src);
				// The three arrays are parallel: index i of date, session and number together make
				// up one RdetialItem.
				if (!jo.isNull("date") && !jo.isNull("session") && !jo.isNull("number"))
				{
					JSONArray jd = jo.getJSONArray("date");
					JSONArray js = jo.getJSONArray("session");
					JSONArray jn = jo.getJSONArray("number");
					// The count comes from the date array; if session or number is shorter,
					// getString throws and the list keeps only the earlier rows, e.g. 3 dates and
					// 2 numbers give 2 items.
					for (int i = 0; i < jd.length(); i++)
					{
						RdetialItem lrList = new RdetialItem();
						lrList.setDate(jd.getString(i));
						lrList.setNumber(jn.getString(i));
						lrList.setSession(js.getString(i));
						llList.add(lrList);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("WirelessCity", "getDetialRaffle", e);
		}
		return llList;
	}

	public String getDatabyHttp(String url)
	{
		int status = 0;
		String data = "";
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			URL myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(10 * 1000); // 超时为10秒
			conn.setRequestMethod("GET");
			conn.connect();
			status = conn.getResponseCode();
			// Any other status returns "" without a handler message; only exceptions notify
			// mHandler.
			if (status == 200)
			{
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null)
				{
					// readLine drops line breaks, so multi-line bodies are joined with no
					// separator.
					buffer.append(line);
				}
				data = buffer.toString();
			}
		}
		catch (Exception e)
		{
			mHandler.sendMessage(mHandler.obtainMessage(ERROR_MSG, "数据加载失败！"));
			Log.e("WirelessCity", "getDatabyHttp", e);
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (conn != null)
				{
					conn.disconnect();
				}
			}
			catch (Exception e2)
			{
			}
		}
		return data;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1; the caller keeps
	 * ownership of the stream and must close it.
	 */
	public byte[] getBytes(InputStream is) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len;
		byte[] b = new byte[1024];

		while ((len = is.read(b, 0, 1024)) != -1)
		{
			baos.write(b, 0, len);
			baos.flush();
		}
		return baos.toByteArray();
	}

	public Bitmap getScaleImageFromSever(String url)
	{
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;

		try
		{
			if (TextUtils.isEmpty(url))
				return null;
			URL myurl = new URL(url);
			conn = (HttpURLConnection) myurl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);// 10秒超时
			conn.connect();

			if (conn.getResponseCode() == 200)
			{
				is = conn.getInputStream();

				byte bt[] = getBytes(is);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, this pass only fills the size fields in options and
				// yields no bitmap.
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
				options.inJustDecodeBounds = false;
				int be = 1;
				// The sample size depends on the downloaded byte count, not on the pixel size: a
				// 300 KB file of 800x600 decodes at 400x300, and a 150 KB file decodes at full
				// size.
				if (bt.length > 200 * 1024)
					be = 2;
				options.inSampleSize = be;
				bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
			}
		}
		catch (Exception e)
		{
			Log.e("WirelessCity", "getScaleImageFromSever", e);
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
				conn.disconnect();
			}
			catch (Exception e2)
			{
			}
		}
		return bitmap;
	}
}
