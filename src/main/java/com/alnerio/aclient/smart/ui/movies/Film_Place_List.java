/*
 * Shows the showtimes of one film at one cinema for today, tomorrow or the day after, and can swap
 * that list for a panel of the cinema's details. onCreate reads the ids and names from the
 * launching intent and labels three date radio buttons. Checking a button calls loadData, which
 * shows a progress view, registers a LoadMovieSchedule listener with WirelessMgr and asks
 * MoviesMgr to fetch schedules. The callback drops answers for any day except date_index, then
 * either fills FilmAdapter or shows the empty message, and it stores cinemaInfo for the details
 * button. isBack records which panel is showing, so the back key and the back button either close
 * the screen or return to the list.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.movies.CinemaInfo;
import com.alnerio.aclient.smart.movies.MovieScheduleBean;
import com.alnerio.aclient.smart.movies.MoviesMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Film_Place_List extends MActivity {

	/**
	 * Hidden while a day is loading and shown again only when that day has at least one showing.
	 */
	private ListView film_list;

	private FilmAdapter simpleAdapter;

	/**
	 * Created on the first load and reused; each loadData adds it to WirelessMgr again.
	 */
	private LoadMovieSchedule loadMovieSchedule;

	private LayoutInflater mInflater;

	/**
	 * 0 is today, 1 tomorrow, 2 the day after. It starts from the intent, and loadData updates it
	 * so callbacks for other days are ignored.
	 */
	private int date_index = 0;

	private String movieId;

	private String cinemaId;

	private String movieName;

	private String cinemaName;

	/**
	 * Stays null until the first schedule callback, so the details button does nothing before
	 * then.
	 */
	private CinemaInfo cinemaInfo;

	private Button film_inf_but;

	/** 是否已经返回更多信息界面 **/
	private boolean isBack = true;

	private View film_place_view;

	/**
	 * Looked up on the first details click; backAction touches it only when isBack is false, which
	 * happens only after that lookup.
	 */
	private View film_inf_view;
	
	/**
	 * Holds the progress bar and the empty-schedule message shown in place of the list.
	 */
	private View inf_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// getExtras must not be null here. movieId and cinemaId are later passed to
		// Integer.parseInt, so they must be numeric strings; a missing dateIndex reads as 0.
		Bundle bundle = getIntent().getExtras();
		movieId = bundle.getString("movieId");
		cinemaId = bundle.getString("cinemaId");
		movieName = bundle.getString("movieName");
		cinemaName = bundle.getString("cinemaName");
		date_index = bundle.getInt("dateIndex");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.film_place_inf_layout);
		mInflater = LayoutInflater.from(this);
		film_list = (ListView) findViewById(R.id.film_list);
		inf_layout = findViewById(R.id.show_inf);
		ViewFlipper mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		TextView title_city_name = (TextView) findViewById(R.id.title_message1);
		title_city_name.setText(cinemaName);
		TextView title_film_name = (TextView) findViewById(R.id.title_message2);
		title_film_name.setText(movieName);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		mFlipper.startFlipping();
		Button back_button = (Button) findViewById(R.id.back_bt);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		film_inf_but = (Button) findViewById(R.id.film_inf_but);
		film_inf_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (cinemaInfo != null) {
					film_place_view.setVisibility(View.GONE);
					isBack = false;
					film_inf_but.setVisibility(View.GONE);
					// The panel is filled only once because addItem appends rows, and filling it
					// again would duplicate them.
					if (film_inf_view == null) {
						film_inf_view = findViewById(R.id.film_message_inf_layout);
						setFilm_Inf_Message(film_inf_view, cinemaInfo);
					}
					film_inf_view.setVisibility(View.VISIBLE);
				}
			}
		});

		film_place_view = findViewById(R.id.film_place_view);
		film_place_view.setVisibility(View.VISIBLE);
		SimpleDateFormat simple_Date_Format = new SimpleDateFormat("MM-dd",
				Locale.CHINESE);
		Date now_date = new Date();
		// Each calendar.add moves one day forward, rolling over month and year ends, so the
		// buttons read today, tomorrow and the day after.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now_date);
		RadioButton button_1 = (RadioButton) findViewById(R.id.button_1);
		button_1.setText("" + simple_Date_Format.format(now_date));
		setButttonClick(button_1, 0);
		RadioButton button_2 = (RadioButton) findViewById(R.id.button_2);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow_date = calendar.getTime();
		button_2.setText("" + simple_Date_Format.format(tomorrow_date));
		setButttonClick(button_2, 1);
		RadioButton button_3 = (RadioButton) findViewById(R.id.button_3);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date other_date = calendar.getTime();
		button_3.setText("" + simple_Date_Format.format(other_date));
		setButttonClick(button_3, 2);

		// Checking a button fires its listener, which starts the first load. An index outside 0 to
		// 2 checks nothing, and then nothing loads until the user taps a date.
		switch (date_index) {
		case 0:
			button_1.setChecked(true);
			break;
		case 1:
			button_2.setChecked(true);
			break;
		case 2:
			button_3.setChecked(true);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key is consumed; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Removes the listener if the screen closes before a callback arrives to remove it.
		if (loadMovieSchedule != null) {
			WirelessMgr.getInstance().removeListener(loadMovieSchedule);
		}
		super.onDestroy();
	}

	/**
	 * From the details panel this returns to the showtime list; from the list it closes the
	 * screen.
	 */
	private void backAction() {
		if (isBack) {
			finish();
		} else {
			isBack = true;
			film_inf_but.setVisibility(View.VISIBLE);
			film_inf_view.setVisibility(View.GONE);
			film_place_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 填充影厅信息
	 */
	private void setFilm_Inf_Message(View view, CinemaInfo tempCinemaInfo) {
		TextView city_name = (TextView) view.findViewById(R.id.city);
		city_name.setText("城市：" + tempCinemaInfo.getCity());
		LinearLayout firstLinearLayout = (LinearLayout) view
				.findViewById(R.id.first_layout);

		addItem(firstLinearLayout, "所在地区:", tempCinemaInfo.getArea(), false);
		addItem(firstLinearLayout, "营业时间:", tempCinemaInfo.getOpenTime(), false);
		addItem(firstLinearLayout, "联系电话:", tempCinemaInfo.getTelphone(), true);

		LinearLayout secondLinearLayout = (LinearLayout) view
				.findViewById(R.id.second_layout);

		addItem(secondLinearLayout, "影院设施:", tempCinemaInfo.getFacilities(),
				false);
		addItem(secondLinearLayout, "周围环境:", tempCinemaInfo.getEntplace(), true);
		
		LinearLayout threeLinearLayout = (LinearLayout) view
				.findViewById(R.id.three_layout);
		addItem(threeLinearLayout, "影院地址:", tempCinemaInfo.getAddress(),
				false);
		addItem(threeLinearLayout, "公交路线:", tempCinemaInfo.getBusLine(),
				true);
	}

	private void addItem(LinearLayout child_LinearLayout, String leftText,
			String rightText, boolean isLast) {
		// Each call appends one label and value row; isLast hides the divider on the group's final
		// row.
		View tempView = mInflater.inflate(R.layout.film_inf_msg_item, null);
		TextView leftText_View = (TextView) tempView
				.findViewById(R.id.left_text);
		leftText_View.setText(leftText);

		TextView rightText_View = (TextView) tempView
				.findViewById(R.id.right_text);
		rightText_View.setText(rightText);

		child_LinearLayout.addView(tempView);
		if (isLast) {
			tempView.findViewById(R.id.diver).setVisibility(View.GONE);
		}
	}

	private void setButttonClick(RadioButton button, final int day) {
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The listener fires for both the button being unchecked and the one being
				// checked, so only the checked one loads.
				if (isChecked) {
					loadData(day);
				}
			}
		});
	}

	private void loadData(int day) {
		date_index = day;
		inf_layout.setVisibility(View.VISIBLE);
		inf_layout.findViewById(R.id.show_progress_bar).setVisibility(View.VISIBLE);
		inf_layout.findViewById(R.id.show_text_message).setVisibility(View.GONE);
		film_list.setVisibility(View.GONE);
		if (simpleAdapter == null) {
			simpleAdapter = new FilmAdapter();
			film_list.setAdapter(simpleAdapter);
		}
		if (loadMovieSchedule == null) {
			loadMovieSchedule = new LoadMovieSchedule();
		}
		// The listener is removed again after its own callback.
		WirelessMgr.getInstance().addListener(loadMovieSchedule);

		// Integer.parseInt throws NumberFormatException if movieId is not numeric.
		MoviesMgr.getInstance().loadMovieScheduleInfos(Film_Set.url, day,
				Integer.parseInt(movieId));
	}

	/**
	 * Each row shows a start time, a screen name and a dub language.
	 */
	private class FilmAdapter extends BaseAdapter {

		private List<MovieScheduleBean> film_datas;
		private Date date_time;
		
		public FilmAdapter() {
			
		}

		@Override
		public int getCount() {
			// Refreshing the clock here means rows are greyed against the time of the latest
			// layout pass.
			date_time = new Date();
			return film_datas != null ? film_datas.size() : 0;
		}

		public void setData(List<MovieScheduleBean> film_datas) {
			this.film_datas = film_datas;
			notifyDataSetChanged();
		}

		@Override
		public MovieScheduleBean getItem(int position) {
			return film_datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.film_place_item, null);
			}
			MovieScheduleBean tempMovieScheduleBean = getItem(position);
			SimpleDateFormat simple_temp_Format = new SimpleDateFormat("HH:mm",
					Locale.CHINESE);

			// Prepending "" turns a null dub into "null", which matches none of the codes, so
			// language stays empty.
			String language = "";
			if ("en".equalsIgnoreCase("" + tempMovieScheduleBean.getDub())) {
				language = getString(R.string.en);
			} else if ("cn"
					.equalsIgnoreCase("" + tempMovieScheduleBean.getDub())) {
				language = getString(R.string.cn);
			} else if ("ko"
					.equalsIgnoreCase("" + tempMovieScheduleBean.getDub())) {
				language = getString(R.string.ko);
			}

			TextView tempTextView = (TextView) convertView
					.findViewById(R.id.start_time);
			TextView typeTextView = (TextView) convertView
					.findViewById(R.id.type);
			TextView priceTextView = (TextView) convertView
					.findViewById(R.id.price);
			
			// showings that started more than 15 minutes ago are greyed out
			if (date_time.getTime() > tempMovieScheduleBean.getMovieTime().getTime() + (long)15*60*1000){
				// The grace period is 900000 ms, so a 14:00 showing stays green until 14:15 and
				// turns grey after that.
				tempTextView.setTextColor(Color.GRAY);
				typeTextView.setTextColor(Color.GRAY);
				priceTextView.setTextColor(Color.GRAY);
				tempTextView.setText(""
						+ simple_temp_Format.format(tempMovieScheduleBean
								.getMovieTime()));
			} else {
				// Showings that are not yet past use the green colour state list.
				ColorStateList whiteColor = getResources().getColorStateList(
						R.color.green);
				tempTextView.setTextColor(whiteColor);
				typeTextView.setTextColor(whiteColor);
				priceTextView.setTextColor(whiteColor);
				tempTextView.setText(""
						+ simple_temp_Format.format(tempMovieScheduleBean
								.getMovieTime()));
			}
			typeTextView.setText(""
					+ MovieScheduleBean.getScreenName(tempMovieScheduleBean
							.getScreenId()));
			// The price field is given the dub language label.
			priceTextView.setText("" + language);
			return convertView;

		}

	}

	private class LoadMovieSchedule extends WirelessMgrEvent {

		@Override
		public void OnMovieScheduleInfoReady(final int day,
				final List<CinemaInfo> list) {
			// If the user taps tomorrow while today's request is still pending, the answer for day
			// 0 arrives with date_index at 1 and is dropped.
			if (day != date_index) {
				return;
			}
			// Picks this cinema's showings of this film out of the day's data.
			List<MovieScheduleBean> MovieScheduleBean_data = MoviesMgr
					.getInstance().loadCinemaScheduleInfos(day,
							Integer.parseInt(movieId),
							Integer.parseInt(cinemaId));
			// A null or empty result hides the spinner and shows the message, and the list stays
			// hidden.
			if (MovieScheduleBean_data == null
					|| MovieScheduleBean_data.size() < 1) {
				inf_layout.findViewById(R.id.show_progress_bar).setVisibility(View.GONE);
				inf_layout.findViewById(R.id.show_text_message).setVisibility(View.VISIBLE);
			} else {
				inf_layout.setVisibility(View.GONE);
				film_list.setVisibility(View.VISIBLE);
				simpleAdapter.setData(MovieScheduleBean_data);
			}
			// removed once WirelessMgr's loop over the listeners is done
			if (loadMovieSchedule != null) {
				// The field is kept after removal, so the next loadData registers the same
				// instance again.
				film_list.post(new Runnable() {
					public void run() {
						WirelessMgr.getInstance().removeListener(loadMovieSchedule);
					}
				});
			}
			// Refreshed on every callback for the current day, even an empty one, which enables
			// the details button.
			cinemaInfo = MoviesMgr.getInstance().getCinemaInfoById(
					Integer.parseInt(cinemaId));
		}

	}
}
