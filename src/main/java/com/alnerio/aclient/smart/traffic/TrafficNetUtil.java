/*
 * Client-side helpers that ask a server for train, subway, coach and module listings and turn its
 * JSON replies into model objects. Most methods put query values into a name/value list, pass it
 * with a command string to Command.getHttpPost, send it through NetworkUtilities.doHttpPost, and
 * then walk a JSON array whose elements each wrap one record in a named object. Two further
 * helpers fetch a URL over HttpURLConnection and return the raw body squeezed into one line. All
 * methods are static and share no state. Failures are caught rather than thrown, so callers learn
 * of them only through null, short lists or unfilled output lists.
 */
package com.alnerio.aclient.smart.traffic;

import android.text.TextUtils;
import android.util.Log;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.ui.traffic.CarQueryActivity;
import com.alnerio.aclient.smart.ui.traffic.CarRetActivity;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.BufferedReader;
import java.io.DataOutputStream;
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

public class TrafficNetUtil {

	/**
	 * Fetches a URL with GET and returns the body as one line with all whitespace and &nbsp;
	 * removed, or null on failure or a non-200 status.
	 */
	public static String getInfoByGET(String istr) {
		// Declared outside the try block so the finally block can close whatever was opened before
		// a failure.
		BufferedReader reader = null;
		String result = null;
		InputStream is = null;
		HttpURLConnection urlConn = null;

		try {

			URL myurl = new URL(istr);
			urlConn = (HttpURLConnection) myurl.openConnection();
			// This bounds only the connect phase; no read timeout is set, so a server that accepts
			// the connection but stalls keeps the read loop waiting.
			urlConn.setConnectTimeout(10 * 1000);
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Accept-Language", "zh-cn");

			urlConn.setRequestMethod("GET");
			
			urlConn.connect();

			// Any status other than 200 skips reading entirely and leaves result null.
			if (urlConn.getResponseCode() == 200) {
				is = urlConn.getInputStream();
				// No charset is given, so the platform default charset decodes the bytes.
				reader = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line = "";

				// readLine drops line terminators, so lines are joined directly: a body of
				// "ab\ncd" becomes "abcd".
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				result = buffer.toString();
				// &nbsp; entities are removed before the whitespace pass, so the spaces around
				// them are removed as well.
				result = result.replace("&nbsp;", "");

				// The \s* alternative also matches the empty string, and replacing that with ""
				// changes nothing, so the net effect is to delete every whitespace run: "08 : 30"
				// becomes "08:30".
				result = result.replaceAll("\\s*|\t|\r|\n", "");
			}
		} catch (Exception e) {
			result = null;
			Log.v("WirelessCity", "getInfoByGET", e);
		} finally {
			// Close errors are ignored; disconnect sits outside this inner try, so it still runs
			// if a close throws.
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception ef) {
			}
			if (urlConn != null) {
				// 断开连接
				urlConn.disconnect();
			}
		}

