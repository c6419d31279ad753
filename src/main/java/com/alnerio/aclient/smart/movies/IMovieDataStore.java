/*
 * The store contract HttpMovieUtil fills with parsed movie and cinema lists and queries by id when
 * it loads or attaches schedules.
 */
package com.alnerio.aclient.smart.movies;

import java.util.List;

public abstract interface IMovieDataStore {

	/**
	 * 添加电影信息.
	 * @param aMovie 电影信息.
	 */
	public abstract void addMovieInfo(MovieBean aMovie);

	public abstract void addMovieInfos(List<MovieBean> aList);
	
	public abstract List<MovieBean> listAllMovieInfos();
	
	public abstract void clearMovieInfos();

	/**
	 * HttpMovieUtil treats null as an unknown id and then skips loading or attaching schedules.
	 */
	public abstract MovieBean getMovieBeanById(int movieId);
	
	public abstract List<MovieBean> listCurrentMovieInfos( boolean current );
	
	public abstract void clearCinemaInfos(); 

	public abstract void addCinemaInfos(List<CinemaInfo> aList);
	
	public abstract List<CinemaInfo> listCinemaInfos();

	public abstract CinemaInfo getCinemaInfoById(int cinemaId);

}
