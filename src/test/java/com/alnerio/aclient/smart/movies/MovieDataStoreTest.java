/*
 * Checks how MovieDataStore splits movies by status and how it looks up cinemas. Helpers build a
 * movie from an id, a status and a start date, and turn a result list into its ids.
 */
package com.alnerio.aclient.smart.movies;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.util.FunctionUtil;

@RunWith(AppTestRunner.class)
public class MovieDataStoreTest {

	static MovieBean movie(int id, int status, String start) {
		MovieBean m = new MovieBean();
		m.setMovieId(id);
		m.setStatus(status);
		m.setStartDate(FunctionUtil.parseDate(start));
		return m;
	}

	static int[] ids(List<MovieBean> list) {
		int[] r = new int[list.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = list.get(i).getMovieId();
		return r;
	}

	@Test
	public void splitsByStatusSortsAndReplaces() {
		MovieDataStore store = new MovieDataStore();
		store.addMovieInfos(Arrays.asList(movie(1, 1, "2024-05-01"), movie(2, 0, "2024-07-01"),
				movie(3, 1, "2024-06-01"), movie(4, 2, "2024-06-15")));
		// Passing false lists the status-1 movies, 3 (June) before 1 (May). Passing true lists the
		// others, 4 (status 2, mid June) before 2 (status 0, July), and the full list is the true
		// list followed by the false list.
		assertArrayEquals(new int[] { 3, 1 }, ids(store.listCurrentMovieInfos(false)));
		assertArrayEquals(new int[] { 4, 2 }, ids(store.listCurrentMovieInfos(true)));
		assertArrayEquals(new int[] { 4, 2, 3, 1 }, ids(store.listAllMovieInfos()));

		// A second add replaces the whole movie set rather than merging, so movie 1 is gone and
		// only 5 is listed.
		store.addMovieInfos(Arrays.asList(movie(5, 1, "2024-08-01")));
		assertNull(store.getMovieBeanById(1));
		assertArrayEquals(new int[] { 5 }, ids(store.listAllMovieInfos()));

		// An unknown cinema id gives null rather than an exception.
		store.addCinemaInfos(Arrays.asList(new CinemaInfo(8, "影城")));
		assertEquals("影城", store.getCinemaInfoById(8).getCinemaName());
		assertNull(store.getCinemaInfoById(9));
	}
}
