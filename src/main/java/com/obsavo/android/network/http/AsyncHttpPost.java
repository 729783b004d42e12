package com.obsavo.android.network.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST 请求：表单（application/x-www-form-urlencoded），有文件时为 multipart/form-data
 */
public class AsyncHttpPost extends AsyncBaseRequest {

	/**
	 * The boundary must not occur inside any part's content.
	 */
	private static final String BOUNDARY = "----ObsavoFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Keeps files in the order added. The same name replaces the earlier file.
	 */
	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	public AsyncHttpPost(String url, HashMap<String, String> parameters, ParseCallback parseCallback,
			ResultCallback resultCallback) {
		super(url, parameters, parseCallback, resultCallback);
	}

	public void addFileParameter(String name, File file) {
		mFiles.put(name, file);
	}

	@Override
	protected HttpURLConnection openRequest() throws IOException {
		HttpURLConnection conn = openConnection(mUrl);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (mFiles.isEmpty()) {
			byte[] body = encodeParameters().getBytes(CHARSET);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The body size is known, so Content-Length is sent up front.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		} else {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Chunked because the file sizes are not summed beforehand. 0 selects the default
			// chunk size.
			conn.setChunkedStreamingMode(0);
			OutputStream out = conn.getOutputStream();
			writeMultipart(out);
			out.close();
		}
		return conn;
	}

	private void writeMultipart(OutputStream out) throws IOException {
		// Text fields come first, then files, then the closing boundary ending in "--".
		for (Map.Entry<String, String> entry : mParameters.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes(CHARSET));
		}
		for (Map.Entry<String, File> entry : mFiles.entrySet()) {
			File file = entry.getValue();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// CRLF ends the file part before the next boundary.
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
	}
}
