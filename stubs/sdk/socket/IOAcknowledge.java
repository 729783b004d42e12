/*
 * Stand-in for the socket.io client library (no registry serves it): the acknowledgement callback of an emit.
 */
package socket;

public interface IOAcknowledge {

	void ack(Object... args);
}
