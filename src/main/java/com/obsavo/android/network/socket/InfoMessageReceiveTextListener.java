/*
 * Callback interface through which a received Packet is handed to a listener.
 */
package com.obsavo.android.network.socket;

public interface InfoMessageReceiveTextListener {
	public void onReceive(Packet packet);
}
