/*
 * Stub server's answers for the movies module (part of the stand-in for the app's servers, see StubServer):
 * films, the request city's cinemas and their showings from stubs/data/movies, posters and cinema logos.
 * A showing's times are its "offsets" (minutes) from the request's time on the asked day (movieday 0-2),
 * so today always has showings past and to come.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieAnswers {

	static final String HOST = "http://static.example";
	static JSONArray films, cinemas, showings;

	static void register() throws Exception {
		films = new JSONArray(StubServer.text("movies/films.json"));
		cinemas = new JSONArray(StubServer.text("movies/cinemas.json"));
		showings = new JSONArray(StubServer.text("movies/showings.json"));
		StubServer.cmd("movie.info", MovieAnswers::movies);
		StubServer.cmd("movie.cinema.info", MovieAnswers::cinemas);
		StubServer.cmd("movie.schedule.info", MovieAnswers::schedule);
		// the module's own address, used when a movie notification comes for a city without the movie grid item
		StubServer.path("res.portal.example/city-movie/movie", r -> {
			StubServer.Handler h = StubServer.CMDS.get(r.p("cmd"));
			return h == null ? null : h.answer(r);
		});
		StubServer.path("static.example/movies/*", r -> {
			File f = StubServer.dataFile(r.path.substring(1));
			return r.path.endsWith(".png") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
	}

	private static Object movies(StubServer.Req r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < films.length(); i++) {
			JSONObject f = new JSONObject(films.getJSONObject(i).toString());
			int id = f.getInt("movieId");
			f.put("startDate", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + f.getInt("startIn") * 86400000L));
			f.remove("startIn");
			f.put("imageUrl", HOST + "/movies/posters/" + id + ".png");
			f.put("hasSchedule", days(r.p("workcityid"), "movieId", id));
			out.add(f);
		}
		return StubServer.wrapped("MovieInfo", out).toString();
	}

	private static Object cinemas(StubServer.Req r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : StubServer.where(cinemas, "cityId", r.p("workcityid"))) {
			JSONObject o = new JSONObject(c.toString());
			o.remove("cityId");
			String logo = HOST + "/movies/logos/" + c.getInt("cinemaId") + ".png";
			o.put("logoUrl", logo).put("imageUrl", logo);
			o.put("hasSchedule", days(r.p("workcityid"), "cinemaId", c.getInt("cinemaId")));
			out.add(o);
		}
		return StubServer.wrapped("CinemaInfo", out).toString();
	}

	/** The day's showings in the city of the film (movieid) or of the cinema (cinemaid). */
	private static Object schedule(StubServer.Req r) throws Exception {
		int day = Integer.parseInt(r.p("movieday"));
		boolean byFilm = !r.p("movieid").isEmpty();
		int id = Integer.parseInt(byFilm ? r.p("movieid") : r.p("cinemaid"));
		long base = System.currentTimeMillis() / 300000 * 300000 + day * 86400000L;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : shown(r.p("workcityid"), byFilm ? "movieId" : "cinemaId", id, day)) {
			JSONArray offsets = s.getJSONArray("offsets");
			for (int i = 0; i < offsets.length(); i++)
				out.add(new JSONObject().put("movieid", s.getInt("movieId")).put("moviename", film(s.getInt("movieId")).getString("movieName"))
						.put("cinemaid", s.getInt("cinemaId")).put("screen", s.getInt("screen")).put("price", s.getInt("price"))
						.put("language", s.getInt("language")).put("time", fmt.format(base + offsets.getInt(i) * 60000L)));
		}
		return StubServer.wrapped("Schedule", out).toString();
	}

	/** {"d0":..,"d1":..,"d2":..}: which days have showings of the film or cinema in the city. */
	private static JSONObject days(String cityId, String field, int id) throws Exception {
		JSONObject d = new JSONObject();
		for (int day = 0; day < 3; day++)
			d.put("d" + day, !shown(cityId, field, id, day).isEmpty());
		return d;
	}

	/** The showings entries of the film or cinema (field = id) on the day, at the city's cinemas. */
	private static List<JSONObject> shown(String cityId, String field, int id, int day) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<String> inCity = new ArrayList<String>();
		for (JSONObject c : StubServer.where(cinemas, "cityId", cityId))
			inCity.add(c.optString("cinemaId"));
		for (JSONObject s : StubServer.where(showings, field, String.valueOf(id)))
			if (inCity.contains(s.optString("cinemaId")) && s.getJSONArray("days").toString().contains(String.valueOf(day)))
				out.add(s);
		return out;
	}

	private static JSONObject film(int id) {
		return StubServer.where(films, "movieId", String.valueOf(id)).get(0);
	}
}
