/*
 * Serves movie, cinema and schedule data to WirelessMgr, answering from the IMovieDataStore cache
 * when it holds data and otherwise asking HttpMovieUtil to load it, handing over the handler
 * below. The handler receives result messages by code, reads the refreshed store and forwards the
 * results to WirelessMgr, so callers get data either right away or later through the same
 * WirelessMgr callbacks. cache_city_id ties the cache to one city: loading for a different city
 * clears movies and cinemas first.
 */
package com.alnerio.aclient.smart.movies;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoviesMgr {
	private static final String TAG = "Movie";

	private Context mAppContext = null;
	
	public static final int MSG_MOVIE_DATA_READY = 0;
	public static final int MSG_MOVIE_IMAGE_READY = 1;
	public static final int MSG_MOVIE_DATA_ERROR = 2;
	public static final int MSG_MOVIE_SCHEDULE_DATA_READY = 3;
	public static final int MSG_CINEMA_DATA_READY = 4;
	public static final int MSG_CINEMA_SCHEDULE_DATA_READY = 5;
	
	private String cache_city_id; //缓存城市ID
	
	/**
	 * Created lazily by getInstance; the private constructor keeps other code from making a second
	 * instance.
	 */
	private static MoviesMgr mMoviesMgr = null;
	
	IMovieDataStore mStore = DataStore.getInstance().getIMovieDataStore();
	
	public static MoviesMgr getInstance(){
		if(mMoviesMgr==null){
			mMoviesMgr = new MoviesMgr();
		}
		return mMoviesMgr;
	}
	
	private MoviesMgr(){
		mAppContext = WirelessApp.getInstance(); 
	}
	
	/**
	 * Built with the no-argument constructor, so it delivers messages on the looper of the thread
	 * that first calls getInstance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_MOVIE_DATA_READY:
					List<MovieBean> list = mStore.listCurrentMovieInfos(false);
					// Image downloads start for every cached movie, pending ones included, not
					// only the showing list passed on.
					loadMovieImages();
					WirelessMgr.getInstance().OnMovieInfoReady(list);
					showToast(R.string.update_ready);
					break;
				case MSG_MOVIE_SCHEDULE_DATA_READY:
					movieScheduleDataReady(msg);
					break;
				case MSG_MOVIE_DATA_ERROR:
					// On a load error callers still get the callback, with whatever showing movies
					// are cached, possibly none.
					List<MovieBean> oldList = mStore.listCurrentMovieInfos(false);	
					WirelessMgr.getInstance().OnMovieInfoReady(oldList);
					break;
				case MSG_MOVIE_IMAGE_READY:
					// The movie id comes from the message bundle under Movie_Id; an id unknown to
					// the store is dropped without a callback.
					int movieId = msg.getData().getInt("Movie_Id");
					MovieBean bean = mStore.getMovieBeanById(movieId);
					if (bean != null) {
						WirelessMgr.getInstance().OnMovieImageReady(bean);
					}
					break;
				case MSG_CINEMA_DATA_READY:
					WirelessMgr.getInstance().OnCinemaInfoReady();
					break;
				case MSG_CINEMA_SCHEDULE_DATA_READY:
					cinemaScheduleDataReady(msg);
					break;
			}
		}
	};


	public void loadMovieInfos(String srcCityId, String url, String pullDate) {	
		//判断需要刷新缓存
		if(TextUtils.isEmpty(srcCityId)){
			srcCityId = WirelessApp.cityId;
		}
		if (!srcCityId.equals(cache_city_id)) {
			LogUtil.d(TAG, "City changed to:" + WirelessApp.cityId + ", clean cache data.......");
			mStore.clearMovieInfos();
			mStore.clearCinemaInfos();
		}	
		cache_city_id = srcCityId;
		LogUtil.i(TAG, "Load movie info of city:" + WirelessApp.cityId);
		
		//加载电影数据
		List<MovieBean> list = mStore.listCurrentMovieInfos(false);
		LogUtil.d(TAG, "Get movie data from cache: size()="+list.size());
		// Only the showing list decides whether the cache is usable, so a cache holding only
		// pending movies still triggers a load.
		if (list != null && list.size() > 0) {
			WirelessMgr.getInstance().OnMovieInfoReady(list);
		} else {
			LogUtil.i(TAG, "@Cache Empty, loadMovieInfos from DB");
			HttpMovieUtil.loadMovieInfosFromDB(url, handler, WirelessApp.getInstance(), cache_city_id, pullDate);
		}
	}

	public void loadMovieScheduleInfos(String url, int day, int movieId) {
		LogUtil.i(TAG, "#loadMovieScheduleInfos: day="+day +"\tmovieId="+movieId);
		MovieBean bean = getMovieBeanById(movieId);
		LogUtil.i(TAG, "#loadMovieScheduleInfos: bean="+(bean == null ? null : bean.getScheduleList(day).size()));
		// Served from the cache only when the movie already has schedules for that day.
		if (bean != null && bean.getScheduleList(day).size() > 0) {	
			List<CinemaInfo> clist = getCinemaValidSchedules(movieId, day);
			WirelessMgr.getInstance().OnMovieScheduleInfoReady(day, clist);		
		} else {
			LogUtil.i(TAG, "@loadMovieScheduleInfos..............");
			// Passes the movie id with cinema id 0; loadCinemaScheduleInfos passes movie id 0 with
			// the cinema id.
			HttpMovieUtil.loadScheduleInfosFromDB(url, handler, WirelessApp.getInstance(), day, movieId, 0, cache_city_id);
		}
	}
	
	public void loadCinemaScheduleInfos(String url, int day, int cinemaId) {
		LogUtil.i(TAG, "#loadCinemaScheduleInfos: day="+day +"\tcinemaId="+cinemaId);
		CinemaInfo cinemaInfo = getCinemaInfoById(cinemaId);
		if (cinemaInfo != null && cinemaInfo.getScheduleList(day).size() > 0) {	
			WirelessMgr.getInstance().OnCinemaScheduleInfoReady(day, cinemaInfo.getScheduleList(day));		
		} else {
			LogUtil.i(TAG, "@loadMovieScheduleInfos..............");
			HttpMovieUtil.loadScheduleInfosFromDB(url, handler, WirelessApp.getInstance(), day, 0, cinemaId, cache_city_id);
		}
	}
	
	public List<MovieBean> loadPendingMovieInfos(){
		return mStore.listCurrentMovieInfos(true);
	}
	
	public MovieBean getMovieBeanById(int id){
		return mStore.getMovieBeanById(id);
	}
	
	public void loadMovieImages(List<MovieBean> list) {
		HttpMovieUtil.downloadMovieImage(handler, WirelessApp.getInstance(), list);
	}
	
	public List<CinemaInfo> getAllCinemaInfos(){
		return mStore.listCinemaInfos();
	}
	
	public CinemaInfo getCinemaInfoById(int cinemaId){
		for(CinemaInfo info:mStore.listCinemaInfos()){
			if(info.getCinemaId() == cinemaId)
				return info;
		}
		return null;
	}
	
	/**
	 * Filters the movie's schedules for one day down to one cinema, sorted by start time. Returns
	 * null when the movie is unknown or has no schedules that day, but an empty list when only
	 * this cinema has none.
	 */
	public List<MovieScheduleBean> loadCinemaScheduleInfos(int day, int movieId, int cinemaId){
		MovieBean mBean = mStore.getMovieBeanById(movieId);
		List<MovieScheduleBean> retuList;
		List<MovieScheduleBean> list = (mBean == null) ? null : mBean.getScheduleList(day);
		if (list == null || list.size() == 0) {
			LogUtil.d(TAG, "No schedule infos...");
			retuList = null;
		}
		else{
			retuList = new ArrayList<MovieScheduleBean>();
			for(MovieScheduleBean bean:list){
				if(bean.getCinemaId() == cinemaId)
					retuList.add(bean);
			}
			Collections.sort(retuList, new ScheduleComarator());
		}

		return retuList;
	}
	

	private void loadMovieImages() {
		loadMovieImages(mStore.listAllMovieInfos());
	}
	
	private void movieScheduleDataReady(Message msg){
			LogUtil.i(TAG, "MoviesMgr:movieScheduleDataReady()");
			int day = msg.getData().getInt("DAY");
			int movieId = msg.getData().getInt("Movie_Id");
			List<CinemaInfo> clist = getCinemaValidSchedules(movieId, day);
			WirelessMgr.getInstance().OnMovieScheduleInfoReady(day, clist);
	}
	
	private void cinemaScheduleDataReady(Message msg){
		LogUtil.i(TAG, "MoviesMgr:cinemaScheduleDataReady()");
		int day = msg.getData().getInt("DAY");
		int cinemaId = msg.getData().getInt("Cinema_Id");
		CinemaInfo cInfo = mStore.getCinemaInfoById(cinemaId);
		List<MovieScheduleBean> slist = cInfo.getScheduleList(day);
		WirelessMgr.getInstance().OnCinemaScheduleInfoReady(day, slist);
	}
	
	private List<CinemaInfo> getCinemaValidSchedules(int movieId, int day){
		List<CinemaInfo> retuList = new ArrayList<CinemaInfo>();
		// getCinemaMap resets every cinema's valid count to 0, so the counts reflect only this
		// movie and day; the counter lives on the CinemaInfo objects held in the store.
		Map<Integer, CinemaInfo> map = getCinemaMap();
		MovieBean mBean = mStore.getMovieBeanById(movieId);
		
		// Returns null rather than an empty list when the movie is unknown or has no schedules
		// that day.
		if (mBean == null) {			
			LogUtil.e(TAG, "Error, can't find movie bean " + movieId);
			retuList = null;
		}
		else{
			List<MovieScheduleBean> list = mBean.getScheduleList(day);
			if (list == null || list.size() == 0) {
				LogUtil.d(TAG, "No schedule infos...");
				retuList = null;
			}
			else{
				// Each cinema is listed once, in order of its first schedule, even when none of
				// its showings count as valid; schedules whose cinema is not cached are skipped.
				for(MovieScheduleBean bean:list){
					int cinemaId = bean.getCinemaId();
					CinemaInfo cinemaInfo = map.get(cinemaId);
					if (cinemaInfo == null) {
						LogUtil.e(TAG, "Cinema Info error, can't be empty:"+cinemaId);
						continue;
					}
					//今日票  已开场 且开场时间大于等于15分钟，不计入有效排期。
					Date fileTime = bean.getMovieTime();
					if(isValidMovieTime(fileTime)){
						cinemaInfo.addValidFilmNumber();
					}
					if(!retuList.contains(cinemaInfo))
						retuList.add(cinemaInfo);
				}
			}
		}
		return retuList;
	}
	
	private Map<Integer, CinemaInfo> getCinemaMap(){
		Map<Integer, CinemaInfo> map = new HashMap<Integer, CinemaInfo>();
		for(CinemaInfo bean:mStore.listCinemaInfos()){
			bean.setValidFilmNumber(0);
			map.put(bean.getCinemaId(), bean);
		}
		return map;
	}
	
	private boolean isValidMovieTime(Date date){
		Calendar now = Calendar.getInstance();
		Calendar movieTime = Calendar.getInstance();
		movieTime.setTime(date);

		// Valid when the start lies in the future or at most 900000 ms (15 minutes) in the past:
		// with now at 10:00, 9:50 counts and 9:40 does not.
		return (now.getTimeInMillis() - movieTime.getTimeInMillis() <= 15*60*1000)? true:false;
	}
	
	void showToast(CharSequence msg) {
		Toast.makeText(mAppContext, msg, Toast.LENGTH_LONG).show();
	}
	
	public void showToast(int rsId) {
		Toast.makeText(mAppContext, rsId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * cache_city_id is kept, so the next loadMovieInfos for the same city finds an empty cache and
	 * loads again.
	 */
	public void cleanMovieData(){
		mStore.clearMovieInfos();
		mStore.clearCinemaInfos();
	}
	
	//按场次时间由小到大排列
	class ScheduleComarator implements Comparator{

		@Override
		public int compare(Object object1, Object object2) {
			MovieScheduleBean o1 = (MovieScheduleBean)object1;
			MovieScheduleBean o2 = (MovieScheduleBean)object2;
			return o1.getMovieTime().compareTo(o2.getMovieTime());
		}
	}

}
