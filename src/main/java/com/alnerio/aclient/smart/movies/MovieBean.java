/*
 * Holds one movie's details as parsed from the server, plus schedule lists and schedule flags for
 * three day offsets (0 to 2) that HttpMovieUtil fills. Setting the id also fixes the local path
 * where the downloaded poster is stored. The description setter and the add methods for performers
 * and languages add to the existing text instead of replacing it.
 */
package com.alnerio.aclient.smart.movies;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.util.FunctionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovieBean {
	/**
	 * Bundle key under which HttpMovieUtil sends movie ids in handler messages.
	 */
	public static final String MOVIE_ID = "Movie_Id";
	
	private int movieId;
	private String movieName;
	private String movieName_en;
	private String director;
	private String performers;
	private String description = "";
	private String category;
	private String language_dub;
	private String language_subtitle;
	private String comment;
	private int duration;
	private int status;
	private int score;
	private String serverImageUrl;
	private String localImageUrl;
	private String sampleVideoUrl;
	private Date startDate;	// 电影上映日期
	private Bitmap tempBitmap;
	/**
	 * Day offsets index these arrays directly, so any day outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] hasSchedule = new boolean[3];
	private List<MovieScheduleBean>[] dayScheduleList = new ArrayList[3];
	
	public MovieBean() {
		// Every slot gets a list here, so getScheduleList never returns null for a valid day.
		for(int i=0; i<dayScheduleList.length; i++)
			dayScheduleList[i] = new ArrayList<MovieScheduleBean>();
	}
	
	public void setHasSchedule(int day, boolean has){
		hasSchedule[day] = has;
	}
	
	public boolean isHasSchedule( int day){
		return hasSchedule[day];
	}
	
	public void clearScheduleInfos(int day) {
		dayScheduleList[day].clear();
	}
	
	public List<MovieScheduleBean> getScheduleList( int day ) {
		// Returns the bean's own list, so a caller's changes affect this movie.
		return dayScheduleList[day];
	}

	public void addDaySchedule(int day, MovieScheduleBean bean) {
		dayScheduleList[day].add(bean);
	}

	public int getMovieId() {
		return movieId;
	}
	
	public void setImage( Bitmap mBt ){
		this.tempBitmap = mBt;
	}
	
	public Bitmap getImage(  ){
		return this.tempBitmap;
	}
	
	
	public void setMovieId(int movieId) {
		this.movieId = movieId;
		// Example: id 42 gives FULL_APP_PATH + "/movies/images/42.jpg", the same file
		// downloadMovieImage writes and cleanOldImages matches.
		this.localImageUrl = Constants.FULL_APP_PATH + String.format("/movies/images/%d.jpg", movieId);
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}
	
	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}
	
	public String getMovieName_en() {
		return movieName_en;
	}

	public void setMovieName_en(String movieName_en) {
		this.movieName_en = movieName_en;
	}
	
	public String getPerformers() {
		return performers;
	}

	public void setPerformers(String performers) {
		this.performers = performers;
	}
	
	public void addPerformers( String per ){
		// Joins entries with "/": adding "A" and then "B" gives "A/B".
		if(TextUtils.isEmpty(this.performers))
			this.performers = per;
		else
			this.performers += "/"+per;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getLanguageDub() {
		return language_dub;
	}
	
	public void addLanguageSubtitle(String language) {
		if(TextUtils.isEmpty(this.language_subtitle))
			this.language_subtitle = language;
		else
			this.language_subtitle += "/"+ language;
	}
	
	public String getLanguageSubtitle(){
		return language_subtitle;
	}

	public void addLanguageDub(String language) {
		if(TextUtils.isEmpty(this.language_dub))
			this.language_dub = language;
		else
			this.language_dub += "/"+ language;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// Appends to the current text, which starts as ""; a first call sets the text and later
		// calls add to it.
		this.description += description;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public String getServerImageUrl() {
		return serverImageUrl;
	}

	public void setServerImageUrl(String imageUrl) {
		this.serverImageUrl = imageUrl;
	}
	
	public String getLocalImageUrl() {
		return localImageUrl;
	}

	public void setLocalImageUrl(String localImageUrl) {
		this.localImageUrl = localImageUrl;
	}
	
	public String getSampleVideoUrl() {
		return sampleVideoUrl;
	}

	public void setSampleVideoUrl(String sampleVideoUrl) {
		// An empty or null argument keeps the previous value; otherwise a fixed prefix is put
		// before the given path.
		if (!TextUtils.isEmpty(sampleVideoUrl))
			this.sampleVideoUrl = "http://static.example" + sampleVideoUrl;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date gotTime) {
		this.startDate = gotTime;
	}
	
	/**
	 * A multi-line dump for logs that leaves out the video URL, schedules and bitmap.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Id:"+movieId+"\t");
		sb.append("Name:"+movieName+"\n");
		sb.append("Director:"+director+"\n");
		sb.append("Category:"+category+"\n");
		sb.append("Description:"+description+"\n");
		sb.append("Duration:"+duration+"\n");
		sb.append("Score:"+score+"\n");
		sb.append("Status:"+status+"\n");
		sb.append("Performers:"+performers+"\n");
		sb.append("LanguageDub:"+language_dub+"\n");
		sb.append("LanguageSubtitle:"+language_subtitle+"\n");
		sb.append("ServerImageUrl:"+serverImageUrl+"\n");
		sb.append("LocalImageUrl:"+localImageUrl+"\n");
		sb.append("Comment:"+comment+"\n");
		sb.append("StartDate:"+FunctionUtil.getDateString(startDate)+"\n");
		return sb.toString();
	}
}
