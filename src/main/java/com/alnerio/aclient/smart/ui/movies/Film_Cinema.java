/*
 * Runs a cinema list panel inside a host activity's layout. Showing it hides a parent view, and
 * the list rows load their logos asynchronously. Clicking a row opens a Film_Cinema_Inf detail
 * panel. The constructor wires the top bar and list, but film_Cinema_Inf is only created in
 * setContent. setContent must therefore run before setShow or any item click, since both use it
 * without a null check. Showing and hiding also set the static Film_TimeActivity.back to 1 and 0.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.movies.CinemaInfo;
import com.alnerio.aclient.smart.util.AsyncImageLoader;

import java.util.List;

public class Film_Cinema {
	private Activity context;
	private ListView listView;
	private CinemaAdapter cinemaAdapter;
	private Handler handler;
	private View parentView;
	private View root_View;
	private View top_bar;
	private View waitView;
	private LayoutInflater mInflater; 
	private Film_Cinema_Inf film_Cinema_Inf;
	private View film_place_inf_view;

	/**
	 * root_View holds the top bar and list, and parentView is the view hidden while this panel
	 * shows.
	 */
	public Film_Cinema(View root_View, View parentView,
			LayoutInflater mInflater) {
		this.root_View = root_View;
		top_bar = root_View.findViewById(R.id.top_bar);
		this.parentView = parentView;
		setTopHead(top_bar);
		this.mInflater = mInflater;
		setContentView(root_View);
	}

	public void setContent(Activity context) {
		this.context = context;
		film_place_inf_view = context.findViewById(R.id.film_place_inf_layout);
		film_Cinema_Inf = new Film_Cinema_Inf(root_View, film_place_inf_view,
				mInflater);
		film_Cinema_Inf.setContent(context);
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	private void setContentView(View temp_Root_View) {
		waitView = temp_Root_View.findViewById(R.id.show_inf);
		cinemaAdapter = new CinemaAdapter();
		listView = (ListView) temp_Root_View.findViewById(R.id.film_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail panel is shown first, then filled with the clicked row's CinemaInfo
				// taken from the list's adapter.
				film_Cinema_Inf.show();
				CinemaAdapter tempCinemaAdapter = (CinemaAdapter) parent
						.getAdapter();
				film_Cinema_Inf.setData(tempCinemaAdapter.getItem(position));
			}
		});
		listView.setAdapter(cinemaAdapter);
	}

	public void setShow() {
		// The static flag is 1 while this panel is visible and is reset to 0 in hide.
		Film_TimeActivity.back = 1;
		root_View.setVisibility(View.VISIBLE);
		parentView.setVisibility(View.GONE);
		film_Cinema_Inf.addListener();
	}

	public void hide() {
		Film_TimeActivity.back = 0;
		root_View.setVisibility(View.GONE);
		// hide can run from the back button before setContent has created the detail panel, hence
		// the null check.
		if (film_Cinema_Inf != null) {
			film_Cinema_Inf.removeListener();
		}
		parentView.setVisibility(View.VISIBLE);

	}
	public void hideChild(){
		if(film_Cinema_Inf!=null){
			film_Cinema_Inf.hide();
		}
	}
	private void setTopHead(View top_head) {
		Button back_but = (Button) top_head.findViewById(R.id.back_bt);
		back_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		TextView title = (TextView) top_head.findViewById(R.id.file_top_title);
		title.setText("影院详情");
	}

	/**
	 * Hides the waiting view and hands the list to the adapter, which keeps the reference rather
	 * than a copy of its own.
	 */
	public void setData(List<CinemaInfo> cinemaInfos) {
		waitView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		cinemaAdapter.setData(cinemaInfos);
	}
	

	private class CinemaAdapter extends BaseAdapter {
		private List<CinemaInfo> cinemaInfos_Datas;
		private AsyncImageLoader myloader = new AsyncImageLoader(context);
		public CinemaAdapter() {
			super();

		}

		public void setData(List<CinemaInfo> cinemaInfos) {
			this.cinemaInfos_Datas = cinemaInfos;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cinemaInfos_Datas != null ? cinemaInfos_Datas.size() : 0;
		}

		@Override
		public CinemaInfo getItem(int index) {
			return cinemaInfos_Datas.get(index);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View layout, ViewGroup viewGroup) {
			if (layout == null) {
				layout = mInflater.inflate(
						R.layout.film_cinema_list_item, null);
			}
			CinemaInfo tempCinemaInfo = getItem(position);
			ImageView image_view = (ImageView) layout
					.findViewById(R.id.show_image_view);
			// The logo URL is stored as the tag so the async callback can find the right ImageView
			// among recycled rows.
			image_view.setTag(tempCinemaInfo.getLogoUrl());
			Log.e("image_url", tempCinemaInfo.getLogoUrl() + "");
			// 异步加载完成后按标签找到对应的图片控件
			Bitmap bitmap_temp = myloader.loadBitmap(
					tempCinemaInfo.getLogoUrl(),
					tempCinemaInfo.getLogoUrl(), true,
					new AsyncImageLoader.ImageCallback() {
						// Scans the visible children and sets the bitmap only on an ImageView
						// whose tag still equals the loaded URL. A row reused for another cinema
						// carries a different tag and is skipped.
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							for (int i = 0; i < listView.getChildCount(); i++) {
								ImageView imageViewByTag = (ImageView) listView
										.getChildAt(i).findViewById(R.id.show_image_view);
								if (imageViewByTag != null && imageUrl != null
										&& imageUrl.equals(imageViewByTag.getTag())) {
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						}

					});
			// A null return means the logo is not ready yet; the placeholder stays until the
			// callback replaces it.
			if (bitmap_temp == null) {
				image_view.setImageResource(R.drawable.film_cinema);
			} else {
				image_view.setImageBitmap(bitmap_temp);
			}
			TextView textView_name = (TextView) layout
					.findViewById(R.id.film_name);
			textView_name.setText(tempCinemaInfo.getCinemaName() + "");

			TextView textView_time = (TextView) layout
					.findViewById(R.id.film_time);
			textView_time.setText("地址:" + tempCinemaInfo.getAddress());

			TextView textView_dec = (TextView) layout
					.findViewById(R.id.film_director);
			// Cleared first so a recycled row does not keep the previous cinema's phone when this
			// one has none.
			textView_dec.setText("");
			String telphones = tempCinemaInfo.getTelphone();
			if (telphones != null) {
				// Only the first of several slash-separated numbers is shown. For example,
				// "111/222" displays 111.
				String[] tempTelphones = telphones.split("/");
				if (tempTelphones.length > 0) {
					textView_dec.setText("电话:" + tempTelphones[0]);
				}
			}
			// Cinema rows have no fourth text line, so the performers field is hidden.
			layout.findViewById(R.id.film_leader).setVisibility(View.GONE);
			return layout;

		}
	}

}
