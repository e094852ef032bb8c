/*
 * Stand-in for the weather feed: location search, the 5-day forecast and the hourly forecast,
 * in the JSON shapes the app parses. Forecasts are worked out from the place's row and the
 * date, so each place has its own weather that changes from day to day.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class WeatherFeed implements HttpHandler {

	/** Area, country, latitude, time zone offset in hours, yearly mean temperature in C. */
	private static final Object[][] PLACES = {
			{ "London", "United Kingdom", 51.5, 0.0, 11 }, { "Londonderry", "United Kingdom", 55.0, 0.0, 10 },
			{ "Paris", "France", 48.9, 1.0, 12 }, { "New York", "United States of America", 40.7, -5.0, 13 },
			{ "Mumbai", "India", 19.1, 5.5, 27 }, { "Sydney", "Australia", -33.9, 10.0, 18 },
			{ "Reykjavik", "Iceland", 64.1, 0.0, 5 }, { "Cairo", "Egypt", 30.0, 2.0, 22 } };
	private static final int[] CODES = { 113, 116, 119, 122, 143, 176, 179, 182, 185, 200, 227, 230, 248, 260, 263,
			266, 281, 284, 293, 296, 299, 302, 305, 308, 311, 314, 317, 320, 323, 326, 329, 332, 335, 338, 350, 353, 356,
			359, 362, 365, 368, 371, 374, 377, 386, 389, 392, 395 };
	private static final String[] POINTS = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(" ");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.query(exchange);
		String path = exchange.getRequestURI().getPath();
		String body;
		if (path.endsWith("/search.ashx")) {
			body = search(params.get("query"));
		} else if (path.endsWith("/weather.ashx")) {
			body = forecast(place(params.get("q")), 5, false);
		} else if (path.endsWith("/premium-weather-v2.ashx")) {
			body = forecast(place(params.get("q")), 2, true);
		} else {
			StubServer.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StubServer.reply(exchange, 200, "application/json", body.getBytes("UTF-8"));
	}

	private static String name(Object[] place) {
		return place[0] + ", " + place[1];
	}

	private static Object[] place(String q) {
		for (Object[] place : PLACES) {
			if (name(place).equalsIgnoreCase(q) || place[0].toString().equalsIgnoreCase(q))
				return place;
		}
		return null;
	}

	private static String error(String message) {
		return "{\"data\":{\"error\":[{\"msg\":" + StubServer.quote(message) + "}]}}";
	}

	private static String value(Object v) {
		return "[{\"value\":" + StubServer.quote(v.toString()) + "}]";
	}

	private String search(String query) {
		List<String> results = new ArrayList<String>();
		for (Object[] place : PLACES) {
			if (query != null && name(place).toLowerCase(Locale.US).contains(query.trim().toLowerCase(Locale.US))) {
				results.add("{\"areaName\":" + value(place[0]) + ",\"country\":" + value(place[1]) + ",\"weatherUrl\":"
						+ value("http://www.worldweatheronline.com/" + place[0].toString().replace(' ', '-') + "-weather.aspx")
						+ ",\"timezone\":[{\"offset\":" + StubServer.quote(place[3].toString()) + "}]}");
			}
		}
		if (results.isEmpty())
			return error("Unable to find any matching weather location to the query submitted!");
		return "{\"search_api\":{\"result\":[" + String.join(",", results) + "]}}";
	}

	/** The day's weather for a place: low and high in C, code, wind point, wind km/h, rain mm. */
	private static int[] day(Object[] place, LocalDate date) {
		double latitude = (Double) place[2];
		double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.0) * Math.signum(latitude);
		Random random = new Random(name(place).hashCode() * 31L + date.toEpochDay());
		int mean = (Integer) place[4] + (int) Math.round(season * Math.abs(latitude) / 6);
		int code = CODES[random.nextInt(CODES.length)];
		return new int[] { mean - 2 - random.nextInt(4), mean + 2 + random.nextInt(4), code, random.nextInt(16),
				3 + random.nextInt(35), code >= 176 ? random.nextInt(120) : 0 };
	}

	/** Hours from midnight to sunrise and to sunset for the place's latitude on that date. */
	private static double[] sun(Object[] place, LocalDate date) {
		double declination = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0));
		double cos = -Math.tan(Math.toRadians((Double) place[2])) * Math.tan(declination);
		double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
		return new double[] { 12 - half, 12 + half };
	}

	private static String clock(double hours) {
		LocalTime time = LocalTime.of(0, 0).plusMinutes(Math.round(hours * 60) % (24 * 60));
		return time.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
	}

	private static int fahrenheit(int celsius) {
		return Math.round(celsius * 9 / 5f + 32);
	}

	/** One hourly or current row, its temperature between the day's low and high. */
	private static String row(Object[] place, LocalDate date, int hour, String time) {
		int[] day = day(place, date);
		Random random = new Random(name(place).hashCode() + date.toEpochDay() * 24 + hour);
		int temp = (int) Math.round(day[0] + (day[1] - day[0]) * (1 - Math.cos(2 * Math.PI * (hour - 3) / 24)) / 2);
		return "{" + (time == null ? "" : "\"time\":" + StubServer.quote(time) + ",") + "\"temp_C\":\"" + temp
				+ "\",\"temp_F\":\"" + fahrenheit(temp) + "\",\"tempC\":\"" + temp + "\",\"tempF\":\"" + fahrenheit(temp)
				+ "\",\"cloudcover\":\"" + random.nextInt(101) + "\",\"humidity\":\"" + (40 + random.nextInt(60))
				+ "\",\"precipMM\":\"" + (day[5] / 80.0) + "\",\"pressure\":\"" + (995 + random.nextInt(30))
				+ "\",\"weatherCode\":\"" + day[2] + "\"}";
	}

	private String forecast(Object[] place, int days, boolean hourly) {
		if (place == null)
			return error("There is no weather data available for the date provided.");
		LocalDate today = LocalDate.now();
		List<String> weather = new ArrayList<String>();
		for (int i = 0; i < days; i++) {
			LocalDate date = today.plusDays(i);
			int[] day = day(place, date);
			StringBuilder json = new StringBuilder("{\"date\":\"" + date + "\"");
			if (hourly) {
				double[] sun = sun(place, date);
				json.append(",\"astronomy\":[{\"sunrise\":\"" + clock(sun[0]) + "\",\"sunset\":\"" + clock(sun[1]) + "\"}]");
				List<String> rows = new ArrayList<String>();
				for (int hour = 0; hour < 24; hour += 3)
					rows.add(row(place, date, hour, Integer.toString(hour * 100)));
				json.append(",\"hourly\":[" + String.join(",", rows) + "]");
			} else {
				json.append(",\"tempMinC\":\"" + day[0] + "\",\"tempMaxC\":\"" + day[1] + "\",\"tempMinF\":\""
						+ fahrenheit(day[0]) + "\",\"tempMaxF\":\"" + fahrenheit(day[1]) + "\",\"weatherCode\":\"" + day[2]
						+ "\",\"winddirection\":\"" + POINTS[day[3]] + "\",\"windspeedKmph\":\"" + day[4]
						+ "\",\"precipMM\":\"" + (day[5] / 10.0) + "\"");
			}
			weather.add(json.append("}").toString());
		}
		String current = row(place, today, LocalTime.now().getHour(), null);
		return "{\"data\":{\"current_condition\":[" + current + "],\"weather\":[" + String.join(",", weather) + "]}}";
	}
}
