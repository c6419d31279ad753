/*
 * Drives a cinema detail screen that covers parent_View: it shows that cinema's schedule for
 * today, tomorrow and the day after, plus a separate panel of cinema facts. Choosing a day calls
 * loadData, which asks MoviesMgr for that day's schedule. The result comes back through the
 * WirelessMgr listener LoadCinemaInf, which fills CinemaInfAdapter. Callers must call setContent
 * before setData and before any row is drawn or clicked, and must call addListener before a day is
 * loaded so results are received. Tapping a row opens Film_Inf_Activity.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.movies.CinemaInfo;
import com.alnerio.aclient.smart.movies.MovieScheduleBean;
import com.alnerio.aclient.smart.movies.MoviesMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 影院详情界面
 * 
 */
public class Film_Cinema_Inf
{
	/**
	 * Set only by setData; loadData and the back path in hide dereference it, so setData must run
	 * before them.
	 */
	private CinemaInfo cinemaInfo;

	private View parent_View;

	private View root_View;

	private LayoutInflater mInflater;

	private Handler handler;

	private ListView film_list;

	private LoadCinemaInf loadCinemaInf;

	private CinemaInfAdapter cinemaInfAdapter;

	private View waitView;

	private RadioButton button_1;

	private RadioButton button_2;

	private RadioButton button_3;

	/**
	 * True while the schedule view is showing and false while the cinema facts panel is open; hide
	 * uses it to choose between leaving the screen and closing the panel.
	 */
	private boolean isBack = true;

	private View film_inf_view;

	private View film_place_view;

	/**
	 * Null until setContent runs; used for the row colours, the toast and starting the movie
	 * activity.
	 */
	private Activity context;

	private TextView name_text;

	private Button film_inf_but;

	/**
	 * Starts at -1, so every schedule result is ignored until a day has been chosen; after that,
	 * results for any other day are dropped.
	 */
	private int current_day = -1;

