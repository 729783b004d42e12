/*
 * Part of the KTV box stand-in (stubs/server, see KtvBox): the box's party games, a plain stand-in that lets the app's
 * game code run; no game server. The box sits in with two players of its own (BOTS), so that one
 * phone in the room makes a game. A round starts COUNTDOWN_MS after the first phone is ready; phones that get ready
 * meanwhile play too, later ones are told that a game is running (12 {"start":1}) until it ends.
 *
 * Tip Off (type 342): 1 join -> 11 {avatar}; 2 ready -> 12 {start}, 13 countdown, then 14 {playerInfo} once per player
 * to each phone of the round; 3 vote -> 17 with message.status 0, or 1 for a vote refused (for oneself, for no player
 * of the round, a second vote, no round); once every phone has voted -> 15 {result, data {punishment, ids}}: the most
 * voted are punished (result 1), everyone even is a draw (2), no votes no result (0). The box's players vote for the
 * first phone of the round. 4 quit and 5 heartbeat are answered with status 0.
 * Western Odyssey (type 4): 1 join -> 11 {avatar}; 2 ready -> 12 {start}, 14 countdown, then 15 all ready; 3 start ->
 * a moment later the box's first player sends the phone a Tang monk (13 {name}); 6 demon -> 13 to the other phones of the round;
 * 5 score: once every phone has scored (the box's players score BOT_SCORES), several lowest -> 16 {result 1} (a tie),
 * else the highest (a phone first) wins: a phone gets 18 and its shake (4 {str 2..9}) picks the punishment, the box's
 * player picks at once; then 16 {result 0, name, punishment, avatar} of the lowest to every phone of the round.
 * 7 quit leaves the round; 8 heartbeat -> 8 with message.status 0.
 * For tests: GET /standin/games?mute=<type> makes the box stop answering that game, unmute=<type> undoes it, and
 * quit=<type> makes the box quit it (16 for Tip Off, 17 for Western Odyssey, to every phone that joined it or got ready in it).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BoxGames {

	static final long COUNTDOWN_MS = 1500;
	/** The box's player sends its Tang monk this long after the phone began its round. */
	static final long TANG_DELAY_MS = 1000;
	static final String[][] BOTS = { { "bot-1", "小明" }, { "bot-2", "小红" } };
	static final int[] BOT_SCORES = { 1, 3 };
	static final String[] PUNISHMENTS = { "清唱一首儿歌", "学三声猫叫", "和左边的人合唱一首", "做十个俯卧撑", "讲一个笑话",
			"喝一杯白开水", "原地转三圈", "唱一首情歌" };

	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "box-games");
		t.setDaemon(true);
		return t;
	});
	private static final Set<Integer> MUTED = ConcurrentHashMap.newKeySet();

	private BoxGames() {
	}

	static void register(StandInServer server, KtvBox box) {
		Game tipOff = new TipOff();
		Game westernOdyssey = new WesternOdyssey();
		box.addFeature(tipOff);
		box.addFeature(westernOdyssey);
		server.route("GET", "/standin/games", request -> {
			if (request.param("mute") != null) {
				MUTED.add(Integer.parseInt(request.param("mute")));
			}
			if (request.param("unmute") != null) {
				MUTED.remove(Integer.parseInt(request.param("unmute")));
			}
			if (request.param("quit") != null) {
				(request.param("quit").equals("342") ? tipOff : westernOdyssey).quitAll();
			}
			return Http.Reply.json(Map.of("muted", MUTED));
		});
	}

	static String avatar(String key) {
		try {
			return Base64.getEncoder().encodeToString(Images.placeholder("game-" + key));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One player of a round: a phone (session) or one of the box's own (session null). */
	static final class Player {
		final BoxSession session;
		final String id;
		String name;
		String avatar;
		Player vote;
		int score = -1;

		Player(BoxSession session, String id, String name, String avatar) {
			this.session = session;
			this.id = id;
			this.name = name;
			this.avatar = avatar;
		}
	}

	/** What both games share: join, ready, the countdown, the round's players, and the box's quit. */
	abstract static class Game implements BoxFeature {
		final int type;
		final String readyFn, quitByBox;
		final Set<BoxSession> joined = ConcurrentHashMap.newKeySet();
		final Map<BoxSession, Player> phones = new LinkedHashMap<>();
		final List<Player> bots = new ArrayList<>();
		boolean counting, playing;

		Game(int type, String readyFn, String quitByBox) {
			this.type = type;
			this.readyFn = readyFn;
			this.quitByBox = quitByBox;
		}

		@Override
		public boolean handle(BoxSession s, JsonObject envelope) {
			if (KtvBox.type(envelope) != type) {
				return false;
			}
			if (MUTED.contains(type)) {
				return true;
			}
			String fn = KtvBox.function(envelope);
			JsonObject content = KtvBox.content(envelope);
			synchronized (this) {
				if (fn.equals("1")) {
					joined.add(s);
					send(s, "11", object("avatar", avatar(s.deviceId())));
				} else if (fn.equals("2")) {
					ready(s, content);
				} else {
					play(s, fn, content);
				}
			}
			return true;
		}

		abstract void play(BoxSession s, String fn, JsonObject content);

		/** The round has begun: tell the phones. */
		abstract void begin();

		private void ready(BoxSession s, JsonObject content) {
			dropClosed();
			if (playing && !phones.isEmpty()) {
				send(s, "12", object("start", 1));
				return;
			}
			if (playing) {
				// its phones have all left: that game is over
				endRound();
			}
			String key = "game" + type + ".avatar";
			if (content.has("avatar") && !content.get("avatar").isJsonNull()) {
				s.attributes.put(key, content.get("avatar").getAsString());
			}
			String avatar = (String) s.attributes.getOrDefault(key, avatar(s.deviceId()));
			String name = content.has("name") ? content.get("name").getAsString() : s.deviceId();
			phones.put(s, new Player(s, s.deviceId(), name, avatar));
			joined.add(s);
			send(s, "12", object("start", 0));
			send(s, readyFn, new JsonObject());
			if (!counting) {
				counting = true;
				TIMER.schedule(() -> {
					synchronized (this) {
						counting = false;
						dropClosed();
						if (phones.isEmpty()) {
							return;
						}
						playing = true;
						bots.clear();
						for (String[] bot : BOTS) {
							bots.add(new Player(null, bot[0], bot[1], avatar(bot[0])));
						}
						begin();
					}
				}, COUNTDOWN_MS, TimeUnit.MILLISECONDS);
			}
		}

		List<Player> players() {
			List<Player> all = new ArrayList<>(phones.values());
			all.addAll(bots);
			return all;
		}

		void dropClosed() {
			phones.keySet().removeIf(s -> !s.isOpen());
			joined.removeIf(s -> !s.isOpen());
		}

		void endRound() {
			playing = false;
			phones.clear();
			bots.clear();
		}

		synchronized void quitAll() {
			for (BoxSession s : joined) {
				send(s, quitByBox, new JsonObject());
			}
			joined.clear();
			endRound();
		}

		void toRound(String fn, JsonObject content) {
			for (BoxSession s : phones.keySet()) {
				send(s, fn, content);
			}
		}

		void send(BoxSession s, String fn, JsonObject content) {
			s.reply(KtvBox.envelope(type, fn, content));
		}

		/** An answer whose message holds a status (heartbeat, vote, quit). */
		void sendStatus(BoxSession s, String fn, int status) {
			JsonObject envelope = KtvBox.envelope(type, fn, null);
			envelope.getAsJsonObject("message").addProperty("status", status);
			s.reply(envelope);
		}

		static JsonObject object(String key, Object value) {
			JsonObject o = new JsonObject();
			if (value instanceof Number) {
				o.addProperty(key, (Number) value);
			} else {
				o.addProperty(key, String.valueOf(value));
			}
			return o;
		}
	}

	static final class TipOff extends Game {
		private int rounds;

		TipOff() {
			super(342, "13", "16");
		}

		@Override
		void begin() {
			Player first = phones.values().iterator().next();
			for (Player bot : bots) {
				bot.vote = first;
			}
			for (Player p : players()) {
				JsonObject info = new JsonObject();
				info.addProperty("avatar", p.avatar);
				info.addProperty("deviceId", p.id);
				info.addProperty("name", p.name);
				JsonObject content = new JsonObject();
				content.add("playerInfo", info);
				toRound("14", content);
			}
		}

		@Override
		void play(BoxSession s, String fn, JsonObject content) {
			Player voter = phones.get(s);
			switch (fn) {
				case "3":
					Player target = null;
					String id = content.has("deviceId") ? content.get("deviceId").getAsString() : "";
					for (Player p : players()) {
						if (p.id.equals(id)) {
							target = p;
						}
					}
					boolean ok = playing && voter != null && voter.vote == null && target != null && target != voter;
					if (ok) {
						voter.vote = target;
					}
					sendStatus(s, "17", ok ? 0 : 1);
					break;
				case "4":
					joined.remove(s);
					phones.remove(s);
					sendStatus(s, "4", 0);
					break;
				case "5":
					sendStatus(s, "5", 0);
					break;
				default:
					return;
			}
			dropClosed();
			if (playing && phones.values().stream().allMatch(p -> p.vote != null)) {
				result();
			}
		}

		private void result() {
			Map<Player, Integer> votes = new LinkedHashMap<>();
			for (Player p : players()) {
				votes.put(p, 0);
			}
			for (Player p : players()) {
				if (p.vote != null && votes.containsKey(p.vote)) {
					votes.merge(p.vote, 1, Integer::sum);
				}
			}
			int most = votes.values().stream().max(Integer::compare).orElse(0);
			JsonArray ids = new JsonArray();
			votes.forEach((p, n) -> {
				if (most > 0 && n == most) {
					ids.add(p.id);
				}
			});
			JsonObject data = new JsonObject();
			data.addProperty("punishment", PUNISHMENTS[rounds++ % PUNISHMENTS.length]);
			data.add("ids", ids);
			JsonObject content = new JsonObject();
			content.addProperty("result", most == 0 ? 0 : ids.size() == votes.size() ? 2 : 1);
			content.add("data", data);
			toRound("15", content);
			endRound();
		}
	}

	static final class WesternOdyssey extends Game {
		private Player loser, winner;

		WesternOdyssey() {
			super(4, "14", "17");
		}

		@Override
		void begin() {
			for (int i = 0; i < bots.size(); i++) {
				bots.get(i).score = BOT_SCORES[i];
			}
			loser = winner = null;
			toRound("15", new JsonObject());
		}

		@Override
		void play(BoxSession s, String fn, JsonObject content) {
			Player player = phones.get(s);
			switch (fn) {
				case "3":
					if (playing && player != null) {
						String bot = bots.get(0).name;
						TIMER.schedule(() -> send(s, "13", object("name", bot)), TANG_DELAY_MS, TimeUnit.MILLISECONDS);
					}
					return;
				case "6":
					for (Player p : phones.values()) {
						if (p != player && player != null) {
							send(p.session, "13", object("name", player.name));
						}
					}
					return;
				case "5":
					if (player != null && content.has("score")) {
						player.score = Integer.parseInt(content.get("score").getAsString());
					}
					break;
				case "4":
					if (winner != null && winner == player) {
						int str = content.has("str") ? Integer.parseInt(content.get("str").getAsString()) : 2;
						punish(Math.max(2, Math.min(9, str)));
					}
					return;
				case "7":
					joined.remove(s);
					phones.remove(s);
					break;
				case "8":
					sendStatus(s, "8", 0);
					return;
				default:
					return;
			}
			dropClosed();
			if (playing && winner == null && phones.values().stream().allMatch(p -> p.score >= 0)) {
				scores();
			}
		}

		private void scores() {
			List<Player> all = players();
			int low = all.stream().mapToInt(p -> p.score).min().orElse(0);
			List<Player> lowest = all.stream().filter(p -> p.score == low).toList();
			if (lowest.size() > 1) {
				toRound("16", object("result", 1));
				endRound();
				return;
			}
			loser = lowest.get(0);
			winner = all.get(0);
			for (Player p : all) {
				if (p.score > winner.score) {
					winner = p;
				}
			}
			if (winner.session != null) {
				send(winner.session, "18", new JsonObject());
			} else {
				punish(5);
			}
		}

		private void punish(int str) {
			JsonObject content = new JsonObject();
			content.addProperty("result", 0);
			content.addProperty("name", loser.name);
			content.addProperty("punishment", PUNISHMENTS[str - 2]);
			content.addProperty("avatar", loser.avatar);
			toRound("16", content);
			winner = null;
			endRound();
		}
	}
}
