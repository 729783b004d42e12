/*
 * Part of the KTV box stand-in (stubs/server, see KtvBox): one phone linked to the box, over the room's TCP or
 * through the relay.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BoxSession {

	public final KtvBox box;

	/** Per-phone state that features keep, under keys of their own (e.g. "songs.user", "game342.ready"). */
	public final Map<String, Object> attributes = new ConcurrentHashMap<>();

	/** The user name that the phone's `start` message gave, else null. */
	public volatile String userName;

	protected BoxSession(KtvBox box) {
		this.box = box;
	}

	/** The phone's device id: its packets' header retStatus over TCP, its relay id over the relay. */
	public abstract String deviceId();

	/**
	 * Sends an envelope to this phone: over TCP as a packet of that function number (KtvBox.FN_MESSAGE for answers,
	 * KtvBox.FN_SONG_LIST for the queue pushes `list`/`singed`), through the relay as a `message` event (the number
	 * is not used there). A closed link drops it.
	 */
	public abstract void send(int functionNum, JsonObject envelope);

	/** Sends an answer, packet 90001 over TCP. */
	public void reply(JsonObject envelope) {
		send(KtvBox.FN_MESSAGE, envelope);
	}

	public abstract void close();

	public abstract boolean isOpen();
}