	public Film_Cinema_Inf(View parent_View, View root_View,
			LayoutInflater mInflater)
	{
		this.parent_View = parent_View;
		this.root_View = root_View;
		this.mInflater = mInflater;

		/**
		 * 影院信息头部
		 * */
		setTopHead(root_View.findViewById(R.id.top_head));

		/**
		 * 当前影院信息
		 * */
		film_list = (ListView) root_View.findViewById(R.id.film_list);
		// The adapter starts with no list, so the ListView has zero rows until the first non-empty
		// result arrives.
		cinemaInfAdapter = new CinemaInfAdapter();
		film_list.setAdapter(cinemaInfAdapter);

		/**
		 * 影片数据项
		 * */
		film_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				CinemaInfAdapter cinemaInfAdapter = (CinemaInfAdapter) parent
						.getAdapter();
				MovieScheduleBean movieScheduleBean = cinemaInfAdapter
						.getItem(position);

				// Passes 0 as the is_film_inf flag for every row tap.
				transPortIntent(movieScheduleBean, 0);
			}

		});

		// One view serves both the loading state (progress bar) and the empty state (text
		// message); showWaitDialog, loadData and LoadCinemaInf switch between them.
		waitView = root_View.findViewById(R.id.show_inf);

		film_inf_view = root_View.findViewById(R.id.film_message_inf_layout);

		film_place_view = root_View.findViewById(R.id.film_place_view);

		/**
		 * 底部选项卡
		 * */
		setBotton_Bar(film_place_view.findViewById(R.id.bottom_bar));
	}

	/**
	 * A null bean does nothing. Every extra is built by string concatenation, so the receiver gets
	 * Strings, and a null name or id arrives as the text "null".
	 */
	private void transPortIntent(MovieScheduleBean bean, int isMoveInf)
	{
		if (bean != null)
		{
			Intent intent = new Intent(context, Film_Inf_Activity.class);
			intent.putExtra("film_name", "" + bean.getMovieName());
			intent.putExtra("film_id", "" + bean.getMovieId());
			intent.putExtra("is_film_inf", "" + isMoveInf);
			context.startActivity(intent);
		}
	}

	/**
	 * Labels the three radio buttons with today, today+1 and today+2 in MM-dd form and ties them
	 * to days 0, 1 and 2. Calendar.add carries into the month and year, so the day after the last
	 * day of a month is shown as the 1st of the next month.
	 */
	private void setBotton_Bar(View Bottom_bar)
	{
		SimpleDateFormat simple_Date_Format = new SimpleDateFormat("MM-dd",
				Locale.CHINESE);

		Date now_date = new Date();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now_date);

		button_1 = (RadioButton) Bottom_bar.findViewById(R.id.button_1);
		button_1.setText("" + simple_Date_Format.format(now_date));
		setButttonClick(button_1, 0);

		button_2 = (RadioButton) Bottom_bar.findViewById(R.id.button_2);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow_date = calendar.getTime();
		button_2.setText("" + simple_Date_Format.format(tomorrow_date));
		setButttonClick(button_2, 1);

		button_3 = (RadioButton) Bottom_bar.findViewById(R.id.button_3);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date other_date = calendar.getTime();
		button_3.setText("" + simple_Date_Format.format(other_date));
		setButttonClick(button_3, 2);
	}

	/**
	 * Loads only when the button becomes checked. In the RadioGroup, the button that loses its
	 * check also fires with false, and that call is ignored, so each switch loads once.
	 */
	private void setButttonClick(RadioButton button, final int day)
	{
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
					loadData(day);
			}
		});
	}

	/**
	 * A null cinema leaves the screen unchanged. Otherwise it shows the spinner, sets the title,
	 * selects a day and rebuilds the facts panel.
	 */
	public void setData(CinemaInfo cinemaInfo)
	{
		this.cinemaInfo = cinemaInfo;

		if (this.cinemaInfo != null)
		{
			showWaitDialog();

			setName(cinemaInfo.getCinemaName());
			
			// Picks the first of the three days that has a schedule. The check is cleared first, so
			// checking the day's button always fires its listener, which loads that day once.
			((RadioGroup) button_1.getParent()).clearCheck();
			if(cinemaInfo.isHasSchedule(0)){
				button_1.setChecked(true);
			}else if(cinemaInfo.isHasSchedule(1)){
				button_2.setChecked(true);
			}else if(cinemaInfo.isHasSchedule(2)){
				button_3.setChecked(true);
			}else{
				// No day has a schedule, so no load is started; the screen is closed (or the facts
				// panel closed, if open) and a toast explains why.
				hide();
				Toast.makeText(context, "此影院最近三天都没有排片", Toast.LENGTH_LONG).show();
			}

			// The facts panel is filled even when no day has a schedule.
			setFilm_Inf_Message(film_inf_view, cinemaInfo);
		}
	}

	public void setContent(Activity context)
	{
		this.context = context;
	}

	public void setName(String cinemaName)
	{
		if (name_text != null)
			name_text.setText(cinemaName);
	}

	/**
	 * The back button routes through hide, so it first closes the facts panel if that is open. The
	 * info button switches to the facts panel and clears isBack.
	 */
	private void setTopHead(View topHead)
	{
		Button back_button = (Button) topHead.findViewById(R.id.back_bt);
		back_button.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				hide();
			}
		});

		ViewFlipper flipper = (ViewFlipper) topHead.findViewById(R.id.flipper);

		name_text = (TextView) topHead.findViewById(R.id.title_message1);
		View name_text2 = topHead.findViewById(R.id.title_message2);
		name_text2.setVisibility(View.GONE);

		/**
		 * 影院详情设置
		 * */
		film_inf_but = (Button) topHead.findViewById(R.id.film_inf_but);
		film_inf_but.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isBack = false;
				name_text.setText("影院详情");
				film_inf_but.setVisibility(View.GONE);
				film_place_view.setVisibility(View.GONE);
				film_inf_view.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Unregisters the same listener instance that addListener registered.
	 */
	public void removeListener()
	{
		WirelessMgr.getInstance().removeListener(loadCinemaInf);
	}

	/**
	 * Each section is cleared before rows are added, so calling setData again does not duplicate
	 * rows. The last row of each section passes isLast so its divider is hidden.
	 */
	private void setFilm_Inf_Message(View view, CinemaInfo tempCinemaInfo)
	{
		TextView city_name = (TextView) view.findViewById(R.id.city);
		city_name.setText("城市：" + tempCinemaInfo.getCity());

		LinearLayout firstLinearLayout = (LinearLayout) view
				.findViewById(R.id.first_layout);
		firstLinearLayout.removeAllViews();
		addItem(firstLinearLayout, "所在地区:", tempCinemaInfo.getArea(), false);
		addItem(firstLinearLayout, "营业时间:", tempCinemaInfo.getOpenTime(), false);
		addItem(firstLinearLayout, "联系电话:", tempCinemaInfo.getTelphone(), true);

		LinearLayout secondLinearLayout = (LinearLayout) view
				.findViewById(R.id.second_layout);
		secondLinearLayout.removeAllViews();
		addItem(secondLinearLayout, "影院设施:", tempCinemaInfo.getFacilities(), false);
		addItem(secondLinearLayout, "周围环境:", tempCinemaInfo.getEntplace(), true);

		LinearLayout threeLinearLayout = (LinearLayout) view
				.findViewById(R.id.three_layout);
		threeLinearLayout.removeAllViews();
		addItem(threeLinearLayout, "影院地址:", tempCinemaInfo.getAddress(), false);
		addItem(threeLinearLayout, "公交路线:", tempCinemaInfo.getBusLine(), true);
	}

	private void addItem(LinearLayout child_LinearLayout, String leftText,
			String rightText, boolean isLast)
	{
		View tempView = mInflater.inflate(R.layout.film_inf_msg_item, null);
		TextView leftText_View = ((TextView) tempView
				.findViewById(R.id.left_text));
		leftText_View.setText(leftText);

		TextView rightText_View = ((TextView) tempView
				.findViewById(R.id.right_text));
		rightText_View.setText(rightText);

		child_LinearLayout.addView(tempView);

		if (isLast)
			tempView.findViewById(R.id.diver).setVisibility(View.GONE);
	}

	/**
	 * The listener is created once and reused, so removeListener always refers to the instance
	 * that was registered.
	 */
	public void addListener()
	{
		if (loadCinemaInf == null)
			loadCinemaInf = new LoadCinemaInf();
		WirelessMgr.getInstance().addListener(loadCinemaInf);
	}

	private class CinemaInfAdapter extends BaseAdapter
	{
		private List<MovieScheduleBean> film_datas;

		public CinemaInfAdapter()
		{

		}

		public int getCount()
		{
			// A null list counts as empty; LoadCinemaInf sets null when a day has no results.
			return film_datas != null ? film_datas.size() : 0;
		}

		public void setData(List<MovieScheduleBean> film_datas)
		{
			this.film_datas = film_datas;
			notifyDataSetChanged();
		}

		public MovieScheduleBean getItem(int position)
		{
			return film_datas.get(position);
		}

		public long getItemId(int position)
		{
			// Every row reports id 0; the click handler looks items up by position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when one is given and inflates only when none is available.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.film_place_item, null);
			}

			MovieScheduleBean tempMovieScheduleBean = getItem(position);

			SimpleDateFormat simple_temp_Format = new SimpleDateFormat(
					"HH:mm", Locale.CHINESE);

			TextView tempTextView = (TextView) convertView
					.findViewById(R.id.start_time);

			TextView typeTextView = (TextView) convertView
					.findViewById(R.id.type);

			TextView priceTextView = (TextView) convertView
					.findViewById(R.id.price);

			// All three texts take the R.color.green colour state list.
			ColorStateList whiteColor = context.getResources()
					.getColorStateList(R.color.green);

			tempTextView.setTextColor(whiteColor);
			typeTextView.setTextColor(whiteColor);
			priceTextView.setTextColor(whiteColor);

			// Start time in 24-hour HH:mm, so a 7:05 pm showing reads 19:05.
			tempTextView.setText("" + simple_temp_Format.format(tempMovieScheduleBean.getMovieTime()));
			
			typeTextView.setText("" + tempMovieScheduleBean.getMovieName());

			// The field named price actually shows the screen name looked up from the screen id.
			priceTextView.setText("" + MovieScheduleBean.getScreenName(tempMovieScheduleBean.getScreenId()));

			return convertView;
		}

	}

	/**
	 * Records the day before any request, so a late result for a previously chosen day is
	 * discarded. A day without a schedule skips the request and goes straight to the empty
	 * message.
	 */
	public void loadData(int day)
	{
		current_day = day;
		if(cinemaInfo.isHasSchedule(day)){
			showWaitDialog();
			MoviesMgr.getInstance().loadCinemaScheduleInfos(Film_Set.url, day,
					cinemaInfo.getCinemaId());
		}else{
			film_list.setVisibility(View.GONE);
			waitView.setVisibility(View.VISIBLE);
			waitView.findViewById(R.id.show_text_message).setVisibility(View.VISIBLE);
			waitView.findViewById(R.id.show_progress_bar)
			.setVisibility(View.GONE);
		}
	}

	private void showWaitDialog()
	{
		film_list.setVisibility(View.GONE);
		waitView.setVisibility(View.VISIBLE);
		waitView.findViewById(R.id.show_text_message)
				.setVisibility(View.GONE);
		waitView.findViewById(R.id.show_progress_bar)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Receives schedule results from WirelessMgr while it is registered through addListener.
	 */
	private class LoadCinemaInf extends WirelessMgrEvent
	{
		@Override
		public void OnCinemaScheduleInfoReady(int day,
				List<MovieScheduleBean> list)
		{
			if (day != current_day)
				return;
			if (list != null && list.size() > 0)
			{
				waitView.setVisibility(View.GONE);
				film_list.setVisibility(View.VISIBLE);

				// The adapter gets its own copy of the list, so later changes to the callback's
				// list do not alter the rows on screen.
				List<MovieScheduleBean> list_p = new ArrayList<MovieScheduleBean>();
				int size = list.size();
				for (int i = 0; i < size; i++)
					list_p.add(list.get(i));
				cinemaInfAdapter.setData(list_p);

			} else
			{
				// Empty or null result: the rows are cleared and the spinner is replaced by the
				// message; the list stays hidden from showWaitDialog.
				cinemaInfAdapter.setData(null);
				waitView.findViewById(R.id.show_progress_bar)
						.setVisibility(View.GONE);
				waitView.findViewById(R.id.show_text_message).setVisibility(
						View.VISIBLE);
			}
		}
	}

	public void show()
	{
		// The static Film_TimeActivity.back holds which level is visible: 2 here, 1 in hideView.
		Film_TimeActivity.back = 2;
		parent_View.setVisibility(View.GONE);
		root_View.setVisibility(View.VISIBLE);
	}

	public void hideView()
	{
		Film_TimeActivity.back = 1;
		parent_View.setVisibility(View.VISIBLE);
		root_View.setVisibility(View.GONE);
	}

	/**
	 * Two-level back: with the facts panel open it restores the title, the info button and the
	 * schedule view; otherwise it hides this screen.
	 */
	public void hide()
	{
		if (isBack)
			hideView();
		else
		{
			isBack = true;
			setName("" + cinemaInfo.getCinemaName());
			film_inf_but.setVisibility(View.VISIBLE);
			film_place_view.setVisibility(View.VISIBLE);
			film_inf_view.setVisibility(View.GONE);
		}
	}
}
