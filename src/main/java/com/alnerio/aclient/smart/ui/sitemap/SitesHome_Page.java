/*
 * Builds the site-map home screen: a top section of four quick-access slots, followed by
 * collapsible sections of site links. The constructor fills SiteItem_Datas from the entries saved
 * in rootContext, stopping at the first empty one, and image_count marks the slot the next new
 * site will take. onPostExecute adds the link sections, then inserts the quick-access section at
 * position 0, which also fills apply_item_View. Clicking a link stores its site in a slot
 * (currentIndex) and asks rootContext to open it. When SitesWebView_Page's home button is pressed,
 * showCurrentNetImage puts the snapshot and name into that slot, saves it with saveIndex, and
 * writes the PNG under the trimmed name that setHomeTopView reads back.
 */
package com.alnerio.aclient.smart.ui.sitemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.sitemap.bin.SiteItem;
import com.alnerio.aclient.smart.sitemap.bin.SiteSubMode;
import com.alnerio.aclient.smart.util.FileUtils;
import com.alnerio.aclient.smart.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SitesHome_Page {

	/**
	 * Quick-access sites by slot number. The constructor, the cell click handlers and
	 * showCurrentNetImage all read and write this array, and a null entry means an empty slot.
	 */
	public SiteItem[] SiteItem_Datas = new SiteItem[4];

	/**
	 * Cell views of the four slots. They are filled only by setHomeTopView, so showCurrentNetImage
	 * works only after onPostExecute has run.
	 */
	public View[] apply_item_View = new View[4];

	private Url_Tool_bar rootContext;

	private LayoutInflater mInflater;

	private LinearLayout currentView;

	public int image_count = 0; // 当前快照的位置

	private ScrollView scrollView;

	private LinearLayout home_page_layout;

	private SharedPreferences settings;

	private String areaName;

	private Vector<SiteItem> appKeyDatas;

	/**
	 * Stays -1 until a link cell is clicked, and showCurrentNetImage then treats it as slot 0.
	 */
	private int currentIndex = -1;

	private SiteItem currentSelectItem;

	public SitesHome_Page(Url_Tool_bar context, LayoutInflater mInflater,
			LinearLayout currentView) {
		this.mInflater = mInflater;
		this.rootContext = context;
		this.currentView = currentView;
		areaName = rootContext.getAreaName();

		// Loading stops at the first slot with no saved site, so any saved slots after a gap stay
		// null. For example, if slots 0 and 1 load and slot 2 is null, image_count becomes 2. If
		// all four load, it stays 0, so the next new site replaces slot 0.
		for (int i = 0; i < 4; i++) {
			SiteItem tempSiteItem = context.getSiteItem(context.getSaveInf(i));
			if (tempSiteItem == null) {
				image_count = i;
				break;
			} else {
				SiteItem_Datas[i] = tempSiteItem;
			}
		}

		addView(this.currentView);
	}
	
	/**
	 * Returns the first slot whose name equals name, or whose wap url equals url. A match on
	 * either field counts, and the method returns -1 when no slot matches.
	 */
	public int isSameApp(String name,String url){
		for(int i = 0;i<4;i++){
			if((SiteItem_Datas[i] != null)&&((SiteItem_Datas[i].getName() != null && SiteItem_Datas[i].getName().equals(name))
					||((SiteItem_Datas[i].getWapurl() != null)&&SiteItem_Datas[i].getWapurl().equals(url)))){
				return i;
			}
		}
		return -1;
	}

	public void showCurrentNetImage(Bitmap currentBitmap) {
		if (currentIndex == -1) {
			currentIndex = 0;
		}
		// If the slot is empty, nothing is drawn or saved.
		SiteItem tempSiteItem = SiteItem_Datas[currentIndex];
		if (tempSiteItem != null) {

			ImageView buttonImage;

			buttonImage = (ImageView) apply_item_View[currentIndex]
					.findViewById(R.id.btnquick4);
			// A null bitmap, which getPic returns when the page has no width, leaves the name
			// update and save below in place but shows the default image.
			if (currentBitmap != null) {
				buttonImage.setImageBitmap(currentBitmap);
				// Stored under the trimmed site name, which is how setHomeTopView reads it back.
				writeBimp(currentBitmap, tempSiteItem.getName() == null ? null : tempSiteItem.getName().trim());
			} else {
				buttonImage
						.setBackgroundResource(R.drawable.frequent_visit_item_default_normal);
			}

		    if(SiteItem_Datas[currentIndex] != null){
		    	((TextView) apply_item_View[currentIndex].findViewById(R.id.tvquick4))
                   .setText(tempSiteItem.getName());
		    }
		    
		    // Saved as "name,url". A null name or url goes into the string as "null".
		    rootContext.saveIndex(currentIndex, tempSiteItem.getName()+","+tempSiteItem.getWapurl());
		}
	}

	private void writeBimp(final Bitmap currentBitmap, final String filename) {
		// Compression and file writing run on a background thread to keep the UI thread free. The
		// bitmap is only read there, and an IOException is printed and then dropped.
		new Thread() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect.
					currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					byte[] array = out.toByteArray();
					FileUtils.saveData2Native(rootContext, filename, array);
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Attaches the inflated page to the given container and keeps home_page_layout. onPostExecute
	 * adds its sections to that layout, so this must run first, as the constructor does.
	 */
	private void addView(LinearLayout view) {
		View home_layout_view = mInflater.inflate(R.layout.sitemap_home_page,
				null);
		view.addView(home_layout_view);
		scrollView = (ScrollView) home_layout_view
				.findViewById(R.id.scroll_bar_panel);
		home_page_layout = (LinearLayout) home_layout_view
				.findViewById(R.id.home_current_page);
	}

	public void onPostExecute(Vector<SiteSubMode> result) {
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				SiteSubMode siteSubMode = result.get(i);
				boolean isopen = false;
				// Only the first section starts expanded.
				if (i == 0) {
					isopen = true;
				}
				Vector<SiteItem> siteItem_Datas = siteSubMode.getDatas();
				Vector<SiteSubMode> siteSubMode_Datas = siteSubMode
						.getSiteSubMode_Datas();
				// Inserting at index i keeps the sections in the order of result.
				home_page_layout.addView(setItemView(isopen, siteSubMode
						.getTitle(), siteItem_Datas, siteSubMode_Datas, 4), i);
			}
		}
		// The quick-access section is added even when result is null or empty. Putting it at index
		// 0 after the loop places it above all other sections. Each call inflates new cells and
		// replaces apply_item_View.
		home_page_layout.addView(setHomeTopView(true, "最常访问"),0);
	}

	private View setHomeTopView(boolean isopen, String typename) {
		View itView = mInflater.inflate(R.layout.siteitem, null);
		final LinearLayout gridView = (LinearLayout) itView
				.findViewById(R.id.siteGrid);
		CheckBox btnsite = (CheckBox) itView.findViewById(R.id.sitebtn);
		btnsite.setChecked(isopen);
		if (isopen) {
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
		}
		View row_view = mInflater.inflate(R.layout.site_row_item, null);
		gridView.addView(row_view);
		LinearLayout row_item = (LinearLayout) row_view
				.findViewById(R.id.row_item);
		row_item.setOrientation(LinearLayout.HORIZONTAL);

		// Always builds four cells, whether or not the slots are filled, so the row keeps its
		// layout.
		for (int i = 0; i < 4; i++) {
			View app_item = mInflater.inflate(R.layout.site_home_app_item, null);
			apply_item_View[i] = app_item;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			app_item.setLayoutParams(layoutParams);
			row_item.addView(app_item);

			ImageView buttonImage = (ImageView) app_item
					.findViewById(R.id.btnquick4);

			SiteItem tempSiteItem = SiteItem_Datas[i];

			if (tempSiteItem != null) {
				app_item.setTag(tempSiteItem);
				
				// Looks up the stored image under the trimmed name, the same key
				// showCurrentNetImage passes to writeBimp.
				Bitmap bm = tempSiteItem.getName() == null ? null
						: ImageUtil.getImageFromNative(rootContext, tempSiteItem.getName().trim());
				if (bm != null) {
					buttonImage.setBackgroundDrawable(new BitmapDrawable(bm));
				}else{
					buttonImage
					.setBackgroundResource(R.drawable.frequent_visit_item_default_normal);
				}

				if (tempSiteItem.getName() != null) {
					((TextView) app_item.findViewById(R.id.tvquick4))
							.setText(tempSiteItem.getName());
				} else {
					((TextView) app_item.findViewById(R.id.tvquick4))
							.setText("快照");
				}
			} else {
				setNoApp(app_item, buttonImage);
			}

			// The slot number on the image is how the click listener and deleteDialog find the
			// SiteItem_Datas entry.
			buttonImage.setTag(Integer.valueOf(i));

			buttonImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int index = (Integer) v.getTag();

					// The array is read at click time. If a link click has put a new site in the
					// slot, that site opens even before the cell's label changes. Quick-access
					// cells pass 1 to openUrl, while link cells pass 0.
					if (SiteItem_Datas[index] != null&&SiteItem_Datas[index].getWapurl() != null) {
						rootContext.openUrl(SiteItem_Datas[index].getWapurl(), 1);
						rootContext.screenTo(1);
					}

				}
			});

		}

		btnsite.setText(typename);
		btnsite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					gridView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.GONE);
				}
			}
		});

		return itView;
	}

	private void setNoApp(View app_item, ImageView buttonImage) {
		buttonImage
				.setBackgroundResource(R.drawable.frequent_visit_item_default_normal);
		((TextView) app_item.findViewById(R.id.tvquick4))
				.setText("快照");
	}
	
	private View setItemView(boolean isopen, String typename,
			Vector<SiteItem> sItems, Vector<SiteSubMode> siteSubModes, int col) {
		View itView = mInflater.inflate(R.layout.siteitem, null);
		final LinearLayout gridView = (LinearLayout) itView
				.findViewById(R.id.siteGrid);
		CheckBox btnsite = (CheckBox) itView.findViewById(R.id.sitebtn);
		if (isopen) {
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
		}
		btnsite.setText(typename);
		btnsite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					gridView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.GONE);
				}
			}
		});
		// Visibility is already set above, so the view is correct whether or not setChecked fires
		// the listener.
		btnsite.setChecked(isopen);

		// If a section has both item lists, setDoubleItem calls removeAllViews, so only the
		// sub-type rows remain.
		if (sItems != null) {
			setSingleItem(gridView, sItems, col);
		}

		if (siteSubModes != null) {
			setDoubleItem(gridView, siteSubModes, col);
		}

		return itView;
	}

	/**
	 * 添加单层view
	 * 
	 * @param gridView
	 * @param sItems
	 * @param col
	 */
	private void setSingleItem(LinearLayout gridView, Vector<SiteItem> sItems,
			int col) {
		if (sItems != null) {
			gridView.removeAllViews();
			int size = sItems.size();
			// Makes one row for every col items. For example, 10 items with col 4 give rows
			// starting at 0, 4 and 8, and the last row holds 2 sites plus 2 blank cells from
			// getRowView.
			for (int i = 0; i < size; i += col) {
				gridView.addView(getRowView(sItems, i, col));
			}
		}
	}

	/**
	 * 添加双层view
	 * 
	 * @param gridView
	 * @param siteSubModes
	 * @param col
	 */
	private void setDoubleItem(LinearLayout gridView,
			Vector<SiteSubMode> siteSubModes, int col) {
		if (siteSubModes != null) {
			gridView.removeAllViews();
			int size = siteSubModes.size();
			for (int i = 0; i < size; i++) {
				SiteSubMode tempSiteSubMode = siteSubModes.get(i);
				if (tempSiteSubMode != null) {
					Vector<SiteItem> siteSubMode_Datas = tempSiteSubMode
							.getDatas();
					if (siteSubMode_Datas != null && siteSubMode_Datas.size() > 0) {
						// A type with more than col sites goes on in further rows, under a blank
						// header cell.
						for (int start = 0; start < siteSubMode_Datas.size(); start += col) {
							// Each row gets a copied slice of at most col sites. For example, 6
							// sites with col 4 give a row with "[title] " and 4 sites, then a row
							// with a blank header, 2 sites and 2 blanks. A double row therefore
							// has col+1 cells.
							gridView.addView(getDoubleRow(start == 0 ? tempSiteSubMode.getTitle() : null,
									new Vector<SiteItem>(siteSubMode_Datas.subList(start,
											Math.min(start + col, siteSubMode_Datas.size()))), col));
						}
					}
				}
			}
		}
	}

	private View getDoubleRow(String title, Vector<SiteItem> siteSubModes,
			int col) {
		View row_view = mInflater.inflate(R.layout.site_row_item, null);
		LinearLayout row_item = (LinearLayout) row_view
				.findViewById(R.id.row_item);

		// The header cell has an empty wap url and a bracketed name, so getCloumView colours it as
		// a subtitle and ignores clicks on it. A null title leaves it blank.
		SiteItem subHeadSiteItem = title == null ? null : new SiteItem("[" + title + "] ", "");
		row_item.addView(getCloumView(subHeadSiteItem, true), 0);

		for (int i = 0; i < col; i++) {
			// A type with fewer than col sites gets blank cells, as getRowView pads a short row.
			SiteItem tempSiteItem = i < siteSubModes.size() ? siteSubModes.get(i) : null;
			View colItem;
			// Only the last column hides its right divider.
			if (i == col - 1) {
				colItem = getCloumView(tempSiteItem, false);
			} else {
				colItem = getCloumView(tempSiteItem, true);
			}
			row_item.addView(colItem);
		}

		return row_view;
	}

	// 单层
	private View getRowView(Vector<SiteItem> sItems, int start_index, int col) {
		View row_view = mInflater.inflate(R.layout.site_row_item, null);
		LinearLayout row_item = (LinearLayout) row_view
				.findViewById(R.id.row_item);

		int size = sItems.size();
		int endIndex = 0;

		// Clamps the row end to the list size, so a final short row never reads past the end.
		if (size < (col + start_index)) {
			endIndex = size;
		} else {
			endIndex = col + start_index;
		}

		for (int i = start_index; i < endIndex; i++) {
			SiteItem tempSiteItem = sItems.get(i);
			View colItem;
			// The divider is hidden only for the cell in the row's last column. In a short row no
			// real cell reaches that column, and the padding cells below also hide their divider.
			if (i == col + start_index - 1) {
				colItem = getCloumView(tempSiteItem, false);
			} else {
				colItem = getCloumView(tempSiteItem, true);
			}
			row_item.addView(colItem);
		}

		// Pads short rows with blank cells so that every row has col cells of equal weight and the
		// columns line up.
		for (int i = endIndex; i < col + start_index; i++) {
			View colItem = getCloumView(null, false);
			row_item.addView(colItem);
		}

		return row_view;
	}

	/**
	 * 
	 * @param siteItem
	 * @param isShowRight_Line
	 *            是否显示右边的分割线
	 */
	private View getCloumView(SiteItem siteItem, boolean isShowRight_Line) {
		View itView = mInflater.inflate(R.layout.site_cloum_item, null);
		// A weight of 1 with FILL_PARENT width shares the row's width equally among its cells.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		itView.setLayoutParams(layoutParams);
		TextView tempTextView = (TextView) itView.findViewById(R.id.message);
		// The SiteItem goes on the text view's tag and the URL string on the cell's tag. The click
		// listener reads both back.
		tempTextView.setTag(siteItem);
		if (siteItem != null) {
			tempTextView.setText("" + siteItem.getName());
			itView.setTag("" + siteItem.getWapurl());
			// A cell with no wap url and a "[" in its name is a header, so it gets the subtitle
			// colour.
			if ((siteItem.getWapurl() == null || "".equals(siteItem.getWapurl()))
					&& siteItem.getName().indexOf("[") != -1) {
				tempTextView.setTextColor(rootContext.getResources()
						.getColorStateList(R.color.net_sub_title_color));
			}
		} else {
			tempTextView.setText(null);
			itView.setTag("");
		}

		if (isShowRight_Line) {
			itView.findViewById(R.id.border_right).setVisibility(View.VISIBLE);
		} else {
			itView.findViewById(R.id.border_right).setVisibility(View.INVISIBLE);
		}

		itView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View itView) {
				currentSelectItem = (SiteItem) itView.findViewById(
						R.id.message).getTag();
				String url = (String) itView.getTag();
				// Header and blank cells carry an empty tag, so clicks on them do nothing.
				if (url != null && !"".equals(url.trim())) {
					// The slots fill in turn and wrap around. For example, image_count 5 gives
					// slot 1.
					int index = image_count % 4; // 当前快照索引
					
					// A site that is already in a slot keeps that slot, and image_count does not
					// change.
					currentIndex = isSameApp(currentSelectItem.getName(),currentSelectItem.getWapurl());
					if(currentIndex == -1){
					    currentIndex = index;
					    SiteItem_Datas[index] = currentSelectItem;
					    image_count++;
					}
					rootContext.openUrl(url, 0);
					rootContext.screenTo(1);
				}
			}
		});

		return itView;
	}

	private Dialog deleteDialog(final View button_View,
			final ImageView buttonImage) {

		// Builds a three-choice dialog. The first choice clears the slot in memory and in the
		// saved index, then resets its cell. The second choice passes the cell to openApp.
		AlertDialog.Builder tmpDialog = new AlertDialog.Builder(rootContext);
		tmpDialog.setTitle("详情操作");
		String[] items = { "删除快捷方式", "打开应用", "取消" };
		tmpDialog.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Uses the slot number that setHomeTopView put on the image.
					int index = (Integer) buttonImage.getTag();
					SiteItem_Datas[index] = null;
					rootContext.saveIndex(index, null);
					deleteApp(button_View, buttonImage);
					break;
				case 1:
					openApp(buttonImage);
					break;
				default:
					break;
				}
			}
		});

		return tmpDialog.create();
	}

	private void deleteApp(View button_View, ImageView buttonImage) {
		if (settings == null) {
			settings = rootContext.getPreferences(0);
		}
		// Resets only the cell's image and label. The PNG written by writeBimp is left in place.
		buttonImage
				.setBackgroundResource(R.drawable.frequent_visit_item_default_normal);
		((TextView) button_View.findViewById(R.id.tvquick4)).setText("快照");
	}

	private void openApp(ImageView buttonImage) {
		int index = (Integer) buttonImage.getTag();
		if (SiteItem_Datas[index] != null) {
		}
	}

}
