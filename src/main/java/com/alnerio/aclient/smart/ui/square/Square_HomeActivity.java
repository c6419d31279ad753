/*
 * Builds the classified-ads home screen: a four-slot advert gallery with dot indicators, four
 * category buttons and a search box. onCreate wires up the views, then starts one worker thread
 * that fetches the category list through Square_Data and then the advert XML. Results come back to
 * the UI thread as handler messages: 0 means categories are ready, -1 shows error text and 1 means
 * advert loading has ended. The category buttons start disabled, and action enables those whose
 * key matches a loaded category; each one opens Square_Home_Sort_Activity with that category's
 * list position. onDestroy releases the advert data, the category data and the shared Square_Data
 * state.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.square.square_bin.Advert;
import com.alnerio.aclient.smart.square.square_json.Adverts;
import com.alnerio.aclient.smart.ui.util.Square_Data;
import com.alnerio.aclient.smart.util.ImageUtil;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;

public class Square_HomeActivity extends BaseActivity {

	private Button top_house_button;
	private Button top_job_button;
	private Button top_live_button;
	private Button top_trade_button;
	private Gallery advert_Gallery;
	/**
	 * Filled on the worker thread by getAdverts; the adapter only reads it through its image once
	 * adavert_load is set.
	 */
	private Vector<Advert> advert_Datas;
	private Vector<BaiXingData> datas;
	private Adverts adverts;
	private ImageAdapter imageAdapter;
	/**
	 * Set by message 1 once advert loading ends, whether or not it succeeded; it gates search and
	 * moves the adapter off its placeholder image.
	 */
	private boolean adavert_load = false;
	/**
	 * Dot indicators under the gallery, one per advert slot; the gallery never reports more than
	 * four items, so selected positions stay inside this array.
	 */
	private ImageView[] imageViews_color = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_home_page);

		View TopView = findViewById(R.id.top_list_bar);
		imageViews_color[0] = (ImageView) findViewById(R.id.image_one);
		imageViews_color[1] = (ImageView) findViewById(R.id.image_two);
		imageViews_color[2] = (ImageView) findViewById(R.id.image_three);
		imageViews_color[3] = (ImageView) findViewById(R.id.image_four);
		// Buttons come back disabled and stay that way until action finds a matching category key.
		top_house_button = getTopBarButton(TopView.findViewById(R.id.house_bar));
		top_job_button = getTopBarButton(TopView.findViewById(R.id.job_bar));
		top_live_button = getTopBarButton(TopView.findViewById(R.id.live_bar));
		top_trade_button = getTopBarButton(TopView.findViewById(R.id.trade_bar));

		final EditText search_input = (EditText) findViewById(R.id.search_input);
		Button searchButton = (Button) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored until advert loading has finished.
				if (adavert_load) {
					Intent intent = new Intent(Square_HomeActivity.this,
							Square_Home_Sort_List_Activity.class);
					intent.putExtra("title", "信息搜索");
					// type_index 1 marks a search from the home screen with no category; the sort
					// screen sends 2 with a type, and list picks send 0.
					intent.putExtra("type_index", 1);
					intent.putExtra("search_key", (""
							+ (search_input.getText().toString())));
					startActivity(intent);
				}
			}
		});

		advert_Gallery = (Gallery) findViewById(R.id.gallery);
		imageAdapter = new ImageAdapter(this);
		advert_Gallery.setAdapter(imageAdapter);

		advert_Gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapter,
							View view, int i, long l) {
						// Turn every dot blue, then the selected one white, so exactly one dot is
						// highlighted.
						resetImageColor();
						imageViews_color[i]
								.setImageResource(R.drawable.life_home_white_circle);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		advert_Gallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int location, long id) {
						if (advert_Datas != null && advert_Datas.size() > 0) {
							Advert tempAdvert = advert_Datas.get(location);
							String url = tempAdvert.getUrl();
							// Skips adverts whose URL is null, empty or the literal text null.
							if(url!=null&&!"".equals(url)&&!"null".equals(url)){
								Intent intent = new Intent();
								intent.putExtra("param_wap_url", url.trim());
								intent.putExtra("param_wap_title", "等待");
								intent.setClass(Square_HomeActivity.this, WebActivity.class);
								startActivity(intent);
							}
						}
					}
				});

		// handler is inherited; the codes below match the sendMessage calls made from the worker
		// thread in this class.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Square_HomeActivity.this.action();
					break;
				case -1:
					Toast.makeText(Square_HomeActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					adavert_load = true;
					imageAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		// Category loading and advert loading run one after the other on this thread; an
		// IOException on the category file is reported, but adverts are still fetched.
		new Thread() {
			public void run() {
				try {
					Square_Data.getInstance(Square_HomeActivity.this)
							.readFileFromHttp(
									"http://classifieds.example/common/type.txt");
					Square_HomeActivity.this.sendMessage(0, null);
				} catch (IOException e) {
					Square_HomeActivity.this.sendMessage(-1, e.getMessage());
					e.printStackTrace();

				}
				getAdverts("http://adverts.example/WirelessSZ/living/advert.xml");
			}
		}.start();

	}

	/**
	 * Runs on the worker thread. It parses the advert XML, downloads each image, and drops adverts
	 * whose image came back null. Parse and network exceptions are shown as a toast, and the
	 * gallery is marked loaded either way.
	 */
	private void getAdverts(String url) {
		try {
			adverts = new Adverts();
			Square_Data.getInstance(this).doSaxHttp(url, adverts);
			advert_Datas = adverts.getDatas();
			Square_Data.getInstance(this).setAdverts(advert_Datas);
			if (advert_Datas != null) {
                 // Removing an entry shifts later ones down, so i is decremented to check the same
                 // index again; e.g. with three adverts whose second image fails, index 1 is
                 // checked twice and two adverts remain.
                 for (int i=0; i<advert_Datas.size(); i++) {
                	Advert tempAdvert = advert_Datas.get(i);
                	String image_url = tempAdvert.getImage_url();
                	// Adverts with a blank image URL are kept, but without a bitmap.
                	if(image_url!=null&&!"".equals(image_url.trim())){
                		Bitmap tempBitmap = ImageUtil.getImageFromSever(image_url);
                		if(tempBitmap==null){
                			advert_Datas.remove(i);
                			i--;
                		}else{
                			tempAdvert.setImageBitmap(tempBitmap);
                		}
                	}
                }
			} else {
				sendMessage(-1, "广告数据为空");
			}
		} catch (FactoryConfigurationError e) {
			sendMessage(-1, e.getMessage());
		} catch (IOException e) {
			sendMessage(-1, e.getMessage());
		} catch (Exception e) {
			sendMessage(-1, e.getMessage());
		} finally {
			// Posted in every case, so the gallery leaves its placeholder state even after an
			// error.
			sendMessage(1, null);
		}
	}

	private class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private ImageView[] imageViews = new ImageView[4];

		public ImageAdapter(Context context) {
			mContext = context;
			for (int i = 0; i < 4; i++) {
				imageViews[i] = new ImageView(mContext);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews[i].setPadding(4, 4, 4, 4);
			}
		}

		/**
		 * Returns 1 before loading, or when no adverts remain, so the gallery shows one
		 * placeholder; otherwise it returns the advert count capped at 4 and hides unused dots.
		 * E.g. six adverts give 4 with all dots shown; two give 2 with dots three and four gone.
		 */
		public int getCount() {
			int length = 1;
			if (adavert_load && advert_Datas != null) {
				length = advert_Datas.size();
				if(length>4){
					length=4;
				}
				if(length>0){
					for(int i=0; i<4; i++){
						if(i<length){
							imageViews_color[i].setVisibility(View.VISIBLE);
						}else{
							imageViews_color[i].setVisibility(View.GONE);
						}
					}
				}else{
					length=1; 
				}
			}
			return length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses one of the four prebuilt views per position instead of convertView; the
			// position stays below 4 because getCount caps the count there.
			ImageView imageView = imageViews[position];
			// When loaded but empty, getCount reports 1 and this branch falls back to the
			// placeholder image.
			if (adavert_load && advert_Datas != null && advert_Datas.size() > 0) {
				Advert tempAdvert = advert_Datas.get(position);
				imageView.setImageBitmap(tempAdvert.getImageBitmap());
			} else {
				imageView.setImageResource(R.drawable.life_advert);
			}
			return imageView;
		}
	}

	private void resetImageColor() {
		for (int i = 0; i < 4; i++) {
			imageViews_color[i]
					.setImageResource(R.drawable.life_home_blue_circle);
		}
	}

	/**
	 * Runs on the UI thread after message 0. Only the first six categories are scanned; each known
	 * key enables one top button and binds it to that category's position i.
	 */
	private void action() {
		datas = Square_Data.getInstance(this).getLocalSortDatas();
		int size;
		if (datas.size() > 5) {
			size = 6;
		} else {
			size = datas.size();
		}
		for (int i = 0; i < size; i++) {
			if (datas.get(i) != null) {
				String key = datas.get(i).getSelfKey();
				if (key != null) {
					if (key.trim().equals("fcxx")) {
						setOnclickListener(top_house_button, i);
					} else if (key.trim().equals("qzzp")) {
						setOnclickListener(top_job_button, i);
					} else if (key.trim().equals("shfw")) {
						setOnclickListener(top_live_button, i);
					} else if (key.trim().equals("wpjy")) {
						setOnclickListener(top_trade_button, i);
					}
				}
			}
		}
	}

	/**
	 * The index travels as a string; Square_Home_Sort_Activity parses it back to an int.
	 */
	private void transtActivity(int index) {
		Intent intent = new Intent(this, Square_Home_Sort_Activity.class);
		intent.putExtra("index", "" + index);
		startActivity(intent);
	}

	private Button getTopBarButton(View tempView) {
		Button tempButton = (Button) tempView.findViewById(R.id.image_1);
		tempButton.setEnabled(false);
		return tempButton;
	}

	private void setOnclickListener(Button button, final int index) {
		button.setEnabled(true);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transtActivity(index);
			}
		});
	}

	/**
	 * Frees each advert's data and each category's data, empties both lists, then clears
	 * Square_Data's shared state.
	 */
	public void onDestroy() {
		super.onDestroy();
		if(advert_Gallery!=null){
			advert_Gallery.setVisibility(View.GONE);
		}
		if(advert_Datas!=null&&advert_Datas.size()>0){
			for(int i=0;i<advert_Datas.size();i++){
				Advert tempAdvert = advert_Datas.get(i);
				if(tempAdvert!=null){
			         tempAdvert.destoryData();
			    }
			}
			advert_Datas.clear();
		}
		if(datas!=null&&datas.size()>0){
			while(datas.size()>0){
				BaiXingData tempBaiXingData = datas.remove(0);
				tempBaiXingData.destoryData();
			}
		}
		Square_Data.getInstance(this).destory_Data();
		System.gc();
	}
}
