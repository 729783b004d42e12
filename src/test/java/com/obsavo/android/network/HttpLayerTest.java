package com.obsavo.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsavo.android.host.StandIns;
import com.obsavo.android.network.http.AsyncBaseRequest;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.RequestThreadPool;
import com.obsavo.android.network.http.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The http layer: a reply goes through parse() to onSuccess; a failed request or an unreadable reply to onFail. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

	/**
	 * Each run() takes its one result out, so the queue holds at most one at a time; add() throws
	 * IllegalStateException once all 4 places are full.
	 */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(4);

	@Before
	public void setUp() {
		StandIns.ensureRunning();
	}

	/**
	 * Sends one GET through the shared pool and waits up to 30 s. It returns parse()'s result, the
	 * boxed error code from onFail, or null when neither callback came in time.
	 */
	private Object run(String url, ParseCallback parse) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("versiontag", "0");
		RequestThreadPool.getInstance().execute(new AsyncHttpGet(url, params, parse, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				results.add(result);
			}

			@Override
			public void onFail(int errCode) {
				results.add(errCode);
			}
		}));
		return results.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void replyIsParsedThenHandedToOnSuccess() throws Exception {
		Object result = run("http://testapi.ktv.example/systeminfo/v3", new ParseCallback() {
			@Override
			public Object parse(String response) {
				return "parsed:" + response;
			}
		});
		// The message shows the actual result on failure. The "{" proves that parse() got the raw
		// reply body.
		assertTrue(String.valueOf(result), String.valueOf(result).startsWith("parsed:{"));
		assertTrue(String.valueOf(result).contains("android_apk"));
	}

	@Test
	public void failuresGoToOnFail() throws Exception {
		ParseCallback echo = new ParseCallback() {
			@Override
			public Object parse(String response) {
				return response;
			}
		};
		// The 404 is boxed to Integer and compared with the boxed errCode by equals. A null from a
		// timeout fails the check too.
		assertEquals(404, run("http://testapi.ktv.example/no/such/endpoint", echo));
		// The test expects port 1 to refuse the connection, so there is no HTTP status and the
		// code is ERR_NETWORK.
		assertEquals(AsyncBaseRequest.ERR_NETWORK, run("http://testapi.ktv.example:1/systeminfo/v3", echo));
		// An exception thrown inside parse() must come out as ERR_PARSE through onFail, not end
		// the request silently.
		assertEquals(AsyncBaseRequest.ERR_PARSE, run("http://testapi.ktv.example/systeminfo/v3", new ParseCallback() {
			@Override
			public Object parse(String response) {
				throw new IllegalStateException("unreadable");
			}
		}));
	}
}
