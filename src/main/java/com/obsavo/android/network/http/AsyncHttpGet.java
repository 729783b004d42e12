package com.obsavo.android.network.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * GET 请求，参数拼接在 url 之后
 */
public class AsyncHttpGet extends AsyncBaseRequest {

	private final URL mRequestUrl;

	public AsyncHttpGet(String url, HashMap<String, String> parameters, ParseCallback parseCallback,
			ResultCallback resultCallback) throws IOException {
		super(url, parameters, parseCallback, resultCallback);
		// Parameters are fixed into the URL here, so later map changes are not sent.
		String query = encodeParameters();
		// A URL that already has a query gets '&': "a?x=1" with y=2 gives "a?x=1&y=2".
		mRequestUrl = new URL(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
	}

	@Override
	protected HttpURLConnection openRequest() throws IOException {
		HttpURLConnection conn = openConnection(mRequestUrl.toString());
		conn.setRequestMethod("GET");
		return conn;
	}
}
