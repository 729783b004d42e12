package com.obsavo.android.network.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsavo.android.host.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import standin.KtvBox;

/** Packets to and from the box: 24-byte big-endian header, body sized in UTF-8 bytes; heartbeat answered by one. */
@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {

	@Test
	public void packetsAndHeartbeatsCrossBothWays() throws Exception {
		Packet packet = new Packet();
		packet.setPacketFunctionNum(90001);
		// This is 10 characters but 14 UTF-8 bytes: 8 ASCII bytes plus 3 bytes for each of the two
		// Chinese characters. A body length counted in characters would give 10 here.
		packet.setPacketContentData("{\"a\":\"点歌\"}");
		byte[] bytes = packet.getByteStream();
		assertEquals(24 + 14, bytes.length);
		// ByteBuffer reads big-endian by default, matching the header. Offset 8 holds the function
		// number and offset 16 the body length.
		ByteBuffer head = ByteBuffer.wrap(bytes);
		assertEquals(17, head.getInt(0));
		assertEquals(90001, head.getInt(8));
		assertEquals(14, head.getInt(16));

		StandIns.ensureRunning();
		KtvBox.Settings box = KtvBox.settings();
		// This sets the shared server info; the last line clears it again so later tests start
		// without one.
		KTVServerInfo.createInstance(box.ip, box.port, box.vercode);
		InfoDataRequest link = new InfoDataRequest(box.ip, box.port);
		// A heartbeat must be answered by a HeartPacket, not by an ordinary Packet.
		assertTrue(link.sendInfo(null, true));
		assertTrue(link.receiveOnePacket() instanceof HeartPacket);

		String start = "{\"touid\":\"" + box.vercode + "\",\"type\":2,\"message\":{\"function\":\"start\","
				+ "\"content\":{\"username\":\"小明\",\"avatar\":\"/phone\",\"time\":1}}}";
		assertTrue(link.sendInfo(start, false));
		Packet reply = (Packet) link.receiveOnePacket();
		// The reply comes back under the same function number as the request.
		assertEquals(90001, reply.getPacketFunctionNum());
		JSONObject message = new JSONObject(reply.getPacketContentDataString()).getJSONObject("message");
		assertEquals("start", message.getString("function"));
		assertEquals(box.shopname, message.getJSONObject("content").getString("shopname"));
		link.disConnect();
		KTVServerInfo.setInstanceNull();
	}
}
