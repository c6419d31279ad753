/*
 * Shared static helpers. They give an MD5 hex string for cache file names, percent-encode
 * non-ASCII characters in URLs, compare version strings number by number, format and parse dates
 * in fixed patterns, and check network, storage and speech support through platform services. The
 * parsers return null instead of throwing. The network checks use the connectivity service of the
 * application instance.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.speech.RecognizerIntent;

import com.alnerio.aclient.smart.main.WirelessApp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FunctionUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String PARA_DATE_FORMAT = "yyyyMMdd";
	private static final String CHINESE_DATE_FORMAT = "yyyy年M月d日";

	/**
	 * 32位小写MD5
	 */
	public static String EncoderByMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0-255 and written as two hex digits, giving 32
				// characters; byte 0x0a becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 对地址中的中文和空格编码
	 */
	public static String changeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Only characters above ASCII and spaces are encoded, each one alone, so '/', '?' and
			// '&' keep their meaning. A Chinese character becomes three %XX groups of its UTF-8
			// bytes. URLEncoder writes a space as '+', which is replaced, so "a b" becomes
			// "a%20b".
			if (c > 127 || c == ' ') {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 比较版本号: 1 newVersion比curVersion新, 0 相同, -1 旧
	 */
	public static int checkVersion(String curVersion, String newVersion) {
		// String.valueOf turns null into "null". Its one part has no digits and counts as 0, so
		// null acts as version 0.
		String[] cur = String.valueOf(curVersion).split("\\.");
		String[] nv = String.valueOf(newVersion).split("\\.");
		// Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so "1.10"
		// is newer than "1.9".
		for (int i = 0; i < Math.max(cur.length, nv.length); i++) {
			int c = i < cur.length ? versionPart(cur[i]) : 0;
			int n = i < nv.length ? versionPart(nv[i]) : 0;
			if (n != c) {
				return n > c ? 1 : -1;
			}
		}
		return 0;
	}

	private static int versionPart(String part) {
		// Non-digits are dropped within a part, so "3b" counts as 3 and "rc" as 0. A part too long
		// for an int makes parseInt throw NumberFormatException.
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/**
	 * 取出字符串中的数字, 如 "42.jpg" 得 "42"
	 */
	public static String formatNumberStr(String str) {
		return str.replaceAll("\\D", "");
	}

	public static String getDateString(Date date) {
		return getDateString(date, DATE_FORMAT);
	}

	public static String getDateString(Date date, String format) {
		// A new formatter on every call means no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads. Output uses the default time zone and locale.
		return date == null ? null : new SimpleDateFormat(format).format(date);
	}

	public static String getParaDateString(Date date) {
		return getDateString(date, PARA_DATE_FORMAT);
	}

	public static String getTimeString(Date date) {
		return getDateString(date, DATE_TIME_FORMAT);
	}

	public static Date parseDate(String str) {
		return parse(str, DATE_FORMAT);
	}

	public static Date parseTime(String str) {
		return parse(str, TIME_FORMAT);
	}

	public static Date parseDateTime(String str) {
		return parse(str, DATE_TIME_FORMAT);
	}

	public static Date parseParaDate(String str) {
		return parse(str, PARA_DATE_FORMAT);
	}

	public static Date parseChineseDate(String str) {
		return parse(str, CHINESE_DATE_FORMAT);
	}

	private static Date parse(String str, String format) {
		try {
			// Null input (trim throws), text that does not match, and every other exception give
			// null. Parsing is lenient by default, so out-of-range fields roll over, and text
			// after the pattern is ignored.
			return new SimpleDateFormat(format).parse(str.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isSameDay(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		// Year and day of year are compared in the default time zone, so two times on one local
		// calendar day match.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * date距现在是否已超过minutes分钟
	 */
	public static boolean isOverTime(Date date, int minutes) {
		// Multiplying by a long keeps large minute counts from overflowing int. A date in the
		// future gives false.
		return System.currentTimeMillis() - date.getTime() > minutes * 60000L;
	}

	/**
	 * now与last相差是否在minutes分钟之内
	 */
	public static boolean isWithinMinutes(Calendar now, Calendar last, int minutes) {
		return now.getTimeInMillis() - last.getTimeInMillis() < minutes * 60000L;
	}

	public static boolean isMobileNumber(String num) {
		// matches needs the whole string, so the number must be exactly eleven digits starting
		// with 1.
		return num != null && num.matches("1\\d{10}");
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否使用手机网络(非WIFI)
	 */
	public static boolean is3GNetwork() {
		NetworkInfo info = getActiveNetwork();
		// Only the active network's type is checked; with no active network the result is false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) WirelessApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 是否支持语音识别
	 */
	public static boolean isSportVoice(Context context) {
		// True when at least one installed activity handles the speech recognition intent.
		return context.getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() > 0;
	}

	/**
	 * 打开安装包
	 */
	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Android requires NEW_TASK when starting an activity from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
