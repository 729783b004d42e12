/*
 * Part of the KTV box stand-in (stubs/server, see KtvBox): the box's songs, a plain stand-in that lets the app's song
 * ordering run. It plays nothing: a song "plays" for song_seconds of the catalogue and then
 * counts as sung.
 *
 * Catalogue: HTTP on the box's catalog_port (2222; the address of the 90003 reply, and songlist.example for the relay
 * path), from data/catalogue.json (singers, songs, boards, songlists). POST form or GET query; every answer is
 * {"status":true,"result":{...}} or {"status":false,"error":...}. Lists page by `page` (from 0) and `number` (20).
 *  /media/board.php type | /media/list.php type, language, name (part of it), pinyin (initials, from the start)
 *  /singer/list.php type, header (first letter), name, pinyin | /singer/songs.php sid | /songlist/media.php lid
 *  /songlist/list.php (also {"success":true,"songlists"} at the top, for the GET of the list screen)
 *  /pictures/singer/<name>, /pictures/fm/<lid>: placeholder images.
 * Queue (type 2, one queue for the room; its first song is the one playing):
 *  song add|remove|top {serialid}: add appends, top puts the song next after the playing one (adding it if needed);
 *  removing the playing song ends it unsung;
 *  play disturb shuffles the songs after the playing one; play change (cut) ends the playing song, as does the end
 *  of its playing time (not counted while paused); an ended song goes first in the sung list.
 *  Each change goes to every phone as `list`, and as `singed` when a song ends: {"list":[{"position","name",
 *  "serialid","singer"}]} (TCP packet 90011, `message` over the relay); a phone's `start` gets both.
 *  play original/accompany/replay/play/pause/mute/loud/micup/micdown/musicup/musicdown are taken (pause stops the
 *  clock, replay restarts it, the others set the player's mode, mute and volumes 0..10); play service (call the
 *  waiter) is echoed back to that phone.
 * For tests: GET /standin/songs (catalogue port) tells the player's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class BoxSongs implements BoxFeature {

	static final class Singer {
		String sid;
		String name;
		String pinyin;
		String type;
	}

	static final class Song {
		String serialid;
		String name;
		String pinyin;
		String sid;
		String language;
		List<String> types;
	}

	static final class SongList {
		int lid;
		String title;
		List<String> songs;
	}

	static final class Catalogue {
		int song_seconds;
		List<Singer> singers;
		List<Song> songs;
		Map<String, List<String>> boards;
		List<SongList> songlists;
	}

	private final KtvBox box;
	private final Catalogue catalogue;
	private final Map<String, Song> songs = new LinkedHashMap<>();
	private final Map<String, Singer> singers = new LinkedHashMap<>();

	private final List<Song> queue = new ArrayList<>();
	private final List<Song> sung = new ArrayList<>();
	private boolean paused;
	private int playedSeconds;
	/** The player's settings that the phones change: original or accompany, mute, microphone and music volume 0..10. */
	private String mode = "original";
	private boolean muted;
	private int mic = 5;
	private int music = 5;

	private BoxSongs(KtvBox box, Catalogue catalogue) {
		this.box = box;
		this.catalogue = catalogue;
		for (Song song : catalogue.songs) {
			songs.put(song.serialid, song);
		}
		for (Singer singer : catalogue.singers) {
			singers.put(singer.sid, singer);
		}
	}

	static void register(KtvBox box) throws IOException {
		BoxSongs feature = new BoxSongs(box, Http.GSON.fromJson(StandInServer.data("catalogue.json"), Catalogue.class));
		box.addFeature(feature);
		feature.serveCatalogue(box.settings.catalog_port);
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "box-songs");
			t.setDaemon(true);
			return t;
		}).scheduleAtFixedRate(feature::tick, 1, 1, TimeUnit.SECONDS);
	}

	// ----- catalogue

	private void serveCatalogue(int port) throws IOException {
		StandInServer catalogueServer = new StandInServer();
		catalogueServer.route(null, "/media/board\\.php", request -> {
			List<String> board = catalogue.boards.get(request.param("type", ""));
			return board == null ? failure("没有这个榜单") : page(request, "songs", songsOf(songsById(board)));
		});
		catalogueServer.route(null, "/media/list\\.php", request -> {
			if (request.param("type") == null && request.param("language") == null && request.param("name") == null
					&& request.param("pinyin") == null) {
				return failure("缺少查询条件");
			}
			return page(request, "songs", songsOf(filter(catalogue.songs, s -> matches(request.param("type"), s.types)
					&& matches(request.param("language"), List.of(s.language))
					&& found(request.param("name"), request.param("pinyin"), s.name, s.pinyin))));
		});
		catalogueServer.route(null, "/singer/songs\\.php", request -> {
			String sid = request.param("sid", "");
			return singers.containsKey(sid) ? page(request, "songs", songsOf(filter(catalogue.songs, s -> s.sid.equals(sid))))
					: failure("没有这个歌手");
		});
		catalogueServer.route(null, "/singer/list\\.php", request -> {
			String header = request.param("header", "").toLowerCase();
			List<Singer> found = filter(catalogue.singers, s -> matches(request.param("type"), List.of(s.type))
					&& s.pinyin.startsWith(header) && found(request.param("name"), request.param("pinyin"), s.name, s.pinyin));
			List<JsonObject> artists = new ArrayList<>();
			for (Singer singer : found) {
				JsonObject artist = new JsonObject();
				artist.addProperty("serialid", "s" + singer.sid);
				artist.addProperty("sid", singer.sid);
				artist.addProperty("name", singer.name);
				artist.addProperty("songCount", filter(catalogue.songs, s -> s.sid.equals(singer.sid)).size());
				artists.add(artist);
			}
			return page(request, "artists", artists);
		});
		catalogueServer.route(null, "/songlist/media\\.php", request -> {
			for (SongList list : catalogue.songlists) {
				if (String.valueOf(list.lid).equals(request.param("lid"))) {
					return page(request, "songs", songsOf(songsById(list.songs)));
				}
			}
			return failure("没有这个歌单");
		});
		catalogueServer.route(null, "/songlist/list\\.php", request -> {
			JsonArray lists = new JsonArray();
			for (SongList list : catalogue.songlists.subList(0, Math.min(request.intParam("number", 100), catalogue.songlists.size()))) {
				JsonObject item = new JsonObject();
				item.addProperty("lid", list.lid);
				item.addProperty("title", list.title);
				lists.add(item);
			}
			JsonObject result = new JsonObject();
			result.add("songlists", lists);
			JsonObject reply = new JsonObject();
			reply.addProperty("status", true);
			reply.addProperty("success", true);
			reply.add("songlists", lists);
			reply.add("result", result);
			return Http.Reply.json(reply.toString());
		});
		catalogueServer.route("GET", "/standin/songs", request -> Http.Reply.json(status().toString()));
		catalogueServer.route("GET", "/pictures/.*", request -> Http.Reply.bytes("image/png", Images.placeholder(request.path)));

		HttpServer http = HttpServer.create(new InetSocketAddress(port), 50);
		http.createContext("/", catalogueServer::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("KTV box song catalogue on http " + port);
	}

	private static boolean matches(String wanted, List<String> values) {
		return wanted == null || values.contains(wanted);
	}

	/** The name search takes any part of the name, the pinyin search the initials from the start. */
	private static boolean found(String name, String pinyin, String itsName, String itsPinyin) {
		return (name == null || itsName.toLowerCase().contains(name.toLowerCase()))
				&& (pinyin == null || itsPinyin.startsWith(pinyin.toLowerCase()));
	}

	private static <T> List<T> filter(List<T> items, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (T item : items) {
			if (test.test(item)) {
				found.add(item);
			}
		}
		return found;
	}

	private List<Song> songsById(List<String> serialids) {
		List<Song> list = new ArrayList<>();
		for (String serialid : serialids) {
			list.add(songs.get(serialid));
		}
		return list;
	}

	private List<JsonObject> songsOf(List<Song> list) {
		List<JsonObject> items = new ArrayList<>();
		for (Song song : list) {
			items.add(json(song, 0));
		}
		return items;
	}

	private Http.Reply page(Http.Request request, String key, List<?> all) {
		int number = Math.max(1, request.intParam("number", 20));
		int from = Math.min(all.size(), Math.max(0, request.intParam("page", 0)) * number);
		JsonObject result = new JsonObject();
		result.addProperty("totalNumber", all.size());
		result.add(key, Http.GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + number))));
		JsonObject reply = new JsonObject();
		reply.addProperty("status", true);
		reply.add("result", result);
		return Http.Reply.json(reply.toString());
	}

	private static Http.Reply failure(String error) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", false);
		reply.addProperty("error", error);
		return Http.Reply.json(reply.toString());
	}

	/** A song as the app reads it; position 0 leaves the position out. */
	private JsonObject json(Song song, int position) {
		JsonObject item = new JsonObject();
		if (position > 0) {
			item.addProperty("position", position);
		}
		item.addProperty("name", song.name);
		item.addProperty("serialid", song.serialid);
		item.addProperty("singer", singers.get(song.sid).name);
		return item;
	}

	// ----- queue

	@Override
	public synchronized boolean handle(BoxSession session, JsonObject envelope) {
		if (KtvBox.type(envelope) != 2) {
			return false;
		}
		String function = KtvBox.function(envelope);
		JsonObject content = KtvBox.content(envelope);
		String action = content.has("function") ? content.get("function").getAsString() : "";
		if ("start".equals(function)) {
			session.send(KtvBox.FN_SONG_LIST, push("list", queue));
			session.send(KtvBox.FN_SONG_LIST, push("singed", sung));
			return false;
		} else if ("song".equals(function)) {
			Song song = songs.get(content.has("serialid") ? content.get("serialid").getAsString() : "");
			if (song == null) {
				return true;
			}
			if ("add".equals(action) && !queue.contains(song)) {
				queue.add(song);
			} else if ("remove".equals(action)) {
				playedSeconds = queue.indexOf(song) == 0 ? 0 : playedSeconds;
				queue.remove(song);
			} else if ("top".equals(action) && queue.indexOf(song) != 0) {
				queue.remove(song);
				queue.add(Math.min(1, queue.size()), song);
			}
			pushQueue(false);
			return true;
		} else if ("play".equals(function)) {
			switch (action) {
			case "disturb":
				if (queue.size() > 2) {
					Collections.shuffle(queue.subList(1, queue.size()));
				}
				pushQueue(false);
				break;
			case "change":
				finishSong();
				break;
			case "service":
				session.reply(KtvBox.envelope(2, "play", content));
				break;
			case "pause":
				paused = true;
				break;
			case "play":
				paused = false;
				break;
			case "replay":
				playedSeconds = 0;
				break;
			case "original":
			case "accompany":
				mode = action;
				break;
			case "mute":
			case "loud":
				muted = "mute".equals(action);
				break;
			case "micup":
			case "micdown":
				mic = Math.max(0, Math.min(10, mic + ("micup".equals(action) ? 1 : -1)));
				break;
			case "musicup":
			case "musicdown":
				music = Math.max(0, Math.min(10, music + ("musicup".equals(action) ? 1 : -1)));
				break;
			default:
				break;
			}
			System.out.println("box songs: play " + action);
			return true;
		}
		return false;
	}

	/** The player's state, for tests: what plays, for how long, and its settings. */
	private synchronized JsonObject status() {
		JsonObject status = new JsonObject();
		status.addProperty("playing", queue.isEmpty() ? "" : queue.get(0).serialid);
		status.addProperty("playedSeconds", playedSeconds);
		status.addProperty("paused", paused);
		status.addProperty("mode", mode);
		status.addProperty("muted", muted);
		status.addProperty("mic", mic);
		status.addProperty("music", music);
		return status;
	}

	private synchronized void tick() {
		if (!queue.isEmpty() && !paused && ++playedSeconds >= catalogue.song_seconds) {
			finishSong();
		}
	}

	/** The playing song ends: it goes first in the sung list, the next one plays. */
	private void finishSong() {
		playedSeconds = 0;
		if (queue.isEmpty()) {
			return;
		}
		Song song = queue.remove(0);
		sung.remove(song);
		sung.add(0, song);
		pushQueue(true);
	}

	private void pushQueue(boolean withSung) {
		box.sendAll(KtvBox.FN_SONG_LIST, push("list", queue));
		if (withSung) {
			box.sendAll(KtvBox.FN_SONG_LIST, push("singed", sung));
		}
	}

	private JsonObject push(String function, List<Song> list) {
		JsonArray items = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			items.add(json(list.get(i), i + 1));
		}
		JsonObject content = new JsonObject();
		content.add("list", items);
		return KtvBox.envelope(2, function, content);
	}
}
