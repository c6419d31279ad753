/*
 * Keeps the in-memory movie and cinema cache: movies are indexed by id in a map and also split
 * into a showing list (status 1) and a pending list (any other status), while cinemas sit in one
 * list. addMovieInfos is the bulk path: it wipes the movie state, re-adds each bean through
 * addMovieInfo, then sorts both lists, so the list order holds only after a bulk load. The list
 * getters return the internal lists themselves, so callers see later clears and reloads.
 */
package com.alnerio.aclient.smart.movies;

import com.alnerio.aclient.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MovieDataStore implements IMovieDataStore {
	private HashMap<Integer, MovieBean> map = new HashMap<Integer, MovieBean>();
	private List<MovieBean> listShow = new ArrayList<MovieBean>();
	private List<MovieBean> listPend = new ArrayList<MovieBean>();
	private List<CinemaInfo> listCinema = new ArrayList<CinemaInfo>();

	@Override
	public void addMovieInfo(MovieBean bean) {
		// Adds to the map and to one list without sorting; a repeated id replaces the map entry
		// but is appended to a list again.
		map.put(bean.getMovieId(), bean);
		if (bean.getStatus() == 1) {
			listShow.add(bean);
		} else {
			listPend.add(bean);
		}
	}

	@Override
	public List<MovieBean> listCurrentMovieInfos(boolean isPendingList) {
		List<MovieBean> retuList;
		if (isPendingList) {
			retuList = listPend;
		} else {
			retuList = listShow;
		}
		LogUtil.i("Movie", "List movie infos : "+"status="+isPendingList+"\tsize="+retuList.size());
		return retuList;
	}

	@Override
	public List<MovieBean> listAllMovieInfos() {
		List<MovieBean> list = new ArrayList<MovieBean>();
		// Builds a fresh list with pending movies ahead of showing ones.
		list.addAll(listPend);
		list.addAll(listShow);
		return list;
	}

	@Override
	public void clearMovieInfos() {
		map.clear();
		listShow.clear();
		listPend.clear();
	}

	@Override
	public void addMovieInfos(List<MovieBean> list) {
		clearMovieInfos();
		for (int i = 0; i < list.size(); i++) {
			addMovieInfo(list.get(i));
		}
		// Showing movies go latest start date first, pending ones earliest first: start times 1
		// and 2 come out as 2,1 in listShow and 1,2 in listPend.
		Collections.sort(listShow, new StartTimeComparator(false));
		Collections.sort(listPend, new StartTimeComparator(true));
	}

	@Override
	public MovieBean getMovieBeanById(int id) {
		return map.get(id);
	}

	@Override
	public void addCinemaInfos(List<CinemaInfo> list) {
		listCinema.clear();
		listCinema.addAll(list);
	}

	@Override
	public List<CinemaInfo> listCinemaInfos() {
		return listCinema;
	}

	@Override
	public void clearCinemaInfos() {
		listCinema.clear();
	}

	@Override
	public CinemaInfo getCinemaInfoById(int id) {
		for(CinemaInfo info:listCinema){
			if(info.getCinemaId() == id){
				return info;
			}
		}
		return null;
	}
	
	class StartTimeComparator implements Comparator{
		private boolean ascending;
		
		public StartTimeComparator(){
			ascending = true;
		}
		
		public StartTimeComparator(boolean isAscending){
			ascending = isAscending;
		}
		
		@Override
		public int compare(Object arg0, Object arg1) {
			MovieBean b1 = (MovieBean)arg0;
			MovieBean b2 = (MovieBean)arg1;
			if(ascending){
				return b1.getStartDate().getTime() > b2.getStartDate().getTime() ? 1
						: (b1.getStartDate().getTime() < b2.getStartDate().getTime() ? -1 : 0);
			}
			else{
				// Reversed test: b1 earlier than b2 returns 1, which places b1 after b2.
				return b1.getStartDate().getTime() < b2.getStartDate().getTime() ? 1
						: (b1.getStartDate().getTime() > b2.getStartDate().getTime() ? -1 : 0);
			}
		}
	}

}
