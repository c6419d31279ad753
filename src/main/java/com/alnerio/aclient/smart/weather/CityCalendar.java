/*
 * Holds everything shown for one calendar day as a plain mutable bean. It carries a Date, several
 * lunar-date strings, the suitable and not-suitable entries, festival and solar-term strings, ten
 * desc strings, a display string and an int color. Callers fill it through the setters. The fields
 * are package-private, so same-package code such as CityMonth.toString also reads dateDisplay
 * directly. toJSONString flattens the bean into newline-separated name:value lines for output.
 */
package com.alnerio.aclient.smart.weather;

import android.text.TextUtils;

import com.alnerio.aclient.smart.util.FunctionUtil;

import java.util.Date;

public class CityCalendar {
	/**
	 * Fixed name string for this type; nothing in this class reads it.
	 */
	public static final String KEY = "CityCalendar";
	/**
	 * The only field formatted before output: toJSONString passes it through
	 * FunctionUtil.getParaDateString instead of concatenating it as is.
	 */
	Date sunDate;// 日期
	// 阴历日期
	String nongMonthDate;// 农历年月日
	String nongYearChs;// 农历年ChsStr
	String nongMonthChs;// 农历月ChsStr
	String nongDateChs;// 农历日ChsStr
	String nongMonthNum;// 农历月Num
	String nongDateNum;// 农历日Num
	String totem;// 图腾属相

	String suitable;// 宜
	String notSuitable;// 忌
	// 阳历节日、
	String sunFestival;
	String nongFestival;
	// 农历节气
	String jieqi;
	/**
	 * Ten parallel description strings with no structure of their own; they differ only in how
	 * toJSONString writes them.
	 */
	String descA;
	String descB;
	String descC;
	String descD;
	String descE;
	String descF;
	String descG;
	String descH;
	String descI;
	String descJ;

	/**
	 * Package-private so that CityMonth.toString can list each day by this string without calling
	 * the getter.
	 */
	String dateDisplay;// 显示用的日期字符串
	/**
	 * Starts at 1 rather than 0, so a bean whose color is never set still reports 1, while every
	 * other field starts null.
	 */
	int color = 1;// 日期以及背景图片的颜色

	public CityCalendar() {
		super();
	}

	public Date getSunDate() {
		return sunDate;
	}

	public void setSunDate(Date sunDate) {
		this.sunDate = sunDate;
	}

	public String getNongMonthDate() {
		return nongMonthDate;
	}

	public void setNongMonthDate(String nongMonthDate) {
		this.nongMonthDate = nongMonthDate;
	}

	public String getNongYearChs() {
		return nongYearChs;
	}

	public void setNongYearChs(String nongYearChs) {
		this.nongYearChs = nongYearChs;
	}

	public String getNongMonthChs() {
		return nongMonthChs;
	}

	public void setNongMonthChs(String nongMonthChs) {
		this.nongMonthChs = nongMonthChs;
	}

	public String getNongDateChs() {
		return nongDateChs;
	}

	public void setNongDateChs(String nongDateChs) {
		this.nongDateChs = nongDateChs;
	}

	public String getTotem() {
		return totem;
	}

	public void setTotem(String totem) {
		this.totem = totem;
	}

	public String getNongMonthNum() {
		return nongMonthNum;
	}

	public void setNongMonthNum(String nongMonthNum) {
		this.nongMonthNum = nongMonthNum;
	}

	public String getNongDateNum() {
		return nongDateNum;
	}

	public void setNongDateNum(String nongDateNum) {
		this.nongDateNum = nongDateNum;
	}

	public String getSuitable() {
		return suitable;
	}

	public void setSuitable(String suitable) {
		this.suitable = suitable;
	}

	public String getNotSuitable() {
		return notSuitable;
	}

	public void setNotSuitable(String notSuitable) {
		this.notSuitable = notSuitable;
	}

	public String getSunFestival() {
		return sunFestival;
	}

	public void setSunFestival(String sunFestival) {
		this.sunFestival = sunFestival;
	}

