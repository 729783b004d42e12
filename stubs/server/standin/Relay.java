/*
 * Stand-in for the socket.io relay between phones and KTV boxes (stubs/server), a server that commands other
 * machines: a plain stand-in, in the wire form of the socket.io client stand-in (stubs/sdk/socket): one JSON object a
 * line, {"event","args":[...],"ack"?} from the phone, {"event","args"} or {"ack","args"} back.
 *  - `getid` -> `send id` {"id":"<phone id>"};
 *  - `forward` {envelope} -> the box whose outer_net_identify is the envelope's touid (KtvBox); none -> `error`;
 *  - the box's messages to the phone -> `message` {envelope}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Relay {

	private final Map<String, KtvBox> boxes = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final ServerSocket server;

	private Relay(ServerSocket server) {
		this.server = server;
	}

	public static Relay start(int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		Relay relay = new Relay(server);
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Phone phone = relay.new Phone(server.accept());
					Thread reader = new Thread(phone::read, "relay-phone");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "relay-accept");
		accept.setDaemon(true);
		accept.start();
		System.out.println("relay on tcp " + port);
		return relay;
	}

	/** Routes the envelopes addressed to this box's outer id to it. */
	public void add(KtvBox box) {
		boxes.put(box.settings.outer_net_identify, box);
	}

	/** One phone linked to the relay; to a box, a BoxSession. */
	private final class Phone {
		private final Socket socket;
		private final String id = "phone-" + nextId.getAndIncrement();
		private final Map<KtvBox, BoxSession> sessions = new ConcurrentHashMap<>();

		Phone(Socket socket) {
			this.socket = socket;
		}

		void read() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					JsonObject frame;
					try {
						frame = JsonParser.parseString(line).getAsJsonObject();
					} catch (RuntimeException e) {
						continue;
					}
					handle(frame);
				}
			} catch (IOException e) {
				// the phone left
			} finally {
				close();
			}
		}

		private void handle(JsonObject frame) {
			String event = frame.has("event") ? frame.get("event").getAsString() : "";
			JsonArray args = frame.has("args") ? frame.getAsJsonArray("args") : new JsonArray();
			JsonObject ok = new JsonObject();
			ok.addProperty("status", 0);
			if ("getid".equals(event)) {
				JsonObject id = new JsonObject();
				id.addProperty("id", this.id);
				emit("send id", id);
			} else if ("forward".equals(event) && args.size() > 0) {
				JsonElement arg = args.get(0);
				JsonObject envelope = arg.isJsonPrimitive() ? JsonParser.parseString(arg.getAsString()).getAsJsonObject()
						: arg.getAsJsonObject();
				String touid = envelope.has("touid") ? envelope.get("touid").getAsString() : "";
				KtvBox box = boxes.get(touid);
				if (box == null) {
					JsonObject error = new JsonObject();
					error.addProperty("error", "no box " + touid);
					emit("error", error);
					ok.addProperty("status", KtvBox.ERR_CODE_NOT_EXIST);
				} else {
					box.receive(sessions.computeIfAbsent(box, this::session), envelope.toString());
				}
			}
			if (frame.has("ack")) {
				JsonObject ack = new JsonObject();
				ack.add("ack", frame.get("ack"));
				JsonArray ackArgs = new JsonArray();
				ackArgs.add(ok);
				ack.add("args", ackArgs);
				write(ack);
			}
		}

		private BoxSession session(KtvBox box) {
			BoxSession session = new BoxSession(box) {
				@Override
				public String deviceId() {
					return id;
				}

				@Override
				public void send(int functionNum, JsonObject envelope) {
					emit("message", envelope);
				}

				@Override
				public void close() {
					Phone.this.close();
				}

				@Override
				public boolean isOpen() {
					return !socket.isClosed();
				}
			};
			box.addSession(session);
			return session;
		}

		private void emit(String event, JsonObject arg) {
			JsonObject frame = new JsonObject();
			frame.addProperty("event", event);
			JsonArray args = new JsonArray();
			args.add(arg);
			frame.add("args", args);
			write(frame);
		}

		private synchronized void write(JsonObject frame) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
			for (Map.Entry<KtvBox, BoxSession> entry : sessions.entrySet()) {
				entry.getKey().removeSession(entry.getValue());
			}
		}
	}
}
