/*
 * Part of the KTV box stand-in (stubs/server, see KtvBox): one feature of the box, offered every message that a
 * phone sends it.
 */
package standin;

import com.google.gson.JsonObject;

public interface BoxFeature {

	/**
	 * Takes one envelope from a phone ({"touid","fromuid"?,"type":int,"message":{"function","content"}}) after the box
	 * has checked its code. Returns true when this feature took it; the box then offers it to no other feature.
	 * Runs on the session's reader thread: answer with session.reply / session.send, or box.sendAll.
	 */
	boolean handle(BoxSession session, JsonObject envelope);
}
