/*
 * Shows the list of upcoming movies from MoviesMgr and switches to a detail panel when a row is
 * clicked. Poster bitmaps are decoded from local files at a size picked from the screen height.
 * When scrolling stops, bitmaps outside a window around the visible rows are freed and those
 * inside it are decoded, which keeps memory bounded. The on-screen back button and the Back key
 * both go through back_Action, which leaves the detail panel first and only finishes the activity
 * from the list. getImageCount must run before the adapter or getImage read the poster size
 * fields.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.movies.MovieBean;
import com.alnerio.aclient.smart.movies.MoviesMgr;
import com.alnerio.aclient.smart.ui.util.AsyncImageLoader;
import com.alnerio.aclient.smart.ui.util.Screen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Film_Advance_Activity extends MActivity {
	private Film_Inf film_Inf;
	private List<MovieBean> movieDatas;
	private ListView list;
	/**
	 * Stays -1 until getImageCount sets it; the adapter's layout params and getImage's sample size
	 * both read these size fields.
	 */
	private int showFilmImage_Height = -1;
	private int showFilmImage_Width = -1;
	private int screen_height = -1;
	private View film_inf_view;
	/**
	 * True while the detail panel replaces the list; back_Action reads it to decide between
	 * closing the panel and finishing.
	 */
	private boolean isFilmInf = false;
	private AdvanceFilm simpleAdapter;
	/**
	 * Trailer URL of the last clicked movie; the open button passes it to the player.
	 */
	private String videoUrl;
	private View inf_View;
	private Button button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.film_advance_layout);
		film_Inf = new Film_Inf(this);
		film_inf_view = findViewById(R.id.film_list_inf);
		Button back_button = (Button) findViewById(R.id.back_bt);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back_Action();

			}
		});

		list = (ListView) findViewById(R.id.film_list);
		inf_View = findViewById(R.id.film_list_inf);
		// The detail panel starts hidden; film_inf_view points at the same view.
		inf_View.setVisibility(View.GONE);
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 回收看不见的位图
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int first_position = view.getFirstVisiblePosition();
					int laster_Position = view.getLastVisiblePosition();
					// getLastVisiblePosition returns -1 when no row is visible, so it is clamped
					// before the window is built.
					if (laster_Position < 0) {
						laster_Position = 0;
					}
					// Recycling runs before reloading. With first 10 and last 15, bitmaps below
					// index 8 and from index 17 on are freed, then indices 8 to 17 are decoded.
					recycleBitmap(first_position - 2, laster_Position + 2);
					reLoadImage(first_position - 2, laster_Position + 3);
					break;
				}
			}
		};
		list.setOnScrollListener(onScrollListener);

		simpleAdapter = new AdvanceFilm(this);
		// Must run before setImageSize, because it fills showFilmImage_Width and
		// showFilmImage_Height.
		int image_count = getImageCount();
		simpleAdapter.setImageSize(showFilmImage_Width, showFilmImage_Height);
		list.setAdapter(simpleAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int location, long id) {

				// Guards against a click position that has no matching bean in movieDatas.
				if (movieDatas != null && location < movieDatas.size()) {
					MovieBean tempMovieBean = movieDatas.get(location);
					if (tempMovieBean != null) {
						videoUrl = tempMovieBean.getSampleVideoUrl();
						film_inf_view.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
						isFilmInf = true;
						((TextView) findViewById(R.id.file_top_title))
								.setText(tempMovieBean.getMovieName() + "");
						film_Inf.reSetFilmData(film_inf_view, tempMovieBean);
						// The open-video button is hidden when the movie has no usable trailer
						// URL. The button is assigned later in onCreate, before any click can
						// arrive.
						if (videoUrl == null || "".equals(videoUrl.trim())) {
							button.setVisibility(View.INVISIBLE);
						} else {
							button.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		// Only the first screenful of posters is decoded up front: min(size, image_count). For
		// example, 7 movies with image_count 10 decodes indices 0 to 6.
		movieDatas = MoviesMgr.getInstance().loadPendingMovieInfos();
		if (movieDatas.size() > 0 && movieDatas.size() < image_count) {
			reLoadImage(0, movieDatas.size());
		} else if (movieDatas.size() >= image_count) {
			reLoadImage(0, image_count);
		}
		// With no movies, the progress bar is replaced by the message text and the list stays
		// hidden.
		if (movieDatas.size() < 1) {
			View parent_View = findViewById(R.id.show_inf);
			parent_View.findViewById(R.id.show_progress_bar).setVisibility(
					View.GONE);
			list.setVisibility(View.GONE);
			parent_View.findViewById(R.id.show_text_message).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.show_inf).setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			simpleAdapter.notifyDataSetChanged();
		}
		button = (Button) film_inf_view.findViewById(R.id.open_vio);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Film_Advance_Activity.this,Film_VideoPlayerActivity.class);
				// Concatenating with "" turns a null URL into the text "null" instead of a null
				// extra.
				intent.putExtra("url",videoUrl+"");
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed. Other keys return false without reaching super.onKeyDown.
		boolean is_do = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back_Action();
			is_do = true;
			break;

		}

		return is_do;
	}

	/**
	 * Reads the activity's movieDatas directly, so rows reflect whatever bitmaps reLoadImage or
	 * recycleBitmap last left on each bean.
	 */
	private class AdvanceFilm extends BaseAdapter {
		private LayoutInflater mInflater;
		private int iamge_width = -1;
		private int iamge_height = -1;

		public AdvanceFilm(Context context) {
			super();
			mInflater = LayoutInflater.from(context);
		}

		public void setImageSize(int width, int height) {
			this.iamge_width = width;
			this.iamge_height = height;
		}

		@Override
		public int getCount() {
			return movieDatas != null ? movieDatas.size() : 0;
		}

		@Override
		public MovieBean getItem(int index) {
			return movieDatas.get(index);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View layout, ViewGroup viewGroup) {
			if (layout == null) {
				layout = mInflater.inflate(R.layout.film_advance_list_item,
						null);
			}
			MovieBean tempBean = getItem(position);
			ImageView image_view = (ImageView) layout
					.findViewById(R.id.show_image_view);
			// The cast requires the poster's parent in film_advance_list_item to be a
			// RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_view.getLayoutParams();
			params.height = iamge_height;
			params.width = iamge_width;
			image_view.setLayoutParams(params);
			image_view.setScaleType(ImageView.ScaleType.FIT_XY);

			TextView textView_name = (TextView) layout
					.findViewById(R.id.film_name);
			textView_name.setText(tempBean.getMovieName() + "");

			TextView textView_time = (TextView) layout
					.findViewById(R.id.film_time);

			// The pattern prints the date followed by the weekday name in Chinese.
			SimpleDateFormat simple_Date_Format = new SimpleDateFormat(
					"yyyy-MM-dd E", Locale.CHINESE);
			if (tempBean.getStartDate() != null) {
				String datat_time = simple_Date_Format.format(tempBean
						.getStartDate());
				textView_time.setText(getString(R.string.film_start_time)
						+ datat_time);
			}

			TextView textView_dec = (TextView) layout
					.findViewById(R.id.film_director);
			textView_dec.setText("导演：" + tempBean.getDirector());

			TextView textView_leader = (TextView) layout
					.findViewById(R.id.film_leader);
			textView_leader.setText("主演：" + tempBean.getPerformers());
			// A null image means not yet decoded or already recycled, so the default poster is
			// shown.
			if (tempBean.getImage() != null) {
				image_view.setImageBitmap(tempBean.getImage());
			} else {
				image_view.setImageResource(R.drawable.default_movie_post);
			}
			return layout;
		}
	}

	/**
	 * Picks the poster size from screen-height bands and returns how many posters fit plus two.
	 * For example, a height of 800 gives 125x100 and 800/125 + 2 = 8.
	 */
	private int getImageCount() {
		screen_height = (int) Screen.getInstance(this).getScreenHeight();
		if (screen_height < 330) {
			showFilmImage_Height = 75;
			showFilmImage_Width = 50;
		} else if (screen_height < 500) {
			showFilmImage_Height = 100;
			showFilmImage_Width = 75;
		} else if (screen_height < 820) {
			showFilmImage_Height = 125;
			showFilmImage_Width = 100;
		} else if (screen_height < 1000) {
			showFilmImage_Height = 150;
			showFilmImage_Width = 125;
		} else {
			showFilmImage_Height = 175;
			showFilmImage_Width = 150;
		}
		return (screen_height / showFilmImage_Height) + 2;
	}

	/**
	 * Clamps the range to [0, size) with the end exclusive. It calls notifyDataSetChanged after
	 * each decoded poster so the rows redraw as bitmaps arrive.
	 */
	private void reLoadImage(int start_index, int end_index) {
		int current_start = start_index < 0 ? 0 : start_index;
		int current_end = end_index > movieDatas.size() ? movieDatas.size()
				: end_index;
		for (int i = current_start; i < current_end; i++) {
			MovieBean tempMovieBean = movieDatas.get(i);
			String image = tempMovieBean.getLocalImageUrl();
			Bitmap tempBitmap = getImage(image);
			if (tempBitmap != null) {
				tempMovieBean.setImage(tempBitmap);
				simpleAdapter.notifyDataSetChanged();
			}

		}
	}

	// 回忆不显示部分的图片,只保留显示部分以及前1屏，后一屏
	private void recycleBitmap(int first_index, int laster_index) {
		// Frees bitmaps below first_index and at or above laster_index, and nulls each bean's
		// image so the adapter falls back to the default poster. A negative first_index frees
		// nothing at the front.
		if (movieDatas != null && movieDatas.size() > 0) {
			// 做前一屏
			int temp_first_index = first_index < movieDatas.size() ? first_index
					: movieDatas.size();
			for (int i = 0; i < temp_first_index; i++) {
				MovieBean tempMovieBean = movieDatas.get(i);
				Bitmap tempBitmap = tempMovieBean.getImage();
				// The isRecycled check avoids recycling a bitmap twice.
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					tempBitmap.recycle();
					tempMovieBean.setImage(null);
				}
			}

			// 做后一屏
			int size = movieDatas.size();
			for (int i = laster_index; i < size; i++) {
				MovieBean tempMovieBean = movieDatas.get(i);
				Bitmap tempBitmap = tempMovieBean.getImage();
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					tempBitmap.recycle();
					tempMovieBean.setImage(null);
				}
			}
		}
	}

	/**
	 * Closing the detail panel restores the list title; only from the list does Back finish the
	 * activity.
	 */
	private void back_Action() {
		if (isFilmInf) {

			film_inf_view.setVisibility(View.GONE);
			((TextView) findViewById(R.id.file_top_title)).setText("即将上映");
			list.setVisibility(View.VISIBLE);
			isFilmInf = false;
		} else {
			this.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing size+1 as first_index frees every bitmap, because the front loop clamps to size;
		// the back loop starts past the end and does nothing.
		int size = movieDatas.size();
		recycleBitmap(size + 1, size + 1);
		AsyncImageLoader.clearData();
	}

	/**
	 * Returns null for a missing file or any decode exception. A null path makes new File throw,
	 * and that exception is caught here too.
	 */
	public Bitmap getImage(String path) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();// 解析位图的附加条件
			// 生存图片的缩放比例
			if (showFilmImage_Height < 65) {
				op.inSampleSize = 5;
			} else if (showFilmImage_Height < 95) {
				op.inSampleSize = 4;
			} else if (showFilmImage_Height < 125) {
				op.inSampleSize = 3;
			} else {
				op.inSampleSize = 2;
			}
			// 根据文件路径获取文件,新建一个File ,传入文件路径
			File file = new File(path);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), op);
			}
		} catch (Exception e) {

		}
		return bitmap;
	}
}
