package com.obsavo.android.network.socket;

/**
 * 心跳包：只有包头，功能号 11，包体大小 0
 */
public class HeartPacket {

	public static final int FUNCTION_NUM = 11;

	private final HeartPacketHead head = new HeartPacketHead();

	public byte[] getByteStream() {
		// The clone keeps callers from writing into the array the head returned.
		return head.getByteStream().clone();
	}
}
