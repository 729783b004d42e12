/*
 * Stand-in for the socket.io client library that the app was built with (no registry serves it): the callback
 * interface, with the members that SocketInternetService implements.
 */
package socket;

import org.json.JSONObject;

public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
