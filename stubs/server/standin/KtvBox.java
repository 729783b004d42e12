/*
 * Stand-in for the KTV box of a room (stubs/server), a device: a plain stand-in that lets the app's box link run.
 * It is no player: it keeps the phones linked to it and answers them as the app expects.
 *
 * Settings: stubs/server/data/box.json (ip, port, vercode, outer_net_identify, shopname, catalog_port, relay_port).
 * qrText() is the box's QR code text, {"message": base64 of those settings}, for a run to show to the camera.
 *
 * Links (each phone is a BoxSession):
 *  - TCP on `port` (3050): packets of a 24-byte big-endian header (signature 17, protocol 100, function number,
 *    reserved, body size, retStatus = the phone's device id) and a UTF-8 JSON body. Function 11 is the heartbeat
 *    (answered with one), 90003 asks for the catalogue's address (answered {"server":"http://<ip>:<catalog_port>"}),
 *    90001 carries an envelope; the box sends 90001 answers and 90011 queue pushes.
 *  - the relay (Relay, port `relay_port`, 8002): envelopes forwarded to this box by touid = outer_net_identify; the
 *    box's messages go back to that phone as `message` events.
 *
 * Dispatch: every envelope {"touid","fromuid"?,"type","message":{"function","content"}} (90001 or `forward`; 90003 is
 * answered to any phone) is first checked against the box's code: touid empty -> {"status":31001,"error":...} (no
 * code), touid neither vercode nor the outer id -> {"status":11002,"error":...} (wrong code); nothing else is done
 * with it. Then the core takes type 2 `start` (the phone's user name, kept on the session; answered with a `start`
 * echo holding the shop name), and offers the envelope (`start` too) to each BoxFeature in the order added, until
 * one returns true.
 *
 * Extending (each helper in a class of its own, with one line in StandInServer.main after KtvBox.start):
 *  - implement BoxFeature { boolean handle(BoxSession s, JsonObject envelope) } and call box.addFeature(it);
 *  - answer with s.reply(envelope) (TCP packet 90001 / relay `message`), push with s.send(FN_SONG_LIST, envelope),
 *    or to every linked phone with box.sendAll(fn, envelope); KtvBox.envelope(type, function, content) builds one,
 *    KtvBox.type/function/content read one (content "{}" as a string is read as an empty object);
 *  - keep per-phone state in s.attributes, box-wide state in the feature; box.sessions() lists the linked phones.
 *  The songs feature serves the catalogue (catalog_port) and type 2 `song`/`play`; the games features types 342, 4.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KtvBox {

	public static final int FN_HEART = 11;
	public static final int FN_MESSAGE = 90001;
	public static final int FN_INTRANET = 90003;
	public static final int FN_SONG_LIST = 90011;

	public static final int ERR_CODE_WRONG = 11002;
	public static final int ERR_CODE_NOT_EXIST = 31001;

	/** The box's settings, as in data/box.json. */
	public static final class Settings {
		public String ip;
		public int port;
		public String vercode;
		public String outer_net_identify;
		public String shopname;
		public int catalog_port;
		public int relay_port;
	}

	public final Settings settings;
	private final List<BoxFeature> features = new CopyOnWriteArrayList<>();
	private final List<BoxSession> sessions = new CopyOnWriteArrayList<>();
	private ServerSocket server;

	public KtvBox(Settings settings) {
		this.settings = settings;
	}

	public static Settings settings() throws IOException {
		return Http.GSON.fromJson(StandInServer.data("box.json"), Settings.class);
	}

	/** Starts the box of data/box.json and the relay; the box that StandInServer runs. */
	public static KtvBox start() throws IOException {
		KtvBox box = new KtvBox(settings());
		box.listen();
		Relay.start(box.settings.relay_port).add(box);
		return box;
	}

	public void addFeature(BoxFeature feature) {
		features.add(feature);
	}

	public List<BoxSession> sessions() {
		List<BoxSession> open = new ArrayList<>();
		for (BoxSession session : sessions) {
			if (session.isOpen()) {
				open.add(session);
			}
		}
		return open;
	}

	public void sendAll(int functionNum, JsonObject envelope) {
		for (BoxSession session : sessions()) {
			session.send(functionNum, envelope);
		}
	}

	/** The catalogue's address, answered to 90003. */
	public String catalogServer() {
		return "http://" + settings.ip + ":" + settings.catalog_port;
	}

	/** The QR code's text: {"message": base64 of {"ip","port","vercode","outer_net_identify","shopname"}}. */
	public static String qrText(Settings s) {
		JsonObject info = new JsonObject();
		info.addProperty("ip", s.ip);
		info.addProperty("port", s.port);
		info.addProperty("vercode", s.vercode);
		info.addProperty("outer_net_identify", s.outer_net_identify);
		info.addProperty("shopname", s.shopname);
		JsonObject qr = new JsonObject();
		qr.addProperty("message", Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8)));
		return qr.toString();
	}

	public String qrText() {
		return qrText(settings);
	}

	/** Listens on the settings' TCP port. */
	public void listen() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(settings.port));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					TcpSession session = new TcpSession(server.accept());
					sessions.add(session);
					Thread reader = new Thread(session::read, "box-session");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "box-accept");
		accept.setDaemon(true);
		accept.start();
		System.out.println("KTV box on tcp " + settings.port + ", code " + settings.vercode);
	}

	/** Closes every phone's link, as a box that restarts. */
	public void dropConnections() {
		for (BoxSession session : sessions) {
			session.close();
		}
		sessions.clear();
	}

	public void stop() throws IOException {
		server.close();
		dropConnections();
	}

	void addSession(BoxSession session) {
		sessions.add(session);
	}

	void removeSession(BoxSession session) {
		sessions.remove(session);
	}

	// ----- envelopes

	public static JsonObject envelope(int type, String function, JsonElement content) {
		JsonObject message = new JsonObject();
		message.addProperty("function", function);
		message.add("content", content == null ? new JsonObject() : content);
		JsonObject envelope = new JsonObject();
		envelope.addProperty("type", type);
		envelope.add("message", message);
		return envelope;
	}

	public static int type(JsonObject envelope) {
		return envelope.has("type") ? envelope.get("type").getAsInt() : 0;
	}

	public static JsonObject message(JsonObject envelope) {
		JsonElement message = envelope.get("message");
		if (message != null && message.isJsonPrimitive()) {
			message = JsonParser.parseString(message.getAsString());
		}
		return message != null && message.isJsonObject() ? message.getAsJsonObject() : new JsonObject();
	}

	public static String function(JsonObject envelope) {
		JsonElement function = message(envelope).get("function");
		return function == null || function.isJsonNull() ? "" : function.getAsString();
	}

	public static JsonObject content(JsonObject envelope) {
		JsonElement content = message(envelope).get("content");
		if (content != null && content.isJsonPrimitive()) {
			content = JsonParser.parseString(content.getAsString());
		}
		return content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
	}

	private static JsonObject error(int status, String error) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		reply.addProperty("error", error);
		return reply;
	}

	/** Checks the code of one envelope; null when it is this box's, else the error to answer. */
	JsonObject checkCode(JsonObject envelope) {
		String touid = envelope.has("touid") && !envelope.get("touid").isJsonNull() ? envelope.get("touid").getAsString() : "";
		if (touid.isEmpty()) {
			return error(ERR_CODE_NOT_EXIST, "包厢码不存在，请重新扫描");
		}
		if (!touid.equals(settings.vercode) && !touid.equals(settings.outer_net_identify)) {
			return error(ERR_CODE_WRONG, "包厢码错误，请重新扫描");
		}
		return null;
	}

	/** One envelope from a phone (packet 90001 or the relay's `forward`). */
	void receive(BoxSession session, String text) {
		JsonObject envelope;
		try {
			envelope = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			System.out.println("box: unreadable message " + text);
			return;
		}
		System.out.println("box <- " + session.deviceId() + " " + text);
		JsonObject error = checkCode(envelope);
		if (error != null) {
			session.reply(error);
			return;
		}
		if (type(envelope) == 2 && "start".equals(function(envelope))) {
			JsonObject content = content(envelope);
			session.userName = content.has("username") ? content.get("username").getAsString() : null;
			JsonObject shop = new JsonObject();
			shop.addProperty("shopname", settings.shopname);
			session.reply(envelope(2, "start", shop));
		}
		for (BoxFeature feature : features) {
			if (feature.handle(session, envelope)) {
				return;
			}
		}
	}

	// ----- TCP

	static byte[] packet(int functionNum, int retStatus, byte[] body) {
		ByteBuffer buffer = ByteBuffer.allocate(24 + body.length);
		buffer.putInt(17).putInt(100).putInt(functionNum).putInt(0xFFFF).putInt(body.length).putInt(retStatus).put(body);
		return buffer.array();
	}

	private final class TcpSession extends BoxSession {
		private final Socket socket;
		private volatile int deviceId;

		TcpSession(Socket socket) {
			super(KtvBox.this);
			this.socket = socket;
		}

		@Override
		public String deviceId() {
			return String.valueOf(deviceId);
		}

		@Override
		public void send(int functionNum, JsonObject envelope) {
			write(packet(functionNum, 2, envelope.toString().getBytes(StandardCharsets.UTF_8)));
		}

		private synchronized void write(byte[] bytes) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		@Override
		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}

		@Override
		public boolean isOpen() {
			return !socket.isClosed();
		}

		void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] head = new byte[24];
					in.readFully(head);
					ByteBuffer header = ByteBuffer.wrap(head);
					int functionNum = header.getInt(8);
					byte[] body = new byte[header.getInt(16)];
					deviceId = header.getInt(20);
					in.readFully(body);
					if (functionNum == FN_HEART) {
						write(packet(FN_HEART, 2, new byte[0]));
					} else if (functionNum == FN_INTRANET) {
						intranet();
					} else if (functionNum == FN_MESSAGE) {
						receive(this, new String(body, StandardCharsets.UTF_8));
					}
				}
			} catch (IOException e) {
				// the phone closed the link
			} finally {
				close();
				removeSession(this);
			}
		}

		/** Answers the catalogue's address to any phone in the room. */
		private void intranet() {
			JsonObject reply = new JsonObject();
			reply.addProperty("server", catalogServer());
			write(packet(FN_INTRANET, 2, reply.toString().getBytes(StandardCharsets.UTF_8)));
		}
	}
}
