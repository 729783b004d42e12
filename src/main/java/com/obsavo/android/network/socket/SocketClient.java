package com.obsavo.android.network.socket;

import com.obsavo.android.common.util.MyLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与点唱机的内网 TCP 连接：按包收发（见 {@link Packet}、{@link HeartPacket}）
 */
public class SocketClient {

	private static final int CONNECT_TIMEOUT = 5000;

	private Socket socket;

	protected OutputStream ops;

	private DataInputStream ips;

	public boolean connect(String host, int port) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			// The fields are set only after connect succeeds, so a failed attempt leaves them as
			// they were.
			socket = s;
			ops = s.getOutputStream();
			ips = new DataInputStream(s.getInputStream());
			return true;
		} catch (IOException e) {
			MyLog.e(SocketClient.class, "connect " + host + ":" + port + " " + e);
			return false;
		} catch (IllegalArgumentException e) {
			MyLog.e(SocketClient.class, "connect " + host + ":" + port + " " + e);
			return false;
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public boolean isClosed() {
		return socket == null || socket.isClosed();
	}

	public void disConnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				MyLog.e(SocketClient.class, "disConnect " + e);
			}
		}
	}

	/**
	 * 阻塞读取一个包：功能号 11 为 {@link HeartPacket}，其他为 {@link Packet}；连接断开时返回 null 并关闭连接
	 */
	public Object receiveOnePacket() {
		try {
			byte[] headBytes = new byte[24];
			ips.readFully(headBytes);
			HeartPacketHead head = new HeartPacketHead();
			head.setPacketHeadParam(headBytes);
			// packetSize comes from the peer. The body is read in full even for a heartbeat, so
			// the next read starts at the next head.
			byte[] body = new byte[head.getPacketSize()];
			ips.readFully(body);
			if (head.getFunctionNum() == HeartPacket.FUNCTION_NUM) {
				return new HeartPacket();
			}
			Packet packet = new Packet();
			packet.setPacketFunctionNum(head.getFunctionNum());
			packet.setPacketContentData(body);
			return packet;
		} catch (IOException e) {
			MyLog.e(SocketClient.class, "receiveOnePacket " + e);
			// Any read error, EOF included, closes the socket, so isConnected turns false and send
			// stops writing.
			disConnect();
			return null;
		}
	}

	public boolean sendOnePacket(Packet packet) {
		return send(packet.getByteStream());
	}

	public boolean sendOneHeartPacket(HeartPacket packet) {
		return send(packet.getByteStream());
	}

	/**
	 * Synchronized so that packets sent from different threads do not interleave their bytes on
	 * the stream.
	 */
	private synchronized boolean send(byte[] bytes) {
		if (!isConnected()) {
			return false;
		}
		try {
			ops.write(bytes);
			ops.flush();
			return true;
		} catch (IOException e) {
			MyLog.e(SocketClient.class, "send " + e);
			disConnect();
			return false;
		}
	}
}
