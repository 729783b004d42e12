/*
 * Part of the stand-in server (stubs/server): the app's start-up endpoints. systeminfo/v3 answers the newest
 * release when it is newer than the app's versiontag (POST publishes a release); citys lists the cities of
 * data/cities.json by first letter; the Baidu geocoder finds the nearest of those cities to a position.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppApi {

	static final class City {
		String name;
		String letter;
		boolean hot;
		double lat;
		double lng;
	}

	private static List<City> cities;

	private static volatile JsonObject release;

	private AppApi() {
	}

	static void register(StandInServer server) throws Exception {
		cities = Http.GSON.fromJson(StandInServer.data("cities.json"), new TypeToken<List<City>>() { }.getType());
		release = JsonParser.parseString(StandInServer.data("release.json")).getAsJsonObject();

		server.route("GET", "/systeminfo/v3", request -> {
			JsonObject newest = release;
			long asked = Long.parseLong(request.param("versiontag", "0"));
			if (newest.get("versiontag").getAsLong() > asked) {
				return Http.Reply.json(newest.toString());
			}
			return Http.Reply.json(new HashMap<>());
		});
		server.route("POST", "/systeminfo/v3", request -> {
			JsonObject published = new JsonObject();
			request.params().forEach(published::addProperty);
			release = published;
			return Http.Reply.json(published.toString());
		});
		server.route("GET", "/download/.*\\.apk", request -> Http.Reply.bytes("application/vnd.android.package-archive",
				("stand-in package " + request.path).getBytes(StandardCharsets.UTF_8)));
		server.route("GET", "/citys", request -> {
			Map<String, List<String>> byLetter = new LinkedHashMap<>();
			for (City city : cities) {
				if (city.hot) {
					byLetter.computeIfAbsent("0", k -> new ArrayList<>()).add(city.name);
				}
				byLetter.computeIfAbsent(city.letter, k -> new ArrayList<>()).add(city.name);
			}
			return Http.Reply.json(byLetter);
		});
		server.route("GET", "/geocoder", request -> {
			String[] location = request.param("location", "").split(",");
			if (location.length != 2) {
				Map<String, Object> refused = new HashMap<>();
				refused.put("status", "INVALID_PARAMETERS");
				return Http.Reply.json(refused);
			}
			double lat = Double.parseDouble(location[0]);
			double lng = Double.parseDouble(location[1]);
			City nearest = null;
			for (City city : cities) {
				if (nearest == null || distance(city, lat, lng) < distance(nearest, lat, lng)) {
					nearest = city;
				}
			}
			Map<String, Object> address = new HashMap<>();
			address.put("city", nearest.name + "市");
			Map<String, Object> result = new HashMap<>();
			result.put("addressComponent", address);
			Map<String, Object> reply = new HashMap<>();
			reply.put("status", "OK");
			reply.put("result", result);
			return Http.Reply.json(reply);
		});
	}

	private static double distance(City city, double lat, double lng) {
		return (city.lat - lat) * (city.lat - lat) + (city.lng - lng) * (city.lng - lng);
	}
}
