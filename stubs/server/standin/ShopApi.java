/*
 * Part of the stand-in server (stubs/server): the KTV shops and their bookings. Shops come from data/shops.json
 * (chains of branches per city, sid 1001 on in file order) and are served to the shop list (filtered by city, keyword,
 * sids and distance, ordered by the chosen sort, 20 a page), the map, the search suggestions, the room prices for a
 * start time and a number of hours (day rate before 18:00, night rate after, within the opening hours), and the box
 * types of a group sale. Error reports and orders are kept in memory; orders are listed back for the user who booked
 * (HTTP Basic user name).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopApi {

	private static final int PAGE_SIZE = 20;
	/** The hour at which the night rate starts. */
	private static final int NIGHT_HOUR = 18;

	static final class Shop {
		String city;
		String sid;
		JsonObject chain;
		JsonObject branch;
		double distance;

		String name() {
			return chain.get("name").getAsString();
		}

		int minprice() {
			int min = Integer.MAX_VALUE;
			for (JsonElement product : chain.getAsJsonArray("products")) {
				min = Math.min(min, product.getAsJsonObject().get("day").getAsInt());
			}
			return min;
		}

		/** The shop object of the API; the group sales carry their ids and the detail as JSON text. */
		JsonObject json() {
			JsonObject shop = new JsonObject();
			shop.addProperty("sid", sid);
			shop.addProperty("name", name());
			for (String key : new String[] { "subname", "district", "address" }) {
				shop.add(key, branch.get(key));
			}
			shop.add("lat", branch.get("lat"));
			shop.add("lng", branch.get("lng"));
			shop.addProperty("distance", distance);
			for (String key : new String[] { "opentime", "phone", "orders", "totalscore" }) {
				shop.add(key, chain.get(key));
			}
			shop.addProperty("minprice", minprice());
			shop.addProperty("coupons", chain.get("coupons").toString());
			shop.addProperty("groupsales", groupSales().toString());
			return shop;
		}

		JsonArray groupSales() {
			JsonArray sales = new JsonArray();
			int s = 0;
			for (JsonElement element : chain.getAsJsonArray("groupsales")) {
				JsonObject sale = element.getAsJsonObject().deepCopy();
				String sgsid = sid + "0" + (++s);
				sale.addProperty("sgsid", sgsid);
				JsonArray details = new JsonArray();
				int d = 0;
				for (JsonElement detail : sale.getAsJsonArray("detail")) {
					JsonObject item = detail.getAsJsonObject().deepCopy();
					item.addProperty("sgsid", sgsid);
					item.addProperty("sgsdid", sgsid + "0" + (++d));
					details.add(item);
				}
				sale.addProperty("detail", details.toString());
				sales.add(sale);
			}
			return sales;
		}

		boolean hasDeal(String sgsdid) {
			for (JsonElement sale : groupSales()) {
				String details = sale.getAsJsonObject().get("detail").getAsString();
				for (JsonElement detail : JsonParser.parseString(details).getAsJsonArray()) {
					if (detail.getAsJsonObject().get("sgsdid").getAsString().equals(sgsdid)) {
						return true;
					}
				}
			}
			return false;
		}

		JsonObject product(String spid) {
			for (JsonElement element : chain.getAsJsonArray("products")) {
				JsonObject product = element.getAsJsonObject();
				if (spid(product).equals(spid)) {
					return product;
				}
			}
			return null;
		}

		String spid(JsonObject product) {
			return sid + "-" + product.get("key").getAsString();
		}
	}

	private static final List<Shop> SHOPS = new ArrayList<>();
	private static final List<Map<String, String>> REPORTS = new ArrayList<>();
	/** Orders by the user name of who booked ("" for a booking without an account). */
	private static final Map<String, List<JsonObject>> ORDERS = new LinkedHashMap<>();
	private static int lastOid;

	private ShopApi() {
	}

	static void register(StandInServer server) throws Exception {
		JsonObject data = JsonParser.parseString(StandInServer.data("shops.json")).getAsJsonObject();
		int sid = 1001;
		for (JsonElement city : data.getAsJsonArray("cities")) {
			for (JsonElement chain : city.getAsJsonObject().getAsJsonArray("chains")) {
				for (JsonElement branch : chain.getAsJsonObject().getAsJsonArray("branches")) {
					Shop shop = new Shop();
					shop.city = city.getAsJsonObject().get("city").getAsString();
					shop.sid = String.valueOf(sid++);
					shop.chain = chain.getAsJsonObject();
					shop.branch = branch.getAsJsonObject();
					SHOPS.add(shop);
				}
			}
		}

		server.route("GET", "/shops/list", request -> {
			List<Shop> shops = find(request);
			String keyword = request.param("shopfilter[keyword]", "");
			String sids = request.param("shopfilter[sids]", "");
			int distance = request.intParam("shopfilter[distance]", 0);
			shops.removeIf(shop -> !keyword.isEmpty() && !(shop.name() + shop.branch.get("subname").getAsString()
					+ shop.branch.get("district").getAsString() + shop.branch.get("address").getAsString()).contains(keyword));
			shops.removeIf(shop -> !sids.isEmpty() && !Arrays.asList(sids.split(",")).contains(shop.sid));
			shops.removeIf(shop -> distance > 0 && shop.distance * 1000 > distance);
			Comparator<Shop> order;
			switch (request.intParam("shopfilter[ordertype]", 0)) {
			case 1:
				order = Comparator.comparingDouble(shop -> shop.distance);
				break;
			case 2:
				order = Comparator.comparingDouble(shop -> -shop.chain.get("totalscore").getAsDouble());
				break;
			case 3:
				order = Comparator.comparingInt(Shop::minprice);
				break;
			case 4:
				order = Comparator.comparingInt(shop -> -shop.minprice());
				break;
			default:
				order = Comparator.comparingInt(shop -> 0);
			}
			shops.sort(order);
			int from = Math.min(shops.size(), request.intParam("shopfilter[page]", 0) * PAGE_SIZE);
			return shopList(shops.subList(from, Math.min(shops.size(), from + PAGE_SIZE)));
		});
		server.route("GET", "/city/shoplist", request -> shopList(find(request)));
		server.route("GET", "/search/shop", request -> {
			String key = request.param("key", "");
			// one suggestion for each chain and each district whose name holds the key
			Map<String, List<String>> suggestions = new LinkedHashMap<>();
			for (Shop shop : SHOPS) {
				if (!key.isEmpty() && shop.city.equals(request.param("city", shop.city))) {
					for (String name : new String[] { shop.name(), shop.branch.get("district").getAsString() }) {
						if (name.contains(key)) {
							suggestions.computeIfAbsent(name, k -> new ArrayList<>()).add(shop.sid);
						}
					}
				}
			}
			JsonArray reply = new JsonArray();
			suggestions.forEach((name, sids) -> {
				JsonObject suggestion = new JsonObject();
				suggestion.addProperty("key", name);
				suggestion.addProperty("sids", String.join(",", sids));
				suggestion.addProperty("hot", sids.size() > 5 ? 1 : 0);
				suggestion.addProperty("counts", sids.size());
				reply.add(suggestion);
			});
			return Http.Reply.json(reply.toString());
		});
		server.route("GET", "/shops/products", request -> {
			Shop shop = shop(request.param("productfilter[sid]"));
			if (shop == null) {
				return Http.Reply.error("店铺不存在");
			}
			JsonArray products = new JsonArray();
			String type = request.param("productfilter[type]");
			if (type != null) {
				// the box types of a group sale
				for (JsonElement element : shop.chain.getAsJsonArray("products")) {
					JsonObject product = element.getAsJsonObject();
					if (type.equals(product.get("name").getAsString()) || type.equals(product.get("type").getAsString())) {
						JsonObject item = new JsonObject();
						item.addProperty("name", product.get("name").getAsString());
						item.addProperty("sid", shop.sid);
						item.addProperty("spid", shop.spid(product));
						products.add(item);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("noProduct", products.size() == 0);
				reply.add("products", products);
				return Http.Reply.json(reply.toString());
			}
			Date start = parseTime(request.param("productfilter[start]", ""));
			int hours = request.intParam("productfilter[hours]", 0);
			if (start != null && hours > 0 && bookable(shop, start, hours)) {
				for (JsonElement element : shop.chain.getAsJsonArray("products")) {
					products.add(price(shop, element.getAsJsonObject(), start, hours));
				}
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("begin", request.param("productfilter[start]", ""));
			reply.add("products", products);
			return Http.Reply.json(reply.toString());
		});
		server.route("POST", "/shops/report/v3", request -> {
			if (shop(request.param("shopError[sid]")) == null || request.param("shopError[error]", "").isEmpty()) {
				return Http.Reply.error("举报内容不完整");
			}
			synchronized (REPORTS) {
				REPORTS.add(request.params());
			}
			return Http.Reply.json(new JsonObject().toString());
		});
		server.route("POST", "/orders", request -> {
			Shop shop = shop(request.param("order[sid]"));
			JsonObject product = shop == null ? null : shop.product(request.param("order[spid]", ""));
			Date begin = parseTime(request.param("order[beginTime]", ""));
			Date end = parseTime(request.param("order[endTime]", ""));
			if (product == null) {
				return Http.Reply.error("包厢不存在");
			}
			if (request.param("order[name]", "").isEmpty() || request.param("order[phone]", "").isEmpty()) {
				return Http.Reply.error("请填写联系人和电话");
			}
			int hours = begin == null || end == null ? 0 : (int) ((end.getTime() - begin.getTime()) / 3600000);
			if (hours <= 0 || !bookable(shop, begin, hours)) {
				return Http.Reply.error("该时段不可预订");
			}
			String sgsdid = request.param("order[sgsdid]");
			if (sgsdid != null && !shop.hasDeal(sgsdid)) {
				return Http.Reply.error("团购不存在");
			}
			JsonObject order = new JsonObject();
			synchronized (ORDERS) {
				order.addProperty("oid", String.valueOf(++lastOid));
				order.addProperty("ordernum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + lastOid);
			}
			order.addProperty("status", request.param("order[status]", "start"));
			order.addProperty("price", request.intParam("order[price]", 0));
			order.addProperty("foundtime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			order.addProperty("productname", product.get("name").getAsString());
			order.addProperty("phone", request.param("order[phone]"));
			order.addProperty("foundername", request.param("order[name]"));
			order.addProperty("beginTime", request.param("order[beginTime]"));
			order.addProperty("endTime", request.param("order[endTime]"));
			order.addProperty("message", request.param("order[message]", ""));
			JsonObject item = new JsonObject();
			item.add("shop", shop.json());
			item.add("order", order);
			synchronized (ORDERS) {
				ORDERS.computeIfAbsent(request.user == null ? "" : request.user, k -> new ArrayList<>()).add(item);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("activityId", 0);
			reply.addProperty("oid", order.get("oid").getAsString());
			return Http.Reply.json(reply.toString());
		});
		server.route("GET", "/users/orders/v3", request -> {
			if (request.user == null || request.user.isEmpty()) {
				return Http.Reply.error("请先登录");
			}
			JsonArray orders = new JsonArray();
			synchronized (ORDERS) {
				ORDERS.getOrDefault(request.user, new ArrayList<>()).forEach(orders::add);
			}
			JsonObject reply = new JsonObject();
			reply.add("orders", orders);
			return Http.Reply.json(reply.toString());
		});
	}

	private static Shop shop(String sid) {
		for (Shop shop : SHOPS) {
			if (shop.sid.equals(sid)) {
				return shop;
			}
		}
		return null;
	}

	/** The shops of the request's city (Shanghai when none), with their distance (km) from its position. */
	private static List<Shop> find(Http.Request request) {
		String city = request.param("shopfilter[city]", "");
		double lat = Double.parseDouble(request.param("shopfilter[lat]", "0"));
		double lng = Double.parseDouble(request.param("shopfilter[lng]", "0"));
		List<Shop> shops = new ArrayList<>();
		for (Shop shop : SHOPS) {
			if (shop.city.equals(city.isEmpty() ? "上海" : city)) {
				Shop copy = new Shop();
				copy.city = shop.city;
				copy.sid = shop.sid;
				copy.chain = shop.chain;
				copy.branch = shop.branch;
				copy.distance = lat == 0 || lng == 0 ? 0
						: distance(lat, lng, shop.branch.get("lat").getAsDouble(), shop.branch.get("lng").getAsDouble());
				shops.add(copy);
			}
		}
		return shops;
	}

	private static Http.Reply shopList(List<Shop> shops) {
		JsonArray list = new JsonArray();
		for (Shop shop : shops) {
			list.add(shop.json());
		}
		JsonObject reply = new JsonObject();
		reply.add("shops", list);
		return Http.Reply.json(reply.toString());
	}

	/** Great-circle distance in km, rounded to metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))) / 1000.0;
	}

	/** yyyyMMddHHmm (an hour of 24 is midnight of the next day); null when it is no such time. */
	private static Date parseTime(String text) {
		if (!text.matches("\\d{12}")) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyyMMddkkmm").parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The hours start on the half hour, not in the past, and stay within the opening hours ("10:00-02:00"). */
	private static boolean bookable(Shop shop, Date start, int hours) {
		if (start.getTime() < System.currentTimeMillis() - 30 * 60000L || start.getTime() % (30 * 60000L) != 0) {
			return false;
		}
		String[] open = shop.chain.get("opentime").getAsString().split("-");
		int opens = minutes(open[0]);
		int closes = minutes(open[1]);
		if (closes <= opens) {
			closes += 24 * 60;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		int from = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		if (from < opens) {
			from += 24 * 60;
		}
		return from >= opens && from + hours * 60 <= closes;
	}

	private static int minutes(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** A product's price for the hours from start: each half hour at the day or night rate, one price line for each. */
	private static JsonObject price(Shop shop, JsonObject product, Date start, int hours) {
		JsonArray lines = new JsonArray();
		Calendar time = Calendar.getInstance();
		time.setTime(start);
		int price = 0, orig = 0, halves = 0;
		JsonObject line = null;
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		for (int half = 0; half < hours * 2; half++) {
			boolean night = time.get(Calendar.HOUR_OF_DAY) >= NIGHT_HOUR || time.get(Calendar.HOUR_OF_DAY) < 6;
			int rate = product.get(night ? "night" : "day").getAsInt();
			orig += product.get(night ? "orig_night" : "orig_day").getAsInt();
			int type = night ? 3 : 2;
			if (line == null || line.get("type").getAsInt() != type) {
				halves = 0;
				line = new JsonObject();
				line.addProperty("desc", (night ? "夜场" : "白天场") + "每小时" + rate + "元");
				line.addProperty("type", type);
				line.addProperty("start", hhmm.format(time.getTime()));
				lines.add(line);
			}
			price -= line.has("price") ? line.get("price").getAsInt() : 0;
			line.addProperty("price", rate * ++halves / 2);
			price += line.get("price").getAsInt();
			time.add(Calendar.MINUTE, 30);
			line.addProperty("end", hhmm.format(time.getTime()));
		}
		JsonObject item = new JsonObject();
		item.addProperty("spid", shop.spid(product));
		for (String key : new String[] { "name", "type", "btype", "min", "max", "multi", "remain", "key" }) {
			item.add(key, product.get(key));
		}
		item.addProperty("price", price);
		item.addProperty("orig", orig / 2);
		item.addProperty("description", lines.toString());
		return item;
	}
}
