/*
 * Shows remote images in adapter-backed list, grid and gallery views, keeping decoded bitmaps only
 * for the positions on screen. Callers register each row's URL through setImage, which tags the
 * ImageView with its adapter position and records the URL in a per-instance MemoryCache. Scroll
 * listeners on list and grid views, and freeGalleryImage for galleries, recycle bitmaps outside
 * the visible range. They then reload the visible positions, either from the MemoryCache or from
 * the shared ImageCache, and set each result on the view found by its position tag. setSimpleImage
 * and getSimpleImage skip the position cache and handle single images.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

public class ListViewCache {
	private GridView gridView;
	private ListView listView;
	private Gallery gallery;
	private ImageCache imageCache;
	/**
	 * Holds bitmaps and URLs keyed by adapter position. The set*View methods create it, so it
	 * stays null until one of them runs with a non-null view, and destory sets it back to null.
	 */
	private MemoryCache tempMemoryCache=null;
	/**
	 * Set by hideToVisible so that the next onScroll with an unchanged item count still runs a
	 * sweep and reload.
	 */
	private boolean isReLoadImage=false;
	/**
	 * Holds only the bitmap most recently returned at once to setSimpleImage; destorySimple
	 * recycles it.
	 */
	private Bitmap simpleCachedImage=null;
	/**
	 * No view is bound here, so tempMemoryCache stays null until a set*View method is called.
	 */
	public ListViewCache(Context context){
		imageCache=ImageCache.getInstance(context);
	}
	public ListViewCache(Context context,Gallery gallery){
		imageCache=ImageCache.getInstance(context);
		setMemoryCacheGalleryView(gallery);
	}
	public ListViewCache(Context context,GridView gridView){
		imageCache=ImageCache.getInstance(context);
		setMemoryCacheGrideView(gridView);
	}
	public ListViewCache(Context context,ListView Cache_ListView){
		imageCache=ImageCache.getInstance(context);
		setMemoryCacheListView(Cache_ListView);
	}
	/**
	 * Unlike the list and grid setters, this binds no scroll listener, so freeing and reloading
	 * happen only when the caller invokes freeGalleryImage.
	 */
	public void setMemoryCacheGalleryView(Gallery gallery){
		this.gallery=gallery;
		if(this.gallery!=null&&tempMemoryCache==null){
			tempMemoryCache=new MemoryCache();
		}
	}
	public void setMemoryCacheGrideView(GridView gridView) {
		this.gridView=gridView;
		if(this.gridView!=null){
			if(tempMemoryCache==null){
				tempMemoryCache=new MemoryCache();
			}
			bindFreeViewImage(this.gridView);
		}
	}
	public void setMemoryCacheListView(ListView Cache_ListView){
		this.listView=Cache_ListView;
		if(this.listView!=null){
			if(tempMemoryCache==null){
				tempMemoryCache=new MemoryCache();
			}
			bindFreeViewImage(this.listView);
		}
	}

	private void freeImage(){
		if(listView!=null&&tempMemoryCache!=null){
			int count=listView.getAdapter().getCount();
			int start_index=listView.getFirstVisiblePosition();
			int end_Index=listView.getLastVisiblePosition();
			tempMemoryCache.freeImage(0,start_index-1);
			tempMemoryCache.freeImage(end_Index+1,count);
		}
	}
	public void freeGalleryImage(){
		if(gallery!=null&&gallery.getAdapter()!=null){
			int start_index=gallery.getFirstVisiblePosition();
			int end_Index=gallery.getLastVisiblePosition();
			int count=gallery.getAdapter().getCount();
			tempMemoryCache.freeImage(0,start_index-1);
			tempMemoryCache.freeImage(end_Index+1,count);
			reLoadImage(gallery,start_index,end_Index);
		}
	}
	public void hideToVisible(View tempView){
		if(tempView!=null){
			tempView.setVisibility(View.VISIBLE);
		}
		// Nothing is reloaded here; the flag defers the reload to the next onScroll callback of
		// the bound list or grid.
		isReLoadImage=true;
	}
	public void visibleToHide(View tempView){
		if(tempView!=null){
			tempView.setVisibility(View.GONE);
		}
		// freeAllImage also clears the recorded URLs, which reloads read from, so rows must be
		// registered again through setImage.
		freeAllImage();
	}
	public void bindFreeViewImage(GridView temp_GridView){
		AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
			private int oldCount=0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// oldCount starts at 0, so a sweep is forced by the first onScroll with a
				// non-empty adapter and by any later change in item count.
				if(oldCount!=totalItemCount){
					oldCount=totalItemCount;
					clearFreeGridViewBitMap();
				}else if(isReLoadImage){
					isReLoadImage=false;
					clearFreeGridViewBitMap();
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				// Apart from count changes and the reload flag, the sweep runs once scrolling
				// stops rather than on every scroll frame.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					clearFreeGridViewBitMap();
				break;
				}
			}
		};
		temp_GridView.setOnScrollListener(onScrollListener);
	}
	public void bindFreeViewImage(ListView temp_ListView){
		AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
			private int oldCount=0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Same trigger rules as the grid listener, applied to the list view.
				if(oldCount!=totalItemCount){
					oldCount=totalItemCount;
					clearFreeListViewBitMap();
				}else if(isReLoadImage){
					isReLoadImage=false;
					clearFreeListViewBitMap();
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					clearFreeListViewBitMap();
				break;
				}
			}
		};
		temp_ListView.setOnScrollListener(onScrollListener);
	}
	private void clearFreeGridViewBitMap(){
		if(gridView!=null){
			int start_index=gridView.getFirstVisiblePosition();
			int end_Index=gridView.getLastVisiblePosition();
			int count=gridView.getAdapter().getCount();
			tempMemoryCache.freeImage(0,start_index-1);
			tempMemoryCache.freeImage(end_Index+1,count);
			reLoadImage(gridView,start_index,end_Index);
		}
	}

	private void clearFreeListViewBitMap(){
		if(listView!=null){
			int start_index=listView.getFirstVisiblePosition();
			int end_Index=listView.getLastVisiblePosition();
			int count=listView.getAdapter().getCount();
			// Example: with positions 5 to 9 visible out of 20, bitmaps for 0–4 and 10–20 are
			// recycled (both bounds inclusive; the absent 20 is skipped), then 5–9 are reloaded.
			// When the first visible position is 0, the first range is 0 to -1 and frees nothing.
			tempMemoryCache.freeImage(0,start_index-1);
			tempMemoryCache.freeImage(end_Index+1,count);
			reLoadImage(listView,start_index,end_Index);
		}
	}
	private void reLoadImage(View tempView,int start_index,int end_Index){
		// Each visible position gets its cached bitmap directly or is requested from ImageCache.
		for(int i=start_index;i<=end_Index;i++){
			Integer key=i;
			loadImage(tempMemoryCache.getImageKey(key),key,tempView);
		}
	}

	private void loadImage(final String imageUrl,final Integer key,final View tempView){
		// Only positions without a cached bitmap go to ImageCache. The callback looks up the
		// ImageView by position tag inside the given view, so a row view reused for another
		// position carries a different tag and is not overwritten.
		if(key!=null&&(tempMemoryCache.containsKey(key)==false)){
			imageCache.getBitmap(imageUrl, new ImageCache.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					ImageView imageViewByTag=(ImageView)tempView.findViewWithTag(key);
					if(imageViewByTag!=null){
						imageViewByTag.setImageBitmap(bitmap);
						// The bitmap is stored only when its row view was found. tempMemoryCache
						// may have been set to null by destory before the callback runs.
						if(tempMemoryCache!=null){
							tempMemoryCache.putBitmap(key, bitmap);
						}
					}
				}
			});
		}else{
			ImageView imageViewByTag=(ImageView)tempView.findViewWithTag(key);
			if(imageViewByTag!=null){
				imageViewByTag.setImageBitmap(tempMemoryCache.getBitmap(key));
			}
		}
	}

	public void setImage(int position,String imageUrl,ImageView imageView,Bitmap deafultBitmap){
		if(imageUrl!=null&&imageUrl.indexOf("http://")!=-1){
			Integer key=position;
			// loadImage later matches this Integer tag with findViewWithTag. The default bitmap
			// shows until a sweep loads the real one.
			imageView.setTag(key);
			imageView.setImageBitmap(deafultBitmap);
			// The first URL recorded for a position is kept. A later call with another URL for
			// that position does not replace it until freeAllImage clears the map.
			if(tempMemoryCache.contains_imageKey(key)==false){
				tempMemoryCache.putKey(key,imageUrl);
			}
		}
	}
	public void setSimpleImage(String imageUrl,ImageView imageView,int defaultBitMap){
		if(imageUrl!=null&&imageUrl.indexOf("http://")!=-1){
			// A non-null return value is shown at once. Otherwise the resource default is shown,
			// and the callback sets the bitmap when ImageCache delivers it.
			simpleCachedImage=imageCache.getBitmap(imageUrl, new ImageCache.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(imageView!=null){
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			if(simpleCachedImage!=null){
				imageView.setImageBitmap(simpleCachedImage);
			}else{
				imageView.setImageResource(defaultBitMap);
			}
		}
	}
	public void destorySimple(){
		// Only the last bitmap returned at once is recycled; bitmaps delivered through the
		// callback are not tracked here.
		if(simpleCachedImage!=null&&simpleCachedImage.isRecycled()==false){
			simpleCachedImage.recycle();
			simpleCachedImage=null;
		}
	}
	public Bitmap getSimpleImage(String imageUrl,final ImageCache.ImageCallback imageCallback){
		if(imageUrl!=null&&imageUrl.indexOf("http://")!=-1){
			Bitmap tempBitmap=imageCache.getBitmap(imageUrl, imageCallback);
			if(tempBitmap!=null){
				return tempBitmap;
			}
		}
		return null;
	}
	public void freeAllImage(){
		if(tempMemoryCache!=null){
			tempMemoryCache.freeAllImage();
		}
	}
	/**
	 * Releases all position bitmaps and the last simple image. A later set*View call creates a new
	 * MemoryCache because the field is null again.
	 */
	public void destory(){
		if(tempMemoryCache!=null){
			tempMemoryCache.destory();
			tempMemoryCache=null;
		}
		destorySimple();
	}
}
