/*
 * Part of the stand-in server (stubs/server): the Find tab and the settings screens. findactivity pages the events
 * of data/find.json, ten a page; the event page that the app opens shows a stored event; users/feedback keeps what
 * users send (GET lists it); softs/recommend lists the apps of data/find.json; the privacy page is plain HTML.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FindApi {

	static final int PAGE_SIZE = 10;

	static final class Seed {
		List<Map<String, Object>> find;
		List<Map<String, String>> softs;
	}

	private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

	private FindApi() {
	}

	static void register(StandInServer server) throws Exception {
		Seed seed = Http.GSON.fromJson(StandInServer.data("find.json"), Seed.class);

		server.route("GET", "/findactivity", request -> {
			int page = Math.max(0, request.intParam("page", 0));
			int from = Math.min(page * PAGE_SIZE, seed.find.size());
			int to = Math.min(from + PAGE_SIZE, seed.find.size());
			Map<String, Object> reply = new HashMap<>();
			reply.put("find", seed.find.subList(from, to));
			return Http.Reply.json(reply);
		});
		server.route("GET", "/faxian/detail\\.html", request -> {
			String faid = request.param("faid", "");
			for (Map<String, Object> event : seed.find) {
				if (faid.equals(event.get("faid"))) {
					return Http.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + event.get("title")
							+ "</title></head><body><h1>" + event.get("title") + "</h1><p>" + event.get("nickname")
							+ "</p><img src=\"http://static-img.example/findactivity/" + event.get("picture") + "big"
							+ ((Number) event.get("big")).intValue() + ".jpg\"><p>" + event.get("description")
							+ "</p></body></html>");
				}
			}
			return Http.Reply.notFound();
		});
		server.route("POST", "/users/feedback", request -> {
			String description = request.param("description", "");
			if (description.isEmpty()) {
				return Http.Reply.error("反馈内容为空");
			}
			Map<String, String> feedback = new LinkedHashMap<>();
			feedback.put("user", request.user == null ? "" : request.user);
			feedback.put("source", request.param("source", ""));
			feedback.put("description", description);
			FEEDBACK.add(feedback);
			return Http.Reply.json(feedback);
		});
		server.route("GET", "/users/feedback", request -> {
			synchronized (FEEDBACK) {
				return Http.Reply.json(new ArrayList<>(FEEDBACK));
			}
		});
		server.route("GET", "/softs/recommend", request -> {
			Map<String, Object> reply = new HashMap<>();
			reply.put("softs", seed.softs);
			return Http.Reply.json(reply);
		});
		server.route("GET", "/ios/privacy\\.html", request -> Http.Reply.html(
				"<html><head><meta charset=\"utf-8\"><title>服务协议</title></head><body><h1>服务协议</h1>"
						+ "<p>使用本应用即表示同意本协议。我们只为提供服务保存您的账号和订单信息，不会向第三方出售。</p></body></html>"));
	}
}
