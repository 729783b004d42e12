package com.obsavo.android.network.socket;

import java.nio.charset.StandardCharsets;

/**
 * 数据包：24 字节包头（见 {@link HeartPacketHead}）之后是 UTF-8 编码的 JSON 文本，包头的 packetSize 为其字节数
 */
public class Packet {

	private int packetFunctionNum;
	private byte[] packetContentData = new byte[0];

	public int getPacketFunctionNum() {
		return packetFunctionNum;
	}

	public void setPacketFunctionNum(int functionNum) {
		packetFunctionNum = functionNum;
	}

	public void setPacketContentData(String content) {
		// Null becomes an empty body, so the packet is a head only, with packetSize 0.
		packetContentData = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}

	public void setPacketContentData(byte[] content) {
		// Kept as given, not copied; a null here makes getByteStream and
		// getPacketContentDataString throw.
		packetContentData = content;
	}

	public String getPacketContentDataString() {
		return new String(packetContentData, StandardCharsets.UTF_8);
	}

	/**
	 * 包头和包体
	 */
	public byte[] getByteStream() {
		HeartPacketHead head = new HeartPacketHead();
		head.setFunctionNum(packetFunctionNum);
		head.setPacketSize(packetContentData.length);
		// The 24-byte head comes first, then the body. For example, a 10-byte UTF-8 body gives a
		// 34-byte stream with packetSize 10.
		byte[] bytes = new byte[24 + packetContentData.length];
		System.arraycopy(head.getByteStream(), 0, bytes, 0, 24);
		System.arraycopy(packetContentData, 0, bytes, 24, packetContentData.length);
		return bytes;
	}
}
