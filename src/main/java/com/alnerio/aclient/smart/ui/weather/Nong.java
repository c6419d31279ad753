package com.alnerio.aclient.smart.ui.weather;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 农历: converts a solar date to the Chinese lunar date (years 1900 to 2100), and gives the
 * solar terms, festivals, 干支 texts and the almanac items the calendar shows. Solar terms are
 * computed from the sun's apparent longitude (Beijing time); the month table gives, per lunar
 * year, the leap month (bits 0-3), the 30-day months (bit 0x10000 >> month) and a 30-day leap
 * month (bit 0x10000).
 */
public class Nong {
	private static final int[] lunarInfo = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};
	/** Days from 1970-01-01 to 1900-01-31, lunar 1900-01-01. */
	private static final long BASE_DAY = daysFromCivil(1900, 1, 31);
	private static final long TOTAL_DAYS;

	public static final String[] solarTerm = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明",
			"谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
			"立冬", "小雪", "大雪", "冬至" };
	/** Solar festivals by "MMDD". */
	public static final Map<String, String> sFtv_Map = new HashMap<String, String>();
	/** Lunar festivals by "MMDD" of the lunar month and day. */
	public static final Map<String, String> lFtv_Map = new HashMap<String, String>();
	/** Lunar month number ("1" to "12") to the month's name, shown on its first day. */
	public static final Map<String, String> lMonth_Map = new HashMap<String, String>();
	/** Lunar month number ("1" to "12") to its numbered name. */
	public static final Map<String, String> lMonth_Map_Number = new HashMap<String, String>();
	/** Week column ("0" Sunday to "6" Saturday) to its name. */
	public static final Map<String, String> lweek_Map = new HashMap<String, String>();

	private static final String[] Gan = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] Zhi = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] Animals = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	private static final String[] nStr = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] Sha = { "南", "东", "北", "西" };
	private static final String[] NaYin = { "海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水",
			"城头土", "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "砂石金", "山下火", "平地木",
			"壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木",
			"大海水" };
	private static final String[] GanJi = { "甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃", "丁不剃头头必生疮",
			"戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝", "壬不泱水更难提防", "癸不词讼理弱敌强" };
	private static final String[] ZhiJi = { "子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝", "卯不穿井水泉不香",
			"辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠", "申不安床鬼祟入房", "酉不会客醉坐颠狂",
			"戌不吃犬作怪上床", "亥不嫁娶不利新郎" };
	private static final String[] JianChu = { "建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭" };
	private static final String[] JiuXing = { "一白", "二黑", "三碧", "四绿", "五黄", "六白", "七赤", "八白", "九紫" };
	private static final String[] Xiu = { "角", "亢", "氐", "房", "心", "尾", "箕", "斗", "牛", "女", "虚", "危", "室",
			"壁", "奎", "娄", "胃", "昴", "毕", "觜", "参", "井", "鬼", "柳", "星", "张", "翼", "轸" };
	/** 六曜, starting from 先胜 on the first day of the first month. */
	private static final String[] LiuYao = { "先胜", "友引", "先负", "佛灭", "大安", "赤口" };
	private static final String[] LiuYaoYi = { "急事 诉讼 求财", "嫁娶 会友 交易", "静养 祭祀", "祭祀 修缮", "嫁娶 出行 开市",
			"祭祀 祈福" };
	private static final String[] LiuYaoJi = { "午后行事", "安葬", "诉讼 急事", "嫁娶 开市 出行", "无", "诉讼 争执 签约" };
	/** The 72 候, three per solar term in solarTerm's order. */
	private static final String[] WuHou = { "雁北乡", "鹊始巢", "雉始雊", "鸡始乳", "征鸟厉疾", "水泽腹坚", "东风解冻",
			"蛰虫始振", "鱼陟负冰", "獭祭鱼", "鸿雁来", "草木萌动", "桃始华", "仓庚鸣", "鹰化为鸠", "玄鸟至", "雷乃发声", "始电",
			"桐始华", "田鼠化为鴽", "虹始见", "萍始生", "鸣鸠拂其羽", "戴胜降于桑", "蝼蝈鸣", "蚯蚓出", "王瓜生", "苦菜秀", "靡草死",
			"麦秋至", "螳螂生", "鵙始鸣", "反舌无声", "鹿角解", "蜩始鸣", "半夏生", "温风至", "蟋蟀居宇", "鹰始挚", "腐草为萤",
			"土润溽暑", "大雨时行", "凉风至", "白露降", "寒蝉鸣", "鹰乃祭鸟", "天地始肃", "禾乃登", "鸿雁来", "玄鸟归", "群鸟养羞",
			"雷始收声", "蛰虫坯户", "水始涸", "鸿雁来宾", "雀入大水为蛤", "菊有黄华", "豺乃祭兽", "草木黄落", "蛰虫咸俯", "水始冰",
			"地始冻", "雉入大水为蜃", "虹藏不见", "天气上升地气下降", "闭塞而成冬", "鹖鴠不鸣", "虎始交", "荔挺出", "蚯蚓结", "麋角解",
			"水泉动" };

	static {
		long total = 0;
		for (int y = 1900; y <= 2100; y++) {
			total += yearDays(y);
		}
		TOTAL_DAYS = total;
		initData();
	}

	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;
	private int maxDayInMonth;

	/**
	 * The lunar date of the local calendar day that holds the given time. Days outside the table
	 * are taken as its first or last day.
	 */
	public Nong(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		long offset = daysFromCivil(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)) - BASE_DAY;
		offset = Math.max(0, Math.min(offset, TOTAL_DAYS - 1));
		int y = 1900;
		while (offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
		}
		int leap = lunarInfo[y - 1900] & 0xf;
		int m = 1;
		boolean isLeap = false;
		int days = monthDays(y, 1);
		while (offset >= days) {
			offset -= days;
			if (!isLeap && m == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				m++;
			}
			days = isLeap ? leapDays(y) : monthDays(y, m);
		}
		lunarYear = y;
		lunarMonth = m;
		lunarDay = (int) offset + 1;
		maxDayInMonth = days;
	}

	public int getLunarYear() {
		return lunarYear;
	}

	public int getLunarMonth() {
		return lunarMonth;
	}

	public int getLunarDay() {
		return lunarDay;
	}

	public int getMaxDayInMonth() {
		return maxDayInMonth;
	}

	public static void initData() {
		String[] s = { "0101元旦", "0214情人节", "0308妇女节", "0312植树节", "0401愚人节", "0501劳动节", "0504青年节",
				"0601儿童节", "0701建党节", "0801建军节", "0910教师节", "1001国庆节", "1225圣诞节" };
		String[] l = { "0101春节", "0115元宵节", "0202龙抬头", "0505端午节", "0707七夕", "0715中元节", "0815中秋节",
				"0909重阳节", "1208腊八节", "1223小年" };
		String[] w = { "日", "一", "二", "三", "四", "五", "六" };
		sFtv_Map.clear();
		lFtv_Map.clear();
		for (String f : s) {
			sFtv_Map.put(f.substring(0, 4), f.substring(4));
		}
		for (String f : l) {
			lFtv_Map.put(f.substring(0, 4), f.substring(4));
		}
		for (int i = 1; i <= 12; i++) {
			lMonth_Map.put(Integer.toString(i), (i == 1 ? "正" : nStr[i - 1]) + "月");
			lMonth_Map_Number.put(Integer.toString(i), (i < 11 ? nStr[i - 1] : "十" + nStr[i - 11]) + "月");
		}
		for (int i = 0; i < 7; i++) {
			lweek_Map.put(Integer.toString(i), "星期" + w[i]);
		}
	}

	private static int leapDays(int y) {
		int info = lunarInfo[y - 1900];
		return (info & 0xf) == 0 ? 0 : ((info & 0x10000) != 0 ? 30 : 29);
	}

	private static int monthDays(int y, int m) {
		return (lunarInfo[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = leapDays(y);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(y, m);
		}
		return sum;
	}

	/** Days from 1970-01-01 to the given date (month 1 to 12) of the proleptic Gregorian calendar. */
	private static long daysFromCivil(int y, int m, int d) {
		y -= m <= 2 ? 1 : 0;
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
		return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
	}

	/** Milliseconds since 1970-01-01 UTC of the given UTC time; month is 0-based. */
	public static long UTC(int y, int m, int d, int h, int min, int sec) {
		return ((daysFromCivil(y, m + 1, d) * 24 + h) * 60 + min) * 60000L + sec * 1000L;
	}

	/** The sun's apparent longitude in degrees at the given Julian day. */
	private static double sunLongitude(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lon = (l0 + c - 0.00569 - 0.00478 * Math.sin(omega)) % 360;
		return lon < 0 ? lon + 360 : lon;
	}

	/**
	 * Day of the month (Beijing time) of solar term n (0 小寒 to 23 冬至) in the given year. Term n
	 * falls in month n / 2 (0-based).
	 */
	public static int getSolarTermDay(int y, int n) {
		int month = n / 2 + 1;
		double target = (285 + 15 * n) % 360;
		double jd = daysFromCivil(y, month, n % 2 == 0 ? 6 : 21) + 2440587.5;
		for (int i = 0; i < 8; i++) {
			double diff = target - sunLongitude(jd);
			diff -= 360 * Math.floor((diff + 180) / 360);
			jd += diff * 365.2422 / 360;
		}
		long day = (long) Math.floor(jd - 2440587.5 + 8 / 24.0);
		return (int) (day - daysFromCivil(y, month, 1)) + 1;
	}

	/** 干支 of a 60-cycle index, 0 being 甲子. */
	public static String getCyclicalString(int num) {
		return Gan[num % 10] + Zhi[num % 12];
	}

	public static String getAnimalYear(int lunarYear) {
		return Animals[((lunarYear - 4) % 12 + 12) % 12];
	}

	/** 初一 to 三十; other values give "". */
	public static String getLunarDayString(int day) {
		if (day < 1 || day > 30) {
			return "";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return new String[] { "初", "十", "廿" }[(day - 1) / 10] + nStr[(day - 1) % 10];
	}

	/** The pillar and animal that a day of the given 干支 clashes with, and its 煞 direction. */
	public static String getChongDay(int cyclicalDay) {
		int b = (cyclicalDay % 12 + 6) % 12;
		return Animals[b] + "(" + Gan[(cyclicalDay % 10 + 6) % 10] + Zhi[b] + ")煞" + Sha[cyclicalDay % 12 % 4];
	}

	/** 纳音五行 of the day's 干支. */
	public static String getWuXing(int cyclicalDay) {
		return NaYin[cyclicalDay / 2];
	}

	public static String getPengZuBaiji(int cyclicalDay) {
		return GanJi[cyclicalDay % 10] + " " + ZhiJi[cyclicalDay % 12];
	}

	/** 建除十二值 of the day: the day's branch counted from the month's branch. */
	public static String getLiuChuo(int cyclicalMonth, int cyclicalDay) {
		return JianChu[(cyclicalDay % 12 - cyclicalMonth % 12 + 12) % 12] + "日";
	}

	/**
	 * 日家九星: rising from 一白, 七赤, 四绿 on the 甲子 days of the half-year after 冬至, falling from
	 * 九紫, 三碧, 六白 after 夏至. Which 60-day run a day is in is taken from its month's branch (子丑,
	 * 寅卯, 辰巳 and 午未, 申酉, 戌亥), the only date the arguments carry.
	 */
	public static String getNineStrating(int cyclicalMonth, int cyclicalDay) {
		int branch = cyclicalMonth % 12;
		int start = new int[] { 0, 6, 3, 8, 2, 5 }[branch / 2];
		int star = branch < 6 ? start + cyclicalDay : start - cyclicalDay;
		return JiuXing[(star % 9 + 9) % 9];
	}

	/**
	 * 二十八宿 counted from 角 on 甲子 days. The argument is the day's place in the 60-day cycle, which
	 * does not fix the 28-day cycle, so this is the mansion of that cycle position.
	 */
	public static String getSuMing(int cyclicalDay) {
		return Xiu[cyclicalDay % 28] + "宿";
	}

	/** 六曜 of a lunar day: the first day of month m starts at (m - 1) from 先胜. */
	public static String getWeekDay(int lunarMonth, int lunarDay) {
		return LiuYao[((lunarMonth + lunarDay - 2) % 6 + 6) % 6];
	}

	/**
	 * "忌…-宜…" of a lunar day from its 六曜; 月忌 days (初五, 十四, 廿三) and 杨公忌 days (正月十三, 二月十一, …
	 * 七月初一, 七月廿九, … 腊月十九) are 诸事不宜.
	 */
	public static String getJiYiDay(int lunarMonth, int lunarDay) {
		if (lunarDay == 5 || lunarDay == 14 || lunarDay == 23 || lunarDay == 15 - 2 * lunarMonth
				|| lunarDay == 43 - 2 * lunarMonth) {
			return "诸事不宜-祭祀";
		}
		int i = ((lunarMonth + lunarDay - 2) % 6 + 6) % 6;
		return LiuYaoJi[i] + "-" + LiuYaoYi[i];
	}

	/**
	 * 物候 (the 候 of the current solar term, five days each) of a lunar date, taken in the
	 * non-leap month of that number; "" for a date outside the table.
	 */
	public static String getWHouToday(int lunarYear, int lunarMonth, int lunarDay) {
		if (lunarYear < 1900 || lunarYear > 2100 || lunarMonth < 1 || lunarMonth > 12 || lunarDay < 1) {
			return "";
		}
		long offset = lunarDay - 1;
		for (int y = 1900; y < lunarYear; y++) {
			offset += yearDays(y);
		}
		int leap = lunarInfo[lunarYear - 1900] & 0xf;
		for (int m = 1; m < lunarMonth; m++) {
			offset += monthDays(lunarYear, m) + (m == leap ? leapDays(lunarYear) : 0);
		}
		long today = BASE_DAY + offset;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(today * 86400000L);
		int year = c.get(Calendar.YEAR);
		for (int n = c.get(Calendar.MONTH) * 2 + 1; ; n--) {
			int y = n < 0 ? year - 1 : year;
			int term = (n + 24) % 24;
			long start = daysFromCivil(y, term / 2 + 1, getSolarTermDay(y, term));
			if (start <= today) {
				return WuHou[term * 3 + (int) Math.min(2, (today - start) / 5)];
			}
		}
	}
}
