package com.obsavo.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;
import com.obsavo.android.network.socket.CommonRequestUtil;
import com.obsavo.android.network.socket.KTVServerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.KtvBox;

/** The socket service's link to the box: TCP on Wi-Fi, the relay on mobile data, the box's error codes, reconnects. */
@RunWith(RobolectricTestRunner.class)
public class BoxLinkTest {

	private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
	private final Application app = RuntimeEnvironment.getApplication();
	private SocketInternetService service;
	private KtvBox.Settings box;

	@Before
	public void setUp() throws Exception {
		StandIns.ensureRunning();
		box = KtvBox.settings();
		// The helper left from an earlier test still holds that test's application and service, so
		// a new one must be made for this test.
		BoxBinding.forgetHelper();
		// Wi-Fi is active before binding, so the first link is TCP rather than the relay.
		BoxBinding.network(ConnectivityManager.TYPE_WIFI);
		startService();
	}

	/** Binds a new service, as the Experience tab does after a forced unbind. */
	private void startService() {
		service = BoxBinding.bindService();
		service.setHelperListener(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles msg once handleMessage returns, so a copy is queued for the
				// test thread to read later.
				messages.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void stopService() {
		BoxBinding.unbind(service);
	}

	private void switchNetwork(int type) {
		BoxBinding.network(type);
		// The service notices the network change only through this broadcast. AppHost.run(0) then
		// delivers it before the test goes on.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.run(0);
	}

	private void bind(String ip, int port, String vercode) {
		BoxBinding.connect(service, ip, port, vercode, box.outer_net_identify);
	}

	/** The next message of that kind whose text holds the given part, or null after 20 s. */
	private Message await(int what, String part) throws InterruptedException {
		// One deadline covers all the polls, so the whole wait stays at 20 s even while unmatched
		// messages keep arriving.
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		Message msg;
		while ((msg = messages.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
			// Unmatched messages are dropped, so the awaits in a test must follow the order in
			// which messages arrive.
			if (msg.what == what && (part == null || String.valueOf(msg.obj).contains(part))) {
				return msg;
			}
		}
		return null;
	}

	private static boolean eventually(BooleanSupplier condition) throws InterruptedException {
		// This checks at most 300 times, 100 ms apart, so it gives up after about 30 s; the last
		// check decides the result.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void wifiLinksOverTcpLearnsTheCatalogueAndCarriesMessages() throws Exception {
		bind(box.ip, box.port, box.vercode);
		assertNotNull(await(1000, null));
		assertNotNull(await(1002, "server"));
		String catalogue = "http://" + box.ip + ":" + box.catalog_port;
		assertTrue(eventually(() -> catalogue.equals(KTVServerInfo.getInstance().getIntranet_server())));
		assertTrue(service.isIntranetConnected());

		CommonRequestUtil.confirmConnectedKTVSTB(app);
		assertNotNull(await(1002, box.shopname));
	}

	@Test
	public void wrongOrUnknownCodeDisconnectsAndBroadcastsTheError() throws Exception {
		final List<Intent> errors = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				errors.add(intent);
			}
		}, new IntentFilter(SocketInternetService.MESSAGE_ERROR_BROADCAST));
		// These pair with codes by index: "stale-code" expects 11002 and the empty code expects
		// 31001.
		int[] statuses = { 11002, 31001 };
		String[] codes = { "stale-code", "" };
		for (int i = 0; i < codes.length; i++) {
			// The previous round's error disconnected the service and cleared KTVServerInfo, so
			// each later round binds a fresh service.
			if (i > 0) {
				stopService();
				startService();
			}
			bind(box.ip, box.port, codes[i]);
			assertNotNull(await(1000, null));
			CommonRequestUtil.confirmConnectedKTVSTB(app);
			assertNotNull(await(1002, String.valueOf(statuses[i])));
			// count is a final copy of i, so the lambda can use it; each round waits for exactly
			// one more broadcast.
			final int count = i + 1;
			assertTrue(AppHost.waitUntil(() -> errors.size() == count, 30000));
			Intent error = errors.get(i);
			assertEquals(statuses[i], error.getIntExtra("status", 0));
			assertTrue(error.getStringExtra("error").length() > 0);
			// A rejected code leaves no server info behind.
			assertNull(KTVServerInfo.getInstance());
		}
	}

	@Test
	public void networkChangeMovesTheLinkBetweenTcpAndRelay() throws Exception {
		bind(box.ip, box.port, box.vercode);
		assertNotNull(await(1000, null));
		assertTrue(eventually(service::isIntranetConnected));

		switchNetwork(ConnectivityManager.TYPE_MOBILE);
		assertNotNull(await(1003, null));
		// A non-null from_uid shows the link now runs through the relay.
		assertTrue(eventually(() -> KTVServerInfo.getInstance().getFrom_uid() != null));
		assertFalse(service.isIntranetConnected());
		CommonRequestUtil.confirmConnectedKTVSTB(app);
		assertNotNull(await(1002, box.shopname));

		// With no network at all the service still reports a change, and again when Wi-Fi comes
		// back.
		switchNetwork(-1);
		assertNotNull(await(1003, null));
		switchNetwork(ConnectivityManager.TYPE_WIFI);
		assertNotNull(await(1003, null));
		assertTrue(eventually(service::isIntranetConnected));
	}

	@Test
	public void lostLinkFallsBackToTheRelayThenReconnects() throws Exception {
		KtvBox.Settings settings = KtvBox.settings();
		// A separate box on its own port is used, so dropping its connections leaves the shared
		// box untouched.
		settings.port = 3057;
		KtvBox restarting = new KtvBox(settings);
		restarting.listen();
		try {
			bind(settings.ip, settings.port, settings.vercode);
			assertNotNull(await(1000, null));
			assertTrue(eventually(() -> restarting.sessions().size() == 1));
			// There is no relay id while the TCP link holds.
			assertNull(KTVServerInfo.getInstance().getFrom_uid());

			restarting.dropConnections();
			assertTrue(eventually(() -> KTVServerInfo.getInstance().getFrom_uid() != null));
			// After the fall-back, the service must open a single new TCP session to the same box.
			assertTrue(eventually(() -> restarting.sessions().size() == 1 && service.isIntranetConnected()));
		} finally {
			// The box is stopped even when an assertion fails, so its port is free for later
			// tests.
			restarting.stop();
		}
	}
}
