/*
 * Stand-in for the socket.io client library that the app was built with (no registry serves it), with just the
 * members that SocketInternetService calls. It talks to the relay stand-in (stubs/server) over TCP, one JSON object
 * per line:
 *   client -> relay  {"event":"<name>","args":[...],"ack":<id, only when an IOAcknowledge is given>}
 *   relay -> client  {"event":"<name>","args":[...]}   or   {"ack":<id>,"args":[...]}
 * The address of the URL passed to connect is used unless the setting socketio.relay (a system property,
 * "host:port") points the code's fixed address at another one, e.g. at this machine.
 */
package socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class SocketIO {

	private static final int CONNECT_TIMEOUT = 5000;

	private final Map<Integer, IOAcknowledge> mAcks = new ConcurrentHashMap<Integer, IOAcknowledge>();
	private final AtomicInteger mNextAck = new AtomicInteger(1);

	private volatile Socket mSocket;
	private volatile boolean mConnected;
	private IOCallback mCallback;

	/** Kept for the relay's https form; this stand-in speaks plain TCP. */
	public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
	}

	public void connect(String url, IOCallback callback) throws MalformedURLException {
		// Only host and port are used here; socket.io also uses the URL's scheme and path for its
		// handshake.
		URL parsed = new URL(url);
		String host = parsed.getHost();
		int port = parsed.getPort() < 0 ? parsed.getDefaultPort() : parsed.getPort();
		String relay = System.getProperty("socketio.relay");
		if (relay != null && relay.contains(":")) {
			host = relay.substring(0, relay.lastIndexOf(':'));
			port = Integer.parseInt(relay.substring(relay.lastIndexOf(':') + 1));
		}
		mCallback = callback;
		final InetSocketAddress address = new InetSocketAddress(host, port);
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read(address);
			}
		}, "SocketIO");
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		Socket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	public void emit(String event, IOAcknowledge ack, Object... args) {
		JSONObject line = new JSONObject();
		try {
			line.put("event", event);
			JSONArray array = new JSONArray();
			for (Object arg : args) {
				array.put(arg);
			}
			line.put("args", array);
			if (ack != null) {
				int id = mNextAck.getAndIncrement();
				mAcks.put(id, ack);
				line.put("ack", id);
			}
			write(line.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			mCallback.onError(new SocketIOException("emit " + event, e));
		}
	}

	private synchronized void write(String line) throws IOException {
		Socket socket = mSocket;
		if (socket == null || !mConnected) {
			throw new IOException("not connected");
		}
		OutputStream out = socket.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private void read(InetSocketAddress address) {
		Socket socket = new Socket();
		try {
			socket.connect(address, CONNECT_TIMEOUT);
		} catch (IOException e) {
			mCallback.onError(new SocketIOException("connect " + address, e));
			return;
		}
		mSocket = socket;
		mConnected = true;
		mCallback.onConnect();
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				dispatch(new JSONObject(line));
			}
		} catch (IOException e) {
			// the relay closed the connection, or disconnect() did
		} catch (JSONException e) {
			mCallback.onError(new SocketIOException("unreadable message", e));
		} finally {
			mConnected = false;
			disconnect();
			mCallback.onDisconnect();
		}
	}

	private void dispatch(JSONObject line) throws JSONException {
		JSONArray array = line.optJSONArray("args");
		Object[] args = new Object[array == null ? 0 : array.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = array.get(i);
		}
		if (line.has("ack")) {
			IOAcknowledge ack = mAcks.remove(line.getInt("ack"));
			if (ack != null) {
				ack.ack(args);
			}
			return;
		}
		// Events never carry an acknowledgement here; socket.io passes one when the server asks
		// for it.
		mCallback.on(line.getString("event"), null, args);
	}
}
