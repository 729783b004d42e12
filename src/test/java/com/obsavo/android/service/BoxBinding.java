package com.obsavo.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obsavo.android.host.AppHost;
import com.obsavo.android.network.socket.KTVServerInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The tests' link from the app's socket service to a box, made as the Experience tab makes it. */
public final class BoxBinding {

	private BoxBinding() {
	}

	/** Makes a network of that ConnectivityManager type the active one; -1 leaves none. */
	public static void network(int type) {
		// The arguments are the detailed state, the ConnectivityManager type, subtype 0, available
		// and the state. A null leaves no active network.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/** Forgets the helper of an earlier test: it outlives that test's application. */
	public static void forgetHelper() {
		// The field is found by name at run time, so renaming "instance" in
		// SocketInternetServiceHelper breaks this only when the tests run.
		ReflectionHelpers.setStaticField(SocketInternetServiceHelper.class, "instance", null);
	}

	/** Binds the service through the app's helper and returns it. */
	public static SocketInternetService bindService() {
		SocketInternetServiceHelper.getInstance(AppHost.app()).startService();
		AppHost.run(0);
		return SocketInternetServiceHelper.getInstance(AppHost.app()).mSocketService;
	}

	/** Hands the service a box's address and codes, as a scanned QR code does, and connects. */
	public static void connect(SocketInternetService service, String ip, int port, String vercode, String outerId) {
		// connect() takes no address, so the box's address, code and outer id must be in
		// KTVServerInfo before it is called.
		KTVServerInfo.createInstance(ip, port, vercode);
		KTVServerInfo.getInstance().setOuter_net_identify(outerId);
		service.connect();
	}

	/** Disconnects the service and unbinds it. */
	public static void unbind(SocketInternetService service) {
		// The service disconnects first, so the socket is closed before the service is stopped.
		service.disConnect();
		SocketInternetServiceHelper.getInstance(AppHost.app()).stopService();
	}
}
