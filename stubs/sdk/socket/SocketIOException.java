/*
 * Stand-in for the socket.io client library (no registry serves it): the error handed to IOCallback.onError.
 */
package socket;

public class SocketIOException extends Exception {

	public SocketIOException(String message) {
		super(message);
	}

	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
