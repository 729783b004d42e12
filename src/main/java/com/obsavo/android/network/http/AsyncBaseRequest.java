package com.obsavo.android.network.http;

import android.util.Base64;

import com.obsavo.android.common.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步 http 请求的基类：在线程池中执行，请求完成后把返回内容交给 {@link ParseCallback}，解析结果交给
 * {@link ResultCallback#onSuccess(Object)}；请求失败时调用 {@link ResultCallback#onFail(int)}
 */
public abstract class AsyncBaseRequest implements Runnable {

	/**
	 * Negative codes keep these apart from the HTTP status codes that onFail also receives.
	 */
	public static final int ERR_NETWORK = -1;
	public static final int ERR_PARSE = -2;

	protected static final int CONNECT_TIMEOUT = 10 * 1000;
	protected static final int READ_TIMEOUT = 30 * 1000;
	protected static final String CHARSET = "UTF-8";

	protected final String mUrl;
	protected final HashMap<String, String> mParameters;
	private final ParseCallback mParseCallback;
	private final ResultCallback mResultCallback;

	protected HttpURLConnection mRequestConn;
	/**
	 * Set from other threads, so reads on the pool thread see it.
	 */
	private volatile boolean mInterrupted;
	private String mAuthorization;

	protected AsyncBaseRequest(String url, HashMap<String, String> parameters, ParseCallback parseCallback,
			ResultCallback resultCallback) {
		mUrl = url;
		// A null map becomes empty, so encoding needs no null check.
		mParameters = parameters == null ? new HashMap<String, String>() : parameters;
		mParseCallback = parseCallback;
		mResultCallback = resultCallback;
	}

	/**
	 * 打开连接并发出请求
	 */
	protected abstract HttpURLConnection openRequest() throws IOException;

	/**
	 * 需要验证的接口带上用户名和会话密码（HTTP Basic）
	 */
	public void setUserData(String username, String sessionPassword) {
		if (username == null || username.length() == 0) {
			mAuthorization = null;
			return;
		}
		// A null password becomes "user:". NO_WRAP keeps newlines out of the header value.
		String pair = username + ":" + (sessionPassword == null ? "" : sessionPassword);
		try {
			mAuthorization = "Basic " + Base64.encodeToString(pair.getBytes(CHARSET), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			mAuthorization = null;
		}
	}

	public void setInterrupted(boolean interrupted) {
		mInterrupted = interrupted;
	}

	public HttpURLConnection getRequestConn() {
		return mRequestConn;
	}

	@Override
	public void run() {
		String response;
		try {
			mRequestConn = openRequest();
			int code = mRequestConn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				MyLog.e(getClass(), mUrl + " response code:" + code);
				// A status other than 200 is passed to onFail unchanged.
				fail(code);
				return;
			}
			response = readBody(mRequestConn.getInputStream());
		} catch (IOException e) {
			MyLog.e(getClass(), mUrl + " " + e);
			fail(ERR_NETWORK);
			return;
		} finally {
			// Runs after the body is fully read, so disconnecting does not lose the response.
			if (mRequestConn != null) {
				mRequestConn.disconnect();
			}
		}
		// Checked after the network step and again after parsing. Once interrupted, no callback
		// runs.
		if (mInterrupted) {
			return;
		}
		Object result;
		try {
			// With no parser, the raw string is the result.
			result = mParseCallback == null ? response : mParseCallback.parse(response);
		} catch (RuntimeException e) {
			MyLog.e(getClass(), mUrl + " parse " + e);
			fail(ERR_PARSE);
			return;
		}
		if (!mInterrupted && mResultCallback != null) {
			mResultCallback.onSuccess(result);
		}
	}

	private void fail(int errCode) {
		if (!mInterrupted && mResultCallback != null) {
			mResultCallback.onFail(errCode);
		}
	}

	protected HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		if (mAuthorization != null) {
			conn.setRequestProperty("Authorization", mAuthorization);
		}
		return conn;
	}

	/**
	 * k1=v1&k2=v2，值以 UTF-8 编码
	 */
	protected String encodeParameters() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mParameters.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are both encoded, and a null value gives "k=". Order follows HashMap
			// iteration.
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
		}
		return sb.toString();
	}

	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
