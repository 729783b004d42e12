/*
 * Default values shared by packet headers.
 */
package com.obsavo.android.network.socket;

import java.util.Random;

public class PacketHeadDefaultParam {
	public static int defaultSignature = 0x11;
	public static int defaultProtocol = 100;
	public static final int pin = 0xFFFF;
	/**
	 * Picked once when the class loads, in the range 100 to 10099.
	 */
	public static final int defaultRetStatus = new Random().nextInt(10000) + 100;
	public static int failRetStatus = 1;
	public static int successRetStatus = 2;
}
