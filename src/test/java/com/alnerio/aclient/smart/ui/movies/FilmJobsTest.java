/*
 * Robolectric tests that drive the movie module from the home grid through its real screens: the
 * film gallery, the film page with its cinemas, one cinema's show times over three days, the
 * coming-films list, the cinema list with a cinema's schedule, and the trailer player. Most tests
 * start from films(), which opens the module and waits until the gallery, the first film's name
 * and three cinemas are loaded. Each step then clicks a view and takes the activity that click
 * started with next(). The @Before step empties the shared managers so that every wait sees data
 * loaded by its own test.
 */
package com.alnerio.aclient.smart.ui.movies;

import static com.alnerio.aclient.smart.AppHost.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.main.MainActivity;
import com.alnerio.aclient.smart.movies.MoviesMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(AppTestRunner.class)
public class FilmJobsTest {

	@Before
	public void fresh() {
		// WirelessMgr and MoviesMgr are singletons that live across tests; clearing them here
		// keeps a cinema count left by an earlier test from satisfying the waits in films().
		WirelessMgr.getInstance().clearListener();
		MoviesMgr.getInstance().cleanMovieData();
	}

	/** The movie module from Suzhou's home grid, its films loaded, the first film selected. */
	static Film_TimeActivity films() throws Exception {
		// openModule is given the home activity and the grid key "movie", and returns the started
		// activity as the type it is assigned to.
		Film_TimeActivity a = AppHost.openModule(AppHost.home("320500"), "movie");
		Gallery g = a.findViewById(R.id.gallery);
		// The waits run in order: the gallery needs rows before setSelection(0) can pick one, and
		// the name check then shows that the selection reached the detail fields.
		AppHost.waitFor("the films", () -> g.getAdapter().getCount() > 0);
		g.setSelection(0);
		// startsWith is used because the name field also carries the score, giving "星河远航 8分" as
		// galleryShowsTheSelectedFilm asserts.
		AppHost.waitFor("the first film", () -> text(a, R.id.move_name).startsWith("星河远航"));
		// Three cinemas are expected, the same count the cinema list shows in
		// cinemasAndTheirSchedule.
		AppHost.waitFor("the cinemas", () -> MoviesMgr.getInstance().getAllCinemaInfos().size() == 3);
		return a;
	}

	/**
	 * Casts the view to TextView, so an id naming another kind of view throws ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	/**
	 * Builds the row at position through the adapter with no view to recycle, so rows that are not
	 * laid out can still be read, then returns the text of the TextView id inside it.
	 */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void galleryShowsTheSelectedFilm() throws Exception {
		Film_TimeActivity a = films();
		// The gallery holds three films; the tests below use positions 0, 1 and 2.
		assertEquals(3, ((Gallery) a.findViewById(R.id.gallery)).getAdapter().getCount());
		assertEquals("星河远航 8分", text(a, R.id.move_name));
		assertEquals("导演：陈远", text(a, R.id.move_director));
		assertEquals("主演：李明/王芳/赵强", text(a, R.id.move_protagonist));
		assertEquals("类型：科幻/冒险", text(a, R.id.move_type));
		assertEquals("片长：128 分钟", text(a, R.id.move_last_time));
		// Only the prefix of the release date is checked, so the test does not depend on the date
		// text.
		assertTrue(text(a, R.id.move_start_time).startsWith("上映时间："));
		// The poster file is named by the film id 101, the same id cinemasAndTheirSchedule reads
		// from the intent.
		File poster = new File(Constants.FULL_APP_PATH + "/movies/images/101.jpg");
		// The file is polled with waitFor because it may be written after the fields are filled.
		AppHost.waitFor("the poster saved", poster::isFile);
	}

