/*
 * Shows one film's details and, for today and the next two days, the cinemas screening it.
 * onCreate looks the film up by the id in the intent extras and labels three day buttons with
 * MM-dd dates. Checking a button sets date_index, registers one LoadMovieSchedule listener per day
 * with WirelessMgr and asks MoviesMgr for that day's schedule. OnMovieScheduleInfoReady copies the
 * matching reply into list_date for CinemaInfoAdapter, and tapping a row opens Film_Place_List for
 * that cinema and day. onDestroy unregisters the listeners.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.movies.CinemaInfo;
import com.alnerio.aclient.smart.movies.MovieBean;
import com.alnerio.aclient.smart.movies.MoviesMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Film_Inf_Activity extends MActivity {

	private Film_Inf film_Inf;

	private MovieBean bean;

	private ListView film_list;

	private CinemaInfoAdapter simpleAdapter;

	private Intent intent;

	private SlidingDrawer slidingDrawer;

	private RadioButton button_2, button_1, button_3;

	/**
	 * Holds 0, 1 or 2, matching the day constants; the listener filters replies by it and the row
	 * click passes it on as dateIndex.
	 */
	private int date_index = 0;

	/**
	 * Offsets in days from today, used as switch labels and passed to isHasSchedule and
	 * loadMovieScheduleInfos.
	 */
	private final int next_tomorrow = 2, tomorrow = 1, day = 0;

	/**
	 * Created lazily in getData, at most one per day. Every one of them applies the same
	 * date_index filter, so it does not matter which instance handles a reply.
	 */
	private LoadMovieSchedule loadMovieSchedule_1, loadMovieSchedule_2,
			loadMovieSchedule_0;

	/**
	 * One list object is cleared and refilled in place, and the adapter keeps this same reference
	 * after setData.
	 */
	private List<CinemaInfo> list_date = new ArrayList<CinemaInfo>();

	private View inf_layout;

	private String film_id;

	/**
	 * is_film_inf "0" opens the drawer and "1" closes it; any other value leaves the drawer as it
	 * is.
	 */
	private String is_film_inf, film_name;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.film_inf_activity);

		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry film_id as a decimal integer string and is_film_inf as a non-null
		// string, because both are used directly below.
		film_id = bundle.getString("film_id");
		film_name = bundle.getString("film_name");
		is_film_inf = bundle.getString("is_film_inf");

		bean = MoviesMgr.getInstance().getMovieBeanById(
				Integer.parseInt(film_id));

		// An unknown film id ends the activity before any view is bound.
		if (bean == null) {
			this.finish();
			return;
		}
		// The film_name from the extras is replaced by the bean's own name.
		film_name = bean.getMovieName();

		inf_layout = findViewById(R.id.show_inf);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
		slidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					// The handle background is swapped so it matches the drawer's open or closed
					// state.
					public void onDrawerOpened() {
						slidingDrawer.findViewById(R.id.handle)
								.setBackgroundResource(
										R.drawable.move_bottom_switcher_expended);
					}
				});
		slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {
						slidingDrawer.findViewById(R.id.handle)
								.setBackgroundResource(
										R.drawable.move_switcher_collapsed);
					}
				});

		if (is_film_inf.equalsIgnoreCase("0")) {
			slidingDrawer.open();
		} else if (is_film_inf.equalsIgnoreCase("1")) {
			slidingDrawer.close();
		}

		Button back_button = (Button) this.findViewById(R.id.back_bt);
		back_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				// The launching intent is handed back unchanged as the result data.
				setResult(RESULT_OK, intent);
				Film_Inf_Activity.this.finish();
			}
		});

		// Dates use MM-dd, so March 5 becomes "03-05". Adding to DAY_OF_YEAR rolls over month and
		// year ends, so Dec 31 is followed by "01-01".
		SimpleDateFormat simple_Date_Format = new SimpleDateFormat("MM-dd",
				Locale.CHINESE);
		Date now_date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now_date);

		button_1 = (RadioButton) findViewById(R.id.button_1);
		button_1.setText("" + simple_Date_Format.format(now_date));
		// Besides attaching the listener, setButttonClick greys out or hides the button when that
		// day has no schedule.
		setButttonClick(button_1, day);

		button_2 = (RadioButton) findViewById(R.id.button_2);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow_date = calendar.getTime();
		button_2.setText("" + simple_Date_Format.format(tomorrow_date));
		setButttonClick(button_2, tomorrow);

		button_3 = (RadioButton) findViewById(R.id.button_3);
		button_3.setVisibility(View.VISIBLE);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date other_date = calendar.getTime();
		button_3.setText("" + simple_Date_Format.format(other_date));
		setButttonClick(button_3, next_tomorrow);

		film_list = (ListView) findViewById(R.id.film_list);
		simpleAdapter = new CinemaInfoAdapter(this);
		film_list.setAdapter(simpleAdapter);
		film_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CinemaInfoAdapter tempCinemaInfoAdapter = null;
						if (parent.getAdapter() instanceof CinemaInfoAdapter) {
							tempCinemaInfoAdapter = (Film_Inf_Activity.CinemaInfoAdapter) parent
									.getAdapter();
						} else {
							return;
						}

						Intent intent = new Intent(Film_Inf_Activity.this,
								Film_Place_List.class);
						intent.putExtra("movieId", film_id);
						intent.putExtra("movieName", film_name);
						intent.putExtra("dateIndex", date_index);
						// The "" prefix turns the id into a String extra.
						intent.putExtra("cinemaId", ""
								+ tempCinemaInfoAdapter.getItem(position)
										.getCinemaId());
						intent.putExtra("cinemaName", ""
								+ tempCinemaInfoAdapter.getItem(position)
										.getCinemaName());
						startActivity(intent);
					}
				});

		Button button = (Button) findViewById(R.id.open_vio);
		final String videoUrl = bean.getSampleVideoUrl();
		// A null, empty or whitespace-only URL hides the button with INVISIBLE, which keeps its
		// layout space.
		if (videoUrl != null && !videoUrl.trim().equals("")) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Film_Inf_Activity.this,
							Film_VideoPlayerActivity.class);
					intent.putExtra("url", "" + videoUrl);
					startActivity(intent);
				}
			});
		} else {
			button.setVisibility(View.INVISIBLE);
		}

		// The list stays hidden until a schedule reply for the shown day arrives.
		film_list.setVisibility(View.GONE);
		film_Inf = new Film_Inf(this);

		View film_inf_view = findViewById(R.id.film_inf_view);
		film_Inf.reSetFilmData(film_inf_view, bean);

		((TextView) this.findViewById(R.id.file_top_title)).setText("" + film_name);

		// Select the first day that has a schedule
		if (bean.isHasSchedule(day)) {
			// setChecked(true) fires the listener that setButttonClick installed, which starts the
			// load, so the listeners must be set before this point. If no day has a schedule, no
			// request is sent.
			button_1.setChecked(true);
		} else if (bean.isHasSchedule(tomorrow)) {
			button_2.setChecked(true);
		} else if (bean.isHasSchedule(next_tomorrow)) {
			button_3.setChecked(true);
		} else {
			showNoData();
		}

	}

	/**
	 * Removing the listeners stops later schedule replies from touching this screen's views.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (list_date != null) {
			list_date.clear();
		}

		if (loadMovieSchedule_2 != null) {
			WirelessMgr.getInstance().removeListener(loadMovieSchedule_2);
		}
		if (loadMovieSchedule_1 != null) {
			WirelessMgr.getInstance().removeListener(loadMovieSchedule_1);
		}
		if (loadMovieSchedule_0 != null) {
			WirelessMgr.getInstance().removeListener(loadMovieSchedule_0);
		}

		film_Inf = null;

	}

	/**
	 * Back behaves like the back button. Other keys return false and are not passed to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, intent);
			this.finish();
			ret = true;
		}

		return ret;
	}

	/**
	 * When true, the button keeps a styled background from the first Gallery attribute and is
	 * disabled but still shown; when false it is removed with GONE. Only today's slot uses true.
	 */
	private void setButtonState(RadioButton button, boolean isShow_Sate) {
		if (isShow_Sate) {
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
			button.setBackgroundResource(typedArray.getResourceId(0, 0));
			typedArray.recycle();
			button.setEnabled(false);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	private void setButttonClick(final RadioButton button, final int date) {
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the checked transition acts; becoming unchecked does nothing.
				if (isChecked) {
					inf_layout.setVisibility(View.VISIBLE);
					inf_layout.findViewById(R.id.show_progress_bar)
							.setVisibility(View.VISIBLE);
					film_list.setVisibility(View.GONE);
					// date_index is set before getData so the reply filter compares against the
					// newly chosen day.
					date_index = date;
					getData(date);
				}
			}
		});

		switch (date) {
		case day:
			if (!bean.isHasSchedule(day)) {
				setButtonState(button, true);
			}
			break;
		case tomorrow:
			if (!bean.isHasSchedule(tomorrow)) {
				setButtonState(button, false);
			}
			break;
		case next_tomorrow:
			if (!bean.isHasSchedule(next_tomorrow)) {
				setButtonState(button, false);
			}
			break;
		}
	}

	private class LoadMovieSchedule extends WirelessMgrEvent {
		/**
		 * Only the schedule of the day being shown fills the list; replies for other days (asked
		 * for by the times screen) are left. The list shows list_date's copies, which later loads
		 * of the shared cinemas leave as they are; its size alone decides whether the empty
		 * message is shown.
		 */
		public void OnMovieScheduleInfoReady(int day, List<CinemaInfo> list) {
			// Example: the user checks tomorrow, so date_index is 1. A late reply for day 0 then
			// returns here without changing the list.
			if (day != date_index) {
				return;
			}
			list_date.clear();
			if (list != null) {
				inf_layout.setVisibility(View.GONE);
				film_list.setVisibility(View.VISIBLE);
				for (int i = 0; i < list.size(); i++) {
					list_date.add(copyData(list.get(i)));
				}
				simpleAdapter.setData(list_date);
			} else {
				showNoData();
			}
			if (list_date.size() < 1) {
				showNoData();
			}
		}
	}

	/**
	 * Hides the progress bar and shows the empty message in its place.
	 */
	private void showNoData() {
		film_list.setVisibility(View.GONE);
		inf_layout.setVisibility(View.VISIBLE);
		inf_layout.findViewById(R.id.show_progress_bar).setVisibility(
				View.GONE);
		inf_layout.findViewById(R.id.show_text_message).setVisibility(
				View.VISIBLE);
	}

	/**
	 * Only the id, name and the seven listed fields are carried into the new object.
	 */
	private CinemaInfo copyData(CinemaInfo cinemaInfo) {
		CinemaInfo temp_CinemaInfo = new CinemaInfo(cinemaInfo.getCinemaId(),
				cinemaInfo.getCinemaName());
		temp_CinemaInfo.setAddress(cinemaInfo.getAddress());
		temp_CinemaInfo.setBusLine(cinemaInfo.getBusLine());
		temp_CinemaInfo.setLatitude(cinemaInfo.getLatitude());
		temp_CinemaInfo.setLongitude(cinemaInfo.getLongitude());
		temp_CinemaInfo.setPark(cinemaInfo.isPark());
		temp_CinemaInfo.setStarLevel(cinemaInfo.getStarLevel());
		temp_CinemaInfo.setValidFilmNumber(cinemaInfo.getValidFilmNumber());
		return temp_CinemaInfo;
	}

	/**
	 * A listener is registered at most once per day value, but a request is sent on every call. A
	 * date other than 0 to 2 registers nothing and still sends a request.
	 */
	public void getData(int date) {
		switch (date) {
		case day:
			if (loadMovieSchedule_0 == null) {
				loadMovieSchedule_0 = new LoadMovieSchedule();
				WirelessMgr.getInstance().addListener(loadMovieSchedule_0);
			}
			break;

		case tomorrow:
			if (loadMovieSchedule_1 == null) {
				loadMovieSchedule_1 = new LoadMovieSchedule();
				WirelessMgr.getInstance().addListener(loadMovieSchedule_1);
			}
			break;

		case next_tomorrow:
			if (loadMovieSchedule_2 == null) {
				loadMovieSchedule_2 = new LoadMovieSchedule();
				WirelessMgr.getInstance().addListener(loadMovieSchedule_2);
			}
			break;
		}

		// film_id is parsed again here and must stay a valid integer string.
		MoviesMgr.getInstance().loadMovieScheduleInfos(Film_Set.url, date,
				Integer.parseInt(film_id));
	}

	/**
	 * Rows are drawn from the list reference passed to setData. Because list_date is changed in
	 * place, setData must be called after each refill so notifyDataSetChanged runs.
	 */
	public class CinemaInfoAdapter extends BaseAdapter {

		private List<CinemaInfo> cinemas;

		private LayoutInflater mInflater;

		public CinemaInfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<CinemaInfo> cinemas) {
			this.cinemas = cinemas;
			notifyDataSetChanged();
		}

		public int getCount() {
			// Before the first setData, the adapter reports zero rows.
			return cinemas != null ? cinemas.size() : 0;
		}

		public CinemaInfo getItem(int position) {
			return cinemas.get(position);
		}

		public long getItemId(int position) {
			// Every id is 0; the click handler works from the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a new row is inflated only when none is given.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.film_list_item, null);
			}

			final CinemaInfo tempCinemaInfo = getItem(position);
			// text_2 shows a fixed label followed by getValidFilmNumber.
			if (tempCinemaInfo != null) {
				((TextView) convertView.findViewById(R.id.text_1))
						.setText(tempCinemaInfo.getCinemaName());
				((TextView) convertView.findViewById(R.id.text_2))
						.setText("剩余场次:"
								+ cinemas.get(position).getValidFilmNumber());
			}
			return convertView;
		}
	}

}
