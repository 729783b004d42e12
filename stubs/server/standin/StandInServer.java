/*
 * Stand-in for the app's servers (stubs/server): the app's HTTP API on every host name that the code names, their
 * static images and pages, and, in the classes beside this one, the KTV box and its relay. It does the real work on
 * data that it keeps in memory, seeded from stubs/server/data. The app's URLs stay as they are: stubs/hosts points
 * their host names at this machine (-Djdk.net.hosts.file), and https is served with the certificate that the build
 * makes (target/standin.jks). Run: java -cp <test classes>:<gson> standin.StandInServer
 * Settings (system properties): standin.keystore, standin.storepass, standin.http.port (80), standin.https.port (443).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	private static final class Entry {
		final String method;
		final Pattern path;
		final Http.Route route;

		Entry(String method, Pattern path, Http.Route route) {
			this.method = method;
			this.path = path;
			this.route = route;
		}
	}

	private final List<Entry> routes = new ArrayList<>();

	/** Adds a route; method null takes any method. The path pattern must match the whole path. */
	public void route(String method, String pathRegex, Http.Route route) {
		routes.add(new Entry(method, Pattern.compile(pathRegex), route));
	}

	/** A file of the seed data, stubs/server/data/<name>, or the folder that standin.data names. */
	public static String data(String name) throws IOException {
		Path dir = Path.of(System.getProperty("standin.data", "stubs/server/data"));
		return Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		AppApi.register(server);
		Images.register(server);
		FindApi.register(server);
		UserApi.register(server);
		ShopApi.register(server);
		KtvBox box = KtvBox.start();
		BoxSongs.register(box);
		BoxGames.register(server, box);
		server.start();
	}

	private void start() throws Exception {
		String keystore = System.getProperty("standin.keystore");
		if (keystore != null) {
			char[] pass = System.getProperty("standin.storepass", "standin").toCharArray();
			KeyStore store = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				store.load(in, pass);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("standin.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this::serve);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
		// plain http last: the tests wait for its port
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("standin.http.port", 80)), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("stand-in server ready");
	}

	/** Package-private: the KTV box's song catalogue (BoxSongs) serves its own port with it. */
	void serve(HttpExchange exchange) throws IOException {
		Http.Reply reply;
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		try {
			Http.Request request = new Http.Request(method, exchange.getRequestHeaders().getFirst("Host"), path,
					exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
					exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestBody());
			// like a server that takes credentials over https only: a Basic header over plain http is refused
			reply = request.user != null && !(exchange instanceof HttpsExchange)
					? new Http.Reply(403, "text/plain", new byte[0]) : dispatch(request);
			System.out.println(method + " " + request.host + path + " " + request.params().keySet() + " -> " + reply.status);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Http.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	Http.Reply dispatch(Http.Request request) throws Exception {
		for (Entry entry : routes) {
			if ((entry.method == null || entry.method.equals(request.method)) && entry.path.matcher(request.path).matches()) {
				return entry.route.handle(request);
			}
		}
		return Http.Reply.notFound();
	}
}