	@Test
	public void filmPageListsTodaysCinemas() throws Exception {
		Film_TimeActivity a = films();
		a.findViewById(R.id.film_inf).performClick();
		Film_Inf_Activity f = next(a);
		assertEquals("星河远航", text(f, R.id.file_top_title));
		assertEquals("导演：陈远", text(f, R.id.director));
		ListView list = f.findViewById(R.id.film_list);
		AppHost.waitFor("today's cinemas", () -> list.getAdapter().getCount() == 2);
		assertEquals("苏州影城", row(list, 0, R.id.text_1));
		assertEquals("剩余场次:3", row(list, 0, R.id.text_2));
		assertEquals("剩余场次:1", row(list, 1, R.id.text_2));

		// The gallery still belongs to a, which stays alive under the started pages, so selecting
		// another film and clicking again starts a new Film_Inf_Activity.
		Gallery g = a.findViewById(R.id.gallery);
		g.setSelection(1);
		AppHost.waitFor("the second film", () -> text(a, R.id.move_name).startsWith("江南旧事"));
		a.findViewById(R.id.film_Schedule).performClick();
		Film_Inf_Activity later = next(a);
		assertFalse(later.findViewById(R.id.button_1).isEnabled());
		ListView list2 = later.findViewById(R.id.film_list);
		AppHost.waitFor("tomorrow's cinemas", () -> list2.getAdapter().getCount() == 1);
		assertEquals("金鸡湖影院", row(list2, 0, R.id.text_1));

		g.setSelection(2);
		AppHost.waitFor("the third film", () -> text(a, R.id.move_name).startsWith("午夜列车"));
		a.findViewById(R.id.film_Schedule).performClick();
		Film_Inf_Activity none = next(a);
		// With no showings, the message is VISIBLE and the list is GONE, not merely empty.
		assertEquals(View.VISIBLE, none.findViewById(R.id.show_text_message).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.film_list).getVisibility());
	}

	@Test
	public void cinemaTimesOverThreeDays() throws Exception {
		Film_TimeActivity a = films();
		a.findViewById(R.id.film_inf).performClick();
		Film_Inf_Activity f = next(a);
		ListView cinemas = f.findViewById(R.id.film_list);
		AppHost.waitFor("today's cinemas", () -> cinemas.getAdapter().getCount() == 2);
		shadowOf(cinemas).performItemClick(1);
		// next(f) takes the activity started by the film page, not by a.
		Film_Place_List p = next(f);
		assertEquals("金鸡湖影院", text(p, R.id.title_message1));
		ListView times = p.findViewById(R.id.film_list);
		AppHost.waitFor("the times", () -> times.getVisibility() == View.VISIBLE && times.getAdapter().getCount() == 2);
		// Each getView call with a null convert view inflates a separate row, so past and coming
		// are two independent views.
		View past = times.getAdapter().getView(0, null, times), coming = times.getAdapter().getView(1, null, times);
		assertEquals(Color.GRAY, ((TextView) past.findViewById(R.id.start_time)).getCurrentTextColor());
		assertNotEquals(Color.GRAY, ((TextView) coming.findViewById(R.id.start_time)).getCurrentTextColor());
		// In this row the type id shows the hall and the price id shows the language.
		assertEquals("3D厅", ((TextView) coming.findViewById(R.id.type)).getText().toString());
		assertEquals("英语", ((TextView) coming.findViewById(R.id.price)).getText().toString());

		p.findViewById(R.id.button_2).performClick();
		AppHost.waitFor("no times tomorrow", () -> p.findViewById(R.id.show_text_message).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.button_3).performClick();
		// The list is hidden while a day has no times, so the wait needs it VISIBLE again as well
		// as holding two rows.
		AppHost.waitFor("the day after's times", () -> times.getVisibility() == View.VISIBLE && times.getAdapter().getCount() == 2);
		assertNotEquals(Color.GRAY, ((TextView) times.getAdapter().getView(0, null, times).findViewById(R.id.start_time)).getCurrentTextColor());
		// the film page, still open under the times screen, keeps today's list
		assertEquals(2, cinemas.getAdapter().getCount());
		assertEquals("剩余场次:3", row(cinemas, 0, R.id.text_2));

		// film_inf_but shows the info layout inside the times screen itself, where the city field
		// reads 城市：苏州.
		p.findViewById(R.id.film_inf_but).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.film_message_inf_layout).getVisibility());
		assertEquals("城市：苏州", text(p, R.id.city));
	}

	@Test
	public void comingFilms() throws Exception {
		MainActivity home = AppHost.home("320500");
		GridView grid = home.findViewById(R.id.myGrid);
		// The loop clicks the grid item whose module key is movie. The intent this starts,
		// recorded on home, is handed to buildActivity.
		for (int p = 0; p < grid.getAdapter().getCount(); p++)
			if ("movie".equals(((ModuleItem) grid.getAdapter().getItem(p)).getModuleKey()))
				shadowOf(grid).performItemClick(p);
		ActivityController<Film_TimeActivity> ctl = Robolectric.buildActivity(Film_TimeActivity.class, shadowOf(home).getNextStartedActivity()).create();
		Film_TimeActivity a = ctl.get();
		a.findViewById(R.id.coming_move_bt).performClick();
		assertEquals("影片信息加载中，请稍候…", ShadowToast.getTextOfLatestToast());
		// The early click starts no activity, so the queue of started activities is still empty.
		assertNull(shadowOf(a).getNextStartedActivity());
		ctl.start().resume().visible();
		Gallery g = a.findViewById(R.id.gallery);
		AppHost.waitFor("the films", () -> g.getAdapter().getCount() > 0);
		a.findViewById(R.id.coming_move_bt).performClick();
		Film_Advance_Activity c = next(a);
		ListView list = c.findViewById(R.id.film_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("冰雪奇旅", row(list, 0, R.id.film_name));
		assertEquals("导演：林夕", row(list, 0, R.id.film_director));
		// A row click shows the film's detail in place on the same screen; the first film's detail
		// shows open_vio.
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, c.findViewById(R.id.film_list_inf).getVisibility());
		assertEquals("冰雪奇旅", text(c, R.id.file_top_title));
		assertEquals(View.VISIBLE, c.findViewById(R.id.open_vio).getVisibility());
		// back_bt returns from the detail to the list so that the second row can be clicked, and
		// that row's detail has open_vio INVISIBLE.
		c.findViewById(R.id.back_bt).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(list).performItemClick(1);
		assertEquals(View.INVISIBLE, c.findViewById(R.id.open_vio).getVisibility());
	}

	@Test
	public void cinemasAndTheirSchedule() throws Exception {
		Film_TimeActivity a = films();
		a.findViewById(R.id.cinema_bt).performClick();
		ListView cinemas = a.findViewById(R.id.cinema_layout).findViewById(R.id.film_list);
		assertEquals(3, cinemas.getAdapter().getCount());
		assertEquals("苏州影城", row(cinemas, 0, R.id.film_name));
		assertEquals("地址:人民路1188号", row(cinemas, 0, R.id.film_time));
		assertEquals("电话:0512-65550001", row(cinemas, 0, R.id.film_director));
		// The logo is read from a laid-out child rather than a fresh getView row. The wait ends
		// when that child's drawable no longer comes from the placeholder film_cinema.
		AppHost.waitFor("the logo", () -> cinemas.getChildCount() > 0 && shadowOf(((ImageView) cinemas.getChildAt(0)
				.findViewById(R.id.show_image_view)).getDrawable()).getCreatedFromResId() != R.drawable.film_cinema);

		shadowOf(cinemas).performItemClick(2);
		assertEquals("此影院最近三天都没有排片", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cinema_layout).getVisibility());

		shadowOf(cinemas).performItemClick(0);
		View inf = a.findViewById(R.id.film_place_inf_layout);
		ListView shows = inf.findViewById(R.id.film_list);
		AppHost.waitFor("the cinema's showings", () -> shows.getVisibility() == View.VISIBLE && shows.getAdapter().getCount() == 5);
		// In this list the type id holds the film name and the price id holds the hall.
		assertEquals("星河远航", row(shows, 0, R.id.type));
		assertEquals("IMAX厅", row(shows, 0, R.id.price));
		inf.findViewById(R.id.film_inf_but).performClick();
		assertEquals(View.VISIBLE, inf.findViewById(R.id.film_message_inf_layout).getVisibility());
		shadowOf(shows).performItemClick(0);
		// The intent is read from a because the schedule layout lives inside the film screen.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("101", i.getStringExtra("film_id"));
	}

	@Test
	public void trailer() throws Exception {
		Film_TimeActivity a = films();
		a.findViewById(R.id.open_button).performClick();
		// Peeking leaves the intent queued, so next(a) still finds it, and the same intent later
		// builds the second player.
		Intent i = shadowOf(a).peekNextStartedActivity();
		Film_VideoPlayerActivity v = next(a);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
		Film_VideoView vv = v.findViewById(R.id.VideoView);
		assertEquals("http://static.example/movies/trailers/101.mp4", shadowOf(vv).getVideoPath());
		AppHost.waitFor("the loading dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("载入中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		AppHost.waitFor("the bitrate", () -> text(v, R.id.TextViewSpeed).endsWith("bps") && text(v, R.id.TextViewFluency).endsWith("%"));
		// The shadow video view does not prepare on its own, so the test fires the listener with a
		// null player.
		shadowOf(vv).getOnPreparedListener().onPrepared(null);
		AppHost.waitFor("playing", () -> shadowOf(vv).getCurrentVideoState() == ShadowVideoView.START);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		assertEquals("预告片已放完。", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());

		// setup() takes a new player built from the saved intent through its whole start-up.
		Film_VideoPlayerActivity bad = Robolectric.buildActivity(Film_VideoPlayerActivity.class, i).setup().get();
		AppHost.waitFor("the loading dialog", () -> ShadowDialog.getLatestDialog().isShowing());
		// onError is fired with what 1 and extra 0, and the latest alert then reads 视频错误.
		shadowOf((Film_VideoView) bad.findViewById(R.id.VideoView)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("视频错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
