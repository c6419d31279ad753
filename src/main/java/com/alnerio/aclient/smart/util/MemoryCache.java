/*
 * Stores, per adapter position, a decoded bitmap and the image URL registered for it, in two
 * separate maps. Neither put method overwrites an existing entry. freeImage drops and recycles
 * bitmaps in a position range but keeps the URLs, so those positions can be fetched again.
 * freeAllImage clears both maps, and destory also discards them.
 */
package com.alnerio.aclient.smart.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class MemoryCache {
	private HashMap<Integer,Bitmap> soft_Map=null;
	private HashMap<Integer,String> soft_key_Map=null;
	public MemoryCache(){
		soft_Map=new HashMap<Integer, Bitmap>();
		soft_key_Map=new HashMap<Integer,String>();
	}
	public void putBitmap(Integer key,Bitmap bitmap){
		if(soft_Map!=null&&!soft_Map.containsKey(key)){
			soft_Map.put(key,bitmap);
		}
	}
	public void putKey(Integer key,String image_url){
		if(soft_key_Map!=null&&!soft_key_Map.containsKey(key)){
			soft_key_Map.put(key,image_url);
		}
	}
	public Bitmap getBitmap(Integer key){
		if(soft_Map!=null&&soft_Map.containsKey(key)){
			return soft_Map.get(key);
		}
		return null;
	}
	public String getImageKey(Integer key){
		if(soft_key_Map!=null&&soft_key_Map.containsKey(key)){
			return soft_key_Map.get(key);
		}
		return null;
	}
	public boolean containsKey(Integer key){
		return soft_Map.containsKey(key);
	}
	public boolean contains_imageKey(Integer key){
		return soft_key_Map.containsKey(key);
	}
	/**
	 * Both bounds are inclusive. Positions with no bitmap are skipped, so ranges past the end or
	 * empty ranges like 0 to -1 do nothing.
	 */
	public synchronized void freeImage(int start_index,int end_index){
		if(soft_Map!=null){
			Bitmap tempBitmap=null;
			for(int i=start_index;i<=end_index;i++){
				Integer key=i;
				tempBitmap=soft_Map.get(key);
				soft_Map.remove(key);
				if(tempBitmap!=null&&tempBitmap.isRecycled()==false){
					tempBitmap.recycle();
				}
			}
		}
	}
	public synchronized void freeAllImage(){
		if(soft_key_Map!=null){
			soft_key_Map.clear();
		}
		if(soft_Map!=null){
			for(Bitmap tempBitmap:soft_Map.values()){
				if(tempBitmap!=null&&tempBitmap.isRecycled()==false){
					tempBitmap.recycle();
				}
			}
			soft_Map.clear();
		}
	}
	public synchronized void destory(){
		freeAllImage();
		// After this, put calls are ignored, getBitmap and getImageKey return null, and freeImage
		// does nothing.
		soft_key_Map=null;
		soft_Map=null;
	}
}
