/*
 * Presents a weather screen for up to six saved cities, a perpetual-calendar month grid and an
 * almanac page, and switches between them by toggling the visibility of three panels. onCreate
 * reads intent extras, builds a Handler that applies results posted by worker threads, then calls
 * initCalendar before initWeather, which uses the calendar layouts. Weather beans arrive through
 * the Weather_Change_Value listener registered with WirelessMgr, after flushWeatherData asks
 * WeatherMgr to load every key of city_list. City region ids persist in SharedPreferences under
 * slot keys "0" to "5" and "home_weather_id". The month grid is computed on background threads
 * into dayMode_Current_Dates and rendered when the Handler receives message 3.
 */
package com.alnerio.aclient.smart.ui.weather;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;
import com.alnerio.aclient.smart.ui.util.AlwaysMarqueeTextView;
import com.alnerio.aclient.smart.ui.util.Screen;
import com.alnerio.aclient.smart.util.NetworkUtilities;
import com.alnerio.aclient.smart.weather.CurrentWeatherBean;
import com.alnerio.aclient.smart.weather.WeatherBean;
import com.alnerio.aclient.smart.weather.WeatherMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class Weather_Activity extends MActivity {

	/**
	 * Top bar holding the back button, the title and the refresh icon; updateWeatherHomePage hides
	 * the whole bar on screens shorter than 400 pixels.
	 */
	private View tempView;
	/** 返回按钮 **/
	private Button back_bt;

	/**
	 * City search results written by the search thread in addCitys and handed to the adapter when
	 * the Handler receives message 2.
	 */
	private Vector<Hot_City> data_weathers = null;
	/**
	 * Bean shown on the home page. It is compared by reference: initCityPage highlights the slot
	 * holding this exact object, and that slot's close button refuses to delete it.
	 */
	private WeatherBean weather_home;
	/**
	 * Cached hot-city list; together with hot_city_time it decides in addCitys whether a new
	 * network fetch is needed.
	 */
	private Vector<Hot_City> hot_citys_data_weathers = null;

	/**
	 * Assigned only in flushWeatherData; setSelectCityAction, showChooseCityWeather_inf and the
	 * listener call it, which works because initHomePageData runs flushWeatherData before any slot
	 * can be selected or added.
	 */
	private WeatherMgr weatherMgr;

	// 用于显示城市的list布局
	private Weather_Change_Value weather_Event;
	/**
	 * Adapter for the city dialog list; created together with inflater on the first addCitys call
	 * and reused by every later dialog.
	 */
	private ChooseAdapter chooseAdapter;
	private LayoutInflater inflater = null;
	/**
	 * Parser for city lists returned by the server; the search thread replaces it on each attempt,
	 * while the hot-city thread creates one only when none exists.
	 */
	private Hot_City_Json hot_City_Json;
	private AlertDialog alertDialog;
	/**
	 * Content view of the most recent city dialog. Handler messages -1, 0, 1 and 2 look up views
	 * inside it, so they are only sent after addCitys has inflated it.
	 */
	private View layout;
	private ListView list_view;

	/**
	 * Region ids joined by '#' from the "Weather_cities" extra; used to seed the six slots when no
	 * home city id has been saved yet.
	 */
	private String weather_citys;
	/**
	 * Maps a forecast image index to a drawable id; filled by initWeatherIcon, and
	 * setWeather_WeekImage clamps indices above 31 to the last entry.
	 */
	private int[] weather_icon = new int[32];

	/**
	 * Fallback home id used by getCityWeatherId when neither the saved value nor the seed list
	 * yields a usable id; it is null here, so home_page_key can stay null.
	 */
	private String DEFAULT_WEATHER_ID = null;

	/**
	 * Center bar of whichever calendar layout initCalendar chose; Row.setShowData finds the six
	 * row views inside it.
	 */
	private View calndar_current_View;
	private TextView topTitle_View;

	/**
	 * Horizontal pager of the weather panel; it receives this activity through setParentScreen and
	 * is snapped back to screen 0 when a city is selected.
	 */
	private ScrollLayout weather_main;
	/**
	 * Calendar whose date anchors the lunar pass; it moves by whole months in step with calendar,
	 * so its day of month lands in the displayed month.
	 */
	private Calendar lunCalendar;
	/**
	 * Calendar fed to CalendarTableModel for the solar grid; only the threads started by
	 * initCalendarByLocal, nextMonthByLocal and preMonthByLocal move it.
	 */
	private Calendar calendar;
	private CalendarTableModel calendarTableModel;
	/**
	 * Binder that copies the 42 DayMode entries into the grid's cell views.
	 */
	private Row tempRow = new Row();
	/**
	 * One click listener per grid cell, indexed like dayMode_Current_Dates; each is created the
	 * first time its cell is clickable and then kept across month changes.
	 */
	private View.OnClickListener[] OnClickListener = new View.OnClickListener[42];
	// 主页界面
	private LinearLayout Button_weather_one;
	private LinearLayout Button_weather_two;
	private LinearLayout Button_weather_three;
	private LinearLayout Button_weather_four;
	private LinearLayout Button_weather_five;
	private LinearLayout Button_weather_six;
	private Button flush_button;
	private Button next_button = null;
	private Button pre_button = null;
	private LinearLayout weather_change_top;
	private LinearLayout weather_change_Bottom;
	private LinearLayout home_week;
	/**
	 * The three page indicator dots of the weather pager; setScrollColor paints one white and the
	 * rest blue.
	 */
	private ImageView[] imageViews_color = new ImageView[3];
	/**
	 * The 6 x 7 month grid in row-major order, index = row * 7 + col. Entry 0 also carries the
	 * month title. Entries must be allocated by initCurrentDate before getUserDate runs, because
	 * clearData dereferences all 42.
	 */
	private DayMode[] dayMode_Current_Dates = new DayMode[42];
	/**
	 * First-weekday position reported by CalendarTableModel; getNongLiDate rewrites 0 to 6 before
	 * using it as a grid offset.
	 */
	private int firstDayOfWeek = -1;
	private Handler handler;
	/**
	 * Day of month of lunCalendar, the anchor from which getNongLiDate spreads lunar dates across
	 * the grid.
	 */
	private int currentDay = -1;
	/**
	 * Day and night temperatures for the five forecast days, refilled by drawPic(WeatherBean) and
	 * plotted as the red and blue curves.
	 */
	private float[] day_weather = new float[5];
	private float[] night_weather = new float[5];

	public View weather_panel_root;

	private View calendar_inf_layout;

	private View calendar_current_layout;
	private ImageView flushButton;

	private DayMode nowDayMode;

	/**
	 * Range of all ten plotted temperatures; the start values -100 and 100 are reset before each
	 * scan so the first reading replaces both, and drawPoint scales the chart height from them.
	 */
	private float current_Max_weather = -100;
	private float current_Min_weather = 100;

	/**
	 * Time in milliseconds of the last completed hot-city fetch; 0 until the first one.
	 */
	private long hot_city_time = 0;

	/**
	 * Real today, captured by initCalendarByLocal; Row.setShowData paints the today background
	 * only when a cell's year and month match these, so paging months does not move the highlight.
	 */
	private int current_year;

	private int current_month;

	private int current_day;

	/**
	 * Slot 0 to 5 waiting for a newly added city; -10 means no add is pending, and the listener's
	 * add branch runs only while it is above -1.
	 */
	private int choose_city_index = -10;
	private View choose_city_View;
	/**
	 * Screen height in pixels, read in onCreate; thresholds of 350, 380, 400 and 500 choose the
	 * calendar layout, icon sizes and which views to hide.
	 */
	private int screen_hight = 0;
	private LinearLayout city_home;
	private LinearLayout city_home_two;
	private LinearLayout city_home_one;
	/**
	 * Region id requested through the city dialog; the listener adds the bean with this id to
	 * choose_city_index and then clears both.
	 */
	private String choose_city_id;
	/**
	 * Slot view whose city name is currently highlighted, so the previous highlight can be reset
	 * when another slot is selected.
	 */
	private View current_city_view;
	/**
	 * City id from WirelessApp; it names the preferences file in the fallback branches and is
	 * passed to both calendar pages.
	 */
	private String CITY_ID = "";
	private String CITY_NAME;

	private LinearLayout home_top_inf;
	/**
	 * Region id of the home city, and the key looked up in city_list when a load finishes.
	 */
	private String home_page_key = null;
	public View calendar_panel_root;

	/**
	 * Region id to bean for each filled slot. It starts with placeholder beans holding only an
	 * index and an id; the listener swaps in loaded beans that keep the placeholder's index.
	 */
	private Map<String, WeatherBean> city_list = new HashMap<String, WeatherBean>();
	private CalendarHomePage calendarHomePage;
	private AlmanacPage almanacPage;
	private TextView home_city_name;
	private TextView home_current_temperature;
	private TextView home_Last_time;
	private TextView home_temperature;
	private TextView home_weather;
	private TextView home_wind;
	private TextView home_humidity;
	private ImageView home_weather_icon;

	/**
	 * Opened lazily by the first method that needs it. getCityWeatherId runs first from
	 * initHomePageData and opens the file named CITY_ID followed by CITY_NAME; the later null
	 * checks then keep that instance.
	 */
	private SharedPreferences preference;
	public int back_index = 0;

	public String mode_url;
	/**
	 * Chart bitmap currently shown; drawScreen recycles it before drawing a new one, and onDestroy
	 * recycles it last.
	 */
	private Bitmap current_Bitmap = null;

	/**
	 * Requires the launching intent to carry extras, since getExtras is dereferenced at once. The
	 * screen height is read first because initCalendar and initWeather both pick layouts from it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		weather_citys = bundle.getString("Weather_cities");
		mode_url = bundle.getString("module_url");
		screen_hight = (int) Screen.getInstance(this).getScreenHeight();
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_main);
		// Both values must be set before initWeather, because getCityWeatherId uses them to name
		// the preferences file.
		CITY_ID = WirelessApp.cityId;
		CITY_NAME = WirelessApp.getInstance().getCurrentCity();
		tempView = this.findViewById(R.id.top_centent);
		back_bt = (Button) tempView.findViewById(R.id.btnQuit);
		back_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exitAction();

			}
		});
		topTitle_View = (TextView) tempView.findViewById(R.id.top_title_text);
		weather_panel_root = this.findViewById(R.id.weather_panel);
		calendar_panel_root = this.findViewById(R.id.calendar_panel);
		// Created on the main thread so worker threads can post UI updates by code: -1 shows the
		// not-supported message, 0 shows the hot-city list, 1 refreshes the current list, 2 shows
		// search results and 3 redraws the month grid.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Hides both the list and the spinner, so only the message text remains in the
				// dialog.
				case -1:
					((TextView) layout.findViewById(R.id.show_title_tex)).setText("目前专业气象台暂不支持此城市！");
					list_view.setVisibility(View.GONE);
					layout.findViewById(R.id.wait_bar).setVisibility(View.GONE);
					break;
				case 0:
					((TextView) layout.findViewById(R.id.show_title_tex)).setText("热门城市");
					layout.findViewById(R.id.wait_bar).setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
					chooseAdapter.setDatas(hot_citys_data_weathers);
					break;
				case 1:
					list_view.setVisibility(View.VISIBLE);
					layout.findViewById(R.id.wait_bar).setVisibility(View.GONE);
					chooseAdapter.notifyDataSetChanged();
					break;
				case 2:
					((TextView) layout.findViewById(R.id.show_title_tex)).setText("城市搜索结果");
					layout.findViewById(R.id.wait_bar).setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
					chooseAdapter.setDatas(data_weathers);
					break;
				// Redraws the month grid: the Gregorian title comes from entry 0 and the lunar
				// year text from entry 18, a cell in the grid's third row.
				case 3:
					TextView date_view = (TextView) calendar_current_layout
							.findViewById(R.id.calendarToolgongliid);
					date_view
							.setText(dayMode_Current_Dates[0].getYang_li_title());

					TextView yin_date_view = (TextView) calendar_current_layout
							.findViewById(R.id.calendarToolnongliid);
					DayMode tempDayMode = dayMode_Current_Dates[18];
					// cyclicalYear is -1 after DayMode.clearData, so the stem-branch values are
					// computed only once per cell after each month change.
					if (tempDayMode.getCyclicalYear() == -1) {
						getCyclicalDate(tempDayMode);
					}
					yin_date_view.setText(Nong.getCyclicalString(tempDayMode
							.getCyclicalYear())
							+ "年("
							+ Nong.getAnimalYear(tempDayMode.getYin_year()) + ")");
					// Rebinds all 42 cells before telling the calendar home page to refresh its
					// own view.
					tempRow.setShowData(calndar_current_View,
							dayMode_Current_Dates);
					if (calendarHomePage != null) {
						calendarHomePage.setCurrentViewUser();
					}
					break;
				default:
					break;
				}
			}
		};
		initCalendar(calendar_panel_root);
		initWeather(weather_panel_root);
	}

	/**
	 * Shared by the back button and the back key; both calendar pages are released after finish is
	 * requested.
	 */
	private void exitAction() {
		this.finish();
		if (calendarHomePage != null) {
			calendarHomePage.destory();
		}
		if (almanacPage != null) {
			almanacPage.destory();
		}
	}

	/**
	 * Shows the month grid in place of the weather panel. The back button is hidden, so leaving
	 * this view goes through the bottom bar's buttons.
	 */
	public void showCalendar() {
		back_bt.setVisibility(View.INVISIBLE);
		topTitle_View.setText("万年历");
		weather_panel_root.setVisibility(View.GONE);
		flushButton.setVisibility(View.GONE);
		calendar_panel_root.setVisibility(View.VISIBLE);
		calendar_inf_layout.setVisibility(View.GONE);
		calendar_current_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores the weather panel, the refresh icon and the back button, and resets the title.
	 */
	private void showWeather() {
		weather_panel_root.setVisibility(View.VISIBLE);
		flushButton.setVisibility(View.VISIBLE);
		calendar_panel_root.setVisibility(View.GONE);
		topTitle_View.setText(R.string.weather_home_title);
		back_bt.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the almanac layout in place of the weather panel; the caller starts AlmanacPage to
	 * fill it.
	 */
	public void showAlmanacPage() {
		topTitle_View.setText("黄历");
		back_bt.setVisibility(View.INVISIBLE);
		weather_panel_root.setVisibility(View.GONE);
		flushButton.setVisibility(View.GONE);
		calendar_panel_root.setVisibility(View.VISIBLE);
		calendar_inf_layout.setVisibility(View.VISIBLE);
		calendar_current_layout.setVisibility(View.GONE);
	}

	public void showCalendarInf() {
		topTitle_View.setText("黄历");
		back_bt.setVisibility(View.INVISIBLE);
		weather_panel_root.setVisibility(View.GONE);
		flushButton.setVisibility(View.GONE);
		calendar_panel_root.setVisibility(View.VISIBLE);
		calendar_inf_layout.setVisibility(View.VISIBLE);
		calendar_current_layout.setVisibility(View.GONE);
	}

	/**
	 * Shows the almanac for today. The DayMode is built only on the first call and cached in
	 * nowDayMode, so later calls reuse that day's labels. Labels follow the grid's priority: solar
	 * term, then Gregorian festival, then lunar festival or lunar month start only when no holiday
	 * label was set.
	 */
	public void showCalendarInfByLocal() {
		topTitle_View.setText("黄历");
		back_bt.setVisibility(View.INVISIBLE);
		weather_panel_root.setVisibility(View.GONE);
		flushButton.setVisibility(View.GONE);
		calendar_panel_root.setVisibility(View.VISIBLE);
		calendar_inf_layout.setVisibility(View.VISIBLE);
		if (nowDayMode == null) {
			nowDayMode = new DayMode();
			Calendar temCalendar = Calendar.getInstance();
			SimpleDateFormat simple_Date_Format = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.CHINESE);
			nowDayMode.setYang_li_title(simple_Date_Format.format(temCalendar
					.getTime()));
			int year = temCalendar.get(Calendar.YEAR);
			int month = temCalendar.get(Calendar.MONTH);
			int day = temCalendar.get(Calendar.DATE);
			nowDayMode.setYang_year(year);
			nowDayMode.setYang_month(month);
			nowDayMode.setYang_li_date(day);

			// Calendar.MONTH is 0-based, so a month's two solar terms are at month * 2 and month *
			// 2 + 1; for March, month 2, these are entries 4 and 5.
			if (Nong.getSolarTermDay(year, month * 2) == day) {
				nowDayMode.setYin_li_date(Nong.solarTerm[month * 2]);
				nowDayMode.setHoliday(true);
				nowDayMode.setIs_24_jieqi(true);
			} else if (Nong.getSolarTermDay(year, month * 2 + 1) == day) {
				nowDayMode.setYin_li_date(Nong.solarTerm[month * 2 + 1]);
				nowDayMode.setHoliday(true);
				nowDayMode.setIs_24_jieqi(true);
			} else {
				// Festival keys use 1-based months, hence month + 1; October 1 has month 9 and
				// gives key "1001".
				String key1 = getKeyFromMonth(month + 1, day);
				if (Nong.sFtv_Map.containsKey(key1)) {
					nowDayMode.setYin_li_date(Nong.sFtv_Map.get(key1));
					nowDayMode.setHoliday(true);
					nowDayMode.setIs_YLi_jie(true);
				}
			}

			SimpleDateFormat simple_Date_Format1 = new SimpleDateFormat("E",
					Locale.CHINESE);
			nowDayMode.setWeek(simple_Date_Format1
					.format(temCalendar.getTime()));
			Nong lunar = new Nong(temCalendar.getTimeInMillis());
			nowDayMode.setYin_year(lunar.getLunarYear());
			nowDayMode.setYin_month(lunar.getLunarMonth());
			nowDayMode.setLundate(lunar.getLunarDay());

			// isHoliday is true only when a solar term or Gregorian festival matched above, and
			// then those labels are kept.
			if (!nowDayMode.isHoliday) {
				String key = getKeyFromMonth(lunar.getLunarMonth(),
						lunar.getLunarDay());
				if (Nong.lFtv_Map.containsKey(key)) {
					nowDayMode.setYin_li_date(Nong.lFtv_Map.get(key));
					nowDayMode.setIs_NLi_jie(true);
				} else if (lunar.getLunarDay() == 1) {
					nowDayMode.setYin_li_date(Nong.lMonth_Map.get(Integer
							.toString(lunar.getLunarMonth())));
					nowDayMode.setIs_Month(true);
				}
			}
		}
		setCalendarInf(nowDayMode);
		calendar_current_layout.setVisibility(View.GONE);
	}

	/**
	 * Wires the bar inside the month-grid layout: one button returns to weather, the other opens
	 * the almanac for today. AlmanacPage is created once and restarted on every press.
	 */
	private void setCalendarBottom_Bar(View root_View) {
		View temView = root_View.findViewById(R.id.weather_calendar_bottom_bar);
		Button flush_button = (Button) temView.findViewById(R.id.flush_button);
		flush_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeather();
			}
		});
		Button calendar_button = (Button) root_View
				.findViewById(R.id.caldren_button);
		calendar_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendarInf();
				if (almanacPage == null) {
					almanacPage = new AlmanacPage(Weather_Activity.this,
							calendar_inf_layout, mode_url, CITY_ID);
				}
				almanacPage.start(new Date());
			}
		});
	}

	/**
	 * Wires the bar inside the almanac layout: one button returns to weather, the other shows the
	 * month grid. CalendarHomePage is created and started only on the first press; later presses
	 * just show the existing grid.
	 */
	private void setCalendarInfBottom_Bar(View root_View) {
		View temView = root_View.findViewById(R.id.weather_calendar_bottom_bar);
		Button flush_button = (Button) temView.findViewById(R.id.flush_button);
		flush_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeather();
			}
		});
		Button y_calendar_button = (Button) temView
				.findViewById(R.id.y_caldren_button);
		y_calendar_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar();
				if (calendarHomePage == null) {
					calendarHomePage = new CalendarHomePage(
							Weather_Activity.this, calendar_current_layout,
							mode_url, CITY_ID);
					calendarHomePage.start();
				}
			}
		});
	}

	/**
	 * Picks the small calendar layout below 500 pixels of height and hides the other one. Both
	 * calendar layouts stay hidden until a show method runs, and calendar_inf_layout must be found
	 * here because initWeather and later clicks use it.
	 */
	private void initCalendar(View calendar_panel_root) {
		if (screen_hight < 500) {
			calendar_current_layout = calendar_panel_root
					.findViewById(R.id.calendar_small_main);
			View temView1 = calendar_panel_root
					.findViewById(R.id.calendar_main);
			temView1.setVisibility(View.GONE);
		} else {
			calendar_current_layout = calendar_panel_root
					.findViewById(R.id.calendar_main);
			View temView1 = calendar_panel_root
					.findViewById(R.id.calendar_small_main);
			temView1.setVisibility(View.GONE);
		}
		setCalendarBottom_Bar(calendar_current_layout);
		calndar_current_View = calendar_current_layout
				.findViewById(R.id.calendar_center_bar);
		calendar_inf_layout = calendar_panel_root
				.findViewById(R.id.calendar_inf_layout);
		setCalendarInfBottom_Bar(calendar_inf_layout);
		calendar_inf_layout.setVisibility(View.GONE);
		calendar_current_layout.setVisibility(View.GONE);
	}

	/**
	 * Nong.initData runs before any lookup tables are read. Both calendars start at now, and the
	 * grid is computed on a worker thread that posts message 3 when done.
	 */
	public void initCalendarByLocal() {
		Nong.initData();
		calendar = Calendar.getInstance();
		current_year = calendar.get(Calendar.YEAR);
		current_month = calendar.get(Calendar.MONTH);
		current_day = calendar.get(Calendar.DATE);
		lunCalendar = Calendar.getInstance();
		new Thread() {
			public void run() {
				initCurrentDate();
			}
		}.start();
	}

	/**
	 * Both calendars move by one month together, so the solar grid and the lunar anchor describe
	 * the same month; the worker posts message 3 through getUserDate.
	 */
	public void nextMonthByLocal() {
		new Thread() {
			public void run() {
				calendar.add(Calendar.MONTH, 1);
				lunCalendar.add(Calendar.MONTH, 1);
				getUserDate(calendar, lunCalendar, dayMode_Current_Dates, true);
			}
		}.start();
	}

	public void preMonthByLocal() {
		new Thread() {
			public void run() {
				calendar.add(Calendar.MONTH, -1);
				lunCalendar.add(Calendar.MONTH, -1);
				getUserDate(calendar, lunCalendar, dayMode_Current_Dates, true);
			}
		}.start();
	}

	// 根据数据模型显示数据
	private void initCurrentDate() {
		// Allocates missing cells once, since clearData and the fill passes dereference every
		// entry.
		for (int i = 0; i < dayMode_Current_Dates.length; i++) {
			if (dayMode_Current_Dates[i] == null)
				dayMode_Current_Dates[i] = new DayMode();
		}
		getUserDate(calendar, lunCalendar, dayMode_Current_Dates, true);
	}

	/**
	 * Order matters: cells are cleared, the model is pointed at calendar, firstDayOfWeek is read,
	 * the solar pass labels holidays, and only then the lunar pass runs, because it reads
	 * firstDayOfWeek and skips cells already marked as holidays. isShow decides whether message 3
	 * is posted.
	 */
	private void getUserDate(Calendar calendar, Calendar lunCalendar,
			DayMode[] datas, boolean isShow) {
		if (calendarTableModel == null) {
			calendarTableModel = new CalendarTableModel();
		}
		clearData();
		calendarTableModel.setCalendar(calendar);
		firstDayOfWeek = calendarTableModel.getFirstDayOfWeek();
		getYangLiDate(calendarTableModel, datas);
		getNongLiDate(lunCalendar, datas);
		if (isShow) {
			handler.sendEmptyMessage(3);
		}
	}

	public void setHeadText(String head_message) {
		topTitle_View.setText(head_message);
	}

	/**
	 * Fills the solar side of the grid in three passes: the month's rows from the model's map,
	 * then next-month days from the cell after the last day through cell 41, then previous-month
	 * days before the first day. The later passes overwrite the outer cells written by the first
	 * one and mark them not clickable.
	 */
	private void getYangLiDate(CalendarTableModel calendarTableModel,
			DayMode[] datas) {
		int row_Counts = calendarTableModel.getRowCount();
		datas[0].setYang_li_title(calendarTableModel.getDate());
		int month = calendarTableModel.getCurrentMonth();
		int year = calendarTableModel.getCurrentYear();
		int firstDay = calendarTableModel.getFirstDayOfWeek();
		int pre_year;
		// January wraps to December of the previous year; these values pick the solar terms and
		// festivals for the leading cells.
		if (month == 0) {
			pre_year = year - 1;
		} else {
			pre_year = year;
		}
		int pre_month;
		if (month == 0) {
			pre_month = 11;
		} else {
			pre_month = month - 1;
		}
		for (int row = 0; row < row_Counts; row++) {
			for (int col = 0; col < 7; col++) {
				// Row-major index; row 2, column 3 gives 17.
				int index = ((row) * 7 + col);
				int day = calendarTableModel.getMapValue(row, col);
				datas[index].setYang_li_date(day);
				datas[index].setYang_year(year);
				datas[index].setYang_month(month);
				datas[index].setClick(true);
				datas[index].setWeek(col);
				if (Nong.getSolarTermDay(year, month * 2) == day) {
					datas[index].setYin_li_date(Nong.solarTerm[month * 2]);
					datas[index].setHoliday(true);
					datas[index].setIs_24_jieqi(true);
				} else if (Nong.getSolarTermDay(year, month * 2 + 1) == day) {
					datas[index].setYin_li_date(Nong.solarTerm[month * 2 + 1]);
					datas[index].setHoliday(true);
					datas[index].setIs_24_jieqi(true);
				} else {
					String key = getKeyFromMonth(month + 1, day);
					if (Nong.sFtv_Map.containsKey(key)) {
						datas[index].setYin_li_date(Nong.sFtv_Map.get(key));
						datas[index].setHoliday(true);
						datas[index].setIs_YLi_jie(true);
					}
				}

			}
		}
		// Index just past the month's last day; a 31-day month with firstDay 3 gives 33, so cells
		// 33 to 41 receive next-month days 1 to 9.
		int endIndex = calendarTableModel.getMaxDay() + firstDay - 1;
		int nextMonth;
		if (month == 11) {
			nextMonth = 0;
		} else {
			nextMonth = month + 1;
		}
		int next_year;
		if (month == 11) {
			next_year = year + 1;
		} else {
			next_year = year;
		}
		int j = 1;
		// j is the next-month day number; it rises with i and starts again at 1 on every call.
		for (int i = endIndex; i < 42; i++, j++) {
			datas[i].setYang_li_date(j);
			datas[i].setYang_year(next_year);
			datas[i].setYang_month(nextMonth);
			datas[i].setClick(false);
			if (Nong.getSolarTermDay(next_year, nextMonth * 2) == j) {
				datas[i].setYin_li_date(Nong.solarTerm[nextMonth * 2]);
				datas[i].setHoliday(true);
				datas[i].setIs_24_jieqi(true);
			} else if (Nong.getSolarTermDay(next_year, nextMonth * 2 + 1) == j) {
				datas[i].setYin_li_date(Nong.solarTerm[nextMonth * 2 + 1]);
				datas[i].setHoliday(true);
				datas[i].setIs_24_jieqi(true);
			} else {
				String key = getKeyFromMonth(nextMonth + 1, j);
				if (Nong.sFtv_Map.containsKey(key)) {
					datas[i].setYin_li_date(Nong.sFtv_Map.get(key));
					datas[i].setHoliday(true);
					datas[i].setIs_YLi_jie(true);
				}
			}

		}
		// The model steps back one month to read the previous month's year, month and length, then
		// steps forward again so it is left on the displayed month.
		int index_start_day = calendarTableModel.getFirstDayOfWeek();
		calendarTableModel.addMonth(-1);
		int preYear = calendarTableModel.getCurrentYear();
		int preMonth = calendarTableModel.getCurrentMonth();
		int pre_month_day = calendarTableModel.getMaxDay();
		calendarTableModel.addMonth(1);
		// Fills cells 0 to firstDay - 2 with the previous month's last days in ascending order.
		// With firstDay 3 and a 30-day previous month, i = 1 puts day 29 in cell 0 and i = 0 puts
		// day 30 in cell 1.
		for (int i = index_start_day - 2; i >= 0; i--) {
			int day = pre_month_day - i;
			int index = index_start_day - 2 - i;
			datas[index].setYang_li_date(day);
			datas[index].setYang_year(preYear);
			datas[index].setYang_month(preMonth);
			datas[index].setClick(false);
			String key = getKeyFromMonth(pre_month + 1, day);
			if (Nong.getSolarTermDay(pre_year, pre_month * 2) == day) {
				datas[index].setYin_li_date(Nong.solarTerm[pre_month * 2]);
				datas[index].setHoliday(true);
				datas[index].setIs_24_jieqi(true);
			} else if (Nong.getSolarTermDay(pre_year, pre_month * 2 + 1) == day) {
				datas[index].setYin_li_date(Nong.solarTerm[pre_month * 2 + 1]);
				datas[index].setHoliday(true);
				datas[index].setIs_24_jieqi(true);
			} else if (Nong.sFtv_Map.containsKey(key)) {
				datas[index].setYin_li_date(Nong.sFtv_Map.get(key));
				datas[index].setHoliday(true);
				datas[index].setIs_YLi_jie(true);
			}
		}
	}

	/**
	 * Spreads lunar dates from an anchor cell at currentDay + firstDayOfWeek - 2. It walks back
	 * through the current lunar month, continues into the previous lunar month, then walks forward
	 * to the end of the lunar month and on into the next one. Cells already marked holiday keep
	 * their label; others get a lunar festival, the month name on day 1, or the lunar day string.
	 */
	public void getNongLiDate(Calendar today, DayMode[] datas) {

		Nong lunar = new Nong(today.getTimeInMillis());

		// A first-weekday value of 0 is treated as 6 for the offsets below.
		if (firstDayOfWeek == 0) {
			firstDayOfWeek = 6;
		}

		currentDay = today.get(Calendar.DATE);

		// Marks the anchor cell as today; the guard keeps the index non-negative.
		if (currentDay + firstDayOfWeek > 1) {
			datas[currentDay + firstDayOfWeek - 2].setCurrent_day(true);
		}

		int lunarYear = lunar.getLunarYear();
		int lunarMonth = lunar.getLunarMonth();
		int lunDay = lunar.getLunarDay();
		int lunMonthCount = lunar.getMaxDayInMonth();
		// Starts one cell before the anchor with the previous lunar day. With currentDay 15 and
		// firstDayOfWeek 3 the anchor is cell 16, startIndex is 15, and j starts one below the
		// anchor's lunar day.
		int startIndex = currentDay - 3 + firstDayOfWeek;
		int j = lunDay - 1;
		for (; (startIndex > -1) && (j >= 1); startIndex--, j--) {
			datas[startIndex].setLundate(j);
			datas[startIndex].setYin_month(lunarMonth);
			datas[startIndex].setYin_year(lunarYear);
			if (!datas[startIndex].isHoliday()) {
				String key = getKeyFromMonth(lunarMonth, j);
				if (Nong.lFtv_Map.containsKey(key)) {
					datas[startIndex].setYin_li_date(Nong.lFtv_Map.get(key));
					datas[startIndex].setIs_NLi_jie(true);
				} else if (j == 1) {
					datas[startIndex].setYin_li_date(Nong.lMonth_Map
							.get(Integer.toString(lunarMonth)));
					datas[startIndex].setIs_Month(true);
				} else {
					datas[startIndex].setYin_li_date(Nong.getLunarDayString(j));
				}
			}
		}

		// Cells remain before the start of the lunar month, so today is moved back one month just
		// long enough to read the previous lunar month, and is moved forward again afterwards so
		// the caller's calendar is unchanged.
		if (startIndex > -1) {
			today.add(Calendar.MONTH, -1);

			Nong pre_lunar = new Nong(today.getTimeInMillis());
			int preMonthDays = pre_lunar.getMaxDayInMonth();
			int pre_year = pre_lunar.getLunarYear();
			int pre_month = pre_lunar.getLunarMonth();
			for (j = preMonthDays; (startIndex > -1) && (j >= 0); startIndex--, j--) {
				datas[startIndex].setLundate(j);
				datas[startIndex].setYin_month(pre_month);
				datas[startIndex].setYin_year(pre_year);
				if (!datas[startIndex].isHoliday()) {
					String key = getKeyFromMonth(pre_month, j);
					if (Nong.lFtv_Map.containsKey(key)) {
						datas[startIndex].setYin_li_date(Nong.lFtv_Map.get(key));
						datas[startIndex].setIs_NLi_jie(true);
					} else {
						datas[startIndex].setYin_li_date(Nong
								.getLunarDayString(j));
					}
				}

			}
			today.add(Calendar.MONTH, 1);
		}
		// The forward walk starts at the anchor cell itself with the anchor's lunar day and stops
		// at cell 41 or at the lunar month's last day.
		int endIndex = currentDay - 2 + firstDayOfWeek;
		for (j = lunDay; (endIndex < 42) && (j <= lunMonthCount); endIndex++, j++) {
			datas[endIndex].setLundate(j);
			datas[endIndex].setYin_month(lunarMonth);
			datas[endIndex].setYin_year(lunarYear);
			if (!datas[endIndex].isHoliday()) {
				String key = getKeyFromMonth(lunarMonth, j);
				if (Nong.lFtv_Map.containsKey(key)) {
					datas[endIndex].setYin_li_date(Nong.lFtv_Map.get(key));
					datas[endIndex].setIs_NLi_jie(true);
				} else if (j == 1) {
					datas[endIndex].setYin_li_date(Nong.lMonth_Map
							.get(Integer.toString(lunarMonth)));
					datas[endIndex].setIs_Month(true);
				} else {
					datas[endIndex].setYin_li_date(Nong.getLunarDayString(j));
				}
			}
		}
		// Remaining cells take the next lunar month from day 1; today is shifted forward and back
		// again so it ends where it started.
		if (endIndex < 42) {
			today.add(Calendar.MONTH, 1);
			Nong next_lunar = new Nong(today.getTimeInMillis());
			int nextMonth = next_lunar.getLunarMonth();
			int nextYear = next_lunar.getLunarYear();
			today.add(Calendar.MONTH, -1);
			for (j = 1; endIndex < 42; endIndex++, j++) {
				datas[endIndex].setLundate(j);
				datas[endIndex].setYin_month(nextMonth);
				datas[endIndex].setYin_year(nextYear);
				if (!datas[endIndex].isHoliday()) {
					String key = getKeyFromMonth(nextMonth, j);
					if (Nong.lFtv_Map.containsKey(key)) {
						datas[endIndex].setYin_li_date(Nong.lFtv_Map.get(key));
						datas[endIndex].setIs_NLi_jie(true);
					} else if (j == 1) {
						datas[endIndex].setYin_li_date(Nong.lMonth_Map
								.get(Integer.toString(nextMonth)));
						datas[endIndex].setIs_Month(true);
					} else {
						datas[endIndex].setYin_li_date(Nong
								.getLunarDayString(j));
					}
				}
			}
		}

	}

	/**
	 * Builds a four-digit month-day key with zero padding; (1, 5) gives "0105" and (12, 25) gives
	 * "1225".
	 */
	private String getKeyFromMonth(int month, int day) {
		return (month < 10 ? ("0" + Integer.toString(month))
				: Integer.toString(month))
				+ (day < 10 ? ("0" + Integer.toString(day)) : Integer
						.toString(day));
	}

	/**
	 * Expects all 42 entries to exist; initCurrentDate allocates them.
	 */
	private void clearData() {
		for (int i = 0; i < 42; i++) {
			dayMode_Current_Dates[i].clearData();
		}
	}

	/**
	 * Attaches a listener only when the cell is clickable and has none yet. The listener reads the
	 * cell's tag at click time and opens the almanac only if that cell's DayMode is still
	 * clickable, so cells showing neighbouring months ignore clicks after a month change.
	 */
	private void addClickListener(final View cell_temp_View, final int index,
			boolean isClick) {
		if (isClick && OnClickListener[index] == null) {
			OnClickListener[index] = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer data_index = (Integer) cell_temp_View.getTag();
					if (data_index > -1) {
						topTitle_View.setText("黄历");
						if (dayMode_Current_Dates[data_index].isClick) {
							setCalendarInf(dayMode_Current_Dates[data_index]);
							calendar_inf_layout.setVisibility(View.VISIBLE);
							calendar_current_layout.setVisibility(View.GONE);
						}
					}
				}
			};
			setCalendarCell_Tag(cell_temp_View, index);
			setCalendarCell_Listener(cell_temp_View, OnClickListener[index]);
		}

	}

	/**
	 * Opens the almanac for the given date, creating AlmanacPage on first use.
	 */
	public void showHuangLi(Date current_Date) {
		if (almanacPage == null) {
			almanacPage = new AlmanacPage(Weather_Activity.this,
					calendar_inf_layout, mode_url, CITY_ID);
		}
		almanacPage.start(current_Date);
		calendar_inf_layout.setVisibility(View.VISIBLE);
		calendar_current_layout.setVisibility(View.GONE);
	}

	// 设置数据点击监听
	private void setCalendarCell_Listener(View cell_temp_View,
			OnClickListener onClickListener) {
		// The inner llAttention view gets the same listener, so taps on it reach the same handler
		// as taps on the cell.
		cell_temp_View.setOnClickListener(onClickListener);
		cell_temp_View.findViewById(R.id.llAttention).setOnClickListener(
				onClickListener);
	}

	// 计算干支纪年、纪月、纪日
	private void getCyclicalDate(DayMode dayMode) {
		// Computes the sexagenary year, month and day indices of a DayMode from its Gregorian
		// fields. The year index changes on the day of solar term 2: in January, or in February
		// before that day, the previous value is used. For 2024, January 15 gives (124 + 36 - 1) %
		// 60 = 39 and a date after the change gives 40.
		int year = dayMode.getYang_year();
		int month = dayMode.getYang_month();
		int day = dayMode.getYang_li_date();
		int term2 = Nong.getSolarTermDay(year, 2);
		int cyclicalYear;
		if ((month < 1) || ((month == 1) && (day < term2))) {
			cyclicalYear = (year - 1900 + 36 - 1) % 60;
		} else {
			cyclicalYear = (year - 1900 + 36) % 60;
		}
		dayMode.setCyclicalYear(cyclicalYear);

		int cyclicalMonth;
		// The month index advances by one once the day reaches the month's first term, month * 2.
		// For March 2024 on or after that day: (124 * 12 + 2 + 13) % 60 = 1503 % 60 = 3.
		int firstNode = Nong.getSolarTermDay(year, month * 2);
		if (day < firstNode) {
			cyclicalMonth = ((year - 1900) * 12 + month + 12) % 60;
		} else {
			cyclicalMonth = ((year - 1900) * 12 + month + 13) % 60;
		}
		dayMode.setCyclicalMonth(cyclicalMonth);

		// Converts Nong.UTC milliseconds to whole days, adds 25567 and 10, and reduces modulo 60.
		int cyclicalDay = (int) ((Nong.UTC(year, month, day, 0, 0, 0) / 1000 / 60 / 60 / 24) + 25567 + 10) % 60;
		dayMode.setCyclicalDay(cyclicalDay);
	}

	/**
	 * Fills the almanac view from one DayMode: lunar day and month, weekday, holiday marquee,
	 * stem-branch year, month and day, the two halves from Nong.getJiYiDay and the lower detail
	 * rows. Stem-branch values are computed on demand while still -1.
	 */
	private void setCalendarInf(DayMode dayMode) {
		View top_bar = calendar_inf_layout
				.findViewById(R.id.calendar_inf_top_bar);
		((TextView) top_bar.findViewById(R.id.yin_li_month_date))
				.setText("" + Nong.getLunarDayString(dayMode.getLundate()));
		((TextView) top_bar.findViewById(R.id.yin_li_moth_inf))
				.setText("农历"
						+ Nong.lMonth_Map_Number.get(Integer.toString(dayMode
								.getYin_month())) + " " + dayMode.getWeek());
		if (dayMode.is_NLi_jie || dayMode.isHoliday || dayMode.is_YLi_jie
				|| dayMode.is_24_jieqi) {
			((AlwaysMarqueeTextView) top_bar.findViewById(R.id.holiday))
					.setVisibility(View.VISIBLE);
			((AlwaysMarqueeTextView) top_bar.findViewById(R.id.holiday))
					.setText(dayMode.getYin_li_date());
		} else {
			((AlwaysMarqueeTextView) top_bar.findViewById(R.id.holiday))
					.setVisibility(View.GONE);
		}

		if (dayMode.getCyclicalYear() == -1) {
			getCyclicalDate(dayMode);
		}
		((TextView) top_bar.findViewById(R.id.yin_li_year_inf)).setText(Nong
				.getCyclicalString(dayMode.getCyclicalYear())
				+ "年"
				+ Nong.getCyclicalString(dayMode.getCyclicalMonth())
				+ "月"
				+ Nong.getCyclicalString(dayMode.getCyclicalDay()) + "日");

		View calendar_inf_center_bar = calendar_inf_layout
				.findViewById(R.id.calendar_inf_center_bar);
		// The string from Nong.getJiYiDay must contain a '-', since part 0 goes to one view and
		// part 1 to the other.
		String[] tempStrArray = Nong.getJiYiDay(dayMode.getYin_month(),
				dayMode.getLundate()).split("-");
		((TextView) calendar_inf_center_bar.findViewById(R.id.ji_inf))
				.setText(tempStrArray[0]);
		((TextView) calendar_inf_center_bar.findViewById(R.id.yi_inf))
				.setText(tempStrArray[1]);

		View bottomBar = calendar_inf_layout
				.findViewById(R.id.calendar_inf_bottom_bar);
		// Each span colours only the label before the two spaces: length 1 for the first label, 2
		// for the two-character labels and 4 for the four-character ones.
		int foreTextColor = Color.rgb(32, 133, 164);

		SpannableStringBuilder spannable_style = new SpannableStringBuilder(
				"冲  " + Nong.getChongDay(dayMode.getCyclicalDay()));
		spannable_style.setSpan(new ForegroundColorSpan(foreTextColor), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.chong_text))
				.setText(spannable_style);

		SpannableStringBuilder spannable_style1 = new SpannableStringBuilder(
				"五行  " + Nong.getWuXing(dayMode.getCyclicalDay()));
		spannable_style1.setSpan(new ForegroundColorSpan(foreTextColor), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.wuxing_text))
				.setText(spannable_style1);

		SpannableStringBuilder spannable_style2 = new SpannableStringBuilder(
				"彭祖百忌  " + Nong.getPengZuBaiji(dayMode.getCyclicalDay()));
		spannable_style2.setSpan(new ForegroundColorSpan(foreTextColor), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.baiji_text))
				.setText(spannable_style2);

		SpannableStringBuilder spannable_style3 = new SpannableStringBuilder(
				"六戳  " + Nong.getLiuChuo(dayMode.getCyclicalMonth(),
						dayMode.getCyclicalDay()));
		spannable_style3.setSpan(new ForegroundColorSpan(foreTextColor), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.liuchuo_text))
				.setText(spannable_style3);

		SpannableStringBuilder spannable_style4 = new SpannableStringBuilder(
				"九星  " + Nong.getNineStrating(dayMode.getCyclicalMonth(),
						dayMode.getCyclicalDay()));
		spannable_style4.setSpan(new ForegroundColorSpan(foreTextColor), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.jiuxing_text))
				.setText(spannable_style4);

		SpannableStringBuilder spannable_style5 = new SpannableStringBuilder(
				"宿名  " + Nong.getSuMing(dayMode.getCyclicalDay()));
		spannable_style5.setSpan(new ForegroundColorSpan(foreTextColor), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.xiuming_text))
				.setText(spannable_style5);

		SpannableStringBuilder spannable_style6 = new SpannableStringBuilder(
				"值日  " + Nong.getWeekDay(dayMode.getYin_month(),
						dayMode.getLundate()));
		spannable_style6.setSpan(new ForegroundColorSpan(foreTextColor), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.zhir_text))
				.setText(spannable_style6);

		SpannableStringBuilder spannable_style7 = new SpannableStringBuilder(
				"本日物候  "
						+ Nong.getWHouToday(dayMode.getYin_year(),
								dayMode.getYin_month(), dayMode.getLundate()));
		spannable_style7.setSpan(new ForegroundColorSpan(foreTextColor), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) bottomBar.findViewById(R.id.wuhou_text))
				.setText(spannable_style7);

	}

	// 设置数据点击TAG
	private void setCalendarCell_Tag(View cell_temp_View, int index) {
		// The index stored here is what the click listener reads back to find the cell's DayMode.
		cell_temp_View.setTag(index);
		cell_temp_View.findViewById(R.id.llAttention).setTag(index);
	}

	// 设置数据
	private void setCalendarCellText(View cell_temp_View, DayMode tempDayMode) {
		((TextView) cell_temp_View.findViewById(R.id.tvAttention_count))
				.setText(Integer.toString(tempDayMode.getYang_li_date()));
		((TextView) cell_temp_View.findViewById(R.id.tvAttention))
				.setText(tempDayMode.getYin_li_date());
	}

	// 初始化天气布局
	private void initWeather(View weather_rootPanel) {
		// 圆圈颜色设置
		View tempConrer_Radius_View = weather_rootPanel
				.findViewById(R.id.conrer_radius);
		// Binds the weather views, maps the six slot views to indices, wires the refresh and
		// calendar buttons, then loads the home data. It relies on initCalendar having run,
		// because the calendar buttons and the final visibility calls use its layouts.
		imageViews_color[0] = (ImageView) tempConrer_Radius_View
				.findViewById(R.id.image_one);
		imageViews_color[1] = (ImageView) tempConrer_Radius_View
				.findViewById(R.id.image_two);
		imageViews_color[2] = (ImageView) tempConrer_Radius_View
				.findViewById(R.id.image_three);

		weather_main = (ScrollLayout) weather_rootPanel
				.findViewById(R.id.weather_main);
		weather_main.setParentScreen(this);

		home_top_inf = (LinearLayout) weather_rootPanel
				.findViewById(R.id.weather_home_top_layout);
		home_weather_icon = (ImageView) home_top_inf
				.findViewById(R.id.weather_icon);
		home_city_name = (TextView) home_top_inf.findViewById(R.id.city_name);
		home_current_temperature = (TextView) home_top_inf
				.findViewById(R.id.current_temperature);
		home_temperature = (TextView) home_top_inf
				.findViewById(R.id.temperature);
		home_weather = (TextView) home_top_inf.findViewById(R.id.weather);
		home_wind = (TextView) home_top_inf.findViewById(R.id.wind);
		home_humidity = (TextView) home_top_inf.findViewById(R.id.humidity);
		home_Last_time = (TextView) home_top_inf.findViewById(R.id.last_time);

		home_week = (LinearLayout) weather_rootPanel
				.findViewById(R.id.home_week);
		// 城市列表
		city_home = (LinearLayout) weather_rootPanel
				.findViewById(R.id.city_home);
		city_home_two = (LinearLayout) city_home
				.findViewById(R.id.city_home_two);
		// Slots are numbered 0 to 2 in the first row and 3 to 5 in the second, matching the
		// indices saved in preferences and the switch in updateCity.
		Button_weather_six = (LinearLayout) city_home_two
				.findViewById(R.id.city_home_two_three);
		setClick(Button_weather_six, 5);
		Button_weather_five = (LinearLayout) city_home_two
				.findViewById(R.id.city_home_two_two);
		setClick(Button_weather_five, 4);
		Button_weather_four = (LinearLayout) city_home_two
				.findViewById(R.id.city_home_two_one);
		setClick(Button_weather_four, 3);
		city_home_one = (LinearLayout) city_home
				.findViewById(R.id.city_home_one);
		Button_weather_three = (LinearLayout) city_home_one
				.findViewById(R.id.city_home_one_three);
		setClick(Button_weather_three, 2);
		Button_weather_two = (LinearLayout) city_home_one
				.findViewById(R.id.city_home_one_two);
		setClick(Button_weather_two, 1);
		Button_weather_one = (LinearLayout) city_home_one
				.findViewById(R.id.city_home_one_one);
		setClick(Button_weather_one, 0);
		// 未来一周信息

		weather_change_top = (LinearLayout) weather_rootPanel
				.findViewById(R.id.weather_change_top);
		weather_change_Bottom = (LinearLayout) weather_rootPanel
				.findViewById(R.id.weather_change_Bottom);

		// Starts the pager indicator on the first page.
		setScrollColor(0);

		View top_centent_View = findViewById(R.id.top_centent);

		flushButton = (ImageView) top_centent_View
				.findViewById(R.id.flush_button);
		flushButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flushWeatherData(true);
			}
		});

		RelativeLayout home_main_bottom_layout = (RelativeLayout) weather_rootPanel
				.findViewById(R.id.home_main_bottom_layout);

		Button calendar_button = (Button) home_main_bottom_layout
				.findViewById(R.id.caldren_button);
		calendar_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlmanacPage();
				if (almanacPage == null) {
					almanacPage = new AlmanacPage(Weather_Activity.this,
							calendar_inf_layout, mode_url, CITY_ID);
				}
				almanacPage.start(new Date());
			}
		});

		Button y_calendar_button = (Button) home_main_bottom_layout
				.findViewById(R.id.y_caldren_button);
		y_calendar_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar();
				if (calendarHomePage == null) {
					calendarHomePage = new CalendarHomePage(
							Weather_Activity.this, calendar_current_layout,
							mode_url, CITY_ID);
					calendarHomePage.start();
				}
			}
		});

		calendar_inf_layout.setVisibility(View.GONE);
		calendar_current_layout.setVisibility(View.GONE);
		// Runs last because it may finish the activity when no city is known, and because it
		// starts the first load that fills these views.
		initHomePageData();
	}

	/**
	 * Binds each complete bean to its slot by index. Iteration runs over the field's keys while
	 * beans come from the argument, which is the same map at the one call site. Beans lacking a
	 * region name, temperature or date are collected and removed after the loop, because removing
	 * during key iteration would break the iterator. A bean whose index is outside 0 to 5 stays in
	 * the map but is not shown.
	 */
	private void updateCity(Map<String, WeatherBean> city_list) {
		if (city_list != null) {
			Set<String> set = this.city_list.keySet();
			Iterator<String> it_key = set.iterator();
			Vector<String> keys = new Vector<String>();
			while (it_key.hasNext()) {
				String key = it_key.next();
				WeatherBean bean = city_list.get(key);
				if (bean.getRegionName() != null
						&& bean.getTemperature() != null
						&& bean.getDate() != null) {
					switch (bean.getIndex()) {
					case 5:
						initCityPage(Button_weather_six, bean);
						break;
					case 4:
						initCityPage(Button_weather_five, bean);
						break;
					case 3:
						initCityPage(Button_weather_four, bean);
						break;
					case 2:
						initCityPage(Button_weather_three, bean);
						break;
					case 1:
						initCityPage(Button_weather_two, bean);
						break;
					case 0:
						initCityPage(Button_weather_one, bean);
						break;
					default:
						break;
					}
					continue;
				}
				keys.add(key);
			}
			for (int i = 0; i < keys.size(); i++) {
				this.city_list.remove(keys.get(i));
			}
		}
	}

	/**
	 * Item id 2 is handled in onOptionsItemSelected as a forced refresh.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 5, R.string.flush);
		return true;
	}

	/**
	 * Collects the five day and night temperatures and their overall range before drawing;
	 * drawPoint maps each value into the chart height using that range.
	 */
	private void drawPic(WeatherBean weather_home) {
		if (weather_home != null) {
			current_Max_weather = -100;
			current_Min_weather = 100;
			for (int i = 0; i < 5; i++) {
				day_weather[i] = weather_home.getDayTemperature(i);

				if (day_weather[i] > current_Max_weather) {
					current_Max_weather = day_weather[i];
				}
				if (day_weather[i] < current_Min_weather) {
					current_Min_weather = day_weather[i];
				}

				night_weather[i] = weather_home.getNightTemperature(i);

				if (night_weather[i] > current_Max_weather) {
					current_Max_weather = night_weather[i];
				} else if (night_weather[i] < current_Min_weather) {
					current_Min_weather = night_weather[i];
				}
			}
			drawScreen(day_weather, night_weather);
		}
	}

	/**
	 * Returns false even after handling the refresh.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			flushWeatherData(true);
			break;
		default:

			break;
		}
		return false;
	}

	/**
	 * Closes the city dialog before starting the load of the picked city.
	 */
	private void itemClick(Hot_City hot_City) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		showChooseCityWeather_inf(hot_City);
	}

	/**
	 * Decides the set of cities and the home city. With no saved home id, the slots are seeded
	 * from weather_citys and its first id becomes home; otherwise city_list is rebuilt from saved
	 * slots 0 to 5 with placeholder beans. An empty or "null" home id falls back to
	 * DEFAULT_WEATHER_ID.
	 */
	private void getCityWeatherId() {
		if (preference == null) {
			preference = getSharedPreferences(CITY_ID + CITY_NAME,
					Context.MODE_PRIVATE);
		}
		if (getHomePageCityWeatherId() == null) {
			home_page_key = getCityFromServer(weather_citys);
			if (home_page_key != null) {
				saveHomePageWeather(home_page_key);
			}
		} else {
			if (city_list != null && city_list.size() > 0) {
				city_list.clear();
			}
			for (int i = 0; i < 6; i++) {
				String weather_id = getSaveInf(i);
				if (weather_id != null) {
					WeatherBean tempWeatherBean = new WeatherBean();
					tempWeatherBean.setIndex(i);
					tempWeatherBean.setRegionId(weather_id);
					city_list.put(weather_id, tempWeatherBean);
				}
			}
			home_page_key = getHomePageCityWeatherId();
		}
		if (home_page_key == null || "".equals(home_page_key.trim())
				|| "null".equals(home_page_key.trim())) {
			home_page_key = DEFAULT_WEATHER_ID;
		}

	}

	/**
	 * Splits weather_citys on '#', saving each id to the slot of its position and adding a
	 * placeholder bean; "A#B" fills slots 0 and 1 and returns "A". A repeated id keeps the later
	 * index in city_list. Returns null when the string is null or empty.
	 */
	private String getCityFromServer(String weather_inf) {
		if (city_list != null && city_list.size() > 0) {
			city_list.clear();
		}
		if (weather_citys != null && weather_citys.length() > 0) {
			String[] citys = weather_citys.split("#");
			if (citys != null && citys.length > 0) {
				for (int i = 0; i < citys.length; i++) {
					WeatherBean tempWeatherBean = new WeatherBean();
					saveIndex(i, citys[i]);
					tempWeatherBean.setIndex(i);
					tempWeatherBean.setRegionId(citys[i]);
					city_list.put(citys[i], tempWeatherBean);
				}
				return citys[0];
			}
		}
		return null;
	}

	/**
	 * Writes slot index to region id and commits at once. A null message, as deleteDo passes,
	 * removes the key under the SharedPreferences editor contract.
	 */
	private void saveIndex(int index, String message) {
		if (preference == null) {
			preference = getSharedPreferences(CITY_ID, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(Integer.toString(index), message);
		edit.commit();
	}

	/**
	 * Returns null for an empty slot, which getCityWeatherId skips.
	 */
	private String getSaveInf(int index) {
		if (preference == null) {
			preference = getSharedPreferences(CITY_ID, Context.MODE_PRIVATE);
		}
		String message = preference.getString(Integer.toString(index), null);
		return message;
	}

	private String getHomePageCityWeatherId() {
		if (preference == null) {
			preference = getSharedPreferences(CITY_ID, Context.MODE_PRIVATE);
		}
		String home_weather_id = preference.getString("home_weather_id", null);
		return home_weather_id;
	}

	/**
	 * Stores the home id both in the app-wide store and in the preferences file;
	 * setSelectCityAction calls it on a worker thread, so the synchronous commit stays off the UI
	 * thread.
	 */
	private void saveHomePageWeather(String weather_id) {
		if (preference == null) {
			preference = getSharedPreferences(CITY_ID, Context.MODE_PRIVATE);
		}
		WirelessApp.getInstance().setSaveString("weatherid", weather_id);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("home_weather_id", weather_id);
		edit.commit();
	}

	/**
	 * Builds a fresh city dialog on each call. The search button runs a worker that tries the
	 * server up to three times, sleeping 500 ms after each failure; success sets count to 10 to
	 * end the loop, so count below 10 afterwards means all attempts failed and message -1 is sent.
	 * The hot-city list is then fetched or reused.
	 */
	private void addCitys() {
		if (inflater == null) {
			inflater = getLayoutInflater();
			chooseAdapter = new ChooseAdapter();
		}
		layout = inflater.inflate(R.layout.weather_choose_city, null);
		list_view = (ListView) layout.findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);
		chooseAdapter.setType(1);
		// Type 1 makes the adapter inflate the search row layout.
		list_view.setAdapter(chooseAdapter);
		layout.findViewById(R.id.wait_bar).setVisibility(View.VISIBLE);
		list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ChooseAdapter tempChooseAdapter = (ChooseAdapter) arg0
						.getAdapter();
				Hot_City tempHot_City = tempChooseAdapter
						.getItem(arg2);
				itemClick(tempHot_City);
			}

		});
		final EditText inPut_EditText = (EditText) layout
				.findViewById(R.id.city_input);
		Button search_button = (Button) layout
				.findViewById(R.id.button_search);
		search_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String search_key = inPut_EditText.getEditableText()
						.toString();
				// A blank or whitespace-only key shows a toast instead of searching.
				if (search_key != null && !search_key.trim().equals("")) {
					((TextView) layout.findViewById(R.id.show_title_tex))
							.setText("正在搜索...");
					list_view.setVisibility(View.GONE);
					layout.findViewById(R.id.wait_bar).setVisibility(
							View.VISIBLE);

					new Thread() {
						public void run() {
							int count = 0;
							while (count < 3) {
								hot_City_Json = new Hot_City_Json();
								try {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair(
											"searchkey", inPut_EditText
													.getEditableText()
													.toString().trim()));
									HttpPost httpPost = Command
											.getHttpPost(
													mode_url,
													"common.list.city", params);
									// Written on the worker thread and read by the Handler when
									// message 2 arrives.
									data_weathers = hot_City_Json
											.getDatasFromContent(NetworkUtilities
													.doHttpPost(httpPost));
									if (data_weathers != null
											&& data_weathers.size() > 0) {
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(-1);
									}
									// 10 marks success; an exception instead leaves count holding
									// the number of failed attempts.
									count = 10;
								} catch (JSONException e) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									count++;
									e.printStackTrace();
								} catch (Exception e) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									count++;
									e.printStackTrace();
								}
							}
							// Only reached with count 3, after three failures.
							if (count < 10) {
								handler.sendEmptyMessage(-1);
							}
						}
					}.start();
				} else {
					Toast.makeText(Weather_Activity.this, "请输入城市关键字！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		if (chooseAdapter != null) {
			chooseAdapter.notifyDataSetChanged();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加城市");
		builder.setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setView(layout);
		alertDialog = builder.create();
		alertDialog.show();

		// 热门城市缓存超过时限则重新获取
		if (hot_citys_data_weathers == null
				|| ((System.currentTimeMillis() - hot_city_time) / 1000 / 60 / 20 > 20)) {
			// Runs when no hot list is cached or the cache is stale. The test divides elapsed
			// milliseconds down to whole 20-minute blocks and needs more than 20 of them, so a
			// refetch starts once at least 420 minutes have passed.
			new Thread() {
				public void run() {
					int count = 0;
					while (count < 3) {
						try {
							if (hot_City_Json == null) {
								hot_City_Json = new Hot_City_Json();
							}
							HttpPost httpPost = Command
									.getHttpPost("common.hot.city");
							hot_citys_data_weathers = hot_City_Json
									.getDatasFromContent(NetworkUtilities
											.doHttpPost(httpPost));
							if (hot_citys_data_weathers != null
									&& hot_citys_data_weathers.size() > 0) {
								handler.sendEmptyMessage(0);
							} else if (hot_citys_data_weathers == null
									|| hot_citys_data_weathers.size() < 1) {
								handler.sendEmptyMessage(-1);
							}
							// The timestamp is set whether the list came back filled or empty, so
							// an empty non-null list stays cached until the time limit passes.
							hot_city_time = System.currentTimeMillis();
							count = 10;
						} catch (JSONException e) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							count++;
							e.printStackTrace();
						} catch (Exception e) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							count++;
							e.printStackTrace();
						}
					}
					if (count < 10) {
						handler.sendEmptyMessage(-1);
					}
				}
			}.start();
		} else {
			// A fresh cache is shown at once without a network call.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Wires a slot: the add button records the slot and opens the city dialog; the body selects
	 * the slot's city when a bean is tagged and moves the name highlight; the close button asks
	 * for confirmation and then empties the slot, unless it holds the home bean.
	 */
	private void setClick(final View view, final int index) {
		final View add_city_panel = view.findViewById(R.id.add_city_but);
		add_city_panel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_city_View = view;
				choose_city_index = index;
				addCitys();
			}
		});

		final View city_current_main = view.findViewById(R.id.city_current_main);
		city_current_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (view.getTag() != null) {
					if (current_city_view != null) {
						setSelectCityColor(current_city_view, false);
					}
					setSelectCityColor(view, true);
					current_city_view = view;
					setSelectCityAction((WeatherBean) view.getTag());
				}
			}
		});

		View closePanel = city_current_main.findViewById(R.id.close_panel);
		closePanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((WeatherBean) view.getTag()) != weather_home) {
					new AlertDialog.Builder(Weather_Activity.this)
							.setTitle("提示")
							.setMessage("确认删除吗？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											view.findViewById(R.id.add_city_but)
													.setVisibility(
															View.VISIBLE);
											view.findViewById(
													R.id.city_current_main)
													.setVisibility(View.GONE);
											// deleteDo reads the tag, so the tag is cleared only
											// after it.
											clearCityData(view);
											deleteDo((WeatherBean) view.getTag(), index);
											view.setTag(null);
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									}).show();
				} else {
					Toast.makeText(Weather_Activity.this, "信息显示中，无法删除此城市！",
							Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * Makes the bean the home city, returns the pager to its first page, redraws the home page and
	 * chart, and requests current conditions for it. The home id is saved on a worker thread.
	 */
	private void setSelectCityAction(WeatherBean bean) {
		weather_home = bean;
		home_page_key = weather_home.getRegionId();
		weather_main.snapToScreen(0);
		updateWeatherHomePage(weather_home);
		initDrawPic(weather_home);
		drawPic(weather_home);
		weatherMgr.loadCurrentWeatherInfo(this, mode_url, home_page_key);
		new Thread() {
			public void run() {
				saveHomePageWeather(weather_home.getRegionId());
			}
		}.start();
	}

	/**
	 * Drops the city from the map and empties its saved slot; the slot view itself is reset by the
	 * caller.
	 */
	private void deleteDo(WeatherBean tempWeatherBean, int index) {
		city_list.remove(tempWeatherBean.getRegionId());
		saveIndex(index, null);
	}

	/**
	 * Loads weather only for ids longer than six characters that are not already listed; the
	 * result arrives in Weather_Change_Value, which uses choose_city_id and choose_city_index to
	 * place it. A null id fails the first test and, since HashMap accepts null keys, reaches the
	 * last toast.
	 */
	private void showChooseCityWeather_inf(Hot_City hot_City) {
		if (hot_City.getWaetherId() != null
				&& hot_City.getWaetherId().length() > 6 && !city_list.containsKey(hot_City.getWaetherId())) {
			choose_city_id = hot_City.getWaetherId();
			String[] city_weather_id = { choose_city_id };
			weatherMgr.loadWeatherInfos(this, mode_url, city_weather_id, false);
		} else if(city_list.containsKey(hot_City.getWaetherId())){
			Toast.makeText(Weather_Activity.this, "城市已存在，不允许重复添加!",
			Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(Weather_Activity.this, "此城市天气信息，暂且无效!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the five chart columns. day_cout is how many days the data date lies behind today;
	 * when positive the weekday labels start one day after the data date, and the column whose
	 * index equals day_cout is highlighted as today. Temperatures and icons always come from
	 * forecast indices 0 to 4. With day_cout 2 the labels run from date + 1 to date + 5 and the
	 * third column is highlighted.
	 */
	private void initDrawPic(WeatherBean weather_home) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(weather_home.getDate());

		RelativeLayout weather_week_one = (RelativeLayout) weather_change_top
				.findViewById(R.id.weather_week_one);
		RelativeLayout weather_week_two = (RelativeLayout) weather_change_top
				.findViewById(R.id.weather_week_two);
		RelativeLayout weather_week_three = (RelativeLayout) weather_change_top
				.findViewById(R.id.weather_week_three);
		RelativeLayout weather_week_four = (RelativeLayout) weather_change_top
				.findViewById(R.id.weather_week_four);
		RelativeLayout weather_week_five = (RelativeLayout) weather_change_top
				.findViewById(R.id.weather_week_five);

		RelativeLayout weather_week_one_night = (RelativeLayout) weather_change_Bottom
				.findViewById(R.id.weather_week_one_night);
		RelativeLayout weather_week_two_night = (RelativeLayout) weather_change_Bottom
				.findViewById(R.id.weather_week_two_night);
		RelativeLayout weather_week_three_night = (RelativeLayout) weather_change_Bottom
				.findViewById(R.id.weather_week_three_night);
		RelativeLayout weather_week_four_night = (RelativeLayout) weather_change_Bottom
				.findViewById(R.id.weather_week_four_night);
		RelativeLayout weather_week_five_night = (RelativeLayout) weather_change_Bottom
				.findViewById(R.id.weather_week_five_night);

		int day_cout = isDateChange(weather_home.getDate());

		int index = -1;

		if (day_cout > 0) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		String week_day;
		week_day = getWeekDay(calendar.getTime());

		index++;
		setDrawImage_Title(weather_week_one, weather_week_one_night, week_day,
				weather_home, index, (day_cout == 0));

		calendar.add(Calendar.DAY_OF_YEAR, 1);

		week_day = getWeekDay(calendar.getTime());

		index++;

		setDrawImage_Title(weather_week_two, weather_week_two_night, week_day,
				weather_home, index, (index == day_cout));

		calendar.add(Calendar.DAY_OF_YEAR, 1);

		week_day = getWeekDay(calendar.getTime());

		index++;
		setDrawImage_Title(weather_week_three, weather_week_three_night,
				week_day, weather_home, index, (index == day_cout));

		calendar.add(Calendar.DAY_OF_YEAR, 1);

		week_day = getWeekDay(calendar.getTime());

		index++;
		setDrawImage_Title(weather_week_four, weather_week_four_night,
				week_day, weather_home, index, (index == day_cout));

		calendar.add(Calendar.DAY_OF_YEAR, 1);

		week_day = getWeekDay(calendar.getTime());

		index++;
		setDrawImage_Title(weather_week_five, weather_week_five_night,
				week_day, weather_home, index, (index == day_cout));
		
	}

	/**
	 * Fills one column pair: weekday title coloured for today, day and night temperatures cut to
	 * whole numbers with the unit string, the weather text and the day icon.
	 */
	private void setDrawImage_Title(RelativeLayout weather_week_day,
			RelativeLayout weather_week_night, String week_day,
			WeatherBean weather_home, int index, boolean isTody) {

		TextView titleText = (TextView) weather_week_day
				.findViewById(R.id.weather_change_title);
		titleText.setText("" + week_day);
		if (isTody) {
			ColorStateList yellowColor = getResources().getColorStateList(
					R.color.weather_home_city_name);
			titleText.setTextColor(yellowColor);
		} else {
			ColorStateList blackColor = getResources().getColorStateList(
					R.color.black);
			titleText.setTextColor(blackColor);
		}
		TextView valueText = (TextView) weather_week_day
				.findViewById(R.id.weather_change_value);
		valueText.setText((int) (weather_home.getDayTemperature(index))
				+ getString(R.string.weather));

		TextView valueTextNight = (TextView) weather_week_night
				.findViewById(R.id.weather_change_night_value);
		valueTextNight.setText((int) (weather_home.getNightTemperature(index))
				+ getString(R.string.weather));

		TextView valueTextWeather = (TextView) weather_week_night
				.findViewById(R.id.weather_change_weather);
		valueTextWeather.setText("" + weather_home.getWeatherInfo()[index]);

		ImageView image_view = (ImageView) weather_week_day
				.findViewById(R.id.weather_change_image);
		setWeather_WeekImage(image_view, weather_home.getDayImageId(index));
	}

	/**
	 * Highlights a slot's city name or restores it to black.
	 */
	private void setSelectCityColor(View Button_weather, boolean color_change) {
		TextView titleTextView = (TextView) Button_weather
				.findViewById(R.id.city_name);
		if (color_change) {
			ColorStateList yellowColor = getResources().getColorStateList(
					R.color.weather_home_city_name);
			titleTextView.setTextColor(yellowColor);
		} else {
			ColorStateList blackColor = getResources().getColorStateList(
					R.color.black);
			titleTextView.setTextColor(blackColor);
		}
	}

	/**
	 * Empties a slot's texts and icon; the tag and visibility are handled by the delete handler.
	 */
	private void clearCityData(View Button_weather) {
		((TextView) Button_weather.findViewById(R.id.city_name)).setText("");
		((ImageView) Button_weather.findViewById(R.id.weather_icon))
				.setImageBitmap(null);
		((TextView) Button_weather.findViewById(R.id.city_weather_value))
				.setText("");
		((TextView) Button_weather.findViewById(R.id.city_temperature_value))
				.setText("");
		((TextView) Button_weather.findViewById(R.id.synchro_title_year))
				.setText("");
	}

	/**
	 * Shows a loaded bean in a slot and tags the slot with it; the click and delete handlers read
	 * that tag. The slot holding the home bean is highlighted and remembered as current_city_view.
	 * Even when bean is null, the body is shown and the add button hidden.
	 */
	private void initCityPage(View Button_weather, WeatherBean bean) {
		if (bean != null) {
			Button_weather.setTag(bean);
			TextView titleTextView = (TextView) Button_weather
					.findViewById(R.id.city_name);
			titleTextView.setText("" + bean.getRegionName());
			if (bean == weather_home) {
				ColorStateList yellowColor = getResources().getColorStateList(
						R.color.weather_home_city_name);
				titleTextView.setTextColor(yellowColor);
				current_city_view = Button_weather;
			}
			ImageView imageView = (ImageView) Button_weather
					.findViewById(R.id.weather_icon);
			setWeather_WeekImage(imageView, bean.getDayImageId(0));

			((TextView) Button_weather.findViewById(R.id.city_weather_value))
					.setText("" + bean.getWeatherInfo()[0]);
			((TextView) Button_weather
					.findViewById(R.id.city_temperature_value)).setText(""
					+ bean.getTemperature()[0]);
			((TextView) Button_weather.findViewById(R.id.synchro_title_year))
					.setText(getString(R.string.ultraviolet_rays) + ":"
							+ bean.getUltravioletLevel());
			// Below 380 pixels the time line is dropped to fit.
			if(screen_hight < 380){
				View temTextView = Button_weather.findViewById(R.id.synchro_title_time);
				temTextView.setVisibility(View.GONE);
			}
		}
		Button_weather.findViewById(R.id.city_current_main).setVisibility(
				View.VISIBLE);
		Button_weather.findViewById(R.id.add_city_but).setVisibility(View.GONE);
	}

	/**
	 * Compares only the day of month of today and of the data date. When today's day is not
	 * smaller, the difference is returned. Otherwise, if the data date is in the past, the month
	 * boundary is bridged: data of January 30 seen on February 2 gives 31 - 30 + 2 = 3. A future
	 * data date with a larger day returns -1.
	 */
	private int isDateChange(Date date) {
		SimpleDateFormat simple_Date_Format = new SimpleDateFormat("dd",
				Locale.CHINESE);
		Date current_day = new Date(System.currentTimeMillis());
		String local_date = simple_Date_Format.format(current_day);
		String server_date = simple_Date_Format.format(date);
		if (server_date != null) {
			int local_day = Integer.parseInt(local_date);
			int server_day = Integer.parseInt(server_date);
			if (local_day >= server_day) {
				return local_day - server_day;
			} else if (System.currentTimeMillis() > date.getTime()) {
				date.getDay();
				int year = date.getYear();
				int month = date.getMonth();
				return getDay(year, month + 1) - server_day + local_day;
			}
		}
		return -1;
	}

	/**
	 * index selects which forecast day fills the top block. For index 0 the date line shows the
	 * data date and the ultraviolet level is shown; otherwise it shows today's date and hides that
	 * view.
	 */
	private void setHomePageTopInf(WeatherBean weather_home, int index) {
		SimpleDateFormat simple_Date_Format = new SimpleDateFormat("MM-dd",
				Locale.CHINESE);
		setWeather_WeekImage(home_weather_icon, weather_home.getDayImageId(index));
		home_weather.setText(weather_home.getWeatherInfo()[index] + "  "
				+ weather_home.getTemperature()[index]);
		if (index == 0) {
			home_temperature.setText(simple_Date_Format.format(weather_home
					.getDate())
					+ "  " + getWeekDay(weather_home.getDate()));
			home_humidity.setVisibility(View.VISIBLE);
			home_humidity.setText(getString(R.string.ultraviolet_rays)
					+ weather_home.getUltravioletLevel());
		} else {
			Date current_day = new Date(System.currentTimeMillis());
			home_temperature.setText(simple_Date_Format.format(current_day)
					+ "  " + getWeekDay(current_day));
			home_humidity.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows current temperature, wind and humidity. The publish time shows as hour and minute when
	 * it falls on today's date and with month and day otherwise; "kk" is the 1 to 24 hour field.
	 */
	private void setCurrentTemperature(CurrentWeatherBean bean) {
		home_current_temperature.setText(bean.getCurrentTemp());
		Date publishTime = bean.getPublishTime();
		if (bean.getPublishTime() != null) {
			int publishYear = publishTime.getYear();
			int publishMonth = publishTime.getMonth();
			int publishDay = publishTime.getDate();
			Date nowDate = new Date();
			nowDate.setTime(System.currentTimeMillis());
			SimpleDateFormat simple_Date_Format;
			if (publishYear == nowDate.getYear()
					&& publishMonth == nowDate.getMonth()
					&& publishDay == nowDate.getDate()) {
				simple_Date_Format = new SimpleDateFormat("kk:mm",
						Locale.CHINESE);
			} else {
				simple_Date_Format = new SimpleDateFormat("MM-dd kk:mm",
						Locale.CHINESE);
			}
			home_Last_time
					.setText("专业气象台"
							+ simple_Date_Format.format(bean.getPublishTime())
							+ "发布");
		}
		home_wind.setText(bean.getCurrentWind() + bean.getCurrentWindSpeed()
				+ " 湿度" + bean.getCurrentHumidity());
	}

	// 返回某年某月(1-12)的天数
	private int getDay(int year, int month) {
		int day;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			day = 30;
			break;
		default:
			// Gregorian leap rule for February: 2024 and 2000 give 29, 1900 gives 28.
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				day = 29;
				break;
			}
			day = 28;
			break;
		}
		return day;
	}

	/**
	 * Fills the four rows under the top block with the forecast days after the one shown above.
	 * day_index is day_cout + 1: with 1 the rows show forecast indices 1 to 4 dated from date + 1;
	 * with a larger value they show indices 2 to 5 dated from date + 2. A row is highlighted when
	 * its index equals day_index - 1, so day_index 3 highlights the first row, while 2 or 8
	 * highlight none.
	 */
	private void setDayLonger(WeatherBean weather_home, int day_index) {
		String week_day;
		Calendar calendar_week = Calendar.getInstance();
		calendar_week.setTime(weather_home.getDate());
		Calendar calendar_month = Calendar.getInstance();
		calendar_month.setTime(weather_home.getDate());

		int start = -1;

		if (day_index == 1) {
			calendar_week.add(Calendar.DAY_OF_YEAR, 1);
			calendar_month.add(Calendar.DAY_OF_YEAR, 1);
			start = 0;
		} else if (day_index > 1) {
			calendar_week.add(Calendar.DAY_OF_YEAR, 2);
			calendar_month.add(Calendar.DAY_OF_YEAR, 2);
			start = 1;
		}

		SimpleDateFormat simple_Date_Format_Month = new SimpleDateFormat(
				"MM-dd", Locale.CHINESE);
		simple_Date_Format_Month.format(calendar_month.getTime());
		LinearLayout layout;
		layout = (LinearLayout) home_week.findViewById(R.id.week_one);
		String s1 = simple_Date_Format_Month.format(calendar_month.getTime());
		String weekDay = getWeekDay(calendar_week.getTime());
		start++;
		setHome_Week_Inf(layout, weather_home, s1, weekDay, start,
				start == day_index - 1);

		calendar_week.add(Calendar.DAY_OF_YEAR, 1);
		calendar_month.add(Calendar.DAY_OF_YEAR, 1);
		layout = (LinearLayout) home_week.findViewById(R.id.week_two);
		String s2 = simple_Date_Format_Month.format(calendar_month.getTime());
		String weekDay1 = getWeekDay(calendar_week.getTime());
		start++;
		setHome_Week_Inf(layout, weather_home, s2, weekDay1, start,
				start == day_index - 1);
		

		calendar_week.add(Calendar.DAY_OF_YEAR, 1);
		calendar_month.add(Calendar.DAY_OF_YEAR, 1);
		layout = (LinearLayout) home_week.findViewById(R.id.week_three);

		week_day = getWeekDay(calendar_week.getTime());
		start++;
		setHome_Week_Inf(layout, weather_home, simple_Date_Format_Month
				.format(calendar_month.getTime()), week_day, start,
				(start == day_index - 1));

		calendar_week.add(Calendar.DAY_OF_YEAR, 1);
		calendar_month.add(Calendar.DAY_OF_YEAR, 1);
		layout = (LinearLayout) home_week.findViewById(R.id.week_four);

		week_day = getWeekDay(calendar_week.getTime());
		start++;
		setHome_Week_Inf(layout, weather_home, simple_Date_Format_Month
				.format(calendar_month.getTime()), week_day, start,
				(start == day_index - 1));
	}

	/**
	 * Chooses which forecast day fills the top block from how old the data is: day_cout 0 or -1
	 * uses index 0, 1 to 5 uses that index, and 6 or more shows a warning and uses index 5. The
	 * four rows below follow through setDayLonger.
	 */
	private void updateWeatherHomePage(WeatherBean weather_home) {
		weather_panel_root.findViewById(R.id.home_weather_page_l).setVisibility(View.VISIBLE);
		home_city_name.setText("" + weather_home.getRegionName());
		int day_cout = isDateChange(weather_home.getDate());
		if (day_cout < 1) {
			setHomePageTopInf(weather_home, 0);
			setDayLonger(weather_home, 1);
		} else if (day_cout < 2) {
			setHomePageTopInf(weather_home, 1);
			setDayLonger(weather_home, 2);
		} else if (day_cout < 3) {
			setHomePageTopInf(weather_home, 2);
			setDayLonger(weather_home, 3);
		} else if (day_cout < 4) {
			setHomePageTopInf(weather_home, 3);
			setDayLonger(weather_home, 4);
		} else if (day_cout < 5) {
			setHomePageTopInf(weather_home, 4);
			setDayLonger(weather_home, 5);
		} else if (day_cout < 6) {
			setHomePageTopInf(weather_home, 5);
			setDayLonger(weather_home, 6);
		} else {
			Toast.makeText(Weather_Activity.this, R.string.weather_no_date,
					Toast.LENGTH_LONG).show();
			setHomePageTopInf(weather_home, 5);
			setDayLonger(weather_home, 8);
		}
		// Below 400 pixels the top bar is hidden to make room.
		if (screen_hight < 400) {
			tempView.setVisibility(View.GONE);
		}
		RelativeLayout home_main_bottom_layout = (RelativeLayout) weather_panel_root
				.findViewById(R.id.home_main_bottom_layout);
		AlwaysMarqueeTextView weather_48_inf = (AlwaysMarqueeTextView) home_main_bottom_layout
				.findViewById(R.id.weather_48_inf);
		weather_48_inf.setText("温馨提醒:" + weather_home.getDesc48());
	}

	/**
	 * Formats the weekday with the Chinese locale; if the result is a single digit '1' to '7', it
	 * is mapped through the week_days array, so '1' selects entry 0.
	 */
	private String getWeekDay(Date date) {
		SimpleDateFormat formater = new SimpleDateFormat("E", Locale.CHINESE);
		String weekDay = formater.format(date);
		if (weekDay.length() == 1) {
			String[] weekDays = this.getResources().getStringArray(
					R.array.week_days);
			int chr = weekDay.charAt(0);
			if (chr >= '1' && chr <= '7') {
				weekDay = weekDays[chr - '1'];
			}
		}
		return weekDay;
	}

	/**
	 * Fills one forecast row: weekday, date, weather text, night and day temperature as whole
	 * numbers, and an icon of 25, 30 or 65 pixels for heights below 350, below 500, or larger.
	 */
	private void setHome_Week_Inf(LinearLayout parent_view,
			WeatherBean weather_home, String month_day, String week_day,
			int index, boolean color_change) {

		TextView titleTextView = (TextView) parent_view
				.findViewById(R.id.week_title);
		titleTextView.setText(week_day);
		if (color_change) {
			ColorStateList yellowColor = getResources().getColorStateList(
					R.color.weather_home_message);
			titleTextView.setTextColor(yellowColor);
		} else {
			ColorStateList blackColor = getResources().getColorStateList(
					R.color.weather_home_city_name);
			titleTextView.setTextColor(blackColor);
		}

		((TextView) parent_view.findViewById(R.id.week_month))
				.setText(month_day);

		((TextView) parent_view.findViewById(R.id.week_wet)).setText(""
				+ weather_home.getWeatherInfo()[index]);

		((TextView) parent_view.findViewById(R.id.week_end_temperature))
				.setText((int) (weather_home.getNightTemperature(index))
						+ getString(R.string.weather));

		((TextView) parent_view.findViewById(R.id.week_start_temperature))
				.setText((int) (weather_home.getDayTemperature(index))
						+ getString(R.string.weather));

		ImageView i = ((ImageView) parent_view.findViewById(R.id.week_image));
		if (screen_hight < 350) {
			setWeatherImageSize(i, 25, 25);
		} else if (screen_hight < 500) {
			setWeatherImageSize(i, 30, 30);
		} else {
			setWeatherImageSize(i, 65, 65);
		}
		setWeather_WeekImage(i, weather_home.getDayImageId(index));
	}

	/**
	 * Requires the image's layout params to be LinearLayout params; sizes are in pixels.
	 */
	private void setWeatherImageSize(ImageView i, int width2, int height2) {

		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) i.getLayoutParams();
		para.height = height2;
		para.width = width2;
		i.setLayoutParams(para);

	}

	/**
	 * An index above 31 uses the last icon; the table must have been filled by initWeatherIcon
	 * first.
	 */
	private void setWeather_WeekImage(ImageView image_view, int image_index) {
		image_view.setImageDrawable(getResources().getDrawable(
				weather_icon[image_index > 31 ? 31 : image_index]));
	}

	/**
	 * Several indices share one drawable, such as 9 to 12, 19 to 28, and 29 to 31.
	 */
	private void initWeatherIcon() {
		weather_icon[0] = R.drawable.w0;
		weather_icon[1] = R.drawable.w1;
		weather_icon[2] = R.drawable.w2;
		weather_icon[3] = R.drawable.w3;
		weather_icon[4] = R.drawable.w4;
		weather_icon[5] = R.drawable.w5;
		weather_icon[6] = R.drawable.w6;
		weather_icon[7] = R.drawable.w7;
		weather_icon[8] = R.drawable.w7;
		weather_icon[9] = R.drawable.w9;
		weather_icon[10] = R.drawable.w9;
		weather_icon[11] = R.drawable.w9;
		weather_icon[12] = R.drawable.w9;
		weather_icon[13] = R.drawable.w13;
		weather_icon[14] = R.drawable.w14;
		weather_icon[15] = R.drawable.w15;
		weather_icon[16] = R.drawable.w16;
		weather_icon[17] = R.drawable.w17;
		weather_icon[18] = R.drawable.w18;
		weather_icon[19] = R.drawable.w19;
		weather_icon[20] = R.drawable.w19;
		weather_icon[21] = R.drawable.w19;
		weather_icon[22] = R.drawable.w19;
		weather_icon[23] = R.drawable.w19;
		weather_icon[24] = R.drawable.w19;
		weather_icon[25] = R.drawable.w19;
		weather_icon[26] = R.drawable.w19;
		weather_icon[27] = R.drawable.w19;
		weather_icon[28] = R.drawable.w19;
		weather_icon[29] = R.drawable.w20;
		weather_icon[30] = R.drawable.w20;
		weather_icon[31] = R.drawable.w20;
	}

	/**
	 * With at least one city, registers the listener before the first load so its result is
	 * delivered, fills the icon table and loads without forcing a refresh. With none, shows a
	 * toast and finishes.
	 */
	private void initHomePageData() {
		getCityWeatherId();
		if (city_list.size() > 0) {
			if (weather_Event == null) {
				weather_Event = new Weather_Change_Value();
			}
			WirelessMgr.getInstance().addListener(weather_Event);
			initWeatherIcon();
			flushWeatherData(false);
		} else {
			Toast.makeText(Weather_Activity.this, "请设置网络", Toast.LENGTH_LONG)
					.show();
			finish();

		}
	}

	/**
	 * Sends every key of city_list to WeatherMgr in one request and shows the wait dialog that the
	 * listener hides; isFlush is passed through unchanged. With no cities the home block is hidden
	 * and the user is prompted to add one.
	 */
	private void flushWeatherData(boolean isFlush) {
		if (city_list != null && city_list.size() > 0) {
			if (weatherMgr == null) {
				weatherMgr = WeatherMgr.getInstance();
			}
			Set<String> set = city_list.keySet();
			Iterator<String> it_key = set.iterator();
			int index = 0;
			String[] keys = new String[city_list.size()];
			while (it_key.hasNext()) {
				keys[index] = it_key.next();
				index++;
			}
			if (keys != null) {
				showWaitDialog();
				weatherMgr.loadWeatherInfos(this, mode_url, keys, isFlush);
				return;
			}
		}
		weather_panel_root.findViewById(R.id.home_weather_page_l).setVisibility(View.GONE);
		Toast.makeText(Weather_Activity.this, "添加新城市", Toast.LENGTH_LONG).show();
	}

	private ProgressDialog myDialog;

	/**
	 * Indeterminate and cancelable, so the user can dismiss it before the load returns.
	 */
	public void showWaitDialog() {
		myDialog = ProgressDialog.show(this, getResources().getString(
				R.string.weather_flush_title), getResources().getString(
				R.string.weather_flush_content), true, true);
	}

	public void hideDialog() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}

	/**
	 * Lists cities in the dialog. Type 0 or negative inflates a row that is itself a TextView;
	 * type 1 inflates the search row and writes into its city_name child. A recycled row is reused
	 * as is, which matches because addCitys always sets type 1 before attaching the adapter.
	 */
	private class ChooseAdapter extends BaseAdapter {
		private Vector<Hot_City> city_datas_adapter;
		private int type = -1;

		@Override
		public int getCount() {
			if (city_datas_adapter != null) {
				return city_datas_adapter.size();
			}
			return 0;
		}

		public void setDatas(Vector<Hot_City> hot_adapter_data_weathers) {
			this.city_datas_adapter = hot_adapter_data_weathers;
			notifyDataSetChanged();
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public Hot_City getItem(int position) {
			return city_datas_adapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (type == 0 || type < 0) {
					convertView = inflater.inflate(R.layout.weather_choose_item,
							null);
				} else if (type == 1) {
					convertView = inflater.inflate(R.layout.weather_search,
							null);
				}
			}
			Hot_City hotCity = city_datas_adapter.get(position);
			if (type == 0 || type < 0) {
				((TextView) convertView).setText(""
						+ hotCity.getName());
			} else if (type == 1) {
				((TextView) convertView.findViewById(R.id.city_name))
						.setText(""
								+ hotCity.getName());
			}
			return convertView;
		}
	}

	/**
	 * Unregisters the listener, clears and drops the city map and recycles the chart bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (weather_Event != null) {
			WirelessMgr.getInstance().removeListener(weather_Event);
		}
		if (city_list != null) {
			city_list.clear();
			city_list = null;
		}
		weather_home = null;
		if(current_Bitmap != null){
			current_Bitmap.recycle();
			
		}
	}

	/**
	 * Receives WeatherMgr results. In add mode it places the requested city into its slot;
	 * otherwise it merges loaded beans into city_list, picks the home bean and refreshes every
	 * slot. Both paths that do not return early then redraw the home page and request current
	 * conditions for home_page_key.
	 */
	private class Weather_Change_Value extends WirelessMgrEvent {
		public void OnWeatherInfoReady(List<WeatherBean> list, boolean isNewset) {
			hideDialog();
			if (list != null) {
				// Add mode: a slot is waiting and an id was requested by
				// showChooseCityWeather_inf.
				if (choose_city_index > -1 && choose_city_id != null) {
					// Scans from the end and takes the first bean whose id matches and is not
					// already listed; it gets the waiting slot and is saved to preferences, and
					// the pending state is reset before returning, which skips the home-page
					// redraw.
					for (int i = list.size() - 1; i > -1; i--) {
						WeatherBean tempWeatherBean = list.get(i);
						if (tempWeatherBean != null
								&& choose_city_id.equals(tempWeatherBean
										.getRegionId())&& !city_list.containsKey(tempWeatherBean.getRegionId())) {
							tempWeatherBean.setIndex(choose_city_index);
							initCityPage(choose_city_View, tempWeatherBean);
							city_list.put(tempWeatherBean.getRegionId(),
									tempWeatherBean);
							saveIndex(choose_city_index,
									tempWeatherBean.getRegionId());
							choose_city_index = -10;
							choose_city_id = null;
							choose_city_View.findViewById(
									R.id.city_current_main).setVisibility(
									View.VISIBLE);
							choose_city_View.findViewById(R.id.add_city_but)
									.setVisibility(View.GONE);
							return;
						}
					}
					// No match: the pending slot is dropped and a toast says whether the city was
					// already present or unsupported.
					choose_city_index = -10;
					if(choose_city_id != null){
						if(city_list.containsKey(choose_city_id)){
							Toast.makeText(Weather_Activity.this, "此城市已经选择过了，不能重复添加！",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(Weather_Activity.this, "目前专业气象台暂不支持该城市！",
									Toast.LENGTH_LONG).show();
						}
					}
					choose_city_id = null;
				} else {
					// Refresh mode: each loaded bean replaces the placeholder with the same id and
					// inherits its slot index; ids not in city_list are ignored.
					for (int i = 0; i < list.size(); i++) {
						WeatherBean tempWeatherBean = list.get(i);
						if (city_list.containsKey(tempWeatherBean
								.getRegionId())) {
							tempWeatherBean
									.setIndex(city_list.get(
											tempWeatherBean.getRegionId())
											.getIndex());
							city_list.put(tempWeatherBean.getRegionId(),
									tempWeatherBean);
						}
					}
					// An empty result clears every city, leaving weather_home null.
					if (list == null || list.size() == 0) {
						city_list.clear();
					}
					if (city_list != null && city_list.size() > 0) {
						// If home_page_key names no listed city, weather_home becomes null and
						// only the slots are redrawn.
						weather_home = city_list.get(home_page_key);
						updateCity(city_list);
					} else {
						weather_home = null;
					}
				}

				if (weather_home != null) {
					updateWeatherHomePage(weather_home);
					initDrawPic(weather_home);
					drawPic(weather_home);
				}
				// Current conditions are requested whenever a home key is set, in both modes.
				if (home_page_key != null) {
					weatherMgr.loadCurrentWeatherInfo(Weather_Activity.this,
							mode_url, home_page_key);
				}
			}
		}

		@Override
		public void OnCurrentWeatherInfoReady(CurrentWeatherBean bean) {
			if (bean != null)
				setCurrentTemperature(bean);
		}
	}

	/**
	 * 天气曲线设置
	 */
	private int pen_size = 2;

	/**
	 * Back runs exitAction and returns true so the default handling is skipped; other keys return
	 * false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temBoolean = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			temBoolean = true;
			exitAction();
		}

		return temBoolean;
	}

	/**
	 * Replaces the chart image with a fresh 253 x 200 bitmap; the old bitmap is hidden before it
	 * is recycled, so the view does not draw a recycled bitmap.
	 */
	private void drawScreen(float[] day_weather, float[] night_weather) {
		image = (ImageView) this.findViewById(R.id.weather_change_icon);
		if(current_Bitmap != null){
			image.setVisibility(View.GONE);
			current_Bitmap.recycle();
		}
		current_Bitmap = quicky_XY(253, 200, day_weather, night_weather);
		if (current_Bitmap != null) {
			image.setImageBitmap(current_Bitmap);
			image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates a transparent ARGB bitmap of the given size, sets a draw filter that turns on
	 * anti-aliasing and bitmap filtering, and draws both temperature curves into it.
	 */
	public Bitmap quicky_XY(int width, int height, float[] day_weather,
			float[] night_weather) {

		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		drawPic(canvas, day_weather, night_weather);
		canvas.drawBitmap(output, rect, rect, paint);
		return output;
	}

	/**
	 * Day values are drawn in red with the day marker and night values in blue with the night
	 * marker, using a stroke of pen_size pixels.
	 */
	public void drawPic(Canvas canvas, float[] day_weather,
			float[] night_weather) {

		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(pen_size);
		drawPoint(canvas, day_weather, paint, true);
		drawPoint(canvas, night_weather, paint, false);
	}

	/**
	 * Marker radius in pixels; each marker bitmap is scaled to 2 * point_r pixels wide.
	 */
	private int point_r = 4;
	private Bitmap tempBitmap;
	private ImageView image = null;
	private Bitmap l_day_point;
	private Bitmap l_night_point;

	/**
	 * Plots one curve of five values. The height factor is 170 divided by the range of all ten
	 * temperatures, or 1 when they are all equal, and y = 200 - ((t - min) * factor + 10 +
	 * point_r). With min 10 and max 27 the factor is 10, so 27 lands at y 16 and 10 at y 186.
	 * Points sit 50 pixels apart, starting at x 25 + point_r.
	 */
	private void drawPoint(Canvas canvas, float[] points, Paint paint,
			boolean isDay) {

		if (isDay) {
			if (l_day_point == null) {
				l_day_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.p_day);
			}
			tempBitmap = l_day_point;
			paint.setColor(Color.RED);
		} else {
			if (l_night_point == null) {
				l_night_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.p_night);
			}
			tempBitmap = l_night_point;
			paint.setColor(Color.BLUE);
		}
		float scaleWidth = ((float) point_r * 2) / tempBitmap.getWidth();

		float first_point_x;
		float first_point_y;
		float second_point_x;
		float second_point_y;
		int x_point = 75;
		if (points != null) {
			float hight_K = 1;
			if (current_Max_weather != current_Min_weather) {
				hight_K = (float) 170
						/ (current_Max_weather - current_Min_weather);
			}
			// Each step draws the segment from point i - 1 to point i and the marker at point i;
			// the marker for point 0 is drawn only on the first step.
			for (int i = 1; i < 5; i++) {
				first_point_y = 200 - ((points[i - 1] - current_Min_weather)
						* hight_K + 10 + point_r);
				first_point_x = (float) (x_point - 50 + point_r);
				second_point_y = 200 - ((points[i] - current_Min_weather)
						* hight_K + 10 + point_r);
				second_point_x = (float) (x_point + point_r);
				canvas.drawLine(first_point_x, first_point_y, second_point_x,
						second_point_y, paint);
				drawPoint_One(canvas, paint, scaleWidth, x_point, second_point_y
						- point_r, points[i]);
				if (i == 1) {
					drawPoint_One(canvas, paint,
							scaleWidth, x_point - 50, first_point_y
									- point_r, points[i - 1]);
				}
				x_point += 50;
			}
		}
		// The marker bitmaps are recycled and nulled after each curve, so the next call decodes
		// them again.
		if (tempBitmap != null) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
		if (l_night_point != null) {
			l_night_point.recycle();
			l_night_point = null;
		}
		if (l_day_point != null) {
			l_day_point.recycle();
			l_day_point = null;
		}

	}

	/**
	 * Scales the marker, then moves its top-left corner to (x_point, point_y); callers pass the
	 * line's y minus point_r.
	 */
	private void drawPoint_One(Canvas canvas, Paint paint, float scaleWidth,
			float x_point, float point_y, float currentWeather) {
		Matrix matrix_point = new Matrix();
		matrix_point.postScale(scaleWidth, scaleWidth);
		matrix_point.postTranslate(x_point, point_y);
		drawPic(canvas, tempBitmap, matrix_point, paint);
	}

	private void drawPic(Canvas canvas, Bitmap point_pic, Matrix matrix_point,
			Paint paint) {
		canvas.drawBitmap(point_pic, matrix_point, paint);
	}

	/**
	 * index must be 0 to 2, the number of indicator dots; the title changes only for those three
	 * pages.
	 */
	public void setScrollColor(int index) {
		resetImageColor();
		imageViews_color[index]
				.setImageResource(R.drawable.life_home_white_circle);
		if (topTitle_View != null) {
			switch (index) {
			case 0:
				topTitle_View.setText(R.string.weather_home_title);
				break;
			case 1:
				topTitle_View.setText(R.string.weather_city_title);
				break;
			case 2:
				topTitle_View.setText(R.string.weather_image_icon);
				break;
			default:
				break;
			}
		}
	}

	private void resetImageColor() {
		for (int i = 0; i < imageViews_color.length; i++) {
			imageViews_color[i]
					.setImageResource(R.drawable.life_home_blue_circle);
		}
	}

	/**
	 * Data for one grid cell. Integer fields are -1 after clearData; yang_month is 0-based as in
	 * Calendar, while yin_month holds the lunar month from Nong. The label in yin_li_date is
	 * chosen by the solar and lunar passes.
	 */
	private class DayMode {
		private String week;
		private int lundate;
		private int yang_li_date;
		private int yin_month;
		private int yang_month;
		private int yang_year;
		private int yin_year;
		private String yang_li_title;
		private String yin_li_chinse_year;
		private String animalsYear;
		private String yin_li_chinse_month_day;
		private String yin_li_date;
		private boolean current_day = false;
		private boolean isClick = false;
		private int cyclicalYear = -1;
		private int cyclicalMonth = -1;
		private int cyclicalDay = -1;
		// is_NLi_jie is_YLi_jie is_24_jieqi for color
		private boolean isHoliday = false;
		private boolean is_24_jieqi = false;
		private boolean is_NLi_jie = false;
		private boolean is_YLi_jie = false;
		private boolean is_Month = false;

		public boolean isIs_Month() {
			return is_Month;
		}

		public void setIs_Month(boolean is_Month) {
			this.is_Month = is_Month;
		}

		public boolean isIs_24_jieqi() {
			return is_24_jieqi;
		}

		public void setIs_24_jieqi(boolean is_24_jieqi) {
			this.is_24_jieqi = is_24_jieqi;
		}

		public boolean isIs_NLi_jie() {
			return is_NLi_jie;
		}

		public void setIs_NLi_jie(boolean is_NLi_jie) {
			this.is_NLi_jie = is_NLi_jie;
		}

		public boolean isIs_YLi_jie() {
			return is_YLi_jie;
		}

		public void setIs_YLi_jie(boolean is_YLi_jie) {
			this.is_YLi_jie = is_YLi_jie;
		}

		/**
		 * Resets every field except week, which getYangLiDate sets from the column in its first
		 * pass.
		 */
		public void clearData() {
			is_Month = false;
			is_YLi_jie = false;
			is_NLi_jie = false;
			is_24_jieqi = false;
			yang_li_title = null;
			yin_li_chinse_year = null;
			animalsYear = null;
			yin_li_chinse_month_day = null;
			yin_li_date = null;
			current_day = false;
			isClick = false;
			isHoliday = false;
			cyclicalYear = -1;
			cyclicalMonth = -1;
			cyclicalDay = -1;
			lundate = -1;
			yang_li_date = -1;
			yin_month = -1;
			yang_month = -1;
			yang_year = -1;
			yin_year = -1;
		}

		public int getCyclicalYear() {
			return cyclicalYear;
		}

		public void setCyclicalYear(int cyclicalYear) {
			this.cyclicalYear = cyclicalYear;
		}

		public int getCyclicalMonth() {
			return cyclicalMonth;
		}

		public void setCyclicalMonth(int cyclicalMonth) {
			this.cyclicalMonth = cyclicalMonth;
		}

		public int getCyclicalDay() {
			return cyclicalDay;
		}

		public void setCyclicalDay(int cyclicalDay) {
			this.cyclicalDay = cyclicalDay;
		}

		public String getWeek() {
			return week;
		}

		/**
		 * The column is looked up as a string key; the modulo keeps the key within 0 to 6.
		 */
		public void setWeek(int week) {
			this.week = Nong.lweek_Map.get(Integer.toString(week % 7));
		}

		public void setWeek(String week) {
			this.week = week;
		}

		public int getYin_month() {
			return yin_month;
		}

		public void setYin_month(int yin_month) {
			this.yin_month = yin_month;
		}

		public int getYang_month() {
			return yang_month;
		}

		public void setYang_month(int yang_month) {
			this.yang_month = yang_month;
		}

		public int getYang_year() {
			return yang_year;
		}

		public void setYang_year(int yang_year) {
			this.yang_year = yang_year;
		}

		public int getYin_year() {
			return yin_year;
		}

		public void setYin_year(int yin_year) {
			this.yin_year = yin_year;
		}

		public boolean isClick() {
			return isClick;
		}

		public void setClick(boolean isClick) {
			this.isClick = isClick;
		}

		public int getLundate() {
			return lundate;
		}

		public void setLundate(int lundate) {
			this.lundate = lundate;
		}

		public boolean isCurrent_day() {
			return current_day;
		}

		public void setCurrent_day(boolean current_day) {
			this.current_day = current_day;
		}

		public String getYang_li_title() {
			return yang_li_title;
		}

		public void setYang_li_title(String yang_li_title) {
			this.yang_li_title = yang_li_title;
		}

		public String getYin_li_chinse_year() {
			return yin_li_chinse_year;
		}

		public void setYin_li_chinse_year(String yin_li_chinse_year) {
			this.yin_li_chinse_year = yin_li_chinse_year;
		}

		public String getAnimalsYear() {
			return animalsYear;
		}

		public void setAnimalsYear(String animalsYear) {
			this.animalsYear = animalsYear;
		}

		public String getYin_li_chinse_month_day() {
			return yin_li_chinse_month_day;
		}

		public void setYin_li_chinse_month_day(String yin_li_chinse_month_day) {
			this.yin_li_chinse_month_day = yin_li_chinse_month_day;
		}

		public int getYang_li_date() {
			return yang_li_date;
		}

		public void setYang_li_date(int yang_li_date) {
			this.yang_li_date = yang_li_date;
		}

		public String getYin_li_date() {
			return yin_li_date;
		}

		public void setYin_li_date(String yin_li_date) {
			this.yin_li_date = yin_li_date;
		}

		public boolean isHoliday() {
			return isHoliday;
		}

		public void setHoliday(boolean isHoliday) {
			this.isHoliday = isHoliday;
		}
	}

	/**
	 * Holds the view ids of the six rows and seven cells of the grid.
	 */
	private class Row {
		private int[] row_index = { R.id.row_1, R.id.row_2, R.id.row_3,
				R.id.row_4, R.id.row_5, R.id.row_6 };
		private int[] cell_index = { R.id.day_1, R.id.day_2, R.id.day_3,
				R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7 };

		public Row() {

		}

		/**
		 * Binds each of the 42 cells from the matching DayMode, looking rows up in
		 * calndar_current_View. Each cell's background is reset to transparent first, so a
		 * previous today highlight is cleared.
		 */
		public void setShowData(View row_panel, final DayMode[] datas) {
			for (int i = 0; i < 6; i++) {
				View tempView = calndar_current_View.findViewById(row_index[i]);
				for (int j = 0; j < 7; j++) {
					final View cell_temp_View = tempView
							.findViewById(cell_index[j]);
					final int index = i * 7 + j;
					final DayMode tempDayMode = datas[index];
					setCalendarCellText(cell_temp_View, tempDayMode);

					cell_temp_View
							.setBackgroundResource(R.drawable.transparent);

					// Clickable cells belong to the displayed month. Columns 0 and 6 get red day
					// numbers; other columns colour the label by solar term, then Gregorian
					// festival, then lunar festival, else gray.
					if (tempDayMode.isClick()) {
						addClickListener(cell_temp_View, index, true);
						if ((j == 0) || (j == 6)) {
							((TextView) cell_temp_View
									.findViewById(R.id.tvAttention))
									.setTextColor(getResources()
											.getColorStateList(
													R.color.weather_yangli_jieqi));
							((TextView) cell_temp_View
									.findViewById(R.id.tvAttention_count))
									.setTextColor(getResources()
											.getColorStateList(
													R.color.solid_red));
						} else {
							if (tempDayMode.is_24_jieqi) {
								((TextView) cell_temp_View
										.findViewById(R.id.tvAttention))
										.setTextColor(getResources()
												.getColorStateList(
														R.color.weather_24_jieqi_1));
							} else if (tempDayMode.is_YLi_jie) {
								((TextView) cell_temp_View
										.findViewById(R.id.tvAttention))
										.setTextColor(getResources()
												.getColorStateList(
														R.color.weather_nli_jieqi));
							} else if (tempDayMode.is_NLi_jie) {
								((TextView) cell_temp_View
										.findViewById(R.id.tvAttention))
										.setTextColor(getResources()
												.getColorStateList(
														R.color.weather_nli_jieqi));

							} else {
								((TextView) cell_temp_View
										.findViewById(R.id.tvAttention))
										.setTextColor(getResources()
												.getColorStateList(
														R.color.gray_text));
							}
							((TextView) cell_temp_View
									.findViewById(R.id.tvAttention_count))
									.setTextColor(getResources()
											.getColorStateList(R.color.black));
						}

						// The today highlight also needs the real current year and month, because
						// the flag stays on the same day of month after paging.
						if (tempDayMode.current_day
								&& (tempDayMode.getYang_year() == current_year)
								&& (tempDayMode.getYang_month() == current_month)) {
							cell_temp_View
									.setBackgroundResource(R.drawable.xbj);
						}
					} else {
						// Passing false adds nothing, so a listener set earlier stays attached but
						// ignores the click because the cell is not clickable.
						addClickListener(cell_temp_View, index, false);
						((TextView) cell_temp_View
								.findViewById(R.id.tvAttention_count))
								.setTextColor(getResources().getColorStateList(
										R.color.clearData_lund_unselected));
						((TextView) cell_temp_View
								.findViewById(R.id.tvAttention))
								.setTextColor(getResources().getColorStateList(
										R.color.clearData_lund_unselected));
					}
				}
			}
		}
	}
}