		return result;
	}

	/**
	 * POSTs path as the raw request body and returns the response with &nbsp; and all whitespace
	 * removed, or null on any exception. The status code is not checked; for error statuses
	 * HttpURLConnection.getInputStream throws, which lands in the catch and leaves result null.
	 */
	public static String getInfoByPost(String istr, String path) {
		String result = null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			URL url = new URL(istr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			// setDoOutput must be true before getOutputStream is called, otherwise
			// HttpURLConnection rejects the request body.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Accept-Language", "zh-cn");

			connection.connect();

			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			// writeBytes sends only the low eight bits of each char, so only characters below 256
			// reach the server unchanged.
			dos.writeBytes(path);
			dos.flush();
			// The body is flushed and closed before getInputStream, so the whole request is sent
			// before the response is read.
			dos.close();

			in = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			result = buffer.toString();

			result = result.replace("&nbsp;", "");

			result = result.replaceAll("\\s*|\t|\r|\n", "");
		} catch (Exception e) {
			Log.v("WirelessCity", "getInfoByPost", e);
		} finally {

			try {
				if (reader != null) {
					reader.close();
				}

				if (in != null) {
					in.close();
				}
			} catch (Exception e) {

			}

			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Sends query type 0 with a train id and builds one TrainNum per returned record from its id,
	 * type, d_Time and station fields. Returns null instead of an empty list when nothing is
	 * parsed.
	 */
	public static List<TrainNum> getTrainNums(String url, String trainid) {
		List<TrainNum> ltnum = new ArrayList<TrainNum>();
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("searchtraintype", String
					.valueOf(0)));
			list.add(new BasicNameValuePair("trainid", trainid));
			HttpPost httpPost = Command.getHttpPost(url, "traffic.train", list);
			String res = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("traffic", "getTrainNums" + res);
			// TextUtils.isEmpty is true for both null and "", so a missing response skips parsing
			// and ends as null below.
			if (!TextUtils.isEmpty(res)) {
				JSONArray ja = new JSONArray(res);
				final int jsize = ja.length();
				for (int i = 0; i < jsize; i++) {
					JSONObject o = ja.getJSONObject(i);
					// Each array element wraps its record in a TrainInfo object; a missing key
					// makes getJSONObject or getString throw, which stops the loop but keeps the
					// items already added.
					JSONObject ob = o.getJSONObject("TrainInfo");
					ltnum.add(new TrainNum(ob.getString("id"), ob
							.getString("type"), ob.getString("d_Time"), ob
							.getString("station")));
				}
			}
		} catch (Exception e) {
			Log.v("WirelessCity", "getTrainNums", e);
		}
		// An empty result becomes null, so callers must null-check rather than test for an empty
		// list.
		if (ltnum.size() <= 0)
			ltnum = null;
		return ltnum;
	}

	/**
	 * Runs one of two train queries chosen by searchkind and maps each TrainInfo record onto a
	 * TrainItem. Results are null when the response is empty, unparsable before the first item, or
	 * searchkind is unsupported.
	 */
	public static List<TrainItem> getTrainDetialNums(String url, int searchkind,
			String trainid, String start, String end) {
		List<TrainItem> lti = new ArrayList<TrainItem>();
		String res = "";
		try {
			// Only kinds 1 and 3 send a request; any other value leaves res as "", so the method
			// returns null. Kind 3 also sends the start and end station names.
			if (searchkind == 1) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("searchtraintype", String
						.valueOf(1)));
				list.add(new BasicNameValuePair("trainid", trainid));
				HttpPost httpPost = Command.getHttpPost(url, "traffic.train",
						list);
				res = NetworkUtilities.doHttpPost(httpPost);
			} else if (searchkind == 3) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("searchtraintype", String
						.valueOf(3)));
				list.add(new BasicNameValuePair("trainstations", start));
				list.add(new BasicNameValuePair("trainstatione", end));
				list.add(new BasicNameValuePair("trainid", trainid));
				HttpPost httpPost = Command.getHttpPost(url, "traffic.train",
						list);
				res = NetworkUtilities.doHttpPost(httpPost);
			}
			LogUtil.v("traffic", "getTrainDetialNums" + res);
			if (!TextUtils.isEmpty(res)) {
				JSONArray ja = new JSONArray(res);
				final int jsize = ja.length();
				for (int i = 0; i < jsize; i++) {
					JSONObject o = ja.getJSONObject(i);
					JSONObject ob = o.getJSONObject("TrainInfo");
					TrainItem tItem = new TrainItem();
					tItem.setArriveTime(ob.getString("a_Time"));
					// getInt fails if s_No or day is neither a number nor a numeric string, which
					// ends parsing at that record with earlier records kept.
					tItem.setStationNum(ob.getInt("s_No"));
					tItem.setDate(ob.getInt("day"));
					tItem.setLeaveTime(ob.getString("d_Time"));
					tItem.setMileage(ob.getString("distance"));
					tItem.setTrainNum(ob.getString("id"));
					tItem.setTrainType(ob.getString("type"));
					tItem.setHardSeatPrice(ob.getString("p1"));
					tItem.setHardSleeperPrice(ob.getString("p2"));
					tItem.setSoftSeatPrice(ob.getString("p3"));
					tItem.setSoftSleeperPrice(ob.getString("p4"));
					tItem.setSp5(ob.getString("p5"));
					tItem.setSp6(ob.getString("p6"));
					tItem.setStationName(ob.getString("station"));
					lti.add(tItem);
				}
			}
		} catch (Exception e) {
			Log.v("WirelessCity", "getTrainDetialNums", e);
		}
		if (lti.size() <= 0)
			lti = null;
		return lti;
	}

	/**
	 * Sends query type 2 with start and end stations and fills one StationInfo with outbound
	 * (GotoTrainInfo) and return (BackTrainInfo) trains.
	 */
	public static StationInfo getTrain2Stations(String istr, String start,
			String end) {
		StationInfo lsi = new StationInfo();
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("searchtraintype", String
					.valueOf(2)));
			list.add(new BasicNameValuePair("trainstations", start));
			list.add(new BasicNameValuePair("trainstatione", end));
			HttpPost httpPost = Command.getHttpPost(istr, "traffic.train", list);
			String res = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("traffic", "getTrain2Stations" + res);
			if (!TextUtils.isEmpty(res)) {
				// Unlike the other train queries, this reply is a single object, with both trip
				// lists under StationToStationInfo.
				JSONObject ob = new JSONObject(res);
				ob = ob.getJSONObject("StationToStationInfo");
				JSONArray go = ob.getJSONArray("GotoTrainInfo");
				final int gsize = go.length();
				for (int i = 0; i < gsize; i++) {
					JSONObject o = go.getJSONObject(i);
					JSONObject obj = o.getJSONObject("TrainInfo");
					StationInfo.StationItem sItem = new StationInfo.StationItem();
					sItem.setsStation(obj.getString("stationS"));
					sItem.seteStation(obj.getString("stationE"));
					sItem.setsTime(obj.getString("timeS"));
					sItem.seteTime(obj.getString("timeE"));
					sItem.setTrainId(obj.getString("id"));
					sItem.setTrType(obj.getString("type"));
					sItem.setDay(obj.getInt("day"));
					lsi.addGoTrainInfo(sItem);
				}

				// BackTrainInfo is read only after every outbound item is added; if it is missing,
				// the exception leaves the outbound items in place and the method still returns
				// them.
				JSONArray bo = ob.getJSONArray("BackTrainInfo");
				final int bsize = bo.length();
				for (int i = 0; i < bsize; i++) {
					JSONObject o = bo.getJSONObject(i);
					JSONObject obj = o.getJSONObject("TrainInfo");
					StationInfo.StationItem bItem = new StationInfo.StationItem();
					bItem.setsStation(obj.getString("stationS"));
					bItem.seteStation(obj.getString("stationE"));
					bItem.setsTime(obj.getString("timeS"));
					bItem.seteTime(obj.getString("timeE"));
					bItem.setTrainId(obj.getString("id"));
					bItem.setTrType(obj.getString("type"));
					bItem.setDay(obj.getInt("day"));
					lsi.addBackTrainInfo(bItem);
				}

			}
		} catch (Exception e) {
			Log.v("WirelessCity", "getTrain2Stations", e);
		}
		// Null only when both lists are empty; a result with outbound trains and no return trains
		// is still returned.
		if (lsi.goTrainInfoListSize() <= 0 && lsi.backTrainInfoListSize() <= 0)
			lsi = null;
		return lsi;
	}

	/**
	 * Requests the module list below tkind for a city and maps each ModuleInfo record onto a
	 * TrafficInfo. Exceptions are dropped without logging.
	 */
	public static List<TrafficInfo> getTrafficInfos(String istr, String tkind,
			String path) {
		List<TrafficInfo> trafficInfos = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("parentid", tkind));
			list.add(new BasicNameValuePair("city", path));
			HttpPost httpPost = Command.getHttpPost(istr, "control.module.sub",
					list);
			String res = NetworkUtilities.doHttpPost(httpPost);
			Log.v("WirelessCity", "getTrafficInfos" + res);
			// The list is created only once a non-empty response arrives, so a null or "" response
			// yields null, while an unparsable or failing one yields an empty or partial list
			// instead.
			if (!TextUtils.isEmpty(res)) {
				trafficInfos = new ArrayList<TrafficInfo>();
				JSONArray array = new JSONArray(res);
				final int gsize = array.length();
				for (int i = 0; i < gsize; i++) {
					JSONObject obj = array.getJSONObject(i);
					obj = obj.getJSONObject("ModuleInfo");
					TrafficInfo sItem = new TrafficInfo();
					// isNull is true for both a missing key and a JSON null, so absent fields are
					// skipped and keep whatever TrafficInfo holds by default.
					if (!obj.isNull("type")) {
						sItem.setType(obj.getInt("type"));
					}
					if (!obj.isNull("id")) {
						sItem.setId(obj.getInt("id"));
					}
					if (!obj.isNull("name")) {
						sItem.setName(obj.getString("name"));
					}
					if (!obj.isNull("key")) {
						sItem.setKey(obj.getString("key"));
					}
					if (!obj.isNull("iconUrl")) {
						sItem.setIconUrl(obj.getString("iconUrl"));
					}
					if (!obj.isNull("needClientVer")) {
						sItem.setNeedClientVersion(obj
								.getString("needClientVer"));
					}
					if (!obj.isNull("options")) {
						sItem.setOptions(obj.getInt("options"));
					}
					if (!obj.isNull("param_a")) {
						sItem.setParameter_a(obj.getString("param_a"));
					}
					trafficInfos.add(sItem);
				}
			}
		} catch (Exception e) {
		}
		return trafficInfos;
	}

	/**
	 * Requests the stations of one subway line in a city and maps each SubwayInfo record onto an
	 * SStationItem. It follows the same null rules as getTrafficInfos: null for an empty response,
	 * empty or partial list on a parse failure.
	 */
	public static List<SStationItem> getSubwayInfos(String istr,
			String subwaylineid, String path) {
		List<SStationItem> trafficInfos = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("subwaylineid", subwaylineid));
			list.add(new BasicNameValuePair("city", path));
			HttpPost httpPost = Command.getHttpPost(istr,
					"traffic.subway.list", list);
			String res = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("WirelessCity", "getSubwayInfos" + res);
			if (!TextUtils.isEmpty(res)) {
				trafficInfos = new ArrayList<SStationItem>();
				JSONArray array = new JSONArray(res);
				final int gsize = array.length();
				for (int i = 0; i < gsize; i++) {
					JSONObject obj = array.getJSONObject(i);
					obj = obj.getJSONObject("SubwayInfo");
					SStationItem sItem = new SStationItem();
					if (!obj.isNull("cityId")) {
						sItem.setCityId(obj.getString("cityId"));
					}
					if (!obj.isNull("lineId")) {
						sItem.setLineId(obj.getString("lineId"));
					}
					if (!obj.isNull("stationId")) {
						sItem.setStationId(obj.getInt("stationId"));
					}
					if (!obj.isNull("backStationId")) {
						sItem.setBackStationId(obj.getInt("backStationId"));
					}
					if (!obj.isNull("startTime")) {
						sItem.setStartTime(obj.getString("startTime"));
					}
					if (!obj.isNull("endTime")) {
						sItem.setEndTime(obj.getString("endTime"));
					}
					if (!obj.isNull("backStartTime")) {
						sItem.setBackStartTime(obj.getString("backStartTime"));
					}
					if (!obj.isNull("backEndTime")) {
						sItem.setBackEndTime(obj.getString("backEndTime"));
					}
					if (!obj.isNull("stationName")) {
						sItem.setStationName(obj.getString("stationName"));
					}
					trafficInfos.add(sItem);
				}
			}
		} catch (Exception e) {
		}
		return trafficInfos;
	}

	/**
	 * Requests details for one named station on a subway line and builds a SubSItem from the first
	 * SubwayInfo record only.
	 */
	public static SubSItem getSubwayStationInfo(String istr,
			String subwaylineid, String station, String path) {
		SubSItem sItem = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("subwaylineid", subwaylineid));
			list.add(new BasicNameValuePair("city", path));
			list.add(new BasicNameValuePair("stationname", station));
			HttpPost httpPost = Command.getHttpPost(istr,
					"traffic.subway.station", list);
			String res = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("WirelessCity", "getSubwayStationInfo" + res);
			if (!TextUtils.isEmpty(res)) {
				JSONArray array = new JSONArray(res);
				// An empty array leaves sItem null; any records after the first are ignored.
				if (array.length() > 0) {
					sItem = new SubSItem();
					JSONObject obj = array.getJSONObject(0);
					obj = obj.getJSONObject("SubwayInfo");
					if (!obj.isNull("cityId")) {
						sItem.setCityId(obj.getString("cityId"));
					}
					if (!obj.isNull("lineId")) {
						sItem.setLineId(obj.getString("lineId"));
					}
					if (!obj.isNull("stationId")) {
						sItem.setStationId(obj.getInt("stationId"));
					}
					if (!obj.isNull("backStationId")) {
						sItem.setBackStationId(obj.getInt("backStationId"));
					}
					if (!obj.isNull("startTime")) {
						sItem.setStartTime(obj.getString("startTime"));
					}
					if (!obj.isNull("endTime")) {
						sItem.setEndTime(obj.getString("endTime"));
					}
					if (!obj.isNull("backStartTime")) {
						sItem.setBackStartTime(obj.getString("backStartTime"));
					}
					if (!obj.isNull("backEndTime")) {
						sItem.setBackEndTime(obj.getString("backEndTime"));
					}
					if (!obj.isNull("stationName")) {
						sItem.setStationName(obj.getString("stationName"));
					}
					if (!obj.isNull("desc")) {
						sItem.setDesc(obj.getString("desc"));
					}
					if (!obj.isNull("busLine")) {
						sItem.setBusLine(obj.getString("busLine"));
					}
					// Always holds exactly eight entries, with "" for an absent exit, so index i-1
					// stays tied to exit_i: if only exit_2 is present the list is ["", value, "",
					// "", "", "", "", ""].
					List<String> exit = new ArrayList<String>();
					for (int i = 1; i < 9; i++) {
						if (!obj.isNull("exit_" + i)) {
							exit.add(obj.getString("exit_" + i));
						} else {
							exit.add("");
						}
					}
					sItem.setExit(exit);
				}
			}
		} catch (Exception e) {
			// Any failure discards the partly filled item, so callers get either a complete object
			// or null.
			sItem = null;
		}
		return sItem;
	}

	
	/**
	 * Fills the three caller-supplied lists with the area, departure-station groups and date
	 * choices for a coach search in a city. The lists are appended to, not cleared, so calling
	 * twice with the same lists duplicates entries. The result is false only on the null check
	 * below; empty or failed responses still return true.
	 */
	public static boolean getCocahParamData(String istr, String wcityid,
			List<CarQueryActivity.AreaItem> lsAreaItems,
			List<CarQueryActivity.DateItem> lsDateItems,
			List<CarQueryActivity.Stations> lsStations) {
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("city", wcityid));
			HttpPost httpPost = Command.getHttpPost(istr,
					"traffic.coach.search.param", list);
			String res = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("WirelessCity", "COACH_PARAM=" + res);
			if (!TextUtils.isEmpty(res)) {
				JSONObject oj = new JSONObject(res);
				JSONObject aobj = null;
				aobj = oj.getJSONObject("CoachParam");
				if (aobj == null)
					return false;
				// Each of the three sections is optional; a missing or null key leaves its list
				// unchanged.
				if (!aobj.isNull("areaItems")) {
					JSONArray arj = aobj.getJSONArray("areaItems");
					for (int i = 0; i < arj.length(); i++) {
						JSONObject arbj = arj.getJSONObject(i);
						arbj = arbj.getJSONObject("CoachAreaItem");
						String arname = arbj.getString("name");
						String arvalue = arbj.getString("value");
						// The constructor takes value first and the display name second, the
						// reverse of the order in which they are read.
						lsAreaItems.add(new CarQueryActivity.AreaItem(arvalue,
								arname));
					}
				}
				if (!aobj.isNull("stations")) {
					JSONArray ssj = aobj.getJSONArray("stations");
					for (int i = 0; i < ssj.length(); i++) {
						JSONObject ssbj = ssj.getJSONObject(i);
						ssbj = ssbj.getJSONObject("CoachStations");
						String gc = ssbj.getString("groupcode");
						// Each CoachStations group gets its own inner list of stations, stored
						// with its groupcode.
						List<CarQueryActivity.StationItem> lssItems = new ArrayList<CarQueryActivity.StationItem>();
						JSONArray jss = ssbj.getJSONArray("stationItems");
						for (int j = 0; j < jss.length(); j++) {
							JSONObject csss = jss.getJSONObject(j);
							csss = csss.getJSONObject("CoachStationItem");
							String ssname = csss.getString("name");
							String sval = csss.getString("value");
							lssItems.add(new CarQueryActivity.StationItem(sval,
									ssname));
						}
						lsStations
								.add(new CarQueryActivity.Stations(gc, lssItems));
					}
				}
				// Dates are read last, so if an earlier section throws, lsDateItems stays unfilled
				// while the lists before it keep their entries.
				if (!aobj.isNull("dateItems")) {
					JSONArray arj = aobj.getJSONArray("dateItems");
					for (int i = 0; i < arj.length(); i++) {
						JSONObject dbj = arj.getJSONObject(i);
						dbj = dbj.getJSONObject("CoachDateItem");
						String arname = dbj.getString("time");
						String arvalue = dbj.getString("value");
						lsDateItems.add(new CarQueryActivity.DateItem(arvalue,
								arname));
					}
				}
			}
		} catch (Exception e) {
			// The exception is logged and control falls through to return true, so a failure shows
			// up only as lists that were not filled.
			LogUtil.e("WirelessCity", "Cocah", e);
		}
		return true;
	}

	/**
	 * Runs a coach search for the given station, area, date and destination and maps each
	 * CoachResult record onto a CarItem.
	 */
	public static List<CarRetActivity.CarItem> getCocahResult(String istr, String wcityid,
			String dstname, String area, String station, String date) {
		List<CarRetActivity.CarItem> carItems = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("city", wcityid));
			list.add(new BasicNameValuePair("station", station));
			list.add(new BasicNameValuePair("area", area));
			list.add(new BasicNameValuePair("date", date));
			list.add(new BasicNameValuePair("dstname", dstname));
			HttpPost httpPost = Command.getHttpPost(istr,
					"traffic.coach.search.result", list);
			String res = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("WirelessCity", "COACH_RESULT=" + res);
			// Null for an empty response; once parsing starts, a failure returns the empty or
			// partial list built so far.
			if (!TextUtils.isEmpty(res)) {
				carItems = new ArrayList<CarRetActivity.CarItem>();
				JSONArray array = new JSONArray(res);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					obj = obj.getJSONObject("CoachResult");
					// Every field is read with getString, which throws when a key is missing, so
					// one incomplete record ends the loop at that point.
					String oris = obj.getString("oriStation");
					String dstName = obj.getString("dstName");
					String startTime = obj.getString("startTime");
					String carType = obj.getString("carType");
					String ticketPrice = obj.getString("ticketPrice");
					String seatCount = obj.getString("seatCount");
					String ticketRemain = obj.getString("ticketRemain");
					String dstStation = obj.getString("dstStation");
					// The constructor arguments follow the read order above; reordering either
					// side swaps the values shown for each trip.
					carItems.add(new CarRetActivity.CarItem(oris, dstName, startTime, carType,
							ticketPrice, seatCount, ticketRemain, dstStation));
				}
			}
		} catch (Exception e) {
			LogUtil.e("WirelessCity", "getCocahResult",e);
		}
		return carItems;
	}
}
