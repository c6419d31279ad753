/*
 * Checks that MoviesMgr builds a movie's day schedule from movies and cinemas already held in the
 * shared DataStore. loadMovieScheduleInfos reports the cinemas through a WirelessMgr listener, and
 * loadCinemaScheduleInfos returns one cinema's showings for one day. The listener list is cleared
 * before and after, so no other listener takes part, and cleanMovieData is called at the end.
 */
package com.alnerio.aclient.smart.movies;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;

@RunWith(AppTestRunner.class)
public class MoviesMgrTest {

	/**
	 * Every showing belongs to movie 7, the film the test stores; only the cinema and the start
	 * time vary.
	 */
	static MovieScheduleBean show(int cinemaId, long time) {
		MovieScheduleBean s = new MovieScheduleBean();
		s.setMovieId(7);
		s.setCinemaId(cinemaId);
		s.setMovieTime(new Date(time));
		return s;
	}

	@Test
	public void cachedScheduleGivesCinemasAndOpenShowings() {
		long now = System.currentTimeMillis();
		MovieBean film = MovieDataStoreTest.movie(7, 1, "2024-05-01");
		// Day-0 showings are added out of time order: cinema 2 in an hour, cinema 1 ten minutes
		// ago, unknown cinema 9 now, and cinema 1 an hour ago.
		film.addDaySchedule(0, show(2, now + 3600000));
		film.addDaySchedule(0, show(1, now - 600000));
		film.addDaySchedule(0, show(9, now));
		film.addDaySchedule(0, show(1, now - 3600000));
		IMovieDataStore store = DataStore.getInstance().getIMovieDataStore();
		store.addMovieInfos(Arrays.asList(film));
		store.addCinemaInfos(Arrays.asList(new CinemaInfo(1, "A"), new CinemaInfo(2, "B")));

		final List<CinemaInfo> got = new ArrayList<CinemaInfo>();
		WirelessMgr.getInstance().clearListener();
		WirelessMgr.getInstance().addListener(new WirelessMgrEvent() {
			@Override
			public void OnMovieScheduleInfoReady(int day, List<CinemaInfo> list) {
				got.addAll(list);
			}
		});
		// got is read right after this call, so the listener is expected to fire before the call
		// returns.
		MoviesMgr.getInstance().loadMovieScheduleInfos("", 0, 7);
		WirelessMgr.getInstance().clearListener();
		// cinemas in order of first showing; 9 is unknown; a showing begun over 15 min ago is not counted
		assertEquals(2, got.size());
		assertEquals(2, got.get(0).getCinemaId());
		// Cinema 1 has two showings but only the one begun ten minutes ago counts, since the one
		// begun sixty minutes ago is past the cutoff; each cinema ends with one valid film.
		assertEquals(1, got.get(0).getValidFilmNumber());
		assertEquals(1, got.get(1).getCinemaId());
		assertEquals(1, got.get(1).getValidFilmNumber());

		List<MovieScheduleBean> atA = MoviesMgr.getInstance().loadCinemaScheduleInfos(0, 7, 1);
		assertEquals(2, atA.size());
		// The per-cinema list still holds both showings, including the one past the cutoff,
		// earliest first.
		assertEquals(now - 3600000, atA.get(0).getMovieTime().getTime());
		// Day 1 has no schedule, so the call gives null rather than an empty list.
		assertNull(MoviesMgr.getInstance().loadCinemaScheduleInfos(1, 7, 1));
		MoviesMgr.getInstance().cleanMovieData();
	}
}
