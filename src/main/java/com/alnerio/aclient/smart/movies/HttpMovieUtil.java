/*
 * Fetches movie, cinema and schedule data for a city by posting commands through Command and
 * NetworkUtilities. It parses the JSON replies into MovieBean, CinemaInfo and MovieScheduleBean
 * objects and pushes them into the shared IMovieDataStore. Each public load method stores the
 * caller's Context and Handler in static fields, runs its work on a background thread, and reports
 * progress to that Handler with integer message codes. Movies and cinemas gather in two static
 * lists that are refilled by each parse and then handed to the store. Schedules attach directly to
 * an already stored movie or cinema for one day slot, so movies and cinemas must be loaded first.
 */
package com.alnerio.aclient.smart.movies;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.HttpDownloader;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMovieUtil {
	private static final String TAG = "Movie";
	public static Context mContext;
	/**
	 * Every public entry point overwrites this field, and background runnables read it when they
	 * send, so messages go to whichever Handler was set last.
	 */
	public static Handler mHandler;
	/**
	 * Resolved once when the class loads; every store write and id lookup here goes through this
	 * one store.
	 */
	public static IMovieDataStore movieStore = DataStore.getInstance().getIMovieDataStore();
	/**
	 * Scratch list refilled by parseMovieInfo and then handed to the store; cleanOldImages also
	 * reads it to decide which images to keep.
	 */
	private static List<MovieBean> movieList = new ArrayList<MovieBean>();
	private static List<CinemaInfo> cinemaList = new ArrayList<CinemaInfo>();
	/**
	 * Each movie/cinema load run holds this lock, so two background loads never interleave their
	 * clear-and-refill of the static lists; the synchronized entry points only guard setup, not
	 * the background work.
	 */
	private static final Object movieLoadLock = new Object();
	
	/**
	 * Appends to the list that parseMovieInfo clears whenever a reply holds at least one movie, so
	 * added entries last only until the next successful movie load.
	 */
	public static void addMovieInfo(MovieBean aMovie) {
		movieList.add(aMovie);
	}

	public static synchronized Thread loadMovieInfosFromDB(
			final String moduleUrl, Handler handler, Context mContext,
			final String cityId, final String pullMovieId) {
		LogUtil.i(TAG, "HttpMovieUtil.loadMovieInfosFromDB()");

		HttpMovieUtil.mContext = mContext;
		HttpMovieUtil.mHandler = handler;
		Runnable runnable = new Runnable() {
			public void run() {
				synchronized (movieLoadLock) {
					// Movies come first. Message 0 is sent even when the request failed, and in
					// that case the previous movieList is handed to the store again.
					HttpMovieUtil.getMovieInfoFromDB(cityId, moduleUrl,
							pullMovieId);
					movieStore.addMovieInfos(movieList);
					if (mHandler != null)
						mHandler.sendEmptyMessage(0);
					// Cinemas follow with message 4. An empty reply skips parsing and re-sends the
					// previous cinemaList, while an unparsable reply leaves it empty.
					HttpMovieUtil.getCinemaInfoFromDB(cityId, moduleUrl);
					movieStore.addCinemaInfos(cinemaList);
					if (mHandler != null)
						mHandler.sendEmptyMessage(4);
					// Runs last so the image sweep sees the freshly loaded movie list.
					cleanOldImages();
				}
			}
		};
		return NetworkUtilities.performOnBackgroundThread(runnable);
	}

	public static synchronized Thread loadScheduleInfosFromDB(
			final String moduleUrl, Handler handler, Context mContext,
			final int day, final int movieId, final int cinemaId, final String cityId) {
		LogUtil.i(TAG, "HttpMovieUtil.loadScheduleInfosFromDB():day=" + day + "\tmovieId=" + movieId + "\tcinemaId=" + cinemaId);

		HttpMovieUtil.mContext = mContext;
		HttpMovieUtil.mHandler = handler;
		final int mDay;
		
		// A movieId above zero selects movie mode; otherwise cinemaId is used. If that movie or
		// cinema is not already in the store, no thread is created and null is returned, so
		// callers must handle null.
		if(movieId>0)
		{
			mDay = day;
			MovieBean mBean = movieStore.getMovieBeanById(movieId);
			if(mBean==null){
				return null;
			}
		}else{
			mDay = (day);
			CinemaInfo cInfo = movieStore.getCinemaInfoById(cinemaId);
			if(cInfo==null){
				return null;
			}
		}
		
		Runnable runnable = new Runnable() {
			public void run() {
				// Runs without movieLoadLock, so it can overlap a movie/cinema load; failures are
				// swallowed inside and the message below is still sent.
				HttpMovieUtil.getScheduleInfoFromDB(cityId, moduleUrl, mDay, movieId, cinemaId);
				
				if (mHandler != null) {
					Message msg= mHandler.obtainMessage();
					Bundle data = new Bundle();
					// Message 3 carries the movie id under MovieBean.MOVIE_ID and message 5 the
					// cinema id under Cinema_Id; both add the day under DAY so the receiver knows
					// which slot was refilled.
					if( movieId > 0 )
						{
						msg.what = 3;
						data.putInt(MovieBean.MOVIE_ID, movieId);
						}
					else
					{
						msg.what = 5;
						data.putInt("Cinema_Id", cinemaId);
					}
					data.putInt("DAY", mDay);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		};
		return NetworkUtilities.performOnBackgroundThread(runnable);
	}
	
	public static Thread downloadMovieImage(Handler handler, Context mContext,final List<MovieBean> list){
		HttpMovieUtil.mContext = mContext;
		HttpMovieUtil.mHandler = handler;
		Runnable runnable = new Runnable() {
			public void run() {
				
				// One downloader serves every bean, and the beans are handled in list order on
				// this thread.
				HttpDownloader download = new HttpDownloader();
				for(MovieBean bean : list){
					// MovieBean.setMovieId builds this path from the same images folder and
					// <id>.jpg name used below, so an image downloaded once is found here later
					// and reported at once with message 1.
					File localImgFile = new File(bean.getLocalImageUrl());
					if(localImgFile.exists())
						sendImgReadyMsg(bean.getMovieId());
					else{
						String fileName = String.format("/%d.jpg", bean.getMovieId());
						String filePath = Constants.FULL_APP_PATH + "/movies/images";
						int retu = download.downFile(bean.getServerImageUrl(), filePath+fileName, false);
						LogUtil.d(TAG, "Download image file " + fileName + " retu="+retu);
						// A return of -1 from downFile sends no ready message for that movie.
						if (retu != -1) {
							sendImgReadyMsg(bean.getMovieId());
						}
					}
				}
				
			}
		};
		return NetworkUtilities.performOnBackgroundThread(runnable);
	}
	
	private static void cleanOldImages(){
		// An empty list, for example after a failed first load, skips the sweep so the stored
		// images are not all deleted.
		if (movieList.size()==0) {
			return;
		}
		Map<String,File> map = new HashMap<String, File>();
		File dir = new File(Constants.FULL_APP_PATH + "/movies/images");
		if (dir.exists()) {
			File []imgs = dir.listFiles();
			for (File img : imgs) {
				// Files are keyed by FunctionUtil.formatNumberStr of their name; if two files give
				// the same key, only the later one stays in the map, so the earlier one is never
				// deleted.
				map.put(FunctionUtil.formatNumberStr(img.getName()), img);
			}
			// Removing each loaded movie id's decimal string leaves only unmatched files, which
			// are deleted below. Example: files keyed 12 and 15 with only movie 12 loaded deletes
			// the file keyed 15.
			for (MovieBean bean: movieList) {
				map.remove(String.valueOf(bean.getMovieId()));
			}
			Iterator<File> it = map.values().iterator();
			while (it.hasNext()) {
				File img = it.next();
				img.delete();
				LogUtil.d(TAG, "Delete unused movie images:" + img.getAbsolutePath());
			}
		}

	}

	private static void getMovieInfoFromDB(String workCityId,
			String moduleUrl, String pullMovieId) {
		LogUtil.d(TAG, "HttpMovieUtil.getMovieInfoFromDB():" + moduleUrl);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("workcityid",
					workCityId));
			// workcityid is always sent; movieid is added only for a non-empty pullMovieId.
			if(!TextUtils.isEmpty(pullMovieId))
				params.add(new BasicNameValuePair("movieid",
					pullMovieId));
			HttpPost request = Command.getHttpPost(moduleUrl,
					"movie.info", params);
			String strResult = NetworkUtilities.doHttpPost(request);
			// An empty reply or any exception leaves movieList as it was, and the caller then
			// stores and reports those earlier movies.
			if (!TextUtils.isEmpty(strResult)) {
				parseMovieInfo(strResult);
			} else {
				LogUtil.e(TAG, "ERROR");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void getCinemaInfoFromDB(String workCityId, String moduleUrl) {
		LogUtil.i(TAG, "HttpMovieUtil.getCinemaInfoFromDB():" + moduleUrl);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("workcityid",
					workCityId));
			HttpPost request = Command.getHttpPost(moduleUrl,
					"movie.cinema.info", params);
			String strResult = NetworkUtilities.doHttpPost(request);
			if (!TextUtils.isEmpty(strResult)) {
				parseCinemaInfo(strResult);
			} else {
				LogUtil.e(TAG, "ERROR");
			}
			LogUtil.i(TAG, "parseCinemaInfo finished....");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void getScheduleInfoFromDB(String workCityId,
			String moduleUrl, int day, int movieId, int cinemaId) {
		try {
			if(movieId > 0)
			{
				MovieBean mBean = movieStore.getMovieBeanById(movieId);
				if(mBean!=null ) {
					// The day slot is cleared before the request, so an empty reply or failed
					// parse leaves that day empty rather than stale. MovieBean only has days 0 to
					// 2; any other day throws here and the catch below ends the load.
					mBean.clearScheduleInfos(day);
				}
			}else
			{
				CinemaInfo cInfo = movieStore.getCinemaInfoById(cinemaId);
				if(cInfo!=null ) {
					cInfo.clearScheduleInfos(day);
				}
			}
			Calendar cal=  Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, day);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("workcityid",
					workCityId));
			// The day offset is sent as is, e.g. 1 becomes "1", and the request names either the
			// movie or the cinema, matching the branch above.
			params.add(new BasicNameValuePair("movieday",
					String.valueOf(day)));
			if(movieId > 0)
				params.add(new BasicNameValuePair("movieid",
						String.valueOf(movieId)));
			else
				params.add(new BasicNameValuePair("cinemaid",
						String.valueOf(cinemaId)));
			HttpPost request = Command.getHttpPost(moduleUrl,
					"movie.schedule.info", params);
			String strResult = NetworkUtilities.doHttpPost(request);
			if (TextUtils.isEmpty(strResult))
				return;

			// The same movieId test that shaped the request picks the parser, so each reply is
			// read in the format that was asked for.
			if (movieId > 0) {
				parseMovieScheduleInfo(day, strResult);
				LogUtil.i(TAG, "parseMovieScheduleInfo finished....");
			}
			else {
				parseCinemaScheduleInfo(day, strResult);
				LogUtil.i(TAG, "parseCinemaScheduleInfo finished....");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send image ready msg to handler
	 * @param movieID
	 */
	private static void sendImgReadyMsg(int movieID) {
		Message msg = new Message();
		Bundle date = new Bundle();
		date.putInt(MovieBean.MOVIE_ID, movieID);
		msg.setData(date);
		msg.what = 1;
		// Message 1 with the movie id under MovieBean.MOVIE_ID goes to the static handler from the
		// download thread.
		mHandler.sendMessage(msg);
	}

	/**
	 * Parse JSON Message From Service
	 * 
	 * @param strResult
	 */
	private static void parseMovieInfo(String strResult) {
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			// The list is cleared only after the reply parses as a non-empty array, so an empty
			// array or malformed JSON keeps the previous movies.
			if (jsonArray.length() > 0)
				movieList.clear();

			// Movie item object
			for (int i = 0; i < jsonArray.length(); i++) {
				// This lookup is outside the per-item try, so an entry without MovieInfo throws to
				// the outer catch and all remaining entries are skipped.
				JSONObject jObject = jsonArray.getJSONObject(i).getJSONObject(
						"MovieInfo");

				MovieBean bean = new MovieBean();

				// A missing or mistyped required field throws, and the catch drops just this
				// movie; videoUrl and hasSchedule are the only optional keys.
				try {
					bean.setMovieId(jObject.getInt("movieId"));
					bean.setMovieName(jObject.getString("movieName"));
					bean.setMovieName_en(jObject.getString("movieNameEn"));
					bean.setDirector(jObject.getString("director"));
					bean.setPerformers(jObject.getString("performers"));
					if(jObject.has("videoUrl"))
						bean.setSampleVideoUrl(jObject.getString("videoUrl"));
					bean.setCategory(jObject.getString("category"));
					bean.setDescription(jObject.getString("description"));
					bean.setDuration(jObject.getInt("duration"));
					bean.setStatus(jObject.getInt("status"));
					bean.setServerImageUrl(jObject.getString("imageUrl"));
					bean.setScore(jObject.getInt("score"));
					bean.setComment(jObject.getString("comment"));
					bean.setStartDate( FunctionUtil.parseDate(jObject.getString("startDate")));
					if(jObject.has("hasSchedule")){
						JSONObject hasSchedule = jObject.getJSONObject("hasSchedule");
						// Reads keys d0, d1, and so on up to the object's size; for example
						// {d0:true,d1:false} sets days 0 and 1. A gap in the numbering or a fourth
						// key throws, since MovieBean keeps three days, and the movie is dropped.
						for( int j=0; j<hasSchedule.length(); j++){
							boolean bb = hasSchedule.getBoolean("d"+j);
							bean.setHasSchedule(j, bb);
						}
					}
					
					LogUtil.d(	"Movie", bean.getMovieId() +"\tstatus=" +bean.getStatus()+ "\t"
											+ bean.getMovieName()+"\t"
											+ bean.getSampleVideoUrl());

					movieList.add(bean);
				} catch (Exception ex) {
					LogUtil.e(TAG, "Error movie bean!..." + ex.toString());
				}
			}
		} catch (JSONException ex) {
			LogUtil.e(TAG, "Parse JSON data Error............... "
					+ ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * 解析电影的放映时刻表.
	 * @param day 天.
	 * @param strResult
	 */
	private static void parseMovieScheduleInfo(int day, String strResult) {
		try {
			JSONArray jsonArray = new JSONArray(strResult);

			// Schedule item object
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i).getJSONObject(
						"Schedule");

				MovieScheduleBean bean = new MovieScheduleBean();

				try {
					bean.setMovieId(jObject.getInt("movieid"));
					bean.setCinemaId(jObject.getInt("cinemaid"));
					bean.setScreenId(jObject.getInt("screen"));
					bean.setPrice(jObject.getInt("price"));
					bean.setMovieTime(FunctionUtil.parseTime(jObject.getString("time")));
					int lan = jObject.getInt("language"); //0:English 1:Chinese
					// 0 maps to "en"; any other value maps to "cn".
					bean.setDub(lan==0?"en":"cn");
					
					// The schedule joins the movie named in the reply entry, not necessarily the
					// requested one; entries for movies not in the store are discarded.
					MovieBean mBean = movieStore.getMovieBeanById( bean.getMovieId() );
					if(mBean!=null ){
						mBean.addDaySchedule(day, bean);
						LogUtil.d(	TAG, bean.getCinemaId() + "\t" + 
								FunctionUtil.getTimeString(bean.getMovieTime()) );

					}
				} catch (Exception ex) {
					LogUtil.e(TAG, "Error movie bean!........" + ex.toString());
				}
			}
		} catch (JSONException ex) {
			LogUtil.e(TAG, "Parse JSON data Error............... "
					+ ex.toString());
		}
	}
	
	/**
	 * 解析电影院的放映时刻表.
	 * @param day 天.
	 * @param strResult
	 */
	private static void parseCinemaScheduleInfo(int day, String strResult) {
		try {
			JSONArray jsonArray = new JSONArray(strResult);

			// Schedule item object
			for (int i = 0; i < jsonArray.length(); i++) {
				// As with movie schedules, an entry without Schedule aborts the rest of the array,
				// while field errors below drop only that entry.
				JSONObject jObject = jsonArray.getJSONObject(i).getJSONObject(
						"Schedule");

				MovieScheduleBean bean = new MovieScheduleBean();

				try {
					bean.setMovieId(jObject.getInt("movieid"));
					bean.setMovieName(jObject.getString("moviename"));
					bean.setCinemaId(jObject.getInt("cinemaid"));
					bean.setScreenId(jObject.getInt("screen"));
					bean.setPrice(jObject.getInt("price"));
					bean.setMovieTime(FunctionUtil.parseTime(jObject.getString("time")));
					int lan = jObject.getInt("language"); //0:English 1:Chinese
					bean.setDub(lan==0?"en":"cn");
					
					// Each entry joins the cinema whose id it carries; cinemas not in the store
					// are skipped.
					CinemaInfo cInfo = movieStore.getCinemaInfoById( bean.getCinemaId() );
					if(cInfo!=null ){
						cInfo.addDaySchedule(day, bean);
						LogUtil.d(	TAG, FunctionUtil.getTimeString(bean.getMovieTime()) 
								+ "\t" + bean.getMovieName()
								+ "\t" );

					}
				} catch (Exception ex) {
					LogUtil.e(TAG, "Error CinemaInfo bean!........" + ex.toString());
				}
			}
		} catch (JSONException ex) {
			LogUtil.e(TAG, "Parse JSON data Error............... "
					+ ex.toString());
		}
	}
	
	/**
	 * Parse JSON Message From Service
	 * @param strResult
	 */
	private static void parseCinemaInfo(String strResult) {
		// Cleared before parsing, unlike the movie list, so malformed JSON hands the store an
		// empty cinema list.
		cinemaList.clear();
		try {
			JSONArray jsonArray = new JSONArray(strResult);

			//CinemaInfo item object
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i).getJSONObject(
						"CinemaInfo");

				// No per-item try here: a missing field throws and stops the loop, keeping only
				// the cinemas parsed before it.
				CinemaInfo bean1 = new CinemaInfo(jObject.getInt("cinemaId"),
						jObject.getString("cinemaName"));
				bean1.setAddress(jObject.getString("address"));
				bean1.setCity(jObject.getString("city"));
				bean1.setArea(jObject.getString("area"));
				bean1.setDescription(jObject.getString("description"));
				bean1.setImageUrl(jObject.getString("imageUrl"));
				bean1.setLogoUrl(jObject.getString("logoUrl"));
				bean1.setBusLine(jObject.getString("bus"));
				bean1.setTelphone(jObject.getString("telphone"));
				bean1.setOpenTime(jObject.getString("opentime"));
				bean1.setFacilities(jObject.getString("facilities"));
				bean1.setRestaurant(jObject.getString("restaurant"));
				bean1.setEntplace(jObject.getString("entplace"));
				if(jObject.has("hasSchedule")){
					JSONObject hasSchedule = jObject.getJSONObject("hasSchedule");
					// Uses the same d0, d1 key scheme as the movies.
					for( int j=0; j<hasSchedule.length(); j++){
						boolean bb = hasSchedule.getBoolean("d"+j);
						bean1.setHasSchedule(j, bb);
					}
				}
				
				cinemaList.add(bean1);
				LogUtil.d("Movie", bean1.toString());
			}
		} catch (JSONException ex) {
			LogUtil.e(TAG, "Parse JSON data Error............... "
					+ ex.toString());
		}
	}

}