	public String getNongFestival() {
		return nongFestival;
	}

	public void setNongFestival(String nongFestival) {
		this.nongFestival = nongFestival;
	}

	public String getJieqi() {
		return jieqi;
	}

	public void setJieqi(String jieqi) {
		this.jieqi = jieqi;
	}

	public String getDescA() {
		return descA;
	}

	public void setDescA(String descA) {
		this.descA = descA;
	}

	public String getDescB() {
		return descB;
	}

	public void setDescB(String descB) {
		this.descB = descB;
	}

	public String getDescC() {
		return descC;
	}

	public void setDescC(String descC) {
		this.descC = descC;
	}

	public String getDescD() {
		return descD;
	}

	public void setDescD(String descD) {
		this.descD = descD;
	}

	public String getDescE() {
		return descE;
	}

	public void setDescE(String descE) {
		this.descE = descE;
	}

	public String getDescF() {
		return descF;
	}

	public void setDescF(String descF) {
		this.descF = descF;
	}

	public String getDescG() {
		return descG;
	}

	public void setDescG(String descG) {
		this.descG = descG;
	}

	public String getDescH() {
		return descH;
	}

	public void setDescH(String descH) {
		this.descH = descH;
	}

	public String getDescI() {
		return descI;
	}

	public void setDescI(String descI) {
		this.descI = descI;
	}

	public String getDescJ() {
		return descJ;
	}

	public void setDescJ(String descJ) {
		this.descJ = descJ;
	}

	public String getDateDisplay() {
		return dateDisplay;
	}

	public void setDateDisplay(String dateDisplay) {
		this.dateDisplay = dateDisplay;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String toJSONString() {
		// Fields appended without a check are concatenated as they are, so an unset one prints as
		// the text null, for example nongMonthDate:null.
		StringBuffer sb = new StringBuffer();
		sb.append("sunDate:" + FunctionUtil.getParaDateString(sunDate) + "\n");
		sb.append("nongMonthDate:" + nongMonthDate + "\n");
		sb.append("nongYearChs:" + nongYearChs + "\n");
		sb.append("nongMonthChs:" + nongMonthChs + "\n");
		sb.append("nongDateChs:" + nongDateChs + "\n");
		sb.append("nongMonthNum:" + nongMonthNum + "\n");
		sb.append("nongDateNum:" + nongDateNum + "\n");
		sb.append("suitable:" + suitable + "\n");
		sb.append("notSuitable:" + notSuitable + "\n");
		// The festival and solar-term lines are dropped entirely when the value is null or empty,
		// so a missing line means the value was unset or blank rather than printed as null.
		if (!TextUtils.isEmpty(sunFestival)) {
			sb.append("sunFestival:" + sunFestival + "\n");
		}
		if (!TextUtils.isEmpty(nongFestival)) {
			sb.append("nongFestival:" + nongFestival + "\n");
		}
		if (!TextUtils.isEmpty(jieqi)) {
			sb.append("jieqi:" + jieqi + "\n");
		}
		sb.append("descA:" + descA + "\n");
		sb.append("descB:" + descB + "\n");
		sb.append("descC:" + descC + "\n");
		sb.append("descD:" + descD + "\n");
		sb.append("descE:" + descE + "\n");
		sb.append("descF:" + descF + "\n");
		sb.append("descG:" + descG + "\n");
		// The same rule covers the last three desc fields: descH, descI and descJ are skipped when
		// null or empty, while descA to descG print even when null.
		if (!TextUtils.isEmpty(descH)) {
			sb.append("descH:" + descH + "\n");
		}
		if (!TextUtils.isEmpty(descI)) {
			sb.append("descI:" + descI + "\n");
		}
		if (!TextUtils.isEmpty(descJ)) {
			sb.append("descJ:" + descJ + "\n");
		}
		// totem always comes last and gets no trailing newline, so the result ends without a line
		// break.
		sb.append("totem:" + totem);
		return sb.toString();

	}
}
