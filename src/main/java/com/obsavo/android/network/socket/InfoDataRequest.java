/*
 * Opens a SocketClient connection to the given host and sends on it. Send writes plain UTF-8 text,
 * sendInfo and sendRequestIntranetInfo wrap content in a Packet tagged with a function number, and
 * sendHeartPacket sends a heartbeat. The packet methods return the base class's send result.
 */
package com.obsavo.android.network.socket;

import com.obsavo.android.common.util.MyLog;

import java.io.IOException;

public class InfoDataRequest extends SocketClient {

    private Packet packet;
    private int requestfunctionNum;
    private String respond;

    /**
     * Leaves packet null and opens no connection.
     */
    public InfoDataRequest() {
    }

    public InfoDataRequest(String ipAddress, int port) {
        MyLog.d(InfoDataRequest.class, "ipAddress:" + ipAddress + ",port:" + port);
        packet = new Packet();
        // A failed connect is only logged; the object is still built, and Send checks isConnected
        // itself.
        boolean connectresult = connect(ipAddress, port);
        MyLog.d(InfoDataRequest.class, "connectresult:" + connectresult);
    }

    /**
     * @param str_conent : request content
     */
    public void Send(String str_conent) {

        if (!super.isConnected()) {
            MyLog.d(InfoDataRequest.class, "connect failed");
            return;
        }

        try {
            // Raw text goes out with no header or length, unlike the packet methods. An
            // IOException is printed and not passed on.
            ops.write(str_conent.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this object, so concurrent sendInfo calls write one at a time. Function
     * number 90001 marks a normal request.
     */
    public synchronized boolean sendInfo(String methodType, boolean isSendHerat) {
        boolean result = false;

        if (isSendHerat) {
            result = sendHeartPacket();
        } else {
            Packet mPacket = new Packet();
            mPacket.setPacketFunctionNum(90001);
            mPacket.setPacketContentData(methodType);
            result = sendOnePacket(mPacket);
        }

        return result;
    }

    /**
     * Uses the same framing as sendInfo, but with function number 90003 and without taking the
     * lock.
     */
    public boolean sendRequestIntranetInfo(String methodType) {

        Packet mPacket = new Packet();
        mPacket.setPacketFunctionNum(90003);
        mPacket.setPacketContentData(methodType);
        return sendOnePacket(mPacket);
    }

    public boolean sendHeartPacket() {
        HeartPacket mHeartPacket = new HeartPacket();
        return sendOneHeartPacket(mHeartPacket);
    }


}
