/*
 * Holds the six 32-bit fields of a fixed 24-byte heartbeat packet header and converts them to and
 * from raw bytes. getByteStream writes each field most significant byte first at offsets 0, 4, 8,
 * 12, 16 and 20, and setPacketHeadParam reads the same offsets back through
 * DataTypeConversionUtil.bytes2int. Initial values come from literals and from
 * PacketHeadDefaultParam.
 */
package com.obsavo.android.network.socket;

import com.obsavo.android.common.util.DataTypeConversionUtil;

public class HeartPacketHead {
	private int signature = 17;
	private int protocol = 100;
	private int functionNum = 11;
	private int reserved = PacketHeadDefaultParam.pin;
	/**
	 * Starts at zero, so a header serialized without calling setPacketSize announces an empty
	 * body.
	 */
	private int packetSize = 0;// 数据包体大小
	/**
	 * Shares the one value PacketHeadDefaultParam picks at class load, so every header in a
	 * process starts with the same status.
	 */
	private int retStatus = PacketHeadDefaultParam.defaultRetStatus;
	/**
	 * One buffer per instance: getByteStream overwrites and returns this same array, so later
	 * calls change bytes a caller already holds.
	 */
	private byte[] bytes = new byte[24];

	public void setSignature(int _signature) {
		signature = _signature;
	}

	public int getSignature() {
		return signature;
	}

	public void setProtocol(int _protocol) {
		this.protocol = _protocol;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setFunctionNum(int _functionNum) {
		this.functionNum = _functionNum;
	}

	public int getFunctionNum() {
		return functionNum;
	}

	public void setReserved(int _reserved) {
		this.reserved = _reserved;
	}

	public int getReserved() {
		return reserved;
	}

	public void setPacketSize(int _packetSize) {
		this.packetSize = _packetSize;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public void setRetStatus(int _retStatus) {
		this.retStatus = _retStatus;
	}

	public int getRetStatus() {
		return retStatus;
	}

	/**
	 * Example: signature 17 (0x11) yields 00 00 00 11 at offsets 0 to 3, and protocol 100 yields
	 * 00 00 00 64 at 4 to 7. The top-byte shift is arithmetic, but the byte cast keeps only the
	 * low 8 bits, so negative values still encode correctly.
	 */
	public byte[] getByteStream() {
		bytes[3] = (byte) (signature & 0xff);
		bytes[2] = (byte) ((signature & 0xff00) >> 8);
		bytes[1] = (byte) ((signature & 0xff0000) >> 16);
		bytes[0] = (byte) ((signature & 0xff000000) >> 24);
		bytes[7] = (byte) (protocol & 0xff);
		bytes[6] = (byte) ((protocol & 0xff00) >> 8);
		bytes[5] = (byte) ((protocol & 0xff0000) >> 16);
		bytes[4] = (byte) ((protocol & 0xff000000) >> 24);
		bytes[11] = (byte) (functionNum & 0xff);
		bytes[10] = (byte) ((functionNum & 0xff00) >> 8);
		bytes[9] = (byte) ((functionNum & 0xff0000) >> 16);
		bytes[8] = (byte) ((functionNum & 0xff000000) >> 24);
		bytes[15] = (byte) (reserved & 0xff);
		bytes[14] = (byte) ((reserved & 0xff00) >> 8);
		bytes[13] = (byte) ((reserved & 0xff0000) >> 16);
		bytes[12] = (byte) ((reserved & 0xff000000) >> 24);
		bytes[19] = (byte) (packetSize & 0xff);
		bytes[18] = (byte) ((packetSize & 0xff00) >> 8);
		bytes[17] = (byte) ((packetSize & 0xff0000) >> 16);
		bytes[16] = (byte) ((packetSize & 0xff000000) >> 24);
		bytes[23] = (byte) (retStatus & 0xff);
		bytes[22] = (byte) ((retStatus & 0xff00) >> 8);
		bytes[21] = (byte) ((retStatus & 0xff0000) >> 16);
		bytes[20] = (byte) ((retStatus & 0xff000000) >> 24);
		return bytes;
	}

	
	/**
	 * byteStream must hold at least 24 bytes from index 0, and the offsets must stay in step with
	 * getByteStream for a round trip to return the same values.
	 */
	public void setPacketHeadParam(byte[] byteStream){
		setSignature(DataTypeConversionUtil.bytes2int(byteStream, 0));
		setProtocol(DataTypeConversionUtil.bytes2int(byteStream, 4));
		setFunctionNum(DataTypeConversionUtil.bytes2int(byteStream, 8));
		setReserved(DataTypeConversionUtil.bytes2int(byteStream, 12));
		setPacketSize(DataTypeConversionUtil.bytes2int(byteStream, 16));
		setRetStatus(DataTypeConversionUtil.bytes2int(byteStream, 20));
	}
	
	
}
