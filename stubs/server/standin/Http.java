/*
 * Part of the stand-in server (stubs/server): the request and reply of its small HTTP layer.
 */
package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Http {

	public static final Gson GSON = new Gson();

	private Http() {
	}

	/** One route: answers a request whose path matched its pattern. */
	public interface Route {
		Reply handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, String> form = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		/** The user name and session password of an HTTP Basic header, or null. */
		public final String user;
		public final String password;

		Request(String method, String host, String path, String rawQuery, String contentType, String authorization,
				InputStream body) throws IOException {
			this.method = method;
			this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			this.path = path;
			this.query = decodeForm(rawQuery);
			String[] basic = decodeBasic(authorization);
			this.user = basic == null ? null : basic[0];
			this.password = basic == null ? null : basic[1];
			byte[] bytes = body.readAllBytes();
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				readMultipart(bytes, contentType.replaceFirst(".*boundary=", ""));
			} else if (bytes.length > 0) {
				form.putAll(decodeForm(new String(bytes, StandardCharsets.UTF_8)));
			}
		}

		/** A form value, else a query value, else null. */
		public String param(String name) {
			return form.containsKey(name) ? form.get(name) : query.get(name);
		}

		public String param(String name, String fallback) {
			String value = param(name);
			return value == null ? fallback : value;
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(param(name));
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		/** Every form and query parameter, the form's last. */
		public Map<String, String> params() {
			Map<String, String> all = new LinkedHashMap<>(query);
			all.putAll(form);
			return all;
		}

		private void readMultipart(byte[] bytes, String boundary) {
			String text = new String(bytes, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String value = part.substring(split + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				String name = head.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
				byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					files.put(name, raw);
				} else {
					form.put(name, new String(raw, StandardCharsets.UTF_8));
				}
			}
		}
	}

	public static final class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		/** 200 with the JSON form of a map, a list or a JSON text as it is. */
		public static Reply json(Object value) {
			String text = value instanceof String ? (String) value : GSON.toJson(value);
			return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** The app reads errors from the body: 200 with {"error": message}. */
		public static Reply error(String message) {
			Map<String, Object> body = new HashMap<>();
			body.put("error", message);
			return json(body);
		}

		public static Reply html(String page) {
			return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply bytes(String type, byte[] body) {
			return new Reply(200, type, body);
		}

		public static Reply notFound() {
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	public static Map<String, String> decodeForm(String text) {
		Map<String, String> values = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	private static String[] decodeBasic(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? new String[] { pair, "" } : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
